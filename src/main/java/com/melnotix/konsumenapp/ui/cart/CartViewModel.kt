package com.melnotix.konsumenapp.ui.cart

import androidx.lifecycle.ViewModel
import com.melnotix.konsumenapp.data.model.CartItem
import com.melnotix.konsumenapp.data.model.Service
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * One cart for the activity, shared by the services, cart and checkout screens. Lines are replaced,
 * never changed in place, so every change reaches the collectors.
 */
class CartViewModel : ViewModel() {
    private val _items = MutableStateFlow<List<CartItem>>(emptyList())
    val items: StateFlow<List<CartItem>> = _items.asStateFlow()

    val total: Long get() = _items.value.sumOf { it.total }

    /** A service already in the cart gets one more. */
    fun addService(service: Service) {
        val line = _items.value.firstOrNull { it.service.id == service.id }
        _items.value = if (line == null) _items.value + CartItem(service)
        else _items.value.map { if (it === line) it.copy(qty = it.qty + 1) else it }
    }

    /** A quantity below 1 removes the line. */
    fun updateQty(serviceId: Int, qty: Int) {
        if (qty < 1) return remove(serviceId)
        _items.value = _items.value.map { if (it.service.id == serviceId) it.copy(qty = qty) else it }
    }

    fun remove(serviceId: Int) {
        _items.value = _items.value.filterNot { it.service.id == serviceId }
    }

    fun clearCart() {
        _items.value = emptyList()
    }
}
