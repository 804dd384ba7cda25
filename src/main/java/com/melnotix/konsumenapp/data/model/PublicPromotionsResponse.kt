/*
 * Promotion reply that keeps promos and events as separate lists, both typed as VendorPromotion.
 */
package com.melnotix.konsumenapp.data.model

data class PublicPromotionsResponse(
    val success: Boolean = false,
    val promos: List<VendorPromotion> = emptyList(),
    val events: List<VendorPromotion> = emptyList()
)
