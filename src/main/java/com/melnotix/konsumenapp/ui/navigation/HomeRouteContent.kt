/*
 * Renders the home destination and enforces account blocking on top of it. An AuthViewModel
 * exposes the auth state, and a one-time effect runs runAuthEffect with it. Whenever that state
 * reports a blocked account, a dialog that cannot be dismissed is drawn over HomeScreen. Its only
 * action logs out and then navigates to the auth flow with the back stack cleared. HomeScreen's
 * three callbacks push the service, invoice and AI assistant routes.
 */
package com.melnotix.konsumenapp.ui.navigation

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PersonOff
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.melnotix.konsumenapp.ui.auth.AuthViewModel
import com.melnotix.konsumenapp.ui.home.HomeScreen

internal class HomeRouteContent(
    private val context: Context,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        val authVm: AuthViewModel = viewModel()
        val authState by authVm.uiState.collectAsState()
        // Keyed on Unit, the effect starts once when this destination enters composition and is
        // not restarted by recomposition.
        LaunchedEffect(Unit) { runAuthEffect(context, authVm) }
        if (authState.isBlocked) {
            // onDismissRequest does nothing, so back presses and outside taps cannot close the
            // dialog; a blank blockReason falls back to the default message.
            AlertDialog(
                onDismissRequest = {},
                icon = { Icon(Icons.Default.PersonOff, contentDescription = null) },
                title = { Text("Akun Diblokir") },
                text = {
                    Text(
                        authState.blockReason.ifBlank {
                            "Akun Anda telah diblokir. Hubungi admin JTL untuk informasi lebih lanjut."
                        }
                    )
                },
                confirmButton = {
                    TextButton(onClick = { authVm.logout { navController.navigateAuthClearBackStack() } }) {
                        Text("Keluar")
                    }
                },
            )
        }
        HomeScreen(
            onLayanan = remember(navController) { { navController.navigate(Routes.LAYANAN) } },
            onInvoice = remember(navController) { { navController.navigate(Routes.INVOICE) } },
            onAi = remember(navController) { { navController.navigate(Routes.AI_ASSISTANT) } }
        )
    }
}
