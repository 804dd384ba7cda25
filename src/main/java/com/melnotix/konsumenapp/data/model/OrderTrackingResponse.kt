/*
 * Tracking reply parsed by Gson, with snake_case JSON keys mapped through SerializedName; every
 * field except ok is nullable or has a default, so a failed reply may carry only ok and error.
 */
package com.melnotix.konsumenapp.data.model

import com.google.gson.annotations.SerializedName

data class OrderTrackingResponse(
    val ok: Boolean,
    @SerializedName("spk_id") val spkId: Int? = null,
    @SerializedName("spk_status") val spkStatus: String? = null,
    @SerializedName("scheduled_date") val scheduledDate: String? = null,
    val notes: String? = null,

    val teknisi: TrackingTeknisiInfo? = null,
    val location: TrackingLocation? = null,
    @SerializedName("has_location") val hasLocation: Boolean = false,

    val error: String? = null
)
