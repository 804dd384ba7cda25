/*
 * Calls KonsumenRepository, AppTracker and the Retrofit ApiService directly against BackendStub,
 * with no UI, and checks both parsed results and the error messages carried by failed Results.
 * Each test blocks with runBlocking. setUp resets BackendStub before every test, so records such
 * as orders.last() and aiHistories reflect only that test's calls. No login happens here; the
 * marketplace admin calls pass their token as an argument.
 */
package com.melnotix.konsumenapp.data

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.melnotix.konsumenapp.TestSupport
import com.melnotix.konsumenapp.data.api.RetrofitClient
import com.melnotix.konsumenapp.data.model.CartItem
import com.melnotix.konsumenapp.data.model.GroqMessage
import com.melnotix.konsumenapp.data.model.MarketplaceAdminRequest
import com.melnotix.konsumenapp.data.repository.KonsumenRepository
import com.melnotix.konsumenapp.data.tracker.AppTracker
import com.melnotix.konsumenapp.stubs.BackendStub
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class DataLayerTest {
    /**
     * The repository is lazy, so it is created inside the test body, after setUp has reset
     * BackendStub.
     */
    private val repo by lazy { KonsumenRepository() }

    @Before
    fun setUp() = TestSupport.backend()

    @Test
    fun loginByPhoneOrEmailAndTheServersErrors() = runBlocking {
        // The same account logs in by phone or by email. A wrong password does not throw: it comes
        // back as a failed Result whose message is the server's text.
        assertEquals("Budi Santoso", repo.loginKonsumen("081234567890", "rahasia1").getOrThrow().konsumen!!.name)
        assertEquals(1, repo.loginKonsumen("budi@example.com", "rahasia1").getOrThrow().konsumen!!.id)
        assertEquals("Password salah", repo.loginKonsumen("budi@example.com", "salah").exceptionOrNull()!!.message)
        // Registering with a phone number already in use fails with the server's duplicate
        // message.
        val dup = repo.registerKonsumen("Budi Lagi", "081234567890", "lain@example.com", "rahasia2", "Jl. Lain")
        assertEquals("Nomor HP sudah terdaftar", dup.exceptionOrNull()!!.message)
    }

    @Test
    fun checkoutSendsTheCartTotalAndTheInvoiceIsFoundByItsTrimmedNumber() = runBlocking {
        val services = repo.getServices().getOrThrow()
        // CartItem(services[2]) uses the default quantity. Two of services[0] at 75000 plus one of
        // services[2] at 150000 gives 75000*2+150000 = 300000.
        val cart = listOf(CartItem(services[0], 2), CartItem(services[2]))
        val orderId = repo.submitOrder("Budi", "081234567890", "", "Jl. Merdeka 1", "", cart, 1).getOrThrow().orderId!!
        // BackendStub records the request body, so this checks the total field the app sent with
        // the order.
        assertEquals(75000L * 2 + 150000L, BackendStub.orders.last().get("total").asLong)
        // The format pads the id to five digits between spaces; for example, id 3 gives "
        // INV-00003 ". Finding the invoice shows that the number is trimmed before the lookup.
        val invoice = repo.getInvoiceByNo("  INV-%05d ".format(orderId)).getOrThrow()
        assertEquals(orderId, invoice.orderId)
        // An unknown number fails with a message that includes the HTTP code 404.
        assertEquals("Invoice tidak ditemukan (404)", repo.getInvoiceByNo("INV-99999").exceptionOrNull()!!.message)
    }

    @Test
    fun aiHistoryIsCutToTwelveAndABlankReplyFails() = runBlocking {
        // Builds 20 turns: odd numbers from the user, even numbers from the assistant. That is
        // more than the 12 the repository sends.
        val history = (1..20).map { GroqMessage(if (it % 2 == 1) "user" else "assistant", "pesan $it") }
        assertTrue(repo.sendAiChat(history, "MCB sering turun").getOrThrow().contains("MCB"))
        // aiHistories holds the number of history messages each request carried. The last entry
        // must be 12 of the 20 passed in.
        assertEquals(12, BackendStub.aiHistories.last())
        // An empty history with a prompt of only punctuation is expected to yield a blank reply,
        // which the repository turns into this failure.
        assertEquals("AI tidak memberikan respons", repo.sendAiChat(emptyList(), " ?! ").exceptionOrNull()!!.message)
    }

    @Test
    fun trackingWithoutSpkGivesItsOwnText() = runBlocking {
        // Order 1 has an SPK with a technician. Order 2 has none, and its specific message is
        // expected instead of a generic error.
        assertEquals("Andi Teknisi", repo.getTrackingByOrder(1).getOrThrow().teknisi!!.name)
        assertEquals("SPK belum dibuat untuk order ini", repo.getTrackingByOrder(2).exceptionOrNull()!!.message)
    }

    @Test
    fun aDeviceBlockedByTheTrackerIsReportedBlocked() = runBlocking {
        val context = TestSupport.app
        assertFalse(AppTracker.pingDevice(context, 1, "Budi", "0812").blocked)
        // Saving a device id that BackendStub lists as blocked makes the next checkBlocked see the
        // block and its reason.
        TestSupport.prefs.deviceId = "blocked-device-1"
        val check = AppTracker.checkBlocked(context)
        assertTrue(check.blocked)
        assertEquals("Perangkat dilaporkan untuk penipuan", check.blockReason)
        BackendStub.blockedDevices["blocked-device-1"] = ""  // blocked with no reason: block_reason is JSON null
        // Even with a null reason, both checkBlocked and pingDevice must still report the device
        // as blocked.
        assertTrue(AppTracker.checkBlocked(context).blocked)
        assertTrue(AppTracker.pingDevice(context, 1, "Budi", "0812").blocked)
    }

    @Test
    fun marketplaceAdminCallsNeedTheAuthToken() = runBlocking {
        val api = RetrofitClient.apiService
        // A wrong token is rejected with 401, read from the raw Response code rather than from a
        // Result.
        assertEquals(401, api.addMarketplaceItem("salah", MarketplaceAdminRequest(title = "Tang")).code())
        assertTrue(api.addMarketplaceItem("admin-secret", MarketplaceAdminRequest(title = "Tang", price = 30000)).body()!!.ok)
        // The add response is only checked for ok, so the new item's id is read from BackendStub's
        // list.
        val id = BackendStub.marketplace.last().get("id").asInt
        assertEquals("Tang", api.getMarketplaceItem(id).body()!!.item!!.title)
        api.updateMarketplaceItem("admin-secret", id, MarketplaceAdminRequest(title = "Tang Kombinasi"))
        assertEquals("Tang Kombinasi", api.getMarketplaceItem(id).body()!!.item!!.title)
        assertTrue(api.deleteMarketplaceItem("admin-secret", id).body()!!.ok)
        // After the delete, the lookup is unsuccessful and Retrofit leaves body() null.
        assertNull(api.getMarketplaceItem(id).body())
    }
}
