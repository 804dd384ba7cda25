/*
 * Wraps one optional marketplace item with an ok flag and an error message.
 */
package com.melnotix.konsumenapp.data.model

data class MarketplaceSingleResponse(
    val ok: Boolean = false,
    val item: MarketplaceItem? = null,
    val error: String? = null
)
