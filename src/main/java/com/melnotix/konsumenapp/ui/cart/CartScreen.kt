/*
 * Shows the cart held by CartViewModel as a list of editable lines, with a bottom bar holding the
 * total and the checkout button. The list comes from the items StateFlow. The total is read from
 * viewModel.total, which sums the current value whenever the screen recomposes. Because every cart
 * change replaces the list, each change recomposes the screen and keeps the total in step. The
 * quantity and delete buttons on each line call back into the view model, and checkout itself is
 * left to the onCheckout callback.
 */
package com.melnotix.konsumenapp.ui.cart

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.melnotix.konsumenapp.data.model.CartItem
import com.melnotix.konsumenapp.ui.theme.ColorError
import com.melnotix.konsumenapp.ui.theme.JtlBackground
import com.melnotix.konsumenapp.ui.theme.JtlOrange
import com.melnotix.konsumenapp.ui.theme.JtlOrangeDark
import com.melnotix.konsumenapp.ui.theme.JtlSurface
import com.melnotix.konsumenapp.ui.theme.JtlSurfaceCard
import com.melnotix.konsumenapp.ui.theme.JtlTextSecondary
import com.melnotix.konsumenapp.ui.theme.JtlTopBar
import com.melnotix.konsumenapp.utils.Utils

// ─────────────────────────────────────────────────────────────────
// Cart Screen
// ─────────────────────────────────────────────────────────────────
@Composable
fun CartScreen(
    viewModel: CartViewModel,
    onBack: () -> Unit,
    onCheckout: () -> Unit
) {
    val items by viewModel.items.collectAsState()

    Scaffold(
        topBar = { JtlTopBar("Keranjang", onBack) },
        bottomBar = {
            Surface(color = JtlSurface, shadowElevation = 8.dp) {
                Row(modifier = Modifier.fillMaxWidth().padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                    Column(modifier = Modifier.weight(1f)) {
                        Text("Total", color = JtlTextSecondary, fontSize = 12.sp)
                        // Two lines with totals 50,000 and 120,000 give a total of 170,000, which
                        // formatRupiah turns into the displayed text.
                        Text(Utils.formatRupiah(viewModel.total), fontWeight = FontWeight.Black, fontSize = 18.sp, color = JtlOrangeDark)
                    }
                    // Disabled on an empty cart, so onCheckout can only be reached with at least
                    // one line.
                    Button(
                        onClick = onCheckout, enabled = items.isNotEmpty(), modifier = Modifier.height(48.dp),
                        shape = RoundedCornerShape(12.dp), colors = ButtonDefaults.buttonColors(JtlOrange, Color.White)
                    ) { Text("Checkout", fontWeight = FontWeight.Bold) }
                }
            }
        },
        containerColor = JtlBackground
    ) { padding ->
        if (items.isEmpty()) {
            Box(Modifier.padding(padding).fillMaxSize(), Alignment.Center) { Text("Keranjang kosong", color = JtlTextSecondary) }
        } else {
            LazyColumn(modifier = Modifier.padding(padding), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // Keys by service id. CartViewModel.addService merges a repeat of the same service
                // into one line, so the ids stay unique, as LazyColumn requires of its keys.
                items(items, key = { it.service.id }) { line -> CartLine(line, viewModel) }
            }
        }
    }
}

@Composable
private fun CartLine(line: CartItem, viewModel: CartViewModel) {
    val id = line.service.id
    Card(shape = RoundedCornerShape(14.dp), colors = CardDefaults.cardColors(JtlSurfaceCard)) {
        Row(modifier = Modifier.fillMaxWidth().padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                Text(line.service.title, fontWeight = FontWeight.Bold)
                Text("${Utils.formatRupiah(line.service.price)} / ${line.service.unit}", color = JtlTextSecondary, fontSize = 12.sp)
                // line.total is the amount for the whole line, shown below the unit price.
                Text(Utils.formatRupiah(line.total), color = JtlOrangeDark, fontWeight = FontWeight.Bold)
            }
            // At qty 1 this sends 0, and updateQty treats any quantity below 1 as a removal, so
            // the minus button also deletes a line that is down to its last unit.
            IconButton(onClick = { viewModel.updateQty(id, line.qty - 1) }) { Icon(Icons.Default.Remove, "Kurangi") }
            Text("${line.qty}", fontWeight = FontWeight.Bold)
            // Each tap uses qty from the line as drawn. The view model replaces the line, and the
            // new CartItem arrives through items on the next recomposition.
            IconButton(onClick = { viewModel.updateQty(id, line.qty + 1) }) { Icon(Icons.Default.Add, "Tambah") }
            IconButton(onClick = { viewModel.remove(id) }) { Icon(Icons.Default.Delete, "Hapus", tint = ColorError) }
        }
    }
}
