/*
 * Holds one vendor promotion read from JSON, mapping snake_case keys through @SerializedName and
 * giving every field a default value.
 */
package com.melnotix.konsumenapp.data.model

import com.google.gson.annotations.SerializedName

/**
 * Start and end dates stay nullable raw strings with no parsing, while the other text fields
 * default to empty strings.
 */
data class VendorPromotion(
    val id: Int = 0,
    @SerializedName("vendor_id") val vendorId: Int = 0,
    @SerializedName("vendor_shop_name") val vendorShopName: String = "",
    val title: String = "",
    @SerializedName("promo_type") val promoType: String = "promo",
    @SerializedName("banner_url") val bannerUrl: String = "",
    @SerializedName("info_link") val infoLink: String = "",
    val description: String = "",
    @SerializedName("start_date") val startDate: String? = null,
    @SerializedName("end_date") val endDate: String? = null,
    @SerializedName("created_at") val createdAt: String = ""
)
