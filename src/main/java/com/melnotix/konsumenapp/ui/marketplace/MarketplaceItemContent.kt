/*
 * Renders one marketplace grid cell by index, giving its card a click action that writes that item
 * into the shared selected-item state.
 */
package com.melnotix.konsumenapp.ui.marketplace

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.melnotix.konsumenapp.data.model.MarketplaceItem

internal class MarketplaceItemContent(
    private val items: List<MarketplaceItem>,
    private val selectedItem: MutableState<MarketplaceItem?>,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        val mpItem = items[index]
        // Keyed on the item, so a new action is built only when the item at this index changes.
        val selectAction = remember(mpItem) { SelectItemAction(mpItem, selectedItem) }
        MarketplaceCard(mpItem, selectAction)
    }
}
