/*
 * Groq reply body; choices is nullable, so callers must handle a missing list.
 */
package com.melnotix.konsumenapp.data.model

data class GroqResponse(
    val choices: List<GroqChoice>?,
)
