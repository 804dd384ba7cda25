package com.melnotix.konsumenapp.utils

import java.net.URLEncoder
import java.text.NumberFormat
import java.util.Locale

object Utils {

    // ── Format Rupiah ─────────────────────────────────────────────────────────
    fun formatRupiah(amount: Long): String {
        val format = NumberFormat.getCurrencyInstance(Locale("id", "ID"))
        // Adds a space after the symbol and removes the zero decimals, so a formatter result of
        // "Rp12.345,00" becomes "Rp 12.345".
        return format.format(amount).replace("Rp", "Rp ").replace(",00", "")
    }

    // ── Konversi nomor HP ke format WhatsApp ──────────────────────────────────
    /**
     * Konversi nomor HP lokal ke format internasional WhatsApp.
     * "08123456789" → "628123456789"
     * "628123456789" → "628123456789" (sudah benar, tidak berubah)
     */
    fun toWaNumber(phone: String): String {
        // Keeps digits only, so "+62 812-345" becomes "62812345" and then matches the "628" branch
        // unchanged.
        val cleaned = phone.trim().replace(Regex("[^0-9]"), "")
        return when {
            // "0812345" becomes "62812345". Input matching no prefix, including an empty string,
            // is returned as digits only.
            cleaned.startsWith("08") -> "62" + cleaned.substring(1)
            cleaned.startsWith("628") -> cleaned   // sudah format internasional
            cleaned.startsWith("8")  -> "62"  + cleaned  // awalan 8 tanpa 0
            else -> cleaned
        }
    }

    /**
     * Buat URL wa.me untuk dibuka via Intent ke app WhatsApp.
     * @param phone nomor HP (format bebas, akan dikonversi otomatis)
     * @param message pesan otomatis yang akan pre-filled di WhatsApp
     */
    fun buildWaLink(phone: String, message: String): String {
        val waNum = toWaNumber(phone)
        // Form encoding turns spaces into "+" and line breaks into "%0A".
        val encoded = URLEncoder.encode(message, "UTF-8")
        return "https://wa.me/$waNum?text=$encoded"
    }

    /** Pesan WhatsApp otomatis untuk konfirmasi order */
    fun buildOrderConfirmWaMessage(customerName: String, customerPhone: String, orderId: Int): String {
        return """
*ORDER BARU - JTL App Konsumen*

Nama: $customerName
No. HP: $customerPhone  
No. Order: #$orderId

Mohon konfirmasi pesanan saya. Terima kasih!
    """.trimIndent()
    }

    // ── Tanggal & waktu singkat ───────────────────────────────────────────────
    fun formatDate(raw: String?): String {
        if (raw.isNullOrBlank()) return "-"
        return try {
            // Keeps the part before the first "T" or space, so a timestamp yields its date
            // portion. Input containing neither is returned whole.
            raw.split("T", " ").firstOrNull() ?: raw
        } catch (_: Exception) { raw }
    }
}
