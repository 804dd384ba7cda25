/*
 * Describes one order line by title, qty, price and total, amounts held as Long.
 */
package com.melnotix.konsumenapp.data.model

data class OrderItemRequest(
    val title: String,
    val qty: Int,
    val price: Long,
    val total: Long
)
