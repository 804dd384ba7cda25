/*
 * Represents a marketplace entry read through Gson, with snake_case keys mapped to camelCase
 * fields. Optional text fields are nullable.
 */
package com.melnotix.konsumenapp.data.model

import com.google.gson.annotations.SerializedName

data class MarketplaceItem(
    val id: Int,
    val title: String,
    val description: String? = null,
    val price: Long = 0,
    @SerializedName("image_url") val imageUrl: String? = null,
    val category: String = "Umum",
    val url: String? = null,
    val badge: String? = null,
    @SerializedName("sort_order") val sortOrder: Int = 0,
    @SerializedName("is_active") val isActive: Boolean = true,
    @SerializedName("created_at") val createdAt: String? = null,
    @SerializedName("updated_at") val updatedAt: String? = null
)
