/*
 * Coordinates carried in a tracking reply: latitude and longitude are required, while accuracy and
 * last_update may be null.
 */
package com.melnotix.konsumenapp.data.model

import com.google.gson.annotations.SerializedName

data class TrackingLocation(
    val latitude: Double,
    val longitude: Double,
    val accuracy: Float? = null,
    @SerializedName("last_update") val lastUpdate: String? = null
)
