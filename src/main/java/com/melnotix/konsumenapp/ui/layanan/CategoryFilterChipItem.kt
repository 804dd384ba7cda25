/*
 * Draws the filter chip for one list index, showing it selected when the shared state's category
 * equals that item and sending taps to the view model.
 */
package com.melnotix.konsumenapp.ui.layanan

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

internal class CategoryFilterChipItem(
    private val items: List<String>,
    private val layananViewModel: LayananViewModel,
    private val uiState: State<LayananUiState>,
) {
    @Composable
    fun invoke(scope: LazyItemScope, i: Int) {
            val item = items[i]
            // Reading uiState.value here redraws the chip whenever the selection changes.
            val isSelected = uiState.value.selectedCategory == item
            // Keyed on view model and item, so the click lambda is rebuilt only when either
            // changes.
            val selectItem = remember(layananViewModel, item) {
                {
                    layananViewModel.selectCategory(item)
                }
            }

            FilterChip(
                selected = isSelected,
                onClick = selectItem,
                label = { CategoryLabel(item) },
            )
    }

}
