/*
 * Upload result: a success flag with optional url, message and error text.
 */
package com.melnotix.konsumenapp.data.model

data class UploadBuktiBayarResponse(
    val success: Boolean,
    val url: String? = null,
    val message: String? = null,
    val error: String? = null
)
