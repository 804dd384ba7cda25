/*
 * Places a service order through the order screens: category tabs, then the cart, then checkout.
 * It runs against BackendStub and checks the order body that was submitted. BackendStub starts
 * with two orders, so the new one is #3, and a refused submit leaves the count at 2. After the
 * submit, the cart's ViewModel is read through the activity's ViewModelProvider.
 */
package com.melnotix.konsumenapp.ui

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.melnotix.konsumenapp.TestSupport
import com.melnotix.konsumenapp.TestSupport.waitForText
import com.melnotix.konsumenapp.stubs.BackendStub
import com.melnotix.konsumenapp.ui.cart.CartViewModel
import com.melnotix.konsumenapp.utils.Utils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class OrderFlowTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Before
    fun setUp() {
        TestSupport.backend()
        TestSupport.loginAs()
    }

    /**
     * Selects a category tab, then taps the Tambah buttons at the given positions in the filtered
     * list, in the given order.
     */
    private fun addToCartFrom(category: String, vararg indexes: Int) {
        compose.onNodeWithText(category).performClick()
        indexes.forEach { compose.onAllNodesWithText("Tambah")[it].performClick() }
    }

    @Test
    fun aWholeOrderFromServicesOfTwoCategoriesToTheConfirmation() {
        TestSupport.launch().use { scenario ->
            compose.onNodeWithText("Pesan Layanan").performClick()
            compose.waitForText("Perbaikan Korsleting")
            addToCartFrom("Perbaikan", 0)
            // Picking a category hides the services of other categories.
            compose.onNodeWithText("Instalasi Lampu").assertDoesNotExist()
            addToCartFrom("Instalasi", 0)
            compose.onNodeWithContentDescription("Keranjang").performClick()
            // The second Tambah icon in the cart raises the second item's quantity to 2.
            compose.onAllNodesWithContentDescription("Tambah")[1].performClick()
            // The doubled item costs 75000 and the other costs 150000, so the cart shows 300000,
            // the same total asserted after the submit.
            compose.onNodeWithText(Utils.formatRupiah(75000L * 2 + 150000L)).assertExists()

            compose.onNodeWithText("Checkout").performClick()
            compose.onNodeWithText("Kirim Pesanan").performClick()
            compose.waitForText("No. Order #3")
            val order = BackendStub.orders.last()
            assertEquals(300000L, order.get("total").asLong)
            assertEquals(listOf("Perbaikan Korsleting" to 1, "Instalasi Stop Kontak" to 2),
                order.getAsJsonArray("items").map { it.asJsonObject.get("title").asString to it.asJsonObject.get("qty").asInt })
            assertEquals(1, order.get("konsumen_id").asInt)
            // This uses the activity as ViewModelProvider owner, so it gets the screen's own
            // CartViewModel. Its items must be empty after a successful order.
            scenario.onActivity { assertTrue(ViewModelProvider(it)[CartViewModel::class.java].items.value.isEmpty()) }
        }
    }

    @Test
    fun aMissingRequiredFieldStopsTheSubmit() {
        // An empty saved address leaves the required address field blank at checkout.
        TestSupport.prefs.setSavedAddress("")
        TestSupport.launch().use {
            compose.onNodeWithText("Pesan Layanan").performClick()
            compose.waitForText("Perbaikan Korsleting")
            addToCartFrom("Semua", 0)
            compose.onNodeWithContentDescription("Keranjang").performClick()
            compose.onNodeWithText("Checkout").performClick()
            compose.onNodeWithText("Kirim Pesanan").performClick()
            compose.onNodeWithText("Wajib diisi").assertExists()
            // No order was added: only the two that BackendStub starts with remain.
            assertEquals(2, BackendStub.orders.size)
        }
    }
}
