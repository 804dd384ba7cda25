/*
 * Maps SPK status strings, a separate set that includes draft and dikirim, to display labels; a
 * null status becomes "-" and an unknown one is shown as it is.
 */
package com.melnotix.konsumenapp.data.model

object SpkStatus {
    const val DRAFT = "draft"
    const val DIKIRIM = "dikirim"
    const val DIKERJAKAN = "dikerjakan"
    const val SELESAI = "selesai"
    const val BATAL = "batal"

    fun label(status: String?): String = when (status) {
        DRAFT -> "SPK Dibuat"
        DIKIRIM -> "Teknisi Dikirim"
        DIKERJAKAN -> "Sedang Dikerjakan"
        SELESAI -> "Selesai"
        BATAL -> "Dibatalkan"
        else -> status ?: "-"
    }
}
