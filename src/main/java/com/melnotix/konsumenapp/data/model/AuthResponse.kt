/*
 * Authentication reply; each field defaults to false or null when not supplied.
 */
package com.melnotix.konsumenapp.data.model

data class AuthResponse(
    val ok: Boolean = false,
    val message: String? = null,
    val token: String? = null,
    val error: String? = null,
    val konsumen: KonsumenProfile? = null
)
