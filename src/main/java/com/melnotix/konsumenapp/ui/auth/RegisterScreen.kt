/*
 * Hosts the registration form's state and hands it to RegisterScreenColumnContent. The screen
 * itself owns six input values, their six error slots and two visibility flags, and passes all of
 * them down along with the view model and the focus manager. Success is handled as in login: the
 * session is saved, the view model is reset, and onRegisterSuccess is called.
 */
package com.melnotix.konsumenapp.ui.auth

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.melnotix.konsumenapp.ui.theme.JtlNavy

// ─────────────────────────────────────────────────────────────────
// Register Screen: holds the form's states for RegisterScreenColumnContent
// ─────────────────────────────────────────────────────────────────
@Composable
fun RegisterScreen(
    onRegisterSuccess: () -> Unit,
    onBack: () -> Unit,
    vm: AuthViewModel = viewModel()
) {
    val uiState = vm.uiState.collectAsState()
    val context = LocalContext.current
    val name = remember { mutableStateOf("") }
    val phone = remember { mutableStateOf("") }
    val email = remember { mutableStateOf("") }
    val address = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val confirmPwd = remember { mutableStateOf("") }
    // The six remember calls always run in the same order, so each slot keeps its own state across
    // recompositions. The index mapping is name 0, phone 1, email 2, address 3, password 4,
    // confirmation 5, and changing the count or order would mix up the remembered values.
    val errors = List(6) { remember { mutableStateOf<String?>(null) } }
    val showPassword = remember { mutableStateOf(false) }
    val showConfirm = remember { mutableStateOf(false) }

    // Reads through uiState.value because uiState is the State object here, which is also what
    // RegisterScreenColumnContent receives.
    LaunchedEffect(uiState.value.isSuccess) {
        if (uiState.value.isSuccess) {
            saveSession(context, uiState.value)
            vm.reset()
            onRegisterSuccess()
        }
    }

    // Passes 0 dp, so AuthBackground adds no inner padding around the notice, the form and the
    // sign-in link.
    AuthBackground(contentPadding = 0.dp) {
        BlockedNotice(uiState.value)
        RegisterScreenColumnContent(
            vm = vm, focusMgr = LocalFocusManager.current, context = context, uiState = uiState,
            name = name, nameErr = errors[0], phone = phone, phoneErr = errors[1],
            email = email, emailErr = errors[2], address = address, addressErr = errors[3],
            password = password, pwdErr = errors[4], showPassword = showPassword,
            confirmPwd = confirmPwd, confirmErr = errors[5], showConfirm = showConfirm,
        )
        TextButton(onClick = onBack, modifier = Modifier.fillMaxWidth().padding(bottom = 12.dp)) {
            Text("Sudah punya akun? Masuk", color = JtlNavy)
        }
    }
}
