/*
 * Opens the logged-in home screen against BackendStub and checks three things: the content loaded
 * from the backend, the update dialog driven by BackendStub.appVersion, and the blocked-device
 * dialog. The appVersion properties are changed only between launches, so each new launch sees the
 * values set before it. setUp logs in first, so launching lands on home rather than on the login
 * screen.
 */
package com.melnotix.konsumenapp.ui

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.espresso.Espresso
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.melnotix.konsumenapp.TestSupport
import com.melnotix.konsumenapp.TestSupport.waitForText
import com.melnotix.konsumenapp.stubs.BackendStub
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class HomeTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Before
    fun setUp() {
        TestSupport.backend()
        TestSupport.loginAs()
    }

    @Test
    fun homeShowsThePromosAndEventsAndTheEntries() {
        TestSupport.launch().use {
            // Waiting for the first promo lets the home data arrive before the other items are
            // asserted to exist.
            compose.waitForText("Diskon Kabel 20%")
            compose.onNodeWithText("Workshop Hemat Listrik").assertExists()
            compose.onNodeWithText("Toko Listrik Jaya").assertExists()
            compose.onNodeWithText("Tanya AI").performClick()
            compose.waitForText("Asisten AI JTL")
        }
    }

    @Test
    fun anUpdateAboveVersionFourIsOfferedAndAForcedOneStays() {
        // A version_code of 4 is expected to offer no update. A code of 5 is expected to show the
        // dialog with version_name.
        BackendStub.appVersion.addProperty("version_code", 4)
        TestSupport.launch().use {
            compose.waitForText("Diskon Kabel 20%")
            compose.onNodeWithText("Pembaruan Tersedia").assertDoesNotExist()
        }
        BackendStub.appVersion.addProperty("version_code", 5)
        BackendStub.appVersion.addProperty("version_name", "1.3.0")
        TestSupport.launch().use {
            compose.waitForText("Versi 1.3.0 sudah tersedia.")
            // "Nanti" dismisses an optional update, and the dialog must close.
            compose.onNodeWithText("Nanti").performClick()
            compose.onNodeWithText("Pembaruan Tersedia").assertDoesNotExist()
        }
        // force_update is added on top of the version 5 properties that are still set from before.
        BackendStub.appVersion.addProperty("force_update", true)
        TestSupport.launch().use {
            compose.waitForText("Pembaruan ini wajib dipasang untuk melanjutkan.")
            compose.onNodeWithText("Nanti").assertDoesNotExist()
            // pressBackUnconditionally does not fail even if the back press would close the
            // activity. The forced dialog must still be showing afterwards.
            Espresso.pressBackUnconditionally()
            compose.onNodeWithText("Pembaruan Tersedia").assertExists()
        }
    }

    @Test
    fun aBlockedDeviceGetsTheDialogAndKeluarEndsAtLogin() {
        // The block is checked at launch, even though setUp has already logged in.
        TestSupport.prefs.deviceId = "blocked-device-1"
        TestSupport.launch().use {
            compose.waitForText("Akun Diblokir")
            compose.onNodeWithText("Perangkat dilaporkan untuk penipuan").assertExists()
            compose.onNodeWithText("Keluar").performClick()
            compose.waitForText("Belum punya akun? Daftar")
            assertFalse(TestSupport.prefs.isLoggedIn())
            // BackendStub.tokens is expected to be empty, so Keluar ends the session on the server
            // as well as in prefs.
            assertTrue(BackendStub.tokens.isEmpty())
        }
    }
}
