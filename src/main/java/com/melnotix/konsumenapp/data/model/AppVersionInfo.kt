package com.melnotix.konsumenapp.data.model

import com.google.gson.annotations.SerializedName

/**
 * Latest version of the app on the server; the defaults (version code 0) never count as an update.
 */
data class AppVersionInfo(
    @SerializedName("version_code") val versionCode: Int = 0,
    @SerializedName("version_name") val versionName: String = "",
    @SerializedName("force_update") val forceUpdate: Boolean = false,
    @SerializedName("download_url") val downloadUrl: String = "",
    val changelog: String = ""
)
