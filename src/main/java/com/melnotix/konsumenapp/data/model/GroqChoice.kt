/*
 * One choice in a Groq chat reply, whose message may be null.
 */
package com.melnotix.konsumenapp.data.model

data class GroqChoice(val message: GroqMessage?)
