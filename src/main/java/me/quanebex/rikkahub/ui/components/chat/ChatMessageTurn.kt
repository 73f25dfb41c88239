/*
 * One turn of a chat: consecutive messages of the same role drawn as grouped bubbles, user turns on
 * the right. A reply's reasoning and tool steps show as one activity row above its text that opens
 * to the step list, where a memory the reply kept can be edited or deleted (with a toast to undo) while
 * the assistant's memory is on; a node with several versions shows a switcher; the newest turn shows the
 * typing dots while a reply is on its way, and each message has its actions (copy, quote, edit or
 * regenerate, delete). A voice message plays in its bubble, and a tool result that holds a task's id
 * shows the print or background-task card below the node's text. groupIntoTurns builds the turns
 * from a chat's nodes in time order.
 */
package me.quanebex.rikkahub.ui.components.chat

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.rounded.KeyboardArrowRight
import androidx.compose.material.icons.rounded.ContentCopy
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material.icons.rounded.Edit
import androidx.compose.material.icons.rounded.FormatQuote
import androidx.compose.material.icons.rounded.Refresh
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.mutableStateSetOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import kotlin.uuid.Uuid
import kotlinx.coroutines.launch
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toInstant
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.longOrNull
import me.quanebex.ai.core.MessageRole
import me.quanebex.ai.provider.Model
import me.quanebex.ai.ui.UIMessagePart
import me.quanebex.rikkahub.R
import me.quanebex.rikkahub.core.data.model.Assistant
import me.quanebex.rikkahub.core.data.model.MessageNode
import me.quanebex.rikkahub.core.data.repository.MemoryRepository
import me.quanebex.rikkahub.service.removeVoiceMessageMarkerForDisplay
import me.quanebex.rikkahub.ui.components.ui.ToastAction
import me.quanebex.rikkahub.ui.context.LocalToaster
import me.quanebex.rikkahub.ui.hooks.rememberPremiumHaptics
import org.koin.compose.koinInject

/** Consecutive nodes of one role make one turn; nodes are taken in the order given. */
internal fun groupIntoTurns(nodes: List<MessageNode>): List<MessageTurnGroup> {
    // Each node either extends the last turn when the roles match or starts a new one. For
    // example, roles U, A, A, U give three turns: [U], [A, A], [U]. An empty input gives an empty
    // list.
    val turns = mutableListOf<MessageTurnGroup>()
    nodes.forEach { node ->
        val last = turns.lastOrNull()
        if (last != null && last.role == node.role) {
            turns[turns.lastIndex] = last.copy(nodes = last.nodes + node)
        } else {
            turns += MessageTurnGroup(listOf(node), node.role)
        }
    }
    return turns
}

/** A node's place on the timeline in epoch milliseconds: its stored time, else its first message's time in [timeZone]. */
internal fun timelineSortKey(node: MessageNode, timeZone: TimeZone): Long =
    if (node.createdAt > 0L) node.createdAt
    else node.messages.firstOrNull()?.createdAt?.toInstant(timeZone)?.toEpochMilliseconds() ?: 0L

/** A card for each tool result of [node] that holds a task_id: print_content's print tasks, any other tool's background tasks. */
internal fun taskCardItems(node: MessageNode, isFirstInTurn: Boolean, isLastInTurn: Boolean, totalInTurn: Int): List<AssistantRenderItem> =
    node.currentMessage.parts.filterIsInstance<UIMessagePart.ToolResult>().mapNotNull { result ->
        val taskId = ((result.content as? JsonObject)?.get("task_id") as? JsonPrimitive)?.takeIf { it.isString }?.content
            ?: return@mapNotNull null
        // The task id must be a string under "task_id" in a JSON-object result; other results give
        // no card. Only the exact name "print_content" gets a print card. distinct drops repeats
        // of an equal item.
        if (result.toolName == "print_content") {
            AssistantRenderItem.PrintTaskItem(node, taskId, isFirstInTurn, isLastInTurn, totalInTurn)
        } else {
            AssistantRenderItem.BackgroundTaskItem(node, taskId, isFirstInTurn, isLastInTurn, totalInTurn)
        }
    }.distinct()

/**
 * Draws one turn: an optional assistant name, then for each node an activity row, a bubble of the
 * visible parts, task cards, a version switcher and actions. The typing dots come last, followed
 * by the memory edit and delete dialogs. The open-steps set, the selection and the memory changes
 * all go out through the parameters and callbacks.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun ChatMessageTurn(
    turn: MessageTurnGroup,
    isFirstTurn: Boolean,
    onCitationClick: (String) -> Unit,
    modifier: Modifier = Modifier,
    loading: Boolean = false,
    model: Model? = null,
    assistant: Assistant? = null,
    onRegenerate: (MessageNode) -> Unit = {},
    onEdit: (MessageNode) -> Unit = {},
    onSelect: (MessageNode) -> Unit = {},
    onQuote: (MessageNode) -> Unit = {},
    onDelete: (MessageNode) -> Unit = {},
    onUpdateMessage: (MessageNode) -> Unit = {},
    isLatestMessage: Boolean = false,
    onNavigateToSettings: (String) -> Unit = {},
    onMemoryClick: (String) -> Unit = {},
    onTypingStateChange: (Boolean) -> Unit = {},
    selecting: Boolean = false,
    selectedItems: List<Uuid> = emptyList(),
    shownTranscriptions: Set<String> = emptySet(),
    onManualTranscribe: (messageId: String, audioUri: String) -> Unit = { _, _ -> },
    showActions: Boolean = true,
    fontSizeRatio: Float = 1f,
    // Ids of the nodes whose activity steps are open.
    dynamicStyle: MutableSet<Uuid> = remember { mutableStateSetOf() },
) {
    // isUser decides the column's alignment, the bubble colour, the mirrored corners and whether
    // the Edit action is offered.
    val isUser = turn.role == MessageRole.USER
    // Drawing goes by the turn's filteredNodes, not all of its nodes, and that list also sets the
    // corner positions and the first and last indexes.
    val nodes = turn.filteredNodes
    // The loading flag is reported on first composition and again each time it changes.
    LaunchedEffect(loading) { onTypingStateChange(loading) }
    val memoryRepo = koinInject<MemoryRepository>()
    val haptics = rememberPremiumHaptics()
    val scope = rememberCoroutineScope()
    // A non-null edit or delete target opens the matching dialog. deletedMemoryIds holds memory
    // ids deleted from this turn, so their rows show as deleted without another repository check.
    val editTarget = remember { mutableStateOf<MemoryEditTarget?>(null) }
    val deleteTarget = remember { mutableStateOf<MemoryDeleteTarget?>(null) }
    val deletedMemoryIds = remember { mutableStateOf(emptySet<Int>()) }

    Column(
        modifier = modifier,
        horizontalAlignment = if (isUser) Alignment.End else Alignment.Start,
        verticalArrangement = Arrangement.spacedBy(2.dp),
    ) {
        // The name label is shown only above assistant turns, and only when an assistant is given.
        if (!isUser && assistant != null) {
            Text(assistant.name, style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        nodes.forEachIndexed { index, node ->
            val message = node.currentMessage
            // The corners depend on the node's place in the turn. For example, with three nodes:
            // first, middle, last. A lone node gets the single shape.
            val radii = when {
                nodes.size == 1 -> GroupedCornerRadii.single()
                index == 0 -> GroupedCornerRadii.first()
                index == nodes.lastIndex -> GroupedCornerRadii.last()
                else -> GroupedCornerRadii.middle()
            }
            // The step entries are derived again only when the message's parts change.
            val entries = remember(message.parts) { TimelineEntry.fromParts(message.parts) }
            if (entries.isNotEmpty()) {
                // Open state lives in the caller-owned dynamicStyle set. A tap adds or removes
                // this node's id, so the state lasts beyond this composable.
                val open = node.id in dynamicStyle
                Surface(
                    shape = MaterialTheme.shapes.large,
                    color = MaterialTheme.colorScheme.surfaceContainerLow,
                    modifier = Modifier.widthIn(max = 320.dp),
                    onClick = { if (open) dynamicStyle.remove(node.id) else dynamicStyle.add(node.id) },
                ) {
                    Column(Modifier.padding(horizontal = 14.dp, vertical = 8.dp)) {
                        // The one-line summary is always shown; the step list only while the row
                        // is open.
                        ExpandedActivityContent(entries.toActivityItem())
                        if (open) {
                            // Memories already gone when the steps open show as deleted.
                            val missingMemoryIds by produceState(emptySet<Int>(), entries) {
                                // produceState starts from an empty set and restarts whenever the
                                // entries change. Until the repository check returns, every memory
                                // row shows as present.
                                value = collectMissingMemoryIds(entries.filterIsInstance<TimelineEntry.MemoryAction>(), memoryRepo)
                            }
                            // A row is marked deleted when its memory id is in either the missing
                            // set or this turn's deleted set. Non-memory entries pass a null id,
                            // which is in neither set. Editing and deleting are offered only while
                            // the assistant's memory is enabled.
                            entries.forEachIndexed { i, entry ->
                                TimelineEntryItem(
                                    entry, true, {}, i == entries.lastIndex,
                                    (entry as? TimelineEntry.MemoryAction)?.memoryId.let { it in missingMemoryIds || it in deletedMemoryIds.value },
                                    MemoryEditHandler(haptics, editTarget), MemoryDeleteHandler(haptics, deleteTarget),
                                    assistant?.enableMemory == true,
                                )
                            }
                        }
                    }
                }
            }
            // Reasoning, thinking and tool parts are left out of the bubble, since the activity
            // row above already covers them. A node made only of such parts gets no bubble.
            val visibleParts = message.parts.filter {
                it !is UIMessagePart.Reasoning && it !is UIMessagePart.Thinking &&
                    it !is UIMessagePart.ToolCall && it !is UIMessagePart.ToolResult
            }
            if (visibleParts.isNotEmpty()) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The checkbox appears only in selection mode, and checking it goes through
                    // the same onSelect as tapping the bubble.
                    if (selecting) {
                        Checkbox(checked = node.id in selectedItems, onCheckedChange = { onSelect(node) })
                    }
                    // User bubbles swap the start and end radii so the grouped corners face the
                    // right-hand side; for example, a first bubble's topStart becomes the user's
                    // topEnd. A tap selects only in selection mode, while a long press always
                    // calls onSelect.
                    Surface(
                        shape = RoundedCornerShape(
                            topStart = if (isUser) radii.topEnd else radii.topStart,
                            topEnd = if (isUser) radii.topStart else radii.topEnd,
                            bottomStart = if (isUser) radii.bottomEnd else radii.bottomStart,
                            bottomEnd = if (isUser) radii.bottomStart else radii.bottomEnd,
                        ),
                        color = if (isUser) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surfaceContainerHigh,
                        modifier = Modifier
                            .widthIn(max = 320.dp)
                            .combinedClickable(
                                onClick = { if (selecting) onSelect(node) },
                                onLongClick = { onSelect(node) },
                            ),
                    ) {
                        Column(Modifier.padding(horizontal = 14.dp, vertical = 10.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                            visibleParts.forEach { part ->
                                MessagePart(part, message.id.toString(), isUser, shownTranscriptions, onManualTranscribe, fontSizeRatio)
                            }
                        }
                    }
                }
            }
            // Task cards go below the bubble. The position flags and the turn size are passed on
            // to the render items.
            taskCardItems(node, index == 0, index == nodes.lastIndex, nodes.size).forEach { item ->
                when (item) {
                    is AssistantRenderItem.PrintTaskItem -> PrintTaskCard(item.taskId, Modifier.widthIn(max = 320.dp))
                    is AssistantRenderItem.BackgroundTaskItem -> BackgroundTaskCard(item.taskId, Modifier.widthIn(max = 320.dp))
                    else -> Unit
                }
            }
            // The switcher appears only when the node has more than one version, and the counter
            // is 1-based: selectIndex 0 of 3 reads "1/3". Each arrow is disabled at its end, and a
            // click hands a copy with the new index to onUpdateMessage.
            if (node.messages.size > 1) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    IconButton(
                        onClick = { onUpdateMessage(node.copy(selectIndex = node.selectIndex - 1)) },
                        enabled = node.selectIndex > 0,
                    ) { Icon(Icons.AutoMirrored.Rounded.KeyboardArrowLeft, null) }
                    Text("${node.selectIndex + 1}/${node.messages.size}", style = MaterialTheme.typography.labelMedium)
                    IconButton(
                        onClick = { onUpdateMessage(node.copy(selectIndex = node.selectIndex + 1)) },
                        enabled = node.selectIndex < node.messages.lastIndex,
                    ) { Icon(Icons.AutoMirrored.Rounded.KeyboardArrowRight, null) }
                }
            }
            // Actions are hidden while selecting or loading. Otherwise they show under a node
            // flagged as the latest message, or under the turn's last node.
            if (showActions && !selecting && !loading && (isLatestMessage || index == nodes.lastIndex)) {
                MessageActions(
                    node = node,
                    isUser = isUser,
                    onRegenerate = onRegenerate,
                    onEdit = onEdit,
                    onQuote = onQuote,
                    onDelete = onDelete,
                )
            }
        }
        // The typing dots follow the last node while a reply is loading.
        if (loading) {
            TypingIndicator(Modifier.padding(horizontal = 14.dp, vertical = 8.dp), dotSize = 7.dp)
        }
    }
    val toaster = LocalToaster.current
    val context = LocalContext.current
    // The field's text is keyed on the target, so opening another memory starts from that memory's
    // stored content.
    editTarget.value?.let { target ->
        var text by remember(target) { mutableStateOf(target.content) }
        AlertDialog(
            onDismissRequest = { editTarget.value = null },
            title = { Text(stringResource(R.string.chat_timeline_edit_title)) },
            text = { OutlinedTextField(text, { text = it }, label = { Text(stringResource(R.string.chat_timeline_memory_content)) }) },
            confirmButton = {
                TextButton(onClick = {
                    scope.launch {
                        // The trimmed text is saved first, and the toast appears only after that
                        // returns. Its restore action writes back the original content and memory
                        // type.
                        UpdateMemoryContentLambda(memoryRepo, target, text.trim(), deletedMemoryIds, editTarget)()
                        toaster.show(
                            context.getString(R.string.chat_timeline_memory_edited),
                            action = ToastAction(context.getString(R.string.chat_timeline_action_restore)) {
                                RevertMemoryHandler(haptics, scope, memoryRepo, deletedMemoryIds)(target.id, target.content, target.memoryType)
                            },
                        )
                    }
                }) { Text(stringResource(R.string.chat_timeline_save)) }
            },
            dismissButton = { TextButton(onClick = { editTarget.value = null }) { Text(stringResource(R.string.chat_timeline_cancel)) } },
        )
    }
    // Confirming deletes the target memory, then offers a restore in the toast.
    deleteTarget.value?.let { target ->
        AlertDialog(
            onDismissRequest = { deleteTarget.value = null },
            title = { Text(stringResource(R.string.chat_timeline_delete_title)) },
            text = { Text(target.content.orEmpty()) },
            confirmButton = {
                TextButton(onClick = {
                    scope.launch {
                        // The delete lambda finishes before the toast is shown. The restore's
                        // assistant id is null when no assistant was given.
                        DeleteMemoryLambda(target, memoryRepo, deletedMemoryIds, deleteTarget)()
                        // Undo stores the text again as a new memory of the assistant.
                        toaster.show(
                            context.getString(R.string.chat_timeline_memory_deleted),
                            action = ToastAction(context.getString(R.string.chat_timeline_action_restore)) {
                                MemoryAddHandler(assistant?.id?.toString(), haptics, scope, memoryRepo)(target.content.orEmpty())
                            },
                        )
                    }
                }) { Text(stringResource(R.string.chat_timeline_action_delete)) }
            },
            dismissButton = { TextButton(onClick = { deleteTarget.value = null }) { Text(stringResource(R.string.chat_timeline_cancel)) } },
        )
    }
}

/**
 * Draws one visible part. Text is scaled by fontSizeRatio in both size and line height, so 1.2
 * turns 16sp into 19.2sp. The voice-message marker is removed before display.
 */
@Composable
private fun MessagePart(
    part: UIMessagePart,
    messageId: String,
    isUser: Boolean,
    shownTranscriptions: Set<String>,
    onManualTranscribe: (String, String) -> Unit,
    fontSizeRatio: Float,
) {
    when (part) {
        is UIMessagePart.Text -> Text(removeVoiceMessageMarkerForDisplay(part.text), style = MaterialTheme.typography.bodyLarge.let { it.copy(fontSize = it.fontSize * fontSizeRatio, lineHeight = it.lineHeight * fontSizeRatio) })
        is UIMessagePart.Image -> AsyncImage(model = part.url, contentDescription = null, modifier = Modifier.size(200.dp))
        is UIMessagePart.Document -> Text(part.fileName, style = MaterialTheme.typography.bodyMedium)
        is UIMessagePart.Quote -> Text(
            "${part.senderName}: ${part.displayContent ?: part.content}",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        is UIMessagePart.Audio -> {
            // The transcription and duration come from the audio part's metadata, and the duration
            // is 0 when missing or not a number. With no stored transcription, a button offers to
            // transcribe it by message id and audio URL.
            val transcription = (part.metadata?.get("transcription") as? JsonPrimitive)?.content
            VoiceMessageBubble(
                audioUrl = part.url,
                durationMs = (part.metadata?.get("durationMs") as? JsonPrimitive)?.longOrNull ?: 0L,
                isUser = isUser,
                showTranscription = messageId in shownTranscriptions,
                transcription = transcription,
            )
            if (transcription == null) {
                TextButton(onClick = { onManualTranscribe(messageId, part.url) }) {
                    Text(stringResource(R.string.chat_voice_transcribe))
                }
            }
        }
        else -> Unit
    }
}

/**
 * Copy puts the text of the currently selected version on the clipboard. Edit is offered only for
 * user messages, while quote, regenerate and delete appear for both roles.
 */
@Composable
private fun MessageActions(
    node: MessageNode,
    isUser: Boolean,
    onRegenerate: (MessageNode) -> Unit,
    onEdit: (MessageNode) -> Unit,
    onQuote: (MessageNode) -> Unit,
    onDelete: (MessageNode) -> Unit,
) {
    val clipboard = LocalClipboardManager.current
    Row {
        IconButton(onClick = { clipboard.setText(AnnotatedString(node.currentMessage.toContentText())) }) {
            Icon(Icons.Rounded.ContentCopy, stringResource(R.string.copy), Modifier.size(18.dp))
        }
        IconButton(onClick = { onQuote(node) }) {
            Icon(Icons.Rounded.FormatQuote, stringResource(R.string.quote), Modifier.size(18.dp))
        }
        if (isUser) {
            IconButton(onClick = { onEdit(node) }) {
                Icon(Icons.Rounded.Edit, stringResource(R.string.edit), Modifier.size(18.dp))
            }
        }
        IconButton(onClick = { onRegenerate(node) }) {
            Icon(Icons.Rounded.Refresh, stringResource(R.string.regenerate), Modifier.size(18.dp))
        }
        IconButton(onClick = { onDelete(node) }) {
            Icon(Icons.Rounded.Delete, stringResource(R.string.delete), Modifier.size(18.dp))
        }
    }
}

/** The activity row's summary of a reply's steps: its reasoning alone, or its tools. */
private fun List<TimelineEntry>.toActivityItem(): ActivityItem {
    // With no tool or memory steps the summary is plain reasoning. Otherwise it counts every
    // non-reasoning entry and is named after the first one; for example [Reasoning, ToolUse a,
    // ToolUse b] gives TOOL_OTHER with a count of 2 and display name "a".
    val tools = filter { it !is TimelineEntry.Reasoning }
    if (tools.isEmpty()) return ActivityItem(ActivityType.REASONING)
    val names = tools.map { if (it is TimelineEntry.ToolUse) it.toolName else (it as TimelineEntry.MemoryAction).toolName }
    return ActivityItem(ActivityType.TOOL_OTHER, count = names.size, displayName = names.first())
}
