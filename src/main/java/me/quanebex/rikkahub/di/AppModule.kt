/*
 * Registers the app's shared services with Koin so other code can receive them by type instead of
 * building them. Each single entry builds one instance per Koin container, and each get() inside a
 * definition looks up another registered type. The worker entries let WorkManager background jobs
 * get their dependencies the same way.
 */
package me.quanebex.rikkahub.di

import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import me.quanebex.asr.provider.ASRManager
import me.quanebex.highlight.Highlighter
import me.quanebex.rikkahub.AppScope
import me.quanebex.rikkahub.common.jsonInstant
import me.quanebex.rikkahub.data.ai.AILoggingManager
import me.quanebex.rikkahub.data.ai.tools.LocalTools
import me.quanebex.rikkahub.service.AgentTaskScheduler
import me.quanebex.rikkahub.service.AgentTaskWorker
import me.quanebex.rikkahub.service.BackupWorker
import me.quanebex.rikkahub.service.ChatService
import me.quanebex.rikkahub.service.DiarySchedulerWorker
import me.quanebex.rikkahub.service.DiaryWorker
import me.quanebex.rikkahub.service.MemoryConsolidationWorker
import me.quanebex.rikkahub.service.voice.SenseVoiceModelManager
import me.quanebex.rikkahub.service.voice.VoiceCallManager
import me.quanebex.rikkahub.service.voice.VoiceMessagePlayer
import me.quanebex.rikkahub.service.voice.WakeWordModelManager
import me.quanebex.rikkahub.ui.hooks.CustomTtsState
import me.quanebex.rikkahub.ui.hooks.CustomTtsStateImpl
import me.quanebex.rikkahub.utils.EmojiUtils
import me.quanebex.rikkahub.utils.UpdateChecker
import me.quanebex.tts.controller.TtsController
import me.quanebex.tts.provider.TTSManager
import org.koin.androidx.workmanager.dsl.worker
import org.koin.core.module.dsl.singleOf
import org.koin.dsl.module

val appModule = module {
    single { jsonInstant }
    single { Highlighter(get()) }
    // Each of the fifteen get() calls is resolved from the type of the constructor parameter in
    // its position, so every one of those types must have its own registration.
    single { LocalTools(get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get()) }
    single { UpdateChecker(get()) }
    single { AppScope() }
    single { EmojiUtils.loadEmoji(get()) }
    single { TTSManager(get()) }
    // Bound to the CustomTtsState interface, so code must ask for the interface; a lookup for
    // CustomTtsStateImpl itself would find no definition.
    single<CustomTtsState> { CustomTtsStateImpl(get(), get()) }
    single { AILoggingManager() }
    single { AgentTaskScheduler(get()) }
    single {
        TtsController(
            get(),
            get(),
            AudioAttributes.Builder()
                .setUsage(C.USAGE_VOICE_COMMUNICATION)
                .setContentType(C.AUDIO_CONTENT_TYPE_SPEECH)
                .build()
        )
    }
    single { ASRManager() }
    single { VoiceCallManager(get(), get(), get(), get(), get(), get()) }
    single { WakeWordModelManager(get(), get()) }
    single { SenseVoiceModelManager(get(), get()) }
    single { VoiceMessagePlayer(get()) }
    // singleOf reads ChatService's constructor and resolves every parameter by type, without a
    // hand-written get() for each.
    singleOf(::ChatService)
    // Koin builds these workers only when WorkManager runs them, and only if WorkManager uses
    // Koin's worker factory.
    worker { BackupWorker(get(), get()) }
    worker { DiaryWorker(get(), get()) }
    worker { DiarySchedulerWorker(get(), get()) }
    worker { AgentTaskWorker(get(), get()) }
    worker { MemoryConsolidationWorker(get(), get()) }
}
