/*
 * Grid item for the vendor shop filter: the shops and the selected vendor id come from UI state,
 * and both callbacks call the view model's selectVendorShop.
 */
package com.melnotix.konsumenapp.ui.marketplace

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.melnotix.konsumenapp.data.model.VendorShopSummary

internal class VendorShopSectionItem(
    private val vm: MarketplaceViewModel,
    private val uiState: State<MarketplaceUiState>,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope) {
        // Reading the value here makes this item recompose whenever the UI state changes.
        val state = uiState.value
        // Clearing the filter passes null for both the vendor id and the shop name.
        val onClearFilter = remember(vm) { { vm.selectVendorShop(null, null) } }
        val onSelectShop: (VendorShopSummary) -> Unit = remember(vm) {
            { shop -> vm.selectVendorShop(shop.vendorId, shop.shopName) }
        }
        VendorShopSection(
            state.vendorShops,
            state.selectedVendorId,
            onClearFilter,
            onSelectShop,
        )
    }
}
