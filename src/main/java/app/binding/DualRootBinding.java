/*
 * Holds the views of a layout whose root may be either of two layout types, chosen by kind, and
 * returns that root through getRoot. The constructor only stores the references it is given, and
 * extraOne and extraTwo stay untyped.
 */
package app.binding;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class DualRootBinding implements ViewBinding {

    public final ViewGroup rootGroup;

    public final TextView titleText;

    public final Object extraOne;

    public final Object extraTwo;

    public final View container;

    // 0 means the root is a ConstraintLayout, anything else a LinearLayout
    public final int kind;

    public DualRootBinding(ViewGroup root,
                           TextView tvTitle,
                           Object slot1,
                           Object slot2,
                           View llContainer,
                           int kind) {
        this.kind = kind;
        this.rootGroup = root;
        this.titleText = tvTitle;
        this.extraOne = slot1;
        this.extraTwo = slot2;
        this.container = llContainer;
    }

    @Override
    public View getRoot() {
        // Both branches return the same rootGroup, and the cast only checks its type. A kind of 0
        // with a LinearLayout root throws ClassCastException, and so does any other kind with a
        // ConstraintLayout root.
        switch (kind) {
            case 0 -> {
                return (ConstraintLayout) rootGroup;
            }
            default -> {
                return (LinearLayout) rootGroup;
            }
        }
    }


}
