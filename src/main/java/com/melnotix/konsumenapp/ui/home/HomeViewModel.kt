/*
 * Loads the home screen's data as soon as the view model is created and exposes it as read-only
 * state flows: a newer app version, if there is one, plus lists of public promotions and events.
 * Both loads run in viewModelScope and swallow any failure, so on error the flows keep their
 * previous values, which start as null and empty lists. dismissUpdate clears the update notice
 * unless the server marked that update as forced.
 */
package com.melnotix.konsumenapp.ui.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.melnotix.konsumenapp.BuildConfig
import com.melnotix.konsumenapp.data.api.RetrofitClient
import com.melnotix.konsumenapp.data.model.AppVersionInfo
import com.melnotix.konsumenapp.data.model.VendorPromotion
import com.melnotix.konsumenapp.data.repository.KonsumenRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class HomeViewModel : ViewModel() {

    private val repo = KonsumenRepository()

    private val _updateInfo = MutableStateFlow<AppVersionInfo?>(null)
    val updateInfo: StateFlow<AppVersionInfo?> = _updateInfo.asStateFlow()

    private val _promos = MutableStateFlow<List<VendorPromotion>>(emptyList())
    val promos: StateFlow<List<VendorPromotion>> = _promos.asStateFlow()

    private val _events = MutableStateFlow<List<VendorPromotion>>(emptyList())
    val events: StateFlow<List<VendorPromotion>> = _events.asStateFlow()

    /**
     * Both requests start on construction and run concurrently; neither waits for the other.
     */
    init {
        checkAppUpdate()
        loadPromotions()
    }

    fun checkAppUpdate() {
        viewModelScope.launch {
            // runCatching discards thrown exceptions, and a failed Result has no handler, so any
            // error leaves updateInfo unchanged.
            runCatching {
                repo.getAppVersion().onSuccess { info ->
                    // The update is surfaced only when the server's versionCode is strictly
                    // greater than the app's own; an equal or lower code leaves updateInfo null.
                    if (info.versionCode > BuildConfig.VERSION_CODE) {
                        _updateInfo.value = info
                    }
                }
            }
        }
    }

    fun loadPromotions() {
        viewModelScope.launch {
            runCatching {
                val resp = RetrofitClient.apiService.getPublicPromotions()
                // Lists are replaced only when the body exists and reports success true; a null
                // body, false or an exception keeps the old lists.
                if (resp.body()?.success == true) {
                    val data = resp.body()!!
                    _promos.value = data.promos
                    _events.value = data.events
                }
            }
        }
    }

    fun dismissUpdate() {
        // A forced update stays set; for a non-forced one, or none, the value becomes null.
        if (_updateInfo.value?.forceUpdate != true) {
            _updateInfo.value = null
        }
    }
}
