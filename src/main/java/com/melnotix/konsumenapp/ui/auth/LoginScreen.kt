/*
 * Builds the sign-in form, and the shared pieces the register screen reuses: the gradient-and-card
 * frame, the blocked notice and the session save. LoginScreen keeps the typed identifier, the
 * password and a visibility flag in local Compose state, and sends them to AuthViewModel.login. It
 * reacts to the view model's uiState: isLoading swaps the button label for a spinner, isBlocked
 * shows the notice, and isSuccess saves the token and profile through PreferenceManager, then
 * calls reset, then onLoginSuccess. Each keystroke in either field also calls clearError on the
 * view model.
 */
package com.melnotix.konsumenapp.ui.auth

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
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
import androidx.compose.material.icons.filled.Block
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.melnotix.konsumenapp.data.local.PreferenceManager
import com.melnotix.konsumenapp.ui.theme.ColorError
import com.melnotix.konsumenapp.ui.theme.JtlNavy
import com.melnotix.konsumenapp.ui.theme.JtlNavyMedium
import com.melnotix.konsumenapp.ui.theme.JtlOrange
import com.melnotix.konsumenapp.ui.theme.JtlSurface
import com.melnotix.konsumenapp.ui.theme.JtlTextSecondary

// ─────────────────────────────────────────────────────────────────
// Login Screen
// ─────────────────────────────────────────────────────────────────
@Composable
fun LoginScreen(
    onLoginSuccess: () -> Unit,
    onRegisterClick: () -> Unit,
    viewModel: AuthViewModel
) {
    // The State object is kept as well as its delegated value because ErrorMessage takes the State
    // itself, while the rest of the screen reads the plain snapshot through uiState.
    val state = viewModel.uiState.collectAsState()
    val uiState by state
    val context = LocalContext.current
    // The form fields live in remember, so they survive recomposition but start empty again when
    // the screen leaves the composition or the activity is recreated.
    var identifier by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var showPwd by remember { mutableStateOf(false) }

    // Keyed on isSuccess, the effect restarts each time the flag changes, and only the true case
    // acts; a false value relaunches the effect without doing anything.
    LaunchedEffect(uiState.isSuccess) {
        // The session is saved before leaving, so the next screens find the user logged in.
        if (uiState.isSuccess) {
            saveSession(context, uiState)
            // reset comes after saveSession, which still needs the token and profile from the
            // successful state, and before onLoginSuccess hands control to navigation.
            viewModel.reset()
            onLoginSuccess()
        }
    }

    AuthBackground {
        Text("Masuk", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Black)
        Text("Gunakan nomor HP atau email Anda", color = JtlTextSecondary, modifier = Modifier.padding(top = 4.dp, bottom = 20.dp))

        BlockedNotice(uiState)
        ErrorMessage(state)

        // One field takes either a phone number or an email, so the Email keyboard serves both;
        // the text is kept as typed and trimmed only at submit.
        JtlTextField(
            value = identifier, onValueChange = { identifier = it; viewModel.clearError() },
            label = "Nomor HP / Email", placeholder = "0812xxxxxxxx atau nama@email.com", leadingIcon = Icons.Default.Person,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email, imeAction = ImeAction.Next)
        )
        Spacer(Modifier.height(12.dp))
        // The trailing icon toggles showPwd, which swaps both the icon and the visual
        // transformation; PasswordVisualTransformation only masks what is drawn, and password
        // still holds the plain text.
        JtlTextField(
            value = password, onValueChange = { password = it; viewModel.clearError() },
            label = "Password", leadingIcon = Icons.Default.Lock,
            trailingIcon = if (showPwd) Icons.Default.VisibilityOff else Icons.Default.Visibility,
            onTrailingTap = { showPwd = !showPwd },
            visualTransformation = if (showPwd) VisualTransformation.None else PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password, imeAction = ImeAction.Done)
        )
        Spacer(Modifier.height(24.dp))
        // Enabled only when not loading and both fields hold non-whitespace text, so a tap during
        // a request cannot start a second login. A password of three spaces keeps the button
        // disabled. The identifier is trimmed before sending, but the password is sent exactly as
        // typed.
        Button(
            onClick = { viewModel.login(context, identifier.trim(), password) },
            enabled = !uiState.isLoading && identifier.isNotBlank() && password.isNotBlank(),
            modifier = Modifier.fillMaxWidth().height(52.dp), shape = RoundedCornerShape(14.dp),
            colors = ButtonDefaults.buttonColors(containerColor = JtlOrange, contentColor = Color.White)
        ) {
            if (uiState.isLoading) CircularProgressIndicator(Modifier.size(20.dp), color = Color.White, strokeWidth = 2.dp)
            else Text("Masuk", fontWeight = FontWeight.Bold)
        }
        TextButton(onClick = onRegisterClick, modifier = Modifier.fillMaxWidth().padding(top = 8.dp)) {
            Text("Belum punya akun? Daftar", color = JtlNavy)
        }
    }
}

/** The blocked state of a login or registration, with the reason the tracker gave. */
@Composable
internal fun BlockedNotice(uiState: AuthUiState) {
    // Returns before drawing anything when isBlocked is false, so callers can place it at the top
    // of a form unconditionally, as LoginScreen and RegisterScreen do.
    if (!uiState.isBlocked) return
    Card(
        modifier = Modifier.fillMaxWidth().padding(bottom = 12.dp), shape = RoundedCornerShape(10.dp),
        colors = CardDefaults.cardColors(ColorError.copy(alpha = 0.08f))
    ) {
        Row(modifier = Modifier.padding(12.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Icon(Icons.Default.Block, null, tint = ColorError)
            Column {
                Text("Akun Diblokir", color = ColorError, fontWeight = FontWeight.Bold)
                // A blank blockReason, whether empty or whitespace-only, falls back to a fixed
                // message that points the user to the admin.
                Text(uiState.blockReason.ifBlank { "Hubungi admin JTL untuk informasi lebih lanjut." }, color = ColorError, fontSize = 12.sp)
            }
        }
    }
}

/** Token, konsumen id, name, phone, email and address of the account that just logged in or registered. */
internal fun saveSession(context: android.content.Context, state: AuthUiState) {
    // If either value is missing, the function ends without writing anything, so a success state
    // that lacks a token or profile saves no session, and the callers still go on to their success
    // callback.
    val token = state.token ?: return
    val profile = state.profile ?: return
    PreferenceManager(context).saveSession(token, profile)
}

/** Navy gradient with the app's name above a white card that holds the form. */
@Composable
internal fun AuthBackground(contentPadding: Dp = 24.dp, content: @Composable ColumnScope.() -> Unit) {
    // The scroll modifier sits on the outer Box, so the header texts and the card scroll as one
    // when the form is taller than the screen.
    Box(
        modifier = Modifier.fillMaxSize()
            .background(Brush.verticalGradient(listOf(JtlNavy, JtlNavyMedium)))
            .verticalScroll(rememberScrollState())
    ) {
        Column(modifier = Modifier.fillMaxWidth().padding(20.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            Spacer(Modifier.height(32.dp))
            Text("⚡ JTL Konsumen", color = Color.White, fontSize = 28.sp, fontWeight = FontWeight.Black)
            Text("Layanan listrik cepat & terpercaya", color = Color.White.copy(alpha = 0.8f), modifier = Modifier.padding(bottom = 24.dp))
            // The card fills the width inside the column's 20 dp padding. contentPadding is
            // applied inside the card: 24 dp by default, and RegisterScreen passes 0 dp.
            Card(
                modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(24.dp),
                colors = CardDefaults.cardColors(JtlSurface), elevation = CardDefaults.cardElevation(4.dp)
            ) {
                // content runs in this Column's ColumnScope, so callers can use weight and align
                // on its children; children stack top to bottom with no spacing of their own.
                Column(modifier = Modifier.padding(contentPadding), content = content)
            }
        }
    }
}
