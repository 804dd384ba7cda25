package com.melnotix.konsumenapp.ui.ai

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.melnotix.konsumenapp.data.api.AiKonsumenService
import com.melnotix.konsumenapp.data.model.AiUiState
import com.melnotix.konsumenapp.data.model.ChatBubble
import com.melnotix.konsumenapp.data.model.ChatRole
import com.melnotix.konsumenapp.data.model.GroqMessage
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * AiKonsumenViewModel
 * ------------------------------------------------------------
 * Mengelola state chat AI:
 *  - Daftar bubble pesan (USER / ASSISTANT)
 *  - Indikator loading (typing indicator)
 *  - Conversation history untuk konteks multi-turn
 *  - Knowledge base diambil sekali saat pertama init()
 *
 * Urutan pemanggilan :
 *  1. AiKonsumenService.fetchKnowledgeBase()  ← ambil & cache knowledge base
 *  2. Kirim pesan + knowledge base ke AiKonsumenService.sendMessage()
 */
class AiKonsumenViewModel : ViewModel() {

    private val _uiState = MutableStateFlow(AiUiState())
    val uiState: StateFlow<AiUiState> = _uiState.asStateFlow()

    // Riwayat percakapan (role + content saja)
    private val conversationHistory = mutableListOf<GroqMessage>()

    // Cache knowledge base — diambil sekali saat init()
    private var cachedKnowledgeBase: String = ""
    private var knowledgeLoaded = false

    // The pending send, so clearChat can drop a reply that has not arrived yet
    private var sendJob: Job? = null

    // ─────────────────────────────────────────────────
    // Inisialisasi: muat knowledge + 1 bubble sambutan
    // ─────────────────────────────────────────────────

    /** Hanya berjalan bila belum ada bubble sama sekali */
    fun init() {
        // Any existing bubble means init already ran, so repeated calls do not add a second
        // greeting or fetch again.
        if (_uiState.value.bubbles.isNotEmpty()) return  // sudah pernah init

        // Bubble sambutan langsung tampil (tanpa menunggu API)
        _uiState.value = _uiState.value.copy(
            bubbles = listOf(
                ChatBubble(
                    role    = ChatRole.ASSISTANT,
                    content = "Halo! Saya **AI Elektrik JTL** ⚡\n\n" +
                              "Saya siap membantu Anda mengatasi masalah kelistrikan di rumah atau kantor.\n\n" +
                              "Yang bisa saya bantu:\n" +
                              "• 🔍 **Diagnosa** masalah listrik dari gejala yang Anda ceritakan\n" +
                              "• 🛠️ **Solusi** langkah-langkah penanganan yang aman\n" +
                              "• 🚨 **Darurat** panduan pertolongan pertama listrik\n" +
                              "• 💰 **Harga** informasi tarif layanan JTL\n" +
                              "• 📚 **Edukasi** tips hemat listrik & keselamatan\n\n" +
                              "Ceritakan masalah Anda, atau pilih pertanyaan cepat di bawah. 👇"
                )
            )
        )

        // Ambil knowledge base di background (tidak blocking UI)
        if (!knowledgeLoaded) {
            viewModelScope.launch {
                // Until this finishes, sendMessage passes an empty knowledge base to the service.
                cachedKnowledgeBase = AiKonsumenService.fetchKnowledgeBase()
                knowledgeLoaded = true
            }
        }
    }

    // ─────────────────────────────────────────────────
    // Input teks berubah
    // ─────────────────────────────────────────────────

    fun onInputChange(text: String) {
        // Typing clears any error shown.
        _uiState.value = _uiState.value.copy(inputText = text, errorMessage = null)
    }

    // ─────────────────────────────────────────────────
    // Kirim pesan
    // ─────────────────────────────────────────────────

    fun sendMessage() {
        val userText = _uiState.value.inputText.trim()
        // Blank or whitespace-only input is ignored, and so is a send while a reply is pending.
        // This keeps at most one typing bubble.
        if (userText.isBlank() || _uiState.value.isLoading) return

        // Tambahkan bubble user
        val userBubble = ChatBubble(role = ChatRole.USER, content = userText)

        // Tambahkan bubble typing indicator
        val typingBubble = ChatBubble(role = ChatRole.ASSISTANT, content = "...", isLoading = true)

        // The user bubble and the typing placeholder are added together. On success the
        // placeholder is replaced; on failure it is filtered out.
        val bubblesBefore = _uiState.value.bubbles + userBubble + typingBubble

        _uiState.value = _uiState.value.copy(
            bubbles      = bubblesBefore,
            inputText    = "",
            isLoading    = true,
            errorMessage = null
        )

        // Tambahkan ke conversation history untuk multi-turn
        conversationHistory.add(GroqMessage("user", userText))

        sendJob = viewModelScope.launch {
            // conversationHistory sudah mengandung pesan baru.
            // Kirim history SEBELUM pesan baru; pesan baru dikirim terpisah sebagai userMessage.
            val historyBeforeThis = conversationHistory.dropLast(1)

            val result = AiKonsumenService.sendMessage(
                history             = historyBeforeThis,
                newUserMessage      = userText,
                knowledgeBase       = cachedKnowledgeBase
            )

            if (result.isSuccess) {
                val aiReply = result.getOrThrow()

                // Simpan reply ke history
                conversationHistory.add(GroqMessage("assistant", aiReply))

                // Ganti typing-bubble dengan jawaban AI asli
                val finalBubbles = _uiState.value.bubbles
                    .toMutableList()
                    .let { list ->
                        val typingIdx = list.indexOfLast { it.isLoading }
                        if (typingIdx >= 0) list[typingIdx] = ChatBubble(ChatRole.ASSISTANT, aiReply)
                        list
                    }

                _uiState.value = _uiState.value.copy(
                    bubbles   = finalBubbles,
                    isLoading = false
                )
            } else {
                val errMsg = result.exceptionOrNull()?.message ?: "Gagal terhubung ke AI."

                // Hapus typing bubble, tampilkan error selama 7 detik
                val bubblesWithoutTyping = _uiState.value.bubbles.filter { !it.isLoading }

                _uiState.value = _uiState.value.copy(
                    bubbles      = bubblesWithoutTyping,
                    isLoading    = false,
                    errorMessage = errMsg
                )

                // Auto-dismiss error
                delay(7000)
                // Clears whatever error is set after 7000 ms. This includes one set by a later
                // failed send.
                _uiState.value = _uiState.value.copy(errorMessage = null)
            }
        }
    }

    // ─────────────────────────────────────────────────
    // Pertanyaan cepat (set input + langsung kirim)
    // ─────────────────────────────────────────────────

    fun sendQuickPrompt(prompt: String) {
        _uiState.value = _uiState.value.copy(inputText = prompt)
        // This overwrites any typed input. If a reply is pending, the prompt stays in the input
        // and is not sent.
        sendMessage()
    }

    // ─────────────────────────────────────────────────
    // Reset percakapan
    // ─────────────────────────────────────────────────

    fun clearChat() {
        // A reply still pending belongs to the old conversation and is dropped with it.
        sendJob?.cancel()
        conversationHistory.clear()
        knowledgeLoaded = false
        cachedKnowledgeBase = ""
        _uiState.value = AiUiState()
        // init runs again because the reset state has no bubbles. With knowledgeLoaded cleared, it
        // refetches the knowledge base.
        init()
    }
}
