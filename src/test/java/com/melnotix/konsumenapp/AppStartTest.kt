package com.melnotix.konsumenapp

import android.app.NotificationManager
import androidx.lifecycle.Lifecycle
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.melnotix.konsumenapp.utils.KonsumenNotificationHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class AppStartTest {
    @Before
    fun setUp() = TestSupport.backend()

    @Test
    fun appStartsAsTheManifestSays() {
        assertTrue(TestSupport.app is KonsumenApp)
        val channels = TestSupport.app.getSystemService(NotificationManager::class.java)!!.notificationChannels.map { it.id }.toSet()
        assertEquals(
            setOf(KonsumenNotificationHelper.CHANNEL_ORDER, KonsumenNotificationHelper.CHANNEL_INVOICE,
                KonsumenNotificationHelper.CHANNEL_UPDATE, KonsumenNotificationHelper.CHANNEL_GENERIC),
            channels,
        )
        TestSupport.launch().use { assertEquals(Lifecycle.State.RESUMED, it.state) }
    }
}
