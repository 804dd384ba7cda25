/*
 * Turns a grid index into the key that the given function produces for the vendor product there.
 */
package com.melnotix.konsumenapp.ui.marketplace

import com.melnotix.konsumenapp.data.model.VendorProduct

internal class VendorProductKeyLookup(
    private val key: (VendorProduct) -> Any,
    private val items: List<VendorProduct>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        val prod = items[index]
        return key(prod)
    }
}
