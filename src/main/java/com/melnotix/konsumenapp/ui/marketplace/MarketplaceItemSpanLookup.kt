/*
 * Turns a grid index into a column span by passing the span scope, unchanged, along with the
 * marketplace item at that index to the given function.
 */
package com.melnotix.konsumenapp.ui.marketplace

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import com.melnotix.konsumenapp.data.model.MarketplaceItem

internal class MarketplaceItemSpanLookup(
    private val span: (LazyGridItemSpanScope, MarketplaceItem) -> GridItemSpan,
    private val items: List<MarketplaceItem>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan {
        val mpItem = items[index]
        return span(scope, mpItem)
    }
}
