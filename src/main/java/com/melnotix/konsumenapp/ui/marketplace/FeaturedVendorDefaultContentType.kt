package com.melnotix.konsumenapp.ui.marketplace

/** Default contentType: tipe item tidak diketahui, selalu null. */
object FeaturedVendorDefaultContentType : (Any?) -> Any? {

    /**
     * Returns null for every item, so all items share one content type.
     */
    override fun invoke(item: Any?): Any? {
        return null
    }
}
