/*
 * Deletes one call record and its messages. It removes the call's recording, the stored call
 * messages and the record, then filters the matching nodes out of the conversation through the
 * chat service, and finally reloads the first page.
 */
package me.quanebex.rikkahub.ui.pages.chat

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import me.quanebex.rikkahub.core.data.db.entity.CallRecordEntity
import me.quanebex.rikkahub.core.data.repository.ConversationRepository
import me.quanebex.rikkahub.service.voice.CallRecorder

internal class CallRecordDeleter(
    private val record: CallRecordEntity,
    private val vm: ChatVM,
) {
    suspend fun delete() {
        // Records with an unparsable conversation id are ignored
        val conversationId = runCatching { kotlin.uuid.Uuid.parse(record.conversationId) }.getOrNull() ?: return
        val callId = record.id
        withContext(Dispatchers.IO) { CallRecorder.resolveAudioFile(vm.context, record.audio)?.delete() }
        // Messages are matched by the record's creation time and end; the stored delete reads the
        // end from the record, and the node filter below is given the same end.
        vm.conversationRepo.deleteCallMessages(
            record.conversationId,
            callId,
            record.createTime,
        )
        vm.callRecordRepository.deleteById(callId)
        vm.chatService.mutateConversationAndSave(conversationId) { current ->
            current.copy(
                messageNodes = current.messageNodes.filter { node ->
                    node.messages.isEmpty() || !ConversationRepository.isCallRelatedMessageForDelete(
                        node.currentMessage,
                        callId,
                        record.createTime,
                        record.disconnectedAt ?: record.endTime ?: Long.MAX_VALUE,
                    )
                },
            )
        }
        // Reloading the first page makes the list reflect the removals; this step is skipped when
        // no pagination manager exists.
        vm.paginationManager?.loadInitial()
    }
}
