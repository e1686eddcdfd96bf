/*
 * Inflates the activity_initial layout for the first screen and keeps its root, title text and
 * three buttons, each looked up by id through required, in final fields.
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
 * Holds the first screen's views (layout activity_initial).
 */
public final class InitialBinding implements ViewBinding {

    public final ConstraintLayout rootView;

    public final TextView titleText;

    public final Button startButton;

    public final Button settingsButton;

    public final Button helpButton;

    public InitialBinding(ConstraintLayout rootView, TextView titleText, Button startButton,
                          Button settingsButton, Button helpButton) {
        this.rootView = rootView;
        this.titleText = titleText;
        this.startButton = startButton;
        this.settingsButton = settingsButton;
        this.helpButton = helpButton;
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static InitialBinding inflate(LayoutInflater inflater) {
        // No parent and attachToRoot false: the inflated root itself is returned, unattached.
        View view = inflater.inflate(R.layout.activity_initial, null, false);
        // The ids follow the constructor's parameter order; the three Button ids would compile in
        // any order, so a swap binds the wrong button.
        return new InitialBinding((ConstraintLayout) view, required(view, R.id.title_text),
                required(view, R.id.start_button), required(view, R.id.settings_button),
                required(view, R.id.help_button));
    }
}
