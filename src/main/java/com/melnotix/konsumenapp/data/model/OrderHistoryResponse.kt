/*
 * Wraps a list of past orders with a count, ok flag and error.
 */
package com.melnotix.konsumenapp.data.model

data class OrderHistoryResponse(
    val ok: Boolean = false,
    val orders: List<OrderHistoryItem> = emptyList(),
    val total: Int = 0,
    val error: String? = null
)
