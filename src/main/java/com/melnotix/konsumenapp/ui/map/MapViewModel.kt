/*
 * Keeps the state for two map screens: a list of online teknisi with an optional selection, and
 * the tracking data of one order. Each side has a one-shot load that sets loading and error
 * fields. Each also has a polling loop that waits first, then refetches and replaces only the list
 * or tracking on success. Failed polls leave the state untouched. Both polling jobs are held in
 * fields so they can be cancelled, and the dashboard loads once on construction.
 */
package com.melnotix.konsumenapp.ui.map

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.melnotix.konsumenapp.data.repository.KonsumenRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class MapViewModel : ViewModel() {

    private val repository = KonsumenRepository()

    private val _dashState = MutableStateFlow(MapDashboardUiState())
    val dashState: StateFlow<MapDashboardUiState> = _dashState.asStateFlow()

    private val _trackState = MutableStateFlow(OrderTrackingUiState())
    val trackState: StateFlow<OrderTrackingUiState> = _trackState.asStateFlow()

    private var dashPollingJob: Job? = null
    private var trackPollingJob: Job? = null

    init {
        loadDashboard()
    }

    // ─── Dashboard ─────────────────────────────────────────────────────────────

    fun loadDashboard() {
        // Clears any earlier error before the request so a retry doesn't keep showing stale text,
        // while the selection is kept.
        viewModelScope.launch {
            _dashState.value = _dashState.value.copy(isLoading = true, error = null)
            repository.getAllOnlineTeknisi().fold(
                onSuccess = { list ->
                    _dashState.value = _dashState.value.copy(isLoading = false, teknisiList = list)
                },
                onFailure = { e ->
                    _dashState.value = _dashState.value.copy(isLoading = false, error = e.message)
                },
            )
        }
    }

    fun startDashPolling(intervalMs: Long = 30_000L) {
        // Repeated calls do nothing while a loop is running, so loops don't stack; a new interval
        // is ignored until the loop is stopped.
        if (dashPollingJob?.isActive == true) return
        dashPollingJob = viewModelScope.launch {
            // Ends only on cancellation. With the default 30_000 ms, the first refresh comes 30 s
            // after start because the delay runs before the fetch.
            while (true) {
                delay(intervalMs)
                repository.getAllOnlineTeknisi().onSuccess { list ->
                    _dashState.value = _dashState.value.copy(teknisiList = list)
                }
            }
        }
    }

    fun stopDashPolling() {
        dashPollingJob?.cancel()
        dashPollingJob = null
    }

    fun selectTeknisi(id: Int) {
        _dashState.value = _dashState.value.copy(selectedId = id)
    }

    fun clearSelection() {
        _dashState.value = _dashState.value.copy(selectedId = null)
    }

    // ─── Tracking ──────────────────────────────────────────────────────────────

    fun loadOrderTracking(orderId: Int) {
        // Replaces the whole state at once, so the previous order's data disappears before the new
        // request starts.
        _trackState.value = OrderTrackingUiState(isLoading = true, orderId = orderId)
        viewModelScope.launch {
            repository.getTrackingByOrder(orderId).fold(
                onSuccess = { resp ->
                    _trackState.value = OrderTrackingUiState(
                        isLoading = false,
                        tracking  = resp,
                        orderId   = orderId,
                    )
                },
                onFailure = { e ->
                    _trackState.value = OrderTrackingUiState(
                        isLoading = false,
                        orderId   = orderId,
                        error     = e.message,
                    )
                },
            )
        }
    }

    fun startTrackPolling(orderId: Int, intervalMs: Long = 20_000L) {
        // Cancels any earlier loop, so calling again with another orderId switches polling to that
        // order.
        trackPollingJob?.cancel()
        trackPollingJob = viewModelScope.launch {
            while (true) {
                delay(intervalMs)
                // Only tracking changes; orderId, isLoading and error keep the values
                // loadOrderTracking set.
                repository.getTrackingByOrder(orderId).onSuccess { resp ->
                    _trackState.value = _trackState.value.copy(tracking = resp)
                }
            }
        }
    }

    fun stopTrackPolling() {
        trackPollingJob?.cancel()
        trackPollingJob = null
    }

    /**
     * Also clears both job fields when the view model is discarded.
     */
    override fun onCleared() {
        super.onCleared()
        stopDashPolling()
        stopTrackPolling()
    }
}
