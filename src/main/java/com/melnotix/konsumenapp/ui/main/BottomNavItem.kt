package com.melnotix.konsumenapp.ui.main

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * BottomNavItem — mendeskripsikan satu tab bottom nav.
 */
data class BottomNavItem(
    val label:    String,
    val icon:     ImageVector,
    val route:    String,
    val badgeCount: Int = 0,
)
