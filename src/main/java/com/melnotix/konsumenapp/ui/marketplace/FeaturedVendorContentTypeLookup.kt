/*
 * Turns a per-product contentType function into an index lookup over the fixed items list; an
 * out-of-range index throws.
 */
package com.melnotix.konsumenapp.ui.marketplace

import com.melnotix.konsumenapp.data.model.VendorProduct

/** Featured Produk — contentType */
class FeaturedVendorContentTypeLookup(
        private val contentType: (VendorProduct) -> Any?,
        private val items: List<VendorProduct>) : (Int) -> Any? {

    override fun invoke(i: Int): Any? {
        return contentType(items[i])
    }

}
