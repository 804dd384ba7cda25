/*
 * Keeps the service catalogue screen's state in one StateFlow. load asks the repository for the
 * services, stores them and derives the category chips from them. selectCategory only changes the
 * filter, and visibleServices applies that filter each time it is read. The ViewModel calls load
 * once when it is built, and the screen can call it again to retry.
 */
package com.melnotix.konsumenapp.ui.layanan

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.melnotix.konsumenapp.data.model.Service
import com.melnotix.konsumenapp.data.repository.KonsumenRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * categories starts with "all", the chip that shows every service; the others come from the
 * catalogue in the order they first appear.
 */
data class LayananUiState(
    val isLoading: Boolean = false,
    val services: List<Service> = emptyList(),
    val categories: List<String> = listOf("all"),
    val selectedCategory: String = "all",
    val error: String? = null
) {
    /**
     * This is computed on every read, so it always matches services and selectedCategory. For
     * example, with "ac" selected, only the services whose category is "ac" are returned. A
     * selected category that no service has gives an empty list.
     */
    val visibleServices: List<Service>
        get() = if (selectedCategory == "all") services else services.filter { it.category == selectedCategory }
}

class LayananViewModel : ViewModel() {
    private val repo = KonsumenRepository()
    private val _uiState = MutableStateFlow(LayananUiState())
    val uiState: StateFlow<LayananUiState> = _uiState.asStateFlow()

    init { load() }

    fun load() {
        viewModelScope.launch {
            // The old error is cleared before the request, so a retry hides the previous message.
            // Services and the selection stay as they are while loading.
            _uiState.value = _uiState.value.copy(isLoading = true, error = null)
            // For services in categories ac, listrik and ac, categories becomes ["all", "ac",
            // "listrik"]. A failure keeps the old services and stores e.message, which can be
            // null.
            repo.getServices().fold(
                onSuccess = { list ->
                    _uiState.value = _uiState.value.copy(
                        isLoading = false, services = list,
                        categories = listOf("all") + list.map { it.category }.distinct()
                    )
                },
                onFailure = { e -> _uiState.value = _uiState.value.copy(isLoading = false, error = e.message) }
            )
        }
    }

    /**
     * Any string is accepted. One that matches no category empties visibleServices.
     */
    fun selectCategory(category: String) {
        _uiState.value = _uiState.value.copy(selectedCategory = category)
    }
}
