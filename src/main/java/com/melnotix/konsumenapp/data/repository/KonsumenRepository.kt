/*
 * Turns each backend call into a Kotlin Result so callers never handle HTTP status codes or
 * exceptions themselves. Every public method sends one request through the shared api reference.
 * It then checks the Retrofit response status and, for most endpoints, an ok or success flag in
 * the body. The outcome becomes Result.success with the payload, or Result.failure with a message,
 * and most methods rethrow nothing. Where the server sends an error body, several methods parse it
 * as JSON to surface its "error" field, falling back to a fixed Indonesian message. Apart from the
 * api reference there is no state, so calls can be made in any order and from any coroutine.
 */
package com.melnotix.konsumenapp.data.repository

import com.melnotix.konsumenapp.data.api.RetrofitClient
import com.melnotix.konsumenapp.data.model.AiChatRequest
import com.melnotix.konsumenapp.data.model.AppVersionInfo
import com.melnotix.konsumenapp.data.model.AuthResponse
import com.melnotix.konsumenapp.data.model.CartItem
import com.melnotix.konsumenapp.data.model.CheckoutRequest
import com.melnotix.konsumenapp.data.model.CheckoutResponse
import com.melnotix.konsumenapp.data.model.DeleteAccountRequest
import com.melnotix.konsumenapp.data.model.GroqMessage
import com.melnotix.konsumenapp.data.model.InvoiceDetail
import com.melnotix.konsumenapp.data.model.KonsumenDeviceRequest
import com.melnotix.konsumenapp.data.model.KonsumenGenericResponse
import com.melnotix.konsumenapp.data.model.KonsumenProfile
import com.melnotix.konsumenapp.data.model.LoginRequest
import com.melnotix.konsumenapp.data.model.MarketplaceItem
import com.melnotix.konsumenapp.data.model.OnlineTeknisiLocation
import com.melnotix.konsumenapp.data.model.OrderHistoryItem
import com.melnotix.konsumenapp.data.model.OrderItemRequest
import com.melnotix.konsumenapp.data.model.OrderTrackingResponse
import com.melnotix.konsumenapp.data.model.RegisterRequest
import com.melnotix.konsumenapp.data.model.Service
import com.melnotix.konsumenapp.data.model.UpdateProfileRequest
import com.melnotix.konsumenapp.data.model.UploadBuktiBayarResponse

import java.io.File

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

import org.json.JSONObject

/**
 * Repository untuk data layer.
 * Membungkus panggilan API dan mengembalikan hasilnya sebagai Result.
 */
class KonsumenRepository {

    /**
     * Read once when the repository is constructed. Every method below sends its request through
     * this same reference.
     */
    private val api = RetrofitClient.apiService

    // ─────────────────────────────────────────────────────────────────────────
    // SERVICES — Muat katalog layanan
    // ─────────────────────────────────────────────────────────────────────────
    suspend fun getServices(category: String = "all"): Result<List<Service>> {
        // Any exception thrown by the network call or body parsing is caught below and returned as
        // a failure instead of propagating.
        return try {
            val response = api.getServices(category)
            if (response.isSuccessful) {
                // A 2xx response with no body is treated as an empty catalog rather than an error.
                Result.success(response.body() ?: emptyList())
            } else {
                // Non-2xx responses carry only the HTTP code in the message; the error body is not
                // read here.
                Result.failure(Exception("Gagal memuat layanan: ${response.code()}"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    // ORDER — Submit pesanan baru
    // ─────────────────────────────────────────────────────────────────────────
    suspend fun submitOrder(
        name: String,
        phone: String,
        email: String,
        address: String,
        maps: String,
        cartItems: List<CartItem>,
        konsumenId: Int = 0
    ): Result<CheckoutResponse> {
        return try {
            // Each cart line becomes one request item, copying title and price from the service
            // and the line total from the cart item itself.
            val items = cartItems.map { item ->
                OrderItemRequest(
                    title      = item.service.title,
                    qty        = item.qty,
                    price      = item.service.price,
                    total      = item.total
                )
            }
            // The order total is the sum of the line totals. For example, lines totalling 50000
            // and 30000 send total = 80000; an empty cart sends 0.
            val subtotal   = cartItems.sumOf { it.total }
            val request    = CheckoutRequest(
                name        = name,
                phone       = phone,
                email       = email,
                address     = address,
                maps        = maps,
                items       = items,
                total       = subtotal,
                konsumenId  = konsumenId
            )
            // konsumenId defaults to 0 when the caller does not pass one, and it is forwarded
            // unchanged.
            val response = api.submitOrder(request)
            if (response.isSuccessful) {
                val body = response.body()
                // Either flag being true counts as success, so responses that use only one of the
                // two fields are both accepted.
                if (body?.success == true || body?.ok == true) {
                    // Reaching this branch means one of the flags compared true, which requires a
                    // non-null body, so the !! cannot throw here.
                    Result.success(body!!)
                } else {
                    // Message precedence is body.error, then body.message, then the fixed
                    // fallback; a 2xx response with no body falls through to the fallback.
                    Result.failure(Exception(body?.error ?: body?.message ?: "Gagal submit order"))
                }
            } else {
                Result.failure(Exception("Error server: ${response.code()}"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    // INVOICE — Cari berdasarkan nomor invoice
    // ─────────────────────────────────────────────────────────────────────────
    suspend fun getInvoiceByNo(invoiceNo: String): Result<InvoiceDetail> {
        return try {
            // Surrounding whitespace is stripped before lookup, so "  ABC  " is requested as
            // "ABC".
            val response = api.getInvoiceByNo(invoiceNo.trim())
            if (response.isSuccessful) {
                val body = response.body()
                // A 2xx response with an empty body is reported the same way as a missing invoice.
                if (body != null) Result.success(body)
                else Result.failure(Exception("Invoice tidak ditemukan"))
            } else {
                Result.failure(Exception("Invoice tidak ditemukan (${response.code()})"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    // BUKTI BAYAR — Upload foto bukti transfer
    // ─────────────────────────────────────────────────────────────────────────
    suspend fun uploadBuktiBayar(invoiceNo: String, imageFile: File): Result<UploadBuktiBayarResponse> {
        return try {
            val ext      = imageFile.extension.lowercase()
            val mime     = when (ext) {
                "jpg", "jpeg" -> "image/jpeg"
                "png"         -> "image/png"
                "webp"        -> "image/webp"
                else          -> "image/*"
            }
            // toMediaTypeOrNull returns null rather than throwing if the string cannot be parsed,
            // and the body is then sent without a content type.
            val reqBody  = imageFile.asRequestBody(mime.toMediaTypeOrNull())
            // The server receives the file under the form field "bukti", with the file's own name
            // as the upload filename.
            val part     = MultipartBody.Part.createFormData("bukti", imageFile.name, reqBody)
            // The invoice number is trimmed here as in getInvoiceByNo, so both lookups use the
            // same key.
            val response = api.uploadBuktiBayar(1, invoiceNo.trim(), part)

            if (response.isSuccessful) {
                val body = response.body()
                // Only an explicit success=true counts; a 2xx response with a missing body or a
                // false flag becomes a failure.
                if (body?.success == true) Result.success(body)
                else Result.failure(Exception(body?.error ?: "Gagal upload bukti bayar"))
            } else {
                Result.failure(Exception("Error upload: ${response.code()}"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    // ONLINE TEKNISI — Ambil lokasi semua teknisi yang online
    // ─────────────────────────────────────────────────────────────────────────
    suspend fun getAllOnlineTeknisi(): Result<List<OnlineTeknisiLocation>> {
        return try {
            val response = api.getAllOnlineTeknisi()
            if (response.isSuccessful) {
                val body = response.body()
                // Smart-casting after the ok check lets body.teknisi be returned directly; the
                // list is passed through as received.
                if (body?.ok == true) Result.success(body.teknisi)
                else Result.failure(Exception(body?.error ?: "Gagal memuat lokasi teknisi"))
            } else {
                Result.failure(Exception("Error server: ${response.code()}"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
    // ─────────────────────────────────────────────────────────────────────────
    // Ambil data tracking untuk order tertentu
    // ─────────────────────────────────────────────────────────────────────────
    suspend fun getTrackingByOrder(orderId: Int): Result<OrderTrackingResponse> {
        return try {
            val response = api.getTrackingByOrder(orderId)
            if (response.isSuccessful) {
                val body = response.body()
                // A 2xx response still fails unless the body reports ok=true, using the server's
                // error text when present.
                if (body?.ok == true) Result.success(body)
                else Result.failure(Exception(body?.error ?: "Data tracking tidak tersedia"))
            } else if (response.code() == 404) {
                Result.failure(Exception("SPK belum dibuat untuk order ini"))
            } else {
                Result.failure(Exception("Error server: ${response.code()}"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    // ══════════════════════════════════════════════════════════════════════════
    // KONSUMEN AUTH
    // ══════════════════════════════════════════════════════════════════════════

    /** Registrasi konsumen baru */
    suspend fun registerKonsumen(
        name: String,
        phone: String,
        email: String,
        password: String,
        address: String
    ): Result<AuthResponse> = try {
        // The request object carries the password exactly as given.
        val req = RegisterRequest(name = name, phone = phone, email = email, password = password, address = address)
        val response = api.registerKonsumen(request = req)
        if (response.isSuccessful) {
            // A 2xx response with an empty body makes !! throw, and the outer catch turns that
            // into a failure.
            val body = response.body()!!
            if (body.ok) Result.success(body)
            else Result.failure(Exception(body.error ?: "Registrasi gagal"))
        } else {
            // The error body is parsed as JSON to read its "error" field. If that field is
            // missing, the coded fallback is used. If the body is empty or not JSON, JSONObject
            // throws and the same fallback results; a 400 with plain text gives "Registrasi gagal
            // (400)".
            val errMsg = try {
                JSONObject(response.errorBody()?.string() ?: "")
                    .optString("error", "Registrasi gagal (${response.code()})")
            } catch (e: Exception) { "Registrasi gagal (${response.code()})" }
            Result.failure(Exception(errMsg))
        }
    } catch (e: Exception) {
        Result.failure(e)
    }

    /** Login konsumen dengan nomor HP atau email */
    suspend fun loginKonsumen(phoneOrEmail: String, password: String): Result<AuthResponse> = try {
        val req = if (!phoneOrEmail.contains("@")) {
            LoginRequest(phone = phoneOrEmail, password = password)
        } else {
            LoginRequest(email = phoneOrEmail, password = password)
        }
        val response = api.loginKonsumen(request = req)
        if (response.isSuccessful) {
            // As in registration, an empty 2xx body throws here and is caught as a failure.
            val body = response.body()!!
            if (body.ok) Result.success(body)
            else Result.failure(Exception(body.error ?: "Login gagal"))
        } else {
            // The error body is read once; the JSON "error" field is used when present, otherwise
            // the message includes the HTTP code.
            val errMsg = try {
                JSONObject(response.errorBody()?.string() ?: "")
                    .optString("error", "Login gagal (${response.code()})")
            } catch (e: Exception) { "Login gagal (${response.code()})" }
            Result.failure(Exception(errMsg))
        }
    } catch (e: Exception) {
        Result.failure(e)
    }

    /** Ambil profil konsumen */
    suspend fun getProfile(token: String): Result<KonsumenProfile> = try {
        // The token is passed straight to the api call; no prefix is added in this method.
        val response = api.getKonsumenProfile(token = token)
        if (response.isSuccessful) {
            // The profile sits inside the konsumen field of the response wrapper, and a missing
            // wrapper or field both give "Profil tidak ditemukan".
            val body = response.body()?.konsumen
            if (body != null) Result.success(body)
            else Result.failure(Exception("Profil tidak ditemukan"))
        } else {
            Result.failure(Exception("Error: ${response.code()}"))
        }
    } catch (e: Exception) {
        Result.failure(e)
    }

    /** Update profil konsumen */
    suspend fun updateProfile(
        token: String,
        name: String,
        email: String,
        address: String,
        password: String? = null
    ): Result<String> = try {
        // A null password is forwarded as null, letting callers update other fields without
        // changing it.
        val req = UpdateProfileRequest(name, email, address, password)
        val response = api.updateKonsumenProfile(token = token, request = req)
        // Success needs both a 2xx status and ok=true. A 2xx reply with ok=false falls to the else
        // branch, where errorBody is null.
        if (response.isSuccessful && response.body()?.ok == true) {
            Result.success(response.body()?.message ?: "Profil diperbarui")
        } else {
            // Two fallbacks differ: "Gagal update" when the JSON lacks an error field, and "Gagal
            // update profil" when the body is empty or not JSON. The second also covers a 2xx
            // response with ok=false.
            val errMsg = try {
                JSONObject(response.errorBody()?.string() ?: "")
                    .optString("error", "Gagal update")
            } catch (e: Exception) { "Gagal update profil" }
            Result.failure(Exception(errMsg))
        }
    } catch (e: Exception) {
        Result.failure(e)
    }

    /** Logout konsumen di server */
    suspend fun logout(token: String): Result<Unit> = try {
        // The response is not inspected, so any HTTP status, including errors, counts as success.
        api.logoutKonsumen(token = token)
        // Both the try and the catch return success, so this method never yields a failure.
        Result.success(Unit)
    } catch (e: Exception) {
        // Logout lokal tetap berhasil walau server error
        Result.success(Unit)
    }

    /** Hapus akun konsumen */
    suspend fun deleteAccount(token: String, reason: String? = null): Result<String> = try {
        // The optional reason is wrapped in the request body even when it is null.
        val response = api.deleteKonsumenAccount(token = token, request = DeleteAccountRequest(reason))
        if (response.isSuccessful && response.body()?.ok == true) {
            Result.success(response.body()?.message ?: "Akun berhasil dihapus")
        } else {
            val errMsg = try {
                // The fallback chain is the JSON error field, then body.error, then the generic
                // message. For a 2xx response with ok=false, errorBody is null, JSONObject("")
                // throws, and the catch supplies body.error.
                JSONObject(response.errorBody()?.string() ?: "")
                    .optString("error", response.body()?.error ?: "Gagal menghapus akun")
            } catch (e: Exception) {
                response.body()?.error ?: "Gagal menghapus akun"
            }
            Result.failure(Exception(errMsg))
        }
    } catch (e: Exception) {
        Result.failure(e)
    }

    /** Ambil riwayat order */
    suspend fun getOrderHistory(token: String): Result<List<OrderHistoryItem>> = try {
        val response = api.getOrderHistory(token = token)
        if (response.isSuccessful) {
            // A missing body or missing orders field is treated as no history, not as an error.
            val orders = response.body()?.orders ?: emptyList()
            Result.success(orders)
        } else {
            Result.failure(Exception("Gagal memuat riwayat order"))
        }
    } catch (e: Exception) {
        Result.failure(e)
    }

    /** Ambil katalog marketplace beserta daftar kategorinya */
    suspend fun getMarketplaceItems(
        category: String = "all",
        page: Int = 1,
        limit: Int = 20
    ): Result<Pair<List<MarketplaceItem>, List<String>>> = try {
        // Defaults request the first page of 20 items in every category; the values are passed
        // through unchanged.
        val response = api.getMarketplaceItems(category, page, limit)
        if (response.isSuccessful) {
            val body = response.body()
            val items      = body?.items ?: emptyList()
            val categories = body?.categories ?: emptyList()
            // Items and categories come from the same response and are returned together as a
            // Pair. Either one is empty when the body omits it.
            Result.success(items to categories)
        } else {
            Result.failure(Exception("Gagal memuat marketplace"))
        }
    } catch (e: Exception) {
        Result.failure(e)
    }

    // ══════════════════════════════════════════════════════════════════════════
    // DEVICE & SYSTEM
    // ══════════════════════════════════════════════════════════════════════════

    /** Registrasi device ke server */
    suspend fun registerDevice(request: KonsumenDeviceRequest): Result<KonsumenGenericResponse> = try {
        val response = api.registerKonsumenDevice(request)
        if (response.isSuccessful) {
            // A 2xx response with no body is turned into a synthetic response with ok = true.
            Result.success(response.body() ?: KonsumenGenericResponse(ok = true))
        } else {
            Result.failure(Exception("Register device gagal: ${response.code()}"))
        }
    } catch (e: Exception) {
        Result.failure(e)
    }

    /** Cek versi aplikasi terbaru */
    suspend fun getAppVersion(): Result<AppVersionInfo> = try {
        val response = api.getAppVersion()
        if (response.isSuccessful) {
            // An empty 2xx body yields a default-constructed AppVersionInfo instead of a failure.
            Result.success(response.body() ?: AppVersionInfo())
        } else {
            Result.failure(Exception("Gagal cek versi: ${response.code()}"))
        }
    } catch (e: Exception) {
        Result.failure(e)
    }

    // ══════════════════════════════════════════════════════════════════════════
    // AI CHAT
    // ══════════════════════════════════════════════════════════════════════════

    /**
     * Kirim pesan ke AI chatbot via backend.
     * @param history  Percakapan sebelumnya (user & assistant)
     * @param message  Pesan baru dari user
     * @return Result berisi teks balasan AI, atau gagal jika ada error
     */
    suspend fun sendAiChat(
        history: List<GroqMessage>,
        message: String
    ): Result<String> = try {
        // Batasi riwayat ke 12 pesan terakhir
        val trimmedHistory = history.takeLast(12)

        // With 20 messages of history, only the last 12 are sent and the oldest 8 are dropped;
        // shorter histories go unchanged. The new message is trimmed before sending.
        val response = api.sendAiChat(
            AiChatRequest(history = trimmedHistory, message = message.trim())
        )

        if (response.isSuccessful) {
            val body = response.body()
            val reply = body?.reply
            // Both ok=true and a non-blank reply are required, so a reply of only spaces becomes a
            // failure.
            if (body?.ok == true && !reply.isNullOrBlank()) Result.success(reply)
            else Result.failure(Exception(body?.error ?: "AI tidak memberikan respons"))
        } else {
            // Non-2xx responses use the server's JSON "error" field when readable; otherwise the
            // message states the HTTP code.
            val errMsg = try {
                JSONObject(response.errorBody()?.string() ?: "")
                    .optString("error", "Gagal terhubung ke AI (${response.code()})")
            } catch (_: Exception) { "Gagal terhubung ke AI (${response.code()})" }
            Result.failure(Exception(errMsg))
        }
    } catch (e: Exception) {
        Result.failure(e)
    }
}
