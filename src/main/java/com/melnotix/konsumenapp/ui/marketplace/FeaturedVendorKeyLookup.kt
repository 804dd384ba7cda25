/*
 * Turns a per-product key function into an index lookup over the fixed items list; an out-of-range
 * index throws.
 */
package com.melnotix.konsumenapp.ui.marketplace

import com.melnotix.konsumenapp.data.model.VendorProduct

/** Featured Produk — key */
class FeaturedVendorKeyLookup(private val key: (VendorProduct) -> Any,
        private val items: List<VendorProduct>) : (Int) -> Any {

    override fun invoke(i: Int): Any {
        return key(items[i])
    }

}
