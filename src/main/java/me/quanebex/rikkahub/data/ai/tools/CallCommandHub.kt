/*
 * Coordinates one on-device call between a suspended AI tool coroutine and the call UI, using
 * flows and two concurrent maps keyed by a generated call id. requestAgentCall registers a
 * CompletableDeferred in pendingResults, emits an IncomingCallRequest and suspends. Whichever path
 * calls claimTerminal first stores its result in claimedTerminals and completes that deferred.
 * setCallActive sets the active flag and rearms the one-shot guard that sendHangup trips before it
 * emits a command. Timeouts and explicit dismissals push the call id onto incomingDismiss.
 */
package me.quanebex.rikkahub.data.ai.tools

import android.util.Log
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.uuid.Uuid
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Central hub bridging the AI tool calls and the call UI.
 *
 * Flow:
 * 1. AI tool requests a call → [requestAgentCall] emits [incomingRequests] and waits for [claimTerminal].
 * 2. The call UI observes [incomingRequests] and runs the call.
 * 3. The call UI calls [claimTerminal] with the final status → [requestAgentCall]
 *    returns the [CallResult] to the AI tool.
 *
 * A new call request while another call is active is rejected.
 */
object CallCommandHub {
    private const val TAG = "CallCommandHub"

    data class CallCommand(
        val action: String, // "hangup"
        val conversationId: Uuid,
    )

    /** Final status of an on-device call. */
    enum class CallEndStatus { CONNECTED, REJECTED, MISSED, FAILED }

    data class CallResult(
        val callId: String,
        val status: CallEndStatus,
        val error: String? = null,
    )

    data class IncomingCallRequest(
        val callId: String,
        val conversationId: Uuid,
        val assistantId: Uuid,
    )

    /**
     * With no replay, only current subscribers get a command; ten extra slots let emit return
     * without suspending while collectors lag.
     */
    private val _commands = MutableSharedFlow<CallCommand>(extraBufferCapacity = 10)
    val commands: SharedFlow<CallCommand> = _commands.asSharedFlow()

    private val _isCallActive = MutableStateFlow(false)
    val isCallActive: StateFlow<Boolean> = _isCallActive.asStateFlow()

    // Prevents double-hangup within a single call session
    private val _hangupRequested = AtomicBoolean(false)

    /**
     * Without replay, a request emitted while nothing collects is seen by no one, and
     * requestAgentCall then resolves through its timeout.
     */
    private val _incomingRequests = MutableSharedFlow<IncomingCallRequest>(extraBufferCapacity = 1)
    /** Fires when a tool call wants to start a new call. */
    val incomingRequests: SharedFlow<IncomingCallRequest> = _incomingRequests.asSharedFlow()

    /**
     * Dismissals go out through tryEmit, which never suspends; the eight slots hold dismissals
     * that collectors have not yet taken.
     */
    private val _incomingDismiss = MutableSharedFlow<String>(extraBufferCapacity = 8)
    /** Emits callId when an incoming call should be dismissed (e.g. timeout). */
    val incomingDismiss: SharedFlow<String> = _incomingDismiss.asSharedFlow()

    /** callId -> pending result deferred — awaited by the AI tool coroutine via [requestAgentCall]. */
    private val pendingResults = ConcurrentHashMap<String, CompletableDeferred<CallResult>>()

    /** Terminal status per callId — first writer wins (CAS via putIfAbsent). */
    private val claimedTerminals = ConcurrentHashMap<String, CallResult>()

    /**
     * Writes the flag that requestAgentCall checks when deciding whether to reject a new call.
     */
    internal fun setCallActive(active: Boolean) {
        _isCallActive.value = active
        // Reset the hangup guard whenever the call state changes
        _hangupRequested.set(false)
    }

    /**
     * Two calls in one session return true and then false, until setCallActive or
     * resetHangupRequest clears the guard.
     */
    suspend fun sendHangup(conversationId: Uuid): Boolean {
        // Only allow one hangup per call session — first caller wins
        if (_hangupRequested.getAndSet(true)) {
            Log.i(TAG, "sendHangup ignored: already requested for this call")
            return false
        }
        _commands.emit(CallCommand("hangup", conversationId))
        return true
    }

    /** Asks the call screen to start (or take over) a call in this conversation. */
    suspend fun sendCall(conversationId: Uuid) {
        _commands.emit(CallCommand("call", conversationId))
    }

    /**
     * Clear the hangup-requested flag.
     */
    internal fun resetHangupRequest() {
        _hangupRequested.set(false)
    }

    /**
     * Called by the AI `request_agent_call` tool.
     *
     * Emits an [IncomingCallRequest], then suspends until a terminal status is claimed
     * or [timeoutMs] elapses, in which case the call is claimed as MISSED.
     */
    suspend fun requestAgentCall(
        conversationId: Uuid,
        assistantId: Uuid,
        timeoutMs: Long = 125_000L,
    ): CallResult {
        // Reject if a call is already in progress, to prevent stacking/preempting
        if (_isCallActive.value || claimedTerminals.values.any { it.status == CallEndStatus.CONNECTED }) {
            Log.w(TAG, "requestAgentCall rejected: another call is active")
            // The rejection carries an empty callId and never touches either map.
            return CallResult("", CallEndStatus.FAILED, "already_in_call")
        }
        // The id is "call_" plus the first 12 characters of the UUID string: eight hex digits, a
        // hyphen and three more.
        val callId = "call_" + Uuid.random().toString().take(12)
        val deferred = CompletableDeferred<CallResult>()
        // Registering before the emit means a claimTerminal that arrives right after the emit
        // still finds the deferred.
        pendingResults[callId] = deferred

        Log.i(TAG, "requestAgentCall: emit incoming request callId=$callId conv=$conversationId")
        _incomingRequests.emit(IncomingCallRequest(callId, conversationId, assistantId))

        // Returns null on timeout; the default waits 125 seconds.
        val result = withTimeoutOrNull(timeoutMs) { deferred.await() }
        if (result != null) {
            // claimTerminal has already dropped the pending entry; removing the terminal frees it,
            // so a CONNECTED result stops blocking later requests.
            pendingResults.remove(callId)
            claimedTerminals.remove(callId)
            return result
        }
        // Tool-side timeout: claim MISSED and dismiss the incoming UI.
        Log.w(TAG, "requestAgentCall: tool-side timeout, claim MISSED callId=$callId")
        val terminal = CallResult(callId, CallEndStatus.MISSED)
        // The UI may claim between the timeout and this call; putIfAbsent decides which status
        // wins.
        val claimed = claimTerminal(callId, terminal)
        // The dismissal is sent even when another path claimed first.
        _incomingDismiss.tryEmit(callId)
        // On this path the terminal entry stays in claimedTerminals until cleanup removes it.
        pendingResults.remove(callId)
        // If another path claimed first, report its status instead
        return if (claimed) terminal else (claimedTerminals[callId] ?: terminal)
    }

    /**
     * Atomically mark a terminal status for [callId]. First writer wins; returns true if this
     * caller claimed the terminal, false if another path already completed it. On claim,
     * completes the pending [requestAgentCall] deferred so the tool unblocks.
     */
    fun claimTerminal(callId: String, result: CallResult): Boolean {
        // First writer wins — CAS via putIfAbsent
        val prev = claimedTerminals.putIfAbsent(callId, result)
        // For example, a MISSED claimed by the timeout makes a later CONNECTED from the UI return
        // false here.
        if (prev != null) {
            Log.w(TAG, "claimTerminal ignored (already ${prev.status}) callId=$callId incoming=${result.status}")
            return false
        }
        // Complete the waiting requestAgentCall coroutine and drop its pending entry.
        val deferred = pendingResults.remove(callId)
        // The deferred is null once the tool has timed out or cleanup has run, so only the map
        // entry records the status.
        deferred?.complete(result)
        return true
    }

    /**
     * Stays true from the first claim until the success path of requestAgentCall or cleanup
     * removes the entry.
     */
    fun isTerminated(callId: String): Boolean = claimedTerminals.containsKey(callId)

    /**
     * Remove all per-call state. Safe to call twice.
     */
    internal fun cleanup(callId: String) {
        // Once removed, a later claimTerminal for the same id can succeed again.
        claimedTerminals.remove(callId)
        pendingResults.remove(callId)
    }

    /**
     * Emit an incoming-dismiss for [callId].
     */
    fun dismissIncomingUi(callId: String) {
        // Same best-effort tryEmit as the timeout path; its result is ignored.
        _incomingDismiss.tryEmit(callId)
    }
}
