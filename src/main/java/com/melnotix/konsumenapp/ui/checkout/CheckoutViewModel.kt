/*
 * Sends an order through KonsumenRepository and turns the result into a single CheckoutUiState:
 * loading, success with an order id, or an error message.
 */
package com.melnotix.konsumenapp.ui.checkout

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.melnotix.konsumenapp.data.model.CartItem
import com.melnotix.konsumenapp.data.repository.KonsumenRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/** successOrderId is set once the server took the order, until resetSuccess. */
data class CheckoutUiState(
    val isLoading: Boolean = false,
    val successOrderId: Int? = null,
    val error: String? = null
)

class CheckoutViewModel : ViewModel() {
    private val repo = KonsumenRepository()
    private val _uiState = MutableStateFlow(CheckoutUiState())
    val uiState: StateFlow<CheckoutUiState> = _uiState.asStateFlow()

    fun submit(
        name: String, phone: String, email: String, address: String, maps: String,
        cartItems: List<CartItem>, konsumenId: Int
    ) {
        viewModelScope.launch {
            // Replaces the whole state, so any earlier error or success id is dropped while the
            // request runs.
            _uiState.value = CheckoutUiState(isLoading = true)
            // A successful response without orderId becomes an error, using the server's message
            // if present and a fixed text otherwise; a failed call uses the exception message or
            // its own fallback.
            repo.submitOrder(name, phone, email, address, maps, cartItems, konsumenId).fold(
                onSuccess = { resp ->
                    _uiState.value = resp.orderId?.let { CheckoutUiState(successOrderId = it) }
                        ?: CheckoutUiState(error = resp.message ?: "Nomor order tidak diterima")
                },
                onFailure = { e -> _uiState.value = CheckoutUiState(error = e.message ?: "Gagal submit order") }
            )
        }
    }

    /**
     * Keeps isLoading and error as they are and clears only the order id.
     */
    fun resetSuccess() {
        _uiState.value = _uiState.value.copy(successOrderId = null)
    }
}
