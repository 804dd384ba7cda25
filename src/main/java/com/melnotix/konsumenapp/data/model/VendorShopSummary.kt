/*
 * Plain value holder for one vendor's shop, with counts defaulting to zero.
 */
package com.melnotix.konsumenapp.data.model

data class VendorShopSummary(
    val vendorId: Int,
    val shopName: String,
    val vendorLogo: String? = null,
    val productCount: Int = 0,
    val featuredCount: Int = 0
)
