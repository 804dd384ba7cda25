package com.melnotix.konsumenapp

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.melnotix.konsumenapp.data.local.PreferenceManager
import com.melnotix.konsumenapp.data.repository.KonsumenRepository
import com.melnotix.konsumenapp.stubs.BackendStub
import java.io.File
import kotlinx.coroutines.runBlocking

/** Shared by the tests: the backend stand-in from stubs/, fresh for each test, and a logged-in user. */
object TestSupport {
    val app: Application get() = ApplicationProvider.getApplicationContext()
    val prefs: PreferenceManager get() = PreferenceManager(app)

    fun backend() {
        // Robolectric makes a new Application for each test; lifecycle's AndroidViewModelFactory keeps the first.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
        BackendStub.start()
        BackendStub.reset()
    }

    /** Logs the seeded customer in through the real API and saves the session as the login screen does. */
    fun loginAs(identifier: String = "081234567890", password: String = "rahasia1") {
        val auth = runBlocking { KonsumenRepository().loginKonsumen(identifier, password) }.getOrThrow()
        prefs.saveSession(auth.token!!, auth.konsumen!!)
    }

    /** Starts MainActivity as the launcher does, or as a notification's intent does with its nav_to extra. */
    fun launch(navTo: String? = null): ActivityScenario<MainActivity> =
        ActivityScenario.launch(Intent(app, MainActivity::class.java).apply { navTo?.let { putExtra("nav_to", it) } })

    /** Waits for the stand-in's answer to reach the screen. */
    fun ComposeTestRule.waitForText(text: String, substring: Boolean = true) =
        waitUntil(10_000) { onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty() }

    /** The activity's window drawn into target/screens/<name>.png. */
    fun screenshot(activity: Activity, name: String): File {
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return File("target/screens/$name.png").apply {
            parentFile!!.mkdirs()
            outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }
}
