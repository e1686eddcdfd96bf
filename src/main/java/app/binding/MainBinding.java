/*
 * Binds the main screen from activity_main. Only the pager is checked: a missing nav_host_fragment
 * throws. The diamond button, the nav button and the bottom navigation come from
 * ViewBindings.findChildViewById, which returns null when the id is absent. Any of those three
 * fields can therefore be null, depending on which layout variant was inflated.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.navigation.NavigationBarView;
import com.lanriza.vpn.R;
import com.omega_r.libs.OmegaCenterIconButton;

import static app.binding.RequiredView.required;

/**
 * Holds the main screen's views (layout activity_main). Phones have the bottom navigation
 * (id navigationRail); tablets have the premium and settings buttons instead.
 */
public final class MainBinding implements ViewBinding {

    public final ConstraintLayout rootView;

    public final OmegaCenterIconButton diamondButton;

    public final ImageView navButton;

    public final ViewPager2 viewPager;

    public final NavigationBarView bottomNavigation;

    /**
     * The constructor checks nothing, so null views passed in are kept as they are.
     */
    public MainBinding(ConstraintLayout rootView, OmegaCenterIconButton diamondButton, ImageView navButton,
                       ViewPager2 viewPager, NavigationBarView bottomNavigation) {
        this.rootView = rootView;
        this.diamondButton = diamondButton;
        this.navButton = navButton;
        this.viewPager = viewPager;
        this.bottomNavigation = bottomNavigation;
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static MainBinding inflate(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.activity_main, null, false);
        // Looked up first, so a layout without the pager throws before any optional view is read.
        ViewPager2 viewPager = required(view, R.id.nav_host_fragment);
        // The field names differ from the ids: diamondButton comes from btn_premium, navButton
        // from btn_settings, and bottomNavigation from navigationRail.
        return new MainBinding((ConstraintLayout) view, ViewBindings.findChildViewById(view, R.id.btn_premium),
                ViewBindings.findChildViewById(view, R.id.btn_settings), viewPager,
                ViewBindings.findChildViewById(view, R.id.navigationRail));
    }
}
