/*
 * Declares the Retrofit contract for the app's backend, where each suspend method maps to one PHP
 * endpoint. Several methods share a path and are told apart only by the HTTP verb or by an
 * "action", "all", "upload" or "id" query value. Consumer account calls carry a session token in
 * the X-Konsumen-Token header, while marketplace write calls use X-Auth-Token instead. Every
 * method returns a Retrofit Response, so HTTP error statuses come back as values the caller must
 * check with isSuccessful. Connection failures are thrown from the suspend call instead.
 */
package com.melnotix.konsumenapp.data.api

import com.melnotix.konsumenapp.data.model.AiChatRequest
import com.melnotix.konsumenapp.data.model.AiChatResponse
import com.melnotix.konsumenapp.data.model.AllOnlineTeknisiResponse
import com.melnotix.konsumenapp.data.model.AppVersionInfo
import com.melnotix.konsumenapp.data.model.AuthResponse
import com.melnotix.konsumenapp.data.model.CheckoutRequest
import com.melnotix.konsumenapp.data.model.CheckoutResponse
import com.melnotix.konsumenapp.data.model.DeleteAccountRequest
import com.melnotix.konsumenapp.data.model.InvoiceDetail
import com.melnotix.konsumenapp.data.model.KonsumenDeviceRequest
import com.melnotix.konsumenapp.data.model.KonsumenGenericResponse
import com.melnotix.konsumenapp.data.model.LoginRequest
import com.melnotix.konsumenapp.data.model.MarketplaceAdminRequest
import com.melnotix.konsumenapp.data.model.MarketplaceResponse
import com.melnotix.konsumenapp.data.model.MarketplaceSingleResponse
import com.melnotix.konsumenapp.data.model.OrderHistoryResponse
import com.melnotix.konsumenapp.data.model.OrderTrackingResponse
import com.melnotix.konsumenapp.data.model.ProfileResponse
import com.melnotix.konsumenapp.data.model.PublicPromotionsResponse
import com.melnotix.konsumenapp.data.model.RegisterRequest
import com.melnotix.konsumenapp.data.model.Service
import com.melnotix.konsumenapp.data.model.UpdateProfileRequest
import com.melnotix.konsumenapp.data.model.UploadBuktiBayarResponse
import com.melnotix.konsumenapp.data.model.VendorMarketplaceResponse
import okhttp3.MultipartBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

/**
 * Kotlin default arguments are filled in at the call site before the Retrofit proxy runs, so a
 * default such as action = "login" is always sent as a query parameter.
 */
interface ApiService {

    // Layanan
    @GET("api/services.php")
    suspend fun getServices(@Query("category") category: String = "all"): Response<List<Service>>

    // Order
    @POST("api/checkout.php")
    suspend fun submitOrder(@Body request: CheckoutRequest): Response<CheckoutResponse>

    /**
     * Reads an invoice by its number; the same path also accepts uploads through uploadBuktiBayar.
     */
    @GET("api/invoice.php")
    suspend fun getInvoiceByNo(@Query("no") invoiceNo: String): Response<InvoiceDetail>

    /**
     * Shares invoice.php with getInvoiceByNo but is a multipart POST flagged by upload=1. Because
     * upload has a default yet comes before the required parameters, callers must pass invoiceNo
     * and bukti by name to keep that default.
     */
    @Multipart
    @POST("api/invoice.php")
    suspend fun uploadBuktiBayar(
        @Query("upload") upload: Int = 1,
        @Query("no") invoiceNo: String,
        @Part bukti: MultipartBody.Part
    ): Response<UploadBuktiBayarResponse>

    // Tracking
    @GET("api/tracking.php")
    suspend fun getTrackingByOrder(@Query("order_id") orderId: Int): Response<OrderTrackingResponse>

    /**
     * Same path as getTrackingByOrder, selected by the all=1 query instead of an order_id.
     */
    @GET("api/tracking.php")
    suspend fun getAllOnlineTeknisi(@Query("all") all: Int = 1): Response<AllOnlineTeknisiResponse>

    // AI Assistant
    @POST("api/ai-chat.php")
    suspend fun sendAiChat(@Body request: AiChatRequest): Response<AiChatResponse>

    // Konsumen Auth
    @POST("api/konsumen.php")
    suspend fun registerKonsumen(
        @Query("action") action: String = "register",
        @Body request: RegisterRequest
    ): Response<AuthResponse>

    /**
     * Register and login hit the same POST path with different action values and request body
     * types, and both return an AuthResponse.
     */
    @POST("api/konsumen.php")
    suspend fun loginKonsumen(
        @Query("action") action: String = "login",
        @Body request: LoginRequest
    ): Response<AuthResponse>

    /**
     * Logout sends no body, only action=logout and the token header.
     */
    @POST("api/konsumen.php")
    suspend fun logoutKonsumen(
        @Query("action") action: String = "logout",
        @Header("X-Konsumen-Token") token: String
    ): Response<AuthResponse>

    @GET("api/konsumen.php")
    suspend fun getKonsumenProfile(
        @Query("action") action: String = "profile",
        @Header("X-Konsumen-Token") token: String
    ): Response<ProfileResponse>

    /**
     * The profile update sends both the token header and a JSON body built by Gson from
     * UpdateProfileRequest.
     */
    @POST("api/konsumen.php")
    suspend fun updateKonsumenProfile(
        @Query("action") action: String = "update",
        @Header("X-Konsumen-Token") token: String,
        @Body request: UpdateProfileRequest
    ): Response<AuthResponse>

    @GET("api/konsumen.php")
    suspend fun getOrderHistory(
        @Query("action") action: String = "orders",
        @Header("X-Konsumen-Token") token: String
    ): Response<OrderHistoryResponse>

    /**
     * Unlike the konsumen.php calls, device registration takes no token header and no action
     * query, only the JSON body.
     */
    @POST("api/konsumen-device.php")
    suspend fun registerKonsumenDevice(
        @Body body: KonsumenDeviceRequest
    ): Response<KonsumenGenericResponse>

    @GET("api/app-version.php")
    suspend fun getAppVersion(@Query("app") app: String = "konsumen"): Response<AppVersionInfo>

    /**
     * The action=public query is written into the path itself, so callers cannot change it and it
     * goes out on every call.
     */
    @GET("api/vendor-promotions.php?action=public")
    suspend fun getPublicPromotions(): Response<PublicPromotionsResponse>

    /**
     * The default DeleteAccountRequest() is still serialized and sent as the JSON body, so this
     * POST always carries a body.
     */
    @POST("api/konsumen.php")
    suspend fun deleteKonsumenAccount(
        @Query("action") action: String = "delete_account",
        @Header("X-Konsumen-Token") token: String,
        @Body request: DeleteAccountRequest = DeleteAccountRequest()
    ): Response<KonsumenGenericResponse>

    // ── Vendor Marketplace (Konsumen side) ──
    @GET("api/vendor-products.php")
    suspend fun getVendorMarketplace(
        @Query("action") action: String = "marketplace",
        @Query("category") category: String = "",
        @Query("q") search: String = "",
        @Query("page") page: Int = 1,
        @Query("limit") limit: Int = 20
    ): Response<VendorMarketplaceResponse>

    // ── Marketplace (admin products) ──
    @GET("api/marketplace.php")
    suspend fun getMarketplaceItems(
        @Query("category") category: String = "all",
        @Query("page") page: Int = 1,
        @Query("limit") limit: Int = 20
    ): Response<MarketplaceResponse>

    /**
     * A single item is selected by the id query, while getMarketplaceItems pages through items by
     * category, page and limit on the same path.
     */
    @GET("api/marketplace.php")
    suspend fun getMarketplaceItem(@Query("id") id: Int): Response<MarketplaceSingleResponse>

    /**
     * Add and update POST to the same path and differ only by the id query, which the update
     * includes.
     */
    @POST("api/marketplace.php")
    suspend fun addMarketplaceItem(
        @Header("X-Auth-Token") token: String,
        @Body request: MarketplaceAdminRequest
    ): Response<AuthResponse>

    @POST("api/marketplace.php")
    suspend fun updateMarketplaceItem(
        @Header("X-Auth-Token") token: String,
        @Query("id") id: Int,
        @Body request: MarketplaceAdminRequest
    ): Response<AuthResponse>

    /**
     * Deletion uses the HTTP DELETE verb with the id as a query parameter and no body.
     */
    @DELETE("api/marketplace.php")
    suspend fun deleteMarketplaceItem(
        @Header("X-Auth-Token") token: String,
        @Query("id") id: Int
    ): Response<AuthResponse>
}
