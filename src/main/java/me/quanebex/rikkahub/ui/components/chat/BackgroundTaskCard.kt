/*
 * Renders a chat card that tracks one background task by id, mainly a radio audio generation job,
 * and updates itself as the task record changes. The task record is collected as lifecycle-aware
 * state; for radio tasks, the episode id is decoded from the payload. A keyed effect then loads
 * the episode title and a playable item off the main thread into card-local state. The body
 * chooses its content from the task status: an icon, colour and label, a progress bar with a phase
 * line, a failure reason, a play button, and a link to the episode screen.
 */
package me.quanebex.rikkahub.ui.components.chat

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Cancel
import androidx.compose.material.icons.rounded.ChevronRight
import androidx.compose.material.icons.rounded.ErrorOutline
import androidx.compose.material.icons.rounded.GraphicEq
import androidx.compose.material.icons.rounded.HourglassTop
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material.icons.rounded.Radio
import androidx.compose.material.icons.rounded.TaskAlt
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import me.quanebex.rikkahub.Screen
import me.quanebex.rikkahub.common.jsonInstant
import me.quanebex.rikkahub.core.data.db.entity.BackgroundTaskStatus
import me.quanebex.rikkahub.data.backgroundtask.BackgroundTaskManager
import me.quanebex.rikkahub.data.backgroundtask.RadioAudioTaskCodec
import me.quanebex.rikkahub.data.backgroundtask.RadioAudioTaskProgress
import me.quanebex.rikkahub.data.radio.RadioService
import me.quanebex.rikkahub.service.media.MediaPlaybackController
import me.quanebex.rikkahub.service.media.PlaybackItem
import me.quanebex.rikkahub.ui.context.LocalNavController
import me.quanebex.rikkahub.ui.theme.AppShapes
import org.koin.compose.koinInject

/**
 * The manager, radio service and player default to Koin injection, so callers usually pass only
 * the task id and can substitute these in previews or tests.
 */
@Composable
fun BackgroundTaskCard(
    taskId: String,
    modifier: Modifier = Modifier,
    backgroundTaskManager: BackgroundTaskManager = koinInject(),
    radioService: RadioService = koinInject(),
    player: MediaPlaybackController = koinInject(),
) {
    // The flow is remembered per taskId so recomposition does not resubscribe, and it starts as
    // null, so the first frame shows the "record missing" branch until the first emission arrives.
    val task by remember(taskId) { backgroundTaskManager.observeTask(taskId) }
        .collectAsStateWithLifecycle(initialValue = null)
    val navController = LocalNavController.current
    // Both pieces of local state are keyed on taskId, so reusing this composable for a different
    // task resets them instead of showing the previous episode's title or audio.
    var episodeTitle by remember(taskId) { mutableStateOf("") }
    // This stays null until the effect below builds an item, and it is the only thing that enables
    // the play button.
    var playableItem by remember(taskId) { mutableStateOf<PlaybackItem?>(null) }
    // 电台语音演出任务：从 payload 中提取 episodeId，异步拉取元数据。
    val currentTask = task
    // Only tasks whose type is exactly "radio_audio_generation" yield an episode id; any other
    // type, or a payload that fails to decode, leaves it null, which hides the hint text and the
    // detail link further down.
    val episodeId = currentTask?.takeIf { it.taskType == "radio_audio_generation" }
        ?.let { RadioAudioTaskCodec.decodePayload(it.payloadJson)?.episodeId }
    // This is keyed on taskId, episodeId and the task status, so progress emissions for the same
    // episode do not rerun the fetch, but each status change (including success) loads it again.
    LaunchedEffect(taskId, episodeId, currentTask?.status) {
        // A blank id is treated like a missing one: no metadata is loaded and the title falls back
        // to the default label.
        if (episodeId.isNullOrBlank()) return@LaunchedEffect
        withContext(Dispatchers.IO) {
            // The title is decoded again from the latest task payload, and a null result becomes
            // an empty string, so the header's ifBlank fallback applies.
            episodeTitle = task?.let { RadioAudioTaskCodec.decodePayload(it.payloadJson)?.episodeTitle }
                .orEmpty()
            // 尽力拉取，失败时 playableItem 为 null，由卡片 UI 根据任务状态自行呈现。
            playableItem = runCatching { radioService.buildPlaybackItem(episodeId) }.getOrNull()
        }
    }
    val shape = AppShapes.cardMedium
    Surface(
        modifier = modifier.fillMaxWidth(),
        shape = shape,
        color = MaterialTheme.colorScheme.surfaceContainerLow,
        contentColor = MaterialTheme.colorScheme.onSurface,
    ) {
        Column(
            modifier = Modifier.padding(14.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            val resolved = task
            // A null task covers both the initial frame before the flow emits and a record that no
            // longer exists, so the same muted message is shown in both cases.
            if (resolved == null) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(
                        imageVector = Icons.Rounded.Radio,
                        contentDescription = null,
                        modifier = Modifier.size(18.dp),
                        tint = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    Text(
                        text = "任务记录不存在或已被清理",
                        modifier = Modifier.padding(start = 8.dp),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            } else {
                // The raw status string is mapped to the enum once, and every branch below
                // compares against this value rather than the string.
                val status = BackgroundTaskStatus.from(resolved.status)
                // Each status maps to an icon, a label and a tint colour; anything not listed
                // falls to the else branch, which shows the raw status string itself with the
                // radio icon.
                val (icon, statusText, statusColor) = when (status) {
                    BackgroundTaskStatus.QUEUED -> Triple(
                        Icons.Rounded.HourglassTop,
                        "排队中",
                        MaterialTheme.colorScheme.onSurfaceVariant,
                    )

                    BackgroundTaskStatus.RUNNING -> Triple(
                        Icons.Rounded.GraphicEq,
                        "生成中",
                        MaterialTheme.colorScheme.primary,
                    )

                    BackgroundTaskStatus.COMMITTING -> Triple(
                        Icons.Rounded.GraphicEq,
                        "正在提交结果",
                        MaterialTheme.colorScheme.primary,
                    )

                    BackgroundTaskStatus.SUCCEEDED -> Triple(
                        Icons.Rounded.TaskAlt,
                        "已完成",
                        MaterialTheme.colorScheme.primary,
                    )

                    BackgroundTaskStatus.FAILED -> Triple(
                        Icons.Rounded.ErrorOutline,
                        "生成失败",
                        MaterialTheme.colorScheme.error,
                    )

                    BackgroundTaskStatus.CANCELLED -> Triple(
                        Icons.Rounded.Cancel,
                        "已取消",
                        MaterialTheme.colorScheme.onSurfaceVariant,
                    )

                    else -> Triple(
                        Icons.Rounded.Radio,
                        resolved.status,
                        MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(
                        imageVector = icon,
                        contentDescription = null,
                        modifier = Modifier.size(18.dp),
                        tint = statusColor,
                    )
                    // The weight lets the title column take the remaining width, so a long episode
                    // title is ellipsized instead of pushing the play button off the row.
                    Column(modifier = Modifier.weight(1f).padding(start = 8.dp)) {
                        Text(
                            text = episodeTitle.ifBlank { "电台节目音频" },
                            style = MaterialTheme.typography.titleSmall,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                        Text(
                            text = statusText,
                            color = statusColor,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                    // The button appears only when the task has succeeded and the fetch built an
                    // item. A fetch that failed earlier is attempted again when the status
                    // changes to succeeded.
                    if (status == BackgroundTaskStatus.SUCCEEDED && playableItem != null) {
                        IconButton(onClick = {
                            playableItem?.let { player.playSingleItem(it) }
                        }) {
                            Icon(Icons.Rounded.PlayArrow, contentDescription = "播放/续播")
                        }
                    }
                }
                // The progress JSON is decoded only when its string changes; a null string or one
                // that fails to parse gives null progress, which later selects the indeterminate
                // bar.
                val progress = remember(resolved.progressJson) {
                    resolved.progressJson?.let {
                        runCatching { jsonInstant.decodeFromString<RadioAudioTaskProgress>(it) }.getOrNull()
                    }
                }
                // The phase line exists only while running. Phase checks come before counts: with
                // phase "merging" and 10/10 completed, the merging message wins. With phase
                // "synthesizing", completed 3 and total 10, the line reads 3/10 sentences. Without
                // progress, or with a total of 0, it falls back to a generic message.
                val phaseText = when {
                    status != BackgroundTaskStatus.RUNNING -> null
                    progress != null && progress.phase == "merging" ->
                        "分句合成完成，正在合并音频…"
                    progress != null && progress.phase == "encoding" ->
                        "合并完成，正在编码音频…"
                    progress != null && progress.total > 0 ->
                        "第 ${progress.completed}/${progress.total} 句"
                    else -> "任务执行中"
                }
                // A determinate bar needs a positive total as well as the synthesizing phase, so
                // the fraction below never divides by zero.
                val showDeterminate = status == BackgroundTaskStatus.RUNNING &&
                    progress != null && progress.total > 0 &&
                    progress.phase == "synthesizing"
                // Queued tasks also get a bar, but it is always indeterminate, and phaseText is
                // null for them, so no phase line appears.
                if (status == BackgroundTaskStatus.RUNNING || status == BackgroundTaskStatus.QUEUED) {
                    // The extra progress null check lets the compiler smart-cast progress for use
                    // inside the remembered lambda.
                    if (showDeterminate && progress != null) {
                        // 仅在合成句级阶段显示确定进度（已完成句数 / 总句数）。
                        val progressFraction = remember(progress) {
                            { progress.completed.toFloat() / progress.total }
                        }
                        // This overload takes a lambda, so the fraction is read at draw time; 3 of
                        // 10 completed gives 0.3.
                        LinearProgressIndicator(
                            progress = progressFraction,
                            modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                            color = MaterialTheme.colorScheme.primary,
                            trackColor = MaterialTheme.colorScheme.surfaceContainerHighest,
                        )
                    } else {
                        // Without a progress argument, the indicator animates continuously,
                        // covering queued tasks, the merging and encoding phases, and running
                        // tasks with unreadable or empty progress.
                        LinearProgressIndicator(
                            modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                            color = MaterialTheme.colorScheme.primary,
                            trackColor = MaterialTheme.colorScheme.surfaceContainerHighest,
                        )
                    }
                    if (phaseText != null) {
                        Text(
                            text = phaseText,
                            modifier = Modifier.padding(top = 4.dp),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.labelSmall,
                        )
                    }
                }
                if (status == BackgroundTaskStatus.FAILED) {
                    // A null error message is shown as "unknown" (未知) instead of leaving the
                    // reason empty.
                    Text(
                        text = "失败原因：${resolved.errorMessage ?: "未知"}。可以与助手确认后重新生成。",
                        modifier = Modifier.padding(top = 8.dp),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                // This hint is tied to the episode id, not to playableItem, so it still appears
                // when the play button is absent because the fetch failed.
                if (status == BackgroundTaskStatus.SUCCEEDED && episodeId != null) {
                    Text(
                        text = "点击卡片右上角播放，或进入节目详情查看音频",
                        modifier = Modifier.padding(top = 8.dp),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
                // The detail link appears in every status once an episode id is known, including
                // queued, running and failed tasks.
                if (episodeId != null) {
                    // Navigation passes the decoded episode id directly into the RadioEpisode
                    // route; a blank id never reaches here through the effect, but a non-null
                    // blank id would still render this link.
                    Surface(
                        onClick = { navController.navigate(Screen.RadioEpisode(episodeId)) },
                        modifier = Modifier.fillMaxWidth().padding(top = 4.dp),
                        shape = AppShapes.listItemSmall,
                        color = Color.Transparent,
                        contentColor = MaterialTheme.colorScheme.onSurfaceVariant,
                    ) {
                        Row(
                            modifier = Modifier.padding(horizontal = 8.dp, vertical = 6.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Text(
                                text = "查看节目详情",
                                modifier = Modifier.weight(1f),
                                style = MaterialTheme.typography.labelMedium,
                            )
                            Icon(
                                imageVector = Icons.Rounded.ChevronRight,
                                contentDescription = null,
                                modifier = Modifier.size(18.dp),
                            )
                        }
                    }
                }
            }
        }
    }
}
