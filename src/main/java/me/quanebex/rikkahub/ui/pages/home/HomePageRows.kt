/*
 * The names the home list files call for pieces that stand beside them under other names: the row
 * actions, the rows of the main and other agent lists, the import steps with callbacks in place of
 * states, and the AgentItem forms with an edit action or a delete action.
 */
package me.quanebex.rikkahub.ui.pages.home

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.RectangleShape
import androidx.navigation.NavHostController
import kotlin.uuid.Uuid
import kotlinx.coroutines.CoroutineScope
import me.quanebex.rikkahub.core.data.model.Assistant
import me.quanebex.rikkahub.core.data.repository.ConversationRepository
import me.quanebex.rikkahub.ui.components.ui.AppToasterState
import me.quanebex.rikkahub.ui.components.ui.ItemPosition
import me.quanebex.rikkahub.ui.hooks.PremiumHaptics
import me.quanebex.rikkahub.ui.pages.assistant.AssistantVM
import me.quanebex.rikkahub.ui.pages.chat.ChatListVM
import me.quanebex.rikkahub.utils.AssistantExportImport
import sh.calvin.reorderable.ReorderableCollectionItemScope

internal typealias DeleteAgentAction = AssistantDeleteAction
internal typealias OpenAgentAction = AgentSelectAction
internal typealias HapticsDragStart = PopHapticAction
internal typealias HapticsDragStop = ThudHapticAction

@Suppress("UNCHECKED_CAST")
@Composable
internal fun MainAgentRow(
    assistant: Assistant,
    scope: CoroutineScope,
    chatVm: ChatListVM,
    repository: ConversationRepository,
    navController: NavHostController,
    lastMessages: State<*>,
) = AgentListItemContent(RectangleShape, assistant, scope, chatVm, repository, navController, lastMessages as State<Map<Uuid, String>>)

@Suppress("UNCHECKED_CAST")
@Composable
internal fun ReorderableCollectionItemScope.OtherAgentRow(
    assistantVm: AssistantVM,
    assistant: Assistant,
    toaster: AppToasterState,
    context: Context,
    position: ItemPosition,
    scope: CoroutineScope,
    chatVm: ChatListVM,
    repository: ConversationRepository,
    navController: NavHostController,
    lastMessages: State<*>,
    haptics: PremiumHaptics,
    isDragging: Boolean,
) = AgentListReorderItem(
    isDragging, assistantVm, assistant, toaster, context, position, scope, chatVm, repository, navController,
    lastMessages as State<Map<Uuid, String>>, haptics,
)

/** Imports from [uri]; a result that needs the user's choices goes to [onConfigurable]. */
internal suspend fun importAssistant(
    uri: Uri,
    context: Context,
    vm: AssistantVM,
    toaster: AppToasterState,
    msgImported: String,
    msgImportFailed: String,
    msgImportError: String,
    onConfigurable: (AssistantExportImport.ImportResult.Configurable) -> Unit,
) {
    val pending = mutableStateOf<AssistantExportImport.ImportResult.Configurable?>(null)
    importAgent(uri, context, vm, toaster, msgImported, msgImportFailed, msgImportError, pending)
    pending.value?.let(onConfigurable)
}

/** Finishes a configurable import with the user's choices, telling [onImportingChange] while it runs. */
internal suspend fun applyConfigurableImport(
    result: AssistantExportImport.ImportResult.Configurable,
    context: Context,
    importMemories: Boolean,
    importWorldbooks: Boolean,
    vm: AssistantVM,
    toaster: AppToasterState,
    successMessage: String,
    onImportingChange: (Boolean) -> Unit,
) = importAgent(result, context, importMemories, importWorldbooks, vm, toaster, successMessage, object : MutableState<Boolean> {
    override var value = false
        set(v) { field = v; onImportingChange(v) }
    override fun component1() = value
    override fun component2(): (Boolean) -> Unit = { value = it }
})

/** A row whose edit action shows as the copy button and whose reorder handle sits at its end. */
@Composable
internal fun AgentItem(
    assistant: Assistant,
    lastMessage: String,
    onClick: () -> Unit,
    onEdit: () -> Unit,
    reorderHandle: @Composable () -> Unit,
) = AgentItem(assistant, lastMessage, onClick, onCopy = onEdit, dragHandle = reorderHandle)

/** A row inside a swipe-to-delete container: the container deletes, so [onDelete] draws nothing here. */
@JvmName("AgentItemWithDelete")
@Composable
internal fun AgentItem(
    assistant: Assistant,
    lastMessage: String,
    onDelete: () -> Unit,
    onClick: () -> Unit,
    dragHandle: (@Composable () -> Unit)?,
) = AgentItem(assistant, lastMessage, onClick, dragHandle = dragHandle)
