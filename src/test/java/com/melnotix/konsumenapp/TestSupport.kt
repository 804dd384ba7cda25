package com.melnotix.konsumenapp

import android.app.Application
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.melnotix.konsumenapp.data.local.PreferenceManager
import com.melnotix.konsumenapp.data.repository.KonsumenRepository
import com.melnotix.konsumenapp.stubs.BackendStub
import kotlinx.coroutines.runBlocking

/** Shared by the tests: the backend stand-in from stubs/, fresh for each test, and a logged-in user. */
object TestSupport {
    val app: Application get() = ApplicationProvider.getApplicationContext()
    val prefs: PreferenceManager get() = PreferenceManager(app)

    fun backend() {
        BackendStub.start()
        BackendStub.reset()
    }

    /** Logs the seeded customer in through the real API and saves the session as the login screen does. */
    fun loginAs(identifier: String = "081234567890", password: String = "rahasia1") {
        val auth = runBlocking { KonsumenRepository().loginKonsumen(identifier, password) }.getOrThrow()
        prefs.saveSession(auth.token!!, auth.konsumen!!)
    }

    fun launch(): ActivityScenario<MainActivity> = ActivityScenario.launch(MainActivity::class.java)
}
