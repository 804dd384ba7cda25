/*
 * Builds the marketplace as one two-column lazy grid. It holds a full-width search field, category
 * chips, a loading or error row, the marketplace items two per row, then featured vendor products,
 * the vendor shop strip, a vendor header and the chosen vendor's products. State comes from
 * MarketplaceViewModel's flow. The screen keeps two selections, a marketplace item and a vendor
 * product, in remembered MutableStates, and each non-null selection draws its detail dialog.
 * Opening an item records a click. Buying records a checkout and then opens the product's link in
 * another app.
 */
package com.melnotix.konsumenapp.ui.marketplace

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.melnotix.konsumenapp.data.model.MarketplaceItem
import com.melnotix.konsumenapp.data.model.VendorProduct
import com.melnotix.konsumenapp.data.model.VendorShopSummary
import com.melnotix.konsumenapp.ui.layanan.CategoryLabel
import com.melnotix.konsumenapp.ui.profile.SectionHeader
import com.melnotix.konsumenapp.ui.theme.ColorError
import com.melnotix.konsumenapp.ui.theme.JtlBackground
import com.melnotix.konsumenapp.ui.theme.JtlGold
import com.melnotix.konsumenapp.ui.theme.JtlNavy
import com.melnotix.konsumenapp.ui.theme.JtlOrange
import com.melnotix.konsumenapp.ui.theme.JtlOrangeDark
import com.melnotix.konsumenapp.ui.theme.JtlSurfaceCard
import com.melnotix.konsumenapp.ui.theme.JtlTextSecondary
import com.melnotix.konsumenapp.ui.theme.JtlTopBar
import com.melnotix.konsumenapp.utils.Utils

// ─────────────────────────────────────────────────────────────────
// Marketplace Screen
// ─────────────────────────────────────────────────────────────────
@Composable
fun MarketplaceScreen(vm: MarketplaceViewModel) {
    val context = LocalContext.current
    // Kept as a State rather than delegated, so the helpers that take uiState receive the State
    // object itself.
    val uiState = vm.uiState.collectAsState()
    // The two selections are independent, and each non-null one draws its own dialog below the
    // Scaffold.
    val selectedItem = remember { mutableStateOf<MarketplaceItem?>(null) }
    val selectedVendorItem = remember { mutableStateOf<VendorProduct?>(null) }
    // Runs once per vm instance, not on every recomposition.
    LaunchedEffect(vm) { vm.load(context) }
    // Keyed on the selected value: each change to a non-null item records one click, and clearing
    // it to null records nothing.
    LaunchedEffect(selectedItem.value) { selectedItem.value?.let { vm.trackClick(context, it) } }

    val state = uiState.value
    // Span for items that fill a whole row; with two fixed columns, maxLineSpan is 2.
    val full: LazyGridItemSpanScope.() -> GridItemSpan = { GridItemSpan(maxLineSpan) }
    Scaffold(topBar = { JtlTopBar("Marketplace") }, containerColor = JtlBackground) { padding ->
        LazyVerticalGrid(
            columns = GridCells.Fixed(2), modifier = Modifier.padding(padding).fillMaxSize(),
            contentPadding = PaddingValues(12.dp), horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            item(span = full) {
                OutlinedTextField(
                    value = state.searchQuery, onValueChange = remember(vm) { SearchQuerySetter(vm) },
                    placeholder = { Text("Cari produk") }, leadingIcon = { Icon(Icons.Default.Search, null) },
                    trailingIcon = { MarketplaceSearchClearButton(vm, uiState)() }, singleLine = true,
                    shape = RoundedCornerShape(14.dp), modifier = Modifier.fillMaxWidth()
                )
            }
            item(span = full) {
                LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The "all" chip is added here in front of the categories from the state.
                    items(listOf("all") + state.categories) { cat ->
                        FilterChip(selected = state.selectedCategory == cat, onClick = { vm.selectCategory(cat) },
                            label = { CategoryLabel(cat) })
                    }
                }
            }
            when {
                // Loading wins over error. Neither row stops the items below from being drawn.
                state.isLoading -> item(span = full) { CircularProgressIndicator(color = JtlOrange) }
                state.error != null -> item(span = full) { Text(state.error, color = ColorError) }
            }
            // Keys carry an "item-" prefix so they cannot collide with the "vendor-" keys later in
            // the same grid, since lazy keys must be unique across the grid. Each item takes one
            // of the two columns.
            items(
                count = state.items.size,
                key = MarketplaceItemKeyLookup({ "item-${it.id}" }, state.items),
                span = MarketplaceItemSpanLookup({ _, _ -> GridItemSpan(1) }, state.items),
                contentType = MarketplaceItemContentTypeLookup(DefaultItemContentType, state.items)
            ) { index -> MarketplaceItemContent(state.items, selectedItem)(this, index) }

            // The featured row is left out entirely when there are no featured products.
            if (state.featuredVendorItems.isNotEmpty()) {
                item(span = full) { MarketplaceFeaturedVendorsItem(vm, context, uiState, selectedVendorItem)() }
            }
            // The shop section and vendor header are always added, even when empty.
            item(span = full) { VendorShopSectionItem(vm, uiState)(this) }
            item(span = full) { MarketplaceVendorHeader(uiState)() }
            val products = state.selectedVendorProducts
            // Here the "vendor-" prefix keeps these keys apart from the marketplace item keys.
            items(
                count = products.size,
                key = VendorProductKeyLookup({ "vendor-${it.id}" }, products),
                span = VendorProductSpanLookup({ _, _ -> GridItemSpan(1) }, products),
                contentType = VendorProductContentTypeLookup(DefaultItemContentType, products)
            ) { index -> VendorProductContent(products, vm, context, selectedVendorItem)(this, index) }
        }
    }

    // Checkout is tracked before the link opens, and open ignores a missing link.
    selectedItem.value?.let { item -> ItemDetails(item, selectedItem) { vm.trackCheckout(context, item); open(context, item.url) } }
    selectedVendorItem.value?.let { prod ->
        VendorProductDetails(prod, selectedVendorItem) { vm.trackVendorEvent(context, prod, "checkout"); open(context, prod.externalLink) }
    }
}

/**
 * A null or blank link does nothing. Otherwise the link is handed to an ACTION_VIEW intent.
 */
private fun open(context: Context, link: String?) {
    if (!link.isNullOrBlank()) context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
}

@Composable
internal fun MarketplaceCard(item: MarketplaceItem, onClick: () -> Unit) {
    // A clickable card showing a category tag, an optional badge, the title and the price.
    Card(onClick = onClick, shape = RoundedCornerShape(12.dp), colors = CardDefaults.cardColors(JtlSurfaceCard)) {
        Column(modifier = Modifier.padding(10.dp)) {
            Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                Surface(shape = RoundedCornerShape(6.dp), color = JtlNavy) { CardCategoryText(item) }
                // The badge tag is drawn only for a non-blank badge. isNullOrBlank's contract lets
                // item.badge smart-cast to non-null inside.
                if (!item.badge.isNullOrBlank()) Surface(shape = RoundedCornerShape(6.dp), color = JtlGold) {
                    Text(item.badge, color = JtlNavy, fontSize = 10.sp, modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp))
                }
            }
            // Titles are cut to two lines with an ellipsis so the cards in a row keep similar
            // heights.
            Text(item.title, fontWeight = FontWeight.Bold, maxLines = 2, overflow = TextOverflow.Ellipsis, modifier = Modifier.padding(top = 6.dp))
            Text(Utils.formatRupiah(item.price), color = JtlOrangeDark, fontWeight = FontWeight.Bold, fontSize = 13.sp)
        }
    }
}

@Composable
internal fun VendorProductCard(prod: VendorProduct, onClick: () -> Unit) {
    // Uses the same content as the featured cards, so a vendor product looks alike in the grid and
    // in the featured row.
    Card(onClick = onClick, shape = RoundedCornerShape(12.dp), colors = CardDefaults.cardColors(JtlSurfaceCard)) {
        FeaturedVendorCardContent(prod)
    }
}

/** Title, shop and price of a vendor product; the original price struck through when discounted. */
@Composable
internal fun FeaturedVendorCardContent(vp: VendorProduct) {
    Column(modifier = Modifier.padding(10.dp)) {
        if (vp.isFeatured) Text("⭐ Unggulan", color = JtlOrangeDark, fontSize = 10.sp, fontWeight = FontWeight.Bold)
        Text(vp.title, fontWeight = FontWeight.Bold, maxLines = 2, overflow = TextOverflow.Ellipsis)
        Text(vp.shopName ?: "-", color = JtlTextSecondary, fontSize = 11.sp)
        Text(Utils.formatRupiah(vp.displayPrice), color = JtlOrangeDark, fontWeight = FontWeight.Bold, fontSize = 13.sp)
        if (vp.hasDiscount) {
            // Shown only when hasDiscount, e.g. an original price with "-20%" after it, struck
            // through under the display price.
            Text("${Utils.formatRupiah(vp.originalPrice)} · -${vp.discountPercent}%", color = JtlTextSecondary, fontSize = 11.sp,
                textDecoration = TextDecoration.LineThrough)
        }
    }
}

@Composable
internal fun FeaturedVendorSection(items: List<VendorProduct>, onItemClick: (VendorProduct) -> Unit) {
    Column {
        SectionHeader("Produk Unggulan")
        LazyRow(horizontalArrangement = Arrangement.spacedBy(10.dp), contentPadding = PaddingValues(vertical = 8.dp)) {
            items(
                count = items.size,
                key = FeaturedVendorKeyLookup({ it.id }, items),
                contentType = FeaturedVendorContentTypeLookup(FeaturedVendorDefaultContentType, items)
            ) { index -> FeaturedVendorItemContent(items, onItemClick)(index) }
        }
    }
}

@Composable
internal fun VendorShopSection(
    shops: List<VendorShopSummary>,
    selectedVendorId: Int?,
    onClearFilter: () -> Unit,
    onSelectShop: (VendorShopSummary) -> Unit
) {
    Column {
        Row {
            SectionHeader("Toko Vendor")
            if (selectedVendorId != null) {
                OutlinedButton(onClick = onClearFilter, modifier = Modifier.padding(start = 8.dp)) { Text("Semua Toko", fontSize = 11.sp) }
            }
        }
        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp), contentPadding = PaddingValues(vertical = 8.dp)) {
            items(shops.size) { index -> VendorShopItemContent(shops, onSelectShop, selectedVendorId)(this, index) }
        }
    }
}

@Composable
internal fun VendorShopCardContent(item: VendorShopSummary) {
    // The fixed 140dp width keeps shop cards equal in the row. The featured line appears only when
    // featuredCount is above zero.
    Column(modifier = Modifier.width(140.dp).padding(10.dp)) {
        Text(item.shopName, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
        Text("${item.productCount} produk", color = JtlTextSecondary, fontSize = 11.sp)
        if (item.featuredCount > 0) Text("${item.featuredCount} unggulan", color = JtlOrangeDark, fontSize = 11.sp)
    }
}

@Composable
private fun ItemDetails(item: MarketplaceItem, selected: MutableState<MarketplaceItem?>, onBuy: () -> Unit) {
    AlertDialog(
        onDismissRequest = { selected.value = null },
        title = { Text(item.title) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Text(Utils.formatRupiah(item.price), color = JtlOrangeDark, fontWeight = FontWeight.Black, fontSize = 18.sp)
                Text("Kategori: ${item.category}", color = JtlTextSecondary, fontSize = 12.sp)
                // The description line is left out when it is null.
                item.description?.let { Text(it) }
            }
        },
        confirmButton = {
            if (!item.url.isNullOrBlank()) Button(onClick = onBuy, colors = ButtonDefaults.buttonColors(JtlOrange, Color.White)) { Text("Beli Sekarang") }
        },
        dismissButton = { OutlinedButton(onClick = { selected.value = null }) { Text("Tutup") } }
    )
}

@Composable
private fun VendorProductDetails(prod: VendorProduct, selected: MutableState<VendorProduct?>, onBuy: () -> Unit) {
    AlertDialog(
        onDismissRequest = { selected.value = null },
        title = { Text(prod.title) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Text(prod.shopName ?: "-", color = JtlTextSecondary)
                Text(Utils.formatRupiah(prod.displayPrice), color = JtlOrangeDark, fontWeight = FontWeight.Black, fontSize = 18.sp)
                prod.description?.let { Text(it) }
                Text("Stok: ${prod.stock} ${prod.unit}", color = JtlTextSecondary, fontSize = 12.sp)
            }
        },
        confirmButton = {
            if (!prod.externalLink.isNullOrBlank()) {
                Button(onClick = onBuy, colors = ButtonDefaults.buttonColors(JtlOrange, Color.White)) { VendorProductButtonLabel(prod)(this) }
            }
        },
        dismissButton = { OutlinedButton(onClick = { selected.value = null }) { Text("Tutup") } }
    )
}
