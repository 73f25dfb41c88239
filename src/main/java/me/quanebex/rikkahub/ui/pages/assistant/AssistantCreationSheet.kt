/*
 * The sheet that creates an assistant: avatar and name of the assistant in the edit state, save
 * confirms it; the two import buttons hand over to a character-card file or the Doubao import.
 */
package me.quanebex.rikkahub.ui.pages.assistant

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import me.quanebex.rikkahub.core.data.model.Assistant
import me.quanebex.rikkahub.ui.components.ui.UIAvatar
import me.quanebex.rikkahub.ui.hooks.EditState

/**
 * The sheet shows only while state holds an assistant. Every field edit writes a new copy into
 * state.currentState and the sheet recomposes from it; nothing reaches the caller until confirm.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AssistantCreationSheet(
    state: EditState<Assistant>,
    onImport: () -> Unit,
    onImportDoubao: () -> Unit,
) {
    // Returning early takes the sheet out of composition, so dismiss() or confirm() setting the
    // state to null is what closes it.
    val assistant = state.currentState ?: return
    ModalBottomSheet(
        onDismissRequest = { state.dismiss() },
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Each edit copies the assistant read in this composition, so changing the avatar
            // keeps the latest name and changing the name keeps the latest avatar.
            UIAvatar(
                name = assistant.name,
                value = assistant.avatar,
                modifier = Modifier.size(72.dp),
                onUpdate = { state.currentState = assistant.copy(avatar = it) },
            )
            OutlinedTextField(
                value = assistant.name,
                onValueChange = { state.currentState = assistant.copy(name = it) },
                label = AssistantPageSingletons.pageNameText,
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            // The import buttons only call the caller's handlers; the assistant page dismisses the
            // sheet itself before it opens the picker or the import page.
            OutlinedButton(onClick = onImport, modifier = Modifier.fillMaxWidth(), content = AssistantPageSingletons.importCharacterButtonContent)
            OutlinedButton(onClick = onImportDoubao, modifier = Modifier.fillMaxWidth(), content = AssistantPageSingletons.importOtherPlatformButtonContent)
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                TextButton(onClick = { state.dismiss() }, content = AssistantPageSingletons.cancelButtonContent)
                // Save is disabled for a blank name, so this button never confirms an assistant
                // whose name is empty or only whitespace.
                TextButton(
                    onClick = { state.confirm() },
                    enabled = assistant.name.isNotBlank(),
                    content = AssistantPageSingletons.saveButtonContent,
                )
            }
        }
    }
}
