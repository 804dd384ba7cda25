package com.melnotix.konsumenapp.data.model

/**
 * Body of ai-chat.php: the earlier turns and the new message, sent apart from them.
 */
data class AiChatRequest(
    val history: List<GroqMessage> = emptyList(),
    val message: String
)
