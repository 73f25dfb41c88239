/*
 * Renders one call record as a chat-list card, with a helper that formats its duration and a
 * dialog that confirms deleting it. CallRecordCard works out from the record whether the call
 * connected, and that choice sets the icon, tint and text. A local CardContent composable is then
 * placed inside an outer row, and the initiator decides which side the row starts from.
 * formatCallDuration produces the mm:ss text, and CallRecordDeleteDialog is a standalone confirm
 * dialog with danger styling.
 */
package me.quanebex.rikkahub.ui.components.chat

import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Call
import androidx.compose.material.icons.rounded.CallEnd
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import me.quanebex.rikkahub.R
import me.quanebex.rikkahub.common.ui.components.ConfirmDialog
import me.quanebex.rikkahub.core.data.db.entity.CallRecordEntity
import me.quanebex.rikkahub.core.data.model.Assistant
import me.quanebex.rikkahub.core.data.model.Avatar
import me.quanebex.rikkahub.ui.components.ui.UIAvatar
import me.quanebex.rikkahub.ui.theme.AppShapes

/**
 * 通话记录卡片：按发起方左右对齐。
 * - 单击：微信模式下触发 [onClick]，否则重拨（[onRedial]）
 * - 长按：触发触感反馈并调用 [onLongPress]
 */
@Composable
fun CallRecordCard(
    record: CallRecordEntity,
    assistant: Assistant?,
    userAvatar: Avatar,
    wechatMode: Boolean,
    onClick: () -> Unit,
    onRedial: () -> Unit,
    onLongPress: () -> Unit = {},
    modifier: Modifier = Modifier,
) {
    // A call counts as connected if it has a connect time or any positive duration; with
    // connectedAt null and durationMs 0 it shows the hung-up text, the CallEnd icon and the
    // outline tint.
    val ended = record.connectedAt != null || record.durationMs > 0
    val durationText = if (ended) "通话时长 ${formatCallDuration(record.durationMs)}" else "已挂断"
    val icon = if (ended) Icons.Rounded.Call else Icons.Rounded.CallEnd
    val tint = if (ended) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.outline
    // Only the exact string "agent" marks the assistant side, and any other initiator value,
    // including an unexpected one, is laid out as the user's call.
    val isAssistant = record.initiator == "agent"
    // This is read once at composition time so the long-click lambda inside CardContent can reuse
    // it.
    val hapticFeedback = LocalHapticFeedback.current

    // It is a local composable so that both layout branches below share one card body, which uses
    // the values computed above.
    @Composable
    fun CardContent() {
        Card(
            modifier = Modifier
                .combinedClickable(
                    onClick = {
                        if (wechatMode) {
                            onClick()
                        } else {
                            onRedial()
                        }
                    },
                    onLongClick = {
                        hapticFeedback.performHapticFeedback(HapticFeedbackType.LongPress)
                        onLongPress()
                    },
                ),
            shape = AppShapes.cardMedium,
            colors = CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.surfaceContainerHigh,
            ),
        ) {
            Row(
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 14.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(
                    imageVector = icon,
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    tint = tint,
                )
                Spacer(modifier = Modifier.width(12.dp))
                Text(
                    text = durationText,
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurface,
                )
                Spacer(modifier = Modifier.width(16.dp))
                // The label follows the same branch as the click handler: in wechatMode it names
                // the details action that onClick serves, and otherwise it names redial, which
                // onRedial serves.
                Text(
                    text = if (wechatMode) "查看详情" else "重拨",
                    style = MaterialTheme.typography.labelMedium,
                    color = MaterialTheme.colorScheme.primary,
                )
            }
        }
    }

    // The caller's modifier goes on this outer row, not on the Card, so it controls the whole
    // aligned line.
    Row(
        modifier = modifier.fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 4.dp),
        horizontalArrangement = if (isAssistant) Arrangement.Start else Arrangement.End,
        verticalAlignment = Alignment.Top,
    ) {
        // The order of children sets the layout: for the assistant the avatar comes before the
        // card, and for the user the card comes before the avatar, which keeps avatars on the
        // outer edge; avatars appear only in wechatMode.
        if (isAssistant) {
            if (wechatMode) {
                UIAvatar(
                    modifier = Modifier
                        .size(40.dp)
                        .padding(top = 2.dp),
                    name = assistant?.name?.takeIf { it.isNotEmpty() } ?: "Assistant",
                    value = assistant?.avatar ?: Avatar.Dummy,
                )
                Spacer(modifier = Modifier.width(8.dp))
            }
            CardContent()
        } else {
            CardContent()
            if (wechatMode) {
                Spacer(modifier = Modifier.width(8.dp))
                UIAvatar(
                    modifier = Modifier
                        .size(40.dp)
                        .padding(top = 2.dp),
                    name = "我",
                    value = userAvatar,
                )
            }
        }
    }
}

fun formatCallDuration(durationMs: Long): String {
    // Integer division drops partial seconds and the clamp turns negative input into zero; for
    // example, 125999 ms becomes 125 s, which formats as "02:05".
    val totalSeconds = (durationMs / 1000).coerceAtLeast(0)
    // Minutes never roll over into hours, so 3725 s formats as "62:05", and more than 99 minutes
    // prints three or more digits.
    val m = totalSeconds / 60
    val s = totalSeconds % 60
    return "%02d:%02d".format(m, s)
}

@Composable
fun CallRecordDeleteDialog(
    onDismissRequest: () -> Unit,
    onConfirm: () -> Unit,
) {
    // onConfirm is passed by position, so it binds to ConfirmDialog's second parameter, right
    // after the named onDismissRequest.
    ConfirmDialog(
        onDismissRequest = onDismissRequest,
        onConfirm,
        title = "删除通话记录",
        confirmText = "删除",
        text = "确定要删除这条通话记录及其关联的聊天消息吗？此操作不可撤销。",
        dismissText = stringResource(R.string.cancel),
        dangerous = true,
    )
}
