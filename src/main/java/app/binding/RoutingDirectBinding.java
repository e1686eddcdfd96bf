/*
 * Plain holder for the direct-connection screen. It has no inflate method and does no lookups:
 * whoever constructs it passes in the already found views and the toolbar binding, and getRoot
 * returns the root it was given.
 */
package app.binding;

import android.view.View;
import android.widget.Button;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

/**
 * Holds the direct-connection screen's views (layout activity_routing_direct); built by
 * RoutingDirectFactory. The back button below the lists is optional.
 */
public final class RoutingDirectBinding implements ViewBinding {

    public final ConstraintLayout rootView;

    public final Button actionButton;

    public final RecyclerView domainsList;

    public final RecyclerView servicesList;

    /**
     * A nested binding, not a View; reach the toolbar's widgets through its own fields.
     */
    public final ToolbarBinding toolbarLayout;

    /**
     * Nothing is checked here, so a null actionButton passes straight through to the field.
     */
    public RoutingDirectBinding(ConstraintLayout rootView, Button actionButton, RecyclerView domainsList,
                                RecyclerView servicesList, ToolbarBinding toolbarLayout) {
        this.rootView = rootView;
        this.actionButton = actionButton;
        this.domainsList = domainsList;
        this.servicesList = servicesList;
        this.toolbarLayout = toolbarLayout;
    }

    @Override
    public View getRoot() {
        return rootView;
    }
}
