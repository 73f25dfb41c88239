/*
 * Runs a voice call as a loop of turns. startListening launches a job that turns the ASRResult
 * flow into text through AsrResultCollector, using either a loudness-cut recording sent to the ASR
 * provider or the platform recognizer. sendUserMessage sends that text, and
 * StreamingNodesCollector feeds the streamed reply sentences through feedNewSentencesForNode to
 * TTS. startInterruptionDetection then polls until the reply is finished or the user cuts in, and
 * calls startListening again. begin must run first, because it sets the identity ids, conversation
 * id and call record that every later step checks; endCall undoes all of it in one pass. Stale
 * work is dropped by comparing the ids in identity with the ids each job captured when it started.
 */
package me.quanebex.rikkahub.service.voice

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorManager
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.media.Ringtone
import android.media.RingtoneManager
import android.net.Uri
import android.os.Bundle
import android.os.PowerManager
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.util.Log
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import java.io.File
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.sqrt
import kotlin.uuid.Uuid
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.quanebex.ai.core.MessageRole
import me.quanebex.ai.ui.UIMessagePart
import me.quanebex.asr.model.ASRResult
import me.quanebex.asr.provider.ASRManager
import me.quanebex.asr.provider.ASRProviderSetting
import me.quanebex.rikkahub.R
import me.quanebex.rikkahub.RouteActivity
import me.quanebex.rikkahub.core.data.db.entity.CallInitiator
import me.quanebex.rikkahub.core.data.db.entity.CallRecordEntity
import me.quanebex.rikkahub.core.data.db.entity.CallRecordStatus
import me.quanebex.rikkahub.core.data.model.Assistant
import me.quanebex.rikkahub.core.data.model.MessageNode
import me.quanebex.rikkahub.core.data.repository.CallRecordRepository
import me.quanebex.rikkahub.data.ai.TtsVoiceResolver
import me.quanebex.rikkahub.data.ai.tools.CallCommandHub
import me.quanebex.rikkahub.data.datastore.SettingsStore
import me.quanebex.rikkahub.data.datastore.getAssistantById
import me.quanebex.rikkahub.data.datastore.getCurrentAssistant
import me.quanebex.rikkahub.data.datastore.getSelectedASRProvider
import me.quanebex.rikkahub.service.ChatService
import me.quanebex.rikkahub.service.removeVoiceMessageMarkerForDisplay
import me.quanebex.rikkahub.ui.components.chat.CallStatus
import me.quanebex.rikkahub.ui.components.chat.CallTranscriptEntry
import me.quanebex.rikkahub.ui.hooks.CustomTtsState
import me.quanebex.tts.controller.TtsController

private const val TAG = "VoiceCallManager"

/**
 * One voice call at a time with an assistant, in the assistant's conversation. A turn listens
 * through the microphone and the selected ASR provider (online and Evolia ASR: the utterance is cut
 * by its loudness and transcribed whole; system ASR: the platform recognizer), sends what was heard
 * through [ChatService], and feeds the reply to [TtsController] sentence by sentence as it streams
 * in. While the reply is thought about and spoken, the microphone keeps a short pre-roll of any
 * speech, which is how the user cuts in; when the reply is done the next turn listens. What the
 * microphone hears is recorded through [CallRecorder] (the TTS side is not fed: [TtsController]
 * plays its audio itself), and the call is kept as a call record (status, times, recording). Calls
 * the assistant places through [CallCommandHub] ring first.
 */
class VoiceCallManager(
    private val context: Context,
    val chatService: ChatService,
    val ttsController: TtsController,
    private val asrManager: ASRManager,
    private val settingsStore: SettingsStore,
    private val customTtsState: CustomTtsState,
    private val callRecordRepository: CallRecordRepository,
) {
    /**
     * IDLE when there is no call, INCOMING_RINGING while an assistant-placed call waits for accept
     * or reject, and CONNECTED from begin until endCall. acceptIncomingCall falls back to IDLE
     * when the hub refuses its claim or begin fails.
     */
    enum class CallPhase { IDLE, INCOMING_RINGING, CONNECTED }

    /** The ids that tell a stale callback from a live one: the call, its listening turn, the reply being generated. */
    class CallIdentity {
        @Volatile var callSessionId: String? = null
        @Volatile var turnId: String? = null
        @Volatile var generationId: String? = null
    }

    /**
     * Every job the manager launches lives here. Under the SupervisorJob, one failed child does
     * not cancel the scope or the collectors and call jobs beside it.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    internal val _callStatus = MutableStateFlow(CallStatus.DISCONNECTED)
    val callStatus: StateFlow<CallStatus> = _callStatus.asStateFlow()

    internal val _callPhase = MutableStateFlow(CallPhase.IDLE)
    val callPhase: StateFlow<CallPhase> = _callPhase.asStateFlow()

    /**
     * The extra buffer of 8 lets tryEmit from non-suspending code, such as newAudioRecord, succeed
     * while a collector lags. With no collector, an emitted message is simply dropped.
     */
    internal val _callError = MutableSharedFlow<String>(extraBufferCapacity = 8)
    val callError: SharedFlow<String> = _callError.asSharedFlow()

    /**
     * Holds the ringing request. While it is non-null, canStartCall is false, so neither a user
     * call nor a second incoming call can start.
     */
    internal val _incomingCall = MutableStateFlow<CallCommandHub.IncomingCallRequest?>(null)
    val incomingCall: StateFlow<CallCommandHub.IncomingCallRequest?> = _incomingCall.asStateFlow()

    /**
     * Turns true in begin once the record is written, and false as the first step of endCall.
     * Polling loops check it so they stop on their own.
     */
    internal val _isActive = MutableStateFlow(false)
    val isActive: StateFlow<Boolean> = _isActive.asStateFlow()

    internal val _listeningText = MutableStateFlow<String?>(null)
    val listeningText: StateFlow<String?> = _listeningText.asStateFlow()

    val identity = CallIdentity()

    /**
     * Set in begin and cleared as the last step of endCall. While it is null, startListening does
     * nothing and callTranscript yields an empty list.
     */
    @Volatile var conversationId: Uuid? = null
        internal set

    @Volatile internal var asrJob: Job? = null
    @Volatile internal var listenerCueJob: Job? = null
    @Volatile internal var asrIgnoreUntil = 0L
    @Volatile internal var lastGreetingText: String? = null
    @Volatile internal var lastTtsPlayingAtMs = 0L
    @Volatile internal var lastUserSpeakAtMs = 0L
    /**
     * Reset for each reply in sendUserMessage, and set once the reply is playing; the vad loop
     * sets it when it flushes leftover text. Barge-in counts only after it is true, so speech
     * heard before the reply plays does not stop it.
     */
    @Volatile internal var speakingStarted = false
    @Volatile internal var isVadRunning = false
    @Volatile internal var callRecorder: CallRecorder? = null
    /**
     * ArrayDeque is not thread-safe on its own. Every access here locks on the deque itself,
     * because the pre-roll job runs on an IO thread while recordUtterance and the vad loop read
     * it.
     */
    internal val preRollFrames = ArrayDeque<ShortArray>()
    /**
     * For each assistant node, how many characters of its text have already gone to TTS. This
     * keeps each sentence spoken once even though the streamed text is re-read on every update.
     */
    internal val fedLengthPerNode = ConcurrentHashMap<Uuid, Int>()
    internal val spokenAssistantNodeIds: MutableSet<Uuid> = ConcurrentHashMap.newKeySet()

    @Volatile private var vadJob: Job? = null
    @Volatile private var preRollJob: Job? = null
    @Volatile private var ttsFeedJob: Job? = null
    @Volatile private var hangupJob: Job? = null
    @Volatile private var heartbeatJob: Job? = null
    /**
     * Node ids present just before the user's message was sent; any node outside this set belongs
     * to the current turn.
     */
    @Volatile private var nodeIdsBeforeTurn: Set<Uuid> = emptySet()
    /**
     * When the last sentence went to TTS. The vad loop waits TTS_START_GRACE_MS after it before
     * treating silence as the end of the reply.
     */
    @Volatile private var lastFeedAtMs = 0L
    /**
     * Set after an online transcription fails with an IOException, and cleared in begin. The
     * fallback to the platform recognizer therefore lasts for the rest of that call.
     */
    @Volatile private var useLocalAsr = false
    @Volatile private var activeAssistantName: String? = null
    /**
     * connectedAt is the base for the stored duration, and callStartMs is the cut-off for
     * transcript nodes. begin gives both the same time.
     */
    @Volatile private var connectedAt = 0L
    @Volatile private var callStartMs = 0L
    private var ringtone: Ringtone? = null
    private var proximityListener: ProximityListener? = null
    private var proximityWakeLock: PowerManager.WakeLock? = null

    // Settles the records and recordings an earlier process left behind; a call starts after it.
    private val recovery = scope.launch { CallRecovery.reconcile(context, callRecordRepository, null) }

    init {
        // Each collector holds this manager and acts on the hub's commands, incoming requests and
        // dismissals for as long as scope lives.
        scope.launch { CallCommandHub.commands.collect(CallCommandCollector(this@VoiceCallManager)) }
        scope.launch { CallCommandHub.incomingRequests.collect(IncomingCallRequestCollector(this@VoiceCallManager)) }
        scope.launch { CallCommandHub.incomingDismiss.collect(CallEndedCollector(this@VoiceCallManager)) }
    }

    /**
     * A call can start only when none is active and no incoming request is ringing.
     */
    fun canStartCall(): Boolean = !_isActive.value && _incomingCall.value == null

    fun getActiveCallAssistantName(): String? = if (_isActive.value) activeAssistantName else null

    /** Starts a call in [conversationId] with the conversation's assistant. */
    suspend fun startCall(conversationId: Uuid) {
        // Throws IllegalStateException when a call is active or ringing.
        check(canStartCall()) { "A call is already in progress" }
        val settings = settingsStore.settingsFlow.first { !it.init }
        val conversation = chatService.getConversationFlow(conversationId).value
        // When the conversation's assistant id no longer resolves, the currently selected
        // assistant is used.
        val assistant = settings.getAssistantById(conversation.assistantId) ?: settings.getCurrentAssistant()
        // The id is "call_" plus the first 12 characters of a random UUID string, which is eight
        // hex digits, a dash and three more hex digits.
        begin("call_" + Uuid.random().toString().take(12), conversationId, assistant, CallInitiator.USER)
    }

    /** Starts a call with [assistant] in a new conversation and opens the app on it. */
    suspend fun startCall(assistant: Assistant, chatService: ChatService, context: Context) {
        check(canStartCall()) { "A call is already in progress" }
        val conversationId = Uuid.random()
        // The conversation must exist before startCall reads it through getConversationFlow. If
        // that startCall throws, the activity is never opened.
        chatService.initializeConversation(conversationId, assistant.id, true)
        startCall(conversationId)
        // FLAG_ACTIVITY_NEW_TASK lets the launch work from a context that is not an Activity. The
        // conversationId extra tells RouteActivity which chat to show.
        val intent = Intent(context, RouteActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            putExtra("conversationId", conversationId.toString())
        }
        context.startActivity(intent)
    }

    /** Ends the call the user or the assistant hung up. */
    fun hangup() {
        // endCall suspends on database writes, so it runs in scope. A second hangup after the call
        // has ended finds _isActive false and returns.
        scope.launch { endCall("hangup") }
    }

    fun acceptIncomingCall() {
        // Ringing stops and the request is cleared before the claim, whatever the claim's outcome.
        val request = _incomingCall.value ?: return
        stopRingtone()
        cancelIncomingCallNotification()
        _incomingCall.value = null
        // claimTerminal settles the call's result as CONNECTED. When it returns false, the call is
        // not begun and the phase goes back to IDLE.
        if (!CallCommandHub.claimTerminal(request.callId, CallCommandHub.CallResult(request.callId, CallCommandHub.CallEndStatus.CONNECTED))) {
            _callPhase.value = CallPhase.IDLE
            return
        }
        scope.launch {
            val settings = settingsStore.settingsFlow.first { !it.init }
            val assistant = settings.getAssistantById(request.assistantId) ?: settings.getCurrentAssistant()
            // A failure in begin, such as a record write error, is logged and resets the phase.
            // The hub keeps the CONNECTED result already claimed.
            runCatching { begin(request.callId, request.conversationId, assistant, CallInitiator.AGENT) }
                .onFailure { Log.e(TAG, "accepting call ${request.callId} failed", it); _callPhase.value = CallPhase.IDLE }
        }
    }

    fun rejectIncomingCall() {
        val request = _incomingCall.value ?: return
        stopRingtone()
        cancelIncomingCallNotification()
        _incomingCall.value = null
        _callPhase.value = CallPhase.IDLE
        // The claim's return value is ignored: the request is recorded as REJECTED either way.
        CallCommandHub.claimTerminal(request.callId, CallCommandHub.CallResult(request.callId, CallCommandHub.CallEndStatus.REJECTED))
        scope.launch { recordUnansweredCall(request, CallRecordStatus.REJECTED) }
    }

    /** Keeps a declined or missed call of the assistant as a record that never connected. */
    internal suspend fun recordUnansweredCall(request: CallCommandHub.IncomingCallRequest, status: String) {
        // The same time fills start, end and create, so the record shows a call of zero length.
        val now = System.currentTimeMillis()
        // A failed write is logged, so the dismissal collector that calls this keeps running.
        runCatching {
            callRecordRepository.insert(
                CallRecordEntity(
                    id = request.callId,
                    assistantId = request.assistantId.toString(),
                    conversationId = request.conversationId.toString(),
                    startTime = now,
                    endTime = now,
                    createTime = now,
                    status = status,
                    initiator = CallInitiator.AGENT,
                ),
            )
        }.onFailure { Log.e(TAG, "keeping call ${request.callId} as $status failed", it) }
    }

    /** The conversation's user and assistant lines since the call started, as they change. */
    fun callTranscript(): Flow<List<CallTranscriptEntry>> {
        // callStartMs is read here, so the flow keeps filtering from the start of the call it was
        // built for.
        val convId = conversationId ?: return flowOf(emptyList())
        return TranscriptMapFlow(chatService.getConversationFlow(convId), this, callStartMs)
    }

    private suspend fun begin(callId: String, convId: Uuid, assistant: Assistant, initiator: String) {
        recovery.join()
        val settings = settingsStore.settingsFlow.first { !it.init }
        val now = System.currentTimeMillis()
        // The ids change before anything else, so callbacks still running from an earlier call or
        // turn stop matching.
        identity.callSessionId = callId
        identity.turnId = null
        identity.generationId = null
        conversationId = convId
        activeAssistantName = assistant.name
        connectedAt = now
        callStartMs = now
        // Per-call state is reset here: the local-ASR fallback, the reply and greeting markers,
        // the fed lengths, the spoken node ids and any pre-roll audio left from before.
        useLocalAsr = false
        speakingStarted = false
        lastGreetingText = null
        fedLengthPerNode.clear()
        spokenAssistantNodeIds.clear()
        synchronized(preRollFrames) { preRollFrames.clear() }
        // Auto-read and any TTS still playing are stopped before the provider switches to the
        // assistant's voice.
        customTtsState.stopAutoRead()
        ttsController.stop()
        ttsController.setProvider(TtsVoiceResolver.resolveForAssistant(settings, assistant).providerSetting)
        // The record starts as CONNECTED with connectedAt equal to startTime. endCall later fills
        // in the end time, duration and reason.
        callRecordRepository.insert(
            CallRecordEntity(
                id = callId,
                assistantId = assistant.id.toString(),
                conversationId = convId.toString(),
                startTime = now,
                createTime = now,
                status = "CONNECTED",
                connectedAt = now,
                initiator = initiator,
            ),
        )
        // The call holds the conversation in memory, as an open chat page does.
        chatService.addConversationReference(convId)
        // Call mode is switched on here and switched off again in endCall. The hub is told a call
        // is active until endCall clears it.
        chatService.setCallMode(convId, true)
        CallCommandHub.setCallActive(true)
        // The recorder exists before listening starts, because recordUtterance feeds it every
        // microphone frame it reads.
        callRecorder = CallRecorder(context, callId, scope).also { it.start() }
        _isActive.value = true
        _callPhase.value = CallPhase.CONNECTED
        _callStatus.value = CallStatus.CONNECTING
        registerProximity()
        // Touches the record's heartbeat every HEARTBEAT_MS, which is 10 s, until endCall cancels
        // this job.
        heartbeatJob = scope.launch {
            while (true) {
                callRecordRepository.touchHeartbeat(callId, System.currentTimeMillis())
                delay(HEARTBEAT_MS)
            }
        }
        Log.i(TAG, "call $callId started with ${assistant.name} in $convId")
        // Listening starts last, once the status, recorder and proximity handling are in place.
        startListening()
    }

    private suspend fun endCall(reason: String) {
        // A call that has already ended, or never began, leaves nothing to do.
        if (!_isActive.value) return
        val callId = identity.callSessionId ?: return
        val convId = conversationId
        // _isActive and the ids drop first, so polling loops and late callbacks stop acting before
        // the jobs are cancelled and resources are released.
        _isActive.value = false
        identity.callSessionId = null
        identity.turnId = null
        identity.generationId = null
        // All seven call jobs are cancelled, and the heartbeat and any pending delayed hangup go
        // with them.
        listOf(asrJob, vadJob, preRollJob, ttsFeedJob, hangupJob, heartbeatJob, listenerCueJob).forEach { it?.cancel() }
        isVadRunning = false
        ttsController.stop()
        convId?.let {
            chatService.setCallMode(it, false)
            chatService.removeConversationReference(it)
        }
        CallCommandHub.setCallActive(false)
        CallCommandHub.cleanup(callId)
        unregisterProximity()
        // stop on the recorder yields the recording to store, or null. The record is updated with
        // the audio only when it is present.
        val audio = callRecorder?.stop()
        callRecorder = null
        val endedAt = System.currentTimeMillis()
        // The duration is endedAt minus connectedAt. For example, a call connected at 1,000 ms and
        // ended at 61,000 ms stores 60,000.
        callRecordRepository.updateEnded(callId, "ENDED", connectedAt, endedAt, endedAt - connectedAt, reason)
        callRecordRepository.updateEndTimeIfLater(callId, endedAt)
        if (audio != null) callRecordRepository.updateAudio(callId, audio, null)
        CallSoundPlayer.playHangup(context)
        _listeningText.value = null
        _callStatus.value = CallStatus.DISCONNECTED
        _callPhase.value = CallPhase.IDLE
        conversationId = null
        Log.i(TAG, "call $callId ended ($reason), recording=$audio")
    }

    // ---------- listening ----------

    internal fun startListening() {
        // Does nothing once the call has ended, or before it has a conversation.
        val convId = conversationId ?: return
        if (!_isActive.value) return
        // Only one listening turn runs at a time, so the previous one is cancelled.
        asrJob?.cancel()
        val session = identity.callSessionId
        // A new turnId for each turn lets AsrResultCollector tell this turn's results from an
        // older turn's.
        val turnId = Uuid.random().toString()
        identity.turnId = turnId
        _listeningText.value = null
        _callStatus.value = CallStatus.LISTENING
        asrJob = scope.launch {
            try {
                asrResults().collect(AsrResultCollector(this@VoiceCallManager, session, turnId, convId))
                // The turn ended without an utterance that was sent: listen again.
                restartListeningIfActive()
            } catch (e: AsrUnavailableException) {
                Log.w(TAG, "speech recognition unavailable: ${e.message}")
            }
        }
    }

    private fun asrResults(): Flow<ASRResult> = flow {
        // Settings are read as they are now, once per turn, so a provider change applies from the
        // next turn on.
        val provider = getSelectedASRProvider(settingsStore.settingsFlow.value)
        if (provider is ASRProviderSetting.OnlineASR && provider.apiKey.isBlank()) {
            reportNoAsrApiKey()
            throw AsrUnavailableException("no API key")
        }
        // A null provider, the system provider or the fallback flag all use the platform
        // recognizer. That recognizer emits partial results as well as a final one.
        if (provider == null || provider is ASRProviderSetting.SystemASR || useLocalAsr) {
            emitAll(systemAsrResults())
            return@flow
        }
        // A turn that heard no speech ends the flow without a result, and startListening then
        // listens again.
        val pcm = recordUtterance() ?: return@flow
        val result = try {
            asrManager.transcribe(provider, pcmToWav(pcm), "speech.wav")
        } catch (e: IOException) {
            Log.w(TAG, "online ASR failed, falling back to the local recognizer", e)
            useLocalAsr = true
            reportNetworkFallback()
            return@flow
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            reportAsrError(e.message ?: e.toString())
            return@flow
        }
        emit(result)
    }

    /**
     * Reads the microphone until an utterance (speech-level frames, begun by the pre-roll when it
     * heard some) is followed by [END_SILENCE_FRAMES] quiet frames; null when the turn heard nothing.
     */
    private suspend fun recordUtterance(): ShortArray? = withContext(Dispatchers.IO) {
        // The pre-roll job is cancelled and awaited, so its recorder is released and it adds no
        // frames after they are copied below.
        preRollJob?.cancelAndJoin()
        preRollJob = null
        val frames = ArrayList<ShortArray>()
        synchronized(preRollFrames) {
            frames.addAll(preRollFrames)
            preRollFrames.clear()
        }
        val rec = newAudioRecord() ?: return@withContext null
        // Pre-roll frames mean the user has already begun speaking, so the utterance starts in the
        // speaking state.
        var speaking = frames.isNotEmpty()
        var quiet = 0
        try {
            rec.startRecording()
            val buf = ShortArray(FRAME_SIZE)
            // The cap counts pre-roll frames too. At the 100 ms frames noted in the companion, 300
            // frames is about 30 seconds.
            while (isActive && frames.size < MAX_UTTERANCE_FRAMES) {
                val n = rec.read(buf, 0, buf.size)
                // A negative count is an AudioRecord error code. It reports that the microphone is
                // unavailable and ends the utterance with whatever was heard.
                if (n < 0) {
                    _callError.tryEmit("麦克风不可用")
                    break
                }
                if (n == 0) continue
                // Every frame read goes to the recording, silent ones included, before the speech
                // test.
                callRecorder?.feedNearEnd(buf, n)
                val loud = rms(buf, n) >= SPEECH_RMS
                if (loud) {
                    speaking = true
                    quiet = 0
                    lastUserSpeakAtMs = System.currentTimeMillis()
                }
                // Silence before the first loud frame is dropped.
                if (!speaking) continue
                frames.add(buf.copyOf(n))
                // A quiet frame after speech is kept and counted, and a loud frame resets the
                // count, so 8 quiet frames in a row end the utterance. For example, loud, 3 quiet,
                // loud, then 8 quiet stops on the last frame with all 13 frames kept.
                if (!loud && ++quiet >= END_SILENCE_FRAMES) break
            }
        } finally {
            // Each call is wrapped separately, so a failing stop does not skip release.
            runCatching { rec.stop() }
            runCatching { rec.release() }
        }
        // Null when nothing loud was heard and there was no pre-roll. Otherwise the frames are
        // joined in order; for example, three frames of 1,600 samples give 4,800 samples.
        if (!speaking) null else ShortArray(frames.sumOf { it.size }).also { out ->
            var pos = 0
            frames.forEach { it.copyInto(out, pos); pos += it.size }
        }
    }

    /** One recognition with the platform recognizer: partial results, then the final one. */
    private fun systemAsrResults(): Flow<ASRResult> = callbackFlow {
        // The whole flow runs on the main thread (flowOn below), as SpeechRecognizer requires.
        // Without a recognizer, the flow closes with AsrUnavailableException and listening stops.
        if (!SpeechRecognizer.isRecognitionAvailable(context)) {
            reportRecognizerUnsupported()
            close(AsrUnavailableException("no recognizer"))
            return@callbackFlow
        }
        val recognizer = SpeechRecognizer.createSpeechRecognizer(context)
        recognizer.setRecognitionListener(object : RecognitionListener {
            override fun onPartialResults(partialResults: Bundle?) {
                // Partial hypotheses are sent as non-final results; an empty partial bundle sends
                // nothing.
                partialResults.firstResult()?.let { trySend(ASRResult(it, isFinal = false)) }
            }

            override fun onResults(results: Bundle?) {
                // The final result carries an empty string when the recognizer returned none.
                // Closing here ends the flow after exactly one final result.
                trySend(ASRResult(results.firstResult().orEmpty(), isFinal = true))
                close()
            }

            override fun onError(error: Int) {
                // The reaction runs in a coroutine launched in the flow's own scope. Every branch
                // except the permission one falls through to the plain close below.
                launch {
                    // Permission errors close the flow with AsrUnavailableException, which ends
                    // listening. Busy and client errors report an init failure. No match and
                    // speech timeout pass silently, so the turn ends empty and listening restarts.
                    // Any other code reports a retry.
                    when (error) {
                        SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS -> {
                            reportPermissionCheckFailed()
                            close(AsrUnavailableException("permission check failed"))
                            return@launch
                        }
                        SpeechRecognizer.ERROR_RECOGNIZER_BUSY, SpeechRecognizer.ERROR_CLIENT ->
                            AsrInitFailureReport(this@VoiceCallManager)()
                        SpeechRecognizer.ERROR_NO_MATCH, SpeechRecognizer.ERROR_SPEECH_TIMEOUT -> Unit
                        else -> AsrRetryReport(this@VoiceCallManager, "error $error")()
                    }
                    close()
                }
            }

            override fun onBeginningOfSpeech() {
                // Marks when the recognizer detected speech, the same moment recordUtterance notes
                // for a loud frame.
                lastUserSpeakAtMs = System.currentTimeMillis()
            }

            override fun onReadyForSpeech(params: Bundle?) {}
            override fun onRmsChanged(rmsdB: Float) {}
            override fun onBufferReceived(buffer: ByteArray?) {}
            override fun onEndOfSpeech() {}
            override fun onEvent(eventType: Int, params: Bundle?) {}
        })
        recognizer.startListening(
            Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                .putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true),
        )
        // The recognizer is destroyed however the flow ends, including when the turn is cancelled.
        awaitClose { recognizer.destroy() }
    }.flowOn(Dispatchers.Main)

    /**
     * Only the top hypothesis of the result list is used. Returns null when the bundle or the list
     * is missing or empty.
     */
    private fun Bundle?.firstResult(): String? =
        this?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)?.firstOrNull()

    /** Starts keeping a pre-roll of the user's speech while the assistant has the turn. */
    internal fun startListeningPreRollIfNeeded() {
        // Does nothing when the call is over or a pre-roll job is still running, so only one
        // recorder keeps the pre-roll.
        if (!_isActive.value || preRollJob?.isActive == true) return
        preRollJob = scope.launch(Dispatchers.IO) {
            // Without permission or a working recorder, the pre-roll simply does not run;
            // newAudioRecord has already emitted the error.
            val rec = newAudioRecord() ?: return@launch
            runPreRollRecording(this, rec, FRAME_SIZE)
        }
    }

    @SuppressLint("MissingPermission")
    private fun newAudioRecord(): AudioRecord? {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            _callError.tryEmit("没有麦克风权限")
            return null
        }
        // The buffer holds at least four frames, or the device minimum when that is larger.
        val minBuffer = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)
        val rec = AudioRecord(
            MediaRecorder.AudioSource.VOICE_COMMUNICATION,
            SAMPLE_RATE,
            AudioFormat.CHANNEL_IN_MONO,
            AudioFormat.ENCODING_PCM_16BIT,
            maxOf(minBuffer, FRAME_SIZE * 4),
        )
        // A recorder that failed to initialize is released at once, and the caller gets null.
        if (rec.state != AudioRecord.STATE_INITIALIZED) {
            rec.release()
            _callError.tryEmit("麦克风不可用")
            return null
        }
        return rec
    }

    // ---------- the assistant's turn ----------

    /** Sends what the user said and starts feeding the streamed reply to TTS. */
    internal suspend fun sendUserMessage(text: String, convId: Uuid, answer: Boolean) {
        // Sending counts as the last moment the user spoke.
        lastUserSpeakAtMs = System.currentTimeMillis()
        val generationId = Uuid.random().toString()
        // A fresh generationId makes the previous reply's vad loop and feed stale, since they
        // compare their captured id with this one.
        identity.generationId = generationId
        speakingStarted = false
        ttsFeedJob?.cancel()
        // Taken before sendMessage, so the new user node and the reply nodes both fall outside it;
        // findNewAssistantNodes then keeps only the assistant ones.
        nodeIdsBeforeTurn = chatService.getConversationFlow(convId).value.messageNodes.mapTo(HashSet()) { it.id }
        chatService.sendMessage(convId, listOf(UIMessagePart.Text(text)), answer)
        // The feed job re-reads the whole conversation on each update and hands it to
        // StreamingNodesCollector, together with this turn's generationId.
        ttsFeedJob = scope.launch {
            chatService.getConversationFlow(convId).collect(StreamingNodesCollector(this@VoiceCallManager, generationId, convId))
        }
    }

    /** The assistant nodes this turn's reply added. */
    internal fun findNewAssistantNodes(nodes: List<MessageNode>): List<MessageNode> =
        nodes.filter { it.messages.isNotEmpty() && it.role == MessageRole.ASSISTANT && it.id !in nodeIdsBeforeTurn }

    /**
     * Speaks the complete sentences of [fullText] not fed yet (all of it once [flush]); true when
     * something went to TTS.
     */
    internal fun feedNewSentencesForNode(node: MessageNode, fullText: String, expectGenId: String?, flush: Boolean = false): Boolean {
        // A stale generation is refused; a null expectGenId skips the check.
        if (expectGenId != null && identity.generationId != expectGenId) return false
        val fed = fedLengthPerNode[node.id] ?: 0
        if (fullText.length <= fed) return false
        val pending = fullText.substring(fed)
        // Without flush, the cut falls after the last sentence end in the pending text. When there
        // is none, indexOfLast gives -1, end becomes 0 and nothing is fed. For example, with fed
        // 0, "Hi! How are" gives end 3 and speaks "Hi!". Later, "Hi! How are you?" has pending "
        // How are you?", end 13, and speaks "How are you?".
        val end = if (flush) pending.length else pending.indexOfLast { it in SENTENCE_ENDS } + 1
        if (end <= 0) return false
        // The fed length advances before the blank check, so text that cleans up to nothing is
        // consumed and not tried again.
        fedLengthPerNode[node.id] = fed + end
        // Voice markers and the characters in MARKDOWN are removed so they are not read aloud.
        val sentence = removeVoiceMessageMarkerForDisplay(pending.substring(0, end)).replace(MARKDOWN, "").trim()
        if (sentence.isBlank()) return false
        ttsController.speak(sentence)
        lastFeedAtMs = System.currentTimeMillis()
        return true
    }

    /**
     * Watches the assistant's turn: it ends when the reply is generated and spoken, or when the
     * user cuts in (the pre-roll heard [BARGE_IN_FRAMES] frames of speech once speaking began,
     * which stops the reply). Then the next turn listens.
     */
    internal fun startInterruptionDetection(convId: Uuid, generationId: String?, afterUserMessage: Boolean = false) {
        vadJob?.cancel()
        // The pre-roll must run during the reply, because the barge-in check below counts its
        // frames.
        isVadRunning = true
        startListeningPreRollIfNeeded()
        vadJob = scope.launch {
            while (true) {
                // Polls every 100 ms.
                delay(100)
                // A hung-up call or a newer reply returns before the restart at the end, so a
                // stale loop never opens a second listening turn.
                if (!_isActive.value || (generationId != null && identity.generationId != generationId)) return@launch
                val speaking = ttsController.isSpeaking.value
                if (speaking) lastTtsPlayingAtMs = System.currentTimeMillis()
                // Barge-in needs the reply playing and at least BARGE_IN_FRAMES frames in the
                // pre-roll. It stops both TTS and generation, then falls through to listening.
                if (speakingStarted && synchronized(preRollFrames) { preRollFrames.size } >= BARGE_IN_FRAMES) {
                    Log.i(TAG, "user cut in, stopping the reply")
                    ttsController.stop()
                    chatService.stopGeneration(convId)
                    break
                }
                if (chatService.isGenerating(convId) || speaking) continue
                // Waits out the gap after the last feed, so a sentence just handed to TTS has time
                // to start playing before silence counts as done.
                if (System.currentTimeMillis() - lastFeedAtMs < TTS_START_GRACE_MS) continue
                // Generation is over: speak what is left after the last full sentence.
                val left = findNewAssistantNodes(chatService.getConversationFlow(convId).value.messageNodes).map { node ->
                    val text = node.currentMessage.parts.filterIsInstance<UIMessagePart.Text>().joinToString("") { it.text }
                    feedNewSentencesForNode(node, text, generationId, flush = true)
                }
                // When no node had anything left, the reply has been generated and spoken, and the
                // loop ends. Otherwise the leftover is now playing, and the loop waits for it.
                if (left.none { it }) break
                if (!speakingStarted) {
                    speakingStarted = true
                    _callStatus.value = CallStatus.SPEAKING
                }
            }
            // Reached after a cut-in or a finished reply. The feed job stops and the next turn
            // listens, while the pre-roll keeps running so recordUtterance can pick up what it
            // holds.
            isVadRunning = false
            ttsFeedJob?.cancel()
            startListening()
        }
    }

    /**
     * With keepPreRoll, the pre-roll job survives, so speech heard so far can still start the next
     * utterance.
     */
    internal fun stopInterruptionDetection(keepPreRoll: Boolean) {
        vadJob?.cancel()
        vadJob = null
        isVadRunning = false
        if (!keepPreRoll) preRollJob?.cancel()
    }

    internal fun scheduleDelayedAiHangup() {
        // Nothing is scheduled without an active session.
        val session = identity.callSessionId ?: return
        // A newer schedule cancels the pending one, so at most one delayed hangup waits at a time.
        hangupJob?.cancel()
        val scheduledAt = System.currentTimeMillis()
        hangupJob = scope.launch { DelayedAiHangup(this@VoiceCallManager, session, scheduledAt).execute(this) }
    }

    internal fun computeCallTranscript(nodes: List<MessageNode>, callStartMs: Long): List<CallTranscriptEntry> =
        nodes.filter { it.messages.isNotEmpty() && it.timelineCreatedAt >= callStartMs }
            .filter { it.role == MessageRole.USER || it.role == MessageRole.ASSISTANT }
            .map { CallTranscriptEntry(it.role, removeVoiceMessageMarkerForDisplay(it.currentMessage.toContentText()).trim()) }
            .filter { it.text.isNotBlank() }

    // ---------- incoming calls ----------

    internal suspend fun handleIncomingCallRequest(request: CallCommandHub.IncomingCallRequest) {
        // While another call is active or ringing, the request is settled as FAILED with the
        // reason "already_in_call", and nothing rings.
        if (!canStartCall()) {
            CallCommandHub.claimTerminal(request.callId, CallCommandHub.CallResult(request.callId, CallCommandHub.CallEndStatus.FAILED, "already_in_call"))
            return
        }
        // The ringing state is set before the settings read suspends, so canStartCall is false
        // from this point on.
        _incomingCall.value = request
        _callPhase.value = CallPhase.INCOMING_RINGING
        val settings = settingsStore.settingsFlow.first { !it.init }
        val assistant = settings.getAssistantById(request.assistantId)
        playRingtone(settings.callRingtoneCustomPath)
        // The notification title falls back to "AI" when the assistant id does not resolve.
        postIncomingCallNotification(assistant?.name ?: "AI")
    }

    private fun playRingtone(customPath: String?) {
        stopRingtone()
        // A custom path is relative to the app's files directory; without one, the default
        // ringtone URI is used.
        val uri = customPath?.let { Uri.fromFile(File(context.filesDir, it)) }
            ?: RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
        // getRingtone can return null, which leaves no ringtone. A failing play is ignored, so the
        // request still rings on without sound.
        ringtone = RingtoneManager.getRingtone(context, uri)?.also { runCatching { it.play() } }
    }

    internal fun stopRingtone() {
        ringtone?.let { runCatching { it.stop() } }
        ringtone = null
    }

    @SuppressLint("MissingPermission")
    private fun postIncomingCallNotification(assistantName: String) {
        val manager = NotificationManagerCompat.from(context)
        // With notifications off, the request rings through the ringtone alone.
        if (!manager.areNotificationsEnabled()) return
        // Creating the channel on every request is allowed; for an existing id, Android keeps the
        // user's settings for that channel.
        manager.createNotificationChannel(
            NotificationChannelCompat.Builder(INCOMING_CALL_CHANNEL, NotificationManagerCompat.IMPORTANCE_HIGH)
                .setName(context.getString(R.string.notification_channel_incoming_call))
                .build(),
        )
        val notification = NotificationCompat.Builder(context, INCOMING_CALL_CHANNEL)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(assistantName)
            .setContentText(context.getString(R.string.notification_channel_incoming_call))
            .setCategory(NotificationCompat.CATEGORY_CALL)
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setOngoing(true)
            .build()
        // notify is wrapped, so a refused post, for example without notification permission, does
        // not fail the request.
        runCatching { manager.notify(INCOMING_CALL_NOTIFICATION_ID, notification) }
    }

    internal fun cancelIncomingCallNotification() {
        NotificationManagerCompat.from(context).cancel(INCOMING_CALL_NOTIFICATION_ID)
    }

    // ---------- proximity ----------

    private fun registerProximity() {
        // A device without a proximity sensor simply gets no screen-off behavior.
        val sensorManager = context.getSystemService(SensorManager::class.java) ?: return
        val sensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY) ?: return
        val listener = ProximityListener(sensor, this)
        proximityListener = listener
        sensorManager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_NORMAL)
    }

    private fun unregisterProximity() {
        // Unregistering also calls handleProximityChanged(false), so a held wake lock is always
        // released when the call ends.
        proximityListener?.let { context.getSystemService(SensorManager::class.java)?.unregisterListener(it) }
        proximityListener = null
        handleProximityChanged(false)
    }

    /** Near the ear the screen goes dark, as in a phone call. */
    @Synchronized
    internal fun handleProximityChanged(near: Boolean) {
        // Synchronized because sensor callbacks and endCall reach it from different threads. The
        // wake lock is made once and reused. Its acquire timeout of MAX_CALL_MS, which is 4 h or
        // 14,400,000 ms, bounds how long it can stay held. Moving far away, or any change after
        // the call ends, releases it.
        if (near && _isActive.value) {
            val lock = proximityWakeLock ?: context.getSystemService(PowerManager::class.java)
                ?.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "$TAG:proximity")
                ?.also { proximityWakeLock = it }
            if (lock != null && !lock.isHeld) lock.acquire(MAX_CALL_MS)
        } else {
            proximityWakeLock?.let { if (it.isHeld) it.release() }
        }
    }

    // A minimized call shows as the call screen's bar inside the app; nothing is drawn over other
    // apps, so MiniOverlayCollector's show and hide do nothing.
    internal fun showCallMiniOverlay() {}

    internal fun hideCallMiniOverlay() {}

    /**
     * Thrown when listening cannot continue for this call. startListening catches it and does not
     * restart.
     */
    private class AsrUnavailableException(message: String) : Exception(message)

    companion object {
        const val SAMPLE_RATE = 16_000

        // 100 ms frames, the recorder's mixing frame.
        const val FRAME_SIZE = CallRecorder.MIX_FRAME_SIZE
        /**
         * The threshold is compared with the RMS of samples scaled to [-1, 1). A steady amplitude
         * of about 655 gives 655/32768 ≈ 0.02, which is right at the threshold.
         */
        private const val SPEECH_RMS = 0.02f
        /**
         * 8 quiet frames, about 0.8 s at 100 ms each, end an utterance.
         */
        private const val END_SILENCE_FRAMES = 8
        private const val MAX_UTTERANCE_FRAMES = 300
        /**
         * 5 pre-roll frames, about half a second of speech, count as the user cutting in.
         */
        private const val BARGE_IN_FRAMES = 5
        private const val TTS_START_GRACE_MS = 500L
        private const val HEARTBEAT_MS = 10_000L
        /**
         * 4 × 60 × 60 × 1000 = 14,400,000 ms, used as the wake lock timeout.
         */
        private const val MAX_CALL_MS = 4 * 60 * 60 * 1000L
        private const val INCOMING_CALL_CHANNEL = "incoming_call"
        private const val INCOMING_CALL_NOTIFICATION_ID = 0x3ca11
        /**
         * Full-width and ASCII exclamation, question and semicolon marks, the ideographic full
         * stop, newline and the ellipsis each end a sentence.
         */
        private const val SENTENCE_ENDS = "。！？!?；;\n…"
        private val MARKDOWN = Regex("[*#`>_~]")

        /**
         * n must be positive. recordUtterance skips empty reads before calling this.
         */
        internal fun rms(buf: ShortArray, n: Int): Float {
            var sumSq = 0.0
            for (i in 0 until n) {
                val f = buf[i] / 32768f
                sumSq += f * f
            }
            return sqrt(sumSq / n).toFloat()
        }

        /** 16 kHz mono 16-bit samples as a WAV file. */
        internal fun pcmToWav(pcm: ShortArray): ByteArray {
            // Little-endian, as the WAV format requires for its header fields and samples.
            val buf = ByteBuffer.allocate(WAV_HEADER_SIZE + pcm.size * 2).order(ByteOrder.LITTLE_ENDIAN)
            // For 1 s of audio, 16,000 samples give 32,000 data bytes and a RIFF size of 32,036.
            // The fmt fields are chunk size 16, PCM format 1, one channel, 16,000 Hz, 32,000 bytes
            // per second, block align 2 and 16 bits per sample.
            buf.put("RIFF".toByteArray()).putInt(36 + pcm.size * 2).put("WAVEfmt ".toByteArray())
                .putInt(16).putShort(1).putShort(1).putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2).putShort(2).putShort(16)
                .put("data".toByteArray()).putInt(pcm.size * 2)
            pcm.forEach { buf.putShort(it) }
            return buf.array()
        }
    }
}
