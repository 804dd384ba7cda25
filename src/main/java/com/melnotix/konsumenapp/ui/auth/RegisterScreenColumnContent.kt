/*
 * Renders the account registration form: a heading, an animated error banner driven by the view
 * model's UI state, six text fields for name, phone, email, address, password and password
 * confirmation, a password strength bar and a submit button. Every field value, every per-field
 * error message and both show-password flags are MutableState objects owned by the caller and
 * passed in, so this code reads and writes them but never creates them. Each edit stores the new
 * text, clears that field's own error and calls vm.clearError(). Submitting from the button or
 * from the keyboard's Done action on the confirmation field clears focus and runs validateForm
 * over all twelve value and error states. Only when validateForm returns true is vm.register
 * called. RegisterScreenColumnContent is the entry point: it builds a RegisterFormContent and
 * invokes it.
 */
package com.melnotix.konsumenapp.ui.auth

import android.content.Context
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Badge
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.LockOpen
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import com.melnotix.konsumenapp.ui.theme.JtlOrange
import com.melnotix.konsumenapp.ui.theme.JtlTextPrimary
import com.melnotix.konsumenapp.ui.theme.JtlTextSecondary

/**
 * Holds references to the caller's state objects and keeps no state of its own. A new instance is
 * built on every composition of RegisterScreenColumnContent, so anything that must survive
 * recomposition has to live in the passed-in MutableState objects, not in fields added here.
 */
private class RegisterFormContent(
    private val vm: AuthViewModel,
    private val focusMgr: FocusManager,
    private val context: Context,
    private val uiState: State<AuthUiState>,
    private val name: MutableState<String>,
    private val nameErr: MutableState<String?>,
    private val phone: MutableState<String>,
    private val phoneErr: MutableState<String?>,
    private val email: MutableState<String>,
    private val emailErr: MutableState<String?>,
    private val address: MutableState<String>,
    private val addressErr: MutableState<String?>,
    private val password: MutableState<String>,
    private val pwdErr: MutableState<String?>,
    private val showPassword: MutableState<Boolean>,
    private val confirmPwd: MutableState<String>,
    private val confirmErr: MutableState<String?>,
    private val showConfirm: MutableState<Boolean>,
) {

    @Composable
    operator fun invoke(
        card: ColumnScope,
    ) {
        // The 28 dp padding applies to the whole form, so every field, the banner and the button
        // share the same inset inside the caller's column.
        Column(
            modifier = Modifier.padding(28.dp),
            verticalArrangement = Arrangement.Top,
        ) {
            Text("Buat Akun Baru",
                style = MaterialTheme.typography.headlineSmall,
                fontWeight = FontWeight.Black,
                color = JtlTextPrimary)
            Text("Semua field wajib diisi",
                style = MaterialTheme.typography.bodyMedium,
                color = JtlTextSecondary,
                modifier = Modifier.padding(top = 4.dp, bottom = 20.dp))

            // The banner shows whenever the view model's error is non-null and fades in and out.
            // Reading uiState.value here subscribes this composition to state changes, so a new
            // error or a cleared one updates the banner without any other trigger.
            AnimatedVisibility(
                visible = uiState.value.error != null,
                enter = fadeIn(),
                exit = fadeOut(),
            ) {
                ErrorMessage(uiState)
            }

            // Typing into any field clears only that field's error, leaving the others in place,
            // and also calls vm.clearError() for the view-model-level error. Word capitalization
            // suggests a capital letter for each word of the name on the soft keyboard.
            JtlTextField(
                value = name.value,
                onValueChange = {
                    name.value = it
                    nameErr.value = null
                    vm.clearError()
                },
                label = "Nama Lengkap *",
                placeholder = "Masukkan nama lengkap Anda",
                leadingIcon = Icons.Default.Badge,
                keyboardOptions = KeyboardOptions(
                    imeAction = ImeAction.Next,
                    capitalization = KeyboardCapitalization.Words,
                ),
                isError = nameErr.value != null,
                supportingText = nameErr.value,
            )

            Spacer(Modifier.height(12.dp))
            // KeyboardType.Phone only chooses the soft keyboard layout and does not filter pasted
            // text, so the stored value is exactly what was entered until register trims it.
            JtlTextField(
                value = phone.value,
                onValueChange = {
                    phone.value = it
                    phoneErr.value = null
                    vm.clearError()
                },
                label = "Nomor HP / WhatsApp *",
                placeholder = "0812xxxxxxxx",
                leadingIcon = Icons.Default.Phone,
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Phone,
                    imeAction = ImeAction.Next,
                ),
                isError = phoneErr.value != null,
                supportingText = phoneErr.value,
            )

            Spacer(Modifier.height(12.dp))
            JtlTextField(
                value = email.value,
                onValueChange = {
                    email.value = it
                    emailErr.value = null
                    vm.clearError()
                },
                label = "Email *",
                placeholder = "nama@email.com",
                leadingIcon = Icons.Default.Email,
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Email,
                    imeAction = ImeAction.Next,
                ),
                isError = emailErr.value != null,
                supportingText = emailErr.value,
            )

            Spacer(Modifier.height(12.dp))
            // Address is the only field given maxLines, letting it grow to three lines; sentence
            // capitalization suits free-form street text.
            JtlTextField(
                value = address.value,
                onValueChange = {
                    address.value = it
                    addressErr.value = null
                    vm.clearError()
                },
                label = "Alamat Lengkap *",
                placeholder = "Jl. ..., Kec... Kota...",
                leadingIcon = Icons.Default.Home,
                keyboardOptions = KeyboardOptions(
                    imeAction = ImeAction.Next,
                    capitalization = KeyboardCapitalization.Sentences,
                ),
                isError = addressErr.value != null,
                supportingText = addressErr.value,
                maxLines = 3,
            )

            Spacer(Modifier.height(12.dp))
            // The trailing icon shows VisibilityOff while the password is visible, so it names the
            // action a tap will take. A tap flips showPassword, which swaps the visual
            // transformation between masked and plain; the stored value itself is never altered.
            JtlTextField(
                value = password.value,
                onValueChange = {
                    password.value = it
                    pwdErr.value = null
                    vm.clearError()
                },
                label = "Password *",
                placeholder = "Minimal 6 karakter",
                leadingIcon = Icons.Default.Lock,
                trailingIcon = if (showPassword.value) Icons.Default.VisibilityOff else Icons.Default.Visibility,
                onTrailingTap = { showPassword.value = !showPassword.value },
                visualTransformation = if (showPassword.value)
                    VisualTransformation.None
                else
                    PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Password,
                    imeAction = ImeAction.Next,
                ),
                isError = pwdErr.value != null,
                supportingText = pwdErr.value,
            )

            Spacer(Modifier.height(12.dp))
            // The confirmation field has its own showConfirm flag, so revealing one password
            // leaves the other masked. Its ImeAction.Done turns the keyboard's final key into a
            // second submit path.
            JtlTextField(
                value = confirmPwd.value,
                onValueChange = {
                    confirmPwd.value = it
                    confirmErr.value = null
                    vm.clearError()
                },
                label = "Konfirmasi Password *",
                placeholder = "Ulangi password",
                leadingIcon = Icons.Default.LockOpen,
                trailingIcon = if (showConfirm.value) Icons.Default.VisibilityOff else Icons.Default.Visibility,
                onTrailingTap = { showConfirm.value = !showConfirm.value },
                visualTransformation = if (showConfirm.value)
                    VisualTransformation.None
                else
                    PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Password,
                    imeAction = ImeAction.Done,
                ),
                keyboardActions = KeyboardActions(
                    onDone = {
                        focusMgr.clearFocus()
                        if (!uiState.value.isLoading && validateForm(
                                name,
                                nameErr,
                                phone,
                                phoneErr,
                                email,
                                emailErr,
                                address,
                                addressErr,
                                password,
                                pwdErr,
                                confirmPwd,
                                confirmErr
                            )
                        ) {
                            // Unlike the button, the keyboard action is never disabled, so the
                            // isLoading check above is what stops a Done press from starting a
                            // second registration. Name, phone, email and address are trimmed, so
                            // "  Budi  " is sent as "Budi", but the password is passed untouched
                            // and keeps any spaces.
                            vm.register(context, name.value.trim(), phone.value.trim(), email.value.trim(), password.value, address.value.trim())
                        }
                    }
                ),
                isError = confirmErr.value != null,
                supportingText = confirmErr.value,
            )

            // Indikator kekuatan password hanya tampil setelah password diisi.
            if (password.value.isNotBlank()) {
                // The bar is rebuilt from password.value on every recomposition. Because the check
                // uses isNotBlank, a password of only spaces, such as "   ", keeps the bar hidden
                // even though the field is not empty.
                PasswordStrengthBar(
                    password = password.value,
                    modifier = Modifier.padding(top = 8.dp)
                )
            }

            // The 24 dp gap is taller than the 12 dp gaps between fields, which sets the button
            // apart from the inputs.
            Spacer(Modifier.height(24.dp))

            // The button is enabled only while the view model reports no request in progress. This
            // keeps a second tap from starting another registration while one is running.
            Button(
                onClick = {
                    focusMgr.clearFocus()
                    if (validateForm(
                            name,
                            nameErr,
                            phone,
                            phoneErr,
                            email,
                            emailErr,
                            address,
                            addressErr,
                            password,
                            pwdErr,
                            confirmPwd,
                            confirmErr
                        )
                    ) {
                        // This call uses the same argument order and trimming as the keyboard
                        // path, so a change to one should be mirrored in the other. The button
                        // needs no isLoading check of its own because enabled below already blocks
                        // taps while a request is running.
                        vm.register(context, name.value.trim(), phone.value.trim(), email.value.trim(), password.value, address.value.trim())
                    }
                },
                enabled = !uiState.value.isLoading,
                modifier = Modifier.fillMaxWidth().height(52.dp),
                shape = RoundedCornerShape(14.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = JtlOrange,
                    contentColor = Color.White,
                    disabledContainerColor = JtlOrange.copy(0.5f)
                )
            ) { RegisterButtonLabel(uiState) }
        }
    }
}

/**
 * Composable entry point for the register screen, called inside a ColumnScope. It forwards every
 * state object unchanged, so the caller keeps ownership of the form state and can inspect or reset
 * it.
 */
@Composable
@Suppress("FunctionName")
internal fun ColumnScope.RegisterScreenColumnContent(
    vm: AuthViewModel,
    focusMgr: FocusManager,
    context: Context,
    uiState: State<AuthUiState>,
    name: MutableState<String>,
    nameErr: MutableState<String?>,
    phone: MutableState<String>,
    phoneErr: MutableState<String?>,
    email: MutableState<String>,
    emailErr: MutableState<String?>,
    address: MutableState<String>,
    addressErr: MutableState<String?>,
    password: MutableState<String>,
    pwdErr: MutableState<String?>,
    showPassword: MutableState<Boolean>,
    confirmPwd: MutableState<String>,
    confirmErr: MutableState<String?>,
    showConfirm: MutableState<Boolean>,
) {
    // Constructs the form holder and immediately invokes it with this ColumnScope. No remember is
    // used, so a fresh holder is made each time this function recomposes.
    RegisterFormContent(
        vm = vm,
        focusMgr = focusMgr,
        context = context,
        uiState = uiState,
        name = name,
        nameErr = nameErr,
        phone = phone,
        phoneErr = phoneErr,
        email = email,
        emailErr = emailErr,
        address = address,
        addressErr = addressErr,
        password = password,
        pwdErr = pwdErr,
        showPassword = showPassword,
        confirmPwd = confirmPwd,
        confirmErr = confirmErr,
        showConfirm = showConfirm,
    )(this)
}
