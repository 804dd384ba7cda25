/*
 * Shows a clear icon in the search field only while the query has non-blank text. Tapping it
 * resets the query in the view model to an empty string.
 */
package com.melnotix.konsumenapp.ui.marketplace

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

// ── Tombol hapus query ────────────────────────────────────────────
internal class MarketplaceSearchClearButton(
    private val viewModel: MarketplaceViewModel,
    private val uiState: State<MarketplaceUiState>,
) {

    @Composable
    operator fun invoke() {
        // A query of only whitespace counts as blank, so no button appears for it.
        if (uiState.value.searchQuery.isNotBlank()) {
            val onClick = remember(viewModel) { { viewModel.setSearchQuery("") } }
            IconButton(onClick = onClick) {
                Icon(Icons.Default.Clear, contentDescription = null)
            }
        }
    }

}
