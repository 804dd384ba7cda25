/*
 * Forwards each change to the search text to the view model as the new query.
 */
package com.melnotix.konsumenapp.ui.marketplace

/** set kolom pencarian */
internal class SearchQuerySetter(private val viewModel: MarketplaceViewModel) : (String) -> Unit {

    override fun invoke(query: String) {
        viewModel.setSearchQuery(query)
    }

}
