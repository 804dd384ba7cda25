/*
 * Uses the invoice lookup screen, where lookUp types a number and presses the search button, and
 * checks the results on screen. The upload test answers the file picker through the activity's
 * Robolectric shadow with a file Uri. It then compares the bytes BackendStub received with the
 * file's bytes. setUp logs in, so the Cek Invoice entry on home is reachable.
 */
package com.melnotix.konsumenapp.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.melnotix.konsumenapp.TestSupport
import com.melnotix.konsumenapp.TestSupport.waitForText
import com.melnotix.konsumenapp.stubs.BackendStub
import com.melnotix.konsumenapp.utils.Utils
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class InvoiceTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Before
    fun setUp() {
        TestSupport.backend()
        TestSupport.loginAs()
    }

    /**
     * Replacement, so a second lookup clears the earlier number instead of appending to it.
     */
    private fun lookUp(number: String) {
        compose.onNodeWithText("Nomor Invoice").performTextReplacement(number)
        compose.onNodeWithText("Cari Invoice").performClick()
    }

    @Test
    fun anIssuedInvoiceIsFoundAndAProofUploadMakesItWaitForVerification() {
        // Writes a four-byte file in the app's files directory. Its content is later compared byte
        // for byte with what was uploaded.
        val proof = File(TestSupport.app.filesDir, "transfer.png").apply { writeBytes(byteArrayOf(1, 2, 3, 4)) }
        TestSupport.launch().use { scenario ->
            compose.onNodeWithText("Cek Invoice").performClick()
            // Lowercase text padded with spaces is expected to find INV-00001, so case and spaces
            // are normalized before the search.
            lookUp(" inv-00001 ")
            compose.waitForText(Utils.formatRupiah(150000))
            compose.onNodeWithText("Menunggu Pembayaran").assertExists()

            compose.onNodeWithText("Upload Bukti Bayar").performClick()
            scenario.onActivity {
                // The picker was started for a result. Taking it from the shadow gives the intent
                // that the RESULT_OK answer must reply to.
                val picker = shadowOf(it).nextStartedActivityForResult.intent
                shadowOf(it).receiveResult(picker, Activity.RESULT_OK, Intent().setData(Uri.fromFile(proof)))
            }
            compose.waitForText("Bukti Dikirim, Menunggu Verifikasi")
            compose.onNodeWithText("Bukti bayar terkirim. Menunggu verifikasi admin.").assertExists()
            // single() also checks that exactly one upload reached BackendStub.
            assertArrayEquals(byteArrayOf(1, 2, 3, 4), BackendStub.uploads.values.single())
        }
    }

    @Test
    fun aBlankNumberAsksForOneAndAnUnknownOneIsNotFound() {
        TestSupport.launch().use {
            compose.onNodeWithText("Cek Invoice").performClick()
            // Searching with the field left empty is caught on the screen with this prompt.
            compose.onNodeWithText("Cari Invoice").performClick()
            compose.onNodeWithText("Masukkan nomor invoice terlebih dahulu").assertExists()
            lookUp("INV-99999")
            compose.waitForText("Invoice tidak ditemukan")
        }
    }
}
