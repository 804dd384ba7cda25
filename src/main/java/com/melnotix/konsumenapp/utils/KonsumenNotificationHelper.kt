/*
 * Posts the app's local notifications on four channels: order status, invoices, app updates and
 * general information. `createChannels` registers the channels, and each `show*` method builds the
 * `Intent` that a tap opens and passes it to `notifySafe`. The shared `notifIdCounter` is read as
 * the `PendingIntent` request code and then used and incremented as the notification id, so each
 * post gets its own id and its own `PendingIntent`. The channels should exist before any `show*`
 * call, since on API 26 and later a post to an unregistered channel is not shown.
 */
package com.melnotix.konsumenapp.utils

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.app.NotificationCompat
import com.melnotix.konsumenapp.MainActivity

object KonsumenNotificationHelper {

    const val CHANNEL_ORDER   = "jtl_kon_order"
    const val CHANNEL_INVOICE = "jtl_kon_invoice"
    const val CHANNEL_UPDATE  = "jtl_kon_update"
    const val CHANNEL_GENERIC = "jtl_kon_generic"

    /**
     * Starts at 1000, so the first notification and its `PendingIntent` both use 1000, the next
     * 1001, and so on; it resets when the process restarts.
     */
    private var notifIdCounter = 1000

    /** Buat semua channel notifikasi */
    fun createChannels(context: Context) {
        // Calling this again with the same ids does not create duplicates; an existing channel
        // keeps its importance and only its name and description are updated.
        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        fun ch(id: String, name: String, desc: String, importance: Int) {
            nm.createNotificationChannel(
                NotificationChannel(id, name, importance)
                    .apply { description = desc }
            )
        }
        ch(CHANNEL_ORDER,   "Status Pesanan",       "Notifikasi perubahan status pesanan Anda", NotificationManager.IMPORTANCE_HIGH)
        ch(CHANNEL_INVOICE, "Invoice & Pembayaran",  "Invoice terbit dan konfirmasi pembayaran", NotificationManager.IMPORTANCE_HIGH)
        ch(CHANNEL_UPDATE,  "Pembaruan Aplikasi",    "Informasi versi terbaru aplikasi JTL Konsumen", NotificationManager.IMPORTANCE_HIGH)
        ch(CHANNEL_GENERIC, "Informasi Umum",        "Notifikasi informasi umum dari JTL", NotificationManager.IMPORTANCE_DEFAULT)
    }

    /** Status order berubah */
    fun showOrderStatus(context: Context, title: String, body: String, extra: String) {
        val intent = Intent(context, MainActivity::class.java).apply {
            // With `SINGLE_TOP`, a `MainActivity` already on top receives this intent through
            // `onNewIntent` instead of a new instance being started.
            flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            putExtra("nav_to", "profile")
        }
        notifySafe(context, CHANNEL_ORDER, title, body, PendingIntent.getActivity(
            context, notifIdCounter, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        ))
    }

    /** Invoice diterbitkan atau pembayaran dikonfirmasi */
    fun showInvoice(context: Context, title: String, body: String, extra: String) {
        // Trimming keeps stray whitespace or newlines out of the `invoice_no` extra that
        // `MainActivity` reads.
        val invoiceNo = extra.trim()
        val intent = Intent(context, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            putExtra("nav_to", "invoice")
            putExtra("invoice_no", invoiceNo)
        }
        notifySafe(context, CHANNEL_INVOICE, title, body, PendingIntent.getActivity(
            context, notifIdCounter, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        ))
    }

    /** Pembaruan aplikasi tersedia */
    fun showUpdateAvailable(context: Context, title: String, body: String, extra: String) {
        // bagian kedua extra (dipisah "|") berisi URL unduhan
        val parts = extra.split("|")
        // An `extra` without "|" splits into one part, so index 1 falls back to an empty string
        // and the tap opens `MainActivity` instead of a browser.
        val downloadUrl = parts.getOrElse(1) { "" }
        val downloadUri = if (downloadUrl.isNotBlank()) Uri.parse(downloadUrl) else null
        // Only http or https links that have a host open in a browser; any other scheme falls back
        // to the app.
        val intent = if (downloadUri != null && isWebScheme(downloadUri)) {
            Intent(Intent.ACTION_VIEW, downloadUri).addCategory(Intent.CATEGORY_BROWSABLE)
        } else {
            Intent(context, MainActivity::class.java)
        }
        notifySafe(context, CHANNEL_UPDATE, title, body, PendingIntent.getActivity(
            context, notifIdCounter, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        ),  autoCancel = false)
    }

    /** Notifikasi generik */
    fun showGeneric(context: Context, title: String, body: String) {
        val intent = Intent(context, MainActivity::class.java)
        notifySafe(context, CHANNEL_GENERIC, title, body, PendingIntent.getActivity(
            context, notifIdCounter, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        ))
    }

    private fun isWebScheme(uri: Uri): Boolean {
        // Lowercasing means "HTTPS" also passes; a URI with no scheme returns false at once.
        val scheme = uri.scheme?.lowercase() ?: return false
        return (scheme == "http" || scheme == "https") && !uri.host.isNullOrBlank()
    }

    private fun notifySafe(
        context: Context,
        channelId: String,
        title: String,
        body: String,
        contentIntent: PendingIntent? = null,
        autoCancel: Boolean = true,
    ) {
        // Any exception while building or posting is swallowed, so a failed post shows nothing
        // and, if it fails before `notify`, leaves the counter unchanged.
        try {
            val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val builder = NotificationCompat.Builder(context, channelId)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(title)
                .setContentText(body)
                .setStyle(NotificationCompat.BigTextStyle().bigText(body))
                .setAutoCancel(autoCancel)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
            contentIntent?.let { builder.setContentIntent(it) }
            // The post-increment uses the same value the caller just passed as the `PendingIntent`
            // request code, then advances it for the next notification.
            nm.notify(notifIdCounter++, builder.build())
        } catch (_: Exception) { }
    }
}
