package com.melnotix.konsumenapp.data.local

import android.content.Context
import com.melnotix.konsumenapp.data.model.KonsumenProfile

/**
 * Session and device data in SharedPreferences. A session is logged in while it holds a token and a
 * konsumen id; the device id outlives logout.
 */
class PreferenceManager(context: Context) {

    private val prefs = context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun isLoggedIn(): Boolean = getAuthToken().isNotBlank() && getKonsumenId() > 0

    fun getAuthToken(): String = prefs.getString(KEY_TOKEN, "") ?: ""

    fun getKonsumenId(): Int = prefs.getInt(KEY_KONSUMEN_ID, 0)

    var deviceId: String
        get() = prefs.getString(KEY_DEVICE_ID, "") ?: ""
        set(value) = prefs.edit().putString(KEY_DEVICE_ID, value).apply()

    /** Saves the session that a login or registration returned. */
    fun saveSession(token: String, profile: KonsumenProfile) {
        prefs.edit()
            .putString(KEY_TOKEN, token)
            .putInt(KEY_KONSUMEN_ID, profile.id)
            .putString(KEY_NAME, profile.name)
            .putString(KEY_PHONE, profile.phone)
            .putString(KEY_EMAIL, profile.email)
            .putString(KEY_ADDRESS, profile.address)
            .apply()
    }

    fun getSavedName(): String = prefs.getString(KEY_NAME, "") ?: ""
    fun getSavedPhone(): String = prefs.getString(KEY_PHONE, "") ?: ""
    fun getSavedEmail(): String = prefs.getString(KEY_EMAIL, "") ?: ""
    fun getSavedAddress(): String = prefs.getString(KEY_ADDRESS, "") ?: ""

    fun setSavedName(name: String) = prefs.edit().putString(KEY_NAME, name).apply()
    fun setSavedEmail(email: String) = prefs.edit().putString(KEY_EMAIL, email).apply()
    fun setSavedAddress(address: String) = prefs.edit().putString(KEY_ADDRESS, address).apply()

    /** Logout: the session goes, the device id stays. */
    fun clearSession() {
        prefs.edit()
            .remove(KEY_TOKEN).remove(KEY_KONSUMEN_ID)
            .remove(KEY_NAME).remove(KEY_PHONE).remove(KEY_EMAIL).remove(KEY_ADDRESS)
            .apply()
    }

    /** Account deleted: nothing of it is kept. */
    fun clearAll() = prefs.edit().clear().apply()

    private companion object {
        const val PREFS_NAME = "jtl_konsumen_prefs"
        const val KEY_TOKEN = "auth_token"
        const val KEY_KONSUMEN_ID = "konsumen_id"
        const val KEY_NAME = "name"
        const val KEY_PHONE = "phone"
        const val KEY_EMAIL = "email"
        const val KEY_ADDRESS = "address"
        const val KEY_DEVICE_ID = "device_id"
    }
}
