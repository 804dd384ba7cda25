/*
 * Holds one vendor product as read from JSON, with @SerializedName mapping snake_case keys to
 * camelCase properties. Two computed getters derive the price to show and whether a discount
 * applies from the stored price fields.
 */
package com.melnotix.konsumenapp.data.model

import com.google.gson.annotations.SerializedName

data class VendorProduct(
    val id: Int,
    @SerializedName("vendor_id") val vendorId: Int = 0,
    val title: String,
    val description: String? = null,
    val category: String? = null,
    @SerializedName("original_price") val originalPrice: Long = 0,
    @SerializedName("discounted_price") val discountedPrice: Long? = null,
    @SerializedName("discount_percent") val discountPercent: Int = 0,
    val stock: Int = 0,
    val unit: String = "pcs",
    @SerializedName("main_image_url") val mainImageUrl: String? = null,
    @SerializedName("external_link") val externalLink: String? = null,
    @SerializedName("shop_name") val shopName: String? = null,
    @SerializedName("vendor_logo") val vendorLogo: String? = null,
    @SerializedName("is_featured") val isFeatured: Boolean = false,
    @SerializedName("rank_position") val rankPosition: Int? = null,
    @SerializedName("bid_points") val bidPoints: Int? = null,
    val status: String? = null
) {
    /**
     * Uses the discounted price when present and otherwise the original price. For example,
     * original 50000 with discounted null gives 50000, and discounted 40000 gives 40000.
     */
    val displayPrice: Long get() = discountedPrice ?: originalPrice
    /**
     * Needs both a non-null discounted price and a positive percent. So discounted 40000 with
     * percent 0 gives false, while displayPrice still returns 40000.
     */
    val hasDiscount: Boolean get() = discountedPrice != null && (discountPercent > 0)
}
