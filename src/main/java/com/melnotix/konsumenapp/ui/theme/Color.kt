/*
 * Defines the app's fixed palette as top-level Compose Color constants written as 0xAARRGGBB
 * values. Theme.kt maps these into Material 3 light and dark colour schemes, and the gradient pair
 * reuses existing entries.
 */
package com.melnotix.konsumenapp.ui.theme

import androidx.compose.ui.graphics.Color

// ── Primary ──
val JtlOrange = Color(0xFF00B4D8)
val JtlOrangeDark = Color(0xFF0077B6)
val JtlOrangeLight = Color(0xFF90E0EF)
/**
 * Same RGB as JtlOrange but with a low alpha byte, so it draws as a translucent tint.
 */
val JtlOrangeGlow = Color(0x1A00B4D8)

// ── Secondary Navy ──
val JtlNavy = Color(0xFF023E8A)
val JtlNavyMedium = Color(0xFF03045E)
val JtlNavyLight = Color(0xFFCAF0F8)

// ── Accent ──
val JtlGold = Color(0xFFFFB703)
val JtlBlue = Color(0xFF4895EF)

// ── Neutral ──
val JtlBackground = Color(0xFFF8F9FA)
val JtlSurface = Color(0xFFFFFFFF)
val JtlSurfaceCard = Color(0xFFFDFDFD)
val JtlBorder = Color(0xFFE9ECEF)
val JtlDivider = Color(0xFFF1F3F5)

// ── Text ──
val JtlTextPrimary = Color(0xFF1B263B)
val JtlTextSecondary = Color(0xFF526D82)
val JtlTextHint = Color(0xFF9DB2BF)

// ── Semantic ──
val ColorSuccess = Color(0xFF2DCE89)
val ColorWarning = Color(0xFFFB6340)
val ColorError = Color(0xFFF5365C)
val ColorInfo = Color(0xFF11CDEF)

// ── Gradients ──
val GradientStart = JtlOrange
val GradientEnd = JtlBlue
