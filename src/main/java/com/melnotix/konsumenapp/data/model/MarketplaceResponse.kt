/*
 * Carries one page of marketplace items with paging counts and categories; every parameter has a
 * default value.
 */
package com.melnotix.konsumenapp.data.model

data class MarketplaceResponse(
    val ok: Boolean = false,
    val items: List<MarketplaceItem> = emptyList(),
    val total: Int = 0,
    val page: Int = 1,
    val limit: Int = 20,
    val totalPages: Int = 1,
    val categories: List<String> = emptyList(),
    val error: String? = null
)
