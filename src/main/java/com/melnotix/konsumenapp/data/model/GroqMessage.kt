/*
 * A role and content pair, with the role as plain text rather than ChatRole.
 */
package com.melnotix.konsumenapp.data.model

data class GroqMessage(val role: String, val content: String)
