/*
 * Builds objects for CheckLeakActivity on demand, with kind choosing the product: 0 inflates the
 * check-leak layout and binds its views into a ListScreenBinding, and any other value returns a
 * new SecureSettings. The binding path checks its required views one by one in a fixed order and
 * throws for the first missing one, naming it by resource name.
 */
package app.callbacks;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import app.vpn.api.SecureSettings;
import app.binding.ListScreenBinding;
import app.binding.MultiCallback;
import app.binding.ToolbarBinding;
import com.lanriza.vpn.R;
import com.lanriza.vpn.ui.activities.CheckLeakActivity;

import kotlin.jvm.functions.Function0;

/**
 * As a Kotlin Function0, invoke() takes no arguments and returns a plain Object, which the caller
 * must cast to the expected type.
 */
public final class CheckLeakViewFactory implements Function0 {
    // Selects which object invoke() creates.
    public final int kind;
    public final CheckLeakActivity activity;

    public CheckLeakViewFactory(CheckLeakActivity checkLeakActivity, int kind) {
        this.kind = kind;
        this.activity = checkLeakActivity;
    }

    @Override
    public final Object invoke() {
        Activity activity = this.activity;
        switch (this.kind) {
            case 0: {
                // A null parent with attachToRoot false returns the layout root itself, not
                // attached to any parent.
                View view = activity.getLayoutInflater().inflate(R.layout.activity_check_leak, null, false);
                // The back button is not null-checked, so the binding may receive null for it.
                Button button = (Button) ViewBindings.findChildViewById(view, R.id.btn_back_tv);
                // i2 always holds the id about to be checked, so a failed lookup leaves the right
                // id for the throw below; for example, a missing et_email leaves i2 =
                // R.id.et_email.
                int i2 = R.id.btn_check;
                Button button2 = (Button) ViewBindings.findChildViewById(view, R.id.btn_check);
                if (button2 != null) {
                    i2 = R.id.et_email;
                    EditText editText = (EditText) ViewBindings.findChildViewById(view, R.id.et_email);
                    if (editText != null) {
                        i2 = R.id.field_list;
                        RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(view, R.id.field_list);
                        if (recyclerView != null) {
                            i2 = R.id.layout_result;
                            LinearLayout linearLayout = (LinearLayout) ViewBindings.findChildViewById(view, R.id.layout_result);
                            if (linearLayout != null) {
                                i2 = R.id.progress_circular;
                                View findChildViewById = ViewBindings.findChildViewById(view, R.id.progress_circular);
                                if (findChildViewById != null) {
                                    // The progress view is wrapped in a MultiCallback of kind 0
                                    // before it goes into the binding.
                                    MultiCallback progressBinding = new MultiCallback((ProgressBar) findChildViewById, 0);
                                    i2 = R.id.source_list;
                                    RecyclerView recyclerView2 = (RecyclerView) ViewBindings.findChildViewById(view, R.id.source_list);
                                    if (recyclerView2 != null) {
                                        i2 = R.id.text_check_leak;
                                        TextView textView = (TextView) ViewBindings.findChildViewById(view, R.id.text_check_leak);
                                        if (textView != null) {
                                            i2 = R.id.text_leak_notice;
                                            TextView textView2 = (TextView) ViewBindings.findChildViewById(view, R.id.text_leak_notice);
                                            if (textView2 != null) {
                                                i2 = R.id.text_leak_notice_error;
                                                TextView textView3 = (TextView) ViewBindings.findChildViewById(view, R.id.text_leak_notice_error);
                                                if (textView3 != null) {
                                                    i2 = R.id.text_leak_report_title;
                                                    TextView textView4 = (TextView) ViewBindings.findChildViewById(view, R.id.text_leak_report_title);
                                                    if (textView4 != null) {
                                                        i2 = R.id.toolbar;
                                                        View findChildViewById2 = ViewBindings.findChildViewById(view, R.id.toolbar);
                                                        if (findChildViewById2 != null) {
                                                            // Reached only when every checked view was found;
                                                            // the root is cast to ConstraintLayout, and the
                                                            // toolbar view is bound on its own through
                                                            // ToolbarBinding.bindWithImage.
                                                            return new ListScreenBinding((ConstraintLayout) view, button, button2, editText, recyclerView, linearLayout, progressBinding, recyclerView2, textView, textView2, textView3, textView4, ToolbarBinding.bindWithImage(findChildViewById2));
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
                // Each failed lookup falls through to here, and getResourceName turns the id in i2
                // into its full package:type/name string for the message.
                String resourceName = view.getResources().getResourceName(i2);
                // Throwing instead of returning null means callers get either a complete binding
                // or an exception.
                throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
            }
            default: {
                // Every kind other than 0 ends here and gets a fresh SecureSettings on each call.
                return new SecureSettings(activity);
            }
        }
    }
}
