/*
 * Carries out each ChatMessageDAO operation as SQL on a RoomDatabase. Writes go through upsert
 * adapters that insert a row and fall back to updating it by id. Reads prepare a statement, bind
 * arguments in placeholder order, step through the rows and map columns into ChatMessageNodeEntity
 * or ChatMessageEntity. Every operation runs inside performSuspending: reads on a read-only
 * connection, and writes and deletes in a transaction. The assistant timeline reads share one
 * order, created_at then id, so the last node of a page can serve as the cursor for the next page.
 */
package me.quanebex.rikkahub.core.data.db.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import me.quanebex.rikkahub.core.data.db.entity.ChatMessageEntity
import me.quanebex.rikkahub.core.data.db.entity.ChatMessageNodeEntity
import me.quanebex.rikkahub.core.data.db.entity.ConversationEntity

/**
 * Implements ChatMessageDAO on the chat_message_nodes and chat_messages tables.
 */
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class ChatMessageDAO_Impl(
  private val __db: RoomDatabase,
) : ChatMessageDAO {
  /**
   * Insert half of the node upsert. OR ABORT makes a duplicate id fail the statement with a
   * constraint error, which the upsert adapter uses as its signal to run the update below instead.
   */
  private val __insertAdapterOfChatMessageNodeEntity: EntityInsertAdapter<ChatMessageNodeEntity> = object : EntityInsertAdapter<ChatMessageNodeEntity>() {
    protected override fun createQuery(): String =
        "INSERT OR ABORT INTO `chat_message_nodes` (`id`,`conversation_id`,`select_index`,`order_index`,`created_at`) VALUES (?,?,?,?,?)"

    // Binds the five columns, 1-based, in the order of the column list. selectIndex and orderIndex
    // are widened from Int to Long because SQLite binds integers as 64-bit values.
    protected override fun bind(statement: SQLiteStatement, entity: ChatMessageNodeEntity) {
      statement.bindText(1, entity.id)
      statement.bindText(2, entity.conversationId)
      statement.bindLong(3, entity.selectIndex.toLong())
      statement.bindLong(4, entity.orderIndex.toLong())
      statement.bindLong(5, entity.createdAt)
    }
  }

  /**
   * Update half of the node upsert. It rewrites every column of the row whose id matches, so an
   * upserted entity replaces the stored node as a whole rather than merging fields.
   */
  private val __updateAdapterOfChatMessageNodeEntity: EntityDeleteOrUpdateAdapter<ChatMessageNodeEntity> = object : EntityDeleteOrUpdateAdapter<ChatMessageNodeEntity>() {
    protected override fun createQuery(): String =
        "UPDATE OR ABORT `chat_message_nodes` SET `id` = ?,`conversation_id` = ?,`select_index` = ?,`order_index` = ?,`created_at` = ? WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: ChatMessageNodeEntity) {
      statement.bindText(1, entity.id)
      statement.bindText(2, entity.conversationId)
      statement.bindLong(3, entity.selectIndex.toLong())
      statement.bindLong(4, entity.orderIndex.toLong())
      statement.bindLong(5, entity.createdAt)
      // The sixth placeholder is the WHERE id; the SET list also writes the id to itself.
      statement.bindText(6, entity.id)
    }
  }

  /**
   * Pairs the two node adapters. Each entity is first inserted, and the update runs only when that
   * insert fails on a unique or primary-key conflict, so one list can mix new and existing nodes.
   */
  private val __upsertAdapterOfChatMessageNodeEntity: EntityUpsertAdapter<ChatMessageNodeEntity> = EntityUpsertAdapter<ChatMessageNodeEntity>(__insertAdapterOfChatMessageNodeEntity, __updateAdapterOfChatMessageNodeEntity)

  /**
   * Insert for message versions. contentJson is stored as text and is not parsed anywhere in this
   * class.
   */
  private val __insertAdapterOfChatMessageEntity: EntityInsertAdapter<ChatMessageEntity> = object : EntityInsertAdapter<ChatMessageEntity>() {
    protected override fun createQuery(): String =
        "INSERT OR ABORT INTO `chat_messages` (`id`,`node_id`,`conversation_id`,`content_json`,`created_at`,`order_index`,`is_deleted`) VALUES (?,?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: ChatMessageEntity) {
      statement.bindText(1, entity.id)
      statement.bindText(2, entity.nodeId)
      statement.bindText(3, entity.conversationId)
      statement.bindText(4, entity.contentJson)
      statement.bindLong(5, entity.createdAt)
      statement.bindLong(6, entity.orderIndex.toLong())
      // is_deleted is stored as 1 or 0. The reads turn it back into a Boolean with != 0, and the
      // list queries keep only rows with 0.
      statement.bindLong(7, if (entity.isDeleted) 1L else 0L)
    }
  }

  /**
   * Update half of the message upsert, which replaces all seven columns of the row with the
   * matching id.
   */
  private val __updateAdapterOfChatMessageEntity: EntityDeleteOrUpdateAdapter<ChatMessageEntity> = object : EntityDeleteOrUpdateAdapter<ChatMessageEntity>() {
    protected override fun createQuery(): String =
        "UPDATE OR ABORT `chat_messages` SET `id` = ?,`node_id` = ?,`conversation_id` = ?,`content_json` = ?,`created_at` = ?,`order_index` = ?,`is_deleted` = ? WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: ChatMessageEntity) {
      statement.bindText(1, entity.id)
      statement.bindText(2, entity.nodeId)
      statement.bindText(3, entity.conversationId)
      statement.bindText(4, entity.contentJson)
      statement.bindLong(5, entity.createdAt)
      statement.bindLong(6, entity.orderIndex.toLong())
      statement.bindLong(7, if (entity.isDeleted) 1L else 0L)
      statement.bindText(8, entity.id)
    }
  }

  /**
   * The message upsert follows the same rule as the node upsert: insert first, then update by id
   * only on a key conflict.
   */
  private val __upsertAdapterOfChatMessageEntity: EntityUpsertAdapter<ChatMessageEntity> = EntityUpsertAdapter<ChatMessageEntity>(__insertAdapterOfChatMessageEntity, __updateAdapterOfChatMessageEntity)

  /**
   * The false and true arguments ask for a writable connection and one transaction around the
   * whole list, so an exception partway through leaves none of the call's nodes written.
   */
  public override suspend fun upsertNodes(nodes: List<ChatMessageNodeEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfChatMessageNodeEntity.upsert(_connection, nodes)
  }

  /**
   * Messages get the same single transaction per list as upsertNodes.
   */
  public override suspend fun upsertMessages(messages: List<ChatMessageEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfChatMessageEntity.upsert(_connection, messages)
  }

  /**
   * The length of the IN list depends on the argument, so the SQL is built on each call rather
   * than held as a constant. An empty list yields IN (), which SQLite accepts and which matches no
   * row.
   */
  public override suspend fun getNodesByConversationIds(conversationIds: List<String>): List<ChatMessageNodeEntity> {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT * FROM chat_message_nodes WHERE conversation_id IN (")
    // Writes one "?" per element, separated by commas; three ids give "?,?,?".
    appendPlaceholders(_stringBuilder, conversationIds.size)
    _stringBuilder.append(") ORDER BY order_index ASC")
    val _sql: String = _stringBuilder.toString()
    // The true and false arguments give a read-only connection with no transaction.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Placeholders are 1-based and are filled in list order. A repeated id only repeats a
        // value and does not duplicate any rows.
        var _argIndex: Int = 1
        for (_item: String in conversationIds) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        // Column positions are looked up by name once, before the row loop. The lookup throws if
        // the result set lacks a column.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfConversationId: Int = getColumnIndexOrThrow(_stmt, "conversation_id")
        val _columnIndexOfSelectIndex: Int = getColumnIndexOrThrow(_stmt, "select_index")
        val _columnIndexOfOrderIndex: Int = getColumnIndexOrThrow(_stmt, "order_index")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _result: MutableList<ChatMessageNodeEntity> = mutableListOf()
        // Each step advances one row and returns false after the last one. Rows keep the SQL
        // order, order_index ascending over all the requested conversations together, so nodes of
        // different conversations interleave by index.
        while (_stmt.step()) {
          // order_index and select_index come back as Long and are narrowed with toInt, which
          // keeps only the low 32 bits of values outside the Int range.
          val _item: ChatMessageNodeEntity = ChatMessageNodeEntity(
            id = _stmt.getText(_columnIndexOfId),
            conversationId = _stmt.getText(_columnIndexOfConversationId),
            selectIndex = _stmt.getLong(_columnIndexOfSelectIndex).toInt(),
            orderIndex = _stmt.getLong(_columnIndexOfOrderIndex).toInt(),
            createdAt = _stmt.getLong(_columnIndexOfCreatedAt),
          )
          _result.add(_item)
        }
        _result
      } finally {
        // The finally block closes the statement even when binding or mapping throws.
        _stmt.close()
      }
    }
  }

  /**
   * The IN list is built the same way as for nodes; deleted versions are filtered out in SQL.
   */
  public override suspend fun getMessagesByNodeIds(nodeIds: List<String>): List<ChatMessageEntity> {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT * FROM chat_messages WHERE node_id IN (")
    appendPlaceholders(_stringBuilder, nodeIds.size)
    // Ordering is by order_index over all the given nodes together, so versions of different nodes
    // interleave by index rather than being grouped by node.
    _stringBuilder.append(") AND is_deleted = 0 ORDER BY order_index ASC")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        for (_item: String in nodeIds) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfNodeId: Int = getColumnIndexOrThrow(_stmt, "node_id")
        val _columnIndexOfConversationId: Int = getColumnIndexOrThrow(_stmt, "conversation_id")
        val _columnIndexOfContentJson: Int = getColumnIndexOrThrow(_stmt, "content_json")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfOrderIndex: Int = getColumnIndexOrThrow(_stmt, "order_index")
        val _columnIndexOfIsDeleted: Int = getColumnIndexOrThrow(_stmt, "is_deleted")
        val _result: MutableList<ChatMessageEntity> = mutableListOf()
        while (_stmt.step()) {
          // Because of the is_deleted = 0 filter, every entity built here has isDeleted false.
          val _item: ChatMessageEntity = ChatMessageEntity(
            id = _stmt.getText(_columnIndexOfId),
            nodeId = _stmt.getText(_columnIndexOfNodeId),
            conversationId = _stmt.getText(_columnIndexOfConversationId),
            contentJson = _stmt.getText(_columnIndexOfContentJson),
            createdAt = _stmt.getLong(_columnIndexOfCreatedAt),
            orderIndex = _stmt.getLong(_columnIndexOfOrderIndex).toInt(),
            isDeleted = _stmt.getLong(_columnIndexOfIsDeleted).toInt() != 0,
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
   * Only the id column is selected, so each value is read from column 0 without a name lookup.
   */
  public override suspend fun getLatestNodeIdsOfAssistant(assistantId: String, limit: Int): List<String> {
    // The inner join drops nodes that have no matching conversation row. Ties on created_at are
    // broken by id compared as text, descending.
    val _sql: String = "SELECT n.id FROM chat_message_nodes n INNER JOIN ConversationEntity c ON c.id = n.conversation_id WHERE c.assistant_id = ? ORDER BY n.created_at DESC, n.id DESC LIMIT ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, assistantId)
        _argIndex++
        _stmt.bindLong(_argIndex, limit.toLong())
        val _result: MutableList<String> = mutableListOf()
        while (_stmt.step()) {
          _result.add(_stmt.getText(0))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Uses the same filter and order as getLatestNodeIdsOfAssistant, so on unchanged data both
   * return the same nodes in the same order, here as full rows.
   */
  public override suspend fun getLatestNodesWithMetadata(assistantId: String, limit: Int): List<ChatMessageNodeEntity> {
    val _sql: String = "SELECT n.* FROM chat_message_nodes n INNER JOIN ConversationEntity c ON c.id = n.conversation_id WHERE c.assistant_id = ? ORDER BY n.created_at DESC, n.id DESC LIMIT ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, assistantId)
        _argIndex++
        _stmt.bindLong(_argIndex, limit.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfConversationId: Int = getColumnIndexOrThrow(_stmt, "conversation_id")
        val _columnIndexOfSelectIndex: Int = getColumnIndexOrThrow(_stmt, "select_index")
        val _columnIndexOfOrderIndex: Int = getColumnIndexOrThrow(_stmt, "order_index")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _result: MutableList<ChatMessageNodeEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ChatMessageNodeEntity = ChatMessageNodeEntity(
            id = _stmt.getText(_columnIndexOfId),
            conversationId = _stmt.getText(_columnIndexOfConversationId),
            selectIndex = _stmt.getLong(_columnIndexOfSelectIndex).toInt(),
            orderIndex = _stmt.getLong(_columnIndexOfOrderIndex).toInt(),
            createdAt = _stmt.getLong(_columnIndexOfCreatedAt),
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
   * Keyset paging: the arguments are the created_at and id of the oldest node already loaded. For
   * nodes (100,"b"), (100,"a") and (90,"z") with cursor (100,"b"), the page is (100,"a") and then
   * (90,"z"). The cursor node itself is excluded.
   */
  public override suspend fun getNodesOlderThan(assistantId: String, createdAt: Long, nodeId: String, limit: Int): List<ChatMessageNodeEntity> {
    val _sql: String = "SELECT n.* FROM chat_message_nodes n INNER JOIN ConversationEntity c ON c.id = n.conversation_id WHERE c.assistant_id = ? AND (n.created_at < ? OR (n.created_at = ? AND n.id < ?)) ORDER BY n.created_at DESC, n.id DESC LIMIT ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, assistantId)
        _argIndex++
        _stmt.bindLong(_argIndex, createdAt)
        _argIndex++
        _stmt.bindLong(_argIndex, createdAt)
        _argIndex++
        _stmt.bindText(_argIndex, nodeId)
        _argIndex++
        _stmt.bindLong(_argIndex, limit.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfConversationId: Int = getColumnIndexOrThrow(_stmt, "conversation_id")
        val _columnIndexOfSelectIndex: Int = getColumnIndexOrThrow(_stmt, "select_index")
        val _columnIndexOfOrderIndex: Int = getColumnIndexOrThrow(_stmt, "order_index")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _result: MutableList<ChatMessageNodeEntity> = mutableListOf()
        // Rows arrive in descending order, so the node closest to the cursor comes first and can
        // be appended after the page already held.
        while (_stmt.step()) {
          val _item: ChatMessageNodeEntity = ChatMessageNodeEntity(
            id = _stmt.getText(_columnIndexOfId),
            conversationId = _stmt.getText(_columnIndexOfConversationId),
            selectIndex = _stmt.getLong(_columnIndexOfSelectIndex).toInt(),
            orderIndex = _stmt.getLong(_columnIndexOfOrderIndex).toInt(),
            createdAt = _stmt.getLong(_columnIndexOfCreatedAt),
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
   * Mirror of getNodesOlderThan, with strict > on the pair. For nodes (100,"a"), (100,"b") and
   * (120,"c") with cursor (100,"a"), the page is (100,"b") and then (120,"c").
   */
  public override suspend fun getNodesNewerThan(assistantId: String, createdAt: Long, nodeId: String, limit: Int): List<ChatMessageNodeEntity> {
    // The ascending order puts the node nearest the cursor first and the newest node last, which
    // is the reverse of the other timeline reads; joining this page onto a newest-first list needs
    // a reversal.
    val _sql: String = "SELECT n.* FROM chat_message_nodes n INNER JOIN ConversationEntity c ON c.id = n.conversation_id WHERE c.assistant_id = ? AND (n.created_at > ? OR (n.created_at = ? AND n.id > ?)) ORDER BY n.created_at ASC, n.id ASC LIMIT ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, assistantId)
        _argIndex++
        _stmt.bindLong(_argIndex, createdAt)
        _argIndex++
        _stmt.bindLong(_argIndex, createdAt)
        _argIndex++
        _stmt.bindText(_argIndex, nodeId)
        _argIndex++
        _stmt.bindLong(_argIndex, limit.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfConversationId: Int = getColumnIndexOrThrow(_stmt, "conversation_id")
        val _columnIndexOfSelectIndex: Int = getColumnIndexOrThrow(_stmt, "select_index")
        val _columnIndexOfOrderIndex: Int = getColumnIndexOrThrow(_stmt, "order_index")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _result: MutableList<ChatMessageNodeEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ChatMessageNodeEntity = ChatMessageNodeEntity(
            id = _stmt.getText(_columnIndexOfId),
            conversationId = _stmt.getText(_columnIndexOfConversationId),
            selectIndex = _stmt.getLong(_columnIndexOfSelectIndex).toInt(),
            orderIndex = _stmt.getLong(_columnIndexOfOrderIndex).toInt(),
            createdAt = _stmt.getLong(_columnIndexOfCreatedAt),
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
   * Counts the assistant's nodes that come strictly after the message's node on the (created_at,
   * id) timeline. With nodes (100,"a"), (100,"b") and (120,"c"), a message in node (100,"a") gets
   * 2. If the node belongs to another assistant, the count is still taken over this assistant's
   * nodes after that position.
   */
  public override suspend fun getMessageGlobalDepth(assistantId: String, messageId: String): Int {
    val _sql: String = "SELECT COUNT(*) FROM chat_message_nodes n INNER JOIN ConversationEntity c ON c.id = n.conversation_id, (SELECT t.created_at AS at_time, t.id AS at_id FROM chat_message_nodes t INNER JOIN chat_messages m ON m.node_id = t.id WHERE m.id = ?) a WHERE c.assistant_id = ? AND (n.created_at > a.at_time OR (n.created_at = a.at_time AND n.id > a.at_id))"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // messageId is bound first because the subquery's placeholder comes before assistant_id in
        // the SQL text.
        _stmt.bindText(_argIndex, messageId)
        _argIndex++
        _stmt.bindText(_argIndex, assistantId)
        // COUNT(*) produces one row. An unknown message leaves the derived table empty, so the
        // joined set is empty and the count is 0.
        if (_stmt.step()) _stmt.getLong(0).toInt() else 0
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Finds the node through the message's node_id. No match returns null, and if several rows
   * match, only the first row is mapped.
   */
  public override suspend fun getNodeOfMessage(messageId: String): ChatMessageNodeEntity? {
    val _sql: String = "SELECT n.* FROM chat_message_nodes n INNER JOIN chat_messages m ON m.node_id = n.id WHERE m.id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, messageId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfConversationId: Int = getColumnIndexOrThrow(_stmt, "conversation_id")
        val _columnIndexOfSelectIndex: Int = getColumnIndexOrThrow(_stmt, "select_index")
        val _columnIndexOfOrderIndex: Int = getColumnIndexOrThrow(_stmt, "order_index")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        // The result is assigned once in either branch of the if below.
        val _result: ChatMessageNodeEntity?
        if (_stmt.step()) {
          _result = ChatMessageNodeEntity(
            id = _stmt.getText(_columnIndexOfId),
            conversationId = _stmt.getText(_columnIndexOfConversationId),
            selectIndex = _stmt.getLong(_columnIndexOfSelectIndex).toInt(),
            orderIndex = _stmt.getLong(_columnIndexOfOrderIndex).toInt(),
            createdAt = _stmt.getLong(_columnIndexOfCreatedAt),
          )
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Reads every non-deleted version of every node in the conversation, not one per node. They are
   * ordered by created_at rather than order_index, unlike getMessagesByNodeIds.
   */
  public override suspend fun getMessagesOfConversation(conversationId: String): List<ChatMessageEntity> {
    val _sql: String = "SELECT * FROM chat_messages WHERE conversation_id = ? AND is_deleted = 0 ORDER BY created_at ASC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, conversationId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfNodeId: Int = getColumnIndexOrThrow(_stmt, "node_id")
        val _columnIndexOfConversationId: Int = getColumnIndexOrThrow(_stmt, "conversation_id")
        val _columnIndexOfContentJson: Int = getColumnIndexOrThrow(_stmt, "content_json")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfOrderIndex: Int = getColumnIndexOrThrow(_stmt, "order_index")
        val _columnIndexOfIsDeleted: Int = getColumnIndexOrThrow(_stmt, "is_deleted")
        val _result: MutableList<ChatMessageEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ChatMessageEntity = ChatMessageEntity(
            id = _stmt.getText(_columnIndexOfId),
            nodeId = _stmt.getText(_columnIndexOfNodeId),
            conversationId = _stmt.getText(_columnIndexOfConversationId),
            contentJson = _stmt.getText(_columnIndexOfContentJson),
            createdAt = _stmt.getLong(_columnIndexOfCreatedAt),
            orderIndex = _stmt.getLong(_columnIndexOfOrderIndex).toInt(),
            isDeleted = _stmt.getLong(_columnIndexOfIsDeleted).toInt() != 0,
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
   * A LIKE substring match over the raw stored JSON, so field names and markup inside the JSON can
   * match as well as text. Any % or _ in query acts as a wildcard, and SQLite's LIKE ignores ASCII
   * case by default.
   */
  public override suspend fun searchMessagesOfAssistant(assistantId: String, query: String, limit: Int): List<ChatMessageEntity> {
    val _sql: String = "SELECT m.* FROM chat_messages m INNER JOIN ConversationEntity c ON c.id = m.conversation_id WHERE c.assistant_id = ? AND m.is_deleted = 0 AND m.content_json LIKE '%' || ? || '%' ORDER BY m.created_at DESC LIMIT ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, assistantId)
        // Indexes are set to fixed values here, matching the three placeholders for assistant,
        // query and limit.
        _argIndex = 2
        _stmt.bindText(_argIndex, query)
        _argIndex = 3
        _stmt.bindLong(_argIndex, limit.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfNodeId: Int = getColumnIndexOrThrow(_stmt, "node_id")
        val _columnIndexOfConversationId: Int = getColumnIndexOrThrow(_stmt, "conversation_id")
        val _columnIndexOfContentJson: Int = getColumnIndexOrThrow(_stmt, "content_json")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfOrderIndex: Int = getColumnIndexOrThrow(_stmt, "order_index")
        val _columnIndexOfIsDeleted: Int = getColumnIndexOrThrow(_stmt, "is_deleted")
        val _result: MutableList<ChatMessageEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ChatMessageEntity = ChatMessageEntity(
            id = _stmt.getText(_columnIndexOfId),
            nodeId = _stmt.getText(_columnIndexOfNodeId),
            conversationId = _stmt.getText(_columnIndexOfConversationId),
            contentJson = _stmt.getText(_columnIndexOfContentJson),
            createdAt = _stmt.getLong(_columnIndexOfCreatedAt),
            orderIndex = _stmt.getLong(_columnIndexOfOrderIndex).toInt(),
            isDeleted = _stmt.getLong(_columnIndexOfIsDeleted).toInt() != 0,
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
   * The comparison is strict and limited to one conversation. Nodes at 10, 20, 20 and 30 with
   * after = 20 give 1.
   */
  public override suspend fun countNodesAfter(conversationId: String, after: Long): Int {
    val _sql: String = "SELECT COUNT(*) FROM chat_message_nodes WHERE conversation_id = ? AND created_at > ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, conversationId)
        _argIndex++
        _stmt.bindLong(_argIndex, after)
        // COUNT(*) always returns one row, so the count is read from column 0.
        if (_stmt.step()) _stmt.getLong(0).toInt() else 0
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Only rows of chat_message_nodes are touched. Message rows are deleted through
   * deleteMessagesByIds.
   */
  public override suspend fun deleteNodesByIds(nodeIds: List<String>): Unit {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("DELETE FROM chat_message_nodes WHERE id IN (")
    appendPlaceholders(_stringBuilder, nodeIds.size)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    // The delete runs on a writable connection inside a transaction.
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        for (_item: String in nodeIds) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        // A single step executes the DELETE; its Boolean result is discarded.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes message rows outright, as opposed to setting is_deleted, which an upsert with
   * isDeleted true does.
   */
  public override suspend fun deleteMessagesByIds(messageIds: List<String>): Unit {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("DELETE FROM chat_messages WHERE id IN (")
    appendPlaceholders(_stringBuilder, messageIds.size)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        for (_item: String in messageIds) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        // One step runs the DELETE. An empty id list gives IN (), which deletes nothing.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }
  /**
   * Every column maps directly to text, an integer or a Boolean, so no type converters are needed
   * and the list is empty.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
