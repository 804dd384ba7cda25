/*
 * Renders one featured product's card by index: the index picks the product from items, and a tap
 * hands that product to onItemClick. Width, shape and color are fixed here, while
 * FeaturedVendorCardContent draws the inside.
 */
package com.melnotix.konsumenapp.ui.marketplace

import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.melnotix.konsumenapp.data.model.VendorProduct
import com.melnotix.konsumenapp.ui.theme.JtlSurface

/** Featured Produk — itemContent */
class FeaturedVendorItemContent(private val items: List<VendorProduct>,
        private val onItemClick: (VendorProduct) -> Unit) {

    @Composable
    operator fun invoke(index: Int) {
        val vp = items[index]
        // The click lambda is remembered with onItemClick and the product as keys, so it is
        // rebuilt only when either of them changes.
        Card(
            onClick = remember(onItemClick, vp) { { onItemClick(vp) } },
            modifier = Modifier.width(160.dp),
            shape = RoundedCornerShape(12.dp),
            colors = CardDefaults.cardColors(containerColor = JtlSurface),
        ) {
            FeaturedVendorCardContent(vp)
        }
    }

}
