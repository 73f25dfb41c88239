/*
 * Asks WorkManager whether a diary generation job for an assistant is still enqueued or running.
 * It checks the manual and the automatic unique work names in turn and stops at the first hit.
 */
package me.quanebex.rikkahub.service

import android.content.Context
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.work.CoroutineWorker
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref
import kotlin.uuid.Uuid
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import me.quanebex.ai.core.MessageRole
import me.quanebex.rikkahub.R
import me.quanebex.rikkahub.core.data.db.entity.AgentDiaryEntity
import me.quanebex.rikkahub.core.data.repository.ConversationRepository
import me.quanebex.rikkahub.core.data.repository.DiaryRepository
import me.quanebex.rikkahub.data.ai.GenerationHandler
import me.quanebex.rikkahub.data.datastore.SettingsStore
import me.quanebex.rikkahub.data.datastore.findModelById
import me.quanebex.rikkahub.data.datastore.getAssistantById
import me.quanebex.rikkahub.service.notification.NotificationSoundManager

private const val TAG = "DiaryWorker"
private const val CHUNK_SIZE = 40000
private const val FIRST_CHUNK_TIMEOUT_MS = 360_000L
private const val TOTAL_CHUNK_TIMEOUT_MS = 900_000L
private const val DIARY_MARKDOWN_INSTRUCTION =
    "\n\n---\n**\u65e5\u8bb0\u683c\u5f0f(Markdown):**\n\u4f60\u53ef\u4ee5\u4f7f\u7528markdown\u683c\u5f0f\u7f16\u5199\u4f60\u7684\u65e5\u8bb0~\n"

const val DIARY_MANUAL_WORK_NAME_PREFIX = "diary_gen_"
const val DIARY_AUTO_WORK_NAME_PREFIX = "auto_diary_"

internal suspend fun hasActiveDiaryGenerationTask(
    workManager: WorkManager,
    assistantId: String,
    targetDate: String,
    excludeWorkId: UUID? = null,
): Boolean {
    // The manual name is keyed by assistant only, so any manual job for that assistant counts
    // whatever the targetDate. The automatic name also carries the date.
    val candidateNames = listOf(
        "$DIARY_MANUAL_WORK_NAME_PREFIX$assistantId",
        "$DIARY_AUTO_WORK_NAME_PREFIX${assistantId}_$targetDate",
    )

    candidateNames.forEach { workName ->
        // A failed lookup counts as no work for that name
        val workInfos = withContext(Dispatchers.IO) {
            // get() blocks on the returned future, which is why this runs on the IO dispatcher.
            runCatching { workManager.getWorkInfosForUniqueWork(workName).get() }
                .getOrDefault(emptyList())
        }
        // excludeWorkId lets a caller's own work be skipped. Blocked, finished or cancelled work
        // is ignored.
        val hasActiveWork = workInfos.any { workInfo ->
            workInfo.id != excludeWorkId &&
                (workInfo.state == WorkInfo.State.ENQUEUED || workInfo.state == WorkInfo.State.RUNNING)
        }
        if (hasActiveWork) {
            return true
        }
    }

    return false
}

/**
 * Writes an assistant's diary entry for one day (input: assistantId, targetDate yyyy-MM-dd,
 * isManual) from the messages it exchanged since its last entry. The messages are packed into
 * chunks of at most CHUNK_SIZE characters, and each chunk is written up by the diary model
 * (falling back to the chat model) as a continuation of the entry, which is saved after every
 * chunk with the time of the chunk's last message, so a later run resumes after it. The first
 * output of a chunk must come within FIRST_CHUNK_TIMEOUT_MS and a chunk must end within
 * TOTAL_CHUNK_TIMEOUT_MS. An entry that is already written, or being written by another run, is
 * left alone.
 */
class DiaryWorker(
    context: Context,
    params: WorkerParameters,
    val diaryRepo: DiaryRepository,
    val generationHandler: GenerationHandler,
    private val settingsStore: SettingsStore,
    private val conversationRepo: ConversationRepository,
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        val assistantIdStr = inputData.getString("assistantId") ?: return Result.failure()
        val isManual = inputData.getBoolean("isManual", false)
        val targetDate = inputData.getString("targetDate") ?: LocalDate.now().format(DateTimeFormatter.ISO_LOCAL_DATE)
        val settings = settingsStore.settingsFlow.first { !it.init }
        val assistant = runCatching { Uuid.parse(assistantIdStr) }.getOrNull()?.let { settings.getAssistantById(it) }
            ?: return Result.failure(workDataOf("error" to "assistant_missing"))
        val model = settings.findModelById(assistant.diaryModelId ?: settings.diaryModelId)
            ?: settings.findModelById(assistant.chatModelId ?: settings.chatModelId)
            ?: return Result.failure(workDataOf("error" to "model_missing"))

        val existing = diaryRepo.getDiariesByDateAndAssistants(targetDate, listOf(assistantIdStr)).first().firstOrNull()
        val otherActive = hasActiveDiaryGenerationTask(WorkManager.getInstance(applicationContext), assistantIdStr, targetDate, excludeWorkId = id)
        val resumeDiary = when (val action = resolveDiaryEntryAction(existing, otherActive)) {
            DiaryEntryAction.SkipAlreadyExists -> return Result.success(workDataOf("skipped" to "already_exists"))
            DiaryEntryAction.SkipTaskRunning -> return Result.success(workDataOf("skipped" to "task_running"))
            DiaryEntryAction.CreateNew -> null
            is DiaryEntryAction.Resume -> action.diary
        }

        val day = LocalDate.parse(targetDate)
        val zone = ZoneId.systemDefault()
        val endOfDay = day.plusDays(1).atStartOfDay(zone).toInstant().toEpochMilli()
        val others = diaryRepo.getDiariesByAssistants(listOf(assistantIdStr)).first()
            .filter { it.id != resumeDiary?.id && it.date < targetDate }
            .sortedByDescending { it.date }
        val since = computeStartTimeThreshold(resumeDiary, others, day.atStartOfDay(zone).toInstant().toEpochMilli())
        val messages = conversationRepo.fetchFullConversations(
            conversationRepo.getConversationsOfAssistant(assistant.id).first(), loadAllMessages = true,
        ).flatMap { it.currentMessages }
            .filter { (it.role == MessageRole.USER || it.role == MessageRole.ASSISTANT) && it.toContentText().isNotBlank() }
            .filter { it.createdAtMillis() in (since + 1) until endOfDay }
            .sortedBy { it.createdAtMillis() }
        if (messages.isEmpty()) return Result.success(workDataOf("skipped" to "no_messages"))

        var diary = resumeDiary?.copy(generationStatus = "GENERATING")
            ?: AgentDiaryEntity(assistantId = assistantIdStr, content = "", date = targetDate, generationStatus = "GENERATING")
        if (resumeDiary == null) diaryRepo.insertDiary(diary) else diaryRepo.updateDiary(diary)
        val inProgressDiaryId = diary.id
        var hadAnyChunkSuccess = false
        try {
            for (group in buildDiaryMessageGroups(messages, CHUNK_SIZE)) {
                val prompt = buildString {
                    append("你是${assistant.name}。请以第一人称，根据下面你和用户在 $targetDate 的对话，写一篇属于你自己的日记。")
                    if (diary.content.isNotBlank()) append("\n\n今天的日记已经写了这些，请接着写，不要重复：\n").append(diary.content)
                    append("\n\n对话：\n")
                    group.forEach { append(if (it.role == MessageRole.USER) "用户" else assistant.name).append("：").append(it.toContentText()).append('\n') }
                    append(DIARY_MARKDOWN_INSTRUCTION)
                }
                val result = Ref.ObjectRef<String>().apply { element = "" }
                withTimeout(TOTAL_CHUNK_TIMEOUT_MS) {
                    coroutineScope {
                        val firstChunkGate = CompletableDeferred<Unit>()
                        val watchdog = launch { withTimeout(FIRST_CHUNK_TIMEOUT_MS) { awaitFirstChunk(firstChunkGate) } }
                        performDiaryGeneration(settings, model, prompt, assistant, firstChunkGate, watchdog, result)
                    }
                }
                val text = result.element.trim()
                if (text.isBlank()) error(applicationContext.getString(R.string.diary_generate_failed_unknown))
                diary = diary.copy(
                    content = if (diary.content.isBlank()) text else diary.content + "\n\n" + text,
                    lastMessageAt = chunkCursorMillis(group) ?: diary.lastMessageAt,
                )
                diaryRepo.updateDiary(diary)
                hadAnyChunkSuccess = true
            }
        } catch (e: CancellationException) {
            if (e is TimeoutCancellationException) {
                return finishDiaryGeneration(hadAnyChunkSuccess, diary.content, inProgressDiaryId, isManual, e.message ?: "timeout", assistantIdStr)
            }
            withContext(NonCancellable) { finishDiaryRun(hadAnyChunkSuccess, inProgressDiaryId) }
            throw e
        } catch (e: Exception) {
            Log.e(TAG, "diary generation failed", e)
            return finishDiaryGeneration(
                hadAnyChunkSuccess, diary.content, inProgressDiaryId, isManual,
                e.message ?: applicationContext.getString(R.string.diary_generate_failed_unknown), assistantIdStr,
            )
        }
        diaryRepo.updateDiaryStatus(inProgressDiaryId, "COMPLETED")
        if (isManual) showSimpleNotification(applicationContext.getString(R.string.discover_page_diary_generate_success), assistantIdStr)
        return Result.success(workDataOf("diaryId" to inProgressDiaryId))
    }

    /** Posts [text] on the diary channel, one notification per assistant. */
    fun showSimpleNotification(text: String, assistantIdStr: String) {
        runCatching {
            val notification = NotificationCompat.Builder(applicationContext, NotificationSoundManager.DIARY_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(applicationContext.getString(R.string.notification_channel_diary_updates))
                .setContentText(text)
                .setAutoCancel(true)
                .build()
            NotificationManagerCompat.from(applicationContext).notify(assistantIdStr.hashCode(), notification)
        }
    }
}
