/*
 * Technician details for tracking, parsed from JSON with the is_online key mapped to isOnline.
 */
package com.melnotix.konsumenapp.data.model

import com.google.gson.annotations.SerializedName

/**
 * Only specialization may be null.
 */
data class TrackingTeknisiInfo(
    val id: Int,
    val name: String,
    val phone: String,
    val role: String,
    val specialization: String? = null,
    @SerializedName("is_online") val isOnline: Boolean
)
