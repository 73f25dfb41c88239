/*
 * One call record over CallDetailVM: when and how long, its recording (play, seek, speed, keep for
 * good, delete) and the transcript of what was said, each line under its speaker's name.
 */
package me.quanebex.rikkahub.ui.pages.call

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Pause
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Slider
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import java.text.DateFormat
import java.util.Date
import me.quanebex.ai.core.MessageRole
import me.quanebex.rikkahub.ui.context.LocalToaster
import me.quanebex.rikkahub.ui.theme.AppShapes
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.parameter.parametersOf

private val SPEEDS = listOf(1f, 1.5f, 2f)

private fun formatDuration(ms: Long): String {
    val s = ms / 1000
    return "%d:%02d".format(s / 60, s % 60)
}

@Composable
fun CallDetailPage(callId: String) {
    val vm = koinViewModel<CallDetailVM> { parametersOf(callId) }
    val toaster = LocalToaster.current
    val record by vm.record.collectAsStateWithLifecycle()
    val assistantName by vm.assistantName.collectAsStateWithLifecycle()
    val userName by vm.userName.collectAsStateWithLifecycle()
    val playback by vm.playback.collectAsStateWithLifecycle()
    val speed by vm.speed.collectAsStateWithLifecycle()
    val transcript by vm.transcript.collectAsStateWithLifecycle()
    val message by vm.message.collectAsStateWithLifecycle()

    LaunchedEffect(message) {
        message?.let {
            toaster.show(it.text)
            vm.clearMessage()
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(assistantName) },
                navigationIcon = ComposableSingletonsCallDetailPageKt.backButtonLambda,
            )
        },
    ) { padding ->
        val rec = record ?: return@Scaffold
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            item {
                Surface(shape = AppShapes.cardLarge, color = MaterialTheme.colorScheme.surfaceContainerLow, modifier = Modifier.fillMaxWidth()) {
                    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        Text(
                            DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(Date(rec.connectedAt ?: rec.createTime)),
                            style = MaterialTheme.typography.titleMedium,
                        )
                        Text(formatDuration(rec.durationMs), style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
                        if (rec.audio != null) {
                            val state = playback
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                IconButton(onClick = { vm.togglePlay(rec) }) {
                                    Icon(if (state?.isPlaying == true) Icons.Rounded.Pause else Icons.Rounded.PlayArrow, null)
                                }
                                Slider(
                                    value = if (state != null && state.durationMs > 0) state.positionMs.toFloat() / state.durationMs else 0f,
                                    onValueChange = { f -> state?.let { vm.seekTo((f * it.durationMs).toLong()) } },
                                    modifier = Modifier.weight(1f),
                                )
                            }
                            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                SPEEDS.forEach { s ->
                                    FilterChip(selected = speed == s, onClick = { vm.setSpeed(s) }, label = { Text("${s}x") })
                                }
                            }
                            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                if (rec.forever == 0) {
                                    OutlinedButton(onClick = vm::saveForever, content = ComposableSingletonsCallDetailPageKt.saveRecordingLabelLambda)
                                }
                                TextButton(onClick = { vm.deleteAudio(rec) }, content = ComposableSingletonsCallDetailPageKt.deleteRecordingLabelLambda)
                            }
                        }
                    }
                }
            }
            if (transcript.isEmpty()) {
                item(content = ComposableSingletonsCallDetailPageKt.emptyTranscriptLambda)
            }
            items(transcript, key = { it.id.toString() }) { msg ->
                Column {
                    Text(
                        if (msg.role == MessageRole.USER) userName else assistantName,
                        style = MaterialTheme.typography.labelMedium,
                        color = MaterialTheme.colorScheme.primary,
                    )
                    Text(msg.toContentText(), style = MaterialTheme.typography.bodyMedium)
                }
            }
        }
    }
}
