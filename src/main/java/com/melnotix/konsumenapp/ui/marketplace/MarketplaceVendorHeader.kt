/*
 * Builds the section heading from the selected vendor name held in the UI state, and falls back to
 * a generic label when there is no usable name.
 */
package com.melnotix.konsumenapp.ui.marketplace

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.melnotix.konsumenapp.ui.theme.JtlTextPrimary

/**
 * Header section "🛒 Produk dari xxx".
 */
internal class MarketplaceVendorHeader(private val uiState: State<MarketplaceUiState>) {

    @Composable
    operator fun invoke() {
        // Reading uiState.value here makes the header recompose whenever the state changes.
        val selectedVendorName = uiState.value.selectedVendorName
        // Null, empty and whitespace-only names all use the fallback. For a name such as "Toko A",
        // the heading reads "🛒 Produk dari Toko A".
        val text = if (!selectedVendorName.isNullOrBlank()) {
            "🛒 Produk dari " + selectedVendorName
        } else {
            "🛒 Produk dari Vendor"
        }
        Text(
            text = text,
            modifier = Modifier.padding(horizontal = 4.dp, vertical = 6.dp),
            color = JtlTextPrimary,
            fontSize = 14.sp,
            fontWeight = FontWeight.Black,
        )
    }
}
