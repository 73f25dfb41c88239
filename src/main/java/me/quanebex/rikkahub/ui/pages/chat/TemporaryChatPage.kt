/*
 * A chat with an assistant that is never saved: the session of TemporaryChatVM, its turns and the
 * input with send or stop, or a voice message held to record. Leaving a session that holds a message of the user asks first, and the
 * session is destroyed on the way out.
 */
package me.quanebex.rikkahub.ui.pages.chat

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlin.uuid.Uuid
import me.quanebex.ai.core.MessageRole
import me.quanebex.rikkahub.R
import me.quanebex.rikkahub.data.datastore.findModelById
import me.quanebex.rikkahub.service.voice.VoiceRecorderController
import me.quanebex.rikkahub.ui.components.chat.ChatMessageTurn
import me.quanebex.rikkahub.ui.components.chat.VoiceRecordButton
import me.quanebex.rikkahub.ui.components.chat.groupIntoTurns
import me.quanebex.rikkahub.ui.context.LocalNavController
import me.quanebex.rikkahub.ui.context.LocalToaster
import me.quanebex.rikkahub.ui.components.ui.ToastType
import me.quanebex.rikkahub.ui.hooks.QuotedMessage
import me.quanebex.rikkahub.ui.hooks.rememberChatInputState
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.parameter.parametersOf

@Composable
fun TemporaryChatPage(assistantId: Uuid) {
    val vm: TemporaryChatVM = koinViewModel(key = "temporary-$assistantId") { parametersOf(assistantId.toString()) }
    val navController = LocalNavController.current
    val toaster = LocalToaster.current
    val settings by vm.settings.collectAsStateWithLifecycle()
    val conversation by vm.conversation.collectAsStateWithLifecycle()
    val assistant by vm.assistant.collectAsStateWithLifecycle()
    val typing by vm.isAiTyping.collectAsStateWithLifecycle()
    val job by vm.conversationJob.collectAsStateWithLifecycle()
    val overrideModelId by vm.overrideChatModelId.collectAsStateWithLifecycle()
    val inputState = rememberChatInputState()
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val voiceMode = remember { mutableStateOf(false) }
    val recorder = remember { VoiceRecorderController(context) }
    val voiceTranscribing by vm.voiceTranscribing.collectAsStateWithLifecycle()
    DisposableEffect(recorder) { onDispose { recorder.release() } }
    val listState = rememberLazyListState()
    var showExitDialog by remember { mutableStateOf(false) }

    LaunchedEffect(vm) { vm.collectToastFlow(toaster) }
    LaunchedEffect(vm) { vm.collectErrorFlow(toaster) }
    LaunchedEffect(vm) { vm.scrollToBottomEvent.collect { listState.animateScrollToItem(0) } }

    val leave: () -> Unit = {
        vm.requestDestroy()
        navController.popBackStack()
    }
    val hasUserContent = remember(conversation) { vm.hasUserContent() }
    val onBack: () -> Unit = { if (hasUserContent) showExitDialog = true else leave() }
    BackHandler(onBack = onBack)

    // Newest first, as the list is laid out from the bottom.
    val turns = remember(conversation.messageNodes) { groupIntoTurns(conversation.messageNodes).asReversed() }
    val model = settings.findModelById(overrideModelId ?: assistant?.chatModelId ?: settings.chatModelId)

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.temporary_chat_title)) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Rounded.ArrowBack, stringResource(R.string.back))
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
            LazyColumn(
                state = listState,
                reverseLayout = true,
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth(),
            ) {
                itemsIndexed(turns, key = { _, turn -> turn.firstNode.id.toString() }) { index, turn ->
                    ChatMessageTurn(
                        turn = turn,
                        isFirstTurn = index == 0,
                        onCitationClick = {},
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 12.dp, vertical = 4.dp),
                        loading = typing && index == 0,
                        model = model,
                        assistant = assistant,
                        onRegenerate = { node -> vm.regenerateAtMessage(node.currentMessage) },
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
                        onDelete = { node -> vm.deleteMessage(node.currentMessage.id) },
                        isLatestMessage = index == 0,
                        shownTranscriptions = vm.shownTranscriptions,
                    )
                }
            }
            ChatInputBar(
                inputState = inputState,
                generating = job != null,
                onSend = {
                    vm.handleMessageSend(inputState.getContents())
                    inputState.clearInput()
                },
                onStop = vm::stopGeneration,
                voiceMode = voiceMode,
            ) {
                VoiceRecordButton(
                    controller = recorder,
                    transcribing = voiceTranscribing,
                    onRecordComplete = { recording, transcribe ->
                        handleVoiceMessageReady(recorder, toaster, context, vm, inputState, scope, Result.success(recording), transcribe)
                    },
                    onError = { toaster.show(it, type = ToastType.Error) },
                )
            }
        }
    }

    if (showExitDialog) {
        AlertDialog(
            onDismissRequest = { showExitDialog = false },
            title = { Text(stringResource(R.string.temporary_chat_exit_title)) },
            text = { Text(stringResource(R.string.temporary_chat_exit_message)) },
            confirmButton = {
                TextButton(onClick = {
                    showExitDialog = false
                    leave()
                }) { Text(stringResource(R.string.temporary_chat_exit_confirm)) }
            },
            dismissButton = {
                TextButton(onClick = { showExitDialog = false }) { Text(stringResource(R.string.temporary_chat_exit_cancel)) }
            },
        )
    }
}
