/*
 * Order submission body holding buyer contact details, the ordered items and their total; only
 * name and phone have no default.
 */
package com.melnotix.konsumenapp.data.model

import com.google.gson.annotations.SerializedName

data class CheckoutRequest(
    val name: String,
    val phone: String,
    val email: String = "",
    val address: String = "",
    val maps: String = "",
    val items: List<OrderItemRequest> = emptyList(),
    val total: Long = 0,
    @SerializedName("konsumen_id") val konsumenId: Int = 0
)
