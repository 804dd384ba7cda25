/*
 * Account deletion body carrying an optional reason, which is null by default.
 */
package com.melnotix.konsumenapp.data.model

data class DeleteAccountRequest(
    val reason: String? = null
)
