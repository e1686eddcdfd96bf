/*
 * Acts as a Kotlin Function0 whose invoke result depends on kind. 0 inflates the routing layout
 * and returns its binding, 1 returns a RoutingAdapter for the domain preference key, and any other
 * value returns one for the service key. The result is a plain Object, so callers cast it
 * according to the kind they built.
 */
package app.callbacks;

import android.view.View;
import android.widget.Button;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import app.binding.RoutingDirectBinding;
import app.binding.ToolbarBinding;
import app.ui.RoutingAdapter;

import com.lanriza.vpn.ui.activities.RoutingDirectActivity;

import kotlin.jvm.functions.Function0;

public final class RoutingDirectFactory implements Function0 {

    public final RoutingDirectActivity activity;

    public final int kind;

    public RoutingDirectFactory(RoutingDirectActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        final RoutingDirectActivity activity = this.activity;
        switch (kind) {
            case 0 -> {
                View view = activity.getLayoutInflater()
                        .inflate(com.lanriza.vpn.R.layout.activity_routing_direct, null, false);
                // The back button lookup is never null-checked, so the binding may hold null for
                // it.
                Button backButton = (Button) ViewBindings.findChildViewById(view, com.lanriza.vpn.R.id.btn_back_tv);
                // missingId is set before each required lookup, so when a lookup fails it still
                // holds that view's id for the error message.
                int missingId = com.lanriza.vpn.R.id.recycler_view_domains;
                RecyclerView domainsList = (RecyclerView) ViewBindings.findChildViewById(view,
                        com.lanriza.vpn.R.id.recycler_view_domains);
                if (domainsList != null) {
                    missingId = com.lanriza.vpn.R.id.recycler_view_services;
                    RecyclerView servicesList = (RecyclerView) ViewBindings.findChildViewById(view,
                            com.lanriza.vpn.R.id.recycler_view_services);
                    if (servicesList != null) {
                        missingId = com.lanriza.vpn.R.id.toolbar;
                        View toolbarView = ViewBindings.findChildViewById(view, com.lanriza.vpn.R.id.toolbar);
                        if (toolbarView != null) {
                            ToolbarBinding toolbar = ToolbarBinding.bind(toolbarView);
                            return new RoutingDirectBinding((ConstraintLayout) view, backButton, domainsList,
                                    servicesList, toolbar);
                        }
                    }
                }
                // Reached only when a required lookup returned null. For example, a layout without
                // recycler_view_services leaves missingId at that id, and the exception names its
                // resource.
                String resourceName = view.getResources().getResourceName(missingId);
                throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
            }
            case 1 -> {
                // A new adapter is built on each invoke call, and nothing is cached.
                return new RoutingAdapter(activity, "pref_routing_direct_domain");
            }
            default -> {
                return new RoutingAdapter(activity, "pref_routing_direct_service");
            }
        }
    }
}
