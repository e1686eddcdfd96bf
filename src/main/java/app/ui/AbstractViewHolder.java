package app.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Classe base para os View Holders.
 */
public abstract class AbstractViewHolder extends RecyclerView.ViewHolder {
    public AbstractViewHolder(View view) {
        super(view);
    }
}
