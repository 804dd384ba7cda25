/*
 * Renders one shop of a lazy list as a clickable card, looking the shop up by position in the held
 * list. Tapping the card hands that shop to the selection callback. The background depends on
 * whether the shop's vendorId equals selectedVendorId, and VendorShopCardContent draws the body.
 */
package com.melnotix.konsumenapp.ui.marketplace

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.melnotix.konsumenapp.data.model.VendorShopSummary
import com.melnotix.konsumenapp.ui.theme.JtlOrange
import com.melnotix.konsumenapp.ui.theme.JtlSurface

internal class VendorShopItemContent(
    private val items: List<VendorShopSummary>,
    private val onSelectShop: (VendorShopSummary) -> Unit,
    private val selectedVendorId: Int?,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // The index must fall within items, or this lookup throws.
        val item = items[index]
        val shape = RoundedCornerShape(14.dp)
        Card(
            onClick = { onSelectShop(item) },
            shape = shape,
            colors = CardDefaults.cardColors(
                // The selected shop is highlighted with a translucent orange background.
                containerColor = if (selectedVendorId == item.vendorId) {
                    JtlOrange.copy(alpha = 0.16f)
                } else {
                    JtlSurface
                }
            )
        ) {
            // Only the card container changes on selection, so the body draws the same either way.
            VendorShopCardContent(item = item)
        }
    }
}
