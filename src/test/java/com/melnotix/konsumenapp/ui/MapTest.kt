/*
 * Checks two screens after setUp's login: the map tab's technician dashboard, reached from home,
 * and the order tracking screen, opened directly through nav_to. Both load their data from
 * BackendStub.
 */
package com.melnotix.konsumenapp.ui

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.melnotix.konsumenapp.TestSupport
import com.melnotix.konsumenapp.TestSupport.waitForText
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class MapTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Before
    fun setUp() {
        TestSupport.backend()
        TestSupport.loginAs()
    }

    @Test
    fun theDashboardListsTheOnlineTechniciansAndShowsTheSelectedOne() {
        TestSupport.launch().use {
            compose.onNodeWithText("Peta").performClick()
            // Together, the count and the presence or absence of names show that only online
            // technicians are listed.
            compose.waitForText("2 teknisi online")
            compose.onNodeWithText("Andi Teknisi").assertExists()
            compose.onNodeWithText("Joko Teknisi").assertDoesNotExist()
            // Selecting a technician shows its details with a timestamp, and Tutup hides them
            // again.
            compose.onNodeWithText("Sari Teknisi").performClick()
            compose.onNodeWithText("2026-12-18 08:20:00").assertExists()
            compose.onNodeWithText("Tutup").performClick()
            compose.onNodeWithText("2026-12-18 08:20:00").assertDoesNotExist()
        }
    }

    @Test
    fun trackingShowsTheSpkWithItsTechnicianOrTheStandInsText() {
        TestSupport.launch(navTo = "order_tracking/1").use {
            compose.waitForText("Teknisi Dikirim")
            compose.onNodeWithText("Andi Teknisi").assertExists()
            compose.onNodeWithText("081300000007").assertExists()
            compose.onNodeWithText("Lokasi Teknisi").assertExists()
        }
        // Order 2 has no SPK, so the screen shows the repository's message instead of technician
        // details.
        TestSupport.launch(navTo = "order_tracking/2").use {
            compose.waitForText("SPK belum dibuat untuk order ini")
        }
    }
}
