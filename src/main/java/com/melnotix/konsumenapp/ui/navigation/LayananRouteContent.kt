/*
 * Renders the service list destination by giving LayananScreen the CartViewModel passed to this
 * class, so items it adds go to that cart, and by turning its cart button into a push of the CART
 * route.
 */
package com.melnotix.konsumenapp.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.melnotix.konsumenapp.ui.cart.CartViewModel
import com.melnotix.konsumenapp.ui.layanan.LayananScreen

internal class LayananRouteContent(
    private val cartViewModel: CartViewModel,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        LayananScreen(
            cartViewModel = cartViewModel,
            onCartClick = remember(navController) { { navController.navigate(Routes.CART) } }
        )
    }
}
