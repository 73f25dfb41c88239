/*
 * Renders voice messages in chat and the hold-to-record control. VoiceMessageBubble reads the
 * shared player from LocalVoiceMessagePlayer. It treats the player's playback state as its own
 * only while the player's currentKey equals its audioUrl, and from that it draws a play or pause
 * icon, a four-bar progress waveform and a duration. VoiceRecordButton drives a
 * VoiceRecorderController with a single gesture: pressing starts recording, a horizontal drag
 * picks the cancel or transcribe zone, and releasing stops the recorder and reports the result.
 * While the recorder state is Recording, a Popup shows RecordingOverlay, which mirrors the same
 * zone state, and both views format times with formatVoiceDuration.
 */
package me.quanebex.rikkahub.ui.components.chat

import android.net.Uri
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.Mic
import androidx.compose.material.icons.rounded.Pause
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material.icons.rounded.TextFields
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import kotlin.math.sin
import me.quanebex.rikkahub.R
import me.quanebex.rikkahub.common.ui.components.InlineSpinner
import me.quanebex.rikkahub.service.voice.VoiceMessagePlayback
import me.quanebex.rikkahub.service.voice.VoiceMessagePlayer
import me.quanebex.rikkahub.service.voice.VoiceRecorderController
import me.quanebex.rikkahub.service.voice.VoiceRecorderResult
import me.quanebex.rikkahub.service.voice.VoiceRecorderState
import me.quanebex.rikkahub.ui.theme.AppShapes
import me.quanebex.rikkahub.ui.theme.extendColors

/**
 * Defaults to null, so a bubble with no provided player shows no playback state and passes taps to
 * its onClick callback.
 */
val LocalVoiceMessagePlayer = compositionLocalOf<VoiceMessagePlayer?> { null }

@Composable
fun VoiceMessageBubble(
    audioUrl: String,
    durationMs: Long,
    isUser: Boolean,
    modifier: Modifier = Modifier,
    containerColor: androidx.compose.ui.graphics.Color = MaterialTheme.colorScheme.surfaceContainerHigh,
    contentColor: androidx.compose.ui.graphics.Color = MaterialTheme.colorScheme.onSurface,
    selecting: Boolean = false,
    onClick: () -> Unit = {},
    onLongClick: (() -> Unit)? = null,
    showTranscription: Boolean = false,
    transcription: String? = null,
) {
    val player = LocalVoiceMessagePlayer.current
    // With no player, a remembered null state stands in, so playback and currentKey always have a
    // value to read and stay stable across recompositions.
    val playback by (player?.playback?.collectAsState() ?: remember { mutableStateOf<VoiceMessagePlayback?>(null) })
    val currentKey by (player?.currentKey?.collectAsState() ?: remember { mutableStateOf<String?>(null) })
    // playOrToggle below is keyed by audioUrl, so the player's single playback state belongs to
    // this bubble only while its key matches; every other bubble shows position 0 and a play icon.
    val isSelf = currentKey == audioUrl
    val isPlaying = isSelf && playback?.isPlaying == true
    val effectiveDuration = if (isSelf) {
        // The player's duration wins only when it is positive. For example, a playback duration of
        // 0 before the media is prepared falls back to the durationMs stored with the message.
        playback?.durationMs?.takeIf { it > 0 } ?: durationMs
    } else durationMs
    val position = if (isSelf) playback?.positionMs ?: 0L else 0L
    // Playback progress as a 0..1 fraction. For example, position 3000 over 12000 ms gives 0.25,
    // which lights the first waveform bar; a zero or negative duration gives 0 instead of dividing
    // by it.
    val progress = if (effectiveDuration > 0) (position.toFloat() / effectiveDuration).coerceIn(0f, 1f) else 0f

    val playIcon = if (isPlaying) Icons.Rounded.Pause else Icons.Rounded.PlayArrow
    val playDesc = stringResource(if (isPlaying) R.string.chat_voice_pause else R.string.chat_voice_play)

    // The bubble has a fixed width that does not depend on the recording length, and the
    // transcription below is 80 dp wider.
    val bubbleWidth = 120.dp

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = if (isUser) Alignment.End else Alignment.Start,
    ) {
        // The whole surface is the click target, and the icon has no click handler of its own, so
        // tapping the icon and tapping the waveform behave the same.
        Surface(
            modifier = Modifier
                .width(bubbleWidth)
                .combinedClickable(
                    onLongClick = onLongClick,
                    onClick = {
                        // Tapping play toggles playback; during multi-select tapping the bubble
                        // anywhere (including the play/pause icon) must toggle selection instead.
                        if (selecting) onClick()
                        else if (player != null) player.playOrToggle(audioUrl, Uri.parse(audioUrl))
                        else onClick()
                    },
                ),
            shape = RoundedCornerShape(18.dp),
            color = containerColor,
        ) {
            Row(
                modifier = Modifier.padding(horizontal = 10.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = if (isUser) Arrangement.End else Arrangement.Start,
            ) {
                // The layout is mirrored: other speakers' bubbles put the icon first, and user
                // bubbles put it last, after the duration.
                if (!isUser) {
                    Icon(
                        imageVector = playIcon,
                        contentDescription = playDesc,
                        modifier = Modifier.size(22.dp),
                        tint = contentColor,
                    )
                    Spacer(modifier = Modifier.width(8.dp))
                }
                VoiceWaveform(
                    isPlaying = isPlaying,
                    progress = progress,
                    color = contentColor,
                    modifier = Modifier
                        .weight(1f)
                        .height(20.dp),
                )
                Spacer(modifier = Modifier.width(8.dp))
                Text(
                    text = formatVoiceDuration(effectiveDuration),
                    color = contentColor,
                    style = MaterialTheme.typography.bodyMedium,
                )
                if (isUser) {
                    Spacer(modifier = Modifier.width(8.dp))
                    Icon(
                        imageVector = playIcon,
                        contentDescription = playDesc,
                        modifier = Modifier.size(22.dp),
                        tint = contentColor,
                    )
                }
            }
        }
        // AnimatedVisibility keeps its content composed while the exit animation runs, so the
        // block below checks the text again and draws nothing if it has already become null or
        // blank.
        AnimatedVisibility(
            visible = showTranscription && !transcription.isNullOrBlank(),
            enter = expandVertically(animationSpec = spring(dampingRatio = 0.8f, stiffness = 400f)) + fadeIn(),
            exit = shrinkVertically(animationSpec = spring(dampingRatio = 0.8f, stiffness = 400f)) + fadeOut(),
        ) {
            transcription?.takeIf { it.isNotBlank() }?.let {
                Text(
                    text = it,
                    modifier = Modifier
                        .width(bubbleWidth + 80.dp)
                        .clip(AppShapes.buttonSquared)
                        .background(
                            if (isUser) containerColor.copy(alpha = 0.35f)
                            else MaterialTheme.colorScheme.surfaceContainer.copy(alpha = 0.6f)
                        )
                        .padding(horizontal = 10.dp, vertical = 6.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        }
    }
}

/**
 * Draws four static bars whose opacity shows playback progress, and makes the two middle bars
 * pulse in height while playing.
 */
@Composable
private fun VoiceWaveform(
    isPlaying: Boolean,
    progress: Float,
    color: androidx.compose.ui.graphics.Color,
    modifier: Modifier = Modifier,
) {
    val infinite = rememberInfiniteTransition(label = "voice_wave")
    val breath by infinite.animateFloat(
        initialValue = 0.3f,
        targetValue = 1.0f,
        animationSpec = infiniteRepeatable(
            animation = tween(600, easing = LinearEasing),
            repeatMode = RepeatMode.Reverse,
        ),
        label = "breath",
    )

    Canvas(modifier = modifier) {
        // The width is split into 7 equal slots, giving 4 bars and 3 gaps that are each one bar
        // wide.
        val barW = size.width / 7
        val height = size.height
        val centerY = height / 2

        for (i in 0 until 4) {
            var barHeight = height * 0.4f
            // The middle bars are taller. While playing, they scale between 0.72 and 1.0 of 85%
            // height as breath moves between 0.3 and 1.0.
            if (i == 1 || i == 2) {
                barHeight = height * 0.85f
                if (isPlaying) barHeight *= (0.6f + breath * 0.4f)
            }
            // Bar centres fall at 0.5, 2.5, 4.5 and 6.5 slot widths, and a stroke one slot wide
            // fills each bar's slot exactly.
            val x = (barW / 2) + (i * (barW + barW))
            // A bar turns fully opaque once progress reaches its share: bar 0 at 0.25 and bar 3
            // only at 1.0. At progress 0.5, bars 0 and 1 are opaque and the rest are at 40%.
            val barProgress = (i + 1).toFloat() / 4
            val alpha = if (barProgress <= progress) 1f else 0.4f
            drawLine(
                color = color.copy(alpha = alpha),
                start = Offset(x, centerY - barHeight / 2),
                end = Offset(x, centerY + barHeight / 2),
                strokeWidth = barW,
                cap = StrokeCap.Round,
            )
        }
    }
}

/**
 * Whole seconds are truncated and negative input becomes 0. Under a minute, 59999 ms gives 59";
 * above it, 75000 ms gives 1'15", and 65000 ms gives 1'5" because seconds are not zero-padded.
 */
private fun formatVoiceDuration(ms: Long): String {
    val totalSeconds = (ms / 1000).toInt().coerceAtLeast(0)
    return if (totalSeconds < 60) "${totalSeconds}\"" else "${totalSeconds / 60}'${totalSeconds % 60}\""
}

/**
 * Each press runs one recording cycle: start on down, track the zone while held, then stop on
 * release or when the pointer disappears. The Boolean passed to onRecordComplete is true only when
 * the release happens in the transcribe zone.
 */
@Composable
fun VoiceRecordButton(
    controller: VoiceRecorderController,
    transcribing: Boolean,
    onRecordComplete: (VoiceRecorderResult, Boolean) -> Unit,
    onError: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    val state by controller.state.collectAsState()
    val durationMs by controller.durationMs.collectAsState()
    val recording = state == VoiceRecorderState.Recording
    val idleLabel = stringResource(R.string.chat_hold_to_speak)
    val transcribingLabel = stringResource(R.string.chat_voice_transcribing)
    val slideLeftCancel = stringResource(R.string.chat_voice_slide_left_cancel)
    val slideRightTranscribe = stringResource(R.string.chat_voice_slide_right_transcribe)
    val releaseCancel = stringResource(R.string.chat_voice_release_to_cancel)
    val releaseTranscribe = stringResource(R.string.chat_voice_release_to_transcribe)
    val cancelLabel = stringResource(R.string.chat_voice_cancel_label)
    val transcribeLabel = stringResource(R.string.chat_voice_transcribe_label)

    // Shared between the gesture coroutine, which writes it on every pointer event, and
    // composition, which reads it for the pill colour and the overlay highlights.
    var zone by remember { mutableStateOf(RecordZone.None) }

    val density = LocalDensity.current
    // The drag threshold is 60 dp each way. Dragging 70 dp left selects Cancel, and dragging 40 dp
    // either way stays None.
    val slideTriggerDistancePx = with(density) { 60.dp.toPx() }
    val overlayDismissPaddingPx = with(density) { 36.dp.toPx() }
    val infinite = rememberInfiniteTransition(label = "rec_pulse")
    val pulseAlpha by infinite.animateFloat(
        initialValue = 0.3f,
        targetValue = 1.0f,
        animationSpec = infiniteRepeatable(
            animation = tween(600, easing = LinearEasing),
            repeatMode = RepeatMode.Reverse,
        ),
        label = "pulse_alpha",
    )
    val leftHot = zone == RecordZone.Cancel
    val rightHot = zone == RecordZone.Transcribe

    val pillShape = AppShapes.cardMedium
    val backgroundColor = when (zone) {
        RecordZone.Cancel -> MaterialTheme.colorScheme.errorContainer
        RecordZone.Transcribe -> MaterialTheme.colorScheme.primaryContainer
        RecordZone.None -> MaterialTheme.colorScheme.surfaceContainerHigh
    }

    // pointerInput is keyed on Unit, so the gesture block keeps the controller, callbacks and
    // pixel thresholds from the composition in which it started. It restarts only when the
    // modifier is removed and added again, which happens when transcribing toggles.
    Surface(
        modifier = modifier
            .heightIn(min = 48.dp)
            .then(
                if (transcribing) Modifier
                else Modifier.pointerInput(Unit) {
                    awaitEachGesture {
                        val down = awaitFirstDown()
                        zone = RecordZone.None
                        // A failed start is reported through onError, but the gesture still tracks
                        // the drag and still calls stop on release, whose result is reported in
                        // turn.
                        controller.start().onFailure { onError(it.message ?: "permission denied") }
                        do {
                            val ev = awaitPointerEvent()
                            // If the tracked pointer no longer appears in the event, the loop ends
                            // as if the finger had been lifted.
                            val change = ev.changes.firstOrNull { it.id == down.id } ?: break
                            val delta = change.position - down.position
                            zone = when {
                                delta.x < -slideTriggerDistancePx -> RecordZone.Cancel
                                delta.x > slideTriggerDistancePx -> RecordZone.Transcribe
                                else -> RecordZone.None
                            }
                            // The zone is computed from the release event before this break, so
                            // the position at lift-off decides the outcome.
                            if (!change.pressed) break
                            // Hysteresis: if user drifts back inside the snap zone, drop off
                            // the selection.
                            if (kotlin.math.abs(delta.x) < overlayDismissPaddingPx) {
                                zone = RecordZone.None
                            }
                        } while (true)

                        // Called in every path out of the loop, so the recorder is never left
                        // running after the finger lifts.
                        val result = controller.stop()
                        // The zone is captured before it is reset. Resetting clears the pill
                        // colour and overlay highlight right away, while the callback still gets
                        // the choice made at release. Cancel deletes the recording and reports
                        // nothing, and None reports false.
                        val accepted = zone
                        zone = RecordZone.None
                        result.onSuccess {
                            if (accepted == RecordZone.Cancel) it.file.delete()
                            else onRecordComplete(it, accepted == RecordZone.Transcribe)
                        }
                            .onFailure { onError(it.message ?: "unknown error") }
                    }
                }
            ),
        shape = pillShape,
        color = backgroundColor,
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 12.dp),
            contentAlignment = Alignment.Center,
        ) {
            // Transcribing is checked first, so the spinner replaces the mic even if the recorder
            // state still reads Recording.
            when {
                transcribing -> Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    InlineSpinner(size = 16.dp, strokeWidth = 2.dp)
                    Text(
                        text = transcribingLabel,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
                recording -> Icon(
                    imageVector = Icons.Rounded.Mic,
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    tint = MaterialTheme.colorScheme.onSurface,
                )
                else -> Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    Icon(
                        imageVector = Icons.Rounded.Mic,
                        contentDescription = null,
                        modifier = Modifier.size(20.dp),
                        tint = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    Text(
                        text = idleLabel,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
            }
        }
    }

    // The Popup is neither focusable nor dismissible by back press or an outside click, so it
    // stays exactly as long as the controller's state is Recording.
    if (recording) {
        Popup(
            properties = PopupProperties(
                focusable = false,
                dismissOnBackPress = false,
                dismissOnClickOutside = false,
            ),
        ) {
            RecordingOverlay(
                durationMs = durationMs,
                amplitude = controller.amplitude.collectAsState().value,
                isCancelZone = leftHot,
                isTranscribeZone = rightHot,
                slideLeftCancelText = slideLeftCancel,
                slideRightTranscribeText = slideRightTranscribe,
                releaseToCancelText = releaseCancel,
                releaseToTranscribeText = releaseTranscribe,
                cancelLabelText = cancelLabel,
                transcribeLabelText = transcribeLabel,
            )
        }
    }
}

/**
 * A full-screen scrim whose colour, hint text and target-card highlights follow the current zone,
 * with the elapsed time and live amplitude bars while no zone is chosen.
 */
@Composable
private fun RecordingOverlay(
    durationMs: Long,
    amplitude: Int,
    isCancelZone: Boolean,
    isTranscribeZone: Boolean,
    slideLeftCancelText: String,
    slideRightTranscribeText: String,
    releaseToCancelText: String,
    releaseToTranscribeText: String,
    cancelLabelText: String,
    transcribeLabelText: String,
) {
    val danger = MaterialTheme.extendColors.red6
    val primary = MaterialTheme.colorScheme.primary
    // The scrim is a translucent red in the cancel zone, translucent primary in the transcribe
    // zone and translucent black otherwise. Cancel is checked first, although the button never
    // sets both flags.
    val backgroundColor = when {
        isCancelZone -> Color(0x99FF4D4F)
        isTranscribeZone -> primary.copy(alpha = 0.55f)
        else -> androidx.compose.ui.graphics.Color(0x66000000)
    }
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(backgroundColor),
        contentAlignment = Alignment.TopStart,
    ) {
        Column(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .padding(bottom = 100.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(20.dp),
        ) {
            // The waveform is hidden once a zone is chosen, which leaves room for the release hint
            // and the enlarged card.
            if (!isCancelZone && !isTranscribeZone) {
                WaveformBars(
                    amplitude = amplitude,
                    color = androidx.compose.ui.graphics.Color.White,
                    modifier = Modifier.fillMaxWidth(0.7f),
                )
            }
            Text(
                text = formatVoiceDuration(durationMs),
                color = androidx.compose.ui.graphics.Color.White,
                style = MaterialTheme.typography.headlineSmall,
            )
            Text(
                text = when {
                    isCancelZone -> releaseToCancelText
                    isTranscribeZone -> releaseToTranscribeText
                    else -> "← $slideLeftCancelText · $slideRightTranscribeText →"
                },
                color = androidx.compose.ui.graphics.Color.White.copy(alpha = 0.9f),
                style = MaterialTheme.typography.bodyMedium,
            )
            Row(
                modifier = Modifier
                    .fillMaxWidth(0.92f)
                    .padding(horizontal = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(20.dp),
                verticalAlignment = Alignment.Top,
            ) {
                RecordTargetCard(
                    icon = Icons.Rounded.Close,
                    label = cancelLabelText,
                    isSelected = isCancelZone,
                    selectedTint = danger,
                    modifier = Modifier.weight(1f),
                )
                RecordTargetCard(
                    icon = Icons.Rounded.TextFields,
                    label = transcribeLabelText,
                    isSelected = isTranscribeZone,
                    selectedTint = primary,
                    modifier = Modifier.weight(1f),
                )
            }
        }
    }
}

/**
 * A card that is translucent white with white content when idle. When selected, it turns solid
 * white with content in selectedTint and grows slightly.
 */
@Composable
private fun RecordTargetCard(
    icon: ImageVector,
    label: String,
    isSelected: Boolean,
    selectedTint: androidx.compose.ui.graphics.Color,
    modifier: Modifier = Modifier,
) {
    // The low damping ratio lets the scale overshoot past 1.06 briefly before settling, which
    // gives a small bounce when a zone is entered.
    val scale by animateFloatAsState(
        targetValue = if (isSelected) 1.06f else 1f,
        animationSpec = spring(dampingRatio = 0.55f, stiffness = 400f),
        label = "target_scale",
    )
    Box(
        modifier = modifier
            .height(88.dp)
            .graphicsLayer { scaleX = scale; scaleY = scale }
            .clip(AppShapes.buttonPill)
            .background(
                if (isSelected) androidx.compose.ui.graphics.Color.White
                else androidx.compose.ui.graphics.Color.White.copy(alpha = 0.22f)
            ),
        contentAlignment = Alignment.Center,
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier.size(32.dp),
                tint = if (isSelected) selectedTint else androidx.compose.ui.graphics.Color.White,
            )
            Text(
                text = label,
                color = if (isSelected) selectedTint else androidx.compose.ui.graphics.Color.White,
                style = MaterialTheme.typography.titleMedium,
            )
        }
    }
}

/**
 * Draws 20 bars whose heights follow the amplitude scaled by a sine wave, so louder input makes
 * taller and more opaque bars.
 */
@Composable
private fun WaveformBars(
    amplitude: Int,
    color: androidx.compose.ui.graphics.Color,
    modifier: Modifier = Modifier,
) {
    // Clamp the amplitude to 0..8000 and map it to a 0..1 fraction.
    val norm = (amplitude.coerceIn(0, 8000) / 8000f)
    // The row is centred with 3 dp gaps, so the bars stay grouped in the middle of the given
    // width.
    val barCount = 20
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(3.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        val minH = 6.dp
        val maxH = 36.dp
        for (i in 0 until barCount) {
            // Phase follows the wall clock, so the bars shift whenever the overlay recomposes.
            val phase = (System.currentTimeMillis() / 120.0 + i * 0.8).toFloat()
            // At norm 0, every bar stays at 0.25, which is 13.5 dp. At norm 1, sin of 1 gives 1.0,
            // or 36 dp, and sin of -1 gives 0.1, which is raised to the 0.15 floor and gives 10.5
            // dp.
            val envelope = 0.25f + 0.75f * norm * (0.4f + 0.6f * sin(phase))
            val v = envelope.coerceIn(0.15f, 1.0f)
            // The 0..1 fraction maps linearly onto 6..36 dp.
            val h = minH + (maxH - minH) * v
            Box(
                modifier = Modifier
                    .width(3.dp)
                    .height(h)
                    .clip(RoundedCornerShape(2.dp))
                    .background(color.copy(alpha = 0.6f + 0.4f * norm)),
            )
        }
    }
}
