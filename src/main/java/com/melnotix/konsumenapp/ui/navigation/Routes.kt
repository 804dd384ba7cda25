/*
 * Defines the navigation route strings. KONFIRMASI and ORDER_TRACKING are patterns with an
 * {orderId} placeholder, and the two helper functions build the concrete path for a given id.
 */
package com.melnotix.konsumenapp.ui.navigation

object Routes {
    const val SPLASH = "splash"
    const val LOGIN = "login"
    const val REGISTER = "register"
    const val HOME = "home"
    const val MARKETPLACE = "marketplace"
    const val AI_ASSISTANT = "ai_assistant"
    const val PROFILE = "profile"
    const val CART = "cart"
    const val CHECKOUT = "checkout"
    const val LAYANAN = "layanan"
    const val MAP = "map"
    const val KONFIRMASI = "konfirmasi/{orderId}"
    const val ORDER_TRACKING = "order_tracking/{orderId}"
    const val INVOICE = "invoice"

    /**
     * Fills the KONFIRMASI pattern, so orderId 42 gives "konfirmasi/42". Its prefix must stay in
     * step with the constant above, or the route will not match.
     */
    fun konfirmasiRoute(orderId: Int) = "konfirmasi/$orderId"

    fun orderTrackingRoute(orderId: Int) = "order_tracking/$orderId"
}
