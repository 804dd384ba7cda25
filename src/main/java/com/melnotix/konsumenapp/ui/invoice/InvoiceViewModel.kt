/*
 * Drives the invoice screen: the user types an invoice number, looks the invoice up through the
 * repository, then may upload a payment-proof file for it. All state lives in one InvoiceUiState
 * flow that each method replaces with a modified copy, so fields not named in a copy keep their
 * values. A successful upload starts a fresh lookup so the shown invoice reflects it.
 */
package com.melnotix.konsumenapp.ui.invoice

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.melnotix.konsumenapp.data.repository.KonsumenRepository
import java.io.File
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class InvoiceViewModel : ViewModel() {

    private val repository = KonsumenRepository()

    private val _uiState = MutableStateFlow(InvoiceUiState())
    val uiState: StateFlow<InvoiceUiState> = _uiState.asStateFlow()

    /**
     * Input is normalized as typed, so " inv-12 " is stored as "INV-12".
     */
    fun onInvoiceNoChange(v: String) {
        _uiState.value = _uiState.value.copy(invoiceNoInput = v.trim().uppercase())
    }

    /**
     * The default reads the stored input at call time; blank input only sets an error and launches
     * nothing.
     */
    fun loadInvoice(invoiceNo: String = _uiState.value.invoiceNoInput) {
        if (invoiceNo.isBlank()) {
            _uiState.value = _uiState.value.copy(error = "Masukkan nomor invoice terlebih dahulu")
            return
        }

        viewModelScope.launch {
            // The old invoice is cleared first, so a failed lookup leaves no stale invoice, and
            // uploads stay blocked until one loads.
            _uiState.value = _uiState.value.copy(isLoading = true, error = null, invoice = null)

            val result = repository.getInvoiceByNo(invoiceNo)

            // On success the input is replaced by the server's own invoice number.
            result.onSuccess { invoice ->
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    invoice = invoice,
                    invoiceNoInput = invoice.invoiceNo
                )
            }.onFailure { e ->
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    error = e.message ?: "Invoice tidak ditemukan"
                )
            }
        }
    }

    fun uploadBuktiBayar(file: File) {
        // Without a loaded invoice the upload silently does nothing.
        val invoice = _uiState.value.invoice ?: return

        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isUploading = true, uploadError = null)

            val result = repository.uploadBuktiBayar(invoice.invoiceNo, file)

            // uploadSuccess stays true until clearUploadState; the follow-up lookup runs in its
            // own coroutine, briefly clearing the invoice.
            result.onSuccess { response ->
                _uiState.value = _uiState.value.copy(
                    isUploading = false,
                    uploadSuccess = true,
                    uploadUrl = response.url
                )
                // Reload invoice
                loadInvoice(invoice.invoiceNo)
            }.onFailure { e ->
                _uiState.value = _uiState.value.copy(
                    isUploading = false,
                    uploadError = e.message ?: "Gagal upload bukti bayar"
                )
            }
        }
    }

    /**
     * Only the lookup error is cleared; uploadError is handled by clearUploadState.
     */
    fun clearError() {
        _uiState.value = _uiState.value.copy(error = null)
    }

    fun clearUploadState() {
        _uiState.value = _uiState.value.copy(
            uploadSuccess = false, 
            uploadError = null,
            uploadUrl = null
        )
    }

    /**
     * Restores every default, including the typed invoice number.
     */
    fun resetInvoice() {
        _uiState.value = InvoiceUiState()
    }
}
