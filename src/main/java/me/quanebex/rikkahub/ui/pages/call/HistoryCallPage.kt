/*
 * Shows one assistant's call history as a sortable list of cards, with an empty placeholder when
 * there are none. HistoryCallPage reads the records and the current sort from a view model created
 * for the given assistant id. It shows a sort menu in the top bar and opens a call's detail screen
 * on tap. A long press asks for confirmation before deleting a call. HistoryCallCard and the
 * private helpers turn one CallRecordEntity into an icon, a local timestamp, a duration or hang-up
 * line and an end-reason label.
 */
package me.quanebex.rikkahub.ui.pages.call

import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Call
import androidx.compose.material.icons.rounded.CallEnd
import androidx.compose.material.icons.rounded.History
import androidx.compose.material.icons.rounded.Sort
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import org.koin.androidx.compose.koinViewModel
import org.koin.core.parameter.parametersOf
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import me.quanebex.rikkahub.Screen
import me.quanebex.rikkahub.common.ui.components.EmptyPlaceholder
import me.quanebex.rikkahub.core.data.db.entity.CallRecordEntity
import me.quanebex.rikkahub.core.data.repository.CallHistorySort
import me.quanebex.rikkahub.ui.components.chat.CallRecordDeleteDialog
import me.quanebex.rikkahub.ui.components.chat.formatCallDuration
import me.quanebex.rikkahub.ui.components.nav.BackButton
import me.quanebex.rikkahub.ui.components.nav.OneUITopAppBar
import me.quanebex.rikkahub.ui.context.LocalNavController
import me.quanebex.rikkahub.ui.theme.AppShapes

@Composable
fun HistoryCallPage(assistantId: String) {
    // The view model is created with assistantId as its parameter, so the records and sort it
    // exposes belong to that assistant; the page only reads its flows and calls setSort and
    // deleteCallRecord.
    val vm: HistoryCallVM = koinViewModel { parametersOf(assistantId) }
    val navController = LocalNavController.current

    // Both flows are collected only while the lifecycle is at least STARTED, and each new value
    // recomposes the page.
    val records by vm.records.collectAsStateWithLifecycle()
    val currentSort by vm.sort.collectAsStateWithLifecycle()

    var showMenu by remember { mutableStateOf(false) }
    // A non-null value both remembers which record the long press targeted and makes the delete
    // dialog below appear; resetting it to null hides the dialog.
    var pendingDeleteRecord by remember { mutableStateOf<CallRecordEntity?>(null) }

    // This behavior is wired to the Scaffold's nestedScroll on the next line, so scrolling the
    // list collapses the top bar and expanding it again happens only when the list is scrolled
    // back up.
    val scrollBehavior = TopAppBarDefaults.exitUntilCollapsedScrollBehavior()

    Scaffold(
        modifier = Modifier.nestedScroll(scrollBehavior.nestedScrollConnection),
        topBar = {
            OneUITopAppBar(
                title = "历史通话",
                scrollBehavior = scrollBehavior,
                navigationIcon = {
                    BackButton()
                },
                actions = {
                    Box(contentAlignment = Alignment.TopStart) {
                        IconButton(onClick = { showMenu = true }) {
                            Icon(Icons.Rounded.Sort, contentDescription = "排序")
                        }

                        // The Box with TopStart alignment anchors this menu to the sort button, so
                        // the menu opens next to it.
                        DropdownMenu(
                            expanded = showMenu,
                            onDismissRequest = { showMenu = false },
                            shape = AppShapes.buttonSquared,
                            containerColor = MaterialTheme.colorScheme.surfaceContainerHigh
                        ) {
                            // Every enum value becomes a menu item, so a new CallHistorySort
                            // constant also needs a branch in sortLabel; that when is exhaustive
                            // and will not compile without one.
                            CallHistorySort.entries.forEach { sort ->
                                DropdownMenuItem(
                                    text = { Text(sortLabel(sort)) },
                                    onClick = {
                                        vm.setSort(sort)
                                        showMenu = false
                                    },
                                    trailingIcon = {
                                        if (currentSort == sort) {
                                            // Only the entry equal to the collected sort gets the
                                            // check mark, so after setSort the mark moves once the
                                            // view model emits the new sort.
                                            Text(
                                                text = "✓",
                                                color = MaterialTheme.colorScheme.primary
                                            )
                                        }
                                    }
                                )
                            }
                        }
                    }
                }
            )
        }
    ) { innerPadding ->
        if (records.isEmpty()) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(innerPadding),
                contentAlignment = Alignment.Center
            ) {
                EmptyPlaceholder(
                    text = "暂无通话记录",
                    icon = Icons.Rounded.History
                )
            }
        } else {
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(innerPadding),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // Keying items by record id keeps each card's identity when a new sort reorders
                // the list or a delete removes an entry. Two records with the same id would make
                // LazyColumn throw.
                items(
                    items = records,
                    key = { it.id }
                ) { record ->
                    HistoryCallCard(
                        record = record,
                        onClick = {
                            navController.navigate(
                                Screen.CallDetail(record.id)
                            )
                        },
                        onLongClick = {
                            pendingDeleteRecord = record
                        }
                    )
                }
            }
        }
    }

    // The dialog sits outside the Scaffold content, so it can show whether or not the list is
    // empty. Confirming deletes the record captured at long-press time and then clears the state,
    // while dismissing only clears it.
    pendingDeleteRecord?.let { record ->
        CallRecordDeleteDialog(
            onDismissRequest = {
                pendingDeleteRecord = null
            },
            onConfirm = {
                vm.deleteCallRecord(record)
                pendingDeleteRecord = null
            }
        )
    }
}

@Composable
private fun HistoryCallCard(
    record: CallRecordEntity,
    onClick: () -> Unit,
    onLongClick: () -> Unit
) {
    // A call counts as answered if it ever connected or recorded any duration. For example,
    // connectedAt null with durationMs 0 is unanswered and gets the CallEnd icon, the outline tint
    // and the hang-up text. The same call with durationMs 1500 counts as answered.
    val isAnswered = record.connectedAt != null || record.durationMs > 0

    val icon = if (isAnswered) Icons.Rounded.Call else Icons.Rounded.CallEnd
    val iconTint = if (isAnswered) {
        MaterialTheme.colorScheme.primary
    } else {
        MaterialTheme.colorScheme.outline
    }

    // The long-press handler below plays a haptic pulse before it calls onLongClick, so the user
    // feels the press that opens the delete dialog.
    val haptic = LocalHapticFeedback.current

    Card(
        modifier = Modifier
            .fillMaxWidth()
            .combinedClickable(
                onClick = onClick,
                onLongClick = {
                    haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                    onLongClick()
                }
            ),
        shape = AppShapes.cardMedium,
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surfaceContainerHigh
        )
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 14.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier.size(22.dp),
                tint = iconTint
            )

            Spacer(modifier = Modifier.width(12.dp))

            // With weight 1f the text column takes all the row width left after the icon and
            // spacer.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = formatCreateTime(record.createTime),
                    color = MaterialTheme.colorScheme.onSurface,
                    style = MaterialTheme.typography.bodyMedium
                )

                Spacer(modifier = Modifier.height(2.dp))

                Text(
                    text = if (isAnswered) {
                        "通话时长 ${formatCallDuration(record.durationMs)}"
                    } else {
                        "已挂断"
                    },
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelMedium
                )

                // The end reason is shown only for unanswered calls with a non-null reason;
                // answered calls never show it, even when a reason is stored.
                record.endReason?.takeIf { !isAnswered }?.let { reason ->
                    Spacer(modifier = Modifier.height(2.dp))
                    Text(
                        text = callEndReasonLabel(reason),
                        color = MaterialTheme.colorScheme.outline,
                        style = MaterialTheme.typography.labelSmall
                    )
                }
            }
        }
    }
}

/**
 * The display label for each sort option in the menu; the exhaustive when forces every enum
 * constant to have one.
 */
private fun sortLabel(sort: CallHistorySort): String {
    return when (sort) {
        CallHistorySort.LATEST -> "最新优先"
        CallHistorySort.OLDEST -> "最早优先"
        CallHistorySort.LONGEST -> "时长最长"
        CallHistorySort.SHORTEST -> "时长最短"
    }
}

/**
 * The epoch-millisecond value is shown in the device's current default zone, so the same record
 * can display differently after a zone change. For example, 0 ms on a UTC device gives 1970-01-01
 * 00:00. The formatter is rebuilt on every call.
 */
private fun formatCreateTime(timeMs: Long): String {
    val instant = Instant.ofEpochMilli(timeMs)
    val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")

    return instant
        .atZone(ZoneId.systemDefault())
        .format(formatter)
}

/**
 * Maps known end-reason codes to display text; any code not listed is shown as its raw string
 * rather than being hidden.
 */
private fun callEndReasonLabel(reason: String): String {
    return when (reason) {
        "missed" -> "未接听（超时）"
        "rejected" -> "用户拒绝"
        "user_hangup" -> "用户挂断"
        "permission_denied" -> "麦克风权限不足"
        "cancelled" -> "已取消"
        "init_failed" -> "语音会话初始化失败"
        "agent_hangup" -> "助手挂断"
        else -> reason
    }
}
