package app.binding;

import android.view.View;
import android.widget.EditText;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.omega_r.libs.OmegaCenterIconButton;

/**
 * Holds the payment form's views; getRoot returns the same ConstraintLayout that was passed in.
 */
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
        // Fields take different names from the constructor parameters, so btnPay lands in
        // payButton, not cancelButton.
        this.payButton = btnPay;
        this.cancelButton = btnCancel;
        this.amountInput = edtAmount;
        this.toolbar = toolbar;
    }

    @Override
    public View getRoot() {
        return rootView;
    }


}
