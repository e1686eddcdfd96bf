package app.ui;

import android.view.View;

import com.lanriza.vpn.models.Price;

public final class PriceClickListener implements View.OnClickListener {

    public final PriceAdapter handler;
    public final PriceHolder holder;
    public final Price price;

    public PriceClickListener(PriceAdapter handler, PriceHolder holder, Price price) {
        this.handler = handler;
        this.holder = holder;
        this.price = price;
    }

    @Override
    public final void onClick(View v) {
        // Stores the position before invoking the callback, so the callback already sees the new
        // selection; it is NO_POSITION (-1) if the holder is unbound.
        handler.setSelectedPosition(holder.getBindingAdapterPosition());
        handler.getOnItemClick().invoke(price);
    }
}
