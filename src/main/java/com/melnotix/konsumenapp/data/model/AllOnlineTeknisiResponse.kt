package com.melnotix.konsumenapp.data.model

/**
 * Reply of tracking.php?all=1: every technician that is online now, with the last location.
 */
data class AllOnlineTeknisiResponse(
    val ok: Boolean = false,
    val teknisi: List<OnlineTeknisiLocation> = emptyList(),
    val error: String? = null
)
