/*
 * Drives the profile screen by calling KonsumenRepository and publishing each change as a new
 * ProfileUiState copy through a read-only StateFlow. Each action runs in viewModelScope. It first
 * sets its busy flag and clears old messages, then stores the result, or the failure's message in
 * error. Success and error messages persist until the screen calls the matching clear method.
 */
package com.melnotix.konsumenapp.ui.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.melnotix.konsumenapp.data.repository.KonsumenRepository

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class ProfileViewModel : ViewModel() {
    private val repo = KonsumenRepository()

    private val _uiState = MutableStateFlow(ProfileUiState())
    val uiState: StateFlow<ProfileUiState> = _uiState.asStateFlow()

    fun loadProfile(token: String) {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true, error = null)
            val profileResult = repo.getProfile(token)
            // Runs only after getProfile returns, so the two requests are sequential. A failed
            // history quietly becomes an empty list, because only the profile failure is written
            // to error.
            val ordersResult = repo.getOrderHistory(token)
            _uiState.value = _uiState.value.copy(
                isLoading = false,
                profile = profileResult.getOrNull(),
                orders = ordersResult.getOrNull() ?: emptyList(),
                error = profileResult.exceptionOrNull()?.message
            )
        }
    }

    fun updateProfile(
        token: String,
        name: String,
        email: String,
        address: String,
        password: String? = null
    ) {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isUpdating = true, updateSuccess = null, error = null)
            val result = repo.updateProfile(token, name, email, address, password)
            // On success the profile is fetched again. If that refetch fails, the currently shown
            // profile is kept rather than cleared to null.
            result.fold(
                onSuccess = { message ->
                    val profileResult = repo.getProfile(token)
                    _uiState.value = _uiState.value.copy(
                        isUpdating = false,
                        updateSuccess = message,
                        profile = profileResult.getOrNull() ?: _uiState.value.profile
                    )
                },
                onFailure = { err ->
                    _uiState.value = _uiState.value.copy(
                        isUpdating = false,
                        error = err.message
                    )
                }
            )
        }
    }

    fun deleteAccount(token: String, reason: String? = null) {
        viewModelScope.launch {
            // Both deleteSuccess and error are reset here, so the screen only reacts to messages
            // from this attempt.
            _uiState.value = _uiState.value.copy(isDeleting = true, deleteSuccess = null, error = null)
            val result = repo.deleteAccount(token, reason)
            result.fold(
                onSuccess = { message ->
                    _uiState.value = _uiState.value.copy(isDeleting = false, deleteSuccess = message)
                },
                onFailure = { err ->
                    _uiState.value = _uiState.value.copy(isDeleting = false, error = err.message)
                }
            )
        }
    }

    /**
     * The message remains in the state until this is called, so the screen should call it once it
     * has shown the message.
     */
    fun clearUpdateSuccess() {
        _uiState.value = _uiState.value.copy(updateSuccess = null)
    }

    fun clearDeleteSuccess() {
        _uiState.value = _uiState.value.copy(deleteSuccess = null)
    }

    fun clearError() {
        _uiState.value = _uiState.value.copy(error = null)
    }
}
