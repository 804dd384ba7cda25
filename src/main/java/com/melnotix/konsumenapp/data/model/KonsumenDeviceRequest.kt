/*
 * Registers a device's FCM token and label under a konsumen id, alongside a separate token field.
 */
package com.melnotix.konsumenapp.data.model

import com.google.gson.annotations.SerializedName

data class KonsumenDeviceRequest(
    @SerializedName("konsumen_id") val konsumenId: Int,
    val token: String,
    @SerializedName("fcm_token") val fcmToken: String,
    @SerializedName("device_label") val deviceLabel: String,
)
