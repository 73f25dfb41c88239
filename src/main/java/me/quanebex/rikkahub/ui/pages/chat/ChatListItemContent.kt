/*
 * Renders one entry of the chat LazyColumn by index: either a separator label or a message turn
 * with an optional timestamp header, an animated selection tint and a ChatMessageTurn wired to the
 * stored callbacks. The class is built with all list data, shared state and callbacks, then
 * invoked once per visible item with its index. The entry comes from items, while the neighbour
 * used for the timestamp check comes from inlinedItems. Selection state (selectedItems, selecting)
 * and memory-preview state (isMemoryLoading, previewingMemory) are shared Compose state that the
 * wrapped callbacks write and the caller reads. Index 0 is treated as the first turn and, while
 * loading, as the loading turn.
 */
package me.quanebex.rikkahub.ui.pages.chat

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.Spring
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
import kotlin.time.Duration.Companion.minutes
import kotlin.uuid.Uuid
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toInstant
import me.quanebex.ai.ui.UIMessage
import me.quanebex.rikkahub.Screen
import me.quanebex.rikkahub.core.data.model.Conversation
import me.quanebex.rikkahub.data.datastore.Settings
import me.quanebex.rikkahub.data.datastore.getAssistantById
import me.quanebex.rikkahub.data.datastore.getCurrentChatModel
import me.quanebex.rikkahub.ui.components.chat.ChatMessageTurn

/**
 * Composable content of a chat list LazyColumn item.
 */
@Suppress("AssignedValueIsNeverRead")
internal class ChatListItemContent(
    private val items: List<ChatUIItem>,
    private val inlinedItems: List<ChatUIItem>,
    private val selectedItems: SnapshotStateList<Uuid>,
    private val selecting: MutableState<Boolean>,
    private val settings: Settings,
    private val conversation: Conversation,
    private val loading: Boolean,
    private val latestUserTurnIndex: Int,
    private val latestAssistantTurnIndex: Int,
    private val onCitationClick: (String) -> Unit,
    private val onRegenerate: (UIMessage) -> Unit,
    private val onEdit: (UIMessage) -> Unit,
    private val onQuote: (UIMessage) -> Unit,
    private val onDelete: (UIMessage) -> Unit,
    private val onUpdateMessage: (UIMessage) -> Unit,
    private val navController: NavHostController,
    private val scope: CoroutineScope,
    private val onGetFullMemoryContent: suspend (String, Int) -> String,
    private val onTypingStateChange: (ChatUIItem, Boolean) -> Unit,
    private val shownTranscriptions: Set<String>,
    private val onManualTranscribe: (String, String) -> Unit,
    private val isMemoryLoading: MutableState<Boolean>,
    private val previewingMemory: MutableState<String?>
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        // index must be a valid position in items; the neighbour lookup below uses getOrNull, so
        // the last position simply yields null there.
        when (val item = items[index]) {
            is ChatUIItem.Turn -> {
                val group = item.group
                val isFirstTurn = index == 0

                // 取下一个条目，用于判断是否需要显示时间
                val nextItem = inlinedItems.getOrNull(index + 1)

                // The time is shown when there is no next entry, when the next entry is a
                // separator, when its timestamp can't be read, or when the gap is over five
                // minutes.
                val showTime = if (nextItem == null || nextItem is ChatUIItem.Separator) {
                    true
                } else {
                    // The safe cast gives null when the next entry is not a Turn, which sends
                    // control to the branch that shows the time.
                    val nextCreatedAt =
                        (nextItem as? ChatUIItem.Turn)?.group?.nodes?.last()?.currentMessage?.createdAt
                    if (nextCreatedAt != null) {
                        // Both LocalDateTime values are converted with the device time zone so
                        // they can be subtracted into a Duration; this is this turn's first
                        // message minus the next entry's last message. Example: 10:12 minus 10:05
                        // is 7 minutes, over 5, so the time shows; 10:12 minus 10:09 is 3 minutes,
                        // so it is hidden; a next entry newer than this one gives a negative
                        // duration and also hides it.
                        val duration = item.group.nodes.first().currentMessage.createdAt
                            .toInstant(TimeZone.currentSystemDefault()) -
                            nextCreatedAt.toInstant(
                                TimeZone.currentSystemDefault()
                            )
                        duration > 5.minutes
                    } else {
                        true
                    }
                }

                // 使用 remember 缓存结果，只有选中数量变化时才重新计算
                val selectedInTurn = remember(selectedItems.size) {
                    // True when any node of this turn has its id in the shared selection list.
                    group.nodes.any { selectedItems.contains(it.id) }
                }

                // [SMOOTH] 平滑的选中状态动画
                val backgroundColor by animateColorAsState(
                    targetValue = if (selecting.value && selectedInTurn) {
                        // The tint applies only while selection mode is on and this turn holds a
                        // selected node; the spring animates the change to and from transparent.
                        MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.15f)
                    } else {
                        Color.Transparent
                    },
                    animationSpec = spring(dampingRatio = Spring.DampingRatioMediumBouncy, stiffness = Spring.StiffnessMediumLow),
                    label = "turn_bg_color"
                )

                // The background uses the medium shape, so the selection tint follows rounded
                // corners rather than a plain rectangle.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(backgroundColor, MaterialTheme.shapes.medium),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    if (showTime) {
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(vertical = 8.dp),
                            contentAlignment = Alignment.Center
                        ) {
                            // The header shows the creation time of the turn's first node, the
                            // same value used in the gap calculation above.
                            Text(
                                text = formatTime(item.group.nodes.first().currentMessage.createdAt),
                                color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.8f),
                                style = MaterialTheme.typography.labelSmall
                            )
                        }
                    }
                    val assistant = getAssistantById(settings, conversation.assistantId)
                    // Only the turn at index 0 is marked as loading, and only while the
                    // conversation is loading.
                    val loadingTurn = loading && index == 0
                    val currentChatModel = getCurrentChatModel(settings)
                    // A turn counts as latest if it matches either the latest user turn index or
                    // the latest assistant turn index.
                    val isLatestTurn = index == latestUserTurnIndex || index == latestAssistantTurnIndex
                    val isSelectingNow = selecting.value
                    val turnModifier =
                        Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 12.dp, vertical = 4.dp)

                    // Each wrapper is remembered with its callback as key, so the lambda passed
                    // down keeps the same identity across recompositions until that callback
                    // changes.
                    val onRegenerateAction: (UIMessage) -> Unit = remember(onRegenerate) {
                        { message -> onRegenerate(message) }
                    }
                    val onEditAction: (UIMessage) -> Unit = remember(onEdit) {
                        { message -> onEdit(message) }
                    }
                    // 切换节点的选中状态并进入多选模式
                    val onSelectAction: (Uuid) -> Unit = remember {
                        { nodeId ->
                            if (selectedItems.contains(nodeId)) selectedItems.remove(nodeId) else selectedItems.add(nodeId)
                            // Selection mode is switched on even when the toggle removes the last
                            // selected id, so the mode stays active with an empty selection.
                            selecting.value = true
                        }
                    }
                    val onQuoteAction: (UIMessage) -> Unit = remember(onQuote) {
                        { message -> onQuote(message) }
                    }
                    val onDeleteAction: (UIMessage) -> Unit = remember(onDelete) {
                        { message -> onDelete(message) }
                    }
                    // The target is the chat route the navigation host registers (Screen.Chat).
                    val onNavigateAction: (Uuid) -> Unit = remember(navController) {
                        { conversationId -> navController.navigate(Screen.Chat(conversationId.toString())) }
                    }
                    // 异步加载完整记忆内容用于预览
                    val onMemoryPreviewAction: (Pair<String, Int>) -> Unit = remember(scope, onGetFullMemoryContent) {
                        { (assistantId, memoryId) ->
                            scope.launch {
                                // The loading flag is raised before the suspending fetch and
                                // cleared in finally, so it drops again even if the fetch throws
                                // or the coroutine is cancelled.
                                isMemoryLoading.value = true
                                try {
                                    // previewingMemory is only written when the fetch returns; on
                                    // failure it keeps its previous value.
                                    previewingMemory.value = onGetFullMemoryContent(assistantId, memoryId)
                                } finally {
                                    isMemoryLoading.value = false
                                }
                            }
                        }
                    }
                    // Keyed on item as well, so the wrapper reports typing changes for the turn
                    // currently shown at this position rather than a stale one.
                    val onTypingStateAction: (Boolean) -> Unit = remember(onTypingStateChange, item) {
                        { isTyping -> onTypingStateChange(item, isTyping) }
                    }
                    // selectedItems is passed as the live snapshot list, so the child reads the
                    // current selection directly instead of a copy made here.
                    ChatMessageTurn(
                        group = group,
                        isFirstTurn = isFirstTurn,
                        onCitationClick = onCitationClick,
                        modifier = turnModifier,
                        loadingTurn = loadingTurn,
                        currentChatModel = currentChatModel,
                        assistant = assistant,
                        onRegenerate = onRegenerateAction,
                        onEdit = onEditAction,
                        onSelect = onSelectAction,
                        onQuote = onQuoteAction,
                        onDelete = onDeleteAction,
                        onUpdateMessage = onUpdateMessage, // 透传
                        isLatestTurn = isLatestTurn, // 传递是否是最新消息
                        onNavigateToChat = onNavigateAction,
                        onMemoryPreview = onMemoryPreviewAction,
                        onTypingStateChange = onTypingStateAction,
                        isSelecting = isSelectingNow,
                        selectedMessages = selectedItems,
                        shownTranscriptions = shownTranscriptions,
                        onManualTranscribe = onManualTranscribe,
                    )
                }
            }

            is ChatUIItem.Separator -> {
                // Separator entries show only their text, centred, with wider vertical padding
                // than the timestamp header.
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
        }
    }
}
