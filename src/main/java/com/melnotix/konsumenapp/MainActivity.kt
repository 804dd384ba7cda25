/*
 * Hosts the whole Compose UI in one activity: the theme, a navigation controller, one
 * CartViewModel and a scaffold whose bottom bar switches between four tabs. Notification taps
 * arrive as intents, which onCreate and onNewIntent both store in navRequest. A LaunchedEffect
 * keyed on that state opens the intent's nav_to route and then clears it, so each stored intent is
 * handled once.
 */
package com.melnotix.konsumenapp

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Map
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Storefront
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.melnotix.konsumenapp.data.local.PreferenceManager
import com.melnotix.konsumenapp.ui.cart.CartViewModel
import com.melnotix.konsumenapp.ui.main.BottomNavItem
import com.melnotix.konsumenapp.ui.navigation.AppNavigation
import com.melnotix.konsumenapp.ui.navigation.INVOICE_NO_KEY
import com.melnotix.konsumenapp.ui.navigation.Routes
import com.melnotix.konsumenapp.ui.theme.JTLKonsumenTheme

class MainActivity : ComponentActivity() {

    /** The intent whose nav_to extra is still to be opened: the launching one, then each new one. */
    private val navRequest = mutableStateOf<Intent?>(null)

    /**
     * The order here is the order on screen, and a badge is drawn only when badgeCount is above
     * zero.
     */
    private val bottomNavItems = listOf(
        BottomNavItem("Beranda", Icons.Default.Home, Routes.HOME),
        BottomNavItem("Marketplace", Icons.Default.Storefront, Routes.MARKETPLACE),
        BottomNavItem("Peta", Icons.Default.Map, Routes.MAP),
        BottomNavItem("Profil", Icons.Default.Person, Routes.PROFILE),
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        navRequest.value = intent
        setContent {
            JTLKonsumenTheme {
                val navController = rememberNavController()
                // One cart for the activity, shared by the services, cart and checkout screens.
                val cartViewModel: CartViewModel = viewModel()
                val backStack by navController.currentBackStackEntryAsState()
                // This is null until the graph has its first destination, and the bar stays hidden
                // while it is null or on the login and register screens.
                val route = backStack?.destination?.route
                Scaffold(
                    bottomBar = {
                        if (route != null && route != Routes.LOGIN && route != Routes.REGISTER) {
                            NavigationBar {
                                // A tab shows as selected only when the current route is exactly
                                // its route, so a screen pushed on top of a tab leaves no tab
                                // selected.
                                bottomNavItems.forEach { item ->
                                    NavigationBarItem(
                                        selected = route == item.route,
                                        onClick = { navigateTab(navController, item.route) },
                                        icon = {
                                            BadgedBox(badge = { if (item.badgeCount > 0) Badge { Text("${item.badgeCount}") } }) {
                                                Icon(item.icon, contentDescription = null)
                                            }
                                        },
                                        label = { Text(item.label) }
                                    )
                                }
                            }
                        }
                    }
                ) { padding ->
                    AppNavigation(navController, cartViewModel, Modifier.padding(padding).consumeWindowInsets(padding))
                    // After AppNavigation, so its graph is set before a notification's route opens.
                    LaunchedEffect(navRequest.value) {
                        navRequest.value?.let { openNavTo(navController, it) }
                        // Clearing the key reruns the effect with null, which does nothing, and
                        // lets the next intent change the key again.
                        navRequest.value = null
                    }
                }
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Keeps getIntent pointing at the newest intent as well.
        setIntent(intent)
        navRequest.value = intent
    }

    /**
     * Switches tabs while keeping each tab's back stack: everything above Home is popped with its
     * state saved, and the chosen tab's saved stack is restored. For example, from a detail screen
     * opened in Marketplace, tapping Peta leaves Home then Map, and tapping Marketplace again
     * brings the detail screen back. launchSingleTop stops a second copy when the current tab is
     * tapped again.
     */
    private fun navigateTab(navController: NavHostController, route: String) {
        navController.navigate(route) {
            popUpTo(Routes.HOME) { saveState = true }
            launchSingleTop = true
            restoreState = true
        }
    }

    /** Opens the route that a notification names (nav_to), for a logged-in user; an invoice with its number. */
    private fun openNavTo(navController: NavHostController, intent: Intent) {
        val route = intent.getStringExtra("nav_to") ?: return
        // A logged-out user's request is dropped, not deferred, because the caller clears
        // navRequest either way.
        if (!PreferenceManager(this).isLoggedIn()) return
        navController.navigate(route) { launchSingleTop = true }
        intent.getStringExtra("invoice_no")?.takeIf { it.isNotBlank() }?.let {
            // navigate has already made the target the current entry, so the number lands in that
            // screen's saved state under INVOICE_NO_KEY. A missing or blank number is not set.
            navController.currentBackStackEntry?.savedStateHandle?.set(INVOICE_NO_KEY, it)
        }
    }
}
