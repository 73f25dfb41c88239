/*
 * The app's Room database. There is no annotation processor in this build: the schema (version
 * 36, every table, its validation and the DAO instances) is written out in AppDatabase_Impl, which
 * Room finds by name when the database is built.
 */
package me.quanebex.rikkahub.data.db

import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import me.quanebex.rikkahub.core.data.db.dao.AgentDiaryDAO
import me.quanebex.rikkahub.core.data.db.dao.AgentMonitorTaskDAO
import me.quanebex.rikkahub.core.data.db.dao.AgentTaskDAO
import me.quanebex.rikkahub.core.data.db.dao.AppLockDAO
import me.quanebex.rikkahub.core.data.db.dao.AssistantExtendedStateDAO
import me.quanebex.rikkahub.core.data.db.dao.BackgroundTaskDao
import me.quanebex.rikkahub.core.data.db.dao.BookDAO
import me.quanebex.rikkahub.core.data.db.dao.CallRecordDao
import me.quanebex.rikkahub.core.data.db.dao.ChatEpisodeDAO
import me.quanebex.rikkahub.core.data.db.dao.ChatMessageDAO
import me.quanebex.rikkahub.core.data.db.dao.ChatSegmentDAO
import me.quanebex.rikkahub.core.data.db.dao.ConversationDAO
import me.quanebex.rikkahub.core.data.db.dao.DailyActivityDAO
import me.quanebex.rikkahub.core.data.db.dao.EmbeddingCacheDAO
import me.quanebex.rikkahub.core.data.db.dao.FavoriteDAO
import me.quanebex.rikkahub.core.data.db.dao.GenMediaDAO
import me.quanebex.rikkahub.core.data.db.dao.MemoryDAO
import me.quanebex.rikkahub.core.data.db.dao.MilestoneDAO
import me.quanebex.rikkahub.core.data.db.dao.ProfileHistoryDAO
import me.quanebex.rikkahub.core.data.db.dao.RadioAudioAssetDao
import me.quanebex.rikkahub.core.data.db.dao.RadioChannelDao
import me.quanebex.rikkahub.core.data.db.dao.RadioEpisodeDao
import me.quanebex.rikkahub.core.data.db.dao.RadioEpisodeDeletionLogDao
import me.quanebex.rikkahub.core.data.db.dao.ScheduleDAO
import me.quanebex.rikkahub.core.data.db.dao.ScheduleEventDAO
import me.quanebex.rikkahub.core.data.db.dao.TokenUsageDAO
import me.quanebex.rikkahub.core.data.db.dao.UserDeviceStateDAO

/**
 * With no annotation processor, each abstract DAO getter added here also needs its override in
 * AppDatabase_Impl, and the schema version there must change together with any migration added
 * below.
 */
abstract class AppDatabase : RoomDatabase() {
    abstract fun conversationDao(): ConversationDAO
    abstract fun chatMessageDao(): ChatMessageDAO
    abstract fun memoryDao(): MemoryDAO
    abstract fun genMediaDao(): GenMediaDAO
    abstract fun chatEpisodeDao(): ChatEpisodeDAO
    abstract fun embeddingCacheDao(): EmbeddingCacheDAO
    abstract fun dailyActivityDao(): DailyActivityDAO
    abstract fun agentDiaryDao(): AgentDiaryDAO
    abstract fun scheduleDao(): ScheduleDAO
    abstract fun agentTaskDao(): AgentTaskDAO
    abstract fun chatSegmentDao(): ChatSegmentDAO
    abstract fun tokenUsageDao(): TokenUsageDAO
    abstract fun bookDao(): BookDAO
    abstract fun assistantExtendedStateDao(): AssistantExtendedStateDAO
    abstract fun milestoneDao(): MilestoneDAO
    abstract fun userDeviceStateDao(): UserDeviceStateDAO
    abstract fun agentMonitorTaskDao(): AgentMonitorTaskDAO
    abstract fun favoriteDao(): FavoriteDAO
    abstract fun profileHistoryDao(): ProfileHistoryDAO
    abstract fun appLockDao(): AppLockDAO
    abstract fun radioChannelDao(): RadioChannelDao
    abstract fun radioEpisodeDao(): RadioEpisodeDao
    abstract fun radioAudioAssetDao(): RadioAudioAssetDao
    abstract fun radioEpisodeDeletionLogDao(): RadioEpisodeDeletionLogDao
    abstract fun callRecordDao(): CallRecordDao
    abstract fun backgroundTaskDao(): BackgroundTaskDao
    abstract fun scheduleEventDao(): ScheduleEventDAO

    /**
     * Room applies a migration only when it is passed to the database builder and the file's
     * stored version is the migration's start version. Opening a version-35 file at 36 runs
     * MIGRATION_35_36 once, before any DAO touches the tables.
     */
    companion object {
        /** 36: a conversation keeps one episode per archived chunk, so its episode index is no longer unique. */
        val MIGRATION_35_36 = Migration(35, 36) {
            // Dropping first is needed because CREATE INDEX IF NOT EXISTS does nothing when an
            // index of that name already exists. Without the drop, the old unique index would
            // stay, and a second episode for the same conversation would still fail its insert. IF
            // EXISTS lets this step pass on a file where the index is absent.
            it.execSQL("DROP INDEX IF EXISTS `index_ChatEpisodeEntity_conversation_id`")
            // Same name and column as before, without UNIQUE. Room's schema check compares each
            // index's name, columns and uniqueness with what AppDatabase_Impl expects at version
            // 36, so this line must match that exactly or opening the database fails validation.
            // Example: after it, two ChatEpisodeEntity rows with conversation_id 7 can both be
            // inserted.
            it.execSQL("CREATE INDEX IF NOT EXISTS `index_ChatEpisodeEntity_conversation_id` ON `ChatEpisodeEntity` (`conversation_id`)")
        }
    }
}
