/*
 * Turns a grid index into the key that the given function produces for the marketplace item there.
 */
package com.melnotix.konsumenapp.ui.marketplace

import com.melnotix.konsumenapp.data.model.MarketplaceItem

internal class MarketplaceItemKeyLookup(
    private val key: (MarketplaceItem) -> Any,
    private val items: List<MarketplaceItem>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        val mpItem = items[index]
        return key(mpItem)
    }
}
