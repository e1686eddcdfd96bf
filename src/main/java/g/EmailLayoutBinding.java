package g;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/**
 * The e-mail block of the Java settings screen. Its visible root depends on kind: kind 2 shows
 * altContainer (the user e-mail row), every other kind the whole block; the screen builds kind 0.
 */
public final class EmailLayoutBinding implements ViewBinding {

    public final int kind;
    public final LinearLayout container;
    public final LinearLayout altContainer;
    public final ImageView emailCheck;
    public final ConstraintLayout emailLayout;
    public final TextView etEmail;
    public final TextView emailText;

    public EmailLayoutBinding(LinearLayout container, ImageView emailCheck, ConstraintLayout emailLayout,
                              TextView etEmail, TextView emailText, LinearLayout altContainer) {
        this.kind = 0;
        this.container = container;
        this.emailCheck = emailCheck;
        this.emailLayout = emailLayout;
        this.etEmail = etEmail;
        this.emailText = emailText;
        this.altContainer = altContainer;
    }

    @Override
    public View getRoot() {
        return kind == 2 ? altContainer : container;
    }
}
