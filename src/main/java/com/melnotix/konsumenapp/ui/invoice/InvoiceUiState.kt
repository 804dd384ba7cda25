/*
 * Holds the invoice screen's whole state as one immutable value, which InvoiceViewModel replaces
 * through copy() calls.
 */
package com.melnotix.konsumenapp.ui.invoice

import com.melnotix.konsumenapp.data.model.InvoiceDetail

data class InvoiceUiState(
    val invoiceNoInput: String = "",
    val isLoading: Boolean = false,
    val invoice: InvoiceDetail? = null,
    val error: String? = null,
    val uploadSuccess: Boolean = false,
    val uploadUrl: String? = null,
    val isUploading: Boolean = false,
    val uploadError: String? = null
)
