/*
 * Draws the AI assistant chat from AiKonsumenViewModel's uiState and hands the user's actions to
 * the view model: typing, sending, tapping a quick prompt and clearing the chat. Back is the only
 * action that goes to the caller. The screen is a column with four parts: the bubble list takes
 * all spare height, then an error card while there is an error, then a row of prompt chips, then
 * the input row. vm.init() runs once when the screen enters composition. The list scrolls to the
 * newest bubble whenever the number of bubbles changes. ChatBubbleRow draws each bubble, and
 * boldMarkdown turns text between ** pairs into bold spans.
 */
package com.melnotix.konsumenapp.ui.ai

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.DeleteSweep
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.melnotix.konsumenapp.data.model.ChatBubble
import com.melnotix.konsumenapp.data.model.ChatRole
import com.melnotix.konsumenapp.ui.theme.ColorError
import com.melnotix.konsumenapp.ui.theme.JtlBackground
import com.melnotix.konsumenapp.ui.theme.JtlNavy
import com.melnotix.konsumenapp.ui.theme.JtlOrange
import com.melnotix.konsumenapp.ui.theme.JtlSurface
import com.melnotix.konsumenapp.ui.theme.JtlTextPrimary
import com.melnotix.konsumenapp.ui.theme.JtlTextSecondary
import com.melnotix.konsumenapp.ui.theme.JtlTopBar

/** The questions the greeting offers, one for each thing it says the assistant helps with. */
private val quickPrompts = listOf(
    "MCB di rumah sering turun, kenapa?",
    "Ada bau hangus dari stop kontak",
    "Apa yang harus dilakukan jika ada yang kesetrum?",
    "Berapa harga layanan JTL?",
    "Tips hemat listrik di rumah",
)

// ─────────────────────────────────────────────────────────────────
// AI assistant chat
// ─────────────────────────────────────────────────────────────────
@Composable
fun AiAssistantScreen(onBack: () -> Unit, vm: AiKonsumenViewModel = viewModel()) {
    // collectAsState recomposes the screen on every new state, so each part below always reads the
    // latest bubbles, input, loading flag and error.
    val uiState by vm.uiState.collectAsState()
    val listState = rememberLazyListState()
    // The key is Unit, so init runs once per entry into composition and not on each recomposition.
    LaunchedEffect(Unit) { vm.init() }
    // The key is the bubble count, so it fires when a bubble is added or removed. A bubble whose
    // text changes while the count stays the same does not trigger a scroll. The isNotEmpty guard
    // avoids scrolling to lastIndex -1 on an empty list.
    LaunchedEffect(uiState.bubbles.size) { if (uiState.bubbles.isNotEmpty()) listState.animateScrollToItem(uiState.bubbles.lastIndex) }

    // The top bar's delete action calls clearChat directly. There is no confirmation step.
    Scaffold(
        topBar = { JtlTopBar("Asisten AI JTL", onBack) { IconButton(onClick = vm::clearChat) { Icon(Icons.Default.DeleteSweep, "Hapus chat") } } },
        containerColor = JtlBackground
    ) { padding ->
        Column(modifier = Modifier.padding(padding).fillMaxSize()) {
            // weight(1f) gives the list all height left over, which pushes the error card, chips
            // and input row to the bottom.
            LazyColumn(
                state = listState, modifier = Modifier.weight(1f).fillMaxWidth(),
                contentPadding = PaddingValues(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Items have no keys, so bubbles are tracked by position.
                items(uiState.bubbles) { bubble -> ChatBubbleRow(bubble) }
            }
            // The card is only composed while errorMessage is non-null, so it disappears as soon
            // as the view model clears the error.
            uiState.errorMessage?.let {
                Card(modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp), colors = CardDefaults.cardColors(ColorError.copy(alpha = 0.1f))) {
                    Text(it, color = ColorError, modifier = Modifier.padding(10.dp))
                }
            }
            LazyRow(contentPadding = PaddingValues(horizontal = 12.dp, vertical = 6.dp), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // Each chip passes its prompt text straight to sendQuickPrompt. Unlike the send
                // button, the chips stay enabled while isLoading is true.
                items(quickPrompts) { prompt -> AssistChip(onClick = { vm.sendQuickPrompt(prompt) }, label = { Text(prompt) }) }
            }
            Row(modifier = Modifier.fillMaxWidth().background(JtlSurface).padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
                // The field shows uiState.inputText and sends each edit through onInputChange, so
                // the view model owns the text. It grows to at most 4 lines.
                OutlinedTextField(
                    value = uiState.inputText, onValueChange = vm::onInputChange, placeholder = { Text("Tulis pertanyaan...") },
                    modifier = Modifier.weight(1f), shape = RoundedCornerShape(20.dp), maxLines = 4
                )
                // Send is enabled only for non-blank input with no reply pending. For example, "
                // " keeps it disabled, and so does any text while isLoading is true.
                IconButton(onClick = vm::sendMessage, enabled = uiState.inputText.isNotBlank() && !uiState.isLoading) {
                    Icon(Icons.AutoMirrored.Filled.Send, "Kirim", tint = JtlOrange)
                }
            }
        }
    }
}

@Composable
private fun ChatBubbleRow(bubble: ChatBubble) {
    // Only USER bubbles are "mine". They sit at the right in navy with white text, and every other
    // role sits at the left on the surface colour.
    val mine = bubble.role == ChatRole.USER
    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = if (mine) Alignment.CenterEnd else Alignment.CenterStart) {
        // Bubbles are capped at 300dp wide, so long replies wrap instead of filling the row.
        Surface(
            shape = RoundedCornerShape(16.dp), color = if (mine) JtlNavy else JtlSurface,
            shadowElevation = 1.dp, modifier = Modifier.widthIn(max = 300.dp)
        ) {
            // A loading bubble shows the typing placeholder instead of its content.
            if (bubble.isLoading) {
                Text("AI sedang mengetik...", fontStyle = FontStyle.Italic, color = JtlTextSecondary, modifier = Modifier.padding(12.dp))
            } else {
                Text(boldMarkdown(bubble.content), color = if (mine) Color.White else JtlTextPrimary, modifier = Modifier.padding(12.dp))
            }
        }
    }
}

/** Text between ** pairs is shown bold; the markers themselves are dropped. */
internal fun boldMarkdown(text: String): AnnotatedString = buildAnnotatedString {
    // Splitting on "**" puts text between pairs at odd indexes. For example, "a **b** c" gives ["a
    // ", "b", " c"], and only "b" is bold. An unpaired marker, as in "a **b", leaves "b" bold to
    // the end.
    text.split("**").forEachIndexed { i, part ->
        if (i % 2 == 1) withStyle(SpanStyle(fontWeight = FontWeight.Bold)) { append(part) } else append(part)
    }
}
