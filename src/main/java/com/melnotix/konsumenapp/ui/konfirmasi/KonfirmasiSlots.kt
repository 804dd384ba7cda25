/*
 * Holds fixed composable lambdas for the booking confirmation screen: an icon and label for a
 * waiting chip, the contents for waiting, sending and confirm buttons, and a terms notice. Lambdas
 * with a RowScope receiver can be passed straight to Row-based content slots such as a button's,
 * and the ColumnScope one to Column-based slots. Nothing here holds state, and the caller decides
 * which button content to show. As object properties, each lambda is built once and the same
 * instance is passed on every recomposition.
 */
package com.melnotix.konsumenapp.ui.konfirmasi

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccessTime
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

// Shared composable lambdas of the confirmation screen's chip, notice and buttons, created once.
object KonfirmasiSlots {
  /**
   * A null contentDescription gives the icon no accessibility label, so the label slot carries the
   * meaning.
   */
  internal val waitingChipIcon: @Composable () -> Unit = @Composable fun() {
      Icon(
        imageVector = Icons.Filled.AccessTime,
        contentDescription = null,
      )
    }

  internal val waitingChipLabel: @Composable () -> Unit = @Composable fun() {
      Text(text = "Menunggu")
    }

  /**
   * Same icon as waitingChipIcon, but with a RowScope receiver so it fits slots whose content is
   * laid out in a Row.
   */
  internal val waitingButtonIcon: @Composable RowScope.() -> Unit = @Composable fun RowScope.() {
      Icon(
        imageVector = Icons.Filled.AccessTime,
        contentDescription = null,
      )
    }

  internal val waitingButtonLabel: @Composable RowScope.() -> Unit = @Composable fun RowScope.() {
      Text(text = "Menunggu Konfirmasi")
    }

  /**
   * MaterialTheme is read when the lambda is composed, so the style and colour follow the theme in
   * effect at that point.
   */
  internal val termsNotice: @Composable ColumnScope.() -> Unit = @Composable fun ColumnScope.() {
      Text(
        text = "Dengan melakukan booking, berarti Anda menyetujui syarat dan ketentuan Servis Kilat Nusantara.",
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
      )
    }

  internal val sendingButtonContent: @Composable RowScope.() -> Unit = @Composable fun RowScope.() {
      // The colour is fixed white rather than taken from the theme.
      CircularProgressIndicator(
        modifier = Modifier.size(20.dp),
        strokeWidth = 2.dp,
        color = Color.White,
      )
      // Puts 8dp between the 20dp indicator and the text.
      Spacer(modifier = Modifier.width(8.dp))
      Text(text = "Memproses...")
    }

  internal val confirmButtonContent: @Composable RowScope.() -> Unit = @Composable fun RowScope.() {
      // Shrunk to 18dp, with a 4dp gap before the label.
      Icon(
        imageVector = Icons.Filled.Check,
        contentDescription = null,
        modifier = Modifier.size(18.dp),
      )
      Spacer(modifier = Modifier.width(4.dp))
      Text(text = "Konfirmasi & Booking")
    }
}
