/*
 * Exercises login and registration through the real screens against BackendStub. The app starts
 * logged out, because setUp only resets the backend. Fields are found by their label text. Results
 * are checked on screen, in PreferenceManager, and in what BackendStub recorded as accounts and
 * pings. The block test saves a device id in prefs before launch, so the check after login sees
 * it.
 */
package com.melnotix.konsumenapp.ui

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.melnotix.konsumenapp.TestSupport
import com.melnotix.konsumenapp.TestSupport.waitForText
import com.melnotix.konsumenapp.stubs.BackendStub
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class AuthScreensTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Before
    fun setUp() = TestSupport.backend()

    /**
     * Scrolls first because the registration form can be taller than the window. It uses
     * replacement rather than input, so a second call overwrites the earlier value instead of
     * appending to it.
     */
    private fun type(label: String, text: String) = compose.onNodeWithText(label).performScrollTo().performTextReplacement(text)

    @Test
    fun registerThroughTheFormAfterItCatchesAShortPassword() {
        TestSupport.launch().use {
            compose.onNodeWithText("Belum punya akun? Daftar").performClick()
            compose.waitForText("Buat Akun Baru")
            type("Nama Lengkap *", "Siti Aminah")
            type("Nomor HP / WhatsApp *", "085711112222")
            type("Email *", "siti@example.com")
            type("Alamat Lengkap *", "Jl. Mawar 2, Bandung")
            type("Password *", "abc")
            type("Konfirmasi Password *", "abc")
            compose.onNodeWithText("Daftar Sekarang").performScrollTo().performClick()
            compose.onNodeWithText("Password minimal 6 karakter").assertExists()
            // The short password is caught before any request: no account with that phone reached
            // BackendStub.
            assertTrue(BackendStub.accounts.none { it.get("phone").asString == "085711112222" })

            type("Password *", "mawar123")
            type("Konfirmasi Password *", "mawar123")
            compose.onNodeWithText("Daftar Sekarang").performScrollTo().performClick()
            // After a successful registration the app goes straight to home with the new name, so
            // registering also saves a session.
            compose.waitForText("Halo, Siti Aminah")
            assertTrue(TestSupport.prefs.isLoggedIn())
            assertEquals("siti@example.com", TestSupport.prefs.getSavedEmail())
            // The tracker ping sent after registering carries the new user's phone as user_phone.
            assertEquals("085711112222", BackendStub.pings.last().get("user_phone").asString)
        }
    }

    @Test
    fun loginByPhoneShowsTheServersErrorForAWrongPassword() {
        TestSupport.launch().use {
            compose.onNodeWithText("Nomor HP / Email").performTextInput("081234567890")
            compose.onNodeWithText("Password").performTextInput("keliru")
            clickLogin()
            compose.waitForText("Password salah")
            // Replacement clears the wrong password; performTextInput would append to it instead.
            compose.onNodeWithText("Password").performTextReplacement("rahasia1")
            clickLogin()
            compose.waitForText("Halo, Budi Santoso")
            assertEquals(1, TestSupport.prefs.getKonsumenId())
        }
    }

    @Test
    fun aDeviceTheTrackerBlocksShowsTheBlockState() {
        // This is saved before launch so that the block check after login reads this id.
        TestSupport.prefs.deviceId = "blocked-device-1"
        TestSupport.launch().use {
            compose.onNodeWithText("Nomor HP / Email").performTextInput("budi@example.com")
            compose.onNodeWithText("Password").performTextInput("rahasia1")
            clickLogin()
            compose.waitForText("Akun Diblokir")
            compose.onNodeWithText("Perangkat dilaporkan untuk penipuan").assertExists()
            // A blocked device must not leave a saved session behind.
            assertFalse(TestSupport.prefs.isLoggedIn())
        }
    }

    /**
     * Of all clickable nodes showing "Masuk", the first one is taken as the login button.
     */
    private fun clickLogin() = compose.onAllNodes(androidx.compose.ui.test.hasText("Masuk") and androidx.compose.ui.test.hasClickAction())[0].performClick()
}
