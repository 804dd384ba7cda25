/*
 * Renders the cart destination by giving CartScreen the CartViewModel passed to this class and
 * turning its back and checkout callbacks into calls on the held NavHostController.
 */
package com.melnotix.konsumenapp.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.melnotix.konsumenapp.ui.cart.CartScreen
import com.melnotix.konsumenapp.ui.cart.CartViewModel

internal class CartRouteContent(
    private val cartViewModel: CartViewModel,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Each callback is remembered keyed on navController, so recomposition reuses the same
        // lambda until the controller changes.
        CartScreen(
            viewModel = cartViewModel,
            onBack = remember(navController) { { navController.popBackStack() } },
            onCheckout = remember(navController) { { navController.navigate(Routes.CHECKOUT) } }
        )
    }
}
