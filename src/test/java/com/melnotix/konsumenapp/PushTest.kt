/*
 * Drives the FCM service directly with hand-built RemoteMessages and checks what it posts through
 * the NotificationManager's Robolectric shadow: the notification channel, and the content intent,
 * which one test launches into MainActivity. setUp resets BackendStub and logs in first. Because
 * of that, the launched activity starts with a session, and a new token is registered for the
 * logged-in customer. The service is created lazily, so it is first built inside the test body,
 * after setUp has run.
 */
package com.melnotix.konsumenapp

import android.app.NotificationManager
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.firebase.messaging.RemoteMessage
import com.melnotix.konsumenapp.TestSupport.waitForText
import com.melnotix.konsumenapp.service.JtlKonsumenFcmService
import com.melnotix.konsumenapp.stubs.BackendStub
import com.melnotix.konsumenapp.utils.KonsumenNotificationHelper
import com.melnotix.konsumenapp.utils.Utils
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class PushTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val service by lazy { Robolectric.setupService(JtlKonsumenFcmService::class.java) }
    /**
     * This is a getter, not a stored list. Each read asks the shadow again, so
     * notifications.last() is always the notification posted most recently.
     */
    private val notifications get() = shadowOf(TestSupport.app.getSystemService(NotificationManager::class.java)).allNotifications

    @Before
    fun setUp() {
        TestSupport.backend()
        TestSupport.loginAs()
    }

    /**
     * Each pair becomes one data entry of the message. The call goes straight to
     * onMessageReceived, so no Firebase delivery is involved.
     */
    private fun receive(vararg data: Pair<String, String>) =
        service.onMessageReceived(RemoteMessage.Builder("jtl@fcm").apply { data.forEach { addData(it.first, it.second) } }.build())

    @Test
    fun anInvoiceNotificationTappedOpensTheInvoiceScreenWithThatInvoice() {
        receive("type" to "invoice", "title" to "Invoice terbit", "body" to "Silakan bayar", "extra" to "INV-00002")
        // The shadow of the notification's PendingIntent exposes the Intent it wraps. Launching
        // that Intent reproduces a tap on the notification.
        val tap = shadowOf(notifications.last().contentIntent).savedIntent
        ActivityScenario.launch<MainActivity>(tap).use {
            // The invoice screen is expected to show 120000 for INV-00002. The value is formatted
            // through Utils.formatRupiah so the text matches the app's own currency output.
            compose.waitForText(Utils.formatRupiah(120000))
            compose.onNodeWithText("Order #2").assertExists()
        }
    }

    @Test
    fun anOrderStatusMessagePostsOnItsChannelAndANewTokenReachesTheStandIn() {
        receive("type" to "order_status", "title" to "Teknisi berangkat", "body" to "Order #1 sedang menuju lokasi")
        assertEquals(KonsumenNotificationHelper.CHANNEL_ORDER, notifications.last().channelId)
        // An order_status message has no extra, and its tap is expected to route to the profile
        // screen through the nav_to extra.
        assertEquals("profile", shadowOf(notifications.last().contentIntent).savedIntent.getStringExtra("nav_to"))

        service.onNewToken("fcm-token-baru")
        // The token reaches BackendStub asynchronously, so the test polls devices for up to 5
        // seconds instead of checking right after onNewToken.
        compose.waitUntil(5_000) { BackendStub.devices.any { it.get("fcm_token").asString == "fcm-token-baru" } }
        // single() also proves that exactly one device record exists. Its konsumen_id of 1 is the
        // customer that loginAs logged in.
        assertEquals(1, BackendStub.devices.single().get("konsumen_id").asInt)
    }
}
