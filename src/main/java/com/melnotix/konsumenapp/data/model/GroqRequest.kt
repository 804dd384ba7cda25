/*
 * Groq chat request body; temperature defaults to 0.5, and max_tokens, sent under that key,
 * defaults to 900.
 */
package com.melnotix.konsumenapp.data.model

import com.google.gson.annotations.SerializedName

data class GroqRequest(
    val model: String,
    val messages: List<GroqMessage>,
    val temperature: Double = 0.5,
    @SerializedName("max_tokens") val maxTokens: Int = 900,
)
