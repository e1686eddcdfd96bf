/*
 * Inflates the activity_api layout and keeps its root and six child views, each looked up by id
 * through required, in final fields for the API screen to use.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.lanriza.vpn.R;

import static app.binding.RequiredView.required;

/**
 * Holds the API screen's views (layout activity_api).
 */
public final class ApiBinding implements ViewBinding {

    public final ConstraintLayout rootView;

    public final Button settingsButton;

    public final Button saveButton;

    public final Button cancelButton;

    public final Button copyButton;

    public final TextView hwidText;

    public final TextView apiText;

    public ApiBinding(ConstraintLayout rootView, Button settingsButton, Button saveButton,
                      Button cancelButton, Button copyButton, TextView hwidText, TextView apiText) {
        this.rootView = rootView;
        this.settingsButton = settingsButton;
        this.saveButton = saveButton;
        this.cancelButton = cancelButton;
        this.copyButton = copyButton;
        this.hwidText = hwidText;
        this.apiText = apiText;
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static ApiBinding inflate(LayoutInflater inflater) {
        // Inflated with no parent and attachToRoot false, so the layout's root comes back itself,
        // not attached to any parent.
        View view = inflater.inflate(R.layout.activity_api, null, false);
        // The root is cast to ConstraintLayout, and the ids must follow the constructor's
        // parameter order; swapping two Button ids would still compile but bind the wrong buttons.
        return new ApiBinding((ConstraintLayout) view, required(view, R.id.settings_button),
                required(view, R.id.save_button), required(view, R.id.cancel_button),
                required(view, R.id.copy_button), required(view, R.id.hwid_text),
                required(view, R.id.api_text));
    }
}
