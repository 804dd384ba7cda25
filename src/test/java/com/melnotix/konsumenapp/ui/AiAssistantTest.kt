/*
 * Drives the AI chat screen through Compose: it opens the chat from the home entry, types into the
 * input and presses the send icon. It then reads both the rendered bubbles and BackendStub's
 * record of each request. Tests shape BackendStub before launch: aiHold keeps replies back until
 * the latch is released, and aiOutage makes replies fail with the given text. setUp resets
 * BackendStub and logs in, so the app opens on home and each test taps Tanya AI first.
 */
package com.melnotix.konsumenapp.ui

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.melnotix.konsumenapp.TestSupport
import com.melnotix.konsumenapp.TestSupport.waitForText
import com.melnotix.konsumenapp.stubs.BackendStub
import java.util.concurrent.CountDownLatch
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class AiAssistantTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Before
    fun setUp() {
        TestSupport.backend()
        TestSupport.loginAs()
    }

    /**
     * Finds the input by its placeholder and the send button by its content description. Both
     * exist only on the chat screen, so callers must open it first.
     */
    private fun ask(question: String) {
        compose.onNodeWithText("Tulis pertanyaan...").performTextInput(question)
        compose.onNodeWithContentDescription("Kirim").performClick()
    }

    @Test
    fun questionsGetRepliesWithTheEarlierTurnsAsHistoryAndClearLeavesTheGreeting() {
        TestSupport.launch().use {
            compose.onNodeWithText("Tanya AI").performClick()
            compose.waitForText("Halo! Saya AI Elektrik JTL")
            ask("MCB sering turun")
            compose.waitForText("MCB yang sering turun menandakan beban berlebih")
            ask("Sekarang ada bau hangus")
            // The second reply is expected to mention one earlier question, which shows that the
            // first turn reached the server as history.
            compose.waitForText("Melanjutkan pertanyaan Anda sebelumnya (1 pertanyaan)")
            // The first request carried no history. The second carried 2 messages: the first
            // question and its reply.
            assertEquals(listOf(0, 2), BackendStub.aiHistories)

            compose.onNodeWithContentDescription("Hapus chat").performClick()
            compose.onNodeWithText("MCB sering turun").assertDoesNotExist()
            compose.onNodeWithText("Halo! Saya AI Elektrik JTL", substring = true).assertExists()
        }
    }

    @Test
    fun aReplyStillPendingWhenTheChatIsClearedIsDropped() {
        // The latch holds the AI replies in BackendStub until countDown, so the first question is
        // still pending when the chat is cleared.
        BackendStub.aiHold = CountDownLatch(1)
        TestSupport.launch().use {
            compose.onNodeWithText("Tanya AI").performClick()
            ask("MCB sering turun")
            compose.onNodeWithContentDescription("Hapus chat").performClick()
            ask("Sekarang ada bau hangus")
            // Releasing the latch lets the held requests finish. Only the reply to the question
            // asked after clearing may appear.
            BackendStub.aiHold!!.countDown()
            compose.waitForText("Segera matikan MCB utama")
            // The reply to the question asked before clearing must not show up late in the new
            // chat.
            compose.onNodeWithText("MCB yang sering turun", substring = true).assertDoesNotExist()
        }
    }

    @Test
    fun aQuickPromptIsSentAndAFailedReplyShowsTheErrorWithoutTheTypingBubble() {
        BackendStub.aiOutage = "Layanan AI sedang sibuk"
        TestSupport.launch().use {
            compose.onNodeWithText("Tanya AI").performClick()
            compose.onNodeWithText("Berapa harga layanan JTL?").performClick()
            compose.waitForText("Layanan AI sedang sibuk")
            // Once the error is shown, the typing indicator must be gone.
            compose.onNodeWithText("AI sedang mengetik...").assertDoesNotExist()

            BackendStub.aiOutage = null
            // hasClickAction picks the quick prompt button over any other node that shows the same
            // text, so the same prompt is sent again after the outage ends.
            compose.onNode(hasText("Berapa harga layanan JTL?") and hasClickAction()).performClick()
            compose.waitForText("Tarif layanan JTL")
        }
    }
}
