/*
 * Shows the maps link inside a white rounded card, with two equal-width buttons below it. Both
 * click handlers are remembered with only `context` as the key, and each reads `mapsLink.value`
 * when clicked, so a changed link takes effect without rebuilding them. The outlined button runs
 * whatever `openMapsLinkFunction` returns, and the filled button opens the link itself.
 */
package com.melnotix.konsumenapp.ui.konfirmasi

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/** Content shown inside the AnimatedVisibility of the confirmation screen once a maps link exists. */
@Composable
internal fun AnimatedVisibilityScope.KonfirmasiAnimatedContent(
    mapsLink: MutableState<String?>,
    context: Context
) = Column(
    modifier = Modifier.padding(top = 10.dp),
    horizontalAlignment = Alignment.Start
) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(10.dp),
        color = Color.White
    ) { MapsLinkContent(mapsLink) }
    Spacer(modifier = Modifier.height(8.dp))
    // Both buttons use `weight(1F)` in this row, so they split the width evenly after the 8dp gap.
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top
    ) {
        // Passing the state holder rather than its value keeps this remembered handler from going
        // stale when the link changes.
        val mapsLinkOpener = remember(context) {
            openMapsLinkFunction(mapsLink, context)
        }
        OutlinedButton(
            modifier = Modifier
                .weight(1F)
                .height(44.dp),
            onClick = mapsLinkOpener,
            shape = RoundedCornerShape(12.dp),
        ) { KonfirmasiOutlinedLabel() }
        // The lambda captures the `MutableState`, so a later change to the link is still seen when
        // it is clicked.
        val openMapsLink = remember(context) {
            {
                val link = mapsLink.value
                // With no link, clicking does nothing and no intent is sent.
                if (link != null) {
                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
                }
            }
        }
        // The explicit container color replaces the theme's default for this button only.
        Button(
            modifier = Modifier
                .weight(1F)
                .height(44.dp),
            onClick = openMapsLink,
            shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = Color(0xFF1A73E8),
            ),
        ) { KonfirmasiButtonLabel() }
    }
}
