package me.quanebex.rikkahub.ui.pages.assistant.detail

import android.content.ClipData
import androidx.compose.ui.platform.ClipEntry
import androidx.compose.ui.platform.Clipboard
import me.quanebex.rikkahub.core.data.model.Assistant

private suspend fun copyMasterMemoryToClipboard(
    clipboard: Clipboard,
    assistant: Assistant,
) {
    // The label only describes the clip; the pasted text is the assistant's masterMemoryContent.
    val clipData = ClipData.newPlainText("Master Memory", assistant.masterMemoryContent)
    clipboard.setClipEntry(ClipEntry(clipData))
}
