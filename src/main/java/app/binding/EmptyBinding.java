/*
 * Wraps a single ConstraintLayout with no child views and returns it as the binding root; the
 * constructor only stores it.
 */
package app.binding;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class EmptyBinding implements ViewBinding {

    public final ConstraintLayout rootView;

    public EmptyBinding(ConstraintLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    public View getRoot() {
        return rootView;
    }


}
