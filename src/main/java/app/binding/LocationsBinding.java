/*
 * Builds the binding for the toolbar-and-pager screens from activity_locations. The toolbar
 * include is handed to ToolbarBinding.bind, and the pager is looked up directly; both lookups
 * throw if their id is absent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.lanriza.vpn.R;

import static app.binding.RequiredView.required;

/**
 * Holds a toolbar-and-pager screen's views (layout activity_locations): the locations, settings
 * and subscription screens show one page under a toolbar with a back button.
 */
public final class LocationsBinding implements ViewBinding {

    public final ConstraintLayout rootView;

    public final ToolbarBinding toolbarLayout;

    public final ViewPager2 viewPager;

    public LocationsBinding(ConstraintLayout rootView, ToolbarBinding toolbarLayout, ViewPager2 viewPager) {
        this.rootView = rootView;
        this.toolbarLayout = toolbarLayout;
        this.viewPager = viewPager;
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static LocationsBinding inflate(LayoutInflater inflater) {
        // Inflated with no parent, so the root gets its layout params only when the activity sets
        // it as content.
        View view = inflater.inflate(R.layout.activity_locations, null, false);
        // required runs before ToolbarBinding.bind, so a missing toolbar id fails with its
        // resource name instead of a null.
        return new LocationsBinding((ConstraintLayout) view, ToolbarBinding.bind(required(view, R.id.toolbar)),
                required(view, R.id.view_pager));
    }
}
