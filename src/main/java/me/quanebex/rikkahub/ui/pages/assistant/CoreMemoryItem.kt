/*
 * Editable core memory entry; content and keywords are Compose state starting empty, so edits
 * recompose readers.
 */
package me.quanebex.rikkahub.ui.pages.assistant

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

class CoreMemoryItem {
    var content by mutableStateOf("")
    var keywords by mutableStateOf("")
}
