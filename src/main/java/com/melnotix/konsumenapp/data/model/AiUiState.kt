package com.melnotix.konsumenapp.data.model

/**
 * State of the AI chat screen; errorMessage is shown as a banner until it is cleared.
 */
data class AiUiState(
    val bubbles: List<ChatBubble> = emptyList(),
    val inputText: String = "",
    val isLoading: Boolean = false,
    val errorMessage: String? = null
)
