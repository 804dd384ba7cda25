/*
 * Collects the customer's contact details and shows a summary of the given cart lines, then sends
 * both to CheckoutViewModel.submit. Name, phone, email and address start from the profile saved in
 * PreferenceManager, and the maps link starts empty. The required fields show errors only after
 * the first tap on the submit button. The view model's uiState drives the spinner, the error text
 * and, once an order id arrives, the onSuccess callback with that id.
 */
package com.melnotix.konsumenapp.ui.checkout

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Badge
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Map
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.melnotix.konsumenapp.data.local.PreferenceManager
import com.melnotix.konsumenapp.data.model.CartItem
import com.melnotix.konsumenapp.ui.auth.JtlTextField
import com.melnotix.konsumenapp.ui.profile.SectionHeader
import com.melnotix.konsumenapp.ui.theme.ColorError
import com.melnotix.konsumenapp.ui.theme.JtlBackground
import com.melnotix.konsumenapp.ui.theme.JtlOrange
import com.melnotix.konsumenapp.ui.theme.JtlOrangeDark
import com.melnotix.konsumenapp.ui.theme.JtlSurfaceCard
import com.melnotix.konsumenapp.ui.theme.JtlTextSecondary
import com.melnotix.konsumenapp.ui.theme.JtlTopBar
import com.melnotix.konsumenapp.utils.Utils

// ─────────────────────────────────────────────────────────────────
// Checkout Screen
// ─────────────────────────────────────────────────────────────────
@Composable
fun CheckoutScreen(
    cartItems: List<CartItem>,
    onBack: () -> Unit,
    onSuccess: (Int) -> Unit,
    viewModel: CheckoutViewModel = viewModel()
) {
    val uiState by viewModel.uiState.collectAsState()
    val context = LocalContext.current
    // remember keeps one PreferenceManager for this composition instead of building a new one on
    // every recomposition.
    val prefs = remember { PreferenceManager(context) }
    // Prefilled from the saved profile; the customer may order for another address.
    var name by remember { mutableStateOf(prefs.getSavedName()) }
    // Each initial value is read from prefs only on the first composition; later changes to the
    // saved profile do not reach fields already on screen.
    var phone by remember { mutableStateOf(prefs.getSavedPhone()) }
    var email by remember { mutableStateOf(prefs.getSavedEmail()) }
    var address by remember { mutableStateOf(prefs.getSavedAddress()) }
    var maps by remember { mutableStateOf("") }
    // Stays false until the first submit tap and is never set back. Errors therefore appear only
    // after an attempt, and from then on they follow each field as it is edited.
    var showErrors by remember { mutableStateOf(false) }

    // Keyed on the order id: when it becomes non-null, onSuccess receives it, and a null key runs
    // the effect without calling anything.
    LaunchedEffect(uiState.successOrderId) { uiState.successOrderId?.let(onSuccess) }

    // Returns the error text only when showErrors is set and the value is blank, so a
    // whitespace-only entry such as two spaces counts as empty. A single call feeds both isError
    // and supportingText.
    fun required(v: String) = if (showErrors && v.isBlank()) "Wajib diisi" else null

    Scaffold(topBar = { JtlTopBar("Checkout", onBack) }, containerColor = JtlBackground) { padding ->
        Column(
            modifier = Modifier.padding(padding).fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            SectionHeader("Data Pelanggan")
            JtlTextField(name, { name = it }, "Nama *", Icons.Default.Badge, isError = required(name) != null, supportingText = required(name))
            JtlTextField(phone, { phone = it }, "Nomor HP *", Icons.Default.Phone, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                isError = required(phone) != null, supportingText = required(phone))
            // Email has no required check and may be sent as an empty string after trimming.
            JtlTextField(email, { email = it }, "Email", Icons.Default.Email, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email))
            JtlTextField(address, { address = it }, "Alamat *", Icons.Default.Home, maxLines = 3,
                isError = required(address) != null, supportingText = required(address))
            // The maps link is optional and starts empty because it is not part of the saved
            // profile.
            JtlTextField(maps, { maps = it }, "Link Google Maps (opsional)", Icons.Default.Map)

            SectionHeader("Ringkasan Pesanan")
            Card(shape = RoundedCornerShape(14.dp), colors = CardDefaults.cardColors(JtlSurfaceCard)) {
                Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    cartItems.forEach { line ->
                        Row {
                            Text("${line.service.title} x${line.qty}", modifier = Modifier.weight(1f), fontSize = 13.sp)
                            Text(Utils.formatRupiah(line.total), fontSize = 13.sp)
                        }
                    }
                    HorizontalDivider()
                    Row {
                        Text("Total", fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                        // Recomputed from cartItems itself, not from CartViewModel: lines of
                        // 75,000 and 30,000 show a total of 105,000.
                        Text(Utils.formatRupiah(cartItems.sumOf { it.total }), fontWeight = FontWeight.Black, color = JtlOrangeDark)
                    }
                }
            }
            // Shown when the last submit ended with an error; a new submit replaces the whole
            // state, so the text goes away while the request loads.
            uiState.error?.let { Text(it, color = ColorError) }
            // Disabled while loading and for an empty cart, so neither an order with no lines nor
            // a second concurrent submit can be started from here.
            Button(
                onClick = {
                    showErrors = true
                    if (listOf(name, phone, address).none { it.isBlank() }) {
                        // Reached only when name, phone and address are all non-blank. The check
                        // runs on the untrimmed text, but isBlank ignores whitespace. The values
                        // are trimmed before they are sent together with the saved konsumen id.
                        viewModel.submit(name.trim(), phone.trim(), email.trim(), address.trim(), maps.trim(), cartItems, prefs.getKonsumenId())
                    }
                },
                enabled = !uiState.isLoading && cartItems.isNotEmpty(),
                modifier = Modifier.fillMaxWidth().height(52.dp), shape = RoundedCornerShape(14.dp),
                colors = ButtonDefaults.buttonColors(JtlOrange, Color.White)
            ) {
                if (uiState.isLoading) CircularProgressIndicator(Modifier.size(20.dp), color = Color.White, strokeWidth = 2.dp)
                else Text("Kirim Pesanan", fontWeight = FontWeight.Bold)
            }
            Text("Pesanan dikonfirmasi admin lewat WhatsApp setelah dikirim.", color = JtlTextSecondary, fontSize = 12.sp)
            Spacer(Modifier.height(8.dp))
        }
    }
}
