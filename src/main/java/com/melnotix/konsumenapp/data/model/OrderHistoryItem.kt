/*
 * Describes one past order; Gson maps the keys customer_address, items_json and created_at onto
 * differently named properties.
 */
package com.melnotix.konsumenapp.data.model

import com.google.gson.annotations.SerializedName

data class OrderHistoryItem(
    val id: Int,
    val status: String,
    val total: Long,
    @SerializedName("customer_address") val address: String? = null,
    @SerializedName("items_json") val itemsJson: String? = null,
    @SerializedName("created_at") val createdAt: String? = null
)
