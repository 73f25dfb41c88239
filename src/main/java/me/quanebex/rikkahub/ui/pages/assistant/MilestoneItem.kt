/*
 * Editable milestone whose label, date and content are Compose state strings starting empty, so
 * edits recompose readers.
 */
package me.quanebex.rikkahub.ui.pages.assistant

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

class MilestoneItem {
    var label by mutableStateOf("")
    var date by mutableStateOf("")
    var content by mutableStateOf("")
}
