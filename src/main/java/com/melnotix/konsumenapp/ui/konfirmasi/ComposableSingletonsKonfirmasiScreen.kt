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
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

// Shared composable lambdas of the confirmation screen, created once with fixed group keys. The ones
// with a scope receiver are plain composable lambdas: the Compose compiler already makes each block a
// composable lambda, and wrapped once more it fails Kotlin's arity check as a Function3.
@Suppress("UNCHECKED_CAST", "ObjectPropertyName")
object `ComposableSingletons$KonfirmasiScreenKt` {
  /**
   * Takes the composer and changed-bits Int. Untracked because the block captures nothing, so one
   * shared instance serves every recomposition without invalidation.
   */
  internal val lambda_1: Function2<Composer, Int, Unit> = composableLambdaInstance(
    key = 620393633,
    tracked = false,
    block = @Composable fun() {
      Icon(
        imageVector = Icons.Filled.AccessTime,
        contentDescription = null,
      )
    },
  ) as Function2<Composer, Int, Unit>

  internal val lambda_2: Function2<Composer, Int, Unit> = composableLambdaInstance(
    key = 527385152,
    tracked = false,
    block = @Composable fun() {
      Text(text = "Menunggu")
    },
  ) as Function2<Composer, Int, Unit>

  /**
   * Same icon as lambda_1, but with a RowScope receiver so it fits slots whose content is laid out
   * in a Row.
   */
  internal val lambda_3: @Composable RowScope.() -> Unit = @Composable fun RowScope.() {
      Icon(
        imageVector = Icons.Filled.AccessTime,
        contentDescription = null,
      )
    }

  internal val lambda_4: @Composable RowScope.() -> Unit = @Composable fun RowScope.() {
      Text(text = "Menunggu Konfirmasi")
    }

  /**
   * Style and color come from MaterialTheme when composed, so theme changes still apply even
   * though this lambda instance is shared.
   */
  internal val lambda_5: @Composable ColumnScope.() -> Unit = @Composable fun ColumnScope.() {
      Text(
        text = "Dengan melakukan booking, berarti Anda menyetujui syarat dan ketentuan Servis Kilat Nusantara.",
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
      )
    }

  internal val lambda_6: @Composable RowScope.() -> Unit = @Composable fun RowScope.() {
      // Color(Long) reads the literal as packed ARGB bits, not as a plain integer channel value.
      CircularProgressIndicator(
        modifier = Modifier.size(20.dp),
        strokeWidth = 2.dp,
        color = Color(4294967295),
      )
      // Keeps the 20dp indicator apart from its label. The check icon's row below uses 18dp with a
      // 4dp gap.
      Spacer(modifier = Modifier.width(8.dp))
      Text(text = "Memproses...")
    }

  internal val lambda_7: @Composable RowScope.() -> Unit = @Composable fun RowScope.() {
      Icon(
        imageVector = Icons.Filled.Check,
        contentDescription = null,
        modifier = Modifier.size(18.dp),
      )
      Spacer(modifier = Modifier.width(4.dp))
      Text(text = "Konfirmasi & Booking")
    }
}
