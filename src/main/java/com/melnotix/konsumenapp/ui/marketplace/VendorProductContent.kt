/*
 * Renders one vendor product grid cell by index, giving its card a click action built from the
 * view model, the context, the product and the shared selection state.
 */
package com.melnotix.konsumenapp.ui.marketplace

import android.content.Context
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.melnotix.konsumenapp.data.model.VendorProduct

internal class VendorProductContent(
    private val items: List<VendorProduct>,
    private val vm: MarketplaceViewModel,
    private val context: Context,
    private val selectedVendorItem: MutableState<VendorProduct?>,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        val prod = items[index]
        // Rebuilt only when the view model, the context or the product changes.
        val clickAction = remember(vm, context, prod) {
            VendorProductClickAction(vm, context, prod, selectedVendorItem)
        }
        VendorProductCard(prod, clickAction)
    }
}
