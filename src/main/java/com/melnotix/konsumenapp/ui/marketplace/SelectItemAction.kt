/*
 * Click callback bound to one marketplace item; invoking it makes that item the shared state's
 * current selection.
 */
package com.melnotix.konsumenapp.ui.marketplace

import androidx.compose.runtime.MutableState
import com.melnotix.konsumenapp.data.model.MarketplaceItem

internal class SelectItemAction(
    private val item: MarketplaceItem,
    private val selectedItem: MutableState<MarketplaceItem?>,
) : () -> Unit {
    override fun invoke() {
        selectedItem.value = item
    }
}
