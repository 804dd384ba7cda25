/*
 * Drives the profile screen end to end with Compose UI tests against the in-memory BackendStub.
 * setUp runs before every test, then each test launches the app, opens the profile with
 * openProfile and works the UI. It checks the result on screen and also in BackendStub's state or
 * TestSupport.prefs, so a pass needs the UI, the server call and local storage to agree.
 */
package com.melnotix.konsumenapp.ui

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.gson.JsonObject
import com.melnotix.konsumenapp.TestSupport
import com.melnotix.konsumenapp.TestSupport.waitForText
import com.melnotix.konsumenapp.data.repository.KonsumenRepository
import com.melnotix.konsumenapp.stubs.BackendStub
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class ProfileTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Before
    fun setUp() {
        // Runs before every test, so each launch starts from what these two calls set up.
        TestSupport.backend()
        TestSupport.loginAs()
    }

    private fun openProfile() {
        compose.onNodeWithText("Profil").performClick()
        // Waiting for "Order #2" makes sure the order list has loaded before any assertion.
        // Without it, checks could run against a screen that is still loading.
        compose.waitForText("Order #2")
    }

    @Test
    fun theProfileAndRecentOrdersShowAndLacakOpensTheTracking() {
        TestSupport.launch().use {
            openProfile()
            compose.onNodeWithText("Jl. Merdeka 1, Bandung").assertExists()
            compose.onNodeWithText("Pesanan Masuk").assertExists()
            compose.onNodeWithText("Teknisi Disiapkan").assertExists()
            // BackendStub lists a konsumen's orders by id descending, so Order #2 comes first. The
            // second "Lacak" therefore belongs to Order #1, which is the order the next line
            // expects.
            compose.onAllNodesWithText("Lacak")[1].performScrollTo().performClick()
            compose.waitForText("Lacak Order #1")
            compose.waitForText("Teknisi Dikirim")
        }
    }

    @Test
    fun anEditIsSavedOnTheServerAndShown() {
        TestSupport.launch().use {
            openProfile()
            compose.onNodeWithText("Edit").performClick()
            compose.onNodeWithText("Alamat *").performTextReplacement("Jl. Asia Afrika 8, Bandung")
            compose.onNodeWithText("Simpan Perubahan").performClick()
            compose.waitForText("Profil diperbarui")
            // single() throws unless the stub holds exactly one account, so this also checks that
            // the edit changed the account in place rather than adding one.
            assertEquals("Jl. Asia Afrika 8, Bandung", BackendStub.accounts.single().get("address").asString)
            compose.waitForText("Jl. Asia Afrika 8, Bandung")
            assertEquals("Jl. Asia Afrika 8, Bandung", TestSupport.prefs.getSavedAddress())
        }
    }

    @Test
    fun aRejectedEditKeepsTheSheetOpenWithTheErrorAndStoresNothing() {
        // A second account already holding this email makes the stub's update reject the edit with
        // 409. The stub compares emails ignoring case and skips only the caller's own account.
        BackendStub.accounts += JsonObject().apply { addProperty("email", "sari@example.com") }
        TestSupport.launch().use {
            openProfile()
            compose.onNodeWithText("Edit").performClick()
            compose.onNodeWithText("Email *").performTextReplacement("sari@example.com")
            compose.onNodeWithText("Simpan Perubahan").performClick()
            compose.waitForText("Gagal update: email sudah dipakai")
            // The save button still being present shows the edit sheet stayed open after the
            // error.
            compose.onNodeWithText("Simpan Perubahan").assertExists()
            assertEquals("budi@example.com", TestSupport.prefs.getSavedEmail())
        }
    }

    @Test
    fun logoutClearsTheSession() {
        TestSupport.launch().use {
            openProfile()
            compose.onNodeWithContentDescription("Keluar").performClick()
            compose.onNodeWithText("Ya, Keluar").performClick()
            compose.waitForText("Belum punya akun? Daftar")
            assertFalse(TestSupport.prefs.isLoggedIn())
        }
    }

    @Test
    fun deleteNeedsHapusTypedAndThenTheAccountCanNoLongerLogIn() {
        TestSupport.launch().use {
            openProfile()
            compose.onNodeWithText("Hapus").performScrollTo().performClick()
            // Index 1 takes the second clickable "Hapus", the one after the button just pressed.
            val confirm = compose.onAllNodes(hasText("Hapus") and hasClickAction())[1]
            confirm.assertIsNotEnabled()
            // Lowercase input is typed on purpose; the test only reaches the login screen if the
            // dialog accepts it.
            compose.onNodeWithText("Ketik HAPUS").performTextInput("hapus")
            confirm.performClick()
            compose.waitForText("Belum punya akun? Daftar")
            assertFalse(TestSupport.prefs.isLoggedIn())
            // The stub removed the account on delete, so its login answers 404 with this message.
            // If login succeeded, the !! on the next line would throw instead.
            val login = runBlocking { KonsumenRepository().loginKonsumen("081234567890", "rahasia1") }
            assertEquals("Akun tidak ditemukan", login.exceptionOrNull()!!.message)
        }
    }
}
