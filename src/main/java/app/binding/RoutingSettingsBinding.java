/*
 * Plain holder for the routing rules screen. The caller supplies every view and the toolbar
 * binding; nothing is looked up or validated, and getRoot returns the root it was given.
 */
package app.binding;

import android.view.View;
import android.widget.Button;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

/**
 * Holds the routing rules screen's views (layout activity_routing_settings); built by
 * RoutingSettingsFactory. The back button below the pager is optional.
 */
public final class RoutingSettingsBinding implements ViewBinding {

    public final ConstraintLayout rootView;

    public final Button backButton;

    public final TabLayout tabLayout;

    public final ToolbarBinding toolbarLayout;

    /**
     * The pager that the tabLayout tabs are shown over.
     */
    public final ViewPager2 viewPager;

    /**
     * Stores the arguments as given, so a null backButton passes through and callers must check
     * it.
     */
    public RoutingSettingsBinding(ConstraintLayout rootView, Button backButton, TabLayout tabLayout,
                                  ToolbarBinding toolbarLayout, ViewPager2 viewPager) {
        this.rootView = rootView;
        this.backButton = backButton;
        this.tabLayout = tabLayout;
        this.toolbarLayout = toolbarLayout;
        this.viewPager = viewPager;
    }

    @Override
    public View getRoot() {
        return rootView;
    }
}
