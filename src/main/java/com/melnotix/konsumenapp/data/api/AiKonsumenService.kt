package com.melnotix.konsumenapp.data.api

import com.melnotix.konsumenapp.data.model.GroqMessage
import com.melnotix.konsumenapp.data.repository.KonsumenRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * AiKonsumenService
 *
 * AI assistant untuk konsumen — pesan dikirim melalui KonsumenRepository.
 *
 *  - fetchKnowledgeBase() opsional — saat ini mengembalikan string kosong
 *  - sendMessage() mengirim riwayat chat dan pesan baru
 */
object AiKonsumenService {

    private val repository = KonsumenRepository()

    // ── Fetch knowledge base (opsional) ───
    suspend fun fetchKnowledgeBase(): String {
        // Always empty; callers may pass it to sendMessage, which ignores it.
        return ""
    }

    // ── Send message ke AI via repository (knowledgeBase tidak dipakai) ────────
    suspend fun sendMessage(
        history: List<GroqMessage>,
        newUserMessage: String,
        @Suppress("UNUSED_PARAMETER") knowledgeBase: String = ""
    ): Result<String> {
        // Runs the repository call on IO, so callers can use this from the main thread; errors
        // come back in the Result rather than thrown.
        return withContext(Dispatchers.IO) {
            repository.sendAiChat(history, newUserMessage)
        }
    }
}
