/*
 * Turns a grid index into a column span by passing the span scope along with the vendor product at
 * that index to the given function.
 */
package com.melnotix.konsumenapp.ui.marketplace

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import com.melnotix.konsumenapp.data.model.VendorProduct

internal class VendorProductSpanLookup(
    private val span: (LazyGridItemSpanScope, VendorProduct) -> GridItemSpan,
    private val items: List<VendorProduct>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan {
        val prod = items[index]
        return span(scope, prod)
    }
}
