/*
 * Holds a consumer profile read through Gson. The avatar_url and created_at keys map to camelCase
 * fields and may be null.
 */
package com.melnotix.konsumenapp.data.model

import com.google.gson.annotations.SerializedName

data class KonsumenProfile(
    val id: Int,
    val name: String,
    val phone: String,
    val email: String,
    val address: String,
    @SerializedName("avatar_url") val avatarUrl: String? = null,
    @SerializedName("created_at") val createdAt: String? = null
)
