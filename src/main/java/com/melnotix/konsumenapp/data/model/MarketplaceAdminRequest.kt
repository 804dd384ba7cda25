/*
 * Outgoing marketplace item payload whose snake_case JSON keys are mapped onto camelCase fields.
 * Every field except title has a default.
 */
package com.melnotix.konsumenapp.data.model

import com.google.gson.annotations.SerializedName

data class MarketplaceAdminRequest(
    val title: String,
    val description: String = "",
    val price: Long = 0,
    @SerializedName("image_url") val imageUrl: String = "",
    val category: String = "Umum",
    val url: String = "",
    val badge: String = "",
    @SerializedName("sort_order") val sortOrder: Int = 0,
    @SerializedName("is_active") val isActive: Int = 1
)
