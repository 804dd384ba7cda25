/*
 * Immutable snapshot of the profile screen, holding busy flags, the loaded profile and order
 * history, and message fields that stay set until the view model clears them.
 */
package com.melnotix.konsumenapp.ui.profile

import com.melnotix.konsumenapp.data.model.KonsumenProfile
import com.melnotix.konsumenapp.data.model.OrderHistoryItem

data class ProfileUiState(
    val isLoading: Boolean = false,
    val profile: KonsumenProfile? = null,
    val orders: List<OrderHistoryItem> = emptyList(),
    val isUpdating: Boolean = false,
    val isDeleting: Boolean = false,
    val updateSuccess: String? = null,
    val deleteSuccess: String? = null,
    val error: String? = null,
)
