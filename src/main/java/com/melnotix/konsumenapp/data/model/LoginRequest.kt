/*
 * Carries login credentials. Phone and email default to empty, so a caller can supply just one of
 * them.
 */
package com.melnotix.konsumenapp.data.model

data class LoginRequest(
    val phone: String = "",
    val email: String = "",
    val password: String
)
