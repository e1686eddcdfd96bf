package app.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Classe base para os View Holders.
 */
public abstract class HeaderViewHolder extends RecyclerView.ViewHolder {
    /**
     * Passes the item view to RecyclerView.ViewHolder, which requires it to be non-null.
     */
    public HeaderViewHolder(View view) {
        super(view);
    }
}
