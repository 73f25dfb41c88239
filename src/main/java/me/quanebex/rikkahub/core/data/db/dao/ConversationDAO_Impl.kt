/*
 * Runs each ConversationDAO query by preparing SQL on a Room connection, binding arguments from
 * index 1, locating result columns by name and building entities row by row, with every statement
 * closed in a finally block. One-shot calls go through performSuspending, marked read-only for
 * selects and run in a transaction for writes. List queries go through createFlow, which runs the
 * query again whenever conversationentity is written, and the paged list hands its SQL to
 * LimitOffsetPagingSource, which adds LIMIT and OFFSET and calls back into convertRows. Upsert
 * pairs an insert adapter with an update adapter that bind the same 21 columns in the same order.
 */
package me.quanebex.rikkahub.core.data.db.dao

import androidx.paging.PagingSource
import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomRawQuery
import androidx.room.coroutines.createFlow
import androidx.room.paging.LimitOffsetPagingSource
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow
import me.quanebex.rikkahub.core.data.db.dao.AssistantCountResult
import me.quanebex.rikkahub.core.data.db.entity.ConversationEntity
import me.quanebex.rikkahub.core.data.db.entity.LightConversationEntity

/**
 * Implements ConversationDAO on the ConversationEntity table.
 */
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class ConversationDAO_Impl(
  private val __db: RoomDatabase,
) : ConversationDAO {
  /**
   * INSERT OR ABORT makes a clash on a unique key throw instead of replacing the row; the upsert
   * adapter relies on that failure to switch to the update statement.
   */
  private val __insertAdapterOfConversationEntity: EntityInsertAdapter<ConversationEntity> = object : EntityInsertAdapter<ConversationEntity>() {
    protected override fun createQuery(): String =
        "INSERT OR ABORT INTO `ConversationEntity` (`id`,`assistant_id`,`title`,`nodes`,`create_at`,`update_at`,`truncate_index`,`last_archived_message_time`,`suggestions`,`is_pinned`,`is_consolidated`,`enabled_mode_ids`,`context_summary`,`context_summary_up_to_index`,`last_summarized_message_time`,`last_summarized_message_id`,`last_prune_time`,`last_prune_message_count`,`last_refresh_time`,`segment_failure_count`,`is_virtual`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

    // Placeholder n takes the nth column named in createQuery, so adding or moving a column means
    // changing both the list and these indexes together; booleans go in as 1 or 0 and Int fields
    // widen to Long.
    protected override fun bind(statement: SQLiteStatement, entity: ConversationEntity) {
      statement.bindText(1, entity.id)
      statement.bindText(2, entity.assistantId)
      statement.bindText(3, entity.title)
      statement.bindText(4, entity.nodes)
      statement.bindLong(5, entity.createAt)
      statement.bindLong(6, entity.updateAt)
      // truncateIndex is an Int stored as a 64-bit integer; every read path narrows it back with
      // toInt.
      statement.bindLong(7, entity.truncateIndex.toLong())
      statement.bindLong(8, entity.lastArchivedMessageTime)
      statement.bindText(9, entity.suggestions)
      statement.bindLong(10, if (entity.isPinned) 1L else 0L)
      statement.bindLong(11, if (entity.isConsolidated) 1L else 0L)
      statement.bindText(12, entity.enabledModeIds)
      statement.bindText(13, entity.contextSummary)
      statement.bindLong(14, entity.contextSummaryUpToIndex.toLong())
      statement.bindLong(15, entity.lastSummarizedMessageTime)
      statement.bindText(16, entity.lastSummarizedMessageId)
      statement.bindLong(17, entity.lastPruneTime)
      statement.bindLong(18, entity.lastPruneMessageCount.toLong())
      statement.bindLong(19, entity.lastRefreshTime)
      statement.bindLong(20, entity.segmentFailureCount.toLong())
      // isVirtual is the flag every non-AnyMode query filters on with is_virtual = 0.
      statement.bindLong(21, if (entity.isVirtual) 1L else 0L)
    }
  }

  /**
   * Overwrites all 21 columns, id included, on the row whose id equals the 22nd argument; both
   * take entity.id, so the key itself never changes.
   */
  private val __updateAdapterOfConversationEntity: EntityDeleteOrUpdateAdapter<ConversationEntity> = object : EntityDeleteOrUpdateAdapter<ConversationEntity>() {
    protected override fun createQuery(): String =
        "UPDATE OR ABORT `ConversationEntity` SET `id` = ?,`assistant_id` = ?,`title` = ?,`nodes` = ?,`create_at` = ?,`update_at` = ?,`truncate_index` = ?,`last_archived_message_time` = ?,`suggestions` = ?,`is_pinned` = ?,`is_consolidated` = ?,`enabled_mode_ids` = ?,`context_summary` = ?,`context_summary_up_to_index` = ?,`last_summarized_message_time` = ?,`last_summarized_message_id` = ?,`last_prune_time` = ?,`last_prune_message_count` = ?,`last_refresh_time` = ?,`segment_failure_count` = ?,`is_virtual` = ? WHERE `id` = ?"

    // Arguments 1 to 21 bind in the same order as the insert adapter, so the two stay
    // interchangeable inside the upsert.
    protected override fun bind(statement: SQLiteStatement, entity: ConversationEntity) {
      statement.bindText(1, entity.id)
      statement.bindText(2, entity.assistantId)
      statement.bindText(3, entity.title)
      statement.bindText(4, entity.nodes)
      statement.bindLong(5, entity.createAt)
      statement.bindLong(6, entity.updateAt)
      statement.bindLong(7, entity.truncateIndex.toLong())
      statement.bindLong(8, entity.lastArchivedMessageTime)
      statement.bindText(9, entity.suggestions)
      statement.bindLong(10, if (entity.isPinned) 1L else 0L)
      statement.bindLong(11, if (entity.isConsolidated) 1L else 0L)
      statement.bindText(12, entity.enabledModeIds)
      statement.bindText(13, entity.contextSummary)
      statement.bindLong(14, entity.contextSummaryUpToIndex.toLong())
      statement.bindLong(15, entity.lastSummarizedMessageTime)
      statement.bindText(16, entity.lastSummarizedMessageId)
      statement.bindLong(17, entity.lastPruneTime)
      statement.bindLong(18, entity.lastPruneMessageCount.toLong())
      statement.bindLong(19, entity.lastRefreshTime)
      statement.bindLong(20, entity.segmentFailureCount.toLong())
      statement.bindLong(21, if (entity.isVirtual) 1L else 0L)
      // Argument 22 feeds the WHERE clause rather than a column.
      statement.bindText(22, entity.id)
    }
  }

  /**
   * Tries the insert first and, when it fails on a unique constraint, runs the update with the
   * same entity, so a row is written either way.
   */
  private val __upsertAdapterOfConversationEntity: EntityUpsertAdapter<ConversationEntity> = EntityUpsertAdapter<ConversationEntity>(__insertAdapterOfConversationEntity, __updateAdapterOfConversationEntity)

  /**
   * Flags false and true mean not read-only and wrapped in a transaction, so the failed insert and
   * the fallback update commit as one write.
   */
  public override suspend fun upsertConversation(conversation: ConversationEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfConversationEntity.upsert(_connection, conversation)
  }

  /**
   * Read-only and outside a transaction, as with the other selects.
   */
  public override suspend fun getConversationById(id: String): ConversationEntity? {
    val _sql: String = "SELECT * FROM conversationentity WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Starts at 1 because SQLite numbers its parameters from 1.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        // Columns are found by name, so the order in which SELECT * returns them does not matter;
        // a missing column throws instead of mapping the wrong data.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAssistantId: Int = getColumnIndexOrThrow(_stmt, "assistant_id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfNodes: Int = getColumnIndexOrThrow(_stmt, "nodes")
        val _columnIndexOfCreateAt: Int = getColumnIndexOrThrow(_stmt, "create_at")
        val _columnIndexOfUpdateAt: Int = getColumnIndexOrThrow(_stmt, "update_at")
        val _columnIndexOfTruncateIndex: Int = getColumnIndexOrThrow(_stmt, "truncate_index")
        val _columnIndexOfLastArchivedMessageTime: Int = getColumnIndexOrThrow(_stmt, "last_archived_message_time")
        val _columnIndexOfSuggestions: Int = getColumnIndexOrThrow(_stmt, "suggestions")
        val _columnIndexOfIsPinned: Int = getColumnIndexOrThrow(_stmt, "is_pinned")
        val _columnIndexOfIsConsolidated: Int = getColumnIndexOrThrow(_stmt, "is_consolidated")
        val _columnIndexOfEnabledModeIds: Int = getColumnIndexOrThrow(_stmt, "enabled_mode_ids")
        val _columnIndexOfContextSummary: Int = getColumnIndexOrThrow(_stmt, "context_summary")
        val _columnIndexOfContextSummaryUpToIndex: Int = getColumnIndexOrThrow(_stmt, "context_summary_up_to_index")
        val _columnIndexOfLastSummarizedMessageTime: Int = getColumnIndexOrThrow(_stmt, "last_summarized_message_time")
        val _columnIndexOfLastSummarizedMessageId: Int = getColumnIndexOrThrow(_stmt, "last_summarized_message_id")
        val _columnIndexOfLastPruneTime: Int = getColumnIndexOrThrow(_stmt, "last_prune_time")
        val _columnIndexOfLastPruneMessageCount: Int = getColumnIndexOrThrow(_stmt, "last_prune_message_count")
        val _columnIndexOfLastRefreshTime: Int = getColumnIndexOrThrow(_stmt, "last_refresh_time")
        val _columnIndexOfSegmentFailureCount: Int = getColumnIndexOrThrow(_stmt, "segment_failure_count")
        val _columnIndexOfIsVirtual: Int = getColumnIndexOrThrow(_stmt, "is_virtual")
        val _result: ConversationEntity?
        if (_stmt.step()) {
          _result = ConversationEntity(
            id = _stmt.getText(_columnIndexOfId),
            assistantId = _stmt.getText(_columnIndexOfAssistantId),
            title = _stmt.getText(_columnIndexOfTitle),
            nodes = _stmt.getText(_columnIndexOfNodes),
            createAt = _stmt.getLong(_columnIndexOfCreateAt),
            updateAt = _stmt.getLong(_columnIndexOfUpdateAt),
            truncateIndex = _stmt.getLong(_columnIndexOfTruncateIndex).toInt(),
            lastArchivedMessageTime = _stmt.getLong(_columnIndexOfLastArchivedMessageTime),
            suggestions = _stmt.getText(_columnIndexOfSuggestions),
            isPinned = _stmt.getLong(_columnIndexOfIsPinned).toInt() != 0,
            isConsolidated = _stmt.getLong(_columnIndexOfIsConsolidated).toInt() != 0,
            enabledModeIds = _stmt.getText(_columnIndexOfEnabledModeIds),
            contextSummary = _stmt.getText(_columnIndexOfContextSummary),
            contextSummaryUpToIndex = _stmt.getLong(_columnIndexOfContextSummaryUpToIndex).toInt(),
            lastSummarizedMessageTime = _stmt.getLong(_columnIndexOfLastSummarizedMessageTime),
            lastSummarizedMessageId = _stmt.getText(_columnIndexOfLastSummarizedMessageId),
            lastPruneTime = _stmt.getLong(_columnIndexOfLastPruneTime),
            lastPruneMessageCount = _stmt.getLong(_columnIndexOfLastPruneMessageCount).toInt(),
            lastRefreshTime = _stmt.getLong(_columnIndexOfLastRefreshTime),
            segmentFailureCount = _stmt.getLong(_columnIndexOfSegmentFailureCount).toInt(),
            isVirtual = _stmt.getLong(_columnIndexOfIsVirtual).toInt() != 0,
          )
        } else {
          // No row with this id yields null rather than an exception.
          _result = null
        }
        _result
      } finally {
        // Closing in finally releases the statement even when a getter or the constructor throws.
        _stmt.close()
      }
    }
  }

  /**
   * The SQL is built on each call because the number of placeholders depends on ids.size.
   */
  public override suspend fun getConversationsByIds(ids: List<String>): List<ConversationEntity> {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT * FROM conversationentity WHERE id IN (")
    // Writes one ? per id, comma separated: three ids give "IN (?,?,?)".
    appendPlaceholders(_stringBuilder, ids.size)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Ids bind in list order to parameters 1 to n, matching the placeholders just written.
        for (_item: String in ids) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAssistantId: Int = getColumnIndexOrThrow(_stmt, "assistant_id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfNodes: Int = getColumnIndexOrThrow(_stmt, "nodes")
        val _columnIndexOfCreateAt: Int = getColumnIndexOrThrow(_stmt, "create_at")
        val _columnIndexOfUpdateAt: Int = getColumnIndexOrThrow(_stmt, "update_at")
        val _columnIndexOfTruncateIndex: Int = getColumnIndexOrThrow(_stmt, "truncate_index")
        val _columnIndexOfLastArchivedMessageTime: Int = getColumnIndexOrThrow(_stmt, "last_archived_message_time")
        val _columnIndexOfSuggestions: Int = getColumnIndexOrThrow(_stmt, "suggestions")
        val _columnIndexOfIsPinned: Int = getColumnIndexOrThrow(_stmt, "is_pinned")
        val _columnIndexOfIsConsolidated: Int = getColumnIndexOrThrow(_stmt, "is_consolidated")
        val _columnIndexOfEnabledModeIds: Int = getColumnIndexOrThrow(_stmt, "enabled_mode_ids")
        val _columnIndexOfContextSummary: Int = getColumnIndexOrThrow(_stmt, "context_summary")
        val _columnIndexOfContextSummaryUpToIndex: Int = getColumnIndexOrThrow(_stmt, "context_summary_up_to_index")
        val _columnIndexOfLastSummarizedMessageTime: Int = getColumnIndexOrThrow(_stmt, "last_summarized_message_time")
        val _columnIndexOfLastSummarizedMessageId: Int = getColumnIndexOrThrow(_stmt, "last_summarized_message_id")
        val _columnIndexOfLastPruneTime: Int = getColumnIndexOrThrow(_stmt, "last_prune_time")
        val _columnIndexOfLastPruneMessageCount: Int = getColumnIndexOrThrow(_stmt, "last_prune_message_count")
        val _columnIndexOfLastRefreshTime: Int = getColumnIndexOrThrow(_stmt, "last_refresh_time")
        val _columnIndexOfSegmentFailureCount: Int = getColumnIndexOrThrow(_stmt, "segment_failure_count")
        val _columnIndexOfIsVirtual: Int = getColumnIndexOrThrow(_stmt, "is_virtual")
        val _result: MutableList<ConversationEntity> = mutableListOf()
        // No ORDER BY, so rows come in SQLite's order; ids without a row are left out, and an id
        // repeated in the list still yields its row once.
        while (_stmt.step()) {
          val _item: ConversationEntity = ConversationEntity(
            id = _stmt.getText(_columnIndexOfId),
            assistantId = _stmt.getText(_columnIndexOfAssistantId),
            title = _stmt.getText(_columnIndexOfTitle),
            nodes = _stmt.getText(_columnIndexOfNodes),
            createAt = _stmt.getLong(_columnIndexOfCreateAt),
            updateAt = _stmt.getLong(_columnIndexOfUpdateAt),
            truncateIndex = _stmt.getLong(_columnIndexOfTruncateIndex).toInt(),
            lastArchivedMessageTime = _stmt.getLong(_columnIndexOfLastArchivedMessageTime),
            suggestions = _stmt.getText(_columnIndexOfSuggestions),
            isPinned = _stmt.getLong(_columnIndexOfIsPinned).toInt() != 0,
            isConsolidated = _stmt.getLong(_columnIndexOfIsConsolidated).toInt() != 0,
            enabledModeIds = _stmt.getText(_columnIndexOfEnabledModeIds),
            contextSummary = _stmt.getText(_columnIndexOfContextSummary),
            contextSummaryUpToIndex = _stmt.getLong(_columnIndexOfContextSummaryUpToIndex).toInt(),
            lastSummarizedMessageTime = _stmt.getLong(_columnIndexOfLastSummarizedMessageTime),
            lastSummarizedMessageId = _stmt.getText(_columnIndexOfLastSummarizedMessageId),
            lastPruneTime = _stmt.getLong(_columnIndexOfLastPruneTime),
            lastPruneMessageCount = _stmt.getLong(_columnIndexOfLastPruneMessageCount).toInt(),
            lastRefreshTime = _stmt.getLong(_columnIndexOfLastRefreshTime),
            segmentFailureCount = _stmt.getLong(_columnIndexOfSegmentFailureCount).toInt(),
            isVirtual = _stmt.getLong(_columnIndexOfIsVirtual).toInt() != 0,
          )
          _result.add(_item)
        }
        // An empty list, not null, when nothing matches.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Reads only the id column, so no entity is built.
   */
  public override suspend fun getFirstConversationIdOfAssistant(assistantId: String): String? {
    val _sql: String = "SELECT id FROM conversationentity WHERE assistant_id = ? AND is_virtual = 0 ORDER BY is_pinned DESC, update_at DESC LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, assistantId)
        // Column 0 is id, the only column selected; null comes back when no row matches or the
        // stored id is null.
        if (_stmt.step()) {
          if (_stmt.isNull(0)) null else _stmt.getText(0)
        } else {
          null
        }
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * createFlow runs this block now and again after each write that touches conversationentity,
   * emitting a new list each time; the false flag keeps the read outside a transaction.
   */
  public override fun getAllLightConversations(): Flow<List<LightConversationEntity>> {
    val _sql: String = "SELECT id, assistant_id, title, create_at, update_at, is_pinned FROM conversationentity WHERE is_virtual = 0 ORDER BY is_pinned DESC, update_at DESC"
    return createFlow(__db, false, arrayOf("conversationentity")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAssistantId: Int = getColumnIndexOrThrow(_stmt, "assistant_id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfCreateAt: Int = getColumnIndexOrThrow(_stmt, "create_at")
        val _columnIndexOfUpdateAt: Int = getColumnIndexOrThrow(_stmt, "update_at")
        val _columnIndexOfIsPinned: Int = getColumnIndexOrThrow(_stmt, "is_pinned")
        // A fresh list is built on every run, so earlier emissions are not changed by later ones.
        val _result: MutableList<LightConversationEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: LightConversationEntity = LightConversationEntity(
            id = _stmt.getText(_columnIndexOfId),
            assistantId = _stmt.getText(_columnIndexOfAssistantId),
            title = _stmt.getText(_columnIndexOfTitle),
            createAt = _stmt.getLong(_columnIndexOfCreateAt),
            updateAt = _stmt.getLong(_columnIndexOfUpdateAt),
            isPinned = _stmt.getLong(_columnIndexOfIsPinned).toInt() != 0,
          )
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same mapping as getAllLightConversations; only the is_virtual filter is gone.
   */
  public override fun getAllLightConversationsAnyMode(): Flow<List<LightConversationEntity>> {
    val _sql: String = "SELECT id, assistant_id, title, create_at, update_at, is_pinned FROM conversationentity ORDER BY is_pinned DESC, update_at DESC"
    return createFlow(__db, false, arrayOf("conversationentity")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAssistantId: Int = getColumnIndexOrThrow(_stmt, "assistant_id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfCreateAt: Int = getColumnIndexOrThrow(_stmt, "create_at")
        val _columnIndexOfUpdateAt: Int = getColumnIndexOrThrow(_stmt, "update_at")
        val _columnIndexOfIsPinned: Int = getColumnIndexOrThrow(_stmt, "is_pinned")
        val _result: MutableList<LightConversationEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: LightConversationEntity = LightConversationEntity(
            id = _stmt.getText(_columnIndexOfId),
            assistantId = _stmt.getText(_columnIndexOfAssistantId),
            title = _stmt.getText(_columnIndexOfTitle),
            createAt = _stmt.getLong(_columnIndexOfCreateAt),
            updateAt = _stmt.getLong(_columnIndexOfUpdateAt),
            isPinned = _stmt.getLong(_columnIndexOfIsPinned).toInt() != 0,
          )
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * assistantId is captured by the block and bound again on every re-run of the query.
   */
  public override fun getLightConversationsOfAssistant(assistantId: String): Flow<List<LightConversationEntity>> {
    val _sql: String = "SELECT id, assistant_id, title, create_at, update_at, is_pinned FROM conversationentity WHERE assistant_id = ? AND is_virtual = 0 ORDER BY is_pinned DESC, update_at DESC"
    return createFlow(__db, false, arrayOf("conversationentity")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, assistantId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAssistantId: Int = getColumnIndexOrThrow(_stmt, "assistant_id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfCreateAt: Int = getColumnIndexOrThrow(_stmt, "create_at")
        val _columnIndexOfUpdateAt: Int = getColumnIndexOrThrow(_stmt, "update_at")
        val _columnIndexOfIsPinned: Int = getColumnIndexOrThrow(_stmt, "is_pinned")
        val _result: MutableList<LightConversationEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: LightConversationEntity = LightConversationEntity(
            id = _stmt.getText(_columnIndexOfId),
            assistantId = _stmt.getText(_columnIndexOfAssistantId),
            title = _stmt.getText(_columnIndexOfTitle),
            createAt = _stmt.getLong(_columnIndexOfCreateAt),
            updateAt = _stmt.getLong(_columnIndexOfUpdateAt),
            isPinned = _stmt.getLong(_columnIndexOfIsPinned).toInt() != 0,
          )
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * As getLightConversationsOfAssistant but with virtual rows kept.
   */
  public override fun getLightConversationsOfAssistantAnyMode(assistantId: String): Flow<List<LightConversationEntity>> {
    val _sql: String = "SELECT id, assistant_id, title, create_at, update_at, is_pinned FROM conversationentity WHERE assistant_id = ? ORDER BY is_pinned DESC, update_at DESC"
    return createFlow(__db, false, arrayOf("conversationentity")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, assistantId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAssistantId: Int = getColumnIndexOrThrow(_stmt, "assistant_id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfCreateAt: Int = getColumnIndexOrThrow(_stmt, "create_at")
        val _columnIndexOfUpdateAt: Int = getColumnIndexOrThrow(_stmt, "update_at")
        val _columnIndexOfIsPinned: Int = getColumnIndexOrThrow(_stmt, "is_pinned")
        val _result: MutableList<LightConversationEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: LightConversationEntity = LightConversationEntity(
            id = _stmt.getText(_columnIndexOfId),
            assistantId = _stmt.getText(_columnIndexOfAssistantId),
            title = _stmt.getText(_columnIndexOfTitle),
            createAt = _stmt.getLong(_columnIndexOfCreateAt),
            updateAt = _stmt.getLong(_columnIndexOfUpdateAt),
            isPinned = _stmt.getLong(_columnIndexOfIsPinned).toInt() != 0,
          )
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The SQL is not run here; RoomRawQuery keeps it together with a lambda that binds assistantId,
   * so the paging source can bind it again for every page.
   */
  public override fun getLightConversationsOfAssistantPaging(assistantId: String): PagingSource<Int, LightConversationEntity> {
    val _sql: String = "SELECT id, assistant_id, title, create_at, update_at, is_pinned FROM conversationentity WHERE assistant_id = ? AND is_virtual = 0 ORDER BY is_pinned DESC, update_at DESC"
    val _rawQuery: RoomRawQuery = RoomRawQuery(_sql) { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, assistantId)
    }
    // LimitOffsetPagingSource counts the matching rows, appends LIMIT and OFFSET to this SQL for
    // each page, and is invalidated when conversationentity changes.
    return object : LimitOffsetPagingSource<LightConversationEntity>(_rawQuery, __db, "conversationentity") {
      /**
       * limitOffsetQuery already holds the page's LIMIT and OFFSET; itemCount is not used in
       * building the rows.
       */
      protected override suspend fun convertRows(limitOffsetQuery: RoomRawQuery, itemCount: Int): List<LightConversationEntity> = performSuspending(__db, true, false) { _connection ->
        val _stmt: SQLiteStatement = _connection.prepare(limitOffsetQuery.sql)
        // Runs the stored binding lambda, which puts assistantId into parameter 1 of the page
        // query.
        limitOffsetQuery.getBindingFunction().invoke(_stmt)
        try {
          val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
          val _columnIndexOfAssistantId: Int = getColumnIndexOrThrow(_stmt, "assistant_id")
          val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
          val _columnIndexOfCreateAt: Int = getColumnIndexOrThrow(_stmt, "create_at")
          val _columnIndexOfUpdateAt: Int = getColumnIndexOrThrow(_stmt, "update_at")
          val _columnIndexOfIsPinned: Int = getColumnIndexOrThrow(_stmt, "is_pinned")
          val _result: MutableList<LightConversationEntity> = mutableListOf()
          // Returns only the rows of one page, in the ORDER BY of the base SQL, so the pages join
          // without gaps while the data stays unchanged.
          while (_stmt.step()) {
            val _item: LightConversationEntity = LightConversationEntity(
              id = _stmt.getText(_columnIndexOfId),
              assistantId = _stmt.getText(_columnIndexOfAssistantId),
              title = _stmt.getText(_columnIndexOfTitle),
              createAt = _stmt.getLong(_columnIndexOfCreateAt),
              updateAt = _stmt.getLong(_columnIndexOfUpdateAt),
              isPinned = _stmt.getLong(_columnIndexOfIsPinned).toInt() != 0,
            )
            _result.add(_item)
          }
          _result
        } finally {
          _stmt.close()
        }
      }
    }
  }

  /**
   * Groups every row by assistant_id, virtual ones included, and keeps the largest group.
   */
  public override fun getMostActiveAssistant(): Flow<AssistantCountResult?> {
    val _sql: String = "SELECT assistant_id, COUNT(*) AS count FROM conversationentity GROUP BY assistant_id ORDER BY count DESC LIMIT 1"
    return createFlow(__db, false, arrayOf("conversationentity")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfAssistantId: Int = getColumnIndexOrThrow(_stmt, "assistant_id")
        // count is the alias given to COUNT(*); reading it by name depends on that alias staying
        // in the SQL.
        val _columnIndexOfCount: Int = getColumnIndexOrThrow(_stmt, "count")
        val _result: AssistantCountResult?
        if (_stmt.step()) {
          // COUNT comes back as a 64-bit value and is narrowed to Int.
          _result = AssistantCountResult(
            assistantId = _stmt.getText(_columnIndexOfAssistantId),
            count = _stmt.getLong(_columnIndexOfCount).toInt(),
          )
        } else {
          // An empty table gives no group at all, so the Flow emits null.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Runs as a write in a transaction; the single step executes the DELETE, and an unknown id
   * deletes nothing.
   */
  public override suspend fun deleteConversationById(id: String): Unit {
    val _sql: String = "DELETE FROM conversationentity WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes every conversation of the assistant, virtual ones included, in one statement.
   */
  public override suspend fun deleteConversationsByAssistant(assistantId: String): Unit {
    val _sql: String = "DELETE FROM conversationentity WHERE assistant_id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, assistantId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }
  public companion object {
    /**
     * The list is empty because every field maps straight to text, a Long, an Int or a 1/0
     * Boolean, so no TypeConverter class is needed.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
