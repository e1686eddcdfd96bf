/*
 * Acts as a Kotlin Function0 whose invoke result depends on kind. 0 inflates the routing settings
 * layout and returns its binding, and any other value returns the routing_tag string array from
 * resources. The result is a plain Object, so callers cast it according to the kind they built.
 */
package app.callbacks;

import android.view.View;
import android.widget.Button;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import app.binding.RoutingSettingsBinding;
import app.binding.ToolbarBinding;

import com.google.android.material.tabs.TabLayout;
import com.lanriza.vpn.ui.activities.RoutingSettingsActivity;

import kotlin.jvm.functions.Function0;

public final class RoutingSettingsFactory implements Function0 {

    public final RoutingSettingsActivity activity;

    public final int kind;

    public RoutingSettingsFactory(RoutingSettingsActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        final RoutingSettingsActivity activity = this.activity;
        switch (kind) {
            case 0 -> {
                View view = activity.getLayoutInflater()
                        .inflate(com.lanriza.vpn.R.layout.activity_routing_settings, null, false);
                // The back button lookup is not null-checked, so the binding may hold null for it.
                Button backButton = (Button) ViewBindings.findChildViewById(view, com.lanriza.vpn.R.id.btn_back_tv);
                // Required views are checked in the order tab layout, toolbar, pager. missingId
                // moves forward before each lookup, so a failure reports the view that was absent.
                int missingId = com.lanriza.vpn.R.id.tablayout;
                TabLayout tabLayout = (TabLayout) ViewBindings.findChildViewById(view, com.lanriza.vpn.R.id.tablayout);
                if (tabLayout != null) {
                    missingId = com.lanriza.vpn.R.id.toolbar;
                    View toolbarView = ViewBindings.findChildViewById(view, com.lanriza.vpn.R.id.toolbar);
                    if (toolbarView != null) {
                        // The toolbar is bound before the pager is checked, so a missing pager
                        // still throws after that binding was made.
                        ToolbarBinding toolbar = ToolbarBinding.bind(toolbarView);
                        missingId = com.lanriza.vpn.R.id.viewpager;
                        ViewPager2 pager = (ViewPager2) ViewBindings.findChildViewById(view,
                                com.lanriza.vpn.R.id.viewpager);
                        if (pager != null) {
                            return new RoutingSettingsBinding((ConstraintLayout) view, backButton, tabLayout, toolbar,
                                    pager);
                        }
                    }
                }
                // Every failed required lookup falls through to here and throws
                // NullPointerException naming that id's resource.
                String resourceName = view.getResources().getResourceName(missingId);
                throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
            }
            default -> {
                return activity.getResources().getStringArray(com.lanriza.vpn.R.array.routing_tag);
            }
        }
    }
}
