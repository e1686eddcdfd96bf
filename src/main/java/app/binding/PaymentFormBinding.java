/*
 * Holds a form's two buttons, amount field and toolbar, and can build them from an inflated
 * layout. inflate creates the view tree, finds each child by id and hands the results to the
 * constructor, which stores them unchanged.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.lanriza.vpn.R;

import com.omega_r.libs.OmegaCenterIconButton;

import static app.binding.RequiredView.required;

public final class PaymentFormBinding implements ViewBinding {

    public final ConstraintLayout rootView;

    public final OmegaCenterIconButton payButton;

    public final OmegaCenterIconButton cancelButton;

    public final EditText amountInput;

    public final ToolbarBinding toolbar;

    public PaymentFormBinding(ConstraintLayout rootView,
                              OmegaCenterIconButton btnPay,
                              OmegaCenterIconButton btnCancel,
                              EditText edtAmount,
                              ToolbarBinding toolbar) {
        this.rootView = rootView;
        this.payButton = btnPay;
        this.cancelButton = btnCancel;
        this.amountInput = edtAmount;
        this.toolbar = toolbar;
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static PaymentFormBinding inflate(LayoutInflater inflater) {
        // No parent is passed and nothing is attached, so the caller must place getRoot() into a
        // window or parent itself.
        View view = inflater.inflate(R.layout.activity_auth, null, false);
        // The root is cast to ConstraintLayout, so a layout with another root type throws
        // ClassCastException. The toolbar view is wrapped by ToolbarBinding.bind.
        return new PaymentFormBinding((ConstraintLayout) view, required(view, R.id.btn_pay),
                required(view, R.id.btn_cancel), required(view, R.id.edt_amount),
                ToolbarBinding.bind(required(view, R.id.toolbar)));
    }


}
