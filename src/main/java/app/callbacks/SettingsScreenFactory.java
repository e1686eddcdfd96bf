/*
 * Inflates and binds the settings layout for SettingsActivity, or creates helper objects bound to
 * the same activity, each time invoke() is called. The binding path checks its required views one
 * by one in a fixed order, storing each id in i2 before the lookup, so the first missing view is
 * the one named in the thrown exception. Only the two back buttons escape the check and may reach
 * the binding as null.
 */
package app.callbacks;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBindings;

import app.vpn.api.SecureSettings;
import app.binding.SettingsBinding;
import app.binding.ToolbarBinding;
import com.lanriza.vpn.R;
import com.lanriza.vpn.ui.activities.SettingsActivity;
import app.widget.AppLanguageSetter;

import kotlin.jvm.functions.Function0;

/**
 * Factory whose kind picks the product: 0 builds the settings screen binding, 1 a SecureSettings,
 * any other value an AppLanguageSetter.
 */
public final class SettingsScreenFactory implements Function0 {
    // Selects which object invoke() creates.
    public final int kind;
    /**
     * Passed to every product: to the layout inflater for kind 0 and to the helper constructors
     * otherwise.
     */
    public final SettingsActivity activity;

    public SettingsScreenFactory(SettingsActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        // Widened to Activity, which is all the inflater and both helper constructors are given.
        Activity activity = this.activity;
        switch (this.kind) {
            case 0: {
                // A null parent with attachToRoot false returns the layout root itself, not
                // attached to any parent.
                View view = activity.getLayoutInflater().inflate(R.layout.activity_settings, null, false);
                // i2 is set before each required lookup, so a null result leaves the right id for
                // the throw below; for example, a missing btn_delete stops the chain with i2 =
                // R.id.btn_delete.
                int i2 = R.id.app_settings_view;
                NestedScrollView nestedScrollView = (NestedScrollView) ViewBindings.findChildViewById(view, R.id.app_settings_view);
                // Each null check guards everything after it, so an early failure skips all the
                // remaining lookups.
                if (nestedScrollView != null) {
                    i2 = R.id.btn_app_proxy;
                    LinearLayout linearLayout = (LinearLayout) ViewBindings.findChildViewById(view, R.id.btn_app_proxy);
                    if (linearLayout != null) {
                        // The back buttons are optional, so they are not required here.
                        Button button = (Button) ViewBindings.findChildViewById(view, R.id.btn_back_tv_first);
                        // Lookup order does not matter for these two, since neither can stop the
                        // chain.
                        Button button2 = (Button) ViewBindings.findChildViewById(view, R.id.btn_back_tv_second);
                        // i2 must be set again here, after the optional buttons, or a missing
                        // btn_deactivate would be reported as btn_app_proxy.
                        i2 = R.id.btn_deactivate;
                        Button button3 = (Button) ViewBindings.findChildViewById(view, R.id.btn_deactivate);
                        if (button3 != null) {
                            i2 = R.id.btn_delete;
                            // The deactivate, delete and logout buttons are each required, unlike
                            // the back buttons above them.
                            Button button4 = (Button) ViewBindings.findChildViewById(view, R.id.btn_delete);
                            if (button4 != null) {
                                i2 = R.id.btn_logout;
                                Button button5 = (Button) ViewBindings.findChildViewById(view, R.id.btn_logout);
                                if (button5 != null) {
                                    i2 = R.id.btn_rules;
                                    // btn_rules is cast to LinearLayout like btn_app_proxy, so the
                                    // layout must declare it as that type or the cast throws
                                    // ClassCastException.
                                    LinearLayout linearLayout2 = (LinearLayout) ViewBindings.findChildViewById(view, R.id.btn_rules);
                                    if (linearLayout2 != null) {
                                        i2 = R.id.con_settings_view;
                                        // A second scroll view is required here, separate from
                                        // app_settings_view.
                                        NestedScrollView nestedScrollView2 = (NestedScrollView) ViewBindings.findChildViewById(view, R.id.con_settings_view);
                                        if (nestedScrollView2 != null) {
                                            i2 = R.id.layout_point;
                                            LinearLayout linearLayout3 = (LinearLayout) ViewBindings.findChildViewById(view, R.id.layout_point);
                                            if (linearLayout3 != null) {
                                                i2 = R.id.layout_version;
                                                LinearLayout linearLayout4 = (LinearLayout) ViewBindings.findChildViewById(view, R.id.layout_version);
                                                if (linearLayout4 != null) {
                                                    i2 = R.id.spinner_language;
                                                    // The three spinners and the three switches after
                                                    // them are all required; losing any one of them
                                                    // fails the whole binding.
                                                    Spinner spinner = (Spinner) ViewBindings.findChildViewById(view, R.id.spinner_language);
                                                    if (spinner != null) {
                                                        i2 = R.id.spinner_protocol;
                                                        Spinner spinner2 = (Spinner) ViewBindings.findChildViewById(view, R.id.spinner_protocol);
                                                        if (spinner2 != null) {
                                                            i2 = R.id.spinner_routing;
                                                            Spinner spinner3 = (Spinner) ViewBindings.findChildViewById(view, R.id.spinner_routing);
                                                            // A layout missing spinner_routing, for example,
                                                            // throws naming spinner_routing, because i2 was just
                                                            // set to it.
                                                            if (spinner3 != null) {
                                                                i2 = R.id.switch_fragment_settings;
                                                                SwitchCompat switchCompat = (SwitchCompat) ViewBindings.findChildViewById(view, R.id.switch_fragment_settings);
                                                                if (switchCompat != null) {
                                                                    i2 = R.id.switch_green_button;
                                                                    SwitchCompat switchCompat2 = (SwitchCompat) ViewBindings.findChildViewById(view, R.id.switch_green_button);
                                                                    if (switchCompat2 != null) {
                                                                        i2 = R.id.switch_mux_settings;
                                                                        SwitchCompat switchCompat3 = (SwitchCompat) ViewBindings.findChildViewById(view, R.id.switch_mux_settings);
                                                                        if (switchCompat3 != null) {
                                                                            i2 = R.id.text_device_id;
                                                                            // The three text views are required as well, checked
                                                                            // in device id, point, version order.
                                                                            TextView textView = (TextView) ViewBindings.findChildViewById(view, R.id.text_device_id);
                                                                            if (textView != null) {
                                                                                i2 = R.id.text_point;
                                                                                TextView textView2 = (TextView) ViewBindings.findChildViewById(view, R.id.text_point);
                                                                                if (textView2 != null) {
                                                                                    i2 = R.id.text_version;
                                                                                    TextView textView3 = (TextView) ViewBindings.findChildViewById(view, R.id.text_version);
                                                                                    if (textView3 != null) {
                                                                                        i2 = R.id.toolbar;
                                                                                        // The toolbar is fetched as a plain View and handed
                                                                                        // to ToolbarBinding.bindWithImage to build its own
                                                                                        // binding.
                                                                                        View findChildViewById = ViewBindings.findChildViewById(view, R.id.toolbar);
                                                                                        if (findChildViewById != null) {
                                                                                            // Reached only when every checked view was found;
                                                                                            // the arguments follow lookup order, with the
                                                                                            // optional back buttons fourth and fifth, and the
                                                                                            // root is cast to ConstraintLayout.
                                                                                            return new SettingsBinding((ConstraintLayout) view, nestedScrollView, linearLayout, button, button2, button3, button4, button5, linearLayout2, nestedScrollView2, linearLayout3, spinner, spinner2, spinner3, switchCompat, switchCompat2, switchCompat3, textView, textView2, textView3, ToolbarBinding.bindWithImage(findChildViewById));
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Every failed lookup falls through to here, and getResourceName turns the id in
                // i2 into its full package:type/name string for the message.
                String resourceName = view.getResources().getResourceName(i2);
                // Throwing instead of returning null means callers get either a complete binding
                // or an exception.
                throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
            }
            case 1: {
                // Kind 1 builds a new SecureSettings on each call, with nothing cached here.
                return new SecureSettings(activity);
            }
            default: {
                // Every kind other than 0 and 1 lands here, negative values included.
                return new AppLanguageSetter(activity);
            }
        }
    }
}
