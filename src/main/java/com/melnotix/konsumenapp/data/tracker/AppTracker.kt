/*
 * Sends device, user and item-event data as JSON over HTTP to a tracking proxy whose base URL
 * comes from build config, using one shared OkHttp client. Every request first resolves a
 * per-install device id kept in preferences, which is created as a random UUID on first use.
 * pingDevice posts device and user details, and checkBlocked queries by device id. Both read the
 * reply into PingResult and turn any exception into a result carrying only the error message.
 * trackEvent posts a single item event and swallows failures, and all network work runs on the IO
 * dispatcher.
 */
package com.melnotix.konsumenapp.data.tracker

import android.content.Context
import android.os.Build
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.melnotix.konsumenapp.BuildConfig
import com.melnotix.konsumenapp.data.local.PreferenceManager
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Kirim event ke Marketplace API:
 * - app-users.php  → device ping, blokir, data pengguna
 * - marketplace-analytics.php → event view/klik item
 */
object AppTracker {

    /**
     * One client is reused by every request, and the 15-second connect and read timeouts cap how
     * long a suspended caller waits.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .build()

    private val gson = Gson()
    private val JSON = "application/json; charset=utf-8".toMediaType()

    private val trackingBaseUrl: String
        get() = BuildConfig.TRACKING_PROXY_BASE_URL.trimEnd('/')

    /**
     * ok and blocked default to false, so an empty reply or a caught exception never reports a
     * block; error is filled only on an exception.
     */
    data class PingResult(
        val ok: Boolean = false,
        val blocked: Boolean = false,
        val blockReason: String = "",
        val error: String? = null
    )

    /**
     * Returns the stored id when it is non-blank; otherwise it saves a fresh UUID and returns it,
     * so later calls send the same value.
     */
    fun getOrCreateDeviceId(context: Context): String {
        val prefs = PreferenceManager(context)
        if (prefs.deviceId.isNotBlank()) return prefs.deviceId
        val newId = UUID.randomUUID().toString()
        prefs.deviceId = newId
        return newId
    }

    /** Ping server dengan data device dan pengguna, sekaligus cek status blokir */
    suspend fun pingDevice(
        context: Context,
        userId: Int?,
        userName: String?,
        userPhone: String?
    ): PingResult = withContext(Dispatchers.IO) {
        try {
            val deviceId = getOrCreateDeviceId(context)
            val deviceModel = "${Build.MANUFACTURER} ${Build.MODEL}"
            val osVersion = "Android ${Build.VERSION.RELEASE}"

            val json = JsonObject().apply {
                addProperty("device_id", deviceId)
                // Missing user data is sent as 0 or an empty string rather than left out, so the
                // body always carries all seven keys.
                addProperty("user_id", userId ?: 0)
                addProperty("user_name", userName ?: "")
                addProperty("user_phone", userPhone ?: "")
                addProperty("app_version", BuildConfig.VERSION_NAME)
                addProperty("device_model", deviceModel)
                addProperty("os_version", osVersion)
            }

            val request = Request.Builder()
                .url("$trackingBaseUrl/app-users.php")
                .post(json.toString().toRequestBody(JSON))
                .build()

            // A null response body returns a default PingResult: not ok, not blocked, and no
            // error.
            val body = client.newCall(request).execute().body?.string() ?: return@withContext PingResult()
            // Keys missing from the reply fall back to false or "", and so does a null block_reason.
            val obj = gson.fromJson(body, JsonObject::class.java)
            PingResult(
                ok = obj.get("ok")?.asBoolean ?: false,
                blocked = obj.get("blocked")?.asBoolean ?: false,
                blockReason = obj.get("block_reason")?.takeIf { !it.isJsonNull }?.asString ?: ""
            )
        } catch (e: Exception) {
            // Network errors, unparsable JSON or a non-boolean field all end here, and blocked
            // stays false.
            PingResult(error = e.message)
        }
    }

    /** Cek status blokir */
    suspend fun checkBlocked(context: Context): PingResult = withContext(Dispatchers.IO) {
        try {
            val deviceId = getOrCreateDeviceId(context)
            val request = Request.Builder()
                .url("$trackingBaseUrl/app-users.php?check=1&device_id=$deviceId")
                .get()
                .build()
            // The reply is read with the same fallbacks as in pingDevice.
            val body = client.newCall(request).execute().body?.string() ?: return@withContext PingResult()
            val obj = gson.fromJson(body, JsonObject::class.java)
            PingResult(
                ok = obj.get("ok")?.asBoolean ?: false,
                blocked = obj.get("blocked")?.asBoolean ?: false,
                blockReason = obj.get("block_reason")?.takeIf { !it.isJsonNull }?.asString ?: ""
            )
        } catch (e: Exception) {
            PingResult(error = e.message)
        }
    }

    /**
     * Kirim event analytics ke Marketplace API.
     * Tahan coroutine sampai request benar-benar selesai.
     */
    suspend fun trackEvent(
        context: Context,
        itemId: Int,
        itemTitle: String,
        eventType: String,
        userId: Int? = null
    ) = withContext(Dispatchers.IO) {
        try {
            val deviceId = getOrCreateDeviceId(context)
            val json = JsonObject().apply {
                addProperty("item_id", itemId)
                addProperty("item_title", itemTitle)
                addProperty("event_type", eventType)
                addProperty("device_id", deviceId)
                addProperty("user_id", userId ?: 0)
            }
            val request = Request.Builder()
                .url("$trackingBaseUrl/marketplace-analytics.php")
                .post(json.toString().toRequestBody(JSON))
                .build()
            // The response is closed without checking its status, so the caller cannot tell a
            // server-side error from success.
            client.newCall(request).execute().close()
        } catch (e: Exception) {
            // Gagal → tidak apa, jangan fatal/crash
        }
    }
}
