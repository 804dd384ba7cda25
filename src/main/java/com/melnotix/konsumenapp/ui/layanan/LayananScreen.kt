package com.melnotix.konsumenapp.ui.layanan

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddShoppingCart
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.melnotix.konsumenapp.data.model.Service
import com.melnotix.konsumenapp.ui.cart.CartViewModel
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
// Services catalogue
// ─────────────────────────────────────────────────────────────────
@Composable
fun LayananScreen(
    cartViewModel: CartViewModel,
    onCartClick: () -> Unit,
    layananViewModel: LayananViewModel = viewModel()
) {
    val uiState = layananViewModel.uiState.collectAsState()
    val cartItems by cartViewModel.items.collectAsState()
    val categories = uiState.value.categories
    val chipItem = remember(categories, layananViewModel) { CategoryFilterChipItem(categories, layananViewModel, uiState) }

    Scaffold(
        topBar = {
            JtlTopBar("Layanan JTL") {
                IconButton(onClick = onCartClick) {
                    BadgedBox(badge = { if (cartItems.isNotEmpty()) Badge { Text("${cartItems.sumOf { it.qty }}") } }) {
                        Icon(Icons.Default.ShoppingCart, "Keranjang")
                    }
                }
            }
        },
        containerColor = JtlBackground
    ) { padding ->
        Column(modifier = Modifier.padding(padding).fillMaxSize()) {
            LazyRow(contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                items(categories.size) { i -> chipItem.invoke(this, i) }
            }
            when {
                uiState.value.isLoading -> Box(Modifier.fillMaxSize(), Alignment.Center) { CircularProgressIndicator(color = JtlOrange) }
                uiState.value.error != null -> Text(uiState.value.error!!, color = ColorError, modifier = Modifier.padding(16.dp))
                else -> LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    items(uiState.value.visibleServices, key = { it.id }) { service ->
                        ServiceCard(service, onAdd = { cartViewModel.addService(service) })
                    }
                }
            }
        }
    }
}

/** "all" is the chip that shows every category. */
@Composable
internal fun CategoryLabel(item: String) {
    Text(if (item == "all") "Semua" else item)
}

@Composable
private fun ServiceCard(service: Service, onAdd: () -> Unit) {
    Card(shape = RoundedCornerShape(14.dp), colors = CardDefaults.cardColors(JtlSurfaceCard), elevation = CardDefaults.cardElevation(1.dp)) {
        Column(modifier = Modifier.fillMaxWidth().padding(14.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(service.title, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                if (service.is_popular == 1) {
                    Surface(shape = RoundedCornerShape(6.dp), color = JtlGold) {
                        Text("Populer", color = JtlNavy, fontSize = 10.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp))
                    }
                }
            }
            Text(service.description, color = JtlTextSecondary, fontSize = 13.sp, modifier = Modifier.padding(top = 4.dp))
            Row(modifier = Modifier.fillMaxWidth().padding(top = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                Text("${Utils.formatRupiah(service.price)} / ${service.unit}", color = JtlOrangeDark, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                Button(onClick = onAdd, shape = RoundedCornerShape(10.dp), colors = ButtonDefaults.buttonColors(JtlOrange, Color.White)) {
                    Icon(Icons.Default.AddShoppingCart, null, Modifier.padding(end = 4.dp))
                    Text("Tambah")
                }
            }
        }
    }
}
