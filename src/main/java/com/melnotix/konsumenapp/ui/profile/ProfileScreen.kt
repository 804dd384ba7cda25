/*
 * Builds the consumer profile screen: a gradient header, an account info card, up to three recent
 * orders, a delete-account card, an edit bottom sheet, and logout and delete dialogs. Data comes
 * from ProfileViewModel's uiState, collected as Compose state. Each shown field falls back to a
 * value cached in PreferenceManager while the server profile is null. User actions call the view
 * model with the auth token from preferences. Results return as updateSuccess or deleteSuccess
 * values, and LaunchedEffects react to them by writing preferences, clearing the value, and then
 * reloading or navigating. The sheet checks its fields before calling onSave, and the smaller
 * composables below draw rows and order cards.
 */
package com.melnotix.konsumenapp.ui.profile

import android.util.Patterns
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Badge
import androidx.compose.material.icons.filled.DeleteForever
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Error
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Logout
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.melnotix.konsumenapp.data.local.PreferenceManager
import com.melnotix.konsumenapp.data.model.KonsumenProfile
import com.melnotix.konsumenapp.data.model.OrderHistoryItem
import com.melnotix.konsumenapp.data.model.OrderStatus
import com.melnotix.konsumenapp.ui.auth.JtlTextField
import com.melnotix.konsumenapp.ui.theme.ColorError
import com.melnotix.konsumenapp.ui.theme.ColorSuccess
import com.melnotix.konsumenapp.ui.theme.ColorWarning
import com.melnotix.konsumenapp.ui.theme.JtlBackground
import com.melnotix.konsumenapp.ui.theme.JtlDivider
import com.melnotix.konsumenapp.ui.theme.JtlNavy
import com.melnotix.konsumenapp.ui.theme.JtlNavyLight
import com.melnotix.konsumenapp.ui.theme.JtlOrange
import com.melnotix.konsumenapp.ui.theme.JtlOrangeDark
import com.melnotix.konsumenapp.ui.theme.JtlSurface
import com.melnotix.konsumenapp.ui.theme.JtlSurfaceCard
import com.melnotix.konsumenapp.ui.theme.JtlTextPrimary
import com.melnotix.konsumenapp.ui.theme.JtlTextSecondary
import com.melnotix.konsumenapp.utils.Utils

// ─────────────────────────────────────────────────────────────────
// Profile Screen
// ─────────────────────────────────────────────────────────────────
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ProfileScreen(
    onLogout: () -> Unit,
    onAccountDeleted: () -> Unit,
    onTrack: (Int) -> Unit = {},
    vm: ProfileViewModel = viewModel()
) {
    // collectAsState recomposes the screen on every new uiState, so loading, updating, deleting
    // and error flags show up without further wiring.
    val uiState by vm.uiState.collectAsState()
    val context = LocalContext.current
    // remember keeps one PreferenceManager across recompositions. The token on the next line is
    // still read again on each recomposition and passed to every view-model call.
    val prefs = remember { PreferenceManager(context) }
    val token = prefs.getAuthToken()

    // These flags use plain remember, not rememberSaveable, so an open sheet or dialog does not
    // survive a configuration change.
    var showEditSheet by remember { mutableStateOf(false) }
    // The name, email and address of the last save; they are stored locally once the server accepts them.
    var savedEdit by remember { mutableStateOf<Triple<String, String, String>?>(null) }
    var showLogoutDlg by remember { mutableStateOf(false) }
    var showDeleteDlg by remember { mutableStateOf(false) }

    // A Unit key runs this load once, when the screen enters composition. Later loads come only
    // from the refresh button and from the update-success effect below.
    LaunchedEffect(Unit) { vm.loadProfile(token) }

    val snackbarHost = remember { SnackbarHostState() }
    // If savedEdit is still null when a success message arrives, no preferences are written, but
    // the sheet still closes and the profile reloads.
    LaunchedEffect(uiState.updateSuccess) {
        // The message is cleared after it shows, so the key goes back to null and a later
        // identical message still re-runs this effect. The profile is then reloaded to pick up the
        // saved values. Only an accepted update closes the edit sheet; a failed one leaves it open
        // with its error.
        uiState.updateSuccess?.let { msg ->
            savedEdit?.let { (n, e, p) -> prefs.setSavedName(n); prefs.setSavedEmail(e); prefs.setSavedAddress(p) }
            showEditSheet = false
            // showSnackbar suspends until the snackbar is dismissed. clearUpdateSuccess and the
            // reload therefore run only after the message disappears, which is why the sheet is
            // closed before it.
            snackbarHost.showSnackbar(msg); vm.clearUpdateSuccess(); vm.loadProfile(token)
        }
    }
    // Deletion wipes every stored preference with clearAll, not just the session, before
    // navigating away. The success value is cleared first so the effect cannot fire again on this
    // screen.
    LaunchedEffect(uiState.deleteSuccess) {
        if (uiState.deleteSuccess != null) {
            prefs.clearAll(); vm.clearDeleteSuccess(); onAccountDeleted()
        }
    }

    // The top bar has two actions: refresh, which reloads the profile with the current token, and
    // logout, which opens a confirmation dialog instead of logging out at once.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Profil Saya", fontWeight = FontWeight.Bold) },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = JtlNavy,
                    titleContentColor = Color.White,
                    actionIconContentColor = Color.White
                ),
                actions = {
                    IconButton(onClick = { vm.loadProfile(token) }) {
                        Icon(Icons.Default.Refresh, "Refresh", tint = Color.White)
                    }
                    IconButton(onClick = { showLogoutDlg = true }) {
                        Icon(Icons.Default.Logout, "Keluar", tint = Color.White)
                    }
                }
            )
        },
        snackbarHost = { SnackbarHost(snackbarHost) },
        containerColor = JtlBackground
    ) { padding ->
        val profile = uiState.profile
        // Only the first three orders are shown. The full list size is still used below for the
        // "see all" count.
        val orders  = uiState.orders.take(3)

        // The list has just two lazy items, the header and the whole content column. Inside them
        // everything is composed eagerly; the lazy container mainly supplies scrolling.
        LazyColumn(
            modifier = Modifier.padding(padding).fillMaxSize(),
            contentPadding = PaddingValues(bottom = 32.dp)
        ) {

            // ── Gradient header with avatar ───────────────────
            item {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(Brush.verticalGradient(listOf(JtlNavy, JtlNavyLight)))
                        .padding(24.dp)
                ) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally, modifier = Modifier.fillMaxWidth()) {
                        // Avatar circle
                        Box(
                            modifier = Modifier
                                .size(80.dp)
                                .clip(CircleShape)
                                .background(JtlOrange.copy(alpha = 0.15f))
                                .border(2.dp, JtlOrange, CircleShape),
                            contentAlignment = Alignment.Center
                        ) {
                            // The avatar shows the first character of the name, uppercased, so
                            // "budi" becomes "B". An empty name gives an empty circle, because
                            // take(1) of "" is "".
                            Text(
                                text = (profile?.name ?: prefs.getSavedName()).take(1).uppercase(),
                                fontSize = 36.sp,
                                fontWeight = FontWeight.Black,
                                color = JtlOrange
                            )
                        }
                        Spacer(Modifier.height(12.dp))
                        Text(
                            text = profile?.name ?: prefs.getSavedName(),
                            fontWeight = FontWeight.Black,
                            color = Color.White,
                            fontSize = 20.sp
                        )
                        Text(
                            text = profile?.email ?: prefs.getSavedEmail(),
                            color = JtlNavyLight,
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                }
            }

            // ── Main Content ──────────────────────────────────
            item {
                Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {

                    // Info Section
                    Card(
                        modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp),
                        colors = CardDefaults.cardColors(JtlSurfaceCard), elevation = CardDefaults.cardElevation(2.dp)
                    ) {
                        Column(modifier = Modifier.padding(16.dp)) {
                            Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth().padding(bottom = 10.dp)) {
                                SectionHeader("Informasi Akun")
                                Spacer(Modifier.weight(1f))
                                OutlinedButton(onClick = { showEditSheet = true }, shape = RoundedCornerShape(10.dp)) {
                                    Icon(Icons.Default.Edit, null, Modifier.size(14.dp))
                                    Spacer(Modifier.width(4.dp))
                                    Text("Edit", fontSize = 12.sp)
                                }
                            }
                            // Each row uses the server value and falls back to the cached
                            // preference whenever the left side of ?: is null. This is also how
                            // the card shows data before the first load finishes.
                            ProfileInfoRow(Icons.Default.Person,     "Nama",   profile?.name ?: prefs.getSavedName())
                            ProfileInfoRow(Icons.Default.Email,      "Email",  profile?.email ?: prefs.getSavedEmail())
                            // Phone is shown but cannot be edited in the sheet, and the update
                            // effect never writes it back. The cached phone therefore changes only
                            // through other code.
                            ProfileInfoRow(Icons.Default.Phone,      "Telepon",profile?.phone ?: prefs.getSavedPhone())
                            ProfileInfoRow(Icons.Default.LocationOn, "Alamat", profile?.address ?: prefs.getSavedAddress())
                        }
                    }

                    // Recent orders
                    if (orders.isNotEmpty()) {
                        Column {
                            SectionHeader("Pesanan Terakhir")
                            Spacer(Modifier.height(8.dp))
                            orders.forEach { order ->
                                OrderHistoryCard(order = order, onTrack = { onTrack(order.id) })
                                Spacer(Modifier.height(8.dp))
                            }
                            // With five orders, three cards are drawn, followed by the label
                            // "Lihat semua pesanan (5)". With three or fewer orders, no button
                            // appears.
                            if (uiState.orders.size > 3) {
                                TextButton(onClick = {}, modifier = Modifier.fillMaxWidth()) {
                                    Text("Lihat semua pesanan (${uiState.orders.size})", color = JtlOrange)
                                }
                            }
                        }
                    }

                    // ── Delete Account ────────────────────────
                    Card(
                        modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(14.dp),
                        colors = CardDefaults.cardColors(JtlSurfaceCard), border = BorderStroke(1.dp, JtlDivider)
                    ) {
                        Row(
                            modifier = Modifier.fillMaxWidth().padding(16.dp),
                            verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)
                        ) {
                            Icon(Icons.Default.DeleteForever, null, tint = ColorError)
                            Text("Hapus Akun Permanen", color = ColorError, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.weight(1f))
                            // This button only opens the confirmation dialog. The request itself
                            // needs the typed confirmation word in that dialog.
                            OutlinedButton(onClick = { showDeleteDlg = true }, colors = ButtonDefaults.outlinedButtonColors(contentColor = ColorError), border = BorderStroke(1.dp, ColorError), shape = RoundedCornerShape(10.dp)) {
                                Text("Hapus")
                            }
                        }
                    }
                }
            }
        }
    }

    // ── Edit Profile Sheet ────────────────────────────────
    if (showEditSheet) {
        // Only errors whose text contains "update", ignoring case, reach the sheet, so a failed
        // profile load does not appear as a save error. A blank new password is sent as null to
        // mean unchanged. savedEdit is recorded at the same time so the update-success effect can
        // cache exactly what was submitted. Dismissing also clears the view model's error, so
        // reopening starts clean.
        EditProfileSheet(
            profile = uiState.profile,
            prefs   = prefs,
            isLoading = uiState.isUpdating,
            error   = uiState.error.takeIf { it?.contains("update", true) == true },
            onSave  = { n, e, p, npw ->
                vm.updateProfile(token, n, e, p, npw.takeIf { it.isNotBlank() })
                savedEdit = Triple(n, e, p)
            },
            onDismiss = { showEditSheet = false; vm.clearError() }
        )
    }

    // ── Logout Dialog ─────────────────────────────────────
    if (showLogoutDlg) {
        // Logout calls clearSession rather than clearAll, so cached profile values may outlive the
        // session, unlike after account deletion. The dialog is hidden before onLogout navigates
        // away.
        AlertDialog(
            onDismissRequest = { showLogoutDlg = false },
            icon = { Icon(Icons.Default.Logout, null, tint = ColorError) },
            title = { Text("Keluar dari Aplikasi?") },
            text = { Text("Sesi login Anda akan dihapus. Kamu harus login ulang untuk masuk kembali.") },
            confirmButton = {
                Button(
                    onClick = { showLogoutDlg = false; prefs.clearSession(); onLogout() },
                    colors = ButtonDefaults.buttonColors(ColorError)
                ) { Text("Ya, Keluar", color = Color.White) }
            },
            dismissButton = { OutlinedButton(onClick = { showLogoutDlg = false }) { Text("Batal") } }
        )
    }

    // ── Delete Dialog ─────────────────────────────────────
    if (showDeleteDlg) {
        // confirmText is remembered inside the if block, so it leaves composition when the dialog
        // closes and starts empty on every reopen.
        var confirmText by remember { mutableStateOf("") }
        // While a delete request runs, neither a tap outside nor Batal can close the dialog. The
        // spinner therefore stays visible until the result arrives.
        AlertDialog(
            onDismissRequest = { if (!uiState.isDeleting) showDeleteDlg = false },
            icon = { Icon(Icons.Default.DeleteForever, null, tint = ColorError) },
            title = { Text("Hapus Akun Permanen?") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    Text("Tindakan ini akan menonaktifkan akun Anda. Untuk konfirmasi, ketik HAPUS di bawah.", style = MaterialTheme.typography.bodyMedium)
                    // Input is uppercased as it is typed, so "hapus" becomes "HAPUS" and enables
                    // the button. The comparison itself stays exact, so surrounding spaces still
                    // keep it disabled.
                    OutlinedTextField(
                        value = confirmText,
                        onValueChange = { confirmText = it.uppercase() },
                        label = { Text("Ketik HAPUS", fontSize = 12.sp) },
                        modifier = Modifier.fillMaxWidth(),
                        singleLine = true
                    )
                }
            },
            confirmButton = {
                Button(
                    onClick = { vm.deleteAccount(token) },
                    enabled = confirmText == "HAPUS" && !uiState.isDeleting,
                    colors = ButtonDefaults.buttonColors(ColorError)
                ) {
                    // The spinner replaces the label while deleting. The enabled check above also
                    // blocks a second request during that time.
                    if (uiState.isDeleting) {
                        CircularProgressIndicator(Modifier.size(16.dp), color = Color.White, strokeWidth = 2.dp)
                    } else {
                        Text("Hapus", color = Color.White)
                    }
                }
            },
            dismissButton = { OutlinedButton(onClick = { showDeleteDlg = false }, enabled = !uiState.isDeleting) { Text("Batal") } }
        )
    }
}

// ─────────────────────────────────────────────────────────────────
// Edit Profile Bottom Sheet
// ─────────────────────────────────────────────────────────────────
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun EditProfileSheet(
    profile: KonsumenProfile?,
    prefs: PreferenceManager,
    isLoading: Boolean,
    error: String?,
    onSave: (String, String, String, String) -> Unit,
    onDismiss: () -> Unit
) {
    // Initial values are taken once, when the sheet enters composition. A profile reload while the
    // sheet is open does not overwrite what the user is typing. Closing the sheet removes it from
    // composition, so the next open starts again from the latest profile or cached values.
    var name    by remember { mutableStateOf(profile?.name    ?: prefs.getSavedName()) }
    var email   by remember { mutableStateOf(profile?.email   ?: prefs.getSavedEmail()) }
    var address by remember { mutableStateOf(profile?.address ?: prefs.getSavedAddress()) }
    var newPwd  by remember { mutableStateOf("") }
    var showPwd by remember { mutableStateOf(false) }
    var nameErr by remember { mutableStateOf<String?>(null) }
    var emailErr by remember { mutableStateOf<String?>(null) }
    var addressErr by remember { mutableStateOf<String?>(null) }

    // A swipe down or a tap outside goes through the same onDismiss as Batal, which hides the
    // sheet and clears the view model's error.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        containerColor   = JtlSurface,
        shape = RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp)
    ) {
        // verticalScroll lets the form scroll when the keyboard or a short screen hides the lower
        // fields. navigationBarsPadding keeps the buttons clear of the system bar.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 24.dp, vertical = 8.dp)
                .navigationBarsPadding()
                .verticalScroll(rememberScrollState())
        ) {
            Text("Edit Profil", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Black)
            Text("Perbarui informasi akun Anda", color = JtlTextSecondary, modifier = Modifier.padding(top = 4.dp, bottom = 20.dp))

            // This card shows only the update-related error passed in by the caller. Field-level
            // problems appear under each field through supportingText instead.
            if (error != null) {
                Card(modifier = Modifier.fillMaxWidth().padding(bottom = 12.dp), shape = RoundedCornerShape(10.dp), colors = CardDefaults.cardColors(ColorError.copy(alpha = 0.08f))) {
                    Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                        Icon(Icons.Default.Error, null, tint = ColorError, modifier = Modifier.size(16.dp))
                        Spacer(Modifier.width(6.dp)); Text(error, color = ColorError, style = MaterialTheme.typography.bodySmall)
                    }
                }
            }

            // Typing in a field clears that field's error at once. It is computed again only on
            // the next Save press.
            JtlTextField(
                value = name, onValueChange = { name = it; nameErr = null },
                label = "Nama Lengkap *", leadingIcon = Icons.Default.Badge,
                keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Words, imeAction = ImeAction.Next),
                isError = nameErr != null, supportingText = nameErr
            )
            Spacer(Modifier.height(12.dp))

            JtlTextField(
                value = email, onValueChange = { email = it; emailErr = null },
                label = "Email *", leadingIcon = Icons.Default.Email,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email, imeAction = ImeAction.Next),
                isError = emailErr != null, supportingText = emailErr
            )
            Spacer(Modifier.height(12.dp))

            JtlTextField(
                value = address, onValueChange = { address = it; addressErr = null },
                label = "Alamat *", leadingIcon = Icons.Default.Home,
                keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Sentences, imeAction = ImeAction.Next),
                maxLines = 3, isError = addressErr != null, supportingText = addressErr
            )
            Spacer(Modifier.height(12.dp))

            // The password has no validation here. An empty value is passed through, and the
            // caller turns a blank one into "no change".
            JtlTextField(
                value = newPwd, onValueChange = { newPwd = it },
                label = "Password Baru (kosongkan jika tidak diubah)", leadingIcon = Icons.Default.Lock,
                trailingIcon = if (showPwd) Icons.Default.VisibilityOff else Icons.Default.Visibility,
                onTrailingTap = { showPwd = !showPwd },
                visualTransformation = if (showPwd) VisualTransformation.None else PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password, imeAction = ImeAction.Done)
            )

            Spacer(Modifier.height(24.dp))

            Button(
                onClick = {
                    nameErr = if (name.isBlank()) "Wajib diisi" else null
                    emailErr = if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) "Format tidak valid" else null
                    addressErr = if (address.isBlank()) "Wajib diisi" else null
                    if (listOf(nameErr, emailErr, addressErr).all { it == null }) onSave(name.trim(), email.trim(), address.trim(), newPwd)
                },
                enabled = !isLoading, modifier = Modifier.fillMaxWidth().height(50.dp),
                colors = ButtonDefaults.buttonColors(JtlOrange), shape = RoundedCornerShape(14.dp)
            ) {
                // The button is disabled while isLoading, so a second save cannot be sent until
                // the first one resolves.
                if (isLoading) CircularProgressIndicator(Modifier.size(20.dp), color = JtlNavy, strokeWidth = 2.dp)
                else Text("Simpan Perubahan", fontWeight = FontWeight.Bold, color = JtlNavy)
            }
            Spacer(Modifier.height(8.dp))
            // Batal calls the same onDismiss as the sheet's own dismiss request, so both paths
            // also clear the error.
            OutlinedButton(onClick = onDismiss, modifier = Modifier.fillMaxWidth().height(46.dp), shape = RoundedCornerShape(14.dp)) { Text("Batal") }
            Spacer(Modifier.height(16.dp))
        }
    }
}

// ─────────────────────────────────────────────────────────────────
// Shared Components
// ─────────────────────────────────────────────────────────────────
@Composable
fun SectionHeader(title: String) {
    // A shared title style for the card and order section headings, so both sections look the
    // same.
    Text(title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold, color = JtlTextPrimary)
}

/**
 * The icon is aligned to the top with 2 dp of padding, so it stays level with the label line even
 * when a value such as a long address wraps onto several lines.
 */
@Composable
fun ProfileInfoRow(icon: ImageVector, label: String, value: String) {
    Row(modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp), verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        Icon(icon, null, tint = JtlOrange, modifier = Modifier.size(18.dp).padding(top = 2.dp))
        Column {
            Text(label, style = MaterialTheme.typography.bodySmall, color = JtlTextSecondary)
            Text(value, style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.Medium, color = JtlTextPrimary)
        }
    }
}

@Composable
fun OrderHistoryCard(order: OrderHistoryItem, onTrack: () -> Unit) {
    // Paid (LUNAS) and finished (SELESAI) orders share the success colour, and cancelled (BATAL)
    // orders use the error colour. DIKERJAKAN gets the warning colour, and any other status falls
    // back to orange.
    val statusColor = when (order.status) {
        OrderStatus.LUNAS      -> ColorSuccess
        OrderStatus.DIKERJAKAN -> ColorWarning
        OrderStatus.SELESAI    -> ColorSuccess
        OrderStatus.BATAL      -> ColorError
        else                   -> JtlOrange
    }
    Card(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp), colors = CardDefaults.cardColors(JtlSurfaceCard)) {
        Row(modifier = Modifier.padding(14.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                // The id shown here is the same one ProfileScreen's onTrack callback passes on
                // when the Lacak button is tapped.
                Text("Order #${order.id}", fontWeight = FontWeight.Bold, fontSize = 14.sp)
                Text(Utils.formatDate(order.createdAt), color = JtlTextSecondary, fontSize = 12.sp, modifier = Modifier.padding(top = 2.dp))
                Text(Utils.formatRupiah(order.total), color = JtlOrangeDark, fontWeight = FontWeight.Bold, fontSize = 13.sp, modifier = Modifier.padding(top = 2.dp))
            }
            Column(horizontalAlignment = Alignment.End, verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // The status badge uses a 10% tint of the status colour as its background, with
                // the full colour for text, so the colour mapping above drives both.
                Surface(shape = RoundedCornerShape(8.dp), color = statusColor.copy(alpha = 0.1f)) {
                    Text(OrderStatus.label(order.status), modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp), color = statusColor, fontWeight = FontWeight.Bold, fontSize = 11.sp)
                }
                // The track button is hidden for LUNAS, BATAL and SELESAI. Every other status,
                // including DIKERJAKAN and any status not named in the colour mapping, shows it.
                if (order.status !in listOf(OrderStatus.LUNAS, OrderStatus.BATAL, OrderStatus.SELESAI)) {
                    OutlinedButton(onClick = onTrack, contentPadding = PaddingValues(horizontal = 10.dp), modifier = Modifier.height(30.dp), shape = RoundedCornerShape(8.dp)) {
                        Text("Lacak", fontSize = 11.sp)
                    }
                }
            }
        }
    }
}
