/*
 * Renders one entry of the chat list by index, choosing between a message turn, a text separator
 * and a call record card. For a turn it decides whether to draw a time divider by comparing the
 * turn against the entry at i + 1 in itemsInlined, which is the entry shown just before it in
 * time, so lower indices are newer. Selection is shared with the caller through selectedItems and
 * selecting, and memory previews through isMemoryLoading and previewingMemory. Callbacks are
 * wrapped in remember so that ChatMessageTurn and CallRecordCard get the same lambda instances
 * across recompositions.
 */
package me.quanebex.rikkahub.ui.pages.chat

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import kotlin.time.DurationUnit
import kotlin.time.Instant
import kotlin.time.toDuration
import kotlin.uuid.Uuid
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import me.quanebex.rikkahub.core.data.db.entity.CallRecordEntity
import me.quanebex.rikkahub.core.data.model.Conversation
import me.quanebex.rikkahub.core.data.model.MessageNode
import me.quanebex.rikkahub.data.datastore.Settings
import me.quanebex.rikkahub.data.datastore.getAssistantById
import me.quanebex.rikkahub.data.datastore.getCurrentChatModel
import me.quanebex.rikkahub.data.datastore.getEffectiveDisplaySetting
import me.quanebex.rikkahub.ui.components.chat.CallRecordCard
import me.quanebex.rikkahub.ui.components.chat.ChatMessageTurn
import me.quanebex.rikkahub.ui.components.chat.timelineSortKey

/**
 * Expects i to be a valid index into items and to point at the same entry in itemsInlined. Only
 * the i + 1 lookup is bounds-tolerant, and going past the end counts as having no earlier entry.
 */
@Composable
internal fun LazyItemScope.ChatListNormalItemContent(
    i: Int,
    items: List<ChatUIItem>,
    itemsInlined: List<ChatUIItem>,
    selectedItems: SnapshotStateList<Uuid>,
    settings: Settings,
    conversation: Conversation,
    onCallRecordClick: (CallRecordEntity) -> Unit,
    onRedialCall: () -> Unit,
    onLongPressCallRecord: (CallRecordEntity) -> Unit,
    selecting: MutableState<Boolean>,
    loading: Boolean,
    latestUserTurnIndex: Int,
    latestAssistantTurnIndex: Int,
    onCitationClick: (String) -> Unit,
    onRegenerate: (MessageNode) -> Unit,
    onEdit: (MessageNode) -> Unit,
    onQuote: (MessageNode) -> Unit,
    onDelete: (MessageNode) -> Unit,
    onUpdateMessage: (MessageNode) -> Unit,
    navController: NavHostController,
    scope: CoroutineScope,
    onGetFullMemoryContent: suspend CoroutineScope.(String) -> String?,
    onTypingStateChange: (ChatUIItem, Boolean) -> Unit,
    shownTranscriptions: Set<String>,
    onManualTranscribe: (messageId: String, audioUri: String) -> Unit,
    isMemoryLoading: MutableState<Boolean>,
    previewingMemory: MutableState<String?>
) {
    // items[i] throws if i is out of range, so callers must pass an index taken from this same
    // list.
    val item = items[i]

    when (item) {
        is ChatUIItem.Turn -> {
            val isGenerating = item.isGenerating

            // 时间分隔逻辑：比较当前 Turn 与自然时间流中上一条实际展示的项
            val prevVisibleItem = itemsInlined.getOrNull(i + 1)
            // A divider is shown when there is no earlier entry, when it is a Separator, or when
            // it is not a Turn (a CallRecord leaves prevTime null). Otherwise the gap must exceed
            // five minutes: a previous node at 10:00:00 and a current one at 10:04:00 give 240000
            // ms, which is not over 300000, so no divider; 10:05:01 shows one, and exactly five
            // minutes does not.
            val showTimeDivider = when {
                prevVisibleItem == null -> true
                prevVisibleItem is ChatUIItem.Separator -> true
                else -> {
                    val prevTurnItem = prevVisibleItem as? ChatUIItem.Turn
                    // Takes the last node of the earlier turn so the gap is measured from where
                    // that turn ended. last() requires the group to hold at least one node.
                    val prevNode = prevTurnItem?.group?.nodes?.last()
                    val prevTime = prevNode?.let {
                        timelineSortKey(
                            it,
                            TimeZone.currentSystemDefault()
                        )
                    }
                    if (prevTime == null) {
                        true
                    } else {
                        // Uses this turn's first node, so the gap runs from the end of the earlier
                        // turn to the start of this one, in the same epoch-millisecond sort key.
                        val currentTime = timelineSortKey(
                            item.group.nodes.first(),
                            TimeZone.currentSystemDefault()
                        )
                        (currentTime - prevTime) > 5.toDuration(DurationUnit.MINUTES).inWholeMilliseconds
                    }
                }
            }

            // A turn counts as selected if any of its nodes is in selectedItems. The result is
            // recomputed only when the list size changes, which every add or remove done by
            // onSelect causes.
            val isSelected = remember(selectedItems.size) {
                item.group.nodes.any { selectedItems.contains(it.id) }
            }

            // The tint needs both selection mode and membership. Turning selection mode off clears
            // the highlight even while ids remain in selectedItems.
            val targetBackgroundColor = if (selecting.value && isSelected) {
                MaterialTheme.colorScheme.primaryContainer.copy(0.15f)
            } else {
                Color.Transparent
            }
            // A damping ratio below 1 makes the spring underdamped, so the colour change
            // overshoots slightly before it settles.
            val backgroundColor by animateColorAsState(
                targetValue = targetBackgroundColor,
                animationSpec = spring(
                    dampingRatio = 0.5f,
                    stiffness = 400f,
                ),
                label = "turn_bg_color"
            )

            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(backgroundColor, MaterialTheme.shapes.medium),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // 时间分隔显示区域
                if (showTimeDivider) {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 8.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        // Converts the same sort key used for the gap check into a local date-time
                        // in the system time zone, so the label matches the value that triggered
                        // the divider.
                        val time = Instant.fromEpochMilliseconds(
                            timelineSortKey(
                                item.group.nodes.first(),
                                TimeZone.currentSystemDefault()
                            )
                        )
                            .toLocalDateTime(TimeZone.currentSystemDefault())
                        Text(
                            text = formatTime(time),
                            color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.8f),
                            style = MaterialTheme.typography.labelSmall,
                        )
                    }
                }

                // Only index 0, the newest entry, is treated as the first turn and receives the
                // loading flag. isLatestMessage is true when i matches either the latest user turn
                // index or the latest assistant turn index.
                ChatMessageTurn(
                    turn = item.group,
                    isFirstTurn = i == 0,
                    onCitationClick = onCitationClick,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 12.dp, vertical = 4.dp)
                    ,
                    loading = loading && i == 0,
                    model = settings.getCurrentChatModel(),
                    assistant = settings.getAssistantById(conversation.assistantId),
                    onRegenerate = remember(onRegenerate) { { node: MessageNode -> onRegenerate(node) } },
                    onEdit = remember(onEdit) { { node: MessageNode -> onEdit(node) } },
                    onSelect = remember {
                        { node: MessageNode ->
                            selecting.value = true
                            // Toggles the node's id in selectedItems. Any selection switches
                            // selection mode on, and this callback never switches it off.
                            if (selectedItems.contains(node.id)) {
                                selectedItems.remove(node.id)
                            } else {
                                selectedItems.add(node.id)
                            }
                        }
                    },
                    onQuote = remember(onQuote) { { node: MessageNode -> onQuote(node) } },
                    onDelete = remember(onDelete) { { node: MessageNode -> onDelete(node) } },
                    onUpdateMessage = onUpdateMessage,
                    isLatestMessage = (i == latestUserTurnIndex || i == latestAssistantTurnIndex),
                    onNavigateToSettings = remember(navController) {
                        { route: String -> navController.navigate(route) }
                    },
                    onMemoryClick = remember(scope, onGetFullMemoryContent) {
                        { memoryId: String ->
                            scope.launch {
                                // The flag is raised before the suspend call, so the UI can show a
                                // loading state while the memory content is fetched.
                                isMemoryLoading.value = true
                                try {
                                    // A null result is stored as-is, which leaves previewingMemory
                                    // empty.
                                    previewingMemory.value = onGetFullMemoryContent(memoryId)
                                } finally {
                                    // Cleared in finally so the loading state resets even if the
                                    // fetch throws or the coroutine is cancelled.
                                    isMemoryLoading.value = false
                                }
                            }
                        }
                    },
                    onTypingStateChange = remember(onTypingStateChange, item) {
                        { isTyping: Boolean -> onTypingStateChange(item, isTyping) }
                    },
                    selecting = selecting.value,
                    selectedItems = selectedItems,
                    shownTranscriptions = shownTranscriptions,
                    onManualTranscribe = onManualTranscribe,
                    fontSizeRatio = settings.displaySetting.fontSizeRatio,
                )
            }
        }

        is ChatUIItem.Separator -> {
            // A separator is plain centred text in the outline colour, with more vertical padding
            // than the time divider so it stands apart from turns.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 24.dp),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = item.text,
                    color = MaterialTheme.colorScheme.outline,
                    style = MaterialTheme.typography.labelMedium
                )
            }
        }

        is ChatUIItem.CallRecord -> {
                            // The assistant comes from the conversation's assistantId, and the
                            // effective display setting derived from it supplies the user avatar
                            // and wechat mode for the card.
                            val assistant = settings.getAssistantById(conversation.assistantId)
                val effectiveDisplaySetting = settings.getEffectiveDisplaySetting(assistant)
                // The click and long-press lambdas use item as a remember key, so each card
                // reports its own record. Redial is passed through unchanged because it takes no
                // record.
                CallRecordCard(
                    record = item.record,
                    assistant = assistant,
                    userAvatar = effectiveDisplaySetting.userAvatar,
                    wechatMode = effectiveDisplaySetting.wechatMode,
                    onClick = remember(onCallRecordClick, item) {
                        { onCallRecordClick(item.record) }
                    },
                    onRedial = onRedialCall,
                    onLongPress = remember(onLongPressCallRecord, item) {
                        { onLongPressCallRecord(item.record) }
                    },
                    modifier = Modifier.fillMaxWidth()
                )
        }
    }
}
