/*
 * Profile reply wrapper in which ok defaults to false and konsumen and error are nullable.
 */
package com.melnotix.konsumenapp.data.model

data class ProfileResponse(
    val ok: Boolean = false,
    val konsumen: KonsumenProfile? = null,
    val error: String? = null
)
