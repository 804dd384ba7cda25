/*
 * Composable button text for a vendor product, picked from the product's external link.
 */
package com.melnotix.konsumenapp.ui.marketplace

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.melnotix.konsumenapp.data.model.VendorProduct

internal class VendorProductButtonLabel(
    private val prod: VendorProduct,
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        // Label depends on which store the external link points to
        val link = prod.externalLink.orEmpty()
        // Matching ignores case and runs top to bottom, so a link containing both hosts gets the
        // first store's label, and a null link becomes empty and gets the generic one.
        val label = when {
            link.contains("tokopedia.com", true) -> "Beli di Tokopedia"
            link.contains("shopee.co.id", true) -> "Beli di Shopee"
            else -> "Beli Sekarang"
        }
        Text(label)
    }
}
