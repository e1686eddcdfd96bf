package app.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * View holder simples, sem lógica própria.
 */
public class ItemViewHolder extends RecyclerView.ViewHolder {
    /**
     * Passes the item view to RecyclerView.ViewHolder, which requires it to be non-null.
     */
    public ItemViewHolder(View view) {
        super(view);
    }
}
