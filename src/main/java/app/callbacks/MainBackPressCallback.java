/*
 * Intercepts back presses in MainActivity. When AppUtils.isMainScreen is false, it shows a
 * confirmation dialog with the dialog_action_close text. Otherwise, back from tab 1 disables this
 * callback and re-dispatches so the default handling runs, while back from any other tab selects
 * action_one and moves the pager adapter to tab 1.
 */
package app.callbacks;

import androidx.activity.OnBackPressedCallback;

import app.utils.AppUtils;
import com.google.android.material.navigation.NavigationBarView;
import com.lanriza.vpn.R;
import com.lanriza.vpn.ui.activities.MainActivity;
import app.ui.FragmentTabAdapter;
import app.widget.ActionRunner;

public final class MainBackPressCallback extends OnBackPressedCallback {
    public final MainActivity activity;

    public MainBackPressCallback(MainActivity mainActivity) {
        // Passing true registers the callback as enabled from the start.
        super(true);
        this.activity = mainActivity;
    }

    @Override
    public final void handleOnBackPressed() {
        MainActivity activity = this.activity;
        if (!AppUtils.isMainScreen(activity)) {
            new ActionRunner(activity).showConfirmDialog(R.string.dialog_action_close, new com.google.android.material.snackbar.DialogActionClickListener(this, activity, 1));
            return;
        }
        FragmentTabAdapter fragmentTabAdapter = activity.pagerAdapter;
        if (fragmentTabAdapter != null && fragmentTabAdapter.currentTab == 1) {
            // Disabling first stops the dispatcher from routing the replayed press back into this
            // callback in a loop.
            setEnabled(false);
            activity.getOnBackPressedDispatcher().onBackPressed();
        } else {
            NavigationBarView navigationBarView = activity.getBinding().bottomNavigation;
            if (navigationBarView != null) {
                navigationBarView.setSelectedItemId(R.id.action_one);
            }
            FragmentTabAdapter fragmentTabAdapter2 = activity.pagerAdapter;
            if (fragmentTabAdapter2 != null) {
                fragmentTabAdapter2.currentTab = 1;
            }
            // currentTab is changed before notifyDataSetChanged, so the adapter refreshes with the
            // new tab already set.
            if (fragmentTabAdapter2 != null) {
                fragmentTabAdapter2.notifyDataSetChanged();
            }
            activity.updateNavIcons(R.id.action_one);
        }
    }
}
