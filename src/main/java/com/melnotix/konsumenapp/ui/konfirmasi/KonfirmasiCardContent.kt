/*
 * Draws a location-sharing card inside a confirmation screen's column: a header, a button that
 * starts a location request through a permission launcher, a fading status message and a fading
 * maps-link preview. The class keeps no state of its own. It reads and passes on MutableState
 * holders owned by its caller, so the card recomposes whenever isGettingLoc, locStatus or mapsLink
 * change. Content extends ColumnScope, so it can only be called from inside a Column's content
 * lambda.
 */
package com.melnotix.konsumenapp.ui.konfirmasi

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.melnotix.konsumenapp.ui.theme.JtlNavy
import com.melnotix.konsumenapp.ui.theme.JtlNavyMedium
import com.melnotix.konsumenapp.ui.theme.JtlOrange

/**
 * The launcher and the three state holders are shared with the caller, and the request started
 * from the button writes results back through them.
 */
class KonfirmasiCardContent(
    private val locationPermLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    private val isGettingLoc: MutableState<Boolean>,
    private val locStatus: MutableState<String>,
    private val mapsLink: MutableState<String?>,
    private val context: Context
) {
    @Composable
    fun ColumnScope.Content() {
        // The background comes before the padding in the modifier chain, so the faint gradient and
        // rounded shape cover the 16dp inset area too.
        Column(
            modifier = Modifier.fillMaxWidth()
                .background(Brush.horizontalGradient(listOf(JtlNavy.copy(0.07f), JtlNavyMedium.copy(0.05f))), RoundedCornerShape(16.dp))
                .padding(16.dp)
        ) {
            // Header
            Row(verticalAlignment = Alignment.CenterVertically) {
                // A null contentDescription marks the icon as decorative for accessibility
                // services.
                Icon(Icons.Default.LocationOn, null, Modifier.size(22.dp), JtlOrange)
                Spacer(Modifier.width(8.dp))
                Column {
                    Text("Bagikan Lokasi Anda", fontSize = 14.sp, fontWeight = FontWeight.Bold)
                    Text(
                        "Dapatkan link Google Maps agar teknisi mudah menemukan lokasi",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
            }

            Spacer(Modifier.height(12.dp))

            // Tombol get GPS
            Button(
                onClick = remember(locationPermLauncher) { requestLocationClick(locationPermLauncher, isGettingLoc, locStatus) },
                modifier = Modifier.fillMaxWidth().height(50.dp),
                enabled = !isGettingLoc.value,
                shape = RoundedCornerShape(13.dp),
                colors = ButtonDefaults.buttonColors(containerColor = JtlNavy)
            ) {
                // The label reads the same isGettingLoc state that disables the button, so the
                // text and the enabled flag switch together. The onClick lambda is only rebuilt
                // when the launcher changes. It captures state holders rather than their values,
                // so it still sees later updates.
                ButtonLabel(isGettingLoc)
            }

            // Status lokasi
            AnimatedVisibility(
                locStatus.value.isNotBlank(),
                enter = fadeIn(), exit = fadeOut()
            ) {
                // Hidden while locStatus.value is empty or only whitespace, because the check is
                // isNotBlank.
                LocStatusMessage(locStatus)
            }

            // Maps link preview
            AnimatedVisibility(
                mapsLink.value != null,
                enter = fadeIn(), exit = fadeOut()
            ) {
                // Only null hides the preview, so an empty link string would still show it.
                KonfirmasiAnimatedContent(mapsLink, context)
            }
        }
    }
}
