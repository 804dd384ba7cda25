/*
 * Publishes the auth screen's AuthUiState through a read-only StateFlow that only this view model
 * writes. Register and login call the repository, then on success ping AppTracker with the
 * returned consumer's id, name and phone. The ping decides between a blocked state and a success
 * state carrying the token and profile. Logout ends the server session, clears stored preferences,
 * resets state and then calls back.
 */
package com.melnotix.konsumenapp.ui.auth

import android.app.Application
import android.content.Context

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import com.melnotix.konsumenapp.data.local.PreferenceManager
import com.melnotix.konsumenapp.data.repository.KonsumenRepository
import com.melnotix.konsumenapp.data.tracker.AppTracker

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class AuthViewModel(application: Application) : AndroidViewModel(application) {
    private val repo = KonsumenRepository()
    private val _uiState = MutableStateFlow(AuthUiState())
    val uiState: StateFlow<AuthUiState> = _uiState.asStateFlow()

    fun register(context: Context, name: String, phone: String, email: String, password: String, address: String) {
        viewModelScope.launch {
            // Replacing the whole state drops any earlier error or blocked flag while the request
            // runs.
            _uiState.value = AuthUiState(isLoading = true)
            // fold routes the Result: onSuccess gets the parsed response, onFailure gets the
            // exception.
            repo.registerKonsumen(name, phone, email, password, address).fold(
                onSuccess = { response ->
                    // Ping tracker - cek status block perangkat
                    val pingResult = AppTracker.pingDevice(
                        context,
                        response.konsumen?.id,
                        response.konsumen?.name,
                        response.konsumen?.phone
                    )
                    if (pingResult.blocked) {
                        // A blocked device never reaches success, so no token or profile is
                        // published even though the server accepted the call.
                        _uiState.value = AuthUiState(isBlocked = true, blockReason = pingResult.blockReason)
                    } else {
                        _uiState.value = AuthUiState(isSuccess = true, token = response.token, profile = response.konsumen)
                    }
                },
                onFailure = { e -> _uiState.value = AuthUiState(error = e.message ?: "Registrasi gagal") }
            )
        }
    }

    fun login(context: Context, identifier: String, password: String) {
        viewModelScope.launch {
            _uiState.value = AuthUiState(isLoading = true)
            // Same flow as register, and a failure without a message falls back to a fixed text.
            repo.loginKonsumen(identifier, password).fold(
                onSuccess = { response ->
                    // Ping tracker - cek status block perangkat
                    val pingResult = AppTracker.pingDevice(
                        context,
                        response.konsumen?.id,
                        response.konsumen?.name,
                        response.konsumen?.phone
                    )
                    if (pingResult.blocked) {
                        _uiState.value = AuthUiState(isBlocked = true, blockReason = pingResult.blockReason)
                    } else {
                        _uiState.value = AuthUiState(isSuccess = true, token = response.token, profile = response.konsumen)
                    }
                },
                onFailure = { e -> _uiState.value = AuthUiState(error = e.message ?: "Login gagal") }
            )
        }
    }

    // Cek status block saat app pertama kali dibuka
    fun checkBlockedOnStart(context: Context) {
        viewModelScope.launch {
            val result = AppTracker.checkBlocked(context)
            // Only a blocked result changes state; otherwise the current state, even a running
            // login, stays untouched.
            if (result.blocked) {
                _uiState.value = AuthUiState(isBlocked = true, blockReason = result.blockReason)
            }
        }
    }

    /**
     * copy keeps the other fields, so the loading, success or blocked mode survives dismissing the
     * error.
     */
    fun clearError() { _uiState.value = _uiState.value.copy(error = null) }
    fun reset() { _uiState.value = AuthUiState() }

    /** Logs out on the server with the stored token, clears the session, then calls onDone. */
    fun logout(onDone: () -> Unit) {
        val prefs = PreferenceManager(getApplication())
        viewModelScope.launch {
            // The returned value is not checked, and the steps below run whenever this call
            // returns.
            repo.logout(prefs.getAuthToken())
            prefs.clearSession()
            _uiState.value = AuthUiState()
            // Runs on the main thread through viewModelScope, after the session is cleared and the
            // state is reset.
            onDone()
        }
    }
}
