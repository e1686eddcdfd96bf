/*
 * Builds objects for MainActivity on demand: kind 0 inflates the main layout into a MainBinding,
 * and any other value returns a new SecureSettings. Only the pager is checked, so the premium
 * button, settings button and navigation rail pass into the binding as null when their lookups
 * find nothing.
 */
package app.callbacks;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import app.vpn.api.SecureSettings;
import app.binding.MainBinding;
import com.google.android.material.navigationrail.NavigationRailView;
import com.lanriza.vpn.R;
import com.lanriza.vpn.ui.activities.MainActivity;
import com.omega_r.libs.OmegaCenterIconButton;

import kotlin.jvm.functions.Function0;

public final class MainViewFactory implements Function0 {
    // Selects which object invoke() creates.
    public final int kind;
    public final MainActivity activity;

    public MainViewFactory(MainActivity mainActivity, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
    }

    @Override
    public final Object invoke() {
        Activity activity = this.activity;
        switch (this.kind) {
            case 0: {
                // A null parent with attachToRoot false returns the layout root itself,
                // unattached.
                View view = activity.getLayoutInflater().inflate(R.layout.activity_main, null, false);
                OmegaCenterIconButton omegaCenterIconButton = (OmegaCenterIconButton) ViewBindings.findChildViewById(view, R.id.btn_premium);
                ImageView settingsButton = (ImageView) ViewBindings.findChildViewById(view, R.id.btn_settings);
                View divider = ViewBindings.findChildViewById(view, R.id.divider);
                ViewPager2 customNavigationHostFragment = (ViewPager2) ViewBindings.findChildViewById(view, R.id.nav_host_fragment);
                // Only the pager is required in every layout variant.
                if (customNavigationHostFragment == null) {
                    // The id is fixed because the pager is the only view that can fail this path;
                    // getResourceName gives its full name for the message.
                    String resourceName = view.getResources().getResourceName(R.id.nav_host_fragment);
                    throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
                }
                NavigationRailView navigationRailView = (NavigationRailView) ViewBindings.findChildViewById(view, R.id.navigationRail);
                RelativeLayout relativeLayout = (RelativeLayout) ViewBindings.findChildViewById(view, R.id.toolbar);
                // The root must be a ConstraintLayout, or this cast throws ClassCastException.
                return new MainBinding((ConstraintLayout) view, omegaCenterIconButton, settingsButton, customNavigationHostFragment, navigationRailView);
            }
            default: {
                // Every kind other than 0 gets a fresh SecureSettings on each call.
                return new SecureSettings(activity);
            }
        }
    }
}
