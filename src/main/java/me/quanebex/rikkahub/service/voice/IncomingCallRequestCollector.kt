/*
 * Passes each incoming call request from CallCommandHub straight to the manager, with no filtering
 * or state of its own.
 */
package me.quanebex.rikkahub.service.voice

import kotlinx.coroutines.flow.FlowCollector
import me.quanebex.rikkahub.data.ai.tools.CallCommandHub

internal class IncomingCallRequestCollector(
    private val manager: VoiceCallManager
) : FlowCollector<CallCommandHub.IncomingCallRequest> {
    override suspend fun emit(request: CallCommandHub.IncomingCallRequest) {
        manager.handleIncomingCallRequest(request)
    }
}
