/*
 * Binds one price plan row from mtrl_item_price. inflate builds the row without attaching it,
 * optionally adds it to parent itself, and then resolves the children with findChildViewById. None
 * of the child lookups is checked, so a missing id leaves that field null instead of throwing.
 * rootView and layoutRoot are the same LinearLayout.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanriza.vpn.R;

/**
 * Holds one price plan's views (mtrl_item_price); the root is the tappable layout_root itself.
 */
public final class PriceItemBinding implements ViewBinding {

    public final LinearLayout rootView;

    /**
     * Same object as rootView, so a click listener or background set on either affects the whole
     * row.
     */
    public final LinearLayout layoutRoot;

    public final RadioButton radioBtn;

    public final LinearLayout layoutDiscount;

    public final TextView textPriceDiscount;

    public final TextView textPriceDuration;

    public final TextView textPriceCost;

    public PriceItemBinding(LinearLayout rootView,
                            RadioButton radioBtn,
                            LinearLayout layoutDiscount,
                            TextView textPriceDiscount,
                            TextView textPriceDuration,
                            TextView textPriceCost) {
        this.rootView = rootView;
        this.layoutRoot = rootView;
        this.radioBtn = radioBtn;
        this.layoutDiscount = layoutDiscount;
        this.textPriceDiscount = textPriceDiscount;
        this.textPriceDuration = textPriceDuration;
        this.textPriceCost = textPriceCost;
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static PriceItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so that inflate returns the row itself and not parent; parent
        // still supplies the row's layout params.
        View root = inflater.inflate(R.layout.mtrl_item_price, parent, false);
        // Attaching by hand keeps the (LinearLayout) cast on the row valid. parent must be
        // non-null whenever attachToParent is true.
        if (attachToParent) parent.addView(root);
        // The root is cast to LinearLayout, so the layout's top element must be one.
        return new PriceItemBinding((LinearLayout) root,
                ViewBindings.findChildViewById(root, R.id.radio_btn),
                ViewBindings.findChildViewById(root, R.id.layout_discount),
                ViewBindings.findChildViewById(root, R.id.text_price_discount),
                ViewBindings.findChildViewById(root, R.id.text_price_duration),
                ViewBindings.findChildViewById(root, R.id.text_price_cost));
    }
}
