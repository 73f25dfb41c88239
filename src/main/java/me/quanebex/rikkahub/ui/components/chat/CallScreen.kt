/*
 * The call screen, drawn over the app's routes from VoiceCallManager's state: an incoming call to
 * answer or decline, a running call (status, what is being heard, the transcript, End), and while a
 * running call is minimized a bar at the top of the app that brings the screen back. The bar stands
 * in for the floating mini window inside the app; nothing is drawn over other apps.
 */
package me.quanebex.rikkahub.ui.components.chat

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Call
import androidx.compose.material.icons.rounded.CallEnd
import androidx.compose.material.icons.rounded.CloseFullscreen
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import me.quanebex.rikkahub.R
import me.quanebex.rikkahub.data.datastore.getAssistantById
import me.quanebex.rikkahub.service.voice.VoiceCallManager
import me.quanebex.rikkahub.ui.context.LocalSettings
import org.koin.compose.koinInject

/**
 * Draws at most one thing, picked in this order: an incoming request wins even while a call is
 * active; then the bar for a minimized running call; then the full running-call screen; otherwise
 * nothing. The three manager flows are collected with collectAsStateWithLifecycle, so collection
 * pauses while the lifecycle is below STARTED.
 */
@Composable
fun CallScreen(manager: VoiceCallManager = koinInject()) {
    val incoming by manager.incomingCall.collectAsStateWithLifecycle()
    val active by manager.isActive.collectAsStateWithLifecycle()
    val status by manager.callStatus.collectAsStateWithLifecycle()
    // A new call opens full screen.
    var minimized by remember(active) { mutableStateOf(false) }
    // The delegated state is copied into a plain local so that the when branch can smart-cast it
    // to non-null.
    val request = incoming
    when {
        // The caller's name comes from the assistant in the current settings, and "AI" is shown
        // when no assistant matches the request's id.
        request != null -> IncomingCall(
            name = LocalSettings.current.getAssistantById(request.assistantId)?.name ?: "AI",
            onAccept = manager::acceptIncomingCall,
            onDecline = manager::rejectIncomingCall,
        )

        // Tapping anywhere on the bar clears `minimized`, and the full screen returns on the next
        // composition. The call itself is untouched.
        active && minimized -> Surface(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { minimized = false },
            color = MaterialTheme.colorScheme.primaryContainer,
        ) {
            // statusBarsPadding keeps the row's contents below the status bar, while the surface
            // colour still fills the area behind it.
            Row(
                modifier = Modifier
                    .statusBarsPadding()
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(Icons.Rounded.Call, contentDescription = null)
                Spacer(Modifier.width(8.dp))
                // An empty name is shown when the manager reports no assistant name for the call.
                Text(manager.getActiveCallAssistantName().orEmpty(), style = MaterialTheme.typography.titleSmall)
                Spacer(Modifier.width(8.dp))
                Text(stringResource(status.textRes()), style = MaterialTheme.typography.bodySmall)
            }
        }

        // Minimizing only flips the local flag. The call keeps running, and `active` still decides
        // whether anything is drawn.
        active -> RunningCall(manager, status, onMinimize = { minimized = true })
    }
}

/**
 * A full-screen surface whose pointer input goes to IncomingCallPointerHandler. The two weighted
 * spacers centre the name block vertically and push the buttons to the bottom.
 */
@Composable
private fun IncomingCall(name: String, onAccept: () -> Unit, onDecline: () -> Unit) {
    Surface(Modifier.fillMaxSize().pointerInput(Unit, IncomingCallPointerHandler)) {
        Column(
            modifier = Modifier.safeDrawingPadding().padding(32.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Spacer(Modifier.weight(1f))
            Text(name, style = MaterialTheme.typography.headlineMedium)
            Text(stringResource(R.string.notification_channel_incoming_call), style = MaterialTheme.typography.bodyLarge)
            Spacer(Modifier.weight(1f))
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
                // Decline comes first in the row, so in a left-to-right layout it sits on the
                // left, coloured with the error colour.
                Button(onClick = onDecline, colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error)) {
                    Icon(Icons.Rounded.CallEnd, contentDescription = null)
                    Text(stringResource(R.string.call_action_decline))
                }
                Button(onClick = onAccept) {
                    Icon(Icons.Rounded.Call, contentDescription = null)
                    Text(stringResource(R.string.call_action_accept))
                }
            }
        }
    }
}

/**
 * The full call screen. The listening text and the transcript are read here, while the status is
 * passed down from CallScreen.
 */
@Composable
private fun RunningCall(manager: VoiceCallManager, status: CallStatus, onMinimize: () -> Unit) {
    val listeningText by manager.listeningText.collectAsStateWithLifecycle()
    // The flow from callTranscript() is remembered per manager, so recomposition does not create a
    // new flow and restart collection. It shows an empty list until the first emission.
    val transcript by remember(manager) { manager.callTranscript() }.collectAsStateWithLifecycle(emptyList())
    // This value is shared with trackDragToMinimize across pointer events so the drag total
    // carries over between them. It is a plain MutableState that composition never reads.
    val dragTotalX = remember { mutableStateOf(0f) }
    Surface(
        Modifier
            .fillMaxSize()
            .pointerInput(Unit) { awaitPointerEventScope { trackDragToMinimize(onMinimize, dragTotalX) } }
    ) {
        Column(
            modifier = Modifier.safeDrawingPadding().padding(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Minimizing by button does the same as the drag: it only calls onMinimize.
            IconButton(onClick = onMinimize, modifier = Modifier.align(Alignment.Start)) {
                Icon(Icons.Rounded.CloseFullscreen, contentDescription = stringResource(R.string.call_action_minimize))
            }
            Text(manager.getActiveCallAssistantName().orEmpty(), style = MaterialTheme.typography.headlineMedium)
            Text(stringResource(status.textRes()), style = MaterialTheme.typography.bodyLarge)
            // The heard text line appears only while the manager's value is non-null.
            listeningText?.let { Text(it, color = MaterialTheme.colorScheme.primary) }
            // weight(1f) gives the transcript all the height left between the header texts and the
            // End button.
            CallTranscriptList(transcript, Modifier.weight(1f).fillMaxWidth())
            Button(onClick = manager::hangup, colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error)) {
                Icon(Icons.Rounded.CallEnd, contentDescription = null)
                Text(stringResource(R.string.call_action_end))
            }
        }
    }
}

/** The transcript, following its newest line unless the user has scrolled up. */
@Composable
private fun CallTranscriptList(items: List<CallTranscriptEntry>, modifier: Modifier) {
    // autoFollow is whether the list should stick to the newest line. userTouching is whether a
    // finger is on the list. Both are only changed through the collectors and pointer tracking
    // below.
    val listState = rememberLazyListState()
    val autoFollow = remember { mutableStateOf(true) }
    val userTouching = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    // Both collectors read the same interaction stream. The first runs in a child coroutine so
    // that the second can collect in the effect's own scope. Both stop when listState changes or
    // the list leaves composition.
    LaunchedEffect(listState) {
        launch { listState.interactionSource.interactions.collect(DragStartAutoFollowCollector(autoFollow)) }
        listState.interactionSource.interactions.collect(CallTranscriptScrollCollector(this, listState, autoFollow))
    }
    // Re-runs whenever the item count, autoFollow or userTouching changes. For example, a line
    // that arrives while a finger is down does not scroll, but lifting the finger changes
    // userTouching and the scroll happens then.
    LaunchedEffect(items.size, autoFollow.value, userTouching.value) {
        if (autoFollow.value && !userTouching.value && isPositiveCount(items.size)) listState.scrollTranscriptToLatest()
    }
    // Drags over the transcript scroll it and never minimize the screen.
    Box(modifier.pointerInput(Unit, CallScreenConsumeHandler)) {
        // The placeholder sits in the same Box underneath the list, so it shows through while
        // there are no items.
        if (items.isEmpty()) {
            Text(
                stringResource(R.string.call_subtitle_empty),
                modifier = Modifier.align(Alignment.Center),
                color = MaterialTheme.colorScheme.outline,
            )
        }
        // The row content is rebuilt only when a different list instance arrives.
        val content = remember(items) { CallTranscriptItemContent(items) }
        // The list's own pointer loop runs trackUserTouching forever, which keeps userTouching
        // current for the follow effect above.
        LazyColumn(
            state = listState,
            modifier = Modifier
                .fillMaxSize()
                .pointerInput(Unit) { awaitPointerEventScope { while (true) trackUserTouching(userTouching) } },
        ) {
            // The content type comes from CallTranscriptItemContentType, built from
            // CallTranscriptNoContentType and the items.
            items(items.size, contentType = CallTranscriptItemContentType(CallTranscriptNoContentType, items)) { index ->
                content(this, index)
            }
        }
        // The return button shows only when following is off. Its click turns following back on
        // and scrolls, inside the composition's coroutine scope.
        if (!autoFollow.value) {
            TextButton(
                onClick = { scope.launch { autoFollow.value = true; listState.scrollTranscriptToLatest() } },
                modifier = Modifier.align(Alignment.BottomCenter),
            ) {
                Text(stringResource(R.string.call_subtitle_back_to_latest))
            }
        }
    }
}

/**
 * A when expression over the enum must be exhaustive, so a new CallStatus value will not compile
 * until it is mapped to a string here.
 */
private fun CallStatus.textRes(): Int = when (this) {
    CallStatus.CONNECTING -> R.string.call_status_connecting
    CallStatus.LISTENING -> R.string.call_status_listening
    CallStatus.THINKING -> R.string.call_status_thinking
    CallStatus.SPEAKING -> R.string.call_status_speaking
    CallStatus.DUCKING -> R.string.call_status_ducking
    CallStatus.DISCONNECTED -> R.string.call_status_disconnected
}
