/*
 * Supplies fragments to a ViewPager2, with kind fixing one fragment type per adapter: 0
 * ConnectionFragment, 1 LocationsFragment, 2 SettingsFragment, and anything else
 * SubscriptionFragment.
 */
package app.callbacks;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import app.ui2.ConnectionFragment;
import app.ui2.LocationsFragment;
import app.ui2.SettingsFragment;
import app.ui2.SubscriptionFragment;

public final class MainPagerAdapter extends FragmentStateAdapter {
    // Selects which single fragment this adapter shows.
    public final int kind;

    public MainPagerAdapter(FragmentActivity fragmentActivity, int kind) {
        super(fragmentActivity);
        this.kind = kind;
    }

    @Override
    public final Fragment createFragment(int position) {
        switch (this.kind) {
            case 0:
                return new ConnectionFragment();
            case 1:
                return new LocationsFragment();
            case 2:
                return new SettingsFragment();
            default:
                return new SubscriptionFragment();
        }
    }

    @Override
    public final int getItemCount() {
        switch (this.kind) {
            case 0:
                return 1;
            case 1:
                return 1;
            case 2:
                return 1;
            default:
                return 1;
        }
    }
}
