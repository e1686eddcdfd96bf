/*
 * Holds the views of a screen with two buttons, five sections, a list, a progress wrapper, a
 * title, five labels and two scroll views. inflate builds them from an inflated layout by looking
 * up every child with ViewBindings.findChildViewById and passing each result straight to the
 * constructor. No lookup is checked, so a missing id leaves that field null instead of failing.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanriza.vpn.R;

import com.omega_r.libs.OmegaCenterIconButton;

public final class ProfileScreenBinding implements ViewBinding {

    public final ConstraintLayout rootView;

    public final OmegaCenterIconButton backButton;

    public final OmegaCenterIconButton saveButton;

    /**
     * section1 through section5 receive, in order, the lookups of btn_payment_card,
     * btn_payment_crypto, btn_payment_google, btn_payment_intl_card and layout_discount.
     */
    public final LinearLayout section1;

    public final LinearLayout section2;

    public final LinearLayout section3;

    public final LinearLayout section4;

    public final LinearLayout section5;

    public final RecyclerView itemsList;

    /**
     * Wraps the progress bar. inflate creates it as new MultiCallback(progressBar, 0), so each
     * inflate call makes a fresh one.
     */
    public final MultiCallback footer;

    public final TextView titleText;

    public final AppCompatTextView labelOne;

    public final AppCompatTextView labelTwo;

    public final AppCompatTextView labelThree;

    public final AppCompatTextView labelFour;

    public final AppCompatTextView labelFive;

    public final NestedScrollView scrollOne;

    public final NestedScrollView scrollTwo;

    /**
     * Fields are filled by argument position only, so the call order in inflate decides what each
     * field holds. For example, the third argument, found by btn_next, becomes saveButton, and the
     * ninth, prices_list, becomes itemsList.
     */
    public ProfileScreenBinding(ConstraintLayout rootView,
                                OmegaCenterIconButton btnBack,
                                OmegaCenterIconButton btnSave,
                                LinearLayout section1,
                                LinearLayout section2,
                                LinearLayout section3,
                                LinearLayout section4,
                                LinearLayout section5,
                                RecyclerView recycler,
                                MultiCallback footer,
                                TextView tvTitle,
                                AppCompatTextView t1,
                                AppCompatTextView t2,
                                AppCompatTextView t3,
                                AppCompatTextView t4,
                                AppCompatTextView t5,
                                NestedScrollView scrollView1,
                                NestedScrollView scrollView2) {
        this.rootView = rootView;
        this.backButton = btnBack;
        this.saveButton = btnSave;
        this.section1 = section1;
        this.section2 = section2;
        this.section3 = section3;
        this.section4 = section4;
        this.section5 = section5;
        this.itemsList = recycler;
        this.footer = footer;
        this.titleText = tvTitle;
        this.labelOne = t1;
        this.labelTwo = t2;
        this.labelThree = t3;
        this.labelFour = t4;
        this.labelFive = t5;
        this.scrollOne = scrollView1;
        this.scrollTwo = scrollView2;
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    /**
     * Inflates fragment_subscription; the views are handed over in alphabetical order of their ids.
     */
    public static ProfileScreenBinding inflate(LayoutInflater inflater) {
        // Inflated with no parent. The root is then cast to ConstraintLayout, which throws
        // ClassCastException if the layout's root is another type.
        View root = inflater.inflate(R.layout.fragment_subscription, null, false);
        // The explicit ProgressBar type argument fixes the generic return type for the
        // MultiCallback constructor. The other lookups infer their type from the matching
        // constructor parameter.
        return new ProfileScreenBinding((ConstraintLayout) root,
                ViewBindings.findChildViewById(root, R.id.btn_buy),
                ViewBindings.findChildViewById(root, R.id.btn_next),
                ViewBindings.findChildViewById(root, R.id.btn_payment_card),
                ViewBindings.findChildViewById(root, R.id.btn_payment_crypto),
                ViewBindings.findChildViewById(root, R.id.btn_payment_google),
                ViewBindings.findChildViewById(root, R.id.btn_payment_intl_card),
                ViewBindings.findChildViewById(root, R.id.layout_discount),
                ViewBindings.findChildViewById(root, R.id.prices_list),
                new MultiCallback(ViewBindings.<ProgressBar>findChildViewById(root, R.id.progress_bar), 0),
                ViewBindings.findChildViewById(root, R.id.text_discount),
                ViewBindings.findChildViewById(root, R.id.text_price),
                ViewBindings.findChildViewById(root, R.id.text_price_discount),
                ViewBindings.findChildViewById(root, R.id.text_sub_end),
                ViewBindings.findChildViewById(root, R.id.text_sub_name),
                ViewBindings.findChildViewById(root, R.id.text_sub_start),
                ViewBindings.findChildViewById(root, R.id.view_buy),
                ViewBindings.findChildViewById(root, R.id.view_premium));
    }


}
