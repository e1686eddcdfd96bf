package app.binding;

import android.view.View;

import androidx.viewbinding.ViewBindings;

/** The lookup the hand-written bindings share: a view the layout must hold, by id. */
public final class RequiredView {

    private RequiredView() {
    }

    /**
     * Either returns a non-null view or throws a NullPointerException naming the resource.
     */
    public static <T extends View> T required(View view, int id) {
        T found = ViewBindings.findChildViewById(view, id);
        if (found == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
        }
        return found;
    }
}
