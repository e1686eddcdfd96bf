/*
 * Row holder keeping a PriceItemBinding, with its root as the item view.
 */
package app.ui

import app.binding.PriceItemBinding

class PriceHolder(val itemPriceBinding: PriceItemBinding) :
    AbstractViewHolder(itemPriceBinding.root)
