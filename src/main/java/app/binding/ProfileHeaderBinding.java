/*
 * Binds a layout with a title, subtitle, action button, six value rows, a caption, a value text
 * and a toolbar. inflate builds the view tree and looks up each child by id. It wraps each of the
 * six row views with ViewBindingCallback.bindBlurView and the toolbar view with
 * ToolbarBinding.bind, then passes everything to the constructor in order.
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

public final class ProfileHeaderBinding implements ViewBinding {

    public final ConstraintLayout rootView;

    public final TextView titleText;

    /**
     * May be null. inflate finds it with findChildViewById, which returns null when the layout has
     * no btn_action, while the other children go through required.
     */
    public final Button actionButton;

    public final TextView subtitleText;

    /**
     * The rows map by position. firstRow receives the binding built from item_val_data, secondRow
     * the one from item_val_login, and so on through sixthRow from item_val_id, so reordering
     * constructor arguments changes which row each field holds.
     */
    public final ViewBindingCallback firstRow;

    public final ViewBindingCallback secondRow;

    public final ViewBindingCallback thirdRow;

    public final ViewBindingCallback fourthRow;

    public final ViewBindingCallback fifthRow;

    public final ViewBindingCallback sixthRow;

    public final TextView captionText;

    public final TextView valueText;

    public final ToolbarBinding toolbar;

    public ProfileHeaderBinding(ConstraintLayout rootView,
                                TextView tvTitle,
                                Button btnAction,
                                TextView tvSubtitle,
                                ViewBindingCallback itemValData,
                                ViewBindingCallback itemValLogin,
                                ViewBindingCallback itemValEmail,
                                ViewBindingCallback itemValBalance,
                                ViewBindingCallback itemValStatus,
                                ViewBindingCallback itemValId,
                                TextView tvCaption,
                                TextView tvValue,
                                ToolbarBinding toolbar) {
        this.rootView = rootView;
        this.titleText = tvTitle;
        this.actionButton = btnAction;
        this.subtitleText = tvSubtitle;
        this.firstRow = itemValData;
        this.secondRow = itemValLogin;
        this.thirdRow = itemValEmail;
        this.fourthRow = itemValBalance;
        this.fifthRow = itemValStatus;
        this.sixthRow = itemValId;
        this.captionText = tvCaption;
        this.valueText = tvValue;
        this.toolbar = toolbar;
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static ProfileHeaderBinding inflate(LayoutInflater inflater) {
        // Inflated without a parent, so the caller attaches the root. The layout's root must be a
        // ConstraintLayout, or the cast on the next line throws ClassCastException.
        View view = inflater.inflate(R.layout.activity_auth_code, null, false);
        return new ProfileHeaderBinding((ConstraintLayout) view, required(view, R.id.tv_title),
                ViewBindings.findChildViewById(view, R.id.btn_action), required(view, R.id.tv_subtitle),
                ViewBindingCallback.bindBlurView(required(view, R.id.item_val_data)),
                ViewBindingCallback.bindBlurView(required(view, R.id.item_val_login)),
                ViewBindingCallback.bindBlurView(required(view, R.id.item_val_email)),
                ViewBindingCallback.bindBlurView(required(view, R.id.item_val_balance)),
                ViewBindingCallback.bindBlurView(required(view, R.id.item_val_status)),
                ViewBindingCallback.bindBlurView(required(view, R.id.item_val_id)),
                required(view, R.id.tv_caption), required(view, R.id.tv_value),
                ToolbarBinding.bind(required(view, R.id.toolbar)));
    }


}
