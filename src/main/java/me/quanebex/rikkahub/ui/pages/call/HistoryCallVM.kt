/*
 * Backs a screen that lists one assistant's call records and deletes them. The chosen sort order
 * lives in a state flow, and each change re-queries the repository. The newest list is exposed as
 * a state flow that starts empty and keeps its upstream alive for five seconds after the last
 * collector leaves. Deleting a record runs in one coroutine and follows a fixed order: audio file,
 * stored call messages, the record row, then the in-memory conversation.
 */
package me.quanebex.rikkahub.ui.pages.call

import android.content.Context
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlin.uuid.Uuid
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.quanebex.rikkahub.core.data.db.entity.CallRecordEntity
import me.quanebex.rikkahub.core.data.repository.CallHistorySort
import me.quanebex.rikkahub.core.data.repository.CallRecordRepository
import me.quanebex.rikkahub.core.data.repository.ConversationRepository
import me.quanebex.rikkahub.service.ChatService
import me.quanebex.rikkahub.service.voice.CallRecorder

private const val TAG = "HistoryCallVM"

class HistoryCallVM(
    private val assistantId: String,
    private val context: Context,
    private val callRecordRepository: CallRecordRepository,
    private val conversationRepo: ConversationRepository,
    private val chatService: ChatService,
) : ViewModel() {

    private val _sort = MutableStateFlow(CallHistorySort.LATEST)
    val sort = _sort.asStateFlow()

    /**
     * flatMapLatest cancels the query for the previous sort, so a stale ordering can never
     * overwrite a newer one.
     */
    val records: StateFlow<List<CallRecordEntity>> = _sort
        .flatMapLatest { callRecordRepository.getByAssistant(assistantId, it) }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    fun setSort(sort: CallHistorySort) {
        _sort.value = sort
    }

    fun deleteCallRecord(record: CallRecordEntity) {
        viewModelScope.launch {
            // If the stored conversation id does not parse, the whole delete is skipped and
            // nothing is removed.
            val conversationId =
                runCatching { Uuid.parse(record.conversationId) }.getOrNull() ?: return@launch
            val callId = record.id
            // A failed file delete is only logged, so the database cleanup still runs.
            deleteAudioFileQuietly(record.audio)
            conversationRepo.deleteCallMessages(
                conversationId = record.conversationId,
                callId = callId,
                fallbackTimestamp = record.createTime
            )
            callRecordRepository.deleteById(callId)
            // Nodes with no messages are kept, and the rest are dropped when
            // ConversationRepository judges their current message related to this call's create
            // time and end.
            chatService.mutateConversationAndSave(conversationId) { conversation ->
                conversation.copy(
                    messageNodes = conversation.messageNodes.filter { node ->
                        node.messages.isEmpty() ||
                            !ConversationRepository.isCallRelatedMessageForDelete(
                                node.currentMessage, callId, record.createTime,
                                record.disconnectedAt ?: record.endTime ?: Long.MAX_VALUE,
                            )
                    }
                )
            }
        }
    }

    /**
     * File lookup and deletion run on the IO dispatcher, and a missing or unresolvable file is
     * silently ignored.
     */
    private suspend fun deleteAudioFileQuietly(storedPath: String?) {
        if (storedPath.isNullOrBlank()) return
        withContext(Dispatchers.IO) {
            val file = CallRecorder.resolveAudioFile(context, storedPath)
            if (file != null && file.exists() && !file.delete()) {
                Log.w(TAG, "deleteCallRecord: audio file delete failed: $storedPath")
            }
        }
    }

}
