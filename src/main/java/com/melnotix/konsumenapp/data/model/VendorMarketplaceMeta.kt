/*
 * Marketplace metadata whose snake_case JSON keys are mapped through SerializedName.
 */
package com.melnotix.konsumenapp.data.model

import com.google.gson.annotations.SerializedName

/**
 * topSlots defaults to 10 when constructed without it.
 */
data class VendorMarketplaceMeta(
    @SerializedName("bid_date")  val bidDate: String? = null,
    @SerializedName("top_slots") val topSlots: Int = 10,
)
