/*
 * One page of marketplace results, with featured products kept apart from the organic list.
 */
package com.melnotix.konsumenapp.data.model

import com.google.gson.annotations.SerializedName

/**
 * Every field has a default, so an argument-free construction gives an unsuccessful, empty page 1.
 */
data class VendorMarketplaceResponse(
    val success: Boolean = false,
    val featured: List<VendorProduct> = emptyList(),
    val products: List<VendorProduct> = emptyList(),
    @SerializedName("total_organic") val totalOrganic: Int = 0,
    val page: Int = 1,
    val meta: VendorMarketplaceMeta? = null,
)
