/*
 * Maps raw order status strings to consumer-facing Indonesian labels and to a timeline step
 * number; the constants are the exact values both lookups compare against.
 */
package com.melnotix.konsumenapp.data.model

/**
 * Konstanta status pesanan yang dipakai app konsumen.
 */
object OrderStatus {
    /**
     * Matching is exact and case-sensitive, so a value such as "Baru" falls through to the else
     * branches.
     */
    const val BARU = "baru"
    const val DIKONFIRMASI = "dikonfirmasi"
    const val SPK_DIBUAT = "spk_dibuat"
    const val DIKERJAKAN = "dikerjakan"
    const val SELESAI = "selesai"
    const val INVOICE_TERBIT = "invoice_terbit"
    const val LUNAS = "lunas"
    const val BATAL = "batal"

    /**
     * An unrecognised status is shown as its raw string, so "refund" yields "refund".
     */
    fun label(status: String): String = when (status) {
        BARU -> "Pesanan Masuk"
        DIKONFIRMASI -> "Dikonfirmasi"
        SPK_DIBUAT -> "Teknisi Disiapkan"
        DIKERJAKAN -> "Sedang Dikerjakan"
        SELESAI -> "Selesai"
        INVOICE_TERBIT -> "Invoice Terbit"
        LUNAS -> "Lunas"
        BATAL -> "Dibatalkan"
        else -> status
    }

    /** Indeks langkah progress untuk timeline (1..7, 0 = batal atau tidak dikenal). */
    fun step(status: String): Int = when (status) {
        BARU -> 1
        DIKONFIRMASI -> 2
        SPK_DIBUAT -> 3
        DIKERJAKAN -> 4
        SELESAI -> 5
        INVOICE_TERBIT -> 6
        LUNAS -> 7
        BATAL -> 0
        else -> 0
    }
}
