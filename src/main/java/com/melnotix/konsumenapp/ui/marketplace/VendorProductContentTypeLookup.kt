/*
 * Maps a grid index to the content type that the given function returns for the vendor product at
 * that index.
 */
package com.melnotix.konsumenapp.ui.marketplace

import com.melnotix.konsumenapp.data.model.VendorProduct

internal class VendorProductContentTypeLookup(
    private val contentType: (VendorProduct) -> Any?,
    private val items: List<VendorProduct>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        val prod = items[index]
        return contentType(prod)
    }
}
