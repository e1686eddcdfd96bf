/*
 * Feeds a ViewPager2 in RoutingSettingsActivity from a fixed list of prepared fragments; the page
 * count equals the list's size.
 */
package app.ui

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.lanriza.vpn.ui.activities.RoutingSettingsActivity
import java.util.ArrayList

class RoutingPagerAdapter(
    fragmentActivity: RoutingSettingsActivity,
    val fragments: ArrayList<Fragment>
) : FragmentStateAdapter(fragmentActivity) {

    override fun getItemCount(): Int {
        return fragments.size
    }

    override fun createFragment(position: Int): Fragment {
        // Returns the list's own instance rather than creating a new fragment.
        return fragments[position]
    }
}
