package com.melnotix.konsumenapp.data.model

/**
 * ok stays false and reply null unless the server sends them.
 */
data class AiChatResponse(
    val ok: Boolean = false,
    val reply: String? = null,
    val error: String? = null
)
