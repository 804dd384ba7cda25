/*
 * Renders the checkout destination by feeding CheckoutScreen the current items of the passed
 * CartViewModel together with a CheckoutViewModel. On success it resets that view model, empties
 * the cart and moves to the confirmation route for the returned id.
 */
package com.melnotix.konsumenapp.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.melnotix.konsumenapp.ui.cart.CartViewModel
import com.melnotix.konsumenapp.ui.checkout.CheckoutScreen
import com.melnotix.konsumenapp.ui.checkout.CheckoutViewModel

internal class CheckoutRouteContent(
    private val cartViewModel: CartViewModel,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        val checkoutVm: CheckoutViewModel = viewModel()
        // The screen recomposes whenever the cart's item flow emits, so it always shows the
        // current list.
        val cartItems by cartViewModel.items.collectAsState()
        CheckoutScreen(
            cartItems = cartItems,
            onBack = remember(navController) { { navController.popBackStack() } },
            onSuccess = remember(checkoutVm, cartViewModel, navController) { { id: Int ->
                checkoutVm.resetSuccess()
                cartViewModel.clearCart()
                navController.navigate(Routes.konfirmasiRoute(id)) {
                    // Inclusive popUpTo removes CART and everything above it, including checkout,
                    // so Back from the confirmation screen cannot return to the finished order.
                    popUpTo(Routes.CART) { inclusive = true }
                }
            } },
            viewModel = checkoutVm
        )
    }
}
