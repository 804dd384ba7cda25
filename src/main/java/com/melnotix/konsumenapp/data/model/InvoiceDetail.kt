/*
 * Invoice record read from JSON, with snake_case keys mapped onto camelCase properties through
 * SerializedName.
 */
package com.melnotix.konsumenapp.data.model

import com.google.gson.annotations.SerializedName

/**
 * Only id, invoiceNo, orderId, amount and status are non-null types; the rest default to null, and
 * amount is a Long.
 */
data class InvoiceDetail(
    val id: Int,
    @SerializedName("invoice_no") val invoiceNo: String,
    @SerializedName("order_id") val orderId: Int,
    val amount: Long,
    val status: String,
    val notes: String? = null,
    @SerializedName("bukti_bayar_url") val buktiBayarUrl: String? = null,
    @SerializedName("customer_name") val customerName: String? = null,
    @SerializedName("customer_phone") val customerPhone: String? = null,
    @SerializedName("customer_address") val customerAddress: String? = null,
    @SerializedName("items_json") val itemsJson: String? = null,
    @SerializedName("created_at") val createdAt: String? = null,
    @SerializedName("paid_at") val paidAt: String? = null,
)
