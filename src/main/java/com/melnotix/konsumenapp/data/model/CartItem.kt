/*
 * Pairs a service with a mutable quantity and derives the line total from them.
 */
package com.melnotix.konsumenapp.data.model

data class CartItem(val service: Service, var qty: Int = 1) {
    /**
     * Recomputed on every read, so price 5000 with qty 3 gives 15000.
     */
    val total: Long get() = service.price * qty
}
