/*
 * Binds the policy screen from activity_policy. The toolbar, the continue button and both link
 * texts go through required, so a layout missing any of them throws a NullPointerException naming
 * that id. The three rows use findChildViewById and become null when the layout lacks them.
 * getRoot returns the ConstraintLayout for the activity to set as content.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanriza.vpn.R;

import static app.binding.RequiredView.required;

/**
 * Holds the policy screen's views (layout activity_policy). The three rows are optional.
 */
public final class PolicyBinding implements ViewBinding {

    public final ConstraintLayout rootView;

    public final ToolbarBinding toolbarLayout;

    public final Button continueButton;

    public final TextView firstLinkText;

    public final TextView secondLinkText;

    /**
     * Null when the layout has no first_link_row, so check before use.
     */
    public final View firstLinkRow;

    /**
     * Null when the layout has no second_link_row.
     */
    public final View secondLinkRow;

    /**
     * Null when the layout has no continue_row. The continue button itself is always present,
     * since it was required.
     */
    public final View continueRow;

    public PolicyBinding(ConstraintLayout rootView, ToolbarBinding toolbarLayout, Button continueButton,
                         TextView firstLinkText, TextView secondLinkText, View firstLinkRow,
                         View secondLinkRow, View continueRow) {
        this.rootView = rootView;
        this.toolbarLayout = toolbarLayout;
        this.continueButton = continueButton;
        this.firstLinkText = firstLinkText;
        this.secondLinkText = secondLinkText;
        this.firstLinkRow = firstLinkRow;
        this.secondLinkRow = secondLinkRow;
        this.continueRow = continueRow;
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static PolicyBinding inflate(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.activity_policy, null, false);
        // Arguments follow the constructor order: the toolbar, the continue button, the first and
        // second link texts, then the first, second and continue rows. Swapping two of the same
        // type would compile but bind the wrong view.
        return new PolicyBinding((ConstraintLayout) view, ToolbarBinding.bind(required(view, R.id.toolbar)),
                required(view, R.id.continue_button), required(view, R.id.first_link_text),
                required(view, R.id.second_link_text), ViewBindings.findChildViewById(view, R.id.first_link_row),
                ViewBindings.findChildViewById(view, R.id.second_link_row),
                ViewBindings.findChildViewById(view, R.id.continue_row));
    }
}
