/*
 * Handles CallCommandHub commands; only a hangup during an active call changes anything.
 */
package me.quanebex.rikkahub.service.voice

import android.util.Log
import kotlinx.coroutines.flow.FlowCollector
import me.quanebex.rikkahub.data.ai.tools.CallCommandHub

internal class CallCommandCollector(
    private val manager: VoiceCallManager
) : FlowCollector<CallCommandHub.CallCommand> {
    override suspend fun emit(command: CallCommandHub.CallCommand) {
        Log.i("VoiceCallManager", "CallCommandHub: received action=${command.action} convId=${command.conversationId}")
        // Any other action, or a hangup with no active call, is only logged.
        if (command.action == "hangup" && manager._isActive.value) {
            manager.chatService.setCallMode(command.conversationId, false)
            // Call mode is turned off first, and the hangup itself is scheduled rather than done
            // immediately.
            manager.scheduleDelayedAiHangup()
        }
    }
}
