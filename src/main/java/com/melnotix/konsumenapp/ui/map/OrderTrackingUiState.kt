/*
 * Immutable snapshot of the order-tracking screen state; by default it is not loading and has no
 * tracking data, order or error.
 */
package com.melnotix.konsumenapp.ui.map

import com.melnotix.konsumenapp.data.model.OrderTrackingResponse

data class OrderTrackingUiState(
    val isLoading: Boolean = false,
    val tracking: OrderTrackingResponse? = null,
    val orderId: Int? = null,
    val error: String? = null
)
