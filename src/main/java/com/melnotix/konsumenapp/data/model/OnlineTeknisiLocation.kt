/*
 * Holds an id, name, role and coordinates; Gson maps JSON key last_update to lastUpdate, and three
 * fields may be null.
 */
package com.melnotix.konsumenapp.data.model

import com.google.gson.annotations.SerializedName

data class OnlineTeknisiLocation(
    val id: Int,
    val name: String,
    val role: String,
    val specialization: String? = null,
    val latitude: Double,
    val longitude: Double,
    val accuracy: Float? = null,
    @SerializedName("last_update") val lastUpdate: String? = null
)
