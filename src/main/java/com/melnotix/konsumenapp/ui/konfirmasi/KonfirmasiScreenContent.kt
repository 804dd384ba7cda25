package com.melnotix.konsumenapp.ui.konfirmasi

import android.Manifest
import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.CancellationSignal
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.MyLocation
import androidx.compose.material.icons.filled.OpenInBrowser
import androidx.compose.material.icons.filled.Place
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat
import com.melnotix.konsumenapp.BuildConfig
import com.melnotix.konsumenapp.data.local.PreferenceManager
import com.melnotix.konsumenapp.ui.theme.ColorSuccess
import com.melnotix.konsumenapp.ui.theme.JtlBackground
import com.melnotix.konsumenapp.ui.theme.JtlNavy
import com.melnotix.konsumenapp.ui.theme.JtlOrange
import com.melnotix.konsumenapp.ui.theme.JtlSurfaceCard
import com.melnotix.konsumenapp.ui.theme.JtlTextSecondary
import com.melnotix.konsumenapp.utils.Utils
import java.util.Locale

// ─────────────────────────────────────────────────────────────────
// Order confirmation: location for the technician, then the order to the admin over WhatsApp
// ─────────────────────────────────────────────────────────────────
@Composable
fun KonfirmasiScreen(orderId: Int, onHome: () -> Unit) {
    val context = LocalContext.current
    val prefs = remember { PreferenceManager(context) }
    val isGettingLoc = remember { mutableStateOf(false) }
    val locStatus = remember { mutableStateOf("") }
    val mapsLink = remember { mutableStateOf<String?>(null) }
    val isSending = remember { mutableStateOf(false) }
    val sent = remember { mutableStateOf(false) }

    val locationPermLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
        if (result.values.any { it }) {
            fetchLocation(context, isGettingLoc, locStatus, mapsLink)
        } else {
            locStatus.value = "Izin lokasi ditolak. Anda tetap bisa melanjutkan tanpa berbagi lokasi."
        }
    }
    val card = remember(locationPermLauncher) { KonfirmasiCardContent(locationPermLauncher, isGettingLoc, locStatus, mapsLink, context) }

    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(20.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        Icon(Icons.Default.CheckCircle, null, tint = ColorSuccess, modifier = Modifier.size(72.dp))
        Text("Pesanan Terkirim!", style = MaterialTheme.typography.headlineMedium, color = JtlNavy)
        Text("No. Order #$orderId", fontWeight = FontWeight.Bold, fontSize = 18.sp)
        AssistChip(
            onClick = {},
            label = { KonfirmasiSlots.waitingChipLabel() },
            leadingIcon = { KonfirmasiSlots.waitingChipIcon() }
        )

        with(card) { Content() }

        Card(shape = RoundedCornerShape(12.dp), colors = CardDefaults.cardColors(JtlBackground)) {
            Column(modifier = Modifier.padding(12.dp)) { KonfirmasiSlots.termsNotice(this) }
        }

        if (sent.value) {
            FilledTonalButton(onClick = {}, enabled = false, modifier = Modifier.fillMaxWidth().height(52.dp)) {
                KonfirmasiSlots.waitingButtonIcon(this)
                Spacer(Modifier.width(6.dp))
                KonfirmasiSlots.waitingButtonLabel(this)
            }
        } else {
            Button(
                onClick = {
                    isSending.value = true
                    val message = Utils.buildOrderConfirmWaMessage(prefs.getSavedName(), prefs.getSavedPhone(), orderId)
                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(Utils.buildWaLink(BuildConfig.WA_ADMIN, message))))
                    isSending.value = false
                    sent.value = true
                },
                enabled = !isSending.value,
                modifier = Modifier.fillMaxWidth().height(52.dp), shape = RoundedCornerShape(14.dp),
                colors = ButtonDefaults.buttonColors(JtlOrange, Color.White)
            ) {
                if (isSending.value) KonfirmasiSlots.sendingButtonContent(this)
                else KonfirmasiSlots.confirmButtonContent(this)
            }
        }
        TextButton(onClick = onHome) { Text("Kembali ke Beranda", color = JtlNavy) }
    }
}

/** Asks for the location permissions; the launcher's callback takes it from there. */
internal fun requestLocationClick(
    launcher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    isGettingLoc: MutableState<Boolean>,
    locStatus: MutableState<String>
): () -> Unit = {
    if (!isGettingLoc.value) {
        locStatus.value = "Meminta izin lokasi..."
        launcher.launch(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION))
    }
}

/** A fix from the platform's LocationManager, the last known one when there is one, as a Google Maps link. */
@SuppressLint("MissingPermission")
private fun fetchLocation(context: Context, isGettingLoc: MutableState<Boolean>, locStatus: MutableState<String>, mapsLink: MutableState<String?>) {
    val lm = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    isGettingLoc.value = true
    locStatus.value = "Mengambil lokasi GPS..."
    val done: (Location?) -> Unit = { loc ->
        isGettingLoc.value = false
        if (loc == null) {
            locStatus.value = "Lokasi tidak ditemukan. Pastikan GPS aktif lalu coba lagi."
        } else {
            mapsLink.value = String.format(Locale.US, "https://www.google.com/maps?q=%.6f,%.6f", loc.latitude, loc.longitude)
            locStatus.value = "Lokasi berhasil didapatkan"
        }
    }
    val providers = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER).filter { lm.isProviderEnabled(it) }
    val last = providers.mapNotNull { lm.getLastKnownLocation(it) }.maxByOrNull { it.time }
    if (last != null || providers.isEmpty()) return done(last)
    LocationManagerCompat.getCurrentLocation(lm, providers.first(), null as CancellationSignal?, ContextCompat.getMainExecutor(context)) { done(it) }
}

@Composable
internal fun ButtonLabel(isGettingLoc: MutableState<Boolean>) {
    if (isGettingLoc.value) {
        CircularProgressIndicator(Modifier.size(18.dp), color = Color.White, strokeWidth = 2.dp)
        Spacer(Modifier.width(8.dp))
        Text("Mengambil Lokasi...")
    } else {
        Icon(Icons.Default.MyLocation, null, Modifier.size(18.dp))
        Spacer(Modifier.width(8.dp))
        Text("Bagikan Lokasi Saya")
    }
}

@Composable
internal fun LocStatusMessage(locStatus: MutableState<String>) {
    Text(locStatus.value, style = MaterialTheme.typography.bodySmall, color = JtlTextSecondary, modifier = Modifier.padding(top = 8.dp))
}

/** The link's text inside the white surface of KonfirmasiAnimatedContent. */
@Composable
internal fun MapsLinkContent(mapsLink: MutableState<String?>) {
    Row(modifier = Modifier.padding(10.dp), verticalAlignment = Alignment.CenterVertically) {
        Icon(Icons.Default.Place, null, tint = JtlOrange, modifier = Modifier.size(16.dp))
        Spacer(Modifier.width(6.dp))
        Text(mapsLink.value.orEmpty(), fontSize = 12.sp, color = JtlNavy)
    }
}

/** Opens the link in the Google Maps app, or in whatever opens it when Maps is not installed. */
internal fun openMapsLinkFunction(mapsLink: MutableState<String?>, context: Context): () -> Unit = {
    mapsLink.value?.let { link ->
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
        try {
            context.startActivity(Intent(intent).setPackage("com.google.android.apps.maps"))
        } catch (_: ActivityNotFoundException) {
            context.startActivity(intent)
        }
    }
}

@Composable
internal fun KonfirmasiOutlinedLabel() {
    Icon(Icons.Default.Place, null, Modifier.size(16.dp))
    Spacer(Modifier.width(4.dp))
    Text("Google Maps", fontSize = 12.sp)
}

@Composable
internal fun KonfirmasiButtonLabel() {
    Icon(Icons.Default.OpenInBrowser, null, Modifier.size(16.dp))
    Spacer(Modifier.width(4.dp))
    Text("Buka Link", fontSize = 12.sp)
}
