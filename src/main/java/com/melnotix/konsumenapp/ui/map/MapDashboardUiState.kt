package com.melnotix.konsumenapp.ui.map

import com.melnotix.konsumenapp.data.model.OnlineTeknisiLocation

// ─── State ────────────────────────────────────────────────────────────────────

data class MapDashboardUiState(
    val isLoading:  Boolean = false,
    val teknisiList: List<OnlineTeknisiLocation> = emptyList(),
    val selectedId: Int? = null,
    val error:      String? = null,
)
