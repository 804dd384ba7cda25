/*
 * Shared building blocks for the auth and profile forms. JtlTextField is a styled outlined text
 * field. ErrorMessage and RegisterButtonLabel both read a State<AuthUiState>, one to show the
 * error banner and one to swap the button label for a spinner while loading. validateForm checks
 * all six registration fields at once: it writes each field's message into the MutableState the
 * caller passes in and returns true only when every message is null. The caller can then bind
 * those states to a field's isError and supportingText. PasswordStrengthBar scores a password from
 * 0 to 5 and shows the score as a coloured bar with a label.
 */
package com.melnotix.konsumenapp.ui.auth

import android.util.Patterns
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Error
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.melnotix.konsumenapp.ui.theme.ColorError
import com.melnotix.konsumenapp.ui.theme.ColorSuccess
import com.melnotix.konsumenapp.ui.theme.ColorWarning
import com.melnotix.konsumenapp.ui.theme.JtlBorder
import com.melnotix.konsumenapp.ui.theme.JtlOrange
import com.melnotix.konsumenapp.ui.theme.JtlTextSecondary

// ─────────────────────────────────────────────────────────────────
// Text field shared by the auth and profile forms
// ─────────────────────────────────────────────────────────────────
@Composable
fun JtlTextField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    leadingIcon: ImageVector,
    modifier: Modifier = Modifier,
    placeholder: String? = null,
    trailingIcon: ImageVector? = null,
    onTrailingTap: () -> Unit = {},
    visualTransformation: VisualTransformation = VisualTransformation.None,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    keyboardActions: KeyboardActions = KeyboardActions.Default,
    isError: Boolean = false,
    supportingText: String? = null,
    maxLines: Int = 1,
) {
    // Placeholder, trailing icon and supporting text are only passed as slots when given; null
    // leaves that slot empty. The trailing icon always has the content description "Tampilkan
    // password", whatever icon is used. The field is single-line only when maxLines is 1, and the
    // caller's modifier is extended with fillMaxWidth.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(label) },
        placeholder = placeholder?.let { { Text(it, color = JtlTextSecondary) } },
        leadingIcon = { Icon(leadingIcon, null, tint = JtlOrange) },
        trailingIcon = trailingIcon?.let { { IconButton(onClick = onTrailingTap) { Icon(it, "Tampilkan password") } } },
        visualTransformation = visualTransformation,
        keyboardOptions = keyboardOptions,
        keyboardActions = keyboardActions,
        isError = isError,
        supportingText = supportingText?.let { { Text(it) } },
        singleLine = maxLines == 1,
        maxLines = maxLines,
        shape = RoundedCornerShape(14.dp),
        colors = OutlinedTextFieldDefaults.colors(focusedBorderColor = JtlOrange, unfocusedBorderColor = JtlBorder),
        modifier = modifier.fillMaxWidth(),
    )
}

/** The view model's error as a banner; empty while there is none. */
@Composable
fun ErrorMessage(uiState: State<AuthUiState>) {
    // An early return leaves this composable drawing nothing while there is no error.
    val error = uiState.value.error ?: return
    Card(
        modifier = Modifier.fillMaxWidth().padding(bottom = 12.dp), shape = RoundedCornerShape(10.dp),
        colors = CardDefaults.cardColors(ColorError.copy(alpha = 0.08f))
    ) {
        Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Default.Error, null, tint = ColorError, modifier = Modifier.size(16.dp))
            Spacer(Modifier.width(6.dp))
            Text(error, color = ColorError, style = MaterialTheme.typography.bodySmall)
        }
    }
}

/**
 * Sets each field's error and returns whether all pass: every field filled, a phone number of 9 to
 * 15 digits, a valid email, a password of at least 6 characters and a confirmation equal to it.
 */
fun validateForm(
    name: MutableState<String>, nameErr: MutableState<String?>,
    phone: MutableState<String>, phoneErr: MutableState<String?>,
    email: MutableState<String>, emailErr: MutableState<String?>,
    address: MutableState<String>, addressErr: MutableState<String?>,
    password: MutableState<String>, pwdErr: MutableState<String?>,
    confirmPwd: MutableState<String>, confirmErr: MutableState<String?>,
): Boolean {
    // The phone check uses the trimmed input with one leading + removed. For example,
    // "+621234567890" gives 12 digits and passes, but "0812-3456" fails because '-' is not a
    // digit.
    val digits = phone.value.trim().removePrefix("+")
    // Every field is checked on every call rather than stopping at the first failure, so all
    // errors show together and an error that has been fixed is reset to null.
    nameErr.value = if (name.value.isBlank()) "Nama wajib diisi" else null
    phoneErr.value = when {
        phone.value.isBlank() -> "Nomor HP wajib diisi"
        !digits.all { it.isDigit() } || digits.length !in 9..15 -> "Nomor HP tidak valid"
        else -> null
    }
    emailErr.value = when {
        email.value.isBlank() -> "Email wajib diisi"
        // The email is trimmed before it is matched against the platform's EMAIL_ADDRESS pattern.
        !Patterns.EMAIL_ADDRESS.matcher(email.value.trim()).matches() -> "Format email tidak valid"
        else -> null
    }
    addressErr.value = if (address.value.isBlank()) "Alamat wajib diisi" else null
    // Length is counted on the password as typed, without trimming, and length is the only rule.
    pwdErr.value = if (password.value.length < 6) "Password minimal 6 karakter" else null
    // Confirmation must equal the password exactly, including case and spaces.
    confirmErr.value = if (confirmPwd.value != password.value) "Konfirmasi password tidak sama" else null
    // True only when all six error states are null after the checks above.
    return listOf(nameErr, phoneErr, emailErr, addressErr, pwdErr, confirmErr).all { it.value == null }
}

/** Strength from length, digits, mixed case and symbols: Lemah, Sedang or Kuat. */
@Composable
fun PasswordStrengthBar(password: String, modifier: Modifier = Modifier) {
    // Each true condition adds 1 point. For example, "abc123" scores 2 (at least 6 characters and
    // has a digit), while "Abcdef12!" scores 4 (at least 6 characters, a digit, mixed case and a
    // symbol). Any character that is not a letter or digit, including a space, counts as a symbol.
    val score = listOf(
        password.length >= 6, password.length >= 10, password.any { it.isDigit() },
        password.any { it.isUpperCase() } && password.any { it.isLowerCase() }, password.any { !it.isLetterOrDigit() },
    ).count { it }
    // Scores 0 to 2 are Lemah, 3 is Sedang, and 4 or 5 is Kuat.
    val (label, color) = when {
        score <= 2 -> "Lemah" to ColorError
        score <= 3 -> "Sedang" to ColorWarning
        else -> "Kuat" to ColorSuccess
    }
    Column(modifier = modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        // The bar fills score/5 of its width, so a score of 2 shows 40%.
        LinearProgressIndicator(progress = { score / 5f }, color = color, modifier = Modifier.fillMaxWidth().height(4.dp))
        Text("Kekuatan password: $label", color = color, fontSize = 11.sp)
    }
}

/** Spinner while the registration runs, the label otherwise. */
@Composable
fun RegisterButtonLabel(uiState: State<AuthUiState>) {
    // While isLoading is true, a small white spinner replaces the text so it shows on the button's
    // colour.
    if (uiState.value.isLoading) CircularProgressIndicator(Modifier.size(20.dp), color = Color.White, strokeWidth = 2.dp)
    else Text("Daftar Sekarang", fontWeight = FontWeight.Bold)
}
