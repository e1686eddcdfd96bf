/*
 * Routes four unrelated framework callbacks into screen code through one object. Each method casts
 * the untyped host to the screen it expects: a connection fragment for an activity result, a start
 * activity for a Remote Config fetch task, a routing settings activity for tab titles, and the
 * main activity for bottom-navigation clicks. The methods share nothing beyond host. A callback
 * built with a different host fails at its cast with ClassCastException.
 */
package androidx.core.view.inputmethod

import android.app.Activity
import android.view.MenuItem
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.material.navigation.NavigationBarView
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.lanriza.vpn.R
import com.lanriza.vpn.ui.activities.MainActivity
import com.lanriza.vpn.ui.activities.RoutingSettingsActivity
import com.lanriza.vpn.ui.activities.StartActivity
import app.ui2.ConnectionFragment
import app.vpn.util.VpnHelpers

// One callback object for several interfaces; the interface method called selects the behaviour.
class ScreenCallback(
    val host: Any,
    val kind: Int
) : OnCompleteListener<Boolean>, NavigationBarView.OnItemSelectedListener,
    TabLayoutMediator.TabConfigurationStrategy, ActivityResultCallback<ActivityResult> {

    override fun onActivityResult(activityResult: ActivityResult) {
        val fragment = this.host as ConnectionFragment
        // Any other result code, cancellation included, leaves the connection screen disconnected
        // with its status view shown.
        if (activityResult.resultCode == Activity.RESULT_OK) {
            // An OK result ends in fragment.connect() whichever way the subscription test on the
            // next lines comes out.
            val subscription = fragment.session.getSubscription()
            if ((subscription == null || !subscription.isValid()) && fragment.session.getSubscription()?.isPaid() != true) {
                fragment.connect()
            } else {
                fragment.connect()
            }
        } else {
            fragment.applyState(ConnectionFragment.ConnectionState.Disconnected)
            fragment.binding.btnSwitchOff.setVisibility(View.VISIBLE)
        }
    }

    override fun onComplete(task: Task<Boolean>) {
        // host is the StartActivity awaiting the remote config fetch.
        val startActivity = this.host as StartActivity
        // A failed fetch returns without saving anything, and the Boolean task result itself is
        // never read.
        if (task.isSuccessful()) {
            val config = FirebaseRemoteConfig.getInstance()
            val configString = config.getString("api_core_urls")
            
            val configPayment = FirebaseRemoteConfig.getInstance()
            val configStringPayment = configPayment.getString("api_payment_urls")

            // Blank values skip the save call, so an empty fetched key never reaches VpnHelpers.
            if (!configString.isBlank()) {
                // The split is on commas without trimming: "a, b" yields "a" and " b", and "a,,b"
                // yields an empty middle entry.
                val apis = configString.split(",")
                VpnHelpers.saveCoreApis(startActivity, apis)
            }
            if (!configStringPayment.isBlank()) {
                val payApis = configStringPayment.split(",")
                VpnHelpers.savePaymentApis(startActivity, payApis)
            }
        }
    }

    override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
        val routingSettingsActivity = this.host as RoutingSettingsActivity
        // The position indexes tabTitles directly, so tabTitles must hold at least as many entries
        // as the mediator has tabs; for example, position 2 needs a size of 3 or more.
        val value = routingSettingsActivity.tabTitles
        tab.setText(value[position])
    }

    override fun onNavigationItemSelected(menuItem: MenuItem): Boolean {
        val mainActivity = this.host as MainActivity
        // Each known menu id maps to tab 1 to 4. An unmatched id leaves currentTab as it was but
        // still reaches the refresh and icon update below.
        when (menuItem.getItemId()) {
            R.id.action_four -> {
                val pagerAdapter = mainActivity.pagerAdapter
                if (pagerAdapter != null) pagerAdapter.currentTab = 4
            }
            R.id.action_one -> {
                val pagerAdapter = mainActivity.pagerAdapter
                if (pagerAdapter != null) pagerAdapter.currentTab = 1
            }
            R.id.action_three -> {
                val pagerAdapter = mainActivity.pagerAdapter
                if (pagerAdapter != null) pagerAdapter.currentTab = 3
            }
            R.id.action_two -> {
                val pagerAdapter = mainActivity.pagerAdapter
                if (pagerAdapter != null) pagerAdapter.currentTab = 2
            }
        }
        // The adapter is refreshed after every selection so the pager rebuilds for the new
        // currentTab; a null adapter skips this.
        val pagerAdapter = mainActivity.pagerAdapter
        if (pagerAdapter != null) pagerAdapter.notifyDataSetChanged()
        val itemId = menuItem.getItemId()
        mainActivity.updateNavIcons(itemId)
        // Returning true lets NavigationBarView show the item as selected.
        return true
    }
}
