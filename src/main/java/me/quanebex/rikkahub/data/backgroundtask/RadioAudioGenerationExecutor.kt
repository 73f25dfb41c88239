/*
 * Runs a radio_audio_generation task: it voices the episode script the task was created for and
 * commits the audio as the episode's current asset. A commit already recorded for the task and
 * script hash is reported again without new work, and a script changed since the task was created
 * fails for good. The sentences are synthesized into the task's own work directory, so a run that
 * was interrupted resumes where it stopped; each finished sentence and each later phase is
 * reported as RadioAudioTaskProgress, which keeps the audio id so a resumed run writes the same
 * file. A synthesis failure may be retried.
 */
package me.quanebex.rikkahub.data.backgroundtask

import android.content.Context
import java.io.File
import kotlin.uuid.Uuid
import kotlinx.coroutines.flow.first
import me.quanebex.rikkahub.common.jsonInstant
import me.quanebex.rikkahub.core.data.db.entity.BackgroundTaskEntity
import me.quanebex.rikkahub.data.ai.TtsVoiceResolver
import me.quanebex.rikkahub.data.datastore.SettingsStore
import me.quanebex.rikkahub.data.datastore.getAssistantById
import me.quanebex.rikkahub.data.radio.RadioAudioFileStore
import me.quanebex.rikkahub.data.radio.RadioAudioGenerator
import me.quanebex.rikkahub.data.radio.RadioService
import me.quanebex.rikkahub.data.radio.RadioServiceException

class RadioAudioGenerationExecutor(
    private val context: Context,
    private val radioService: RadioService,
    private val settingsStore: SettingsStore,
    private val audioGenerator: RadioAudioGenerator,
    private val fileStore: RadioAudioFileStore,
) : BackgroundTaskExecutor {

    override val taskType: String = BackgroundTaskTypes.RADIO_AUDIO_GENERATION

    override suspend fun execute(
        task: BackgroundTaskEntity,
        executionId: String,
        updateProgress: suspend (String) -> Unit,
    ): ExecutionResult {
        val payload = RadioAudioTaskCodec.decodePayload(task.payloadJson)
            ?: return ExecutionResult.PermanentFailure("任务参数无效")
        radioService.findCommittedAudioForTask(task.id, payload.contentHash)?.let { asset ->
            return ExecutionResult.Success(
                RadioAudioTaskCodec.encodeResult(RadioAudioTaskResult(audioId = asset.id, durationMs = asset.durationMs))
            )
        }
        val content = try {
            radioService.getEpisodeContentChecked(payload.episodeId, payload.contentHash)
        } catch (e: RadioServiceException) {
            return ExecutionResult.PermanentFailure(e.message ?: "节目文字稿不可用")
        }
        val settings = settingsStore.settingsFlow.first { !it.init }
        val assistant = task.agentId?.let { runCatching { Uuid.parse(it) }.getOrNull() }?.let { getAssistantById(settings, it) }
        val voice = TtsVoiceResolver.resolveForAssistant(settings, assistant)
        val providerSetting = voice.providerSetting
            ?: return ExecutionResult.PermanentFailure("没有可用的语音服务 Provider，请先在语音服务设置中配置")
        val providerId = providerSetting.id.toString()
        // A resumed run keeps the audio id of the earlier run, so its chunks and file line up.
        val audioId = progressOf(task)?.audioId ?: Uuid.random().toString()
        var progress = RadioAudioTaskProgress(audioId = audioId)
        val generation = audioGenerator.generateChunked(
            content = content,
            providerSetting = providerSetting,
            providerId = providerId,
            workDir = fileStore.workDir(task.id),
            outFile = fileStore.outputFile(audioId),
            onSentenceCompleted = { done, total, sampleRate ->
                progress = progress.copy(completed = done, total = total, sampleRate = sampleRate)
                updateProgress(jsonInstant.encodeToString(RadioAudioTaskProgress.serializer(), progress))
            },
            onPhaseChange = { phase ->
                progress = progress.copy(phase = phase)
                updateProgress(jsonInstant.encodeToString(RadioAudioTaskProgress.serializer(), progress))
            },
        )
        val success = when (generation) {
            is RadioAudioGenerator.Result.Failure -> return ExecutionResult.RetryableFailure(generation.reason)
            is RadioAudioGenerator.Result.Success -> generation
        }
        val asset = try {
            radioService.commitEpisodeAudio(
                episodeId = payload.episodeId,
                audioFile = success.file,
                audioId = audioId,
                contentHash = payload.contentHash,
                taskId = task.id,
                providerId = providerId,
                voiceId = radioService.extractVoiceId(providerSetting),
                durationMs = success.durationMs,
                now = System.currentTimeMillis(),
            )
        } catch (e: RadioServiceException) {
            success.file.delete()
            return ExecutionResult.PermanentFailure(e.message ?: "音频提交失败")
        }
        return ExecutionResult.Success(
            RadioAudioTaskCodec.encodeResult(
                RadioAudioTaskResult(audioId = asset.id, durationMs = asset.durationMs, voiceFallbackNotice = voice.fallbackNotice)
            )
        )
    }

    /** Drops the output file of a run that did not commit; the sentence chunks stay for the retry. */
    override suspend fun cleanupTransientOutput(task: BackgroundTaskEntity) {
        uncommittedOutputFiles(task).forEach { it.delete() }
    }

    override suspend fun cleanup(task: BackgroundTaskEntity) {
        cleanupTransientOutput(task)
        audioGenerator.cleanupWorkDir(fileStore.workDir(task.id))
    }

    private suspend fun uncommittedOutputFiles(task: BackgroundTaskEntity): List<File> {
        val audioId = progressOf(task)?.audioId ?: return emptyList()
        val payload = RadioAudioTaskCodec.decodePayload(task.payloadJson)
        if (payload != null && radioService.findCommittedAudioForTask(task.id, payload.contentHash) != null) {
            return emptyList()
        }
        val output = fileStore.outputFile(audioId)
        return listOf(output, File(output.parentFile, output.nameWithoutExtension + ".wav"))
    }

    private fun progressOf(task: BackgroundTaskEntity): RadioAudioTaskProgress? = task.progressJson?.let {
        runCatching { jsonInstant.decodeFromString(RadioAudioTaskProgress.serializer(), it) }.getOrNull()
    }
}
