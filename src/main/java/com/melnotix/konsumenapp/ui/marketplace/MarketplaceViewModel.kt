/*
 * Backs the marketplace screen. It fetches marketplace items and categories through the
 * repository, then fetches vendor products from the API, and keeps both unfiltered in private
 * fields. Category, search and vendor-shop selections re-run the filters over those cached lists
 * without any new request, and each result is copied into the single uiState flow. Tracking calls
 * each launch a coroutine in viewModelScope that passes currentUserId to AppTracker. Selections
 * made before load finishes are only stored in state, and they take effect when the data arrives.
 */
package com.melnotix.konsumenapp.ui.marketplace

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.melnotix.konsumenapp.data.api.RetrofitClient
import com.melnotix.konsumenapp.data.model.MarketplaceItem
import com.melnotix.konsumenapp.data.model.VendorProduct
import com.melnotix.konsumenapp.data.model.VendorShopSummary
import com.melnotix.konsumenapp.data.repository.KonsumenRepository
import com.melnotix.konsumenapp.data.tracker.AppTracker
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class MarketplaceViewModel : ViewModel() {
    private val repo         = KonsumenRepository()
    private val _uiState     = MutableStateFlow(MarketplaceUiState())
    val  uiState: StateFlow<MarketplaceUiState> = _uiState.asStateFlow()
    /**
     * Unfiltered results of the last successful load; applyFilter and applyVendorFilters always
     * derive the visible lists from these fields, never from uiState.
     */
    private var allItems: List<MarketplaceItem> = emptyList()
    private var allCategories: List<String> = emptyList()
    private var allFeaturedVendorItems: List<VendorProduct> = emptyList()
    private var allOrganicVendorItems: List<VendorProduct> = emptyList()
    private var allVendorShops: List<VendorShopSummary> = emptyList()

    /**
     * Set from outside and read when each tracking coroutine runs, so events carry whatever value
     * it holds at that moment; null is passed through unchanged.
     */
    var currentUserId: Int? = null

    fun load(context: Context? = null) {
        viewModelScope.launch {
            // Clears any earlier error so that a retry does not keep showing the previous failure
            // message.
            _uiState.value = _uiState.value.copy(isLoading=true, error=null)
            repo.getMarketplaceItems("all")
                .onSuccess { (items, categories) ->
                    allItems = items; allCategories = categories
                    // The stored selectedCategory and searchQuery survive a reload, so fresh items
                    // are filtered the same way as before.
                    applyFilter(_uiState.value.selectedCategory)
                    _uiState.value = _uiState.value.copy(isLoading=false, categories=allCategories)
                    
                    // Tracker: Log view event for each loaded item
                    context?.let { ctx ->
                        items.forEach { item ->
                            launch {
                                AppTracker.trackEvent(ctx, item.id, item.title, "view", currentUserId)
                            }
                        }
                    }
                }
                .onFailure { _uiState.value = _uiState.value.copy(isLoading=false, error=it.message) }
            // Runs after the repository result is handled, whether it succeeded or failed; it
            // launches its own coroutine, so vendor data never touches isLoading or error.
            loadVendorMarketplace(context)
        }
    }

    private fun loadVendorMarketplace(context: Context? = null) {
        viewModelScope.launch {
            try {
                val response = RetrofitClient.apiService.getVendorMarketplace()
                if (response.isSuccessful) {
                    val body = response.body()
                    if (body?.success == true) {
                        val featured = body.featured.orEmpty()
                        val organic = body.products.orEmpty()
                        // distinctBy keeps the first occurrence, so a product present in both
                        // lists is counted once, using its featured copy.
                        val merged = (featured + organic).distinctBy { it.id }

                        // Products without a positive vendorId or with a blank shop name are left
                        // out of shop summaries; shops are ordered by name regardless of case.
                        val vendors = merged
                            .filter { it.vendorId > 0 && !it.shopName.isNullOrBlank() }
                            .groupBy { it.vendorId }
                            .mapNotNull { (vendorId, items) ->
                                val first = items.firstOrNull() ?: return@mapNotNull null
                                // Example: vendor 5 with three merged products, one featured,
                                // gives productCount 3 and featuredCount 1.
                                VendorShopSummary(
                                    vendorId = vendorId,
                                    shopName = first.shopName ?: "",
                                    vendorLogo = first.vendorLogo,
                                    productCount = items.size,
                                    featuredCount = items.count { it.isFeatured }
                                )
                            }
                            .sortedBy { it.shopName.lowercase() }

                        // The raw lists are stored rather than the merged one, so that featured
                        // and organic results can be filtered and shown separately.
                        allFeaturedVendorItems = featured
                        allOrganicVendorItems = organic
                        allVendorShops = vendors
                        applyVendorFilters()
                        
                        // Tracker: Log view event for each loaded vendor item
                        context?.let { ctx ->
                            (featured + organic).forEach { item ->
                                launch {
                                    AppTracker.trackEvent(ctx, item.id, item.title, "view", currentUserId)
                                }
                            }
                        }
                    }
                }
            } catch (_: Exception) {
                // Failures of the vendor marketplace request are ignored.
            }
        }
    }

    fun trackVendorEvent(context: Context, prod: VendorProduct, eventType: String) {
        viewModelScope.launch {
            AppTracker.trackEvent(context, prod.id, prod.title, eventType, currentUserId)
        }
    }

    /**
     * Only the item list is re-filtered here; vendor lists do not depend on category.
     */
    fun selectCategory(cat: String) {
        _uiState.value = _uiState.value.copy(selectedCategory=cat)
        applyFilter(cat)
    }

    fun setSearchQuery(query: String) {
        _uiState.value = _uiState.value.copy(searchQuery = query)
        // A search changes both the item list and the vendor lists, so both filters run.
        applyFilter(_uiState.value.selectedCategory)
        applyVendorFilters()
    }

    /**
     * A null vendorId makes selectedVendorProducts hold every matching vendor product.
     */
    fun selectVendorShop(vendorId: Int?, vendorName: String? = null) {
        _uiState.value = _uiState.value.copy(
            selectedVendorId = vendorId,
            selectedVendorName = vendorName
        )
        applyVendorFilters()
    }

    fun trackClick(context: Context, item: MarketplaceItem) {
        viewModelScope.launch {
            AppTracker.trackEvent(context, item.id, item.title, "click", currentUserId)
        }
    }

    fun trackAddCart(context: Context, item: MarketplaceItem) {
        viewModelScope.launch {
            AppTracker.trackEvent(context, item.id, item.title, "add_cart", currentUserId)
        }
    }

    fun trackCheckout(context: Context, item: MarketplaceItem) {
        viewModelScope.launch {
            AppTracker.trackEvent(context, item.id, item.title, "checkout", currentUserId)
        }
    }

    private fun applyFilter(cat: String) {
        // The literal "all" selects every item; any other value must equal the category exactly,
        // including case.
        val base = if (cat == "all") allItems else allItems.filter { it.category == cat }
        val query = _uiState.value.searchQuery.trim()
        val filtered = if (query.isBlank()) {
            base
        } else {
            // Matching ignores case: the query " Tea " becomes "tea" and matches a title of "Green
            // TEA".
            val normalized = query.lowercase()
            base.filter {
                it.title.lowercase().contains(normalized) ||
                it.category.lowercase().contains(normalized) ||
                (it.description ?: "").lowercase().contains(normalized)
            }
        }
        _uiState.value = _uiState.value.copy(items=filtered)
    }

    private fun applyVendorFilters() {
        val currentState = _uiState.value
        val query = currentState.searchQuery.trim().lowercase()
        val featured = allFeaturedVendorItems.filter { it.matchesQuery(query) }
        val organic = allOrganicVendorItems.filter { it.matchesQuery(query) }
        // A shop stays visible when its own name matches or when any of its products match.
        val vendors = allVendorShops.filter { vendor ->
            query.isBlank() ||
                vendor.shopName.lowercase().contains(query) ||
                allFeaturedVendorItems.any { it.vendorId == vendor.vendorId && it.matchesQuery(query) } ||
                allOrganicVendorItems.any { it.vendorId == vendor.vendorId && it.matchesQuery(query) }
        }
        // Built from the already filtered lists, so the selected shop shows only its products that
        // match the query.
        val filteredItems = filterVendorProducts(featured, organic, currentState.selectedVendorId)

        // When the selected vendor is still among the visible shops, its shop name replaces the
        // name passed in; otherwise the stored name is kept.
        _uiState.value = currentState.copy(
            featuredVendorItems = featured,
            organicVendorItems = organic,
            vendorShops = vendors,
            selectedVendorName = vendors.firstOrNull { it.vendorId == currentState.selectedVendorId }?.shopName
                ?: currentState.selectedVendorName,
            selectedVendorProducts = filteredItems
        )
    }

    private fun filterVendorProducts(
        featured: List<VendorProduct>,
        organic: List<VendorProduct>,
        vendorId: Int?
    ): List<VendorProduct> {
        // The same first-wins deduplication as in loadVendorMarketplace, so a featured product
        // appears once and ahead of organic ones.
        val merged = (featured + organic).distinctBy { it.id }
        return if (vendorId == null) merged else merged.filter { it.vendorId == vendorId }
    }

    /**
     * Expects the query to be lowercased already, since only the fields are lowercased here; a
     * blank query matches every product.
     */
    private fun VendorProduct.matchesQuery(query: String): Boolean {
        if (query.isBlank()) return true
        return title.lowercase().contains(query) ||
            (description ?: "").lowercase().contains(query) ||
            (category ?: "").lowercase().contains(query) ||
            (shopName ?: "").lowercase().contains(query)
    }
}
