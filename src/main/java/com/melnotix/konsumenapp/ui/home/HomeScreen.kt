/*
 * Draws the start screen: a greeting with the saved customer name, three entry cards that call the
 * navigation callbacks, and lists of vendor promos and events from HomeViewModel. An update dialog
 * appears on top when the view model reports a new version. Promos, events and update info are
 * separate StateFlows, so each section appears only once its list is non-empty or its info is
 * non-null. The promotion cards and the dialog's update button share one link opener, which hands
 * the URL to another app through an ACTION_VIEW intent.
 */
package com.melnotix.konsumenapp.ui.home

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ElectricalServices
import androidx.compose.material.icons.filled.Receipt
import androidx.compose.material.icons.filled.SmartToy
import androidx.compose.material.icons.filled.SystemUpdate
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.melnotix.konsumenapp.data.local.PreferenceManager
import com.melnotix.konsumenapp.data.model.VendorPromotion
import com.melnotix.konsumenapp.ui.theme.JtlBackground
import com.melnotix.konsumenapp.ui.theme.JtlNavy
import com.melnotix.konsumenapp.ui.theme.JtlNavyMedium
import com.melnotix.konsumenapp.ui.theme.JtlOrange
import com.melnotix.konsumenapp.ui.theme.JtlOrangeDark
import com.melnotix.konsumenapp.ui.theme.JtlSurfaceCard
import com.melnotix.konsumenapp.ui.theme.JtlTextPrimary
import com.melnotix.konsumenapp.ui.theme.JtlTextSecondary
import com.melnotix.konsumenapp.ui.profile.SectionHeader

// ─────────────────────────────────────────────────────────────────
// Home Screen
// ─────────────────────────────────────────────────────────────────
@Composable
fun HomeScreen(
    onLayanan: () -> Unit,
    onInvoice: () -> Unit,
    onAi: () -> Unit,
    vm: HomeViewModel = viewModel()
) {
    val context = LocalContext.current
    val prefs = remember { PreferenceManager(context) }
    val promos by vm.promos.collectAsState()
    val events by vm.events.collectAsState()
    // A non-null updateInfo shows the dialog below, and the dialog stays on screen for as long as
    // the view model keeps that value.
    val updateInfo by vm.updateInfo.collectAsState()
    // Blank links are ignored, so tapping a card whose infoLink is empty does nothing. Any other
    // text is parsed as a URI and passed to startActivity on the composition's context.
    val open: (String) -> Unit = { link ->
        if (link.isNotBlank()) context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
    }

    LazyColumn(
        modifier = Modifier.fillMaxSize().background(JtlBackground),
        contentPadding = PaddingValues(bottom = 24.dp)
    ) {
        // ── Greeting header ───────────────────────────
        item {
            Column(
                modifier = Modifier.fillMaxWidth()
                    .background(Brush.verticalGradient(listOf(JtlNavy, JtlNavyMedium)))
                    .padding(24.dp)
            ) {
                // The name is read from preferences each time this item composes, and a blank
                // saved name falls back to a generic greeting.
                Text("Halo, ${prefs.getSavedName().ifBlank { "Pelanggan" }} 👋", color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Black)
                Text("Butuh bantuan listrik hari ini?", color = Color.White.copy(alpha = 0.8f))
            }
        }

        // ── Entries ───────────────────────────────────
        item {
            // IntrinsicSize.Min, together with fillMaxHeight in each card, makes all three cards
            // as tall as the tallest one, for example when one label wraps to two lines.
            // weight(1f) gives each card a third of the width left after the 10 dp gaps.
            Row(modifier = Modifier.fillMaxWidth().height(IntrinsicSize.Min).padding(16.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                HomeEntry("Pesan Layanan", Icons.Default.ElectricalServices, onLayanan, Modifier.weight(1f))
                HomeEntry("Cek Invoice", Icons.Default.Receipt, onInvoice, Modifier.weight(1f))
                HomeEntry("Tanya AI", Icons.Default.SmartToy, onAi, Modifier.weight(1f))
            }
        }

        // The header and its items are added only for a non-empty list, so an empty list leaves no
        // orphan title.
        if (promos.isNotEmpty()) {
            item { Box(Modifier.padding(horizontal = 16.dp, vertical = 4.dp)) { SectionHeader("Promo Vendor") } }
            // Keys carry a promo or event prefix, so a promo and an event with the same id do not
            // clash within this one LazyColumn.
            items(promos, key = { "promo-${it.id}" }) { PromotionCard(it, open) }
        }
        if (events.isNotEmpty()) {
            item { Box(Modifier.padding(horizontal = 16.dp, vertical = 4.dp)) { SectionHeader("Event") } }
            items(events, key = { "event-${it.id}" }) { PromotionCard(it, open) }
        }
    }

    // ── Update prompt ─────────────────────────────────
    updateInfo?.let { info ->
        // dismissUpdate keeps a forced update, so the dialog stays until the user updates.
        AlertDialog(
            onDismissRequest = { vm.dismissUpdate() },
            icon = { Icon(Icons.Default.SystemUpdate, null, tint = JtlOrange) },
            title = { Text("Pembaruan Tersedia") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    // versionName is shown as given, and the changelog line appears only when it
                    // has non-whitespace text.
                    Text("Versi ${info.versionName} sudah tersedia.", fontWeight = FontWeight.Bold)
                    if (info.changelog.isNotBlank()) Text(info.changelog, style = MaterialTheme.typography.bodySmall)
                    // With forceUpdate the dismiss button is left out, leaving the update button
                    // and the dialog's own dismiss request. The update button only opens
                    // downloadUrl and does not clear updateInfo, so the dialog is still there when
                    // the user comes back.
                    if (info.forceUpdate) Text("Pembaruan ini wajib dipasang untuk melanjutkan.", color = JtlOrangeDark, style = MaterialTheme.typography.bodySmall)
                }
            },
            confirmButton = {
                Button(onClick = { open(info.downloadUrl) }, colors = ButtonDefaults.buttonColors(JtlOrange)) { Text("Perbarui") }
            },
            dismissButton = if (info.forceUpdate) null else {
                { OutlinedButton(onClick = { vm.dismissUpdate() }) { Text("Nanti") } }
            }
        )
    }
}

@Composable
private fun HomeEntry(label: String, icon: ImageVector, onClick: () -> Unit, modifier: Modifier) {
    // The caller's modifier carries the weight, and fillMaxHeight is added here so the
    // intrinsic-height row can stretch each card.
    Card(
        onClick = onClick, modifier = modifier.fillMaxHeight(), shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(JtlSurfaceCard), elevation = CardDefaults.cardElevation(2.dp)
    ) {
        Column(modifier = Modifier.fillMaxWidth().padding(vertical = 16.dp, horizontal = 8.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            Icon(icon, null, tint = JtlOrange, modifier = Modifier.size(30.dp))
            Spacer(Modifier.height(8.dp))
            Text(label, fontSize = 12.sp, fontWeight = FontWeight.Bold, color = JtlTextPrimary, textAlign = TextAlign.Center)
        }
    }
}

/** A promo or event of a vendor; the card opens its info link. */
@Composable
private fun PromotionCard(promo: VendorPromotion, open: (String) -> Unit) {
    // The whole card is the tap target and passes infoLink to the shared opener, which skips blank
    // links.
    Card(
        onClick = { open(promo.infoLink) }, shape = RoundedCornerShape(14.dp),
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp),
        colors = CardDefaults.cardColors(JtlSurfaceCard), elevation = CardDefaults.cardElevation(1.dp)
    ) {
        Column(modifier = Modifier.padding(14.dp)) {
            Text(promo.title, fontWeight = FontWeight.Bold, color = JtlTextPrimary)
            Text(promo.vendorShopName, color = JtlOrangeDark, fontSize = 12.sp, fontWeight = FontWeight.Bold)
            // The description and end-date lines are drawn only when present, so a promo with
            // neither shows just its title and shop name.
            if (promo.description.isNotBlank()) Text(promo.description, color = JtlTextSecondary, fontSize = 13.sp, modifier = Modifier.padding(top = 4.dp))
            if (promo.endDate != null) Text("Berlaku s.d. ${promo.endDate}", color = JtlTextSecondary, fontSize = 11.sp, modifier = Modifier.padding(top = 4.dp))
        }
    }
}
