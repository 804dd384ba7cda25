/*
 * Holds the composables the navigation graph draws for each route, plus helpers for sending the
 * user to login. Each one wires a screen's callbacks to NavHostController calls. Register success,
 * logout and account deletion pop the whole graph, so back cannot return to the screens before.
 * The confirmation and invoice contents read their input from the back stack entry current at
 * first composition.
 */
package com.melnotix.konsumenapp.ui.navigation

import android.content.Context
import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.melnotix.konsumenapp.data.local.PreferenceManager
import com.melnotix.konsumenapp.ui.ai.AiAssistantScreen
import com.melnotix.konsumenapp.ui.auth.AuthViewModel
import com.melnotix.konsumenapp.ui.auth.RegisterScreen
import com.melnotix.konsumenapp.ui.invoice.InvoiceScreen
import com.melnotix.konsumenapp.ui.konfirmasi.KonfirmasiScreen
import com.melnotix.konsumenapp.ui.map.MapDashboardScreen
import com.melnotix.konsumenapp.ui.marketplace.MarketplaceScreen
import com.melnotix.konsumenapp.ui.profile.ProfileScreen

/** Key of the invoice number that MainActivity hands the invoice route, e.g. from a notification. */
const val INVOICE_NO_KEY = "invoice_no"

/** To login with nothing left behind it on the back stack. */
fun NavHostController.navigateAuthClearBackStack() {
    // popUpTo the graph id with inclusive removes every entry, so login is left alone on the
    // stack.
    navigate(Routes.LOGIN) { popUpTo(graph.id) { inclusive = true } }
}

/** The start-up check of home: a blocked device gets the blocked state. */
internal fun runAuthEffect(context: Context, authVm: AuthViewModel) = authVm.checkBlockedOnStart(context)

@Composable
internal fun RegisterContent(navController: NavHostController) {
    RegisterScreen(
        onRegisterSuccess = { navController.navigate(Routes.HOME) { popUpTo(navController.graph.id) { inclusive = true } } },
        onBack = { navController.popBackStack() }
    )
}

@Composable
internal fun KonfirmasiContent(navController: NavHostController) {
    // Read once: while leaving, the current entry is already the next screen's.
    val orderId = remember { navController.currentBackStackEntry?.arguments?.getInt("orderId") ?: 0 }
    // A missing orderId becomes 0. onHome pops up to and including the existing HOME before adding
    // a new one, so only one HOME stays.
    KonfirmasiScreen(orderId = orderId, onHome = { navController.navigate(Routes.HOME) { popUpTo(Routes.HOME) { inclusive = true } } })
}

@Composable
internal fun InvoiceContent(navController: NavHostController) {
    // Remembered for the same reason as in KonfirmasiContent: later reads could return the next
    // screen's entry.
    val entry = remember { navController.currentBackStackEntry }
    // With no entry, nothing is drawn. Collecting the flow lets a number stored later under
    // INVOICE_NO_KEY update the screen.
    val invoiceNo by (entry?.savedStateHandle?.getStateFlow<String?>(INVOICE_NO_KEY, null) ?: return).collectAsState()
    InvoiceScreen(onBack = { navController.popBackStack() }, invoiceNo = invoiceNo)
}

@Composable
internal fun MapContent() {
    MapDashboardScreen()
}

@Composable
internal fun MarketplaceContent(preferenceManager: PreferenceManager) {
    // viewModel() returns the instance owned by the ViewModelStoreOwner in scope, so it survives
    // recomposition.
    MarketplaceScreen(viewModel())
}

@Composable
internal fun ProfileContent(navController: NavHostController) {
    ProfileScreen(
        onLogout = { navController.navigateAuthClearBackStack() },
        onAccountDeleted = { navController.navigateAuthClearBackStack() },
        onTrack = { navController.navigate(Routes.orderTrackingRoute(it)) }
    )
}

@Composable
internal fun AiAssistantContent() {
    // Back goes through the dispatcher, so registered back callbacks run as they would for system
    // back. With no owner, onBack does nothing.
    val dispatcher = LocalOnBackPressedDispatcherOwner.current?.onBackPressedDispatcher
    AiAssistantScreen(onBack = { dispatcher?.onBackPressed() })
}
