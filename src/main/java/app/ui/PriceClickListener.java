/*
 * When a price row is tapped, selects that row in the adapter and hands its price to the adapter's
 * click callback.
 */
package app.ui;

import android.view.View;

import com.lanriza.vpn.models.Price;

public final class PriceClickListener implements View.OnClickListener {

    public final PriceAdapter adapter;
    public final PriceHolder holder;
    public final Price price;

    public PriceClickListener(PriceAdapter adapter, PriceHolder holder, Price price) {
        this.adapter = adapter;
        this.holder = holder;
        this.price = price;
    }

    @Override
    public final void onClick(View v) {
        // The position is read at click time, so it reflects any moves since the row was bound.
        adapter.setSelectedPosition(holder.getBindingAdapterPosition());
        adapter.getOnItemClick().invoke(price);
    }
}
