/*
 * Opens the confirmation screen for order 2 through the nav_to extra, then checks location sharing
 * and the WhatsApp booking hand-off. Permission requests and started activities are read from the
 * activity's Robolectric shadow. The location comes from the LocationManager shadow, which is set
 * before launch. setUp logs in, so the screen has the customer's name and phone for the booking
 * message.
 */
package com.melnotix.konsumenapp.ui

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.melnotix.konsumenapp.BuildConfig
import com.melnotix.konsumenapp.TestSupport
import com.melnotix.konsumenapp.TestSupport.waitForText
import com.melnotix.konsumenapp.utils.Utils
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class KonfirmasiTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Before
    fun setUp() {
        TestSupport.backend()
        TestSupport.loginAs()
    }

    @Test
    fun aRefusedPermissionShowsSoAndAGrantedOneGivesTheMapsLinkThatOpens() {
        val location = Location(LocationManager.GPS_PROVIDER).apply { latitude = -6.9147; longitude = 107.6098; time = 1 }
        // Seeds the last known GPS fix before launch, so the screen can read it once the
        // permission is granted.
        shadowOf(TestSupport.app.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location)
        val permissions = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        TestSupport.launch(navTo = "konfirmasi/2").use { scenario ->
            compose.waitForText("No. Order #2")
            compose.onNodeWithText("Bagikan Lokasi Saya").performClick()
            scenario.onActivity {
                val request = shadowOf(it).lastRequestedPermission
                // Answers the last permission request with a denial for both permissions, through
                // the activity's callback as the system would.
                it.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(2) { PackageManager.PERMISSION_DENIED })
            }
            compose.waitForText("Izin lokasi ditolak")

            // Granting both permissions on the application shadow lets the second tap read the
            // seeded location.
            shadowOf(TestSupport.app).grantPermissions(*permissions)
            compose.onNodeWithText("Bagikan Lokasi Saya").performClick()
            // Each coordinate is formatted to six decimals; for example, -6.9147 becomes
            // -6.914700.
            val link = "https://www.google.com/maps?q=-6.914700,107.609800"
            compose.waitForText(link)
            compose.onNodeWithText("Buka Link").performScrollTo().performClick()
            // "Buka Link" starts an activity whose data is the same Uri as the shown link.
            scenario.onActivity { assertEquals(Uri.parse(link), shadowOf(it).nextStartedActivity.data) }
        }
    }

    @Test
    fun konfirmasiAndBookingSendsThisOrderToTheAdminOverWhatsApp() {
        TestSupport.launch(navTo = "konfirmasi/2").use { scenario ->
            compose.waitForText("No. Order #2")
            compose.onNodeWithText("Konfirmasi & Booking").performScrollTo().performClick()
            // The expected message is built with the same Utils helper, so this checks the name,
            // phone and order number passed to it rather than the wording.
            val message = Utils.buildOrderConfirmWaMessage("Budi Santoso", "081234567890", 2)
            scenario.onActivity {
                val started = shadowOf(it).nextStartedActivity
                assertEquals(Intent.ACTION_VIEW, started.action)
                assertEquals(Uri.parse(Utils.buildWaLink(BuildConfig.WA_ADMIN, message)), started.data)
            }
            // After the hand-off, the screen shows the waiting status.
            compose.onNodeWithText("Menunggu Konfirmasi").assertExists()
        }
    }
}
