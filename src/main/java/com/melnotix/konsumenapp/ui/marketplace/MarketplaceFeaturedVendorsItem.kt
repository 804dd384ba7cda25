/*
 * Shows the featured product section from the current UI state and wires up its tap handling. A
 * tap first logs a click event through the view model, then stores the product as the selected
 * item in the shared mutable state.
 */
package com.melnotix.konsumenapp.ui.marketplace

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.melnotix.konsumenapp.data.model.VendorProduct

/** Featured Produk */
internal class MarketplaceFeaturedVendorsItem(
    private val viewModel: MarketplaceViewModel,
    private val context: Context,
    private val uiState: State<MarketplaceUiState>,
    private val selectedVendorItem: MutableState<VendorProduct?>,
) {

    @Composable
    operator fun invoke() {
        val featuredVendorItems = uiState.value.featuredVendorItems
        // The handler is remembered with the view model and context as keys, so the section gets
        // the same lambda across recompositions.
        val onItemClick: (VendorProduct) -> Unit = remember(viewModel, context) {
            { product: VendorProduct ->
                viewModel.trackVendorEvent(context, product, "click")
                selectedVendorItem.value = product
            }
        }
        FeaturedVendorSection(featuredVendorItems, onItemClick)
    }

}
