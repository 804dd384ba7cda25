package com.melnotix.konsumenapp.service

import android.os.Build
import android.util.Log
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.melnotix.konsumenapp.data.local.PreferenceManager
import com.melnotix.konsumenapp.data.model.KonsumenDeviceRequest
import com.melnotix.konsumenapp.data.repository.KonsumenRepository
import com.melnotix.konsumenapp.utils.KonsumenNotificationHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * JtlKonsumenFcmService — Menerima FCM push dari server.
 *
 * Data payload yang dibaca:
 * {
 *   "type":  "invoice" | "order_status" | "generic" | "update",
 *   "title": judul notifikasi,
 *   "body":  isi notifikasi,
 *   "extra": data tambahan
 * }
 */
class JtlKonsumenFcmService : FirebaseMessagingService() {

    companion object {
        private const val TAG = "JtlKonsumenFCM"
    }

    /**
     * Dipanggil ketika token FCM diperbarui (instalasi baru atau reset).
     * Jika sudah login, token baru langsung dilaporkan ke server.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        Log.d(TAG, "New FCM token received")

        val pref = PreferenceManager(applicationContext)
        // When not logged in, the new token is not sent to the server from here.
        if (!pref.isLoggedIn()) return

        // Daftarkan token baru ke server
        CoroutineScope(Dispatchers.IO).launch {
            // Runs in a new scope on Dispatchers.IO that nothing here cancels; any failure is only
            // logged, with no retry.
            try {
                val repo = KonsumenRepository()
                repo.registerDevice(
                    KonsumenDeviceRequest(
                        konsumenId = pref.getKonsumenId(),
                        token      = pref.getAuthToken(),
                        fcmToken   = token,
                        deviceLabel = Build.MODEL
                    )
                )
            } catch (e: Exception) {
                Log.e(TAG, "Gagal register FCM token: ${e.message}")
            }
        }
    }

    /**
     * Dipanggil ketika server mengirimkan FCM push.
     * Tampilkan notifikasi sesuai tipe payload.
     */
    override fun onMessageReceived(msg: RemoteMessage) {
        super.onMessageReceived(msg)

        val data = msg.data
        // A missing "type" is treated as "generic", and any unrecognised type also goes to the
        // else branch.
        val type  = data["type"] ?: "generic"
        // Data payload fields take priority over the notification block. The title falls back to
        // the app name and the body to an empty string.
        val title = data["title"] ?: msg.notification?.title ?: "JTL Konsumen"
        val body  = data["body"]  ?: msg.notification?.body  ?: ""
        // Missing "extra" becomes an empty string. The generic branch does not receive it.
        val extra = data["extra"] ?: ""

        Log.d(TAG, "FCM received: type=$type title=$title")

        when (type) {
            "invoice"       -> KonsumenNotificationHelper.showInvoice(applicationContext, title, body, extra)
            "order_status"  -> KonsumenNotificationHelper.showOrderStatus(applicationContext, title, body, extra)
            "update"        -> KonsumenNotificationHelper.showUpdateAvailable(applicationContext, title, body, extra)
            else            -> KonsumenNotificationHelper.showGeneric(applicationContext, title, body)
        }
    }
}
