/*
 * Runs once per process start: loads osmdroid map settings from a private preference file,
 * initializes Firebase and creates the notification channels. Then, only for a logged-in user, it
 * fetches the current push token and sends it to the backend on a background coroutine along with
 * the stored konsumen id, auth token and device model. Errors are logged and dropped, so the next
 * attempt comes at the next process start.
 */
package com.melnotix.konsumenapp

import android.app.Application
import android.util.Log
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging
import com.melnotix.konsumenapp.data.local.PreferenceManager
import com.melnotix.konsumenapp.data.model.KonsumenDeviceRequest
import com.melnotix.konsumenapp.data.repository.KonsumenRepository
import com.melnotix.konsumenapp.utils.KonsumenNotificationHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.osmdroid.config.Configuration

class KonsumenApp : Application() {
    override fun onCreate() {
        super.onCreate()
        
        // Initialize OpenStreetMap configuration
        Configuration.getInstance().load(
            this, 
            getSharedPreferences("osm_prefs", MODE_PRIVATE)
        )
        
        // Set user agent for OSM tile requests
        Configuration.getInstance().userAgentValue = packageName

        // Initialize FirebaseApp (FCM)
        FirebaseApp.initializeApp(this)

        // Create FCM notification channels
        KonsumenNotificationHelper.createChannels(this)

        // Init FCM token on app start if logged in
        initFcmToken()
    }

    private fun initFcmToken() {
        val prefs = PreferenceManager(this)
        // Without a session there is no konsumen id or auth token to attach, so nothing is
        // registered.
        if (!prefs.isLoggedIn()) return
        FirebaseMessaging.getInstance().token
            .addOnSuccessListener { token ->
                if (!token.isNullOrBlank()) {
                    // A new scope tied to no lifecycle, so the network call outlives any screen.
                    CoroutineScope(Dispatchers.IO).launch {
                        try {
                            KonsumenRepository().registerDevice(
                                KonsumenDeviceRequest(
                                    konsumenId = prefs.getKonsumenId(),
                                    token = prefs.getAuthToken(),
                                    fcmToken = token,
                                    deviceLabel = android.os.Build.MODEL
                                )
                            )
                            // Only the first 20 characters reach the log.
                            Log.d("KonsumenApp", "FCM token registered: ${token.take(20)}...")
                        } catch (e: Exception) {
                            Log.e("KonsumenApp", "FCM register failed: ${e.message}")
                        }
                    }
                }
            }
            .addOnFailureListener { e ->
                Log.e("KonsumenApp", "Get FCM token failed: ${e.message}")
            }
    }
}
