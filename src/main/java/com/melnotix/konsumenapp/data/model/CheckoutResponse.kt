/*
 * Checkout reply in which only success is required, while the other fields may be absent and stay
 * null.
 */
package com.melnotix.konsumenapp.data.model

import com.google.gson.annotations.SerializedName

data class CheckoutResponse(
    val success: Boolean,
    @SerializedName("order_id") val orderId: Int? = null,
    val message: String? = null,
    val error: String? = null,
    val ok: Boolean? = null
)
