/*
 * Builds the app's navigation graph and uses the stored login flag to start on either the login or
 * the home screen. Each route maps to a screen composable that gets the shared NavHostController
 * for moving on. The service, cart and checkout routes share the one CartViewModel passed in.
 * Per-screen view models come from viewModel() inside each destination, so each lives with its own
 * back stack entry.
 */
package com.melnotix.konsumenapp.ui.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.navArgument

import com.melnotix.konsumenapp.data.local.PreferenceManager
import com.melnotix.konsumenapp.ui.auth.AuthViewModel
import com.melnotix.konsumenapp.ui.auth.LoginScreen
import com.melnotix.konsumenapp.ui.cart.CartViewModel
import com.melnotix.konsumenapp.ui.map.MapViewModel
import com.melnotix.konsumenapp.ui.map.OrderTrackingScreen
import com.melnotix.konsumenapp.ui.marketplace.MarketplaceViewModel

@Composable
fun AppNavigation(
    navController: NavHostController,
    cartViewModel: CartViewModel,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    // A new PreferenceManager is built from the current context on every recomposition, and the
    // marketplace route uses the same instance.
    val preferenceManager = PreferenceManager(context)
    val startDestination = if (preferenceManager.isLoggedIn()) Routes.HOME else Routes.LOGIN

    NavHost(
        navController = navController,
        startDestination = startDestination,
        modifier = modifier
    ) {
        composable(Routes.LOGIN) {
            val authViewModel: AuthViewModel = viewModel()
            // After login, the app navigates home and pops the login entry inclusively, so Back
            // from home does not return to the login screen.
            LoginScreen(
                onLoginSuccess = { navController.navigate(Routes.HOME) { popUpTo(Routes.LOGIN) { inclusive = true } } },
                onRegisterClick = { navController.navigate(Routes.REGISTER) },
                viewModel = authViewModel
            )
        }
        composable(Routes.REGISTER) {
            RegisterContent(navController = navController)
        }
        composable(Routes.HOME) {
            // The helper returns a content lambda, which is invoked right away with this
            // destination's animated scope and back stack entry.
            HomeRouteContent(context, navController = navController)(this, it)
        }
        composable(Routes.LAYANAN) {
            // Passing the same cartViewModel here and to the cart and checkout routes keeps one
            // cart state across all three screens.
            LayananRouteContent(cartViewModel = cartViewModel, navController = navController)(this, it)
        }
        composable(Routes.CART) {
            CartRouteContent(cartViewModel = cartViewModel, navController = navController)(this, it)
        }
        composable(Routes.CHECKOUT) {
            CheckoutRouteContent(cartViewModel = cartViewModel, navController = navController)(this, it)
        }
        composable(
            route = Routes.KONFIRMASI,
            arguments = listOf(navArgument("orderId") { type = NavType.IntType })
        ) {
            KonfirmasiContent(navController = navController)
        }
        composable(Routes.INVOICE) {
            InvoiceContent(navController = navController)
        }
        composable(Routes.MAP) {
            MapContent()
        }
        // The orderId is read as an Int, and if the arguments bundle is null the screen gets 0.
        composable(
            route = Routes.ORDER_TRACKING,
            arguments = listOf(navArgument("orderId") { type = NavType.IntType })
        ) { backStackEntry ->
            val orderId = backStackEntry.arguments?.getInt("orderId") ?: 0
            val mapViewModel: MapViewModel = viewModel()
            OrderTrackingScreen(
                orderId = orderId,
                onBack = { navController.popBackStack() },
                viewModel = mapViewModel
            )
        }
        composable(Routes.MARKETPLACE) {
            val marketVm: MarketplaceViewModel = viewModel()
            // Keyed on Unit, this runs once each time the destination enters composition. A stored
            // id of 42 becomes currentUserId 42, while 0 or below becomes null.
            LaunchedEffect(Unit) {
                setCurrentUserId(marketVm, preferenceManager)
            }
            MarketplaceContent(preferenceManager = preferenceManager)
        }
        composable(Routes.PROFILE) {
            ProfileContent(navController = navController)
        }
        composable(Routes.AI_ASSISTANT) {
            AiAssistantContent()
        }
    }
}
