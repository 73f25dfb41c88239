/*
 * Registers the app's repositories and retrieval services as Koin singletons, so each type is
 * built once per Koin context and shared by everything that injects it. Each get() is resolved by
 * the parameter type it fills, so every needed type must be defined in some loaded module. The two
 * service lines also bind shared interface types to the same instances.
 */
package me.quanebex.rikkahub.di

import me.quanebex.rikkahub.core.data.ai.RerankService
import me.quanebex.rikkahub.core.data.db.repository.GenMediaRepository
import me.quanebex.rikkahub.core.data.repository.AgentMonitorTaskRepository
import me.quanebex.rikkahub.core.data.repository.AgentTaskRepository
import me.quanebex.rikkahub.core.data.repository.AppLockRepository
import me.quanebex.rikkahub.core.data.repository.AssistantExtendedStateRepository
import me.quanebex.rikkahub.core.data.repository.BackgroundTaskRepository
import me.quanebex.rikkahub.core.data.repository.CallRecordRepository
import me.quanebex.rikkahub.core.data.repository.ConversationRepository
import me.quanebex.rikkahub.core.data.repository.DiaryRepository
import me.quanebex.rikkahub.core.data.repository.FavoriteRepository
import me.quanebex.rikkahub.core.data.repository.MemoryRepository
import me.quanebex.rikkahub.core.data.repository.MilestoneRepository
import me.quanebex.rikkahub.core.data.repository.UserDeviceStateRepository
import me.quanebex.rikkahub.data.ai.rag.EmbeddingService
import me.quanebex.rikkahub.data.ai.rag.RerankServiceImpl
import me.quanebex.rikkahub.data.db.AppDatabase
import me.quanebex.rikkahub.discover.repo.BookRepository
import me.quanebex.rikkahub.discover.repo.ScheduleRepository
import org.koin.dsl.module

val repositoryModule = module {
    // Only the second argument is pinned to AppDatabase. The other eight are inferred from the
    // constructor's parameter types.
    single {
        ConversationRepository(
            get(),
            get<AppDatabase>(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
        )
    }

    single { EmbeddingService(get(), get()) }
    // Resolves the core interface to the already-created rag EmbeddingService, so both lookups
    // return one object instead of two separate instances.
    single<me.quanebex.rikkahub.core.data.ai.EmbeddingService> { get<EmbeddingService>() }
    single { RerankServiceImpl(get(), get()) }
    // Same aliasing as above: asking for the core RerankService yields the single
    // RerankServiceImpl instance.
    single<me.quanebex.rikkahub.core.data.ai.RerankService> { get<RerankServiceImpl>() }

    single {
        MemoryRepository(
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
        )
    }
    // Koin builds a single lazily on first lookup, so a missing one-argument dependency here fails
    // only when that repository is first requested.
    single { GenMediaRepository(get()) }
    single { DiaryRepository(get()) }
    single { ScheduleRepository(get()) }
    single { AgentTaskRepository(get()) }
    single { BookRepository(get()) }
    single { AssistantExtendedStateRepository(get()) }
    single { MilestoneRepository(get()) }
    single { UserDeviceStateRepository(get()) }
    single { AgentMonitorTaskRepository(get()) }
    single { FavoriteRepository(get()) }
    single { AppLockRepository(get()) }
    single { CallRecordRepository(get()) }
    single { BackgroundTaskRepository(get()) }
}
