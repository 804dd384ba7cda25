/*
 * Browses the marketplace tab by category chip, vendor shop and search, and opens buy links. It
 * checks both what the screen shows and the analytics events BackendStub records. Every event
 * carries event_type, item_id and user_id. events() keeps the item ids of one type in the order
 * they arrived. setUp logs in, so events are expected to carry customer id 1.
 */
package com.melnotix.konsumenapp.ui

import android.net.Uri
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.melnotix.konsumenapp.TestSupport
import com.melnotix.konsumenapp.TestSupport.waitForText
import com.melnotix.konsumenapp.stubs.BackendStub
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class MarketplaceTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Before
    fun setUp() {
        TestSupport.backend()
        TestSupport.loginAs()
    }

    /**
     * Scrolls the first scrollable container until a node with the text is composed, then returns
     * that node. A lazy list composes only the rows near the viewport, so a plain onNodeWithText
     * could miss an item further down.
     */
    private fun scrollTo(text: String) = compose.onAllNodes(hasScrollToNodeAction())[0].performScrollToNode(hasText(text)).let {
        compose.onNodeWithText(text)
    }

    private fun events(type: String) = BackendStub.events.filter { it.get("event_type").asString == type }.map { it.get("item_id").asInt }

    @Test
    fun itemsByCategoryASearchAndAVendorShopNarrowTheLists() {
        TestSupport.launch().use {
            compose.onNodeWithText("Marketplace").performClick()
            compose.waitForText("MCB 10A")
            // The first match is taken because the category name can appear on more than one node.
            compose.onAllNodesWithText("Lampu")[0].performClick()
            compose.onNodeWithText("Lampu LED 12W").assertExists()
            compose.onNodeWithText("MCB 10A").assertDoesNotExist()

            compose.onAllNodesWithText("Sinar Terang")[0].performClick()
            // Tapping the vendor's name opens its shop section, which lists only that vendor's
            // products.
            compose.onNodeWithText("🛒 Produk dari Sinar Terang").assertExists()
            scrollTo("Fitting Lampu")
            compose.onNodeWithText("Saklar Ganda").assertDoesNotExist()
            compose.onNodeWithText("Semua Toko").performClick()

            compose.onNodeWithText("Cari produk").performTextInput("saklar")
            scrollTo("Saklar Ganda")
            compose.onNodeWithText("Fitting Lampu").assertDoesNotExist()
            compose.onNodeWithText("Lampu LED 12W").assertDoesNotExist()
            // View events are sent asynchronously, so the test waits for them. Sorting ignores
            // arrival order; ids 1 to 3 and 11 to 13 are expected.
            compose.waitUntil(5_000) { events("view").sorted() == listOf(1, 2, 3, 11, 12, 13) }
        }
    }

    @Test
    fun openingAnItemAndAVendorProductSendsClickEventsAndOpensTheirLinks() {
        TestSupport.launch().use { scenario ->
            compose.onNodeWithText("Marketplace").performClick()
            compose.waitForText("MCB 10A")
            compose.onNodeWithText("MCB 10A").performClick()
            compose.onNodeWithText("Beli Sekarang").performClick()
            // The buy button starts an activity whose data is the item's own link.
            scenario.onActivity { assertEquals(Uri.parse("https://shop.example/mcb-10a"), shadowOf(it).nextStartedActivity.data) }

            scrollTo("Saklar Ganda").performClick()
            compose.onNodeWithText("Beli di Shopee").performClick()
            scenario.onActivity { assertEquals(Uri.parse("https://shopee.co.id/tokolistrik/saklar"), shadowOf(it).nextStartedActivity.data) }
            // Waits until both checkout events have arrived, because they are sent asynchronously.
            // The click and checkout lists then follow the order of the taps: item 2 first, then
            // 12.
            compose.waitUntil { events("checkout").size == 2 }
            assertEquals(listOf(2, 12), events("click"))
            assertEquals(listOf(2, 12), events("checkout"))
            // Every event must carry the logged-in customer's id, 1.
            assertTrue(BackendStub.events.all { it.get("user_id").asInt == 1 })
        }
    }
}
