/*
 * Wraps one assistant in a swipe-to-delete container inside a reorderable list and shrinks it
 * while it is dragged. The delete callback refuses to remove the last remaining assistant and
 * shows an error toast instead. Otherwise it writes settings with that assistant filtered out by
 * id. The row content is AgentListSwipeContent, which receives this item scope so it can draw the
 * drag handle.
 */
package me.quanebex.rikkahub.ui.pages.home

import android.content.Context
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import me.quanebex.rikkahub.ui.components.ui.ToastType
import kotlin.uuid.Uuid
import kotlinx.coroutines.CoroutineScope
import me.quanebex.rikkahub.R
import me.quanebex.rikkahub.core.data.model.Assistant
import me.quanebex.rikkahub.core.data.repository.ConversationRepository
import me.quanebex.rikkahub.ui.components.ui.AppToasterState
import me.quanebex.rikkahub.ui.components.ui.ItemPosition
import me.quanebex.rikkahub.ui.components.ui.PhysicsSwipeToDelete
import me.quanebex.rikkahub.ui.hooks.PremiumHaptics
import me.quanebex.rikkahub.ui.pages.assistant.AssistantVM
import me.quanebex.rikkahub.ui.pages.chat.ChatListVM
import sh.calvin.reorderable.ReorderableCollectionItemScope

@Composable
internal fun ReorderableCollectionItemScope.AgentListReorderItem(
    isDragging: Boolean,
    assistantVm: AssistantVM,
    assistant: Assistant,
    toaster: AppToasterState,
    context: Context,
    position: ItemPosition,
    scope: CoroutineScope,
    chatVm: ChatListVM,
    repository: ConversationRepository,
    navController: NavHostController,
    lastMessages: State<Map<Uuid, String>>,
    haptics: PremiumHaptics,
) {
    // Scales the row to 95% while it is being dragged and returns it to full size otherwise.
    val modifier = Modifier
        .scale(if (isDragging) 0.95f else 1f)
        .fillMaxWidth()
    // The lambda is remembered on the objects it captures. Settings are read when it is invoked,
    // so the size check sees the list as it is at swipe time.
    val onDelete: () -> Unit = remember(assistantVm, assistant, toaster, context) {
        {
            // Example: with assistants [A], the size is 1, so the delete is refused with a toast.
            // With [A, B], swiping A away writes settings holding only [B].
            if (assistantVm.settings.value.assistants.size <= 1) {
                toaster.show(
                    context.getString(R.string.assistant_page_delete_dialog_cant_delete),
                    type = ToastType.Error
                )
            } else {
                assistantVm.updateSettings(
                    assistantVm.settings.value.copy(
                        assistants = assistantVm.settings.value.assistants.filterNot { it.id == assistant.id }
                    )
                )
            }
        }
    }
    // The container receives the scaled modifier and the guarded delete callback. It supplies the
    // shape that the row content draws with.
    PhysicsSwipeToDelete(
        modifier,
        onDelete,
        true,
        position,
        24.dp,
    ) { shape ->
        AgentListSwipeContent(
            shape = shape,
            assistant = assistant,
            scope = scope,
            chatVm = chatVm,
            repository = repository,
            navController = navController,
            assistantVm = assistantVm,
            lastMessages = lastMessages,
            reorderScope = this@AgentListReorderItem,
            haptics = haptics
        )
    }
}
