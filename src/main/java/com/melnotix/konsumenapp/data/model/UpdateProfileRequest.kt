/*
 * Request body for a profile update with name, email, address and an optional password.
 */
package com.melnotix.konsumenapp.data.model

data class UpdateProfileRequest(
    val name: String,
    val email: String,
    val address: String,
    val password: String? = null
)
