/*
 * Renders one assistant as a swipe-to-delete card that opens its chat on click, runs a copy action
 * on edit, and can be reordered by long-pressing a handle. Each action object is remembered
 * against its inputs, so recomposition reuses it until one of those inputs changes. The card
 * shrinks slightly while it is being dragged.
 */
package me.quanebex.rikkahub.ui.pages.home

import android.content.Context
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.composables.icons.lucide.Lucide
import com.composables.icons.lucide.Menu
import kotlin.uuid.Uuid
import kotlinx.coroutines.CoroutineScope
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
internal fun ReorderableItemContent(
    assistantVm: AssistantVM,
    assistant: Assistant,
    toaster: AppToasterState,
    context: Context,
    position: ItemPosition,
    coroutineScope: CoroutineScope,
    chatVm: ChatListVM,
    repo: ConversationRepository,
    navController: NavHostController,
    lastMessages: State<Map<Uuid, String>>,
    haptics: PremiumHaptics,
    reorderableItemScope: ReorderableCollectionItemScope,
    isDragging: Boolean,
) {
    // The scale drops to 95% only while isDragging is true, and scaling changes only how the card
    // is drawn, so the full-width layout slot stays the same during a drag.
    val modifier = Modifier
        .then(
            Modifier.scale(
                if (isDragging) 0.95f else 1f,
            ),
        ).then(
            Modifier.fillMaxWidth(),
        )
    val cornerRadius = 24.dp
    // Keyed on all four inputs so that a different assistant gets a fresh delete action instead of
    // one still bound to the old assistant.
    val onDelete =
        remember(assistantVm, assistant, toaster, context) {
            DeleteAgentAction(assistantVm, assistant, toaster, context)
        }
    // Swiping is always enabled, and position and the 24dp radius are passed through to the swipe
    // container. An assistant with no entry in lastMessages shows an empty string.
    PhysicsSwipeToDelete(
        modifier = modifier,
        onDelete = onDelete,
        enabled = true,
        position = position,
        cornerRadius = cornerRadius,
        content = { _ ->
            val msg = lastMessages.value[assistant.id] ?: ""
            val onOpenChat =
                remember(coroutineScope, chatVm, assistant, repo, navController) {
                    // Remembered inside the content lambda, so this remember is keyed per content
                    // composition, separately from the delete action above.
                    OpenAgentAction(coroutineScope, chatVm, assistant, repo, navController)
                }
            val onEdit = remember(assistantVm, assistant) { CopyAssistantAction(assistantVm, assistant) }
            AgentItem(
                assistant = assistant,
                lastMessage = msg,
                onClick = onOpenChat,
                onEdit = onEdit,
                reorderHandle = {
                    val onDragStarted = remember(haptics) { HapticsDragStart(haptics) }
                    val onDragStopped = remember(haptics) { HapticsDragStop(haptics) }
                    IconButton(
                        onClick = { },
                        modifier =
                            with(reorderableItemScope) {
                                // Dragging starts only after a long press on this handle. The
                                // IconButton's own onClick does nothing, and the haptic callbacks
                                // fire when the drag starts and stops.
                                Modifier.longPressDraggableHandle(
                                    onDragStarted = onDragStarted,
                                    onDragStopped = onDragStopped,
                                )
                            },
                    ) {
                        // A null contentDescription leaves the handle icon without a label for
                        // accessibility services.
                        Icon(imageVector = Lucide.Menu, contentDescription = null)
                    }
                },
            )
        },
    )
}
