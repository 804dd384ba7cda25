package com.melnotix.konsumenapp.data.model

/**
 * One chat message for display, with a loading flag that defaults to false.
 */
data class ChatBubble(
    val role: ChatRole,
    val content: String,
    val isLoading: Boolean = false
)
