/*
 * Holds the invoice status codes and turns each into an Indonesian display label.
 */
package com.melnotix.konsumenapp.data.model

object InvoiceStatus {
    const val PENDING = "pending"
    const val MENUNGGU_VERIFIKASI = "menunggu_verifikasi"
    const val PAID = "paid"
    const val CANCELLED = "cancelled"

    /**
     * Unknown codes fall through unchanged, so an unlisted status shows its raw code.
     */
    fun label(status: String): String = when (status) {
        PENDING -> "Menunggu Pembayaran"
        MENUNGGU_VERIFIKASI -> "Bukti Dikirim, Menunggu Verifikasi"
        PAID -> "Lunas"
        CANCELLED -> "Dibatalkan"
        else -> status
    }
}
