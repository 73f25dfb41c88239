/*
 * Provides the Room database and each of its DAOs to Koin, so repositories and services receive
 * DAOs by type. The database is built once, on first request.
 */
package me.quanebex.rikkahub.di

import androidx.room.Room
import me.quanebex.rikkahub.core.data.db.DbTransactionRunner
import me.quanebex.rikkahub.core.data.repository.ProfileHistoryRepository
import me.quanebex.rikkahub.data.db.AppDatabase
import me.quanebex.rikkahub.data.db.RoomTransactionRunner
import org.koin.dsl.module

/**
 * Koin builds this database on first request and hands the same instance to every DAO binding
 * below. The file name "app_database.db" is the on-disk identity, so renaming it opens a new,
 * empty database. Only MIGRATION_35_36 is registered, and Room needs a chain of migrations from
 * whatever schema version it finds on disk.
 */
val dataModule = module {
    single<AppDatabase> { Room.databaseBuilder(get(), AppDatabase::class.java, "app_database.db").addMigrations(AppDatabase.MIGRATION_35_36).build() }
    // This is bound under the DbTransactionRunner interface, so callers ask for that type. It
    // wraps the same AppDatabase singleton, so its transactions cover the DAOs below.
    single<DbTransactionRunner> { RoomTransactionRunner(get()) }
    // Each DAO is a singleton bound by its own return type. The explicit get<AppDatabase>() makes
    // every DAO come from the one database above.
    single { get<AppDatabase>().conversationDao() }
    single { get<AppDatabase>().chatMessageDao() }
    single { get<AppDatabase>().memoryDao() }
    single { get<AppDatabase>().genMediaDao() }
    single { get<AppDatabase>().chatEpisodeDao() }
    single { get<AppDatabase>().embeddingCacheDao() }
    single { get<AppDatabase>().dailyActivityDao() }
    single { get<AppDatabase>().agentDiaryDao() }
    single { get<AppDatabase>().scheduleDao() }
    single { get<AppDatabase>().agentTaskDao() }
    single { get<AppDatabase>().chatSegmentDao() }
    single { get<AppDatabase>().tokenUsageDao() }
    single { get<AppDatabase>().bookDao() }
    single { get<AppDatabase>().assistantExtendedStateDao() }
    single { get<AppDatabase>().milestoneDao() }
    single { get<AppDatabase>().userDeviceStateDao() }
    single { get<AppDatabase>().agentMonitorTaskDao() }
    single { get<AppDatabase>().favoriteDao() }
    single { get<AppDatabase>().profileHistoryDao() }
    single { get<AppDatabase>().appLockDao() }
    single { get<AppDatabase>().radioChannelDao() }
    single { get<AppDatabase>().radioEpisodeDao() }
    single { get<AppDatabase>().radioAudioAssetDao() }
    single { get<AppDatabase>().radioEpisodeDeletionLogDao() }
    single { get<AppDatabase>().callRecordDao() }
    single { get<AppDatabase>().backgroundTaskDao() }
    single { get<AppDatabase>().scheduleEventDao() }
    // The one repository repositoryModule does not list.
    single { ProfileHistoryRepository(get()) }
}
