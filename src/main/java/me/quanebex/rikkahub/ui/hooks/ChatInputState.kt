/*
 * What the chat input holds before it is sent: the typed text, attached files, quoted messages,
 * and the message being edited, if any. getContents() turns it into the parts of one message:
 * quotes first, then the text, then the attachments.
 */
package me.quanebex.rikkahub.ui.hooks

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import kotlin.uuid.Uuid
import me.quanebex.ai.ui.UIMessagePart

/** A message quoted into the input: who said it and what ([displayContent] when shorter text is shown). */
data class QuotedMessage(
    val senderName: String,
    val content: String,
    val isUser: Boolean,
    val displayContent: String? = null,
)

class ChatInputState(initialText: String = "") {
    var text by mutableStateOf(initialText)
    var attachments by mutableStateOf<List<UIMessagePart>>(emptyList())
    var quotedMessages by mutableStateOf<List<QuotedMessage>>(emptyList())

    /** The message whose text is being edited; null when a new one is written. */
    var editingMessage by mutableStateOf<Uuid?>(null)

    fun isEditing(): Boolean = editingMessage != null

    fun isEmpty(): Boolean = text.isBlank() && attachments.isEmpty()

    fun addAttachments(parts: List<UIMessagePart>) {
        attachments = attachments + parts
    }

    fun removeAttachment(part: UIMessagePart) {
        attachments = attachments - part
    }

    fun addQuote(quote: QuotedMessage) {
        quotedMessages = quotedMessages + quote
    }

    fun removeQuote(quote: QuotedMessage) {
        quotedMessages = quotedMessages - quote
    }

    /** Puts [parts] back into the input to edit message [id]: their text, quotes and files. */
    fun editMessage(id: Uuid, parts: List<UIMessagePart>) {
        editingMessage = id
        text = parts.filterIsInstance<UIMessagePart.Text>().joinToString("\n") { it.text }
        quotedMessages = parts.filterIsInstance<UIMessagePart.Quote>()
            .map { QuotedMessage(it.senderName, it.content, it.isUser, it.displayContent) }
        attachments = parts.filter { it !is UIMessagePart.Text && it !is UIMessagePart.Quote }
    }

    fun getContents(): List<UIMessagePart> = buildList {
        quotedMessages.forEach { add(UIMessagePart.Quote(it.senderName, it.content, it.isUser, it.displayContent)) }
        if (text.isNotBlank()) add(UIMessagePart.Text(text))
        addAll(attachments)
    }

    fun clearInput() {
        text = ""
        attachments = emptyList()
        quotedMessages = emptyList()
        editingMessage = null
    }
}

@Composable
fun rememberChatInputState(initialText: String = ""): ChatInputState = remember { ChatInputState(initialText) }
