/*
 * Shows a product's category as small white text with tight padding.
 */
package com.melnotix.konsumenapp.ui.marketplace

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.melnotix.konsumenapp.data.model.MarketplaceItem

/**
 * Label kategori.
 *
 * @param item item yang ditampilkan
 */
@Composable
internal fun CardCategoryText(item: MarketplaceItem) {
    // The category is shown as is, with no fallback when it is empty. No background is set here,
    // so the white text depends on the surface around it.
    Text(
        text     = item.category,
        modifier = Modifier
            .padding(horizontal = 6.dp, vertical = 2.dp),
        color    = Color.White,
        fontSize = 10.sp,
    )
}
