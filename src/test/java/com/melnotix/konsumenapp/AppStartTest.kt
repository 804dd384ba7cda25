/*
 * Robolectric tests that start the app through TestSupport against a test backend set up before
 * each test. One checks the application class and the notification channels, then launches logged
 * out and expects the login screen. The other logs in first and walks every bottom-bar tab,
 * waiting on each for a text that tab shows.
 */
package com.melnotix.konsumenapp

import android.app.NotificationManager
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.printToString
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.melnotix.konsumenapp.TestSupport.waitForText
import com.melnotix.konsumenapp.utils.KonsumenNotificationHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

/**
 * NATIVE graphics mode makes Robolectric draw real pixels, which the screenshot needs.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Before
    fun setUp() = TestSupport.backend()

    /** The README's start: KonsumenApp and MainActivity as a user starts them; prints the first screen and saves a PNG. */
    @Test
    fun appStartsLoggedOutAtLogin() {
        assertTrue(TestSupport.app is KonsumenApp)
        // Compared as a set: order is ignored, but an extra or missing channel fails. This runs
        // before any activity starts, so the channels must exist from application start.
        val channels = TestSupport.app.getSystemService(NotificationManager::class.java)!!.notificationChannels.map { it.id }.toSet()
        assertEquals(
            setOf(KonsumenNotificationHelper.CHANNEL_ORDER, KonsumenNotificationHelper.CHANNEL_INVOICE,
                KonsumenNotificationHelper.CHANNEL_UPDATE, KonsumenNotificationHelper.CHANNEL_GENERIC),
            channels,
        )
        // use closes the activity scenario when the block ends.
        TestSupport.launch().use { scenario ->
            compose.onNodeWithText("Belum punya akun? Daftar").assertExists()
            compose.waitForIdle()
            // Prints the semantics tree of the first screen.
            println(compose.onRoot().printToString())
            scenario.onActivity { println("Screen saved to " + TestSupport.screenshot(it, "first-screen").absolutePath) }
        }
    }

    @Test
    fun loggedInTheAppOpensAtHomeAndTheBottomBarReachesEachTab() {
        // Logged in before launch so the app opens at home instead of login.
        TestSupport.loginAs()
        TestSupport.launch().use {
            compose.waitForText("Halo, Budi Santoso")
            compose.onNodeWithText("Marketplace").performClick()
            compose.waitForText("Kabel NYM")
            compose.onNodeWithText("Peta").performClick()
            compose.waitForText("teknisi online")
            compose.onNodeWithText("Profil").performClick()
            compose.waitForText("Profil Saya")
            compose.onNodeWithText("Beranda").performClick()
            compose.waitForText("Pesan Layanan")
        }
    }
}
