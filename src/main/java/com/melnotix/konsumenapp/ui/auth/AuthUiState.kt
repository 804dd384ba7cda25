/*
 * Immutable snapshot of the auth screen's state: loading, success with token and profile, blocked
 * with a reason, or an error.
 */
package com.melnotix.konsumenapp.ui.auth

import com.melnotix.konsumenapp.data.model.KonsumenProfile

data class AuthUiState(
    val isLoading:   Boolean = false,
    val isSuccess:   Boolean = false,
    val isBlocked:   Boolean = false,
    val blockReason: String  = "",
    val error:       String? = null,
    val token:       String? = null,
    val profile:     KonsumenProfile? = null
)
