/*
 * Draws the shared Material 3 top bar: a bold title, white text and icons on JtlNavy, and caller
 * actions in the trailing row. The back arrow, labelled "Kembali" for accessibility, appears only
 * when onBack is non-null. Callers pass actions as a trailing lambda, e.g. the map dashboard's
 * refresh button.
 */
package com.melnotix.konsumenapp.ui.theme

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight

/** The navy top bar of the screens, with a back arrow when onBack is given. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun JtlTopBar(title: String, onBack: (() -> Unit)? = null, actions: @Composable RowScope.() -> Unit = {}) {
    // The opt-in above is needed because TopAppBar is marked experimental in Material 3.
    TopAppBar(
        title = { Text(title, fontWeight = FontWeight.Bold) },
        navigationIcon = {
            if (onBack != null) IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Kembali") }
        },
        actions = actions,
        colors = TopAppBarDefaults.topAppBarColors(
            containerColor = JtlNavy,
            titleContentColor = Color.White,
            navigationIconContentColor = Color.White,
            actionIconContentColor = Color.White
        )
    )
}
