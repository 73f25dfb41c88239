/*
 * Connects the app's Room database object to its SQLite file. It builds DAO implementations when
 * first asked for, supplies the open delegate that Room drives while opening the file, and names
 * the tables that change tracking and bulk clearing cover. On a new file Room runs createAllTables
 * and then onCreate. On an older file Room runs the supplied migrations between onPreMigrate and
 * onPostMigrate, and onValidateSchema checks what they left behind. onOpen runs on each opened
 * connection: it turns foreign keys on before it starts the invalidation tracker, so the delete
 * rules declared in the tables are enforced.
 */
package me.quanebex.rikkahub.data.db

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import me.quanebex.rikkahub.core.data.db.dao.AgentDiaryDAO
import me.quanebex.rikkahub.core.data.db.dao.AgentDiaryDAO_Impl
import me.quanebex.rikkahub.core.data.db.dao.AgentMonitorTaskDAO
import me.quanebex.rikkahub.core.data.db.dao.AgentMonitorTaskDAO_Impl
import me.quanebex.rikkahub.core.data.db.dao.AgentTaskDAO
import me.quanebex.rikkahub.core.data.db.dao.AgentTaskDAO_Impl
import me.quanebex.rikkahub.core.data.db.dao.AppLockDAO
import me.quanebex.rikkahub.core.data.db.dao.AppLockDAO_Impl
import me.quanebex.rikkahub.core.data.db.dao.RadioChannelDao
import me.quanebex.rikkahub.core.data.db.dao.RadioChannelDao_Impl
import me.quanebex.rikkahub.core.data.db.dao.RadioEpisodeDao
import me.quanebex.rikkahub.core.data.db.dao.RadioEpisodeDao_Impl
import me.quanebex.rikkahub.core.data.db.dao.RadioAudioAssetDao
import me.quanebex.rikkahub.core.data.db.dao.RadioAudioAssetDao_Impl
import me.quanebex.rikkahub.core.data.db.dao.RadioEpisodeDeletionLogDao
import me.quanebex.rikkahub.core.data.db.dao.RadioEpisodeDeletionLogDao_Impl
import me.quanebex.rikkahub.core.data.db.dao.CallRecordDao
import me.quanebex.rikkahub.core.data.db.dao.CallRecordDao_Impl
import me.quanebex.rikkahub.core.data.db.dao.BackgroundTaskDao
import me.quanebex.rikkahub.core.data.db.dao.BackgroundTaskDao_Impl
import me.quanebex.rikkahub.core.data.db.dao.ScheduleEventDAO
import me.quanebex.rikkahub.core.data.db.dao.ScheduleEventDAO_Impl
import me.quanebex.rikkahub.core.data.db.dao.AssistantExtendedStateDAO
import me.quanebex.rikkahub.core.data.db.dao.AssistantExtendedStateDAO_Impl
import me.quanebex.rikkahub.core.data.db.dao.BookDAO
import me.quanebex.rikkahub.core.data.db.dao.BookDAO_Impl
import me.quanebex.rikkahub.core.data.db.dao.ChatEpisodeDAO
import me.quanebex.rikkahub.core.data.db.dao.ChatEpisodeDAO_Impl
import me.quanebex.rikkahub.core.data.db.dao.ChatMessageDAO
import me.quanebex.rikkahub.core.data.db.dao.ChatMessageDAO_Impl
import me.quanebex.rikkahub.core.data.db.dao.ChatSegmentDAO
import me.quanebex.rikkahub.core.data.db.dao.ChatSegmentDAO_Impl
import me.quanebex.rikkahub.core.data.db.dao.ConversationDAO
import me.quanebex.rikkahub.core.data.db.dao.ConversationDAO_Impl
import me.quanebex.rikkahub.core.data.db.dao.DailyActivityDAO
import me.quanebex.rikkahub.core.data.db.dao.DailyActivityDAO_Impl
import me.quanebex.rikkahub.core.data.db.dao.EmbeddingCacheDAO
import me.quanebex.rikkahub.core.data.db.dao.EmbeddingCacheDAO_Impl
import me.quanebex.rikkahub.core.data.db.dao.FavoriteDAO
import me.quanebex.rikkahub.core.data.db.dao.FavoriteDAO_Impl
import me.quanebex.rikkahub.core.data.db.dao.GenMediaDAO
import me.quanebex.rikkahub.core.data.db.dao.GenMediaDAO_Impl
import me.quanebex.rikkahub.core.data.db.dao.MemoryDAO
import me.quanebex.rikkahub.core.data.db.dao.MemoryDAO_Impl
import me.quanebex.rikkahub.core.data.db.dao.MilestoneDAO
import me.quanebex.rikkahub.core.data.db.dao.MilestoneDAO_Impl
import me.quanebex.rikkahub.core.data.db.dao.ProfileHistoryDAO
import me.quanebex.rikkahub.core.data.db.dao.ProfileHistoryDAO_Impl
import me.quanebex.rikkahub.core.data.db.dao.ScheduleDAO
import me.quanebex.rikkahub.core.data.db.dao.ScheduleDAO_Impl
import me.quanebex.rikkahub.core.data.db.dao.TokenUsageDAO
import me.quanebex.rikkahub.core.data.db.dao.TokenUsageDAO_Impl
import me.quanebex.rikkahub.core.data.db.dao.UserDeviceStateDAO
import me.quanebex.rikkahub.core.data.db.dao.UserDeviceStateDAO_Impl
import kotlin.reflect.KClass

/**
 * This is the concrete database for AppDatabase. It creates each DAO on demand, creates and
 * validates the version-36 schema, and lists the tables that observers and clearAllTables act on.
 * Every table name appears in createAllTables, dropAllTables, onValidateSchema,
 * createInvalidationTracker and clearAllTables, so adding or renaming a table means changing all
 * five together.
 */
@Suppress("UNCHECKED_CAST", "LocalVariableName", "ClassName")
public class AppDatabase_Impl : AppDatabase() {
  /**
   * Kotlin's default lazy is synchronized. The first call to conversationDao() builds
   * ConversationDAO_Impl once, and every later call on this database object returns that same
   * instance. A DAO that is never requested is never built, so the number of lazy fields has no
   * cost at startup.
   */
  private val _conversationDAO: Lazy<ConversationDAO> = lazy {
    ConversationDAO_Impl(this)
  }

  /**
   * The same build-at-most-once pattern applies here. Each implementation is handed this database
   * object itself, so all DAOs below work through one database instance rather than one of their
   * own.
   */
  private val _chatMessageDAO: Lazy<ChatMessageDAO> = lazy {
    ChatMessageDAO_Impl(this)
  }

  /**
   * Built only on the first call to memoryDao(); after that the cached instance is returned.
   */
  private val _memoryDAO: Lazy<MemoryDAO> = lazy {
    MemoryDAO_Impl(this)
  }

  private val _genMediaDAO: Lazy<GenMediaDAO> = lazy {
    GenMediaDAO_Impl(this)
  }

  private val _chatEpisodeDAO: Lazy<ChatEpisodeDAO> = lazy {
    ChatEpisodeDAO_Impl(this)
  }

  /**
   * Only the first call to embeddingCacheDao() builds this implementation; later calls reuse it.
   */
  private val _embeddingCacheDAO: Lazy<EmbeddingCacheDAO> = lazy {
    EmbeddingCacheDAO_Impl(this)
  }

  private val _dailyActivityDAO: Lazy<DailyActivityDAO> = lazy {
    DailyActivityDAO_Impl(this)
  }

  private val _agentDiaryDAO: Lazy<AgentDiaryDAO> = lazy {
    AgentDiaryDAO_Impl(this)
  }

  private val _scheduleDAO: Lazy<ScheduleDAO> = lazy {
    ScheduleDAO_Impl(this)
  }

  /**
   * Built once on the first call to agentTaskDao(), like the other DAO fields.
   */
  private val _agentTaskDAO: Lazy<AgentTaskDAO> = lazy {
    AgentTaskDAO_Impl(this)
  }

  private val _chatSegmentDAO: Lazy<ChatSegmentDAO> = lazy {
    ChatSegmentDAO_Impl(this)
  }

  private val _tokenUsageDAO: Lazy<TokenUsageDAO> = lazy {
    TokenUsageDAO_Impl(this)
  }

  private val _bookDAO: Lazy<BookDAO> = lazy {
    BookDAO_Impl(this)
  }

  /**
   * Built once on the first call to assistantExtendedStateDao(), following the same lazy rule.
   */
  private val _assistantExtendedStateDAO: Lazy<AssistantExtendedStateDAO> = lazy {
    AssistantExtendedStateDAO_Impl(this)
  }

  private val _milestoneDAO: Lazy<MilestoneDAO> = lazy {
    MilestoneDAO_Impl(this)
  }

  private val _userDeviceStateDAO: Lazy<UserDeviceStateDAO> = lazy {
    UserDeviceStateDAO_Impl(this)
  }

  private val _agentMonitorTaskDAO: Lazy<AgentMonitorTaskDAO> = lazy {
    AgentMonitorTaskDAO_Impl(this)
  }

  private val _favoriteDAO: Lazy<FavoriteDAO> = lazy {
    FavoriteDAO_Impl(this)
  }

  private val _profileHistoryDAO: Lazy<ProfileHistoryDAO> = lazy {
    ProfileHistoryDAO_Impl(this)
  }

  private val _appLockDAO: Lazy<AppLockDAO> = lazy {
    AppLockDAO_Impl(this)
  }

  /**
   * The radio DAOs are four separate lazy fields, so using one radio DAO does not build the other
   * three.
   */
  private val _radioChannelDao: Lazy<RadioChannelDao> = lazy {
    RadioChannelDao_Impl(this)
  }

  private val _radioEpisodeDao: Lazy<RadioEpisodeDao> = lazy {
    RadioEpisodeDao_Impl(this)
  }

  private val _radioAudioAssetDao: Lazy<RadioAudioAssetDao> = lazy {
    RadioAudioAssetDao_Impl(this)
  }

  private val _radioEpisodeDeletionLogDao: Lazy<RadioEpisodeDeletionLogDao> = lazy {
    RadioEpisodeDeletionLogDao_Impl(this)
  }

  /**
   * Built once on the first call to callRecordDao().
   */
  private val _callRecordDao: Lazy<CallRecordDao> = lazy {
    CallRecordDao_Impl(this)
  }

  private val _backgroundTaskDao: Lazy<BackgroundTaskDao> = lazy {
    BackgroundTaskDao_Impl(this)
  }

  /**
   * The field is spelled with Dao, while the type it holds is ScheduleEventDAO. Only
   * scheduleEventDao() reads this field.
   */
  private val _scheduleEventDao: Lazy<ScheduleEventDAO> = lazy {
    ScheduleEventDAO_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // 36 is the schema version. On open, the hash stored in room_master_table is compared with the
    // first string and then with the second, legacy, string; matching neither makes Room reject
    // the file. Any change to a column, index or key needs a new version, a new hash and a
    // migration for files already on disk.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(36,
        "c44f8464508fffb95a8962d9afe771a6", "c44f8464508fffb95a8962d9afe771a6") {
      // Runs when the file has no tables yet, before onCreate. Every statement uses IF NOT EXISTS,
      // so a table or index that already exists is left unchanged and is not inspected here; only
      // onValidateSchema catches a table of a different shape. The column text here, the expected
      // maps in onValidateSchema and the entity classes must agree, because validation reads the
      // file back and compares it with those maps.
      public override fun createAllTables(connection: SQLiteConnection) {
        // id is TEXT, so callers supply the keys and SQLite generates none. Most later columns are
        // NOT NULL with a DEFAULT. SQLite's ALTER TABLE ADD COLUMN accepts a NOT NULL column only
        // when it has a non-null default. An INSERT that leaves such a column out gets the
        // default, for example is_pinned 0, suggestions '[]' and truncate_index -1. assistant_id
        // defaults to one fixed id string.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `ConversationEntity` (`id` TEXT NOT NULL, `assistant_id` TEXT NOT NULL DEFAULT '0950e2dc-9bd5-4801-afa3-aa887aa36b4e', `title` TEXT NOT NULL, `nodes` TEXT NOT NULL, `create_at` INTEGER NOT NULL, `update_at` INTEGER NOT NULL, `truncate_index` INTEGER NOT NULL DEFAULT -1, `last_archived_message_time` INTEGER NOT NULL DEFAULT 0, `suggestions` TEXT NOT NULL DEFAULT '[]', `is_pinned` INTEGER NOT NULL DEFAULT 0, `is_consolidated` INTEGER NOT NULL DEFAULT 0, `enabled_mode_ids` TEXT NOT NULL DEFAULT '[]', `context_summary` TEXT NOT NULL DEFAULT '', `context_summary_up_to_index` INTEGER NOT NULL DEFAULT -1, `last_summarized_message_time` INTEGER NOT NULL DEFAULT 0, `last_summarized_message_id` TEXT NOT NULL DEFAULT '', `last_prune_time` INTEGER NOT NULL DEFAULT 0, `last_prune_message_count` INTEGER NOT NULL DEFAULT 0, `last_refresh_time` INTEGER NOT NULL DEFAULT 0, `segment_failure_count` INTEGER NOT NULL DEFAULT 0, `is_virtual` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`id`))")
        // SQLite can use the leftmost prefix of a composite index. This index therefore serves
        // lookups on assistant_id alone, on assistant_id with is_pinned, and on all three columns.
        // Within each (assistant_id, is_pinned) pair, its entries are ordered by update_at, which
        // can spare a sort.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_ConversationEntity_assistant_id_is_pinned_update_at` ON `ConversationEntity` (`assistant_id`, `is_pinned`, `update_at`)")
        // This index walks one assistant's rows in update_at order whatever their is_pinned value.
        // The three-column index above cannot do that, because is_pinned sits between assistant_id
        // and update_at in it.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_ConversationEntity_assistant_id_update_at` ON `ConversationEntity` (`assistant_id`, `update_at`)")
        // INTEGER PRIMARY KEY AUTOINCREMENT makes id the rowid, and SQLite never hands out the id
        // of a deleted row again: after ids 1 to 5, deleting 5 still gives 6 to the next insert.
        // keywords and embedding may be NULL. embedding_model_id is nullable but defaults to '':
        // an insert that leaves it out stores an empty string, while an explicit NULL stays NULL.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `MemoryEntity` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `assistant_id` TEXT NOT NULL, `content` TEXT NOT NULL, `keywords` TEXT, `embedding` BLOB, `embedding_model_id` TEXT DEFAULT '', `type` INTEGER NOT NULL DEFAULT 0, `last_accessed_at` INTEGER NOT NULL DEFAULT 0, `created_at` INTEGER NOT NULL DEFAULT 0)")
        // All four non-key columns are NOT NULL with no default, so every insert must give path,
        // model_id, prompt and create_at. id is assigned the same way as in MemoryEntity.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `GenMediaEntity` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `path` TEXT NOT NULL, `model_id` TEXT NOT NULL, `prompt` TEXT NOT NULL, `create_at` INTEGER NOT NULL)")
        // Uses the same nullable keywords, embedding and embedding_model_id columns as
        // MemoryEntity. start_time and end_time have no default and must be supplied. significance
        // defaults to 5 and conversation_id to ''. conversation_id has no foreign key, so deleting
        // a conversation row leaves its episodes in place.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `ChatEpisodeEntity` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `assistant_id` TEXT NOT NULL, `content` TEXT NOT NULL, `keywords` TEXT, `embedding` BLOB, `embedding_model_id` TEXT DEFAULT '', `start_time` INTEGER NOT NULL, `end_time` INTEGER NOT NULL, `last_accessed_at` INTEGER NOT NULL DEFAULT 0, `significance` INTEGER NOT NULL DEFAULT 5, `conversation_id` TEXT DEFAULT '')")
        // Lets SQLite find one assistant's episodes within an end_time range, or in end_time
        // order, without scanning the table.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_ChatEpisodeEntity_assistant_id_end_time` ON `ChatEpisodeEntity` (`assistant_id`, `end_time`)")
        // Not unique (since 36): a conversation archived in several chunks keeps one episode per chunk.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_ChatEpisodeEntity_conversation_id` ON `ChatEpisodeEntity` (`conversation_id`)")
        // memory_id and memory_type are plain integers with no foreign key. Deleting a row in
        // MemoryEntity or any other table therefore removes no cache rows at the database level.
        // Unlike in the other tables, embedding here is NOT NULL, so a cache row always holds a
        // vector.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `embedding_cache` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `memory_id` INTEGER NOT NULL, `memory_type` INTEGER NOT NULL, `model_id` TEXT NOT NULL, `embedding` BLOB NOT NULL, `created_at` INTEGER NOT NULL)")
        // Unique over (memory_id, memory_type, model_id). Memory 7 of type 0 can hold one vector
        // per model: a row for model A and a row for model B can both exist, but a second row for
        // 7, 0, A breaks the index. How an insert reacts then depends on the conflict strategy of
        // the DAO method that runs it.
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_embedding_cache_memory_id_memory_type_model_id` ON `embedding_cache` (`memory_id`, `memory_type`, `model_id`)")
        // date is the text primary key, so there is one row per distinct date string. A second
        // insert with the same string conflicts with the first instead of adding another row.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `daily_activity` (`date` TEXT NOT NULL, `message_count` INTEGER NOT NULL, `last_message_time` INTEGER NOT NULL, PRIMARY KEY(`date`))")
        // last_message_at is the only nullable column. generation_status defaults to the text
        // 'COMPLETED' and is_favorite to 0, so a row inserted without them counts as completed and
        // not a favorite.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `AgentDiaryEntity` (`id` TEXT NOT NULL, `assistant_id` TEXT NOT NULL, `content` TEXT NOT NULL, `images` TEXT NOT NULL, `date` TEXT NOT NULL, `created_at` INTEGER NOT NULL, `last_message_at` INTEGER, `is_favorite` INTEGER NOT NULL DEFAULT 0, `generation_status` TEXT NOT NULL DEFAULT 'COMPLETED', PRIMARY KEY(`id`))")
        // The two foreign keys are enforced only on connections where onOpen turned foreign_keys
        // on. Deleting a diary row deletes all of its comments (CASCADE). reply_to_id points back
        // into this same table: deleting comment A sets reply_to_id to NULL in each comment that
        // replied to A, which is why that column is nullable. ON UPDATE NO ACTION makes a change
        // to a parent's id fail while children still point at it.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `DiaryCommentEntity` (`id` TEXT NOT NULL, `diary_id` TEXT NOT NULL, `sender_id` TEXT NOT NULL, `reply_to_id` TEXT, `content` TEXT NOT NULL, `created_at` INTEGER NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`diary_id`) REFERENCES `AgentDiaryEntity`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`reply_to_id`) REFERENCES `DiaryCommentEntity`(`id`) ON UPDATE NO ACTION ON DELETE SET NULL )")
        // Indexes on the child columns of a foreign key let SQLite find a parent's children
        // directly when it applies CASCADE or SET NULL, instead of scanning the whole table for
        // each deleted parent.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_DiaryCommentEntity_diary_id` ON `DiaryCommentEntity` (`diary_id`)")
        // Used by the SET NULL step: when a comment is deleted, SQLite finds its replies through
        // this index.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_DiaryCommentEntity_reply_to_id` ON `DiaryCommentEntity` (`reply_to_id`)")
        // priority, urgency and difficulty default to 1. end_time, reminder_time and agent_task_id
        // are nullable. agent_task_id has no foreign key to agent_tasks, so deleting a task leaves
        // the stored value in place, and nothing checks that it exists.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `schedules` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT NOT NULL, `content` TEXT NOT NULL, `start_time` INTEGER NOT NULL, `end_time` INTEGER, `reminder_time` INTEGER, `priority` INTEGER NOT NULL DEFAULT 1, `urgency` INTEGER NOT NULL DEFAULT 1, `difficulty` INTEGER NOT NULL DEFAULT 1, `is_completed` INTEGER NOT NULL, `category` TEXT NOT NULL, `agent_task_id` INTEGER, `created_at` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL)")
        // repeat_interval and is_executed default to 0, and end_time and model may be NULL. No
        // index is declared, so a lookup by assistant_id or scheduled_time reads the whole table.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `agent_tasks` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `assistant_id` TEXT NOT NULL, `task_type` TEXT NOT NULL, `task_data` TEXT NOT NULL, `scheduled_time` INTEGER NOT NULL, `end_time` INTEGER, `repeat_interval` INTEGER NOT NULL DEFAULT 0, `is_executed` INTEGER NOT NULL DEFAULT 0, `created_at` INTEGER NOT NULL, `model` TEXT)")
        // conversation_id is NOT NULL here, unlike in ChatEpisodeEntity, and again has no foreign
        // key. recall_count defaults to 0, and keywords and embedding may be NULL. start_index and
        // end_index have no default and must be supplied.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `chat_segments` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `assistant_id` TEXT NOT NULL, `conversation_id` TEXT NOT NULL, `content` TEXT NOT NULL, `keywords` TEXT, `start_index` INTEGER NOT NULL, `end_index` INTEGER NOT NULL, `start_time` INTEGER NOT NULL, `end_time` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, `embedding` BLOB, `embedding_model_id` TEXT DEFAULT '', `recall_count` INTEGER NOT NULL DEFAULT 0)")
        // Unique on (conversation_id, start_time): one segment per start time within a
        // conversation. Segments of conversation c at start_time 1000 and 2000 can both exist, but
        // a second one at 1000 conflicts.
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_chat_segments_conversation_id_start_time` ON `chat_segments` (`conversation_id`, `start_time`)")
        // A single-column index on conversation_id, listed separately so that onValidateSchema
        // expects it by this name.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_chat_segments_conversation_id` ON `chat_segments` (`conversation_id`)")
        // Lets queries select segments by assistant_id without scanning the table.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_chat_segments_assistant_id` ON `chat_segments` (`assistant_id`)")
        // There is no unique key on (assistant_id, date), so the table allows several rows for the
        // same assistant and date. Each of the three token counts is NOT NULL with no default.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `token_usage` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `assistant_id` TEXT NOT NULL, `date` TEXT NOT NULL, `prompt_tokens` INTEGER NOT NULL, `completion_tokens` INTEGER NOT NULL, `cached_tokens` INTEGER NOT NULL)")
        // author, cover_path and assistant_id are nullable. title, file_path, category, created_at
        // and last_read_at must be given. id is assigned by AUTOINCREMENT.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `books` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT NOT NULL, `author` TEXT, `file_path` TEXT NOT NULL, `cover_path` TEXT, `category` TEXT NOT NULL, `assistant_id` TEXT, `created_at` INTEGER NOT NULL, `last_read_at` INTEGER NOT NULL)")
        // book_id is the primary key but not a foreign key, so there is at most one progress row
        // per book id. Deleting a books row leaves its progress row unless something else deletes
        // it. l1_summary is the only nullable column.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `book_progress` (`book_id` INTEGER NOT NULL, `last_position` INTEGER NOT NULL, `total_size` INTEGER NOT NULL, `chapter_index` INTEGER NOT NULL, `l1_summary` TEXT, `updated_at` INTEGER NOT NULL, PRIMARY KEY(`book_id`))")
        // The column names are camelCase, unlike most tables here, and the map in onValidateSchema
        // repeats them with the same case. There is one row per assistantId, and all eight columns
        // are NOT NULL text with no default.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `assistant_extended_state` (`assistantId` TEXT NOT NULL, `personality` TEXT NOT NULL, `appearance` TEXT NOT NULL, `preferences` TEXT NOT NULL, `diet` TEXT NOT NULL, `taboos` TEXT NOT NULL, `interactionHabits` TEXT NOT NULL, `relationships` TEXT NOT NULL, PRIMARY KEY(`assistantId`))")
        // time is stored as TEXT rather than as an integer. id is a text key supplied by the
        // caller, as in ConversationEntity.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `MilestoneEntity` (`id` TEXT NOT NULL, `assistant_id` TEXT NOT NULL, `time` TEXT NOT NULL, `label` TEXT NOT NULL, `description` TEXT NOT NULL, `created_at` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        // id is an INTEGER key without AUTOINCREMENT, so SQLite may reuse the id of the highest
        // deleted row, and a writer that always uses one id keeps a single row. latitude and
        // longitude are REAL and NOT NULL with no default, so a row must always carry numbers for
        // both.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `user_device_state` (`id` INTEGER NOT NULL, `foreground_app` TEXT NOT NULL, `foreground_app_name` TEXT NOT NULL, `is_screen_on` INTEGER NOT NULL, `today_duration_ms` INTEGER NOT NULL, `recent_actions` TEXT NOT NULL, `screen_context` TEXT NOT NULL, `app_session_start_ms` INTEGER NOT NULL, `continuous_session_start_ms` INTEGER NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `location_name` TEXT NOT NULL, `wifi_ssid` TEXT NOT NULL, `is_wifi_connected` INTEGER NOT NULL, `last_updated` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        // is_enabled defaults to 1, so a row inserted without it starts enabled, and pause_until
        // defaults to 0. The four text columns that describe the monitor must all be given.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `agent_monitor_tasks` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `assistant_id` TEXT NOT NULL, `monitor_name` TEXT NOT NULL, `data_requirements` TEXT NOT NULL, `conditions` TEXT NOT NULL, `actions` TEXT NOT NULL, `is_enabled` INTEGER NOT NULL DEFAULT 1, `pause_until` INTEGER NOT NULL DEFAULT 0, `created_at` INTEGER NOT NULL)")
        // Every non-key column is NOT NULL with no default, so each insert must fill all seven of
        // them.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `favorites` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `type` INTEGER NOT NULL, `content` TEXT NOT NULL, `sender_name` TEXT NOT NULL, `agent_name` TEXT NOT NULL, `user_nickname` TEXT NOT NULL, `message_time` INTEGER NOT NULL, `create_at` INTEGER NOT NULL)")
        // Deleting a ConversationEntity row cascades here. Through the foreign key of
        // chat_messages it then cascades on to the messages of each removed node, so with foreign
        // keys on, one delete clears a conversation's whole tree.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `chat_message_nodes` (`id` TEXT NOT NULL, `conversation_id` TEXT NOT NULL, `select_index` INTEGER NOT NULL, `order_index` INTEGER NOT NULL, `created_at` INTEGER NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`conversation_id`) REFERENCES `ConversationEntity`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        // Indexes the child column of the foreign key, so the cascade from ConversationEntity
        // finds the nodes directly.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_chat_message_nodes_conversation_id` ON `chat_message_nodes` (`conversation_id`)")
        // Walks one conversation's nodes in order_index order without a separate sort.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_chat_message_nodes_conversation_id_order_index` ON `chat_message_nodes` (`conversation_id`, `order_index`)")
        // Adding id after created_at gives a strict order even when two nodes share the same
        // created_at value.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_chat_message_nodes_conversation_id_created_at_id` ON `chat_message_nodes` (`conversation_id`, `created_at`, `id`)")
        // node_id references chat_message_nodes with CASCADE, so messages go when their node goes.
        // conversation_id is stored here too but has no foreign key, so a conversation delete
        // reaches these rows only through node_id. is_deleted defaults to 0.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `chat_messages` (`id` TEXT NOT NULL, `node_id` TEXT NOT NULL, `conversation_id` TEXT NOT NULL, `content_json` TEXT NOT NULL, `created_at` INTEGER NOT NULL, `order_index` INTEGER NOT NULL, `is_deleted` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`id`), FOREIGN KEY(`node_id`) REFERENCES `chat_message_nodes`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        // Indexes the child column of the foreign key, so a cascade from a deleted node does not
        // scan the messages table.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_chat_messages_node_id` ON `chat_messages` (`node_id`)")
        // Lets queries read a conversation's messages directly by conversation_id, without joining
        // through chat_message_nodes.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_chat_messages_conversation_id` ON `chat_messages` (`conversation_id`)")
        // The columns are camelCase, as in assistant_extended_state. oldValue and newValue are NOT
        // NULL with no default, so an absent value must still be stored as some text. batchId is a
        // plain integer with no key or foreign key of its own.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `profile_history` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `targetType` TEXT NOT NULL, `targetId` TEXT NOT NULL, `fieldKey` TEXT NOT NULL, `oldValue` TEXT NOT NULL, `newValue` TEXT NOT NULL, `batchId` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL)")
        // Both indexes start with (targetType, targetId). This one continues with batchId and the
        // next one with createdAt, so within one target each gives a different order.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_profile_history_targetType_targetId_batchId` ON `profile_history` (`targetType`, `targetId`, `batchId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_profile_history_targetType_targetId_createdAt` ON `profile_history` (`targetType`, `targetId`, `createdAt`)")
        // package_name is the text primary key, so there is at most one row per package.
        // pause_until defaults to 0. app_name, valid_time, unlock_condition, overlay_image_path
        // and emoji are nullable.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `app_locks` (`package_name` TEXT NOT NULL, `app_name` TEXT, `valid_time` TEXT, `unlock_condition` TEXT, `overlay_image_path` TEXT, `emoji` TEXT, `prompt_message` TEXT NOT NULL, `assistant_id` TEXT NOT NULL, `pause_until` INTEGER NOT NULL DEFAULT 0, `created_at` INTEGER NOT NULL, PRIMARY KEY(`package_name`))")
        // The radio, call record, background task and schedule event tables.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `radio_channels` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `description` TEXT NOT NULL, `cover` TEXT, `icon` TEXT DEFAULT NULL, `system_prompt` TEXT NOT NULL, `creator_id` TEXT NOT NULL, `sort_order` INTEGER NOT NULL, `status` TEXT NOT NULL, `created_at` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        // Lists the channels with one status in updated_at order.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_radio_channels_status_updated_at` ON `radio_channels` (`status`, `updated_at`)")
        // channel_id and creator_agent_id have no foreign keys, so deleting a channel leaves its
        // episodes. liked defaults to 0, and published_at is the only nullable column.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `radio_episodes` (`id` TEXT NOT NULL, `channel_id` TEXT NOT NULL, `title` TEXT NOT NULL, `content` TEXT NOT NULL, `creator_agent_id` TEXT NOT NULL, `status` TEXT NOT NULL, `visibility` TEXT NOT NULL, `created_at` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL, `published_at` INTEGER, `liked` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`id`))")
        // For a four-column index, SQLite uses the leading columns in order. A filter on
        // channel_id, status and visibility can use all of them and also get updated_at order. A
        // query that skips status can use only the channel_id part.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_radio_episodes_channel_id_status_visibility_updated_at` ON `radio_episodes` (`channel_id`, `status`, `visibility`, `updated_at`)")
        // Lists one creator's episodes in updated_at order.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_radio_episodes_creator_agent_id_updated_at` ON `radio_episodes` (`creator_agent_id`, `updated_at`)")
        // episode_id has no foreign key to radio_episodes. expires_at and task_id are the nullable
        // columns; the other ten must be given.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `radio_audio_assets` (`id` TEXT NOT NULL, `episode_id` TEXT NOT NULL, `file_path` TEXT NOT NULL, `provider_id` TEXT NOT NULL, `voice_id` TEXT NOT NULL, `duration_ms` INTEGER NOT NULL, `file_size` INTEGER NOT NULL, `status` TEXT NOT NULL, `content_hash` TEXT NOT NULL, `created_at` INTEGER NOT NULL, `expires_at` INTEGER, `task_id` TEXT, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_radio_audio_assets_episode_id` ON `radio_audio_assets` (`episode_id`)")
        // episode_id has no foreign key, so a log row is unaffected when its episode row is
        // deleted. channel_id is nullable here, although it is NOT NULL in radio_episodes.
        // requested_by_user is an INTEGER with no default.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `radio_episode_deletion_logs` (`id` TEXT NOT NULL, `episode_id` TEXT NOT NULL, `episode_title` TEXT NOT NULL, `channel_id` TEXT, `creator_agent_id` TEXT NOT NULL, `operator_id` TEXT NOT NULL, `operator_type` TEXT NOT NULL, `reason` TEXT NOT NULL, `requested_by_user` INTEGER NOT NULL, `deleted_at` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        // Finds the log rows for one episode id.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_radio_episode_deletion_logs_episode_id` ON `radio_episode_deletion_logs` (`episode_id`)")
        // Finds the log rows for one creator.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_radio_episode_deletion_logs_creator_agent_id` ON `radio_episode_deletion_logs` (`creator_agent_id`)")
        // forever and duration_ms default to 0, and initiator defaults to 'user'. start_time,
        // end_time, audio, connected_at, disconnected_at, end_reason, audio_expires_at and
        // last_heartbeat_at are nullable, so a row can be inserted without any of them.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `call_records` (`id` TEXT NOT NULL, `assistant_id` TEXT NOT NULL, `conversation_id` TEXT NOT NULL, `start_time` INTEGER, `end_time` INTEGER, `audio` TEXT, `create_time` INTEGER NOT NULL, `forever` INTEGER NOT NULL DEFAULT 0, `status` TEXT NOT NULL, `connected_at` INTEGER, `disconnected_at` INTEGER, `duration_ms` INTEGER NOT NULL DEFAULT 0, `end_reason` TEXT, `audio_expires_at` INTEGER, `initiator` TEXT NOT NULL DEFAULT 'user', `last_heartbeat_at` INTEGER, PRIMARY KEY(`id`))")
        // Lists one assistant's calls in create_time order.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_call_records_assistant_id_create_time` ON `call_records` (`assistant_id`, `create_time`)")
        // Finds the calls of one conversation; conversation_id has no foreign key.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_call_records_conversation_id` ON `call_records` (`conversation_id`)")
        // The table has 23 columns. Those that are NOT NULL with no default must all be given on
        // insert: id, task_type, ref_key, status, payload_json, completion_policy, callback_state,
        // callback_attempt_count, created_at, deadline_at and retry_count. None of its text id
        // columns has a foreign key.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `background_tasks` (`id` TEXT NOT NULL, `task_type` TEXT NOT NULL, `ref_key` TEXT NOT NULL, `status` TEXT NOT NULL, `payload_json` TEXT NOT NULL, `result_json` TEXT, `error_message` TEXT, `agent_id` TEXT, `conversation_id` TEXT, `source_turn_id` TEXT, `completion_policy` TEXT NOT NULL, `callback_state` TEXT NOT NULL, `callback_claimed_at` INTEGER, `callback_attempt_count` INTEGER NOT NULL, `callback_last_error` TEXT, `created_at` INTEGER NOT NULL, `started_at` INTEGER, `completed_at` INTEGER, `deadline_at` INTEGER NOT NULL, `retry_count` INTEGER NOT NULL, `execution_id` TEXT, `lease_expires_at` INTEGER, `progress_json` TEXT, PRIMARY KEY(`id`))")
        // Lets queries select tasks by status without scanning the table.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_background_tasks_status` ON `background_tasks` (`status`)")
        // ref_key is indexed but not unique, so several tasks may share one ref_key value.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_background_tasks_ref_key` ON `background_tasks` (`ref_key`)")
        // task_id is NOT NULL but has no foreign key. category defaults to 'user' and event_type
        // to 'TASK'. id is assigned by AUTOINCREMENT.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `schedule_events` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `task_id` INTEGER NOT NULL, `epoch_day` INTEGER NOT NULL, `day_minute` INTEGER NOT NULL, `end_minute` INTEGER NOT NULL, `category` TEXT NOT NULL DEFAULT 'user', `event_type` TEXT NOT NULL DEFAULT 'TASK', `created_at` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL)")
        // Serves ranges of epoch_day, with rows ordered by day_minute within each day.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_schedule_events_epoch_day_day_minute` ON `schedule_events` (`epoch_day`, `day_minute`)")
        // Finds the events of one task_id.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_schedule_events_task_id` ON `schedule_events` (`task_id`)")
        // This is Room's bookkeeping table, not an app table. That is why it is absent from
        // dropAllTables, from the tracker list and from clearAllTables.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // INSERT OR REPLACE on a fixed row id keeps exactly one row. The hash written here must be
        // the same text as the identity hash passed to RoomOpenDelegate, or the next open fails
        // Room's identity check.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'c44f8464508fffb95a8962d9afe771a6')")
      }

      // Room calls this when it rebuilds the schema destructively instead of migrating. It drops
      // the 30 app tables, their indexes go with them, and createAllTables builds them again
      // afterwards. room_master_table is not dropped; its row is overwritten when createAllTables
      // runs.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `ConversationEntity`")
        connection.execSQL("DROP TABLE IF EXISTS `MemoryEntity`")
        connection.execSQL("DROP TABLE IF EXISTS `GenMediaEntity`")
        connection.execSQL("DROP TABLE IF EXISTS `ChatEpisodeEntity`")
        connection.execSQL("DROP TABLE IF EXISTS `embedding_cache`")
        connection.execSQL("DROP TABLE IF EXISTS `daily_activity`")
        connection.execSQL("DROP TABLE IF EXISTS `AgentDiaryEntity`")
        connection.execSQL("DROP TABLE IF EXISTS `DiaryCommentEntity`")
        connection.execSQL("DROP TABLE IF EXISTS `schedules`")
        connection.execSQL("DROP TABLE IF EXISTS `agent_tasks`")
        connection.execSQL("DROP TABLE IF EXISTS `chat_segments`")
        connection.execSQL("DROP TABLE IF EXISTS `token_usage`")
        connection.execSQL("DROP TABLE IF EXISTS `books`")
        connection.execSQL("DROP TABLE IF EXISTS `book_progress`")
        connection.execSQL("DROP TABLE IF EXISTS `assistant_extended_state`")
        connection.execSQL("DROP TABLE IF EXISTS `MilestoneEntity`")
        connection.execSQL("DROP TABLE IF EXISTS `user_device_state`")
        connection.execSQL("DROP TABLE IF EXISTS `agent_monitor_tasks`")
        connection.execSQL("DROP TABLE IF EXISTS `favorites`")
        connection.execSQL("DROP TABLE IF EXISTS `chat_message_nodes`")
        connection.execSQL("DROP TABLE IF EXISTS `chat_messages`")
        connection.execSQL("DROP TABLE IF EXISTS `profile_history`")
        connection.execSQL("DROP TABLE IF EXISTS `app_locks`")
        connection.execSQL("DROP TABLE IF EXISTS `radio_channels`")
        connection.execSQL("DROP TABLE IF EXISTS `radio_episodes`")
        connection.execSQL("DROP TABLE IF EXISTS `radio_audio_assets`")
        connection.execSQL("DROP TABLE IF EXISTS `radio_episode_deletion_logs`")
        connection.execSQL("DROP TABLE IF EXISTS `call_records`")
        connection.execSQL("DROP TABLE IF EXISTS `background_tasks`")
        connection.execSQL("DROP TABLE IF EXISTS `schedule_events`")
      }

      public override fun onOpen(connection: SQLiteConnection) {
        connection.execSQL("PRAGMA foreign_keys = ON")
        internalInitInvalidationTracker(connection)
      }

      // Runs before the supplied migrations. It removes Room's FTS sync triggers so that
      // migrations can alter tables freely. The tracker's shadow-table map is empty because this
      // schema declares no FTS tables.
      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      // For each table, in turn, this builds the expected TableInfo from columns keyed by name,
      // foreign keys and indexes. It reads the actual TableInfo from the file with read() and
      // compares the two. The first mismatch returns an invalid result carrying both descriptions,
      // so tables after it are not checked.
      public override fun onValidateSchema(connection: SQLiteConnection): ValidationResult {
        val _columnsConversationEntity: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // The Column arguments are: name, declared type, the NOT NULL flag, the position in the
        // primary key, the default as SQL text or null, and a final flag that marks the column as
        // declared by an entity. The position is 1 for the single key column and 0 for every other
        // column.
        _columnsConversationEntity.put("id", TableInfo.Column("id", "TEXT", true, 1, null, 1))
        // The default keeps its SQL quotes, exactly as in the CREATE statement. Room compares it
        // with the default the file reports, so dropping the quotes or changing the id string
        // fails validation.
        _columnsConversationEntity.put("assistant_id", TableInfo.Column("assistant_id", "TEXT",
            true, 0, "'0950e2dc-9bd5-4801-afa3-aa887aa36b4e'", 1))
        _columnsConversationEntity.put("title", TableInfo.Column("title", "TEXT", true, 0, null, 1))
        _columnsConversationEntity.put("nodes", TableInfo.Column("nodes", "TEXT", true, 0, null, 1))
        _columnsConversationEntity.put("create_at", TableInfo.Column("create_at", "INTEGER", true,
            0, null, 1))
        _columnsConversationEntity.put("update_at", TableInfo.Column("update_at", "INTEGER", true,
            0, null, 1))
        // A numeric default is written as its text, here -1, matching DEFAULT -1 in
        // createAllTables.
        _columnsConversationEntity.put("truncate_index", TableInfo.Column("truncate_index",
            "INTEGER", true, 0, "-1", 1))
        _columnsConversationEntity.put("last_archived_message_time",
            TableInfo.Column("last_archived_message_time", "INTEGER", true, 0, "0", 1))
        _columnsConversationEntity.put("suggestions", TableInfo.Column("suggestions", "TEXT", true,
            0, "'[]'", 1))
        _columnsConversationEntity.put("is_pinned", TableInfo.Column("is_pinned", "INTEGER", true, 0,
            "0", 1))
        _columnsConversationEntity.put("is_consolidated", TableInfo.Column("is_consolidated",
            "INTEGER", true, 0, "0", 1))
        _columnsConversationEntity.put("enabled_mode_ids", TableInfo.Column("enabled_mode_ids",
            "TEXT", true, 0, "'[]'", 1))
        _columnsConversationEntity.put("context_summary", TableInfo.Column("context_summary", "TEXT",
            true, 0, "''", 1))
        _columnsConversationEntity.put("context_summary_up_to_index",
            TableInfo.Column("context_summary_up_to_index", "INTEGER", true, 0, "-1", 1))
        _columnsConversationEntity.put("last_summarized_message_time",
            TableInfo.Column("last_summarized_message_time", "INTEGER", true, 0, "0", 1))
        _columnsConversationEntity.put("last_summarized_message_id",
            TableInfo.Column("last_summarized_message_id", "TEXT", true, 0, "''", 1))
        _columnsConversationEntity.put("last_prune_time", TableInfo.Column("last_prune_time",
            "INTEGER", true, 0, "0", 1))
        _columnsConversationEntity.put("last_prune_message_count",
            TableInfo.Column("last_prune_message_count", "INTEGER", true, 0, "0", 1))
        _columnsConversationEntity.put("last_refresh_time", TableInfo.Column("last_refresh_time",
            "INTEGER", true, 0, "0", 1))
        _columnsConversationEntity.put("segment_failure_count",
            TableInfo.Column("segment_failure_count", "INTEGER", true, 0, "0", 1))
        _columnsConversationEntity.put("is_virtual", TableInfo.Column("is_virtual", "INTEGER", true,
            0, "0", 1))
        // An empty set means the table in the file must have no foreign keys at all. Adding one to
        // the CREATE statement without also adding it here fails the check.
        val _foreignKeysConversationEntity: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesConversationEntity: MutableSet<TableInfo.Index> = mutableSetOf()
        // The Index arguments are: name, the unique flag, the column list, and one sort order per
        // column. All of them, name included, must match the CREATE INDEX statement.
        _indicesConversationEntity.add(TableInfo.Index("index_ConversationEntity_assistant_id_is_pinned_update_at",
            false, listOf("assistant_id", "is_pinned", "update_at"), listOf("ASC", "ASC", "ASC")))
        _indicesConversationEntity.add(TableInfo.Index("index_ConversationEntity_assistant_id_update_at",
            false, listOf("assistant_id", "update_at"), listOf("ASC", "ASC")))
        val _infoConversationEntity: TableInfo = TableInfo("ConversationEntity",
            _columnsConversationEntity, _foreignKeysConversationEntity, _indicesConversationEntity)
        // read() builds the same kind of description from SQLite's own listing of the table's
        // columns, foreign keys and indexes in the open file. A table absent from the file reads
        // back with no columns, which fails the comparison below.
        val _existingConversationEntity: TableInfo = read(connection, "ConversationEntity")
        // Columns, foreign keys and indexes must all agree. A column added by a migration but not
        // listed here, or an index renamed, makes this true and stops validation at
        // ConversationEntity.
        if (!_infoConversationEntity.equals(_existingConversationEntity)) {
          // The message names the table and the entity class, then prints the expected and found
          // descriptions. It is the text a maintainer sees when a migration leaves a column,
          // default or index different from what is expected.
          return ValidationResult(false, """
              |ConversationEntity(me.quanebex.rikkahub.core.data.db.entity.ConversationEntity).
              | Expected:
              |""".trimMargin() + _infoConversationEntity + """
              |
              | Found:
              |""".trimMargin() + _existingConversationEntity)
        }
        // No indexes or foreign keys are expected, so an index that a migration creates on
        // MemoryEntity would fail this check.
        val _columnsMemoryEntity: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsMemoryEntity.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, 1))
        _columnsMemoryEntity.put("assistant_id", TableInfo.Column("assistant_id", "TEXT", true, 0,
            null, 1))
        _columnsMemoryEntity.put("content", TableInfo.Column("content", "TEXT", true, 0, null, 1))
        // false is the NOT NULL flag, matching a keywords column declared without NOT NULL.
        _columnsMemoryEntity.put("keywords", TableInfo.Column("keywords", "TEXT", false, 0, null, 1))
        _columnsMemoryEntity.put("embedding", TableInfo.Column("embedding", "BLOB", false, 0, null,
            1))
        // Both parts must match: the false NOT NULL flag and the quoted empty default.
        _columnsMemoryEntity.put("embedding_model_id", TableInfo.Column("embedding_model_id", "TEXT",
            false, 0, "''", 1))
        _columnsMemoryEntity.put("type", TableInfo.Column("type", "INTEGER", true, 0, "0", 1))
        _columnsMemoryEntity.put("last_accessed_at", TableInfo.Column("last_accessed_at", "INTEGER",
            true, 0, "0", 1))
        _columnsMemoryEntity.put("created_at", TableInfo.Column("created_at", "INTEGER", true, 0, "0",
            1))
        val _foreignKeysMemoryEntity: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesMemoryEntity: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoMemoryEntity: TableInfo = TableInfo("MemoryEntity", _columnsMemoryEntity,
            _foreignKeysMemoryEntity, _indicesMemoryEntity)
        val _existingMemoryEntity: TableInfo = read(connection, "MemoryEntity")
        if (!_infoMemoryEntity.equals(_existingMemoryEntity)) {
          return ValidationResult(false, """
              |MemoryEntity(me.quanebex.rikkahub.core.data.db.entity.MemoryEntity).
              | Expected:
              |""".trimMargin() + _infoMemoryEntity + """
              |
              | Found:
              |""".trimMargin() + _existingMemoryEntity)
        }
        // GenMediaEntity expects five columns, with no defaults, indexes or foreign keys.
        val _columnsGenMediaEntity: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsGenMediaEntity.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, 1))
        _columnsGenMediaEntity.put("path", TableInfo.Column("path", "TEXT", true, 0, null, 1))
        _columnsGenMediaEntity.put("model_id", TableInfo.Column("model_id", "TEXT", true, 0, null, 1))
        _columnsGenMediaEntity.put("prompt", TableInfo.Column("prompt", "TEXT", true, 0, null, 1))
        _columnsGenMediaEntity.put("create_at", TableInfo.Column("create_at", "INTEGER", true, 0,
            null, 1))
        val _foreignKeysGenMediaEntity: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesGenMediaEntity: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoGenMediaEntity: TableInfo = TableInfo("GenMediaEntity", _columnsGenMediaEntity,
            _foreignKeysGenMediaEntity, _indicesGenMediaEntity)
        val _existingGenMediaEntity: TableInfo = read(connection, "GenMediaEntity")
        if (!_infoGenMediaEntity.equals(_existingGenMediaEntity)) {
          return ValidationResult(false, """
              |GenMediaEntity(me.quanebex.rikkahub.core.data.db.entity.GenMediaEntity).
              | Expected:
              |""".trimMargin() + _infoGenMediaEntity + """
              |
              | Found:
              |""".trimMargin() + _existingGenMediaEntity)
        }
        // ChatEpisodeEntity expects two indexes; the unique flag of the conversation_id index is
        // set below.
        val _columnsChatEpisodeEntity: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsChatEpisodeEntity.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, 1))
        _columnsChatEpisodeEntity.put("assistant_id", TableInfo.Column("assistant_id", "TEXT", true,
            0, null, 1))
        _columnsChatEpisodeEntity.put("content", TableInfo.Column("content", "TEXT", true, 0, null,
            1))
        _columnsChatEpisodeEntity.put("keywords", TableInfo.Column("keywords", "TEXT", false, 0, null,
            1))
        _columnsChatEpisodeEntity.put("embedding", TableInfo.Column("embedding", "BLOB", false, 0,
            null, 1))
        _columnsChatEpisodeEntity.put("embedding_model_id", TableInfo.Column("embedding_model_id",
            "TEXT", false, 0, "''", 1))
        _columnsChatEpisodeEntity.put("start_time", TableInfo.Column("start_time", "INTEGER", true, 0,
            null, 1))
        _columnsChatEpisodeEntity.put("end_time", TableInfo.Column("end_time", "INTEGER", true, 0,
            null, 1))
        _columnsChatEpisodeEntity.put("last_accessed_at", TableInfo.Column("last_accessed_at",
            "INTEGER", true, 0, "0", 1))
        // The default 5 here must match DEFAULT 5 in the CREATE statement.
        _columnsChatEpisodeEntity.put("significance", TableInfo.Column("significance", "INTEGER",
            true, 0, "5", 1))
        // conversation_id is nullable with a '' default, matching the CREATE statement, whereas
        // chat_segments expects NOT NULL.
        _columnsChatEpisodeEntity.put("conversation_id", TableInfo.Column("conversation_id", "TEXT",
            false, 0, "''", 1))
        val _foreignKeysChatEpisodeEntity: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesChatEpisodeEntity: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesChatEpisodeEntity.add(TableInfo.Index("index_ChatEpisodeEntity_assistant_id_end_time",
            false, listOf("assistant_id", "end_time"), listOf("ASC", "ASC")))
        // false pairs with the plain CREATE INDEX in createAllTables.
        _indicesChatEpisodeEntity.add(TableInfo.Index("index_ChatEpisodeEntity_conversation_id", false,
            listOf("conversation_id"), listOf("ASC")))
        val _infoChatEpisodeEntity: TableInfo = TableInfo("ChatEpisodeEntity",
            _columnsChatEpisodeEntity, _foreignKeysChatEpisodeEntity, _indicesChatEpisodeEntity)
        val _existingChatEpisodeEntity: TableInfo = read(connection, "ChatEpisodeEntity")
        if (!_infoChatEpisodeEntity.equals(_existingChatEpisodeEntity)) {
          return ValidationResult(false, """
              |ChatEpisodeEntity(me.quanebex.rikkahub.core.data.db.entity.ChatEpisodeEntity).
              | Expected:
              |""".trimMargin() + _infoChatEpisodeEntity + """
              |
              | Found:
              |""".trimMargin() + _existingChatEpisodeEntity)
        }
        // The map keys are the embedding_cache column names. The entity class named in the failure
        // message differs from the table name.
        val _columnsEmbeddingCache: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsEmbeddingCache.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, 1))
        _columnsEmbeddingCache.put("memory_id", TableInfo.Column("memory_id", "INTEGER", true, 0,
            null, 1))
        _columnsEmbeddingCache.put("memory_type", TableInfo.Column("memory_type", "INTEGER", true, 0,
            null, 1))
        _columnsEmbeddingCache.put("model_id", TableInfo.Column("model_id", "TEXT", true, 0, null, 1))
        _columnsEmbeddingCache.put("embedding", TableInfo.Column("embedding", "BLOB", true, 0, null,
            1))
        _columnsEmbeddingCache.put("created_at", TableInfo.Column("created_at", "INTEGER", true, 0,
            null, 1))
        val _foreignKeysEmbeddingCache: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesEmbeddingCache: MutableSet<TableInfo.Index> = mutableSetOf()
        // true marks the unique index. A plain CREATE INDEX with the same name, made by a
        // migration, would read back as non-unique and fail.
        _indicesEmbeddingCache.add(TableInfo.Index("index_embedding_cache_memory_id_memory_type_model_id",
            true, listOf("memory_id", "memory_type", "model_id"), listOf("ASC", "ASC", "ASC")))
        val _infoEmbeddingCache: TableInfo = TableInfo("embedding_cache", _columnsEmbeddingCache,
            _foreignKeysEmbeddingCache, _indicesEmbeddingCache)
        val _existingEmbeddingCache: TableInfo = read(connection, "embedding_cache")
        if (!_infoEmbeddingCache.equals(_existingEmbeddingCache)) {
          return ValidationResult(false, """
              |embedding_cache(me.quanebex.rikkahub.core.data.db.entity.EmbeddingCacheEntity).
              | Expected:
              |""".trimMargin() + _infoEmbeddingCache + """
              |
              | Found:
              |""".trimMargin() + _existingEmbeddingCache)
        }
        // daily_activity expects date as the TEXT key at position 1, with no defaults.
        val _columnsDailyActivity: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsDailyActivity.put("date", TableInfo.Column("date", "TEXT", true, 1, null, 1))
        _columnsDailyActivity.put("message_count", TableInfo.Column("message_count", "INTEGER", true,
            0, null, 1))
        _columnsDailyActivity.put("last_message_time", TableInfo.Column("last_message_time",
            "INTEGER", true, 0, null, 1))
        val _foreignKeysDailyActivity: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesDailyActivity: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoDailyActivity: TableInfo = TableInfo("daily_activity", _columnsDailyActivity,
            _foreignKeysDailyActivity, _indicesDailyActivity)
        val _existingDailyActivity: TableInfo = read(connection, "daily_activity")
        if (!_infoDailyActivity.equals(_existingDailyActivity)) {
          return ValidationResult(false, """
              |daily_activity(me.quanebex.rikkahub.core.data.db.entity.DailyActivityEntity).
              | Expected:
              |""".trimMargin() + _infoDailyActivity + """
              |
              | Found:
              |""".trimMargin() + _existingDailyActivity)
        }
        val _columnsAgentDiaryEntity: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsAgentDiaryEntity.put("id", TableInfo.Column("id", "TEXT", true, 1, null, 1))
        _columnsAgentDiaryEntity.put("assistant_id", TableInfo.Column("assistant_id", "TEXT", true, 0,
            null, 1))
        _columnsAgentDiaryEntity.put("content", TableInfo.Column("content", "TEXT", true, 0, null, 1))
        _columnsAgentDiaryEntity.put("images", TableInfo.Column("images", "TEXT", true, 0, null, 1))
        _columnsAgentDiaryEntity.put("date", TableInfo.Column("date", "TEXT", true, 0, null, 1))
        _columnsAgentDiaryEntity.put("created_at", TableInfo.Column("created_at", "INTEGER", true, 0,
            null, 1))
        _columnsAgentDiaryEntity.put("last_message_at", TableInfo.Column("last_message_at", "INTEGER",
            false, 0, null, 1))
        _columnsAgentDiaryEntity.put("is_favorite", TableInfo.Column("is_favorite", "INTEGER", true, 0,
            "0", 1))
        // The default text must match 'COMPLETED' in the CREATE statement, quotes included.
        _columnsAgentDiaryEntity.put("generation_status", TableInfo.Column("generation_status", "TEXT",
            true, 0, "'COMPLETED'", 1))
        val _foreignKeysAgentDiaryEntity: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesAgentDiaryEntity: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoAgentDiaryEntity: TableInfo = TableInfo("AgentDiaryEntity",
            _columnsAgentDiaryEntity, _foreignKeysAgentDiaryEntity, _indicesAgentDiaryEntity)
        val _existingAgentDiaryEntity: TableInfo = read(connection, "AgentDiaryEntity")
        if (!_infoAgentDiaryEntity.equals(_existingAgentDiaryEntity)) {
          return ValidationResult(false, """
              |AgentDiaryEntity(me.quanebex.rikkahub.core.data.db.entity.AgentDiaryEntity).
              | Expected:
              |""".trimMargin() + _infoAgentDiaryEntity + """
              |
              | Found:
              |""".trimMargin() + _existingAgentDiaryEntity)
        }
        // DiaryCommentEntity is one of only three tables in this schema that expect foreign keys.
        val _columnsDiaryCommentEntity: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsDiaryCommentEntity.put("id", TableInfo.Column("id", "TEXT", true, 1, null, 1))
        _columnsDiaryCommentEntity.put("diary_id", TableInfo.Column("diary_id", "TEXT", true, 0, null,
            1))
        _columnsDiaryCommentEntity.put("sender_id", TableInfo.Column("sender_id", "TEXT", true, 0,
            null, 1))
        _columnsDiaryCommentEntity.put("reply_to_id", TableInfo.Column("reply_to_id", "TEXT", false, 0,
            null, 1))
        _columnsDiaryCommentEntity.put("content", TableInfo.Column("content", "TEXT", true, 0, null,
            1))
        _columnsDiaryCommentEntity.put("created_at", TableInfo.Column("created_at", "INTEGER", true,
            0, null, 1))
        val _foreignKeysDiaryCommentEntity: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        // The ForeignKey arguments are: referenced table, ON DELETE action, ON UPDATE action,
        // child columns, parent columns. This entry is diary_id to AgentDiaryEntity.id, with
        // CASCADE on delete.
        _foreignKeysDiaryCommentEntity.add(TableInfo.ForeignKey("AgentDiaryEntity", "CASCADE",
            "NO ACTION", listOf("diary_id"), listOf("id")))
        // This is the self-reference: reply_to_id to DiaryCommentEntity.id, with SET NULL on
        // delete. Removing either rule from the CREATE statement fails this check.
        _foreignKeysDiaryCommentEntity.add(TableInfo.ForeignKey("DiaryCommentEntity", "SET NULL",
            "NO ACTION", listOf("reply_to_id"), listOf("id")))
        val _indicesDiaryCommentEntity: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesDiaryCommentEntity.add(TableInfo.Index("index_DiaryCommentEntity_diary_id", false,
            listOf("diary_id"), listOf("ASC")))
        _indicesDiaryCommentEntity.add(TableInfo.Index("index_DiaryCommentEntity_reply_to_id", false,
            listOf("reply_to_id"), listOf("ASC")))
        val _infoDiaryCommentEntity: TableInfo = TableInfo("DiaryCommentEntity",
            _columnsDiaryCommentEntity, _foreignKeysDiaryCommentEntity, _indicesDiaryCommentEntity)
        val _existingDiaryCommentEntity: TableInfo = read(connection, "DiaryCommentEntity")
        if (!_infoDiaryCommentEntity.equals(_existingDiaryCommentEntity)) {
          return ValidationResult(false, """
              |DiaryCommentEntity(me.quanebex.rikkahub.core.data.db.entity.DiaryCommentEntity).
              | Expected:
              |""".trimMargin() + _infoDiaryCommentEntity + """
              |
              | Found:
              |""".trimMargin() + _existingDiaryCommentEntity)
        }
        // schedules expects priority, urgency and difficulty each to carry the default '1'.
        val _columnsSchedules: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsSchedules.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, 1))
        _columnsSchedules.put("title", TableInfo.Column("title", "TEXT", true, 0, null, 1))
        _columnsSchedules.put("content", TableInfo.Column("content", "TEXT", true, 0, null, 1))
        _columnsSchedules.put("start_time", TableInfo.Column("start_time", "INTEGER", true, 0, null,
            1))
        _columnsSchedules.put("end_time", TableInfo.Column("end_time", "INTEGER", false, 0, null, 1))
        _columnsSchedules.put("reminder_time", TableInfo.Column("reminder_time", "INTEGER", false, 0,
            null, 1))
        _columnsSchedules.put("priority", TableInfo.Column("priority", "INTEGER", true, 0, "1", 1))
        _columnsSchedules.put("urgency", TableInfo.Column("urgency", "INTEGER", true, 0, "1", 1))
        _columnsSchedules.put("difficulty", TableInfo.Column("difficulty", "INTEGER", true, 0, "1", 1))
        _columnsSchedules.put("is_completed", TableInfo.Column("is_completed", "INTEGER", true, 0,
            null, 1))
        _columnsSchedules.put("category", TableInfo.Column("category", "TEXT", true, 0, null, 1))
        _columnsSchedules.put("agent_task_id", TableInfo.Column("agent_task_id", "INTEGER", false, 0,
            null, 1))
        _columnsSchedules.put("created_at", TableInfo.Column("created_at", "INTEGER", true, 0, null,
            1))
        _columnsSchedules.put("updated_at", TableInfo.Column("updated_at", "INTEGER", true, 0, null,
            1))
        val _foreignKeysSchedules: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesSchedules: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoSchedules: TableInfo = TableInfo("schedules", _columnsSchedules,
            _foreignKeysSchedules, _indicesSchedules)
        val _existingSchedules: TableInfo = read(connection, "schedules")
        if (!_infoSchedules.equals(_existingSchedules)) {
          return ValidationResult(false, """
              |schedules(me.quanebex.rikkahub.core.data.db.entity.ScheduleEntity).
              | Expected:
              |""".trimMargin() + _infoSchedules + """
              |
              | Found:
              |""".trimMargin() + _existingSchedules)
        }
        // agent_tasks expects no indexes, matching a CREATE statement that declares none.
        val _columnsAgentTasks: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsAgentTasks.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, 1))
        _columnsAgentTasks.put("assistant_id", TableInfo.Column("assistant_id", "TEXT", true, 0, null,
            1))
        _columnsAgentTasks.put("task_type", TableInfo.Column("task_type", "TEXT", true, 0, null, 1))
        _columnsAgentTasks.put("task_data", TableInfo.Column("task_data", "TEXT", true, 0, null, 1))
        _columnsAgentTasks.put("scheduled_time", TableInfo.Column("scheduled_time", "INTEGER", true, 0,
            null, 1))
        _columnsAgentTasks.put("end_time", TableInfo.Column("end_time", "INTEGER", false, 0, null, 1))
        _columnsAgentTasks.put("repeat_interval", TableInfo.Column("repeat_interval", "INTEGER", true,
            0, "0", 1))
        _columnsAgentTasks.put("is_executed", TableInfo.Column("is_executed", "INTEGER", true, 0, "0",
            1))
        _columnsAgentTasks.put("created_at", TableInfo.Column("created_at", "INTEGER", true, 0, null,
            1))
        _columnsAgentTasks.put("model", TableInfo.Column("model", "TEXT", false, 0, null, 1))
        val _foreignKeysAgentTasks: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesAgentTasks: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoAgentTasks: TableInfo = TableInfo("agent_tasks", _columnsAgentTasks,
            _foreignKeysAgentTasks, _indicesAgentTasks)
        val _existingAgentTasks: TableInfo = read(connection, "agent_tasks")
        if (!_infoAgentTasks.equals(_existingAgentTasks)) {
          return ValidationResult(false, """
              |agent_tasks(me.quanebex.rikkahub.core.data.db.entity.AgentTaskEntity).
              | Expected:
              |""".trimMargin() + _infoAgentTasks + """
              |
              | Found:
              |""".trimMargin() + _existingAgentTasks)
        }
        // chat_segments expects three indexes, one of them unique.
        val _columnsChatSegments: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsChatSegments.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, 1))
        _columnsChatSegments.put("assistant_id", TableInfo.Column("assistant_id", "TEXT", true, 0,
            null, 1))
        _columnsChatSegments.put("conversation_id", TableInfo.Column("conversation_id", "TEXT", true,
            0, null, 1))
        _columnsChatSegments.put("content", TableInfo.Column("content", "TEXT", true, 0, null, 1))
        _columnsChatSegments.put("keywords", TableInfo.Column("keywords", "TEXT", false, 0, null, 1))
        _columnsChatSegments.put("start_index", TableInfo.Column("start_index", "INTEGER", true, 0,
            null, 1))
        _columnsChatSegments.put("end_index", TableInfo.Column("end_index", "INTEGER", true, 0, null,
            1))
        _columnsChatSegments.put("start_time", TableInfo.Column("start_time", "INTEGER", true, 0,
            null, 1))
        _columnsChatSegments.put("end_time", TableInfo.Column("end_time", "INTEGER", true, 0, null, 1))
        _columnsChatSegments.put("timestamp", TableInfo.Column("timestamp", "INTEGER", true, 0, null,
            1))
        _columnsChatSegments.put("embedding", TableInfo.Column("embedding", "BLOB", false, 0, null, 1))
        _columnsChatSegments.put("embedding_model_id", TableInfo.Column("embedding_model_id", "TEXT",
            false, 0, "''", 1))
        _columnsChatSegments.put("recall_count", TableInfo.Column("recall_count", "INTEGER", true, 0,
            "0", 1))
        val _foreignKeysChatSegments: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesChatSegments: MutableSet<TableInfo.Index> = mutableSetOf()
        // true matches the CREATE UNIQUE INDEX on (conversation_id, start_time).
        _indicesChatSegments.add(TableInfo.Index("index_chat_segments_conversation_id_start_time",
            true, listOf("conversation_id", "start_time"), listOf("ASC", "ASC")))
        _indicesChatSegments.add(TableInfo.Index("index_chat_segments_conversation_id", false,
            listOf("conversation_id"), listOf("ASC")))
        _indicesChatSegments.add(TableInfo.Index("index_chat_segments_assistant_id", false,
            listOf("assistant_id"), listOf("ASC")))
        val _infoChatSegments: TableInfo = TableInfo("chat_segments", _columnsChatSegments,
            _foreignKeysChatSegments, _indicesChatSegments)
        val _existingChatSegments: TableInfo = read(connection, "chat_segments")
        if (!_infoChatSegments.equals(_existingChatSegments)) {
          return ValidationResult(false, """
              |chat_segments(me.quanebex.rikkahub.core.data.db.entity.ChatSegmentEntity).
              | Expected:
              |""".trimMargin() + _infoChatSegments + """
              |
              | Found:
              |""".trimMargin() + _existingChatSegments)
        }
        // token_usage expects no unique index on assistant_id and date.
        val _columnsTokenUsage: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsTokenUsage.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, 1))
        _columnsTokenUsage.put("assistant_id", TableInfo.Column("assistant_id", "TEXT", true, 0, null,
            1))
        _columnsTokenUsage.put("date", TableInfo.Column("date", "TEXT", true, 0, null, 1))
        _columnsTokenUsage.put("prompt_tokens", TableInfo.Column("prompt_tokens", "INTEGER", true, 0,
            null, 1))
        _columnsTokenUsage.put("completion_tokens", TableInfo.Column("completion_tokens", "INTEGER",
            true, 0, null, 1))
        _columnsTokenUsage.put("cached_tokens", TableInfo.Column("cached_tokens", "INTEGER", true, 0,
            null, 1))
        val _foreignKeysTokenUsage: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesTokenUsage: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoTokenUsage: TableInfo = TableInfo("token_usage", _columnsTokenUsage,
            _foreignKeysTokenUsage, _indicesTokenUsage)
        val _existingTokenUsage: TableInfo = read(connection, "token_usage")
        if (!_infoTokenUsage.equals(_existingTokenUsage)) {
          return ValidationResult(false, """
              |token_usage(me.quanebex.rikkahub.core.data.db.entity.TokenUsageEntity).
              | Expected:
              |""".trimMargin() + _infoTokenUsage + """
              |
              | Found:
              |""".trimMargin() + _existingTokenUsage)
        }
        // books expects author, cover_path and assistant_id to be nullable.
        val _columnsBooks: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsBooks.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, 1))
        _columnsBooks.put("title", TableInfo.Column("title", "TEXT", true, 0, null, 1))
        _columnsBooks.put("author", TableInfo.Column("author", "TEXT", false, 0, null, 1))
        _columnsBooks.put("file_path", TableInfo.Column("file_path", "TEXT", true, 0, null, 1))
        _columnsBooks.put("cover_path", TableInfo.Column("cover_path", "TEXT", false, 0, null, 1))
        _columnsBooks.put("category", TableInfo.Column("category", "TEXT", true, 0, null, 1))
        _columnsBooks.put("assistant_id", TableInfo.Column("assistant_id", "TEXT", false, 0, null, 1))
        _columnsBooks.put("created_at", TableInfo.Column("created_at", "INTEGER", true, 0, null, 1))
        _columnsBooks.put("last_read_at", TableInfo.Column("last_read_at", "INTEGER", true, 0, null,
            1))
        val _foreignKeysBooks: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesBooks: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoBooks: TableInfo = TableInfo("books", _columnsBooks, _foreignKeysBooks,
            _indicesBooks)
        val _existingBooks: TableInfo = read(connection, "books")
        if (!_infoBooks.equals(_existingBooks)) {
          return ValidationResult(false, """
              |books(me.quanebex.rikkahub.core.data.db.entity.BookEntity).
              | Expected:
              |""".trimMargin() + _infoBooks + """
              |
              | Found:
              |""".trimMargin() + _existingBooks)
        }
        // book_progress expects book_id as the INTEGER key at position 1, and no foreign key.
        val _columnsBookProgress: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsBookProgress.put("book_id", TableInfo.Column("book_id", "INTEGER", true, 1, null, 1))
        _columnsBookProgress.put("last_position", TableInfo.Column("last_position", "INTEGER", true,
            0, null, 1))
        _columnsBookProgress.put("total_size", TableInfo.Column("total_size", "INTEGER", true, 0,
            null, 1))
        _columnsBookProgress.put("chapter_index", TableInfo.Column("chapter_index", "INTEGER", true,
            0, null, 1))
        _columnsBookProgress.put("l1_summary", TableInfo.Column("l1_summary", "TEXT", false, 0, null,
            1))
        _columnsBookProgress.put("updated_at", TableInfo.Column("updated_at", "INTEGER", true, 0,
            null, 1))
        val _foreignKeysBookProgress: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesBookProgress: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoBookProgress: TableInfo = TableInfo("book_progress", _columnsBookProgress,
            _foreignKeysBookProgress, _indicesBookProgress)
        val _existingBookProgress: TableInfo = read(connection, "book_progress")
        if (!_infoBookProgress.equals(_existingBookProgress)) {
          return ValidationResult(false, """
              |book_progress(me.quanebex.rikkahub.core.data.db.entity.BookProgressEntity).
              | Expected:
              |""".trimMargin() + _infoBookProgress + """
              |
              | Found:
              |""".trimMargin() + _existingBookProgress)
        }
        // The map keys are camelCase and must match the column names in the file exactly.
        val _columnsAssistantExtendedState: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsAssistantExtendedState.put("assistantId", TableInfo.Column("assistantId", "TEXT", true,
            1, null, 1))
        _columnsAssistantExtendedState.put("personality", TableInfo.Column("personality", "TEXT", true,
            0, null, 1))
        _columnsAssistantExtendedState.put("appearance", TableInfo.Column("appearance", "TEXT", true,
            0, null, 1))
        _columnsAssistantExtendedState.put("preferences", TableInfo.Column("preferences", "TEXT", true,
            0, null, 1))
        _columnsAssistantExtendedState.put("diet", TableInfo.Column("diet", "TEXT", true, 0, null, 1))
        _columnsAssistantExtendedState.put("taboos", TableInfo.Column("taboos", "TEXT", true, 0, null,
            1))
        _columnsAssistantExtendedState.put("interactionHabits",
            TableInfo.Column("interactionHabits", "TEXT", true, 0, null, 1))
        _columnsAssistantExtendedState.put("relationships", TableInfo.Column("relationships", "TEXT",
            true, 0, null, 1))
        val _foreignKeysAssistantExtendedState: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesAssistantExtendedState: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoAssistantExtendedState: TableInfo = TableInfo("assistant_extended_state",
            _columnsAssistantExtendedState, _foreignKeysAssistantExtendedState,
            _indicesAssistantExtendedState)
        val _existingAssistantExtendedState: TableInfo = read(connection, "assistant_extended_state")
        if (!_infoAssistantExtendedState.equals(_existingAssistantExtendedState)) {
          return ValidationResult(false, """
              |assistant_extended_state(me.quanebex.rikkahub.core.data.db.entity.AssistantExtendedStateEntity).
              | Expected:
              |""".trimMargin() + _infoAssistantExtendedState + """
              |
              | Found:
              |""".trimMargin() + _existingAssistantExtendedState)
        }
        // MilestoneEntity expects time as TEXT.
        val _columnsMilestoneEntity: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsMilestoneEntity.put("id", TableInfo.Column("id", "TEXT", true, 1, null, 1))
        _columnsMilestoneEntity.put("assistant_id", TableInfo.Column("assistant_id", "TEXT", true, 0,
            null, 1))
        _columnsMilestoneEntity.put("time", TableInfo.Column("time", "TEXT", true, 0, null, 1))
        _columnsMilestoneEntity.put("label", TableInfo.Column("label", "TEXT", true, 0, null, 1))
        _columnsMilestoneEntity.put("description", TableInfo.Column("description", "TEXT", true, 0,
            null, 1))
        _columnsMilestoneEntity.put("created_at", TableInfo.Column("created_at", "INTEGER", true, 0,
            null, 1))
        val _foreignKeysMilestoneEntity: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesMilestoneEntity: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoMilestoneEntity: TableInfo = TableInfo("MilestoneEntity", _columnsMilestoneEntity,
            _foreignKeysMilestoneEntity, _indicesMilestoneEntity)
        val _existingMilestoneEntity: TableInfo = read(connection, "MilestoneEntity")
        if (!_infoMilestoneEntity.equals(_existingMilestoneEntity)) {
          return ValidationResult(false, """
              |MilestoneEntity(me.quanebex.rikkahub.core.data.db.entity.MilestoneEntity).
              | Expected:
              |""".trimMargin() + _infoMilestoneEntity + """
              |
              | Found:
              |""".trimMargin() + _existingMilestoneEntity)
        }
        val _columnsUserDeviceState: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsUserDeviceState.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, 1))
        _columnsUserDeviceState.put("foreground_app", TableInfo.Column("foreground_app", "TEXT", true,
            0, null, 1))
        _columnsUserDeviceState.put("foreground_app_name",
            TableInfo.Column("foreground_app_name", "TEXT", true, 0, null, 1))
        _columnsUserDeviceState.put("is_screen_on", TableInfo.Column("is_screen_on", "INTEGER", true,
            0, null, 1))
        _columnsUserDeviceState.put("today_duration_ms", TableInfo.Column("today_duration_ms",
            "INTEGER", true, 0, null, 1))
        _columnsUserDeviceState.put("recent_actions", TableInfo.Column("recent_actions", "TEXT", true,
            0, null, 1))
        _columnsUserDeviceState.put("screen_context", TableInfo.Column("screen_context", "TEXT", true,
            0, null, 1))
        _columnsUserDeviceState.put("app_session_start_ms",
            TableInfo.Column("app_session_start_ms", "INTEGER", true, 0, null, 1))
        _columnsUserDeviceState.put("continuous_session_start_ms",
            TableInfo.Column("continuous_session_start_ms", "INTEGER", true, 0, null, 1))
        // REAL here must match the REAL declared in createAllTables for latitude and longitude.
        _columnsUserDeviceState.put("latitude", TableInfo.Column("latitude", "REAL", true, 0, null, 1))
        _columnsUserDeviceState.put("longitude", TableInfo.Column("longitude", "REAL", true, 0, null,
            1))
        _columnsUserDeviceState.put("location_name", TableInfo.Column("location_name", "TEXT", true, 0,
            null, 1))
        _columnsUserDeviceState.put("wifi_ssid", TableInfo.Column("wifi_ssid", "TEXT", true, 0, null,
            1))
        _columnsUserDeviceState.put("is_wifi_connected", TableInfo.Column("is_wifi_connected",
            "INTEGER", true, 0, null, 1))
        _columnsUserDeviceState.put("last_updated", TableInfo.Column("last_updated", "INTEGER", true,
            0, null, 1))
        val _foreignKeysUserDeviceState: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesUserDeviceState: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoUserDeviceState: TableInfo = TableInfo("user_device_state",
            _columnsUserDeviceState, _foreignKeysUserDeviceState, _indicesUserDeviceState)
        val _existingUserDeviceState: TableInfo = read(connection, "user_device_state")
        if (!_infoUserDeviceState.equals(_existingUserDeviceState)) {
          return ValidationResult(false, """
              |user_device_state(me.quanebex.rikkahub.core.data.db.entity.UserDeviceStateEntity).
              | Expected:
              |""".trimMargin() + _infoUserDeviceState + """
              |
              | Found:
              |""".trimMargin() + _existingUserDeviceState)
        }
        // agent_monitor_tasks expects two defaults: '1' for is_enabled and '0' for pause_until.
        val _columnsAgentMonitorTasks: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsAgentMonitorTasks.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, 1))
        _columnsAgentMonitorTasks.put("assistant_id", TableInfo.Column("assistant_id", "TEXT", true, 0,
            null, 1))
        _columnsAgentMonitorTasks.put("monitor_name", TableInfo.Column("monitor_name", "TEXT", true, 0,
            null, 1))
        _columnsAgentMonitorTasks.put("data_requirements",
            TableInfo.Column("data_requirements", "TEXT", true, 0, null, 1))
        _columnsAgentMonitorTasks.put("conditions", TableInfo.Column("conditions", "TEXT", true, 0,
            null, 1))
        _columnsAgentMonitorTasks.put("actions", TableInfo.Column("actions", "TEXT", true, 0, null, 1))
        _columnsAgentMonitorTasks.put("is_enabled", TableInfo.Column("is_enabled", "INTEGER", true, 0,
            "1", 1))
        _columnsAgentMonitorTasks.put("pause_until", TableInfo.Column("pause_until", "INTEGER", true, 0,
            "0", 1))
        _columnsAgentMonitorTasks.put("created_at", TableInfo.Column("created_at", "INTEGER", true, 0,
            null, 1))
        val _foreignKeysAgentMonitorTasks: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesAgentMonitorTasks: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoAgentMonitorTasks: TableInfo = TableInfo("agent_monitor_tasks",
            _columnsAgentMonitorTasks, _foreignKeysAgentMonitorTasks, _indicesAgentMonitorTasks)
        val _existingAgentMonitorTasks: TableInfo = read(connection, "agent_monitor_tasks")
        if (!_infoAgentMonitorTasks.equals(_existingAgentMonitorTasks)) {
          return ValidationResult(false, """
              |agent_monitor_tasks(me.quanebex.rikkahub.core.data.db.entity.AgentMonitorTaskEntity).
              | Expected:
              |""".trimMargin() + _infoAgentMonitorTasks + """
              |
              | Found:
              |""".trimMargin() + _existingAgentMonitorTasks)
        }
        // favorites expects eight NOT NULL columns with no defaults.
        val _columnsFavorites: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsFavorites.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, 1))
        _columnsFavorites.put("type", TableInfo.Column("type", "INTEGER", true, 0, null, 1))
        _columnsFavorites.put("content", TableInfo.Column("content", "TEXT", true, 0, null, 1))
        _columnsFavorites.put("sender_name", TableInfo.Column("sender_name", "TEXT", true, 0, null, 1))
        _columnsFavorites.put("agent_name", TableInfo.Column("agent_name", "TEXT", true, 0, null, 1))
        _columnsFavorites.put("user_nickname", TableInfo.Column("user_nickname", "TEXT", true, 0, null,
            1))
        _columnsFavorites.put("message_time", TableInfo.Column("message_time", "INTEGER", true, 0,
            null, 1))
        _columnsFavorites.put("create_at", TableInfo.Column("create_at", "INTEGER", true, 0, null, 1))
        val _foreignKeysFavorites: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesFavorites: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoFavorites: TableInfo = TableInfo("favorites", _columnsFavorites, _foreignKeysFavorites,
            _indicesFavorites)
        val _existingFavorites: TableInfo = read(connection, "favorites")
        if (!_infoFavorites.equals(_existingFavorites)) {
          return ValidationResult(false, """
              |favorites(me.quanebex.rikkahub.core.data.db.entity.FavoriteEntity).
              | Expected:
              |""".trimMargin() + _infoFavorites + """
              |
              | Found:
              |""".trimMargin() + _existingFavorites)
        }
        // chat_message_nodes expects one foreign key and three indexes.
        val _columnsChatMessageNodes: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsChatMessageNodes.put("id", TableInfo.Column("id", "TEXT", true, 1, null, 1))
        _columnsChatMessageNodes.put("conversation_id", TableInfo.Column("conversation_id", "TEXT",
            true, 0, null, 1))
        _columnsChatMessageNodes.put("select_index", TableInfo.Column("select_index", "INTEGER", true,
            0, null, 1))
        _columnsChatMessageNodes.put("order_index", TableInfo.Column("order_index", "INTEGER", true, 0,
            null, 1))
        _columnsChatMessageNodes.put("created_at", TableInfo.Column("created_at", "INTEGER", true, 0,
            null, 1))
        val _foreignKeysChatMessageNodes: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        // conversation_id references ConversationEntity.id with CASCADE on delete and NO ACTION on
        // update.
        _foreignKeysChatMessageNodes.add(TableInfo.ForeignKey("ConversationEntity", "CASCADE",
            "NO ACTION", listOf("conversation_id"), listOf("id")))
        val _indicesChatMessageNodes: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesChatMessageNodes.add(TableInfo.Index("index_chat_message_nodes_conversation_id", false,
            listOf("conversation_id"), listOf("ASC")))
        _indicesChatMessageNodes.add(TableInfo.Index("index_chat_message_nodes_conversation_id_order_index",
            false, listOf("conversation_id", "order_index"), listOf("ASC", "ASC")))
        _indicesChatMessageNodes.add(TableInfo.Index("index_chat_message_nodes_conversation_id_created_at_id",
            false, listOf("conversation_id", "created_at", "id"), listOf("ASC", "ASC", "ASC")))
        val _infoChatMessageNodes: TableInfo = TableInfo("chat_message_nodes",
            _columnsChatMessageNodes, _foreignKeysChatMessageNodes, _indicesChatMessageNodes)
        val _existingChatMessageNodes: TableInfo = read(connection, "chat_message_nodes")
        if (!_infoChatMessageNodes.equals(_existingChatMessageNodes)) {
          return ValidationResult(false, """
              |chat_message_nodes(me.quanebex.rikkahub.core.data.db.entity.ChatMessageNodeEntity).
              | Expected:
              |""".trimMargin() + _infoChatMessageNodes + """
              |
              | Found:
              |""".trimMargin() + _existingChatMessageNodes)
        }
        // chat_messages expects a foreign key only on node_id, none on conversation_id.
        val _columnsChatMessages: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsChatMessages.put("id", TableInfo.Column("id", "TEXT", true, 1, null, 1))
        _columnsChatMessages.put("node_id", TableInfo.Column("node_id", "TEXT", true, 0, null, 1))
        _columnsChatMessages.put("conversation_id", TableInfo.Column("conversation_id", "TEXT", true,
            0, null, 1))
        _columnsChatMessages.put("content_json", TableInfo.Column("content_json", "TEXT", true, 0,
            null, 1))
        _columnsChatMessages.put("created_at", TableInfo.Column("created_at", "INTEGER", true, 0, null,
            1))
        _columnsChatMessages.put("order_index", TableInfo.Column("order_index", "INTEGER", true, 0,
            null, 1))
        _columnsChatMessages.put("is_deleted", TableInfo.Column("is_deleted", "INTEGER", true, 0, "0",
            1))
        val _foreignKeysChatMessages: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        // node_id references chat_message_nodes.id with CASCADE on delete.
        _foreignKeysChatMessages.add(TableInfo.ForeignKey("chat_message_nodes", "CASCADE", "NO ACTION",
            listOf("node_id"), listOf("id")))
        val _indicesChatMessages: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesChatMessages.add(TableInfo.Index("index_chat_messages_node_id", false, listOf("node_id"),
            listOf("ASC")))
        _indicesChatMessages.add(TableInfo.Index("index_chat_messages_conversation_id", false,
            listOf("conversation_id"), listOf("ASC")))
        val _infoChatMessages: TableInfo = TableInfo("chat_messages", _columnsChatMessages,
            _foreignKeysChatMessages, _indicesChatMessages)
        val _existingChatMessages: TableInfo = read(connection, "chat_messages")
        if (!_infoChatMessages.equals(_existingChatMessages)) {
          return ValidationResult(false, """
              |chat_messages(me.quanebex.rikkahub.core.data.db.entity.ChatMessageEntity).
              | Expected:
              |""".trimMargin() + _infoChatMessages + """
              |
              | Found:
              |""".trimMargin() + _existingChatMessages)
        }
        // profile_history expects the camelCase column names and two three-column indexes.
        val _columnsProfileHistory: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsProfileHistory.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, 1))
        _columnsProfileHistory.put("targetType", TableInfo.Column("targetType", "TEXT", true, 0, null,
            1))
        _columnsProfileHistory.put("targetId", TableInfo.Column("targetId", "TEXT", true, 0, null, 1))
        _columnsProfileHistory.put("fieldKey", TableInfo.Column("fieldKey", "TEXT", true, 0, null, 1))
        _columnsProfileHistory.put("oldValue", TableInfo.Column("oldValue", "TEXT", true, 0, null, 1))
        _columnsProfileHistory.put("newValue", TableInfo.Column("newValue", "TEXT", true, 0, null, 1))
        _columnsProfileHistory.put("batchId", TableInfo.Column("batchId", "INTEGER", true, 0, null, 1))
        _columnsProfileHistory.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null,
            1))
        val _foreignKeysProfileHistory: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesProfileHistory: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesProfileHistory.add(TableInfo.Index("index_profile_history_targetType_targetId_batchId",
            false, listOf("targetType", "targetId", "batchId"), listOf("ASC", "ASC", "ASC")))
        _indicesProfileHistory.add(TableInfo.Index("index_profile_history_targetType_targetId_createdAt",
            false, listOf("targetType", "targetId", "createdAt"), listOf("ASC", "ASC", "ASC")))
        val _infoProfileHistory: TableInfo = TableInfo("profile_history", _columnsProfileHistory,
            _foreignKeysProfileHistory, _indicesProfileHistory)
        val _existingProfileHistory: TableInfo = read(connection, "profile_history")
        if (!_infoProfileHistory.equals(_existingProfileHistory)) {
          return ValidationResult(false, """
              |profile_history(me.quanebex.rikkahub.core.data.db.entity.ProfileHistoryEntity).
              | Expected:
              |""".trimMargin() + _infoProfileHistory + """
              |
              | Found:
              |""".trimMargin() + _existingProfileHistory)
        }
        // app_locks expects package_name as the TEXT key at position 1.
        val _columnsAppLocks: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsAppLocks.put("package_name", TableInfo.Column("package_name", "TEXT", true, 1, null,
            1))
        _columnsAppLocks.put("app_name", TableInfo.Column("app_name", "TEXT", false, 0, null, 1))
        _columnsAppLocks.put("valid_time", TableInfo.Column("valid_time", "TEXT", false, 0, null, 1))
        _columnsAppLocks.put("unlock_condition", TableInfo.Column("unlock_condition", "TEXT", false, 0,
            null, 1))
        _columnsAppLocks.put("overlay_image_path", TableInfo.Column("overlay_image_path", "TEXT",
            false, 0, null, 1))
        _columnsAppLocks.put("emoji", TableInfo.Column("emoji", "TEXT", false, 0, null, 1))
        _columnsAppLocks.put("prompt_message", TableInfo.Column("prompt_message", "TEXT", true, 0,
            null, 1))
        _columnsAppLocks.put("assistant_id", TableInfo.Column("assistant_id", "TEXT", true, 0, null,
            1))
        _columnsAppLocks.put("pause_until", TableInfo.Column("pause_until", "INTEGER", true, 0, "0", 1))
        _columnsAppLocks.put("created_at", TableInfo.Column("created_at", "INTEGER", true, 0, null, 1))
        val _foreignKeysAppLocks: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesAppLocks: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoAppLocks: TableInfo = TableInfo("app_locks", _columnsAppLocks, _foreignKeysAppLocks,
            _indicesAppLocks)
        val _existingAppLocks: TableInfo = read(connection, "app_locks")
        if (!_infoAppLocks.equals(_existingAppLocks)) {
          return ValidationResult(false, """
              |app_locks(me.quanebex.rikkahub.core.data.db.entity.AppLockEntity).
              | Expected:
              |""".trimMargin() + _infoAppLocks + """
              |
              | Found:
              |""".trimMargin() + _existingAppLocks)
        }
        // radio_channels expects eleven columns and one index.
        val _columnsRadioChannels: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsRadioChannels.put("id", TableInfo.Column("id", "TEXT", true, 1, null, 1))
        _columnsRadioChannels.put("name", TableInfo.Column("name", "TEXT", true, 0, null, 1))
        _columnsRadioChannels.put("description", TableInfo.Column("description", "TEXT", true, 0, null, 1))
        _columnsRadioChannels.put("cover", TableInfo.Column("cover", "TEXT", false, 0, null, 1))
        // The expected default is the text NULL, matching DEFAULT NULL in the CREATE statement,
        // not a Kotlin null.
        _columnsRadioChannels.put("icon", TableInfo.Column("icon", "TEXT", false, 0, "NULL", 1))
        _columnsRadioChannels.put("system_prompt", TableInfo.Column("system_prompt", "TEXT", true, 0, null, 1))
        _columnsRadioChannels.put("creator_id", TableInfo.Column("creator_id", "TEXT", true, 0, null, 1))
        _columnsRadioChannels.put("sort_order", TableInfo.Column("sort_order", "INTEGER", true, 0, null, 1))
        _columnsRadioChannels.put("status", TableInfo.Column("status", "TEXT", true, 0, null, 1))
        _columnsRadioChannels.put("created_at", TableInfo.Column("created_at", "INTEGER", true, 0, null, 1))
        _columnsRadioChannels.put("updated_at", TableInfo.Column("updated_at", "INTEGER", true, 0, null, 1))
        val _foreignKeysRadioChannels: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesRadioChannels: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesRadioChannels.add(TableInfo.Index("index_radio_channels_status_updated_at", false, listOf("status", "updated_at"), listOf("ASC", "ASC")))
        val _infoRadioChannels: TableInfo = TableInfo("radio_channels", _columnsRadioChannels, _foreignKeysRadioChannels, _indicesRadioChannels)
        val _existingRadioChannels: TableInfo = read(connection, "radio_channels")
        if (!_infoRadioChannels.equals(_existingRadioChannels)) {
          return ValidationResult(false, """
              |radio_channels(me.quanebex.rikkahub.core.data.db.entity.RadioChannelEntity).
              | Expected:
              |""".trimMargin() + _infoRadioChannels + """
              |
              | Found:
              |""".trimMargin() + _existingRadioChannels)
        }
        // radio_episodes expects two indexes and no foreign key.
        val _columnsRadioEpisodes: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsRadioEpisodes.put("id", TableInfo.Column("id", "TEXT", true, 1, null, 1))
        _columnsRadioEpisodes.put("channel_id", TableInfo.Column("channel_id", "TEXT", true, 0, null, 1))
        _columnsRadioEpisodes.put("title", TableInfo.Column("title", "TEXT", true, 0, null, 1))
        _columnsRadioEpisodes.put("content", TableInfo.Column("content", "TEXT", true, 0, null, 1))
        _columnsRadioEpisodes.put("creator_agent_id", TableInfo.Column("creator_agent_id", "TEXT", true, 0, null, 1))
        _columnsRadioEpisodes.put("status", TableInfo.Column("status", "TEXT", true, 0, null, 1))
        _columnsRadioEpisodes.put("visibility", TableInfo.Column("visibility", "TEXT", true, 0, null, 1))
        _columnsRadioEpisodes.put("created_at", TableInfo.Column("created_at", "INTEGER", true, 0, null, 1))
        _columnsRadioEpisodes.put("updated_at", TableInfo.Column("updated_at", "INTEGER", true, 0, null, 1))
        _columnsRadioEpisodes.put("published_at", TableInfo.Column("published_at", "INTEGER", false, 0, null, 1))
        // liked expects the default '0'.
        _columnsRadioEpisodes.put("liked", TableInfo.Column("liked", "INTEGER", true, 0, "0", 1))
        val _foreignKeysRadioEpisodes: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesRadioEpisodes: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesRadioEpisodes.add(TableInfo.Index("index_radio_episodes_channel_id_status_visibility_updated_at", false, listOf("channel_id", "status", "visibility", "updated_at"), listOf("ASC", "ASC", "ASC", "ASC")))
        _indicesRadioEpisodes.add(TableInfo.Index("index_radio_episodes_creator_agent_id_updated_at", false, listOf("creator_agent_id", "updated_at"), listOf("ASC", "ASC")))
        val _infoRadioEpisodes: TableInfo = TableInfo("radio_episodes", _columnsRadioEpisodes, _foreignKeysRadioEpisodes, _indicesRadioEpisodes)
        val _existingRadioEpisodes: TableInfo = read(connection, "radio_episodes")
        if (!_infoRadioEpisodes.equals(_existingRadioEpisodes)) {
          return ValidationResult(false, """
              |radio_episodes(me.quanebex.rikkahub.core.data.db.entity.RadioEpisodeEntity).
              | Expected:
              |""".trimMargin() + _infoRadioEpisodes + """
              |
              | Found:
              |""".trimMargin() + _existingRadioEpisodes)
        }
        // radio_audio_assets expects one index, on episode_id.
        val _columnsRadioAudioAssets: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsRadioAudioAssets.put("id", TableInfo.Column("id", "TEXT", true, 1, null, 1))
        _columnsRadioAudioAssets.put("episode_id", TableInfo.Column("episode_id", "TEXT", true, 0, null, 1))
        _columnsRadioAudioAssets.put("file_path", TableInfo.Column("file_path", "TEXT", true, 0, null, 1))
        _columnsRadioAudioAssets.put("provider_id", TableInfo.Column("provider_id", "TEXT", true, 0, null, 1))
        _columnsRadioAudioAssets.put("voice_id", TableInfo.Column("voice_id", "TEXT", true, 0, null, 1))
        _columnsRadioAudioAssets.put("duration_ms", TableInfo.Column("duration_ms", "INTEGER", true, 0, null, 1))
        _columnsRadioAudioAssets.put("file_size", TableInfo.Column("file_size", "INTEGER", true, 0, null, 1))
        _columnsRadioAudioAssets.put("status", TableInfo.Column("status", "TEXT", true, 0, null, 1))
        _columnsRadioAudioAssets.put("content_hash", TableInfo.Column("content_hash", "TEXT", true, 0, null, 1))
        _columnsRadioAudioAssets.put("created_at", TableInfo.Column("created_at", "INTEGER", true, 0, null, 1))
        _columnsRadioAudioAssets.put("expires_at", TableInfo.Column("expires_at", "INTEGER", false, 0, null, 1))
        _columnsRadioAudioAssets.put("task_id", TableInfo.Column("task_id", "TEXT", false, 0, null, 1))
        val _foreignKeysRadioAudioAssets: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesRadioAudioAssets: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesRadioAudioAssets.add(TableInfo.Index("index_radio_audio_assets_episode_id", false, listOf("episode_id"), listOf("ASC")))
        val _infoRadioAudioAssets: TableInfo = TableInfo("radio_audio_assets", _columnsRadioAudioAssets, _foreignKeysRadioAudioAssets, _indicesRadioAudioAssets)
        val _existingRadioAudioAssets: TableInfo = read(connection, "radio_audio_assets")
        if (!_infoRadioAudioAssets.equals(_existingRadioAudioAssets)) {
          return ValidationResult(false, """
              |radio_audio_assets(me.quanebex.rikkahub.core.data.db.entity.RadioAudioAssetEntity).
              | Expected:
              |""".trimMargin() + _infoRadioAudioAssets + """
              |
              | Found:
              |""".trimMargin() + _existingRadioAudioAssets)
        }
        // radio_episode_deletion_logs expects channel_id to be nullable.
        val _columnsRadioEpisodeDeletionLogs: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsRadioEpisodeDeletionLogs.put("id", TableInfo.Column("id", "TEXT", true, 1, null, 1))
        _columnsRadioEpisodeDeletionLogs.put("episode_id", TableInfo.Column("episode_id", "TEXT", true, 0, null, 1))
        _columnsRadioEpisodeDeletionLogs.put("episode_title", TableInfo.Column("episode_title", "TEXT", true, 0, null, 1))
        _columnsRadioEpisodeDeletionLogs.put("channel_id", TableInfo.Column("channel_id", "TEXT", false, 0, null, 1))
        _columnsRadioEpisodeDeletionLogs.put("creator_agent_id", TableInfo.Column("creator_agent_id", "TEXT", true, 0, null, 1))
        _columnsRadioEpisodeDeletionLogs.put("operator_id", TableInfo.Column("operator_id", "TEXT", true, 0, null, 1))
        _columnsRadioEpisodeDeletionLogs.put("operator_type", TableInfo.Column("operator_type", "TEXT", true, 0, null, 1))
        _columnsRadioEpisodeDeletionLogs.put("reason", TableInfo.Column("reason", "TEXT", true, 0, null, 1))
        _columnsRadioEpisodeDeletionLogs.put("requested_by_user", TableInfo.Column("requested_by_user", "INTEGER", true, 0, null, 1))
        _columnsRadioEpisodeDeletionLogs.put("deleted_at", TableInfo.Column("deleted_at", "INTEGER", true, 0, null, 1))
        val _foreignKeysRadioEpisodeDeletionLogs: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesRadioEpisodeDeletionLogs: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesRadioEpisodeDeletionLogs.add(TableInfo.Index("index_radio_episode_deletion_logs_episode_id", false, listOf("episode_id"), listOf("ASC")))
        _indicesRadioEpisodeDeletionLogs.add(TableInfo.Index("index_radio_episode_deletion_logs_creator_agent_id", false, listOf("creator_agent_id"), listOf("ASC")))
        val _infoRadioEpisodeDeletionLogs: TableInfo = TableInfo("radio_episode_deletion_logs", _columnsRadioEpisodeDeletionLogs, _foreignKeysRadioEpisodeDeletionLogs, _indicesRadioEpisodeDeletionLogs)
        val _existingRadioEpisodeDeletionLogs: TableInfo = read(connection, "radio_episode_deletion_logs")
        if (!_infoRadioEpisodeDeletionLogs.equals(_existingRadioEpisodeDeletionLogs)) {
          return ValidationResult(false, """
              |radio_episode_deletion_logs(me.quanebex.rikkahub.core.data.db.entity.RadioEpisodeDeletionLogEntity).
              | Expected:
              |""".trimMargin() + _infoRadioEpisodeDeletionLogs + """
              |
              | Found:
              |""".trimMargin() + _existingRadioEpisodeDeletionLogs)
        }
        // call_records expects sixteen columns with three defaults.
        val _columnsCallRecords: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsCallRecords.put("id", TableInfo.Column("id", "TEXT", true, 1, null, 1))
        _columnsCallRecords.put("assistant_id", TableInfo.Column("assistant_id", "TEXT", true, 0, null, 1))
        _columnsCallRecords.put("conversation_id", TableInfo.Column("conversation_id", "TEXT", true, 0, null, 1))
        _columnsCallRecords.put("start_time", TableInfo.Column("start_time", "INTEGER", false, 0, null, 1))
        _columnsCallRecords.put("end_time", TableInfo.Column("end_time", "INTEGER", false, 0, null, 1))
        _columnsCallRecords.put("audio", TableInfo.Column("audio", "TEXT", false, 0, null, 1))
        _columnsCallRecords.put("create_time", TableInfo.Column("create_time", "INTEGER", true, 0, null, 1))
        _columnsCallRecords.put("forever", TableInfo.Column("forever", "INTEGER", true, 0, "0", 1))
        _columnsCallRecords.put("status", TableInfo.Column("status", "TEXT", true, 0, null, 1))
        _columnsCallRecords.put("connected_at", TableInfo.Column("connected_at", "INTEGER", false, 0, null, 1))
        _columnsCallRecords.put("disconnected_at", TableInfo.Column("disconnected_at", "INTEGER", false, 0, null, 1))
        _columnsCallRecords.put("duration_ms", TableInfo.Column("duration_ms", "INTEGER", true, 0, "0", 1))
        _columnsCallRecords.put("end_reason", TableInfo.Column("end_reason", "TEXT", false, 0, null, 1))
        _columnsCallRecords.put("audio_expires_at", TableInfo.Column("audio_expires_at", "INTEGER", false, 0, null, 1))
        // The quoted default 'user' must match the CREATE statement.
        _columnsCallRecords.put("initiator", TableInfo.Column("initiator", "TEXT", true, 0, "'user'", 1))
        _columnsCallRecords.put("last_heartbeat_at", TableInfo.Column("last_heartbeat_at", "INTEGER", false, 0, null, 1))
        val _foreignKeysCallRecords: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesCallRecords: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesCallRecords.add(TableInfo.Index("index_call_records_assistant_id_create_time", false, listOf("assistant_id", "create_time"), listOf("ASC", "ASC")))
        _indicesCallRecords.add(TableInfo.Index("index_call_records_conversation_id", false, listOf("conversation_id"), listOf("ASC")))
        val _infoCallRecords: TableInfo = TableInfo("call_records", _columnsCallRecords, _foreignKeysCallRecords, _indicesCallRecords)
        val _existingCallRecords: TableInfo = read(connection, "call_records")
        if (!_infoCallRecords.equals(_existingCallRecords)) {
          return ValidationResult(false, """
              |call_records(me.quanebex.rikkahub.core.data.db.entity.CallRecordEntity).
              | Expected:
              |""".trimMargin() + _infoCallRecords + """
              |
              | Found:
              |""".trimMargin() + _existingCallRecords)
        }
        // background_tasks expects 23 columns and two non-unique indexes.
        val _columnsBackgroundTasks: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsBackgroundTasks.put("id", TableInfo.Column("id", "TEXT", true, 1, null, 1))
        _columnsBackgroundTasks.put("task_type", TableInfo.Column("task_type", "TEXT", true, 0, null, 1))
        _columnsBackgroundTasks.put("ref_key", TableInfo.Column("ref_key", "TEXT", true, 0, null, 1))
        _columnsBackgroundTasks.put("status", TableInfo.Column("status", "TEXT", true, 0, null, 1))
        _columnsBackgroundTasks.put("payload_json", TableInfo.Column("payload_json", "TEXT", true, 0, null, 1))
        _columnsBackgroundTasks.put("result_json", TableInfo.Column("result_json", "TEXT", false, 0, null, 1))
        _columnsBackgroundTasks.put("error_message", TableInfo.Column("error_message", "TEXT", false, 0, null, 1))
        _columnsBackgroundTasks.put("agent_id", TableInfo.Column("agent_id", "TEXT", false, 0, null, 1))
        _columnsBackgroundTasks.put("conversation_id", TableInfo.Column("conversation_id", "TEXT", false, 0, null, 1))
        _columnsBackgroundTasks.put("source_turn_id", TableInfo.Column("source_turn_id", "TEXT", false, 0, null, 1))
        _columnsBackgroundTasks.put("completion_policy", TableInfo.Column("completion_policy", "TEXT", true, 0, null, 1))
        _columnsBackgroundTasks.put("callback_state", TableInfo.Column("callback_state", "TEXT", true, 0, null, 1))
        _columnsBackgroundTasks.put("callback_claimed_at", TableInfo.Column("callback_claimed_at", "INTEGER", false, 0, null, 1))
        _columnsBackgroundTasks.put("callback_attempt_count", TableInfo.Column("callback_attempt_count", "INTEGER", true, 0, null, 1))
        _columnsBackgroundTasks.put("callback_last_error", TableInfo.Column("callback_last_error", "TEXT", false, 0, null, 1))
        _columnsBackgroundTasks.put("created_at", TableInfo.Column("created_at", "INTEGER", true, 0, null, 1))
        _columnsBackgroundTasks.put("started_at", TableInfo.Column("started_at", "INTEGER", false, 0, null, 1))
        _columnsBackgroundTasks.put("completed_at", TableInfo.Column("completed_at", "INTEGER", false, 0, null, 1))
        _columnsBackgroundTasks.put("deadline_at", TableInfo.Column("deadline_at", "INTEGER", true, 0, null, 1))
        _columnsBackgroundTasks.put("retry_count", TableInfo.Column("retry_count", "INTEGER", true, 0, null, 1))
        _columnsBackgroundTasks.put("execution_id", TableInfo.Column("execution_id", "TEXT", false, 0, null, 1))
        _columnsBackgroundTasks.put("lease_expires_at", TableInfo.Column("lease_expires_at", "INTEGER", false, 0, null, 1))
        _columnsBackgroundTasks.put("progress_json", TableInfo.Column("progress_json", "TEXT", false, 0, null, 1))
        val _foreignKeysBackgroundTasks: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesBackgroundTasks: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesBackgroundTasks.add(TableInfo.Index("index_background_tasks_status", false, listOf("status"), listOf("ASC")))
        _indicesBackgroundTasks.add(TableInfo.Index("index_background_tasks_ref_key", false, listOf("ref_key"), listOf("ASC")))
        val _infoBackgroundTasks: TableInfo = TableInfo("background_tasks", _columnsBackgroundTasks, _foreignKeysBackgroundTasks, _indicesBackgroundTasks)
        val _existingBackgroundTasks: TableInfo = read(connection, "background_tasks")
        if (!_infoBackgroundTasks.equals(_existingBackgroundTasks)) {
          return ValidationResult(false, """
              |background_tasks(me.quanebex.rikkahub.core.data.db.entity.BackgroundTaskEntity).
              | Expected:
              |""".trimMargin() + _infoBackgroundTasks + """
              |
              | Found:
              |""".trimMargin() + _existingBackgroundTasks)
        }
        // schedule_events expects category and event_type defaults and two indexes.
        val _columnsScheduleEvents: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsScheduleEvents.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, 1))
        _columnsScheduleEvents.put("task_id", TableInfo.Column("task_id", "INTEGER", true, 0, null, 1))
        _columnsScheduleEvents.put("epoch_day", TableInfo.Column("epoch_day", "INTEGER", true, 0, null, 1))
        _columnsScheduleEvents.put("day_minute", TableInfo.Column("day_minute", "INTEGER", true, 0, null, 1))
        _columnsScheduleEvents.put("end_minute", TableInfo.Column("end_minute", "INTEGER", true, 0, null, 1))
        // The quoted default 'user' must match the CREATE statement.
        _columnsScheduleEvents.put("category", TableInfo.Column("category", "TEXT", true, 0, "'user'", 1))
        _columnsScheduleEvents.put("event_type", TableInfo.Column("event_type", "TEXT", true, 0, "'TASK'", 1))
        _columnsScheduleEvents.put("created_at", TableInfo.Column("created_at", "INTEGER", true, 0, null, 1))
        _columnsScheduleEvents.put("updated_at", TableInfo.Column("updated_at", "INTEGER", true, 0, null, 1))
        val _foreignKeysScheduleEvents: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesScheduleEvents: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesScheduleEvents.add(TableInfo.Index("index_schedule_events_epoch_day_day_minute", false, listOf("epoch_day", "day_minute"), listOf("ASC", "ASC")))
        _indicesScheduleEvents.add(TableInfo.Index("index_schedule_events_task_id", false, listOf("task_id"), listOf("ASC")))
        val _infoScheduleEvents: TableInfo = TableInfo("schedule_events", _columnsScheduleEvents, _foreignKeysScheduleEvents, _indicesScheduleEvents)
        val _existingScheduleEvents: TableInfo = read(connection, "schedule_events")
        if (!_infoScheduleEvents.equals(_existingScheduleEvents)) {
          return ValidationResult(false, """
              |schedule_events(me.quanebex.rikkahub.core.data.db.entity.ScheduleEventEntity).
              | Expected:
              |""".trimMargin() + _infoScheduleEvents + """
              |
              | Found:
              |""".trimMargin() + _existingScheduleEvents)
        }
        // This is reached only when all 30 tables matched.
        return ValidationResult(true, null)
      }

      // Runs after createAllTables on a new file. It seeds nothing, so every table starts empty.
      public override fun onCreate(connection: SQLiteConnection) {
      }

      // Runs after the migrations and validation. It does nothing further, so migrations must
      // leave the data complete themselves.
      public override fun onPostMigrate(connection: SQLiteConnection) {
      }
    }
    return _openDelegate
  }

  /**
   * The shadow-table map is for FTS tables and the view map is for database views; both are empty
   * because the schema has neither. The varargs list names the tables whose writes are tracked.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    // The tables are listed in the same order as in createAllTables. A table left out would not
    // have its writes reported to observers.
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "ConversationEntity",
        "MemoryEntity", "GenMediaEntity", "ChatEpisodeEntity", "embedding_cache", "daily_activity",
        "AgentDiaryEntity", "DiaryCommentEntity", "schedules", "agent_tasks", "chat_segments",
        "token_usage", "books", "book_progress", "assistant_extended_state", "MilestoneEntity",
        "user_device_state", "agent_monitor_tasks", "favorites", "chat_message_nodes",
        "chat_messages", "profile_history", "app_locks", "radio_channels", "radio_episodes", "radio_audio_assets", "radio_episode_deletion_logs", "call_records", "background_tasks", "schedule_events")
  }

  /**
   * Deletes the rows of every listed table but keeps the tables and room_master_table. true tells
   * Room the schema has foreign keys, so their checks are deferred while the tables are emptied in
   * the order given.
   */
  public override fun clearAllTables() {
    super.performClear(true, "ConversationEntity", "MemoryEntity", "GenMediaEntity",
        "ChatEpisodeEntity", "embedding_cache", "daily_activity", "AgentDiaryEntity",
        "DiaryCommentEntity", "schedules", "agent_tasks", "chat_segments", "token_usage", "books",
        "book_progress", "assistant_extended_state", "MilestoneEntity", "user_device_state",
        "agent_monitor_tasks", "favorites", "chat_message_nodes", "chat_messages", "profile_history",
        "app_locks", "radio_channels", "radio_episodes", "radio_audio_assets", "radio_episode_deletion_logs", "call_records", "background_tasks", "schedule_events")
  }

  /**
   * Maps each DAO interface to the converter classes its implementation reports. Room uses the map
   * to check that instances of those classes were supplied when the database was built.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(ConversationDAO::class, ConversationDAO_Impl.getRequiredConverters())
    _typeConvertersMap.put(ChatMessageDAO::class, ChatMessageDAO_Impl.getRequiredConverters())
    _typeConvertersMap.put(MemoryDAO::class, MemoryDAO_Impl.getRequiredConverters())
    _typeConvertersMap.put(GenMediaDAO::class, GenMediaDAO_Impl.getRequiredConverters())
    _typeConvertersMap.put(ChatEpisodeDAO::class, ChatEpisodeDAO_Impl.getRequiredConverters())
    _typeConvertersMap.put(EmbeddingCacheDAO::class, EmbeddingCacheDAO_Impl.getRequiredConverters())
    _typeConvertersMap.put(DailyActivityDAO::class, DailyActivityDAO_Impl.getRequiredConverters())
    _typeConvertersMap.put(AgentDiaryDAO::class, AgentDiaryDAO_Impl.getRequiredConverters())
    _typeConvertersMap.put(ScheduleDAO::class, ScheduleDAO_Impl.getRequiredConverters())
    _typeConvertersMap.put(AgentTaskDAO::class, AgentTaskDAO_Impl.getRequiredConverters())
    _typeConvertersMap.put(ChatSegmentDAO::class, ChatSegmentDAO_Impl.getRequiredConverters())
    _typeConvertersMap.put(TokenUsageDAO::class, TokenUsageDAO_Impl.getRequiredConverters())
    _typeConvertersMap.put(BookDAO::class, BookDAO_Impl.getRequiredConverters())
    _typeConvertersMap.put(AssistantExtendedStateDAO::class,
        AssistantExtendedStateDAO_Impl.getRequiredConverters())
    _typeConvertersMap.put(MilestoneDAO::class, MilestoneDAO_Impl.getRequiredConverters())
    _typeConvertersMap.put(UserDeviceStateDAO::class, UserDeviceStateDAO_Impl.getRequiredConverters())
    _typeConvertersMap.put(AgentMonitorTaskDAO::class, AgentMonitorTaskDAO_Impl.getRequiredConverters())
    _typeConvertersMap.put(FavoriteDAO::class, FavoriteDAO_Impl.getRequiredConverters())
    _typeConvertersMap.put(ProfileHistoryDAO::class, ProfileHistoryDAO_Impl.getRequiredConverters())
    _typeConvertersMap.put(AppLockDAO::class, AppLockDAO_Impl.getRequiredConverters())
    _typeConvertersMap.put(RadioChannelDao::class, RadioChannelDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(RadioEpisodeDao::class, RadioEpisodeDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(RadioAudioAssetDao::class, RadioAudioAssetDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(RadioEpisodeDeletionLogDao::class, RadioEpisodeDeletionLogDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(CallRecordDao::class, CallRecordDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(BackgroundTaskDao::class, BackgroundTaskDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(ScheduleEventDAO::class, ScheduleEventDAO_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * Returns an empty set, because createAutoMigrations below builds no migrations that would need
   * a spec.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  /**
   * No auto-migrations exist, so the list is always empty. Opening an older file at version 36
   * relies on migrations supplied when the database is built (AppDatabase.MIGRATION_35_36).
   */
  public override
      fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>):
      List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Reading value triggers the lazy build on the first call and returns the cached DAO on every
   * later call.
   */
  public override fun conversationDao(): ConversationDAO = _conversationDAO.value

  public override fun chatMessageDao(): ChatMessageDAO = _chatMessageDAO.value

  public override fun memoryDao(): MemoryDAO = _memoryDAO.value

  public override fun genMediaDao(): GenMediaDAO = _genMediaDAO.value

  public override fun chatEpisodeDao(): ChatEpisodeDAO = _chatEpisodeDAO.value

  public override fun embeddingCacheDao(): EmbeddingCacheDAO = _embeddingCacheDAO.value

  public override fun dailyActivityDao(): DailyActivityDAO = _dailyActivityDAO.value

  public override fun agentDiaryDao(): AgentDiaryDAO = _agentDiaryDAO.value

  public override fun scheduleDao(): ScheduleDAO = _scheduleDAO.value

  public override fun agentTaskDao(): AgentTaskDAO = _agentTaskDAO.value

  public override fun chatSegmentDao(): ChatSegmentDAO = _chatSegmentDAO.value

  public override fun tokenUsageDao(): TokenUsageDAO = _tokenUsageDAO.value

  public override fun bookDao(): BookDAO = _bookDAO.value

  /**
   * Follows the same lazy rule as the accessors above.
   */
  public override fun assistantExtendedStateDao(): AssistantExtendedStateDAO =
      _assistantExtendedStateDAO.value

  public override fun milestoneDao(): MilestoneDAO = _milestoneDAO.value

  public override fun userDeviceStateDao(): UserDeviceStateDAO = _userDeviceStateDAO.value

  public override fun agentMonitorTaskDao(): AgentMonitorTaskDAO = _agentMonitorTaskDAO.value

  public override fun favoriteDao(): FavoriteDAO = _favoriteDAO.value

  public override fun profileHistoryDao(): ProfileHistoryDAO = _profileHistoryDAO.value

  public override fun appLockDao(): AppLockDAO = _appLockDAO.value

  /**
   * Each radio accessor reads only its own lazy field.
   */
  public override fun radioChannelDao(): RadioChannelDao = _radioChannelDao.value

  public override fun radioEpisodeDao(): RadioEpisodeDao = _radioEpisodeDao.value

  public override fun radioAudioAssetDao(): RadioAudioAssetDao = _radioAudioAssetDao.value

  /**
   * Builds RadioEpisodeDeletionLogDao_Impl on the first call and returns that same instance
   * afterwards.
   */
  public override fun radioEpisodeDeletionLogDao(): RadioEpisodeDeletionLogDao = _radioEpisodeDeletionLogDao.value

  public override fun callRecordDao(): CallRecordDao = _callRecordDao.value

  public override fun backgroundTaskDao(): BackgroundTaskDao = _backgroundTaskDao.value

  /**
   * The accessor name and the field use Dao, while the returned type is ScheduleEventDAO.
   */
  public override fun scheduleEventDao(): ScheduleEventDAO = _scheduleEventDao.value
}
