/*
 * The chat with an assistant: its turns over all its conversations on one timeline, newest at the
 * bottom, older pages loading as the list scrolls up, and the input of the open conversation
 * (text, attached files, quotes) with send or, while a reply runs, stop. A long press selects
 * turns to save as a favorite or delete; the top bar opens history search, a temporary chat, a new
 * chat and the context refresh. In voice mode the input records a voice message while held; a
 * photo the assistant asks for through its camera tool is taken over the page.
 */
package me.quanebex.rikkahub.ui.pages.chat

import android.Manifest
import android.content.pm.PackageManager
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.Send
import androidx.compose.material.icons.rounded.CleaningServices
import androidx.compose.material.icons.rounded.Keyboard
import androidx.compose.material.icons.rounded.Mic
import androidx.compose.material.icons.rounded.Stop
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.InputChip
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlin.jvm.internal.Ref
import kotlin.uuid.Uuid
import kotlinx.coroutines.launch
import kotlinx.datetime.TimeZone
import me.quanebex.ai.core.MessageRole
import me.quanebex.ai.ui.UIMessagePart
import me.quanebex.rikkahub.R
import me.quanebex.rikkahub.Screen
import me.quanebex.rikkahub.core.data.db.entity.MemoryType
import me.quanebex.rikkahub.data.ai.tools.CameraCaptureHub
import me.quanebex.rikkahub.data.datastore.getAssistantById
import me.quanebex.rikkahub.service.voice.VoiceCallManager
import me.quanebex.rikkahub.service.voice.VoiceRecorderController
import me.quanebex.rikkahub.service.voice.VoiceRecorderState
import me.quanebex.rikkahub.ui.components.camera.CameraCaptureOverlay
import me.quanebex.rikkahub.ui.components.chat.VoiceRecordButton
import me.quanebex.rikkahub.ui.components.ai.ContextRefreshDialog
import me.quanebex.rikkahub.ui.components.chat.groupIntoTurns
import me.quanebex.rikkahub.ui.components.chat.timelineSortKey
import me.quanebex.rikkahub.ui.components.nav.BackButton
import me.quanebex.rikkahub.ui.components.ui.ToastType
import me.quanebex.rikkahub.ui.context.LocalNavController
import me.quanebex.rikkahub.ui.context.LocalToaster
import me.quanebex.rikkahub.ui.hooks.QuotedMessage
import me.quanebex.rikkahub.ui.hooks.rememberChatInputState
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.parameter.parametersOf

/**
 * Opens conversation id. The text seeds the input and each of files becomes an attachment. A
 * searchQuery given without a targetMessageId makes the page load around the newest message
 * holding it, while a targetMessageId is paged around by ChatVM itself.
 */
@Composable
fun ChatPage(id: Uuid, text: String?, files: List<Uri>, searchQuery: String? = null, targetMessageId: String? = null) {
    // Keyed by the conversation id so each conversation gets its own ChatVM. The id and the target
    // message are the VM's first two constructor arguments.
    val vm: ChatVM = koinViewModel(key = id.toString()) { parametersOf(id.toString(), targetMessageId) }
    val navController = LocalNavController.current
    val toaster = LocalToaster.current
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val voiceCallManager = koinInject<VoiceCallManager>()
    val settings by vm.settings.collectAsStateWithLifecycle()
    val conversation by vm.conversation.collectAsStateWithLifecycle()
    val pagination by vm.paginationState.collectAsStateWithLifecycle()
    val callRecords by vm.callRecords.collectAsStateWithLifecycle()
    val typing by vm.isAiTyping.collectAsStateWithLifecycle()
    val job by vm.conversationJob.collectAsStateWithLifecycle()
    // Null when the conversation's assistant is not in the settings. In that case the title and an
    // assistant quote's sender name are empty, and redial does nothing.
    val assistant = settings.getAssistantById(conversation.assistantId)
    val inputState = rememberChatInputState(text.orEmpty())
    val listState = rememberLazyListState()
    // Selection mode and the selected node ids are shared by the list items and the top bar. The
    // top bar acts on the selection and then clears it.
    val selecting = remember { mutableStateOf(false) }
    val selectedItems = remember { mutableStateListOf<Uuid>() }
    // Both are handed to the list items for memory previews. A non-null previewingMemory opens the
    // dialog at the end of the page.
    val isMemoryLoading = remember { mutableStateOf(false) }
    val previewingMemory = remember { mutableStateOf<String?>(null) }
    var showRefreshDialog by remember { mutableStateOf(false) }
    val voiceMode = remember { mutableStateOf(false) }
    val recorder = remember { VoiceRecorderController(context) }
    val pendingCapture = remember { mutableStateOf<CameraCaptureHub.CaptureRequest?>(null) }
    // Passed to the camera request collector below; its own result callback does nothing here.
    val cameraPermissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {}

    // Frees the recorder when the page leaves composition.
    DisposableEffect(recorder) { onDispose { recorder.release() } }
    // Each recorder state goes to a collector that holds the VM and the previously seen state,
    // which starts as Idle.
    LaunchedEffect(recorder) {
        recorder.state.collect(VoiceRecordingStateCollector(Ref.ObjectRef<VoiceRecorderState>().apply { element = VoiceRecorderState.Idle }, vm))
    }
    // Requests from the assistant's camera tool arrive here. The collector gets the context, the
    // permission launcher and pendingCapture; once pendingCapture is set, the capture overlay
    // shows over the page.
    LaunchedEffect(Unit) { CameraCaptureHub.requests.collect(CameraCaptureCollector(context, cameraPermissionLauncher, pendingCapture)) }

    LaunchedEffect(files) {
        // Runs again whenever files changes. A URI whose MIME type starts with image/ becomes an
        // image part. Any other becomes a document named by its last path segment (or by the whole
        // URI), with application/octet-stream when the type is unknown. For example, a URI
        // reported as application/pdf and ending in report.pdf becomes a document named
        // report.pdf.
        inputState.addAttachments(files.map { uri ->
            val mime = context.contentResolver.getType(uri)
            if (mime?.startsWith("image/") == true) UIMessagePart.Image(uri.toString())
            else UIMessagePart.Document(uri.toString(), uri.lastPathSegment ?: uri.toString(), mime ?: "application/octet-stream")
        })
    }
    LaunchedEffect(searchQuery) {
        // Runs only when there is no target. The VM then waits for its pagination manager and
        // loads the page around the newest message of the assistant that holds the query. A search
        // that finds nothing leaves the pages as they are.
        if (!searchQuery.isNullOrBlank() && targetMessageId == null) vm.openSearchResult(searchQuery)
    }
    LaunchedEffect(vm) { vm.toastFlow.collect { toaster.show(it) } }
    // Errors from ChatService show as error toasts, reading "Error" when they carry no message.
    LaunchedEffect(vm) { vm.errorFlow.collect { toaster.show(it.message ?: "Error", type = ToastType.Error) } }

    // Newest first, as the list is laid out from the bottom.
    val nodes = pagination?.nodes.orEmpty()
    // Rebuilt only when the nodes or the call records change. Turns and call records are sorted
    // oldest first by their time key and then reversed. Because sortedBy is stable, on a tie the
    // call record ends up nearer the bottom than the turn. For example, turns at 10:00 and 10:10
    // and a call at 10:05 give [turn 10:10, call 10:05, turn 10:00].
    val items = remember(nodes, callRecords) {
        val zone = TimeZone.currentSystemDefault()
        // Nodes are grouped into turns, and each turn is placed by the key of its first node in
        // the device's time zone.
        val turns = groupIntoTurns(nodes).map { ChatUIItem.Turn(it) to timelineSortKey(it.firstNode, zone) }
        val calls = callRecords.map { ChatUIItem.CallRecord(it) to it.createTime }
        (turns + calls).sortedBy { it.second }.map { it.first }.asReversed()
    }
    // Because items runs newest first, these find the newest user turn and the newest assistant
    // turn; either is -1 when there is none.
    val latestUserTurnIndex = items.indexOfFirst { it is ChatUIItem.Turn && it.group.role == MessageRole.USER }
    val latestAssistantTurnIndex = items.indexOfFirst { it is ChatUIItem.Turn && it.group.role == MessageRole.ASSISTANT }

    // Older pages load as the top of the list comes into view, newer ones at the bottom.
    LaunchedEffect(listState, pagination) {
        // This effect restarts with each pagination state. In the reversed list, the last visible
        // index is the topmost, oldest row, and a firstVisibleItemIndex of 0 means the bottom is
        // in view. The lazy list's indices run one past those of items because the spacer is index
        // 0.
        snapshotFlow { listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index to listState.firstVisibleItemIndex }
            .collect { (last, first) ->
                val state = pagination ?: return@collect
                // No request is made while a load runs, so scrolling during a load does not start
                // another one.
                if (state.isLoading) return@collect
                // Loading older pages wins when both conditions apply. For example, with 20 items
                // an older page loads once lazy index 18 or higher is visible; that index holds
                // items[17], the third oldest.
                if (state.hasOlder && last != null && last >= items.size - 2) vm.loadOlder()
                else if (state.hasNewer && first == 0) vm.loadNewer()
            }
    }

    // A Box is used so the camera overlay at the end draws over the whole Scaffold.
    Box(Modifier.fillMaxSize()) {
        Scaffold(
            topBar = {
                TopAppBar(
                    title = { Text(assistant?.name.orEmpty()) },
                    navigationIcon = {
                        if (selecting.value) {
                            // Closing leaves selection mode and drops the selected ids.
                            IconButton(onClick = { selecting.value = false; selectedItems.clear() }, content = ComposableSingletonsChatListKt.closeIcon)
                        } else {
                            BackButton()
                        }
                    },
                    actions = {
                        if (selecting.value) {
                            // Read at click time, so it takes the selection as it stands then. It
                            // maps the selected node ids to each node's current message in the
                            // order of nodes, and skips ids no longer among the loaded nodes.
                            val selected = { nodes.filter { it.id in selectedItems }.map { it.currentMessage } }
                            // Both actions end selection after handing the messages to the VM.
                            // addFavorite does nothing when the assistant is not found.
                            IconButton(onClick = {
                                vm.addFavorite(selected())
                                selecting.value = false
                                selectedItems.clear()
                            }, content = ComposableSingletonsChatListKt.favoriteIcon)
                            // Deleting first loads any conversation of an older page into
                            // ChatService, as ChatVM.deleteMessages does before removing.
                            IconButton(onClick = {
                                vm.deleteMessages(selected())
                                selecting.value = false
                                selectedItems.clear()
                            }, content = ComposableSingletonsChatListKt.deleteIcon)
                        } else {
                            // Searches every conversation of this assistant, not just the open
                            // one.
                            IconButton(
                                onClick = { navController.navigate(Screen.ChatHistorySearch(conversation.assistantId.toString())) },
                                content = ComposableSingletonsChatPageKt.searchIcon,
                            )
                            IconButton(
                                onClick = { navController.navigate(Screen.TemporaryChat(conversation.assistantId.toString())) },
                                content = ComposableSingletonsChatPageKt.temporaryChatIcon,
                            )
                            // Only shows the dialog at the end of the page; the refresh itself
                            // runs from there.
                            IconButton(onClick = { showRefreshDialog = true }) {
                                Icon(Icons.Rounded.CleaningServices, stringResource(R.string.context_refresh_button))
                            }
                            // A random id opens ChatPage for a conversation that does not exist
                            // yet.
                            IconButton(
                                onClick = { navController.navigate(Screen.Chat(Uuid.random().toString())) },
                                content = ComposableSingletonsChatPageKt.newMessageIcon,
                            )
                        }
                    },
                )
            },
        ) { padding ->
            Column(
                Modifier
                    .fillMaxSize()
                    .padding(padding)
                    .imePadding(),
            ) {
                // Reverse layout puts index 0 at the bottom, where the list starts, so the newest
                // item shows first.
                LazyColumn(
                    state = listState,
                    reverseLayout = true,
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth(),
                ) {
                    // The spacer is lazy index 0 and sits at the very bottom, so every item's lazy
                    // index is one more than its index in items.
                    item(content = ComposableSingletonsChatListKt.listTopSpacer)
                    // Keys carry the item kind, so a turn, a separator and a call record with the
                    // same id cannot clash. A turn is keyed by its first node.
                    items(items.size, key = { i ->
                        when (val item = items[i]) {
                            is ChatUIItem.Turn -> "turn-${item.group.firstNode.id}"
                            is ChatUIItem.Separator -> "separator-${item.uid}"
                            is ChatUIItem.CallRecord -> "call-${item.record.id}"
                        }
                    }) { i ->
                        ChatListNormalItemContent(
                            i = i,
                            items = items,
                            itemsInlined = items,
                            selectedItems = selectedItems,
                            settings = settings,
                            conversation = conversation,
                            onCallRecordClick = { navController.navigate(Screen.CallDetail(it.id)) },
                            onRedialCall = {
                                assistant?.let { chatAssistant ->
                                    scope.launch {
                                        // A failure to start the call shows as an error toast
                                        // instead of escaping the launched coroutine.
                                        try {
                                            voiceCallManager.startCall(chatAssistant, vm.chatService, context)
                                        } catch (e: Exception) {
                                            // Falls back to the exception's string form when it
                                            // has no message.
                                            toaster.show(e.message ?: e.toString(), type = ToastType.Error)
                                        }
                                    }
                                }
                            },
                            onLongPressCallRecord = { vm.deleteCallRecord(it) },
                            selecting = selecting,
                            loading = typing,
                            latestUserTurnIndex = latestUserTurnIndex,
                            latestAssistantTurnIndex = latestAssistantTurnIndex,
                            onCitationClick = {},
                            onRegenerate = { vm.regenerateAtMessage(it.currentMessage) },
                            onEdit = { inputState.editMessage(it.currentMessage.id, it.currentMessage.parts) },
                            onQuote = { node ->
                                val message = node.currentMessage
                                val isUser = message.role == MessageRole.USER
                                inputState.addQuote(
                                    QuotedMessage(
                                        senderName = if (isUser) settings.displaySetting.userNickname else assistant?.name.orEmpty(),
                                        content = message.toContentText(),
                                        isUser = isUser,
                                    )
                                )
                            },
                            onDelete = { vm.deleteMessages(listOf(it.currentMessage)) },
                            onUpdateMessage = { vm.updateNode(it) },
                            navController = navController,
                            scope = scope,
                            onGetFullMemoryContent = { memoryId -> memoryId.toIntOrNull()?.let { FullMemoryContentAction(vm)(it, MemoryType.CORE) } },
                            onTypingStateChange = { _, _ -> },
                            shownTranscriptions = emptySet(),
                            onManualTranscribe = { _, _ -> },
                            isMemoryLoading = isMemoryLoading,
                            previewingMemory = previewingMemory,
                        )
                    }
                    // The indicator is the last lazy item, so it shows at the top. The full
                    // indicator shows before anything has loaded, and the smaller one while a
                    // further page loads.
                    if (pagination?.isLoading == true) {
                        item(content = if (items.isEmpty()) ComposableSingletonsChatListKt.loadingIndicator else ComposableSingletonsChatListKt.loadingMoreIndicator)
                    }
                }
                // While a message is being edited, sending puts the contents in as a new version
                // of it and regenerates. Otherwise the contents are sent as a new message. Either
                // way the input is cleared and the list scrolls to index 0, the bottom spacer.
                // generating is true whenever a generation job exists.
                ChatInputBar(
                    inputState = inputState,
                    generating = job != null,
                    onSend = {
                        val contents = inputState.getContents()
                        val editing = inputState.editingMessage
                        if (editing != null) vm.handleMessageEdit(contents, editing) else vm.handleMessageSend(contents)
                        inputState.clearInput()
                        scope.launch { listState.animateScrollToItem(0) }
                    },
                    onStop = vm::stopGeneration,
                    voiceMode = voiceMode,
                ) {
                    // Shown in place of the text field in voice mode. A finished recording goes to
                    // handleVoiceMessageReady, wrapped as a success, along with whether to
                    // transcribe it.
                    VoiceRecordButton(
                        controller = recorder,
                        transcribing = false,
                        onRecordComplete = { recording, transcribe ->
                            handleVoiceMessageReady(vm, recorder, toaster, context, inputState, scope, voiceMode, Result.success(recording), transcribe)
                        },
                        onError = { toaster.show(it, type = ToastType.Error) },
                    )
                }
            }
        }
        // While a capture request is pending, the overlay covers the page; dismissing it clears
        // the request.
        pendingCapture.value?.let { request ->
            CameraCaptureOverlay(request, onDismiss = { pendingCapture.value = null })
        }
    }

    if (showRefreshDialog) {
        // The dialog gets the conversation and an action built on the VM; dismissing it only hides
        // it.
        ContextRefreshDialog(
            conversation = conversation,
            onRefresh = RefreshContextActionOne(vm),
            onDismiss = { showRefreshDialog = false },
        )
    }
    // A memory preview placed in previewingMemory shows its text; both ways of closing the dialog
    // clear it.
    previewingMemory.value?.let { content ->
        AlertDialog(
            onDismissRequest = { previewingMemory.value = null },
            confirmButton = { TextButton(onClick = { previewingMemory.value = null }, content = ComposableSingletonsChatListKt.okButtonText) },
            text = { Text(content) },
        )
    }
}

/**
 * The text field with the quotes and files going with it, and send (or stop while a reply runs).
 * Given [voiceMode], a button switches the text field for [voiceInput], asking for the microphone
 * first.
 */
@Composable
internal fun ChatInputBar(
    inputState: me.quanebex.rikkahub.ui.hooks.ChatInputState,
    generating: Boolean,
    onSend: () -> Unit,
    onStop: () -> Unit,
    voiceMode: MutableState<Boolean>? = null,
    voiceInput: @Composable () -> Unit = {},
) {
    val context = LocalContext.current
    // Granting the microphone turns voice mode on; a denial leaves the text field in place.
    val micPermissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) voiceMode?.value = true
    }
    Column(Modifier.padding(horizontal = 12.dp, vertical = 8.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        // Each quote is a chip showing its display content, or its content when there is none;
        // tapping the chip removes the quote.
        inputState.quotedMessages.forEach { quote ->
            InputChip(
                selected = false,
                onClick = { inputState.removeQuote(quote) },
                label = { Text("${quote.senderName}: ${quote.displayContent ?: quote.content}", maxLines = 1) },
            )
        }
        // Each attachment chip names a document by its file name, an image by the last segment of
        // its URL and any other part by its class name. Tapping a chip removes the attachment.
        inputState.attachments.forEach { part ->
            InputChip(
                selected = false,
                onClick = { inputState.removeAttachment(part) },
                label = {
                    Text(
                        when (part) {
                            is UIMessagePart.Document -> part.fileName
                            is UIMessagePart.Image -> part.url.substringAfterLast('/')
                            else -> part.javaClass.simpleName
                        },
                        maxLines = 1,
                    )
                },
            )
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The toggle exists only when the caller passes voiceMode; without it the text field
            // always shows.
            if (voiceMode != null) {
                // Turning voice mode off needs nothing. Turning it on needs RECORD_AUDIO, which is
                // asked for when missing, with the answer handled by the launcher above.
                IconButton(onClick = {
                    if (voiceMode.value) {
                        voiceMode.value = false
                    } else if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                        voiceMode.value = true
                    } else {
                        micPermissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
                    }
                }) {
                    if (voiceMode.value) Icon(Icons.Rounded.Keyboard, stringResource(R.string.chat_voice_keyboard))
                    else Icon(Icons.Rounded.Mic, stringResource(R.string.chat_voice_button))
                }
            }
            if (voiceMode?.value == true) {
                Box(Modifier.weight(1f)) { voiceInput() }
            } else {
                OutlinedTextField(
                    value = inputState.text,
                    onValueChange = { inputState.text = it },
                    placeholder = { Text(stringResource(R.string.chat_input_placeholder)) },
                    maxLines = 5,
                    modifier = Modifier.weight(1f),
                )
            }
            // While a reply is generating, stop replaces send.
            if (generating) {
                IconButton(onClick = onStop) { Icon(Icons.Rounded.Stop, stringResource(R.string.stop)) }
            } else {
                // Send is disabled while the input is empty.
                IconButton(onClick = onSend, enabled = !inputState.isEmpty()) {
                    Icon(Icons.AutoMirrored.Rounded.Send, stringResource(R.string.send))
                }
            }
        }
    }
}
