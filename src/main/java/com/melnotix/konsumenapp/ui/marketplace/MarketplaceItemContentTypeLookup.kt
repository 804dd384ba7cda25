/*
 * Maps a grid index to the content type that the given function returns for the marketplace item
 * at that index.
 */
package com.melnotix.konsumenapp.ui.marketplace

import com.melnotix.konsumenapp.data.model.MarketplaceItem

internal class MarketplaceItemContentTypeLookup(
    private val contentType: (MarketplaceItem) -> Any?,
    private val items: List<MarketplaceItem>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        val mpItem = items[index]
        return contentType(mpItem)
    }
}
