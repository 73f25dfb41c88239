/*
 * Declares the Koin module that builds the app's shared services and registers its background
 * workers. Each single or singleOf definition is created lazily, the first time it is requested,
 * and the same instance is then reused across the container. Every get() is resolved by the
 * parameter type it fills, so declaration order in this block does not matter, but a dependency
 * cycle fails when the first member of the cycle is created. The explicit type arguments decide
 * which type each object is registered under. The workerOf entries let WorkManager workers receive
 * their dependencies from this same container.
 */
@file:JvmName("AppModuleKt")

package me.quanebex.rikkahub.di

import android.content.Context
import androidx.work.ListenableWorker
import kotlinx.serialization.json.Json
import me.quanebex.ai.provider.ProviderManager
import me.quanebex.asr.provider.ASRManager
import me.quanebex.highlight.Highlighter
import me.quanebex.rikkahub.AppScope
import me.quanebex.rikkahub.common.jsonInstant
import me.quanebex.rikkahub.core.data.db.dao.RadioAudioAssetDao
import me.quanebex.rikkahub.core.data.db.dao.RadioChannelDao
import me.quanebex.rikkahub.core.data.db.dao.RadioEpisodeDao
import me.quanebex.rikkahub.core.data.db.dao.RadioEpisodeDeletionLogDao
import me.quanebex.rikkahub.core.data.db.repository.GenMediaRepository
import me.quanebex.rikkahub.core.data.repository.AgentMonitorTaskRepository
import me.quanebex.rikkahub.core.data.repository.AgentTaskRepository
import me.quanebex.rikkahub.core.data.repository.AppLockRepository
import me.quanebex.rikkahub.core.data.repository.AssistantExtendedStateRepository
import me.quanebex.rikkahub.core.data.repository.BackgroundTaskRepository
import me.quanebex.rikkahub.core.data.repository.CallRecordRepository
import me.quanebex.rikkahub.core.data.repository.MilestoneRepository
import me.quanebex.rikkahub.core.data.repository.ProfileHistoryRepository
import me.quanebex.rikkahub.core.data.repository.UserDeviceStateRepository
import me.quanebex.rikkahub.data.ai.AILoggingManager
import me.quanebex.rikkahub.data.ai.tools.LocalTools
import me.quanebex.rikkahub.data.backgroundtask.BackgroundTaskManager
import me.quanebex.rikkahub.data.backgroundtask.RadioAudioGenerationExecutor
import me.quanebex.rikkahub.data.datastore.SecretKeyManager
import me.quanebex.rikkahub.data.datastore.SettingsStore
import me.quanebex.rikkahub.data.planner.PlannerFacade
import me.quanebex.rikkahub.data.print.PrintTaskManager
import me.quanebex.rikkahub.data.print.PrinterManager
import me.quanebex.rikkahub.data.radio.RadioAudioFileStore
import me.quanebex.rikkahub.data.radio.RadioAudioGenerator
import me.quanebex.rikkahub.data.radio.RadioRepository
import me.quanebex.rikkahub.data.radio.RadioService
import me.quanebex.rikkahub.discover.repo.ScheduleRepository
import me.quanebex.rikkahub.service.AgentTaskScheduler
import me.quanebex.rikkahub.service.AgentTaskWorker
import me.quanebex.rikkahub.service.BackupWorker
import me.quanebex.rikkahub.service.ChatService
import me.quanebex.rikkahub.service.DiarySchedulerWorker
import me.quanebex.rikkahub.service.DiaryWorker
import me.quanebex.rikkahub.service.MemoryConsolidationWorker
import me.quanebex.rikkahub.service.RadioAudioCleanupWorker
import me.quanebex.rikkahub.service.TemporaryChatSessionRegistry
import me.quanebex.rikkahub.service.media.MediaPlaybackController
import me.quanebex.rikkahub.service.voice.SenseVoiceModelManager
import me.quanebex.rikkahub.service.voice.VoiceCallManager
import me.quanebex.rikkahub.service.voice.VoiceMessagePlayer
import me.quanebex.rikkahub.service.voice.WakeWordModelManager
import me.quanebex.rikkahub.ui.hooks.CustomTtsState
import me.quanebex.rikkahub.ui.hooks.CustomTtsStateImpl
import me.quanebex.rikkahub.utils.EmojiData
import me.quanebex.rikkahub.utils.EmojiUtils
import me.quanebex.rikkahub.utils.UpdateChecker
import me.quanebex.tts.controller.TtsController
import me.quanebex.tts.provider.TTSManager
import okhttp3.OkHttpClient
import org.koin.androidx.workmanager.dsl.workerOf
import org.koin.core.module.Module
import org.koin.core.module.dsl.singleOf
import org.koin.dsl.module

val appModule: Module = module {
    // Every consumer asking for Json receives the one shared jsonInstant, so all serialization
    // uses the same configuration.
    single<Json> { jsonInstant }
    single<Highlighter> { Highlighter(get()) }
    // The seventeen positional get() calls are each resolved by the type of the matching
    // constructor parameter. Adding a parameter to LocalTools therefore needs another get() here,
    // and each new type must have its own definition in the container.
    single<LocalTools> {
        LocalTools(
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
        )
    }
    single<UpdateChecker> { UpdateChecker(get()) }
    // A single AppScope instance is shared by every service that injects it, including
    // BackgroundTaskManager.
    single<AppScope> { AppScope() }
    // The emoji data is loaded once, on first request, and the resulting object is reused rather
    // than reloaded.
    single<EmojiData> { EmojiUtils.loadEmoji(get()) }
    single<TTSManager> { TTSManager(get()) }
    // The implementation is registered only under the CustomTtsState interface, so callers must
    // request the interface; a lookup for CustomTtsStateImpl itself finds no definition.
    single<CustomTtsState> {
        CustomTtsStateImpl(get(), get())
    }
    single<AILoggingManager> { AILoggingManager() }
    single<AgentTaskScheduler> { AgentTaskScheduler(get()) }
    single<PlannerFacade> { PlannerFacade(get(), get(), get(), get()) }
    // The voice-communication usage and speech content type tell Android to route and focus this
    // audio as call speech rather than media playback, which fits its use by VoiceCallManager.
    single<TtsController> {
        TtsController(
            context = get(),
            ttsManager = get(),
            audioAttributes = androidx.media3.common.AudioAttributes.Builder()
                .setUsage(androidx.media3.common.C.USAGE_VOICE_COMMUNICATION)
                .setContentType(androidx.media3.common.C.AUDIO_CONTENT_TYPE_SPEECH)
                .build(),
        )
    }
    single<ASRManager> { ASRManager() }
    // VoiceCallManager depends on ChatService, which is declared further down. Because get() runs
    // only when this singleton is first created, the later declaration still resolves.
    single<VoiceCallManager> {
        VoiceCallManager(
            context = get(),
            chatService = get(),
            ttsController = get(),
            asrManager = get(),
            settingsStore = get(),
            customTtsState = get(),
            callRecordRepository = get(),
        )
    }
    single<WakeWordModelManager> { WakeWordModelManager(get(), get()) }
    single<SenseVoiceModelManager> { SenseVoiceModelManager(get(), get()) }
    single<VoiceMessagePlayer> { VoiceMessagePlayer(get(), get()) }
    single<PrinterManager> { PrinterManager(get(), get()) }
    single<PrintTaskManager> { PrintTaskManager(get(), get(), get(), get()) }
    // singleOf takes a constructor reference and lets Koin fill every constructor parameter by
    // type, so no get() list has to be kept in step with the constructor.
    singleOf(::TemporaryChatSessionRegistry)
    singleOf(::ChatService)
    single<RadioAudioFileStore> { RadioAudioFileStore(get()) }
    single<RadioAudioGenerationExecutor> {
        RadioAudioGenerationExecutor(get(), get(), get(), get(), get())
    }
    // The explicit get<AppScope>() fixes the type requested for the coroutine-scope parameter, so
    // the shared AppScope singleton is used instead of relying on type inference.
    single<BackgroundTaskManager> {
        // The coroutine scope is resolved from the AppScope definition
        BackgroundTaskManager(get(), get(), get<AppScope>(), get())
    }
    single<RadioAudioGenerator> { RadioAudioGenerator(get(), get()) }
    single<RadioRepository> { RadioRepository(get(), get(), get(), get()) }
    single<MediaPlaybackController> { MediaPlaybackController(get()) }
    // The explicit type argument ensures the shared MediaPlaybackController singleton is the
    // object passed in that position.
    single<RadioService> {
        // MediaPlaybackController serves as the radio playback hook
        RadioService(get(), get(), get(), get(), get<MediaPlaybackController>(), get())
    }

    // WorkManager Workers
    workerOf(::BackupWorker)
    // Each workerOf registers a factory for its worker class, so Koin's WorkManager integration
    // can build the worker with its constructor dependencies injected from this module.
    workerOf(::DiaryWorker)
    workerOf(::DiarySchedulerWorker)
    workerOf(::AgentTaskWorker)
    workerOf(::MemoryConsolidationWorker)
    workerOf(::RadioAudioCleanupWorker)
}
