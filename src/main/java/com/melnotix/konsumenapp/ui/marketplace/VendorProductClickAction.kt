/*
 * Handles a tap on one vendor product. It logs a click event for that product, then marks the
 * product as the selected item.
 */
package com.melnotix.konsumenapp.ui.marketplace

import android.content.Context
import androidx.compose.runtime.MutableState
import com.melnotix.konsumenapp.data.model.VendorProduct

internal class VendorProductClickAction(
    private val viewModel: MarketplaceViewModel,
    private val context: Context,
    private val product: VendorProduct,
    private val selectedVendorItem: MutableState<VendorProduct?>,
) : () -> Unit {

    override fun invoke() {
        viewModel.trackVendorEvent(context, product, "click")
        selectedVendorItem.value = product
    }

}
