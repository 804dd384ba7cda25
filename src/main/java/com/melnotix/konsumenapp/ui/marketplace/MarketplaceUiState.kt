/*
 * Immutable snapshot of the marketplace screen state: general items with their category filter and
 * search text, vendor product lists and shops, and the currently selected vendor.
 */
package com.melnotix.konsumenapp.ui.marketplace

import com.melnotix.konsumenapp.data.model.MarketplaceItem
import com.melnotix.konsumenapp.data.model.VendorProduct
import com.melnotix.konsumenapp.data.model.VendorShopSummary

/**
 * The defaults describe an idle, empty screen: not loading, empty lists, category "all", blank
 * search, no error and every selected-vendor field unset.
 */
data class MarketplaceUiState(
    val isLoading: Boolean = false,
    val items: List<MarketplaceItem> = emptyList(),
    val categories: List<String> = emptyList(),
    val selectedCategory: String = "all",
    val searchQuery: String = "",
    val error: String? = null,
    val featuredVendorItems: List<VendorProduct> = emptyList(),
    val organicVendorItems: List<VendorProduct> = emptyList(),
    val vendorShops: List<VendorShopSummary> = emptyList(),
    val selectedVendorId: Int? = null,
    val selectedVendorName: String? = null,
    val selectedVendorProducts: List<VendorProduct> = emptyList()
)
