/*
 * Tells apart messages written by the user from those by the assistant.
 */
package com.melnotix.konsumenapp.data.model

enum class ChatRole { USER, ASSISTANT }
