/*
 * Shows the radio playback queue in a modal bottom sheet, where the user can switch the play mode,
 * reorder items by dragging, jump to an item and remove items. Everything it draws comes from one
 * collected snapshot of the controller's state, and every action goes back to the controller
 * instead of changing local lists. So a reorder, mode change or removal appears on screen only
 * after the controller emits new state. The only local UI state is whether the mode menu is open,
 * plus the list scroll and drag state.
 */
package me.quanebex.rikkahub.ui.pages.radio

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.DragIndicator
import androidx.compose.material.icons.rounded.Pause
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material.icons.rounded.Repeat
import androidx.compose.material.icons.rounded.RepeatOne
import androidx.compose.material.icons.rounded.Shuffle
import androidx.compose.material.icons.rounded.SwipeVertical
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import me.quanebex.rikkahub.R
import me.quanebex.rikkahub.common.ui.components.EmptyPlaceholder
import me.quanebex.rikkahub.service.media.MediaPlaybackController
import me.quanebex.rikkahub.service.media.PlaybackMode
import me.quanebex.rikkahub.ui.theme.AppShapes
import sh.calvin.reorderable.ReorderableItem
import sh.calvin.reorderable.rememberReorderableLazyListState

/**
 * 播放列表底部Sheet，支持拖拽排序、删除、点击切换播放模式
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PlaylistSheet(controller: MediaPlaybackController, onDismiss: () -> Unit) {
    // Collected with lifecycle awareness, so the play mode, queue, current item and isPlaying read
    // below all come from the same emission. The sheet recomposes whenever the controller
    // publishes a change.
    val state by controller.state.collectAsStateWithLifecycle()
    val sheetState = rememberModalBottomSheetState()

    // A swipe down or a tap on the scrim only calls onDismiss; the caller must stop composing this
    // sheet for it to close.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        shape = AppShapes.bottomSheet,
        containerColor = MaterialTheme.colorScheme.surfaceContainerHigh,
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 24.dp)
                .padding(bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The title's weight of 1f takes the free width, which pushes the mode button to the
            // end of the row.
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = "播放列表",
                    style = MaterialTheme.typography.titleLarge,
                    fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.weight(1f),
                )
                // 播放模式切换
                Box(contentAlignment = Alignment.TopStart) {
                    // The open flag is remembered inside this Box, so it lives only while the
                    // sheet is composed and starts closed each time the sheet reopens.
                    var modeMenuExpanded by remember { mutableStateOf(false) }

                    IconButton(onClick = { modeMenuExpanded = true }) {
                        // This when has no else branch, like the menu labels and the description
                        // below. Adding a PlaybackMode constant stops compiling until all three
                        // map it.
                        Icon(
                            when (state.playMode) {
                                PlaybackMode.LIST_LOOP -> Icons.Rounded.Repeat
                                PlaybackMode.REPEAT_ONE -> Icons.Rounded.RepeatOne
                                PlaybackMode.SHUFFLE -> Icons.Rounded.Shuffle
                                PlaybackMode.SEQUENTIAL -> Icons.Rounded.SwipeVertical
                            },
                            contentDescription = "播放模式",
                        )
                    }

                    // Anchored to the enclosing Box, so the menu opens from the mode button's
                    // top-start corner.
                    DropdownMenu(
                        expanded = modeMenuExpanded,
                        onDismissRequest = { modeMenuExpanded = false },
                        shape = AppShapes.buttonSquared,
                        containerColor = MaterialTheme.colorScheme.surfaceContainerHigh,
                    ) {
                        // Items follow the enum's declaration order, and the active mode's label
                        // gets a check mark appended; for example, with SHUFFLE active only that
                        // row ends in " ✓". A click closes the menu first and then calls
                        // setPlayMode. The check mark and button icon move only once the
                        // controller's state reports the new mode.
                        PlaybackMode.entries.forEach { mode ->
                            DropdownMenuItem(
                                text = {
                                    Text(
                                        when (mode) {
                                            PlaybackMode.LIST_LOOP -> "列表循环"
                                            PlaybackMode.REPEAT_ONE -> "单集循环"
                                            PlaybackMode.SHUFFLE -> "随机播放"
                                            PlaybackMode.SEQUENTIAL -> "顺序停止"
                                        } + if (state.playMode == mode) " ✓" else ""
                                    )
                                },
                                onClick = {
                                    modeMenuExpanded = false
                                    controller.setPlayMode(mode)
                                },
                            )
                        }
                    }
                }
            }
            // A one-line description of the active mode, kept in step with the button icon by the
            // same state.playMode.
            Text(
                when (state.playMode) {
                    PlaybackMode.LIST_LOOP -> "当前模式：列表循环（播完最后一集回到第一集）"
                    PlaybackMode.REPEAT_ONE -> "当前模式：单集循环"
                    PlaybackMode.SHUFFLE -> "当前模式：随机播放"
                    PlaybackMode.SEQUENTIAL -> "当前模式：顺序播放（播完停止）"
                },
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )

            val queue = state.queue
            // With an empty queue only the placeholder is drawn. The early return leaves the
            // Column lambda, so the list and reorder state below are never remembered until the
            // queue has items.
            if (queue.isEmpty()) {
                EmptyPlaceholder(
                    stringResource(R.string.radio_queue_empty),
                    Modifier
                        .fillMaxWidth()
                        .padding(vertical = 24.dp),
                )
                return@Column
            }

            // The same LazyListState must be passed to both the reorder state and the LazyColumn,
            // so drag tracking and scrolling see one list.
            val lazyListState = rememberLazyListState()
            // from.index and to.index are positions in the LazyColumn. They match queue indices
            // because the list holds nothing but queue items; adding a header or footer item would
            // shift them. The controller does the move itself, and the rows reorder when the new
            // queue arrives.
            val reorderableState = rememberReorderableLazyListState(
                lazyListState = lazyListState,
                onMove = { from, to ->
                    controller.moveQueueItem(from.index, to.index)
                },
            )

            // The fixed 360dp height keeps a long queue scrolling inside the sheet rather than
            // growing it.
            LazyColumn(
                modifier = Modifier.height(360.dp),
                state = lazyListState,
                verticalArrangement = Arrangement.spacedBy(2.dp),
            ) {
                // Rows are keyed by item.id, which keeps row identity across reorders; LazyColumn
                // requires these keys to be unique. A row counts as current when its id equals the
                // current item's id, and when currentItem is null no row is highlighted.
                itemsIndexed(queue, key = { _, item -> item.id }) { index, item ->
                    val isCurrent = item.id == state.currentItem?.id

                    // This key must equal the itemsIndexed key, because the reorder state uses it
                    // to find the row being dragged.
                    ReorderableItem(reorderableState, key = item.id) {
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(vertical = 2.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // 拖拽把手（长按触发）
                            Icon(
                                Icons.Rounded.DragIndicator,
                                contentDescription = "拖动排序",
                                modifier = Modifier
                                    .size(20.dp)
                                    .longPressDraggableHandle(
                                        onDragStarted = {},
                                        onDragStopped = {},
                                    ),
                                tint = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                            // 序号
                            Text(
                                "${index + 1}",
                                style = MaterialTheme.typography.labelMedium,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                modifier = Modifier.width(24.dp),
                            )
                            // 标题和副标题
                            Column(
                                modifier = Modifier
                                    .weight(1f)
                                    .padding(horizontal = 4.dp),
                            ) {
                                // The current item's title is drawn bold in the primary color, and
                                // every title is cut to a single line.
                                Text(
                                    item.title,
                                    style = MaterialTheme.typography.bodyMedium,
                                    maxLines = 1,
                                    color = if (isCurrent) {
                                        MaterialTheme.colorScheme.primary
                                    } else {
                                        MaterialTheme.colorScheme.onSurface
                                    },
                                    fontWeight = if (isCurrent) FontWeight.Bold else FontWeight.Normal,
                                )
                                // Blank subtitles are skipped entirely, so a row with no subtitle
                                // holds only the title line.
                                if (item.subtitle.isNotBlank()) {
                                    Text(
                                        item.subtitle,
                                        style = MaterialTheme.typography.bodySmall,
                                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                                        maxLines = 1,
                                    )
                                }
                            }
                            // 点击切换播放
                            IconButton(onClick = { controller.seekToQueueItem(index) }) {
                                // The pause icon shows only on the current row while playing. The
                                // button still always calls seekToQueueItem with this row's index,
                                // and never pauses.
                                Icon(
                                    if (isCurrent && state.isPlaying) Icons.Rounded.Pause else Icons.Rounded.PlayArrow,
                                    contentDescription = "播放该集",
                                )
                            }
                            // 删除按钮
                            IconButton(
                                onClick = {
                                    controller.removeItem(item.sourceType, item.id)
                                },
                            ) {
                                // Removal passes sourceType and id rather than the row index, so
                                // it targets this item even if the queue was reordered after this
                                // row was composed.
                                Icon(
                                    Icons.Rounded.Close,
                                    contentDescription = "移出队列",
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
