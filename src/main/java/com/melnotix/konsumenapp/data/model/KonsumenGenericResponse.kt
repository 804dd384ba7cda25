/*
 * Common reply shape: ok defaults to false, and message and error may be null.
 */
package com.melnotix.konsumenapp.data.model

data class KonsumenGenericResponse(
    val ok: Boolean = false,
    val message: String? = null,
    val error: String? = null,
)
