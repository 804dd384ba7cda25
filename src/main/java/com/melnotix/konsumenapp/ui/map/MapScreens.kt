/*
 * Draws two map screens on osmdroid: a dashboard of online technicians and the tracking view of
 * one order. Both collect a StateFlow from MapViewModel and tie polling to composition with
 * DisposableEffect, so polling starts when a screen appears and stops when it leaves. OsmMap is
 * shared by both: it builds the MapView once, and on each update it replaces all markers and
 * recentres on the first point. On the dashboard, a click on a marker or on a list card selects a
 * technician by id, and the detail card looks that id up in the current list.
 */
package com.melnotix.konsumenapp.ui.map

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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Badge
import androidx.compose.material.icons.filled.CalendarToday
import androidx.compose.material.icons.filled.Engineering
import androidx.compose.material.icons.filled.Notes
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.viewmodel.compose.viewModel
import com.melnotix.konsumenapp.data.model.SpkStatus
import com.melnotix.konsumenapp.ui.profile.ProfileInfoRow
import com.melnotix.konsumenapp.ui.profile.SectionHeader
import com.melnotix.konsumenapp.ui.theme.ColorError
import com.melnotix.konsumenapp.ui.theme.ColorSuccess
import com.melnotix.konsumenapp.ui.theme.JtlBackground
import com.melnotix.konsumenapp.ui.theme.JtlNavyLight
import com.melnotix.konsumenapp.ui.theme.JtlOrange
import com.melnotix.konsumenapp.ui.theme.JtlSurfaceCard
import com.melnotix.konsumenapp.ui.theme.JtlTextSecondary
import com.melnotix.konsumenapp.ui.theme.JtlTopBar
import com.melnotix.konsumenapp.utils.Utils
import org.osmdroid.tileprovider.tilesource.TileSourceFactory
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker

/** One marker a point; a click on a marker calls onSelect with its index. */
@Composable
private fun OsmMap(points: List<Pair<GeoPoint, String>>, modifier: Modifier, onSelect: (Int) -> Unit = {}) {
    // factory builds the MapView once. update runs after it and again on recomposition, so markers
    // are rebuilt from the latest points each time. Centring on the first point on every update
    // means a poll that moves that point also pans the map.
    AndroidView(
        modifier = modifier,
        factory = { ctx ->
            MapView(ctx).apply {
                // MAPNIK is the standard OpenStreetMap tile style. Zoom 13 is set only here, so a
                // zoom the user picks survives later updates.
                setTileSource(TileSourceFactory.MAPNIK)
                setMultiTouchControls(true)
                controller.setZoom(13.0)
            }
        },
        update = { map ->
            map.overlays.removeAll { it is Marker }
            points.forEachIndexed { i, (point, title) ->
                map.overlays.add(Marker(map).apply {
                    position = point
                    this.title = title
                    // Returning true marks the click as handled, so osmdroid's default marker
                    // click handling is skipped. i is the marker's index in the points list of
                    // this update.
                    setOnMarkerClickListener { _, _ -> onSelect(i); true }
                })
            }
            points.firstOrNull()?.let { map.controller.setCenter(it.first) }
            map.invalidate()
        }
    )
}

// ─────────────────────────────────────────────────────────────────
// Map of the online technicians
// ─────────────────────────────────────────────────────────────────
@Composable
fun MapDashboardScreen(vm: MapViewModel = viewModel()) {
    val state by vm.dashState.collectAsState()
    // Keyed on vm, so polling starts once while the screen is shown and stops when it leaves
    // composition or gets another vm.
    DisposableEffect(vm) {
        vm.startDashPolling()
        onDispose { vm.stopDashPolling() }
    }
    // The selection is kept as an id, so after a poll the card shows the fresh record. If that
    // technician drops out of the list, selected becomes null and the card disappears.
    val selected = state.teknisiList.firstOrNull { it.id == state.selectedId }

    // The refresh icon calls loadDashboard directly, apart from polling.
    Scaffold(
        topBar = { JtlTopBar("Peta Teknisi") { IconButton(onClick = vm::loadDashboard) { Icon(Icons.Default.Refresh, "Muat ulang") } } },
        containerColor = JtlBackground
    ) { padding ->
        Column(modifier = Modifier.padding(padding).fillMaxSize()) {
            // Points are built in teknisiList order, so the marker index passed to onSelect maps
            // back through teknisiList[it] to the same technician.
            OsmMap(
                state.teknisiList.map { GeoPoint(it.latitude, it.longitude) to it.name },
                Modifier.fillMaxWidth().height(260.dp),
                onSelect = { vm.selectTeknisi(state.teknisiList[it].id) }
            )
            // The card is shown only while the selected id resolves to a technician in the current
            // list.
            selected?.let { t ->
                Card(modifier = Modifier.fillMaxWidth().padding(12.dp), colors = CardDefaults.cardColors(JtlNavyLight)) {
                    Column(modifier = Modifier.padding(12.dp)) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(t.name, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                            TextButton(onClick = vm::clearSelection) { Text("Tutup") }
                        }
                        ProfileInfoRow(Icons.Default.Badge, "Peran", t.role)
                        ProfileInfoRow(Icons.Default.Engineering, "Spesialisasi", t.specialization ?: "-")
                        ProfileInfoRow(Icons.Default.Schedule, "Update terakhir", t.lastUpdate ?: "-")
                    }
                }
            }
            when {
                // Loading comes before error, and error comes before the list. The map and the
                // selection card stay above in every branch.
                state.isLoading -> Box(Modifier.fillMaxWidth().padding(24.dp), Alignment.Center) { CircularProgressIndicator(color = JtlOrange) }
                state.error != null -> Column(Modifier.padding(16.dp)) {
                    // state is a delegated local, so Kotlin cannot smart-cast state.error after
                    // the branch's null check; hence the !!.
                    Text(state.error!!, color = ColorError)
                    Button(onClick = vm::loadDashboard) { Text("Coba Lagi") }
                }
                else -> LazyColumn(contentPadding = PaddingValues(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The count is just the list size, so an empty list reads "0 teknisi online".
                    item { SectionHeader("${state.teknisiList.size} teknisi online") }
                    // Keys by id keep each row's identity stable when a poll reorders or refreshes
                    // the list.
                    items(state.teknisiList, key = { it.id }) { t ->
                        Card(onClick = { vm.selectTeknisi(t.id) }, shape = RoundedCornerShape(12.dp), colors = CardDefaults.cardColors(JtlSurfaceCard)) {
                            Column(modifier = Modifier.fillMaxWidth().padding(12.dp)) {
                                Text(t.name, fontWeight = FontWeight.Bold)
                                // A null specialization shows as "-".
                                Text("${t.role} · ${t.specialization ?: "-"}", color = JtlTextSecondary, fontSize = 12.sp)
                            }
                        }
                    }
                }
            }
        }
    }
}

// ─────────────────────────────────────────────────────────────────
// Tracking of one order's SPK
// ─────────────────────────────────────────────────────────────────
@Composable
fun OrderTrackingScreen(orderId: Int, onBack: () -> Unit, viewModel: MapViewModel = viewModel()) {
    val state by viewModel.trackState.collectAsState()
    // Keyed on orderId: loadOrderTracking gives an immediate fetch, then polling starts. A
    // different orderId disposes the old polling before starting the new one.
    DisposableEffect(orderId) {
        viewModel.loadOrderTracking(orderId)
        viewModel.startTrackPolling(orderId)
        onDispose { viewModel.stopTrackPolling() }
    }

    Scaffold(topBar = { JtlTopBar("Lacak Order #$orderId", onBack) }, containerColor = JtlBackground) { padding ->
        Column(
            modifier = Modifier.padding(padding).fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Copied into a plain local so the tracking != null branch can smart-cast it, which
            // state.tracking through the delegate could not.
            val tracking = state.tracking
            // With no tracking, no error and no loading, the column stays empty.
            when {
                state.isLoading -> CircularProgressIndicator(color = JtlOrange)
                state.error != null -> Text(state.error!!, color = ColorError)
                tracking != null -> {
                    Card(colors = CardDefaults.cardColors(JtlSurfaceCard), shape = RoundedCornerShape(14.dp)) {
                        Column(modifier = Modifier.fillMaxWidth().padding(14.dp)) {
                            Text(SpkStatus.label(tracking.spkStatus), fontWeight = FontWeight.Black, fontSize = 18.sp, color = JtlOrange)
                            ProfileInfoRow(Icons.Default.CalendarToday, "Jadwal", Utils.formatDate(tracking.scheduledDate))
                            // Both a null and a blank note show as "-".
                            ProfileInfoRow(Icons.Default.Notes, "Catatan", tracking.notes?.ifBlank { "-" } ?: "-")
                        }
                    }
                    // The technician card appears only when the tracking has a technician.
                    tracking.teknisi?.let { t ->
                        Card(colors = CardDefaults.cardColors(JtlSurfaceCard), shape = RoundedCornerShape(14.dp)) {
                            Column(modifier = Modifier.fillMaxWidth().padding(14.dp)) {
                                SectionHeader("Teknisi")
                                ProfileInfoRow(Icons.Default.Engineering, t.role, t.name)
                                ProfileInfoRow(Icons.Default.Phone, "Telepon", t.phone)
                                // Filled dot in the success colour when online, hollow dot in
                                // secondary text colour otherwise.
                                Text(if (t.isOnline) "● Online" else "○ Offline", color = if (t.isOnline) ColorSuccess else JtlTextSecondary, fontSize = 12.sp)
                            }
                        }
                    }
                    // The map needs both a location object and the hasLocation flag. The single
                    // marker keeps the map centred on the technician at each refresh, and with no
                    // onSelect its clicks do nothing.
                    tracking.location?.takeIf { tracking.hasLocation }?.let { loc ->
                        SectionHeader("Lokasi Teknisi")
                        // The marker title falls back to "Teknisi" when no technician is attached.
                        OsmMap(listOf(GeoPoint(loc.latitude, loc.longitude) to (tracking.teknisi?.name ?: "Teknisi")),
                            Modifier.fillMaxWidth().height(240.dp))
                        Text("Update terakhir: ${loc.lastUpdate ?: "-"}", color = JtlTextSecondary, fontSize = 12.sp)
                    }
                }
            }
        }
    }
}
