package com.melnotix.konsumenapp.data.model

/**
 * Body of konsumen.php?action=register; every field is required by the form.
 */
data class RegisterRequest(
    val name: String,
    val phone: String,
    val email: String,
    val password: String,
    val address: String
)
