package me.quanebex.rikkahub.core.data.db.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.newStringBuilder
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import javax.`annotation`.processing.Generated
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow
import me.quanebex.rikkahub.core.data.db.entity.ChatSegmentEntity
import me.quanebex.rikkahub.core.data.db.entity.SegmentEmbeddingProjection

@Generated
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class ChatSegmentDAO_Impl(
  __db: RoomDatabase,
) : ChatSegmentDAO {
  private val __db: RoomDatabase

  private val __insertAdapterOfChatSegmentEntity: EntityInsertAdapter<ChatSegmentEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfChatSegmentEntity = object : EntityInsertAdapter<ChatSegmentEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `chat_segments` (`id`,`assistant_id`,`conversation_id`,`content`,`keywords`,`start_index`,`end_index`,`start_time`,`end_time`,`timestamp`,`embedding`,`embedding_model_id`,`recall_count`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: ChatSegmentEntity) {
        statement.bindLong(1, entity.id.toLong())
        statement.bindText(2, entity.assistantId)
        statement.bindText(3, entity.conversationId)
        statement.bindText(4, entity.content)
        val _tmpKeywords: String? = entity.keywords
        if (_tmpKeywords == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpKeywords)
        }
        statement.bindLong(6, entity.startMessageIndex.toLong())
        statement.bindLong(7, entity.endMessageIndex.toLong())
        statement.bindLong(8, entity.startTime)
        statement.bindLong(9, entity.endTime)
        statement.bindLong(10, entity.timestamp)
        val _tmpEmbedding: ByteArray? = entity.embedding
        if (_tmpEmbedding == null) {
          statement.bindNull(11)
        } else {
          statement.bindBlob(11, _tmpEmbedding)
        }
        val _tmpEmbeddingModelId: String? = entity.embeddingModelId
        if (_tmpEmbeddingModelId == null) {
          statement.bindNull(12)
        } else {
          statement.bindText(12, _tmpEmbeddingModelId)
        }
        statement.bindLong(13, entity.recallCount.toLong())
      }
    }
  }

  public override suspend fun insertSegment(segment: ChatSegmentEntity): Long = performSuspending(__db, false, true) { _connection ->
    val _result: Long = __insertAdapterOfChatSegmentEntity.insertAndReturnId(_connection, segment)
    _result
  }

  public override suspend fun getSegmentsByConversation(conversationId: String): List<ChatSegmentEntity> {
    val _sql: String = "SELECT * FROM chat_segments WHERE conversation_id = ? ORDER BY start_index ASC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, conversationId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAssistantId: Int = getColumnIndexOrThrow(_stmt, "assistant_id")
        val _columnIndexOfConversationId: Int = getColumnIndexOrThrow(_stmt, "conversation_id")
        val _columnIndexOfContent: Int = getColumnIndexOrThrow(_stmt, "content")
        val _columnIndexOfKeywords: Int = getColumnIndexOrThrow(_stmt, "keywords")
        val _columnIndexOfStartMessageIndex: Int = getColumnIndexOrThrow(_stmt, "start_index")
        val _columnIndexOfEndMessageIndex: Int = getColumnIndexOrThrow(_stmt, "end_index")
        val _columnIndexOfStartTime: Int = getColumnIndexOrThrow(_stmt, "start_time")
        val _columnIndexOfEndTime: Int = getColumnIndexOrThrow(_stmt, "end_time")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfEmbedding: Int = getColumnIndexOrThrow(_stmt, "embedding")
        val _columnIndexOfEmbeddingModelId: Int = getColumnIndexOrThrow(_stmt, "embedding_model_id")
        val _columnIndexOfRecallCount: Int = getColumnIndexOrThrow(_stmt, "recall_count")
        val _result: MutableList<ChatSegmentEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ChatSegmentEntity
          val _tmpId: Int = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpAssistantId: String
          _tmpAssistantId = _stmt.getText(_columnIndexOfAssistantId)
          val _tmpConversationId: String
          _tmpConversationId = _stmt.getText(_columnIndexOfConversationId)
          val _tmpContent: String
          _tmpContent = _stmt.getText(_columnIndexOfContent)
          val _tmpKeywords: String?
          if (_stmt.isNull(_columnIndexOfKeywords)) {
            _tmpKeywords = null
          } else {
            _tmpKeywords = _stmt.getText(_columnIndexOfKeywords)
          }
          val _tmpStartMessageIndex: Int = _stmt.getLong(_columnIndexOfStartMessageIndex).toInt()
          val _tmpEndMessageIndex: Int = _stmt.getLong(_columnIndexOfEndMessageIndex).toInt()
          val _tmpStartTime: Long
          _tmpStartTime = _stmt.getLong(_columnIndexOfStartTime)
          val _tmpEndTime: Long
          _tmpEndTime = _stmt.getLong(_columnIndexOfEndTime)
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          val _tmpEmbedding: ByteArray?
          if (_stmt.isNull(_columnIndexOfEmbedding)) {
            _tmpEmbedding = null
          } else {
            _tmpEmbedding = _stmt.getBlob(_columnIndexOfEmbedding)
          }
          val _tmpEmbeddingModelId: String?
          if (_stmt.isNull(_columnIndexOfEmbeddingModelId)) {
            _tmpEmbeddingModelId = null
          } else {
            _tmpEmbeddingModelId = _stmt.getText(_columnIndexOfEmbeddingModelId)
          }
          val _tmpRecallCount: Int = _stmt.getLong(_columnIndexOfRecallCount).toInt()
          _item = ChatSegmentEntity(_tmpId,_tmpAssistantId,_tmpConversationId,_tmpContent,_tmpKeywords,_tmpStartMessageIndex,_tmpEndMessageIndex,_tmpStartTime,_tmpEndTime,_tmpTimestamp,_tmpEmbedding,_tmpEmbeddingModelId,_tmpRecallCount)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getSegmentsByAssistant(assistantId: String): List<ChatSegmentEntity> {
    val _sql: String = "SELECT * FROM chat_segments WHERE assistant_id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, assistantId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAssistantId: Int = getColumnIndexOrThrow(_stmt, "assistant_id")
        val _columnIndexOfConversationId: Int = getColumnIndexOrThrow(_stmt, "conversation_id")
        val _columnIndexOfContent: Int = getColumnIndexOrThrow(_stmt, "content")
        val _columnIndexOfKeywords: Int = getColumnIndexOrThrow(_stmt, "keywords")
        val _columnIndexOfStartMessageIndex: Int = getColumnIndexOrThrow(_stmt, "start_index")
        val _columnIndexOfEndMessageIndex: Int = getColumnIndexOrThrow(_stmt, "end_index")
        val _columnIndexOfStartTime: Int = getColumnIndexOrThrow(_stmt, "start_time")
        val _columnIndexOfEndTime: Int = getColumnIndexOrThrow(_stmt, "end_time")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfEmbedding: Int = getColumnIndexOrThrow(_stmt, "embedding")
        val _columnIndexOfEmbeddingModelId: Int = getColumnIndexOrThrow(_stmt, "embedding_model_id")
        val _columnIndexOfRecallCount: Int = getColumnIndexOrThrow(_stmt, "recall_count")
        val _result: MutableList<ChatSegmentEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ChatSegmentEntity
          val _tmpId: Int = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpAssistantId: String
          _tmpAssistantId = _stmt.getText(_columnIndexOfAssistantId)
          val _tmpConversationId: String
          _tmpConversationId = _stmt.getText(_columnIndexOfConversationId)
          val _tmpContent: String
          _tmpContent = _stmt.getText(_columnIndexOfContent)
          val _tmpKeywords: String?
          if (_stmt.isNull(_columnIndexOfKeywords)) {
            _tmpKeywords = null
          } else {
            _tmpKeywords = _stmt.getText(_columnIndexOfKeywords)
          }
          val _tmpStartMessageIndex: Int = _stmt.getLong(_columnIndexOfStartMessageIndex).toInt()
          val _tmpEndMessageIndex: Int = _stmt.getLong(_columnIndexOfEndMessageIndex).toInt()
          val _tmpStartTime: Long
          _tmpStartTime = _stmt.getLong(_columnIndexOfStartTime)
          val _tmpEndTime: Long
          _tmpEndTime = _stmt.getLong(_columnIndexOfEndTime)
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          val _tmpEmbedding: ByteArray?
          if (_stmt.isNull(_columnIndexOfEmbedding)) {
            _tmpEmbedding = null
          } else {
            _tmpEmbedding = _stmt.getBlob(_columnIndexOfEmbedding)
          }
          val _tmpEmbeddingModelId: String?
          if (_stmt.isNull(_columnIndexOfEmbeddingModelId)) {
            _tmpEmbeddingModelId = null
          } else {
            _tmpEmbeddingModelId = _stmt.getText(_columnIndexOfEmbeddingModelId)
          }
          val _tmpRecallCount: Int = _stmt.getLong(_columnIndexOfRecallCount).toInt()
          _item = ChatSegmentEntity(_tmpId,_tmpAssistantId,_tmpConversationId,_tmpContent,_tmpKeywords,_tmpStartMessageIndex,_tmpEndMessageIndex,_tmpStartTime,_tmpEndTime,_tmpTimestamp,_tmpEmbedding,_tmpEmbeddingModelId,_tmpRecallCount)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getSegmentsByAssistantAndTimeRange(
    assistantId: String,
    startTime: Long,
    endTime: Long,
  ): List<ChatSegmentEntity> {
    val _sql: String = "SELECT * FROM chat_segments WHERE assistant_id = ? AND end_time >= ? AND end_time <= ? ORDER BY end_time ASC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, assistantId)
        _argIndex = 2
        _stmt.bindLong(_argIndex, startTime)
        _argIndex = 3
        _stmt.bindLong(_argIndex, endTime)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAssistantId: Int = getColumnIndexOrThrow(_stmt, "assistant_id")
        val _columnIndexOfConversationId: Int = getColumnIndexOrThrow(_stmt, "conversation_id")
        val _columnIndexOfContent: Int = getColumnIndexOrThrow(_stmt, "content")
        val _columnIndexOfKeywords: Int = getColumnIndexOrThrow(_stmt, "keywords")
        val _columnIndexOfStartMessageIndex: Int = getColumnIndexOrThrow(_stmt, "start_index")
        val _columnIndexOfEndMessageIndex: Int = getColumnIndexOrThrow(_stmt, "end_index")
        val _columnIndexOfStartTime: Int = getColumnIndexOrThrow(_stmt, "start_time")
        val _columnIndexOfEndTime: Int = getColumnIndexOrThrow(_stmt, "end_time")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfEmbedding: Int = getColumnIndexOrThrow(_stmt, "embedding")
        val _columnIndexOfEmbeddingModelId: Int = getColumnIndexOrThrow(_stmt, "embedding_model_id")
        val _columnIndexOfRecallCount: Int = getColumnIndexOrThrow(_stmt, "recall_count")
        val _result: MutableList<ChatSegmentEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ChatSegmentEntity
          val _tmpId: Int = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpAssistantId: String
          _tmpAssistantId = _stmt.getText(_columnIndexOfAssistantId)
          val _tmpConversationId: String
          _tmpConversationId = _stmt.getText(_columnIndexOfConversationId)
          val _tmpContent: String
          _tmpContent = _stmt.getText(_columnIndexOfContent)
          val _tmpKeywords: String?
          if (_stmt.isNull(_columnIndexOfKeywords)) {
            _tmpKeywords = null
          } else {
            _tmpKeywords = _stmt.getText(_columnIndexOfKeywords)
          }
          val _tmpStartMessageIndex: Int = _stmt.getLong(_columnIndexOfStartMessageIndex).toInt()
          val _tmpEndMessageIndex: Int = _stmt.getLong(_columnIndexOfEndMessageIndex).toInt()
          val _tmpStartTime: Long
          _tmpStartTime = _stmt.getLong(_columnIndexOfStartTime)
          val _tmpEndTime: Long
          _tmpEndTime = _stmt.getLong(_columnIndexOfEndTime)
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          val _tmpEmbedding: ByteArray?
          if (_stmt.isNull(_columnIndexOfEmbedding)) {
            _tmpEmbedding = null
          } else {
            _tmpEmbedding = _stmt.getBlob(_columnIndexOfEmbedding)
          }
          val _tmpEmbeddingModelId: String?
          if (_stmt.isNull(_columnIndexOfEmbeddingModelId)) {
            _tmpEmbeddingModelId = null
          } else {
            _tmpEmbeddingModelId = _stmt.getText(_columnIndexOfEmbeddingModelId)
          }
          val _tmpRecallCount: Int = _stmt.getLong(_columnIndexOfRecallCount).toInt()
          _item = ChatSegmentEntity(_tmpId,_tmpAssistantId,_tmpConversationId,_tmpContent,_tmpKeywords,_tmpStartMessageIndex,_tmpEndMessageIndex,_tmpStartTime,_tmpEndTime,_tmpTimestamp,_tmpEmbedding,_tmpEmbeddingModelId,_tmpRecallCount)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun getSegmentsByAssistantFlow(assistantId: String): Flow<List<ChatSegmentEntity>> {
    val _sql: String = "SELECT * FROM chat_segments WHERE assistant_id = ? ORDER BY end_time DESC"
    return createFlow(__db, false, arrayOf("chat_segments")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, assistantId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAssistantId: Int = getColumnIndexOrThrow(_stmt, "assistant_id")
        val _columnIndexOfConversationId: Int = getColumnIndexOrThrow(_stmt, "conversation_id")
        val _columnIndexOfContent: Int = getColumnIndexOrThrow(_stmt, "content")
        val _columnIndexOfKeywords: Int = getColumnIndexOrThrow(_stmt, "keywords")
        val _columnIndexOfStartMessageIndex: Int = getColumnIndexOrThrow(_stmt, "start_index")
        val _columnIndexOfEndMessageIndex: Int = getColumnIndexOrThrow(_stmt, "end_index")
        val _columnIndexOfStartTime: Int = getColumnIndexOrThrow(_stmt, "start_time")
        val _columnIndexOfEndTime: Int = getColumnIndexOrThrow(_stmt, "end_time")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfEmbedding: Int = getColumnIndexOrThrow(_stmt, "embedding")
        val _columnIndexOfEmbeddingModelId: Int = getColumnIndexOrThrow(_stmt, "embedding_model_id")
        val _columnIndexOfRecallCount: Int = getColumnIndexOrThrow(_stmt, "recall_count")
        val _result: MutableList<ChatSegmentEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ChatSegmentEntity
          val _tmpId: Int = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpAssistantId: String
          _tmpAssistantId = _stmt.getText(_columnIndexOfAssistantId)
          val _tmpConversationId: String
          _tmpConversationId = _stmt.getText(_columnIndexOfConversationId)
          val _tmpContent: String
          _tmpContent = _stmt.getText(_columnIndexOfContent)
          val _tmpKeywords: String?
          if (_stmt.isNull(_columnIndexOfKeywords)) {
            _tmpKeywords = null
          } else {
            _tmpKeywords = _stmt.getText(_columnIndexOfKeywords)
          }
          val _tmpStartMessageIndex: Int = _stmt.getLong(_columnIndexOfStartMessageIndex).toInt()
          val _tmpEndMessageIndex: Int = _stmt.getLong(_columnIndexOfEndMessageIndex).toInt()
          val _tmpStartTime: Long
          _tmpStartTime = _stmt.getLong(_columnIndexOfStartTime)
          val _tmpEndTime: Long
          _tmpEndTime = _stmt.getLong(_columnIndexOfEndTime)
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          val _tmpEmbedding: ByteArray?
          if (_stmt.isNull(_columnIndexOfEmbedding)) {
            _tmpEmbedding = null
          } else {
            _tmpEmbedding = _stmt.getBlob(_columnIndexOfEmbedding)
          }
          val _tmpEmbeddingModelId: String?
          if (_stmt.isNull(_columnIndexOfEmbeddingModelId)) {
            _tmpEmbeddingModelId = null
          } else {
            _tmpEmbeddingModelId = _stmt.getText(_columnIndexOfEmbeddingModelId)
          }
          val _tmpRecallCount: Int = _stmt.getLong(_columnIndexOfRecallCount).toInt()
          _item = ChatSegmentEntity(_tmpId,_tmpAssistantId,_tmpConversationId,_tmpContent,_tmpKeywords,_tmpStartMessageIndex,_tmpEndMessageIndex,_tmpStartTime,_tmpEndTime,_tmpTimestamp,_tmpEmbedding,_tmpEmbeddingModelId,_tmpRecallCount)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun getSegmentsByConversationFlow(conversationId: String): Flow<List<ChatSegmentEntity>> {
    val _sql: String = "SELECT * FROM chat_segments WHERE conversation_id = ? ORDER BY start_index ASC"
    return createFlow(__db, false, arrayOf("chat_segments")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, conversationId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAssistantId: Int = getColumnIndexOrThrow(_stmt, "assistant_id")
        val _columnIndexOfConversationId: Int = getColumnIndexOrThrow(_stmt, "conversation_id")
        val _columnIndexOfContent: Int = getColumnIndexOrThrow(_stmt, "content")
        val _columnIndexOfKeywords: Int = getColumnIndexOrThrow(_stmt, "keywords")
        val _columnIndexOfStartMessageIndex: Int = getColumnIndexOrThrow(_stmt, "start_index")
        val _columnIndexOfEndMessageIndex: Int = getColumnIndexOrThrow(_stmt, "end_index")
        val _columnIndexOfStartTime: Int = getColumnIndexOrThrow(_stmt, "start_time")
        val _columnIndexOfEndTime: Int = getColumnIndexOrThrow(_stmt, "end_time")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfEmbedding: Int = getColumnIndexOrThrow(_stmt, "embedding")
        val _columnIndexOfEmbeddingModelId: Int = getColumnIndexOrThrow(_stmt, "embedding_model_id")
        val _columnIndexOfRecallCount: Int = getColumnIndexOrThrow(_stmt, "recall_count")
        val _result: MutableList<ChatSegmentEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ChatSegmentEntity
          val _tmpId: Int = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpAssistantId: String
          _tmpAssistantId = _stmt.getText(_columnIndexOfAssistantId)
          val _tmpConversationId: String
          _tmpConversationId = _stmt.getText(_columnIndexOfConversationId)
          val _tmpContent: String
          _tmpContent = _stmt.getText(_columnIndexOfContent)
          val _tmpKeywords: String?
          if (_stmt.isNull(_columnIndexOfKeywords)) {
            _tmpKeywords = null
          } else {
            _tmpKeywords = _stmt.getText(_columnIndexOfKeywords)
          }
          val _tmpStartMessageIndex: Int = _stmt.getLong(_columnIndexOfStartMessageIndex).toInt()
          val _tmpEndMessageIndex: Int = _stmt.getLong(_columnIndexOfEndMessageIndex).toInt()
          val _tmpStartTime: Long
          _tmpStartTime = _stmt.getLong(_columnIndexOfStartTime)
          val _tmpEndTime: Long
          _tmpEndTime = _stmt.getLong(_columnIndexOfEndTime)
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          val _tmpEmbedding: ByteArray?
          if (_stmt.isNull(_columnIndexOfEmbedding)) {
            _tmpEmbedding = null
          } else {
            _tmpEmbedding = _stmt.getBlob(_columnIndexOfEmbedding)
          }
          val _tmpEmbeddingModelId: String?
          if (_stmt.isNull(_columnIndexOfEmbeddingModelId)) {
            _tmpEmbeddingModelId = null
          } else {
            _tmpEmbeddingModelId = _stmt.getText(_columnIndexOfEmbeddingModelId)
          }
          val _tmpRecallCount: Int = _stmt.getLong(_columnIndexOfRecallCount).toInt()
          _item = ChatSegmentEntity(_tmpId,_tmpAssistantId,_tmpConversationId,_tmpContent,_tmpKeywords,_tmpStartMessageIndex,_tmpEndMessageIndex,_tmpStartTime,_tmpEndTime,_tmpTimestamp,_tmpEmbedding,_tmpEmbeddingModelId,_tmpRecallCount)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getSegmentById(id: Int): ChatSegmentEntity? {
    val _sql: String = "SELECT * FROM chat_segments WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAssistantId: Int = getColumnIndexOrThrow(_stmt, "assistant_id")
        val _columnIndexOfConversationId: Int = getColumnIndexOrThrow(_stmt, "conversation_id")
        val _columnIndexOfContent: Int = getColumnIndexOrThrow(_stmt, "content")
        val _columnIndexOfKeywords: Int = getColumnIndexOrThrow(_stmt, "keywords")
        val _columnIndexOfStartMessageIndex: Int = getColumnIndexOrThrow(_stmt, "start_index")
        val _columnIndexOfEndMessageIndex: Int = getColumnIndexOrThrow(_stmt, "end_index")
        val _columnIndexOfStartTime: Int = getColumnIndexOrThrow(_stmt, "start_time")
        val _columnIndexOfEndTime: Int = getColumnIndexOrThrow(_stmt, "end_time")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfEmbedding: Int = getColumnIndexOrThrow(_stmt, "embedding")
        val _columnIndexOfEmbeddingModelId: Int = getColumnIndexOrThrow(_stmt, "embedding_model_id")
        val _columnIndexOfRecallCount: Int = getColumnIndexOrThrow(_stmt, "recall_count")
        val _result: ChatSegmentEntity?
        if (_stmt.step()) {
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpAssistantId: String
          _tmpAssistantId = _stmt.getText(_columnIndexOfAssistantId)
          val _tmpConversationId: String
          _tmpConversationId = _stmt.getText(_columnIndexOfConversationId)
          val _tmpContent: String
          _tmpContent = _stmt.getText(_columnIndexOfContent)
          val _tmpKeywords: String?
          if (_stmt.isNull(_columnIndexOfKeywords)) {
            _tmpKeywords = null
          } else {
            _tmpKeywords = _stmt.getText(_columnIndexOfKeywords)
          }
          val _tmpStartMessageIndex: Int
          _tmpStartMessageIndex = _stmt.getLong(_columnIndexOfStartMessageIndex).toInt()
          val _tmpEndMessageIndex: Int
          _tmpEndMessageIndex = _stmt.getLong(_columnIndexOfEndMessageIndex).toInt()
          val _tmpStartTime: Long
          _tmpStartTime = _stmt.getLong(_columnIndexOfStartTime)
          val _tmpEndTime: Long
          _tmpEndTime = _stmt.getLong(_columnIndexOfEndTime)
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          val _tmpEmbedding: ByteArray?
          if (_stmt.isNull(_columnIndexOfEmbedding)) {
            _tmpEmbedding = null
          } else {
            _tmpEmbedding = _stmt.getBlob(_columnIndexOfEmbedding)
          }
          val _tmpEmbeddingModelId: String?
          if (_stmt.isNull(_columnIndexOfEmbeddingModelId)) {
            _tmpEmbeddingModelId = null
          } else {
            _tmpEmbeddingModelId = _stmt.getText(_columnIndexOfEmbeddingModelId)
          }
          val _tmpRecallCount: Int
          _tmpRecallCount = _stmt.getLong(_columnIndexOfRecallCount).toInt()
          _result = ChatSegmentEntity(_tmpId,_tmpAssistantId,_tmpConversationId,_tmpContent,_tmpKeywords,_tmpStartMessageIndex,_tmpEndMessageIndex,_tmpStartTime,_tmpEndTime,_tmpTimestamp,_tmpEmbedding,_tmpEmbeddingModelId,_tmpRecallCount)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getLatestSegmentEndIndex(conversationId: String): Int? {
    val _sql: String = "SELECT MAX(end_index) FROM chat_segments WHERE conversation_id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, conversationId)
        val _result: Int?
        if (_stmt.step()) {
          val _tmp: Int?
          if (_stmt.isNull(0)) {
            _tmp = null
          } else {
            _tmp = _stmt.getLong(0).toInt()
          }
          _result = _tmp
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getSegmentProjections(assistantId: String): List<SegmentEmbeddingProjection> {
    val _sql: String = "SELECT id, embedding, embedding_model_id, keywords, end_time as timestamp, conversation_id FROM chat_segments WHERE assistant_id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, assistantId)
        val _columnIndexOfId: Int = 0
        val _columnIndexOfEmbedding: Int = 1
        val _columnIndexOfEmbeddingModelId: Int = 2
        val _columnIndexOfKeywords: Int = 3
        val _columnIndexOfTimestamp: Int = 4
        val _columnIndexOfConversationId: Int = 5
        val _result: MutableList<SegmentEmbeddingProjection> = mutableListOf()
        while (_stmt.step()) {
          val _item: SegmentEmbeddingProjection
          val _tmpId: Int = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpEmbedding: ByteArray?
          if (_stmt.isNull(_columnIndexOfEmbedding)) {
            _tmpEmbedding = null
          } else {
            _tmpEmbedding = _stmt.getBlob(_columnIndexOfEmbedding)
          }
          val _tmpEmbeddingModelId: String?
          if (_stmt.isNull(_columnIndexOfEmbeddingModelId)) {
            _tmpEmbeddingModelId = null
          } else {
            _tmpEmbeddingModelId = _stmt.getText(_columnIndexOfEmbeddingModelId)
          }
          val _tmpKeywords: String?
          if (_stmt.isNull(_columnIndexOfKeywords)) {
            _tmpKeywords = null
          } else {
            _tmpKeywords = _stmt.getText(_columnIndexOfKeywords)
          }
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          val _tmpConversationId: String
          _tmpConversationId = _stmt.getText(_columnIndexOfConversationId)
          _item = SegmentEmbeddingProjection(_tmpId,_tmpEmbedding,_tmpEmbeddingModelId,_tmpKeywords,_tmpTimestamp,_tmpConversationId)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getSegmentsByIds(ids: List<Int>): List<ChatSegmentEntity> {
    val _stringBuilder: StringBuilder = newStringBuilder()
    _stringBuilder.append("SELECT * FROM chat_segments WHERE id IN (")
    val _inputSize: Int = ids.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        for (_item: Int in ids) {
          _stmt.bindLong(_argIndex, _item.toLong())
          _argIndex++
        }
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAssistantId: Int = getColumnIndexOrThrow(_stmt, "assistant_id")
        val _columnIndexOfConversationId: Int = getColumnIndexOrThrow(_stmt, "conversation_id")
        val _columnIndexOfContent: Int = getColumnIndexOrThrow(_stmt, "content")
        val _columnIndexOfKeywords: Int = getColumnIndexOrThrow(_stmt, "keywords")
        val _columnIndexOfStartMessageIndex: Int = getColumnIndexOrThrow(_stmt, "start_index")
        val _columnIndexOfEndMessageIndex: Int = getColumnIndexOrThrow(_stmt, "end_index")
        val _columnIndexOfStartTime: Int = getColumnIndexOrThrow(_stmt, "start_time")
        val _columnIndexOfEndTime: Int = getColumnIndexOrThrow(_stmt, "end_time")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfEmbedding: Int = getColumnIndexOrThrow(_stmt, "embedding")
        val _columnIndexOfEmbeddingModelId: Int = getColumnIndexOrThrow(_stmt, "embedding_model_id")
        val _columnIndexOfRecallCount: Int = getColumnIndexOrThrow(_stmt, "recall_count")
        val _result: MutableList<ChatSegmentEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item_1: ChatSegmentEntity
          val _tmpId: Int = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpAssistantId: String
          _tmpAssistantId = _stmt.getText(_columnIndexOfAssistantId)
          val _tmpConversationId: String
          _tmpConversationId = _stmt.getText(_columnIndexOfConversationId)
          val _tmpContent: String
          _tmpContent = _stmt.getText(_columnIndexOfContent)
          val _tmpKeywords: String?
          if (_stmt.isNull(_columnIndexOfKeywords)) {
            _tmpKeywords = null
          } else {
            _tmpKeywords = _stmt.getText(_columnIndexOfKeywords)
          }
          val _tmpStartMessageIndex: Int = _stmt.getLong(_columnIndexOfStartMessageIndex).toInt()
          val _tmpEndMessageIndex: Int = _stmt.getLong(_columnIndexOfEndMessageIndex).toInt()
          val _tmpStartTime: Long
          _tmpStartTime = _stmt.getLong(_columnIndexOfStartTime)
          val _tmpEndTime: Long
          _tmpEndTime = _stmt.getLong(_columnIndexOfEndTime)
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          val _tmpEmbedding: ByteArray?
          if (_stmt.isNull(_columnIndexOfEmbedding)) {
            _tmpEmbedding = null
          } else {
            _tmpEmbedding = _stmt.getBlob(_columnIndexOfEmbedding)
          }
          val _tmpEmbeddingModelId: String?
          if (_stmt.isNull(_columnIndexOfEmbeddingModelId)) {
            _tmpEmbeddingModelId = null
          } else {
            _tmpEmbeddingModelId = _stmt.getText(_columnIndexOfEmbeddingModelId)
          }
          val _tmpRecallCount: Int = _stmt.getLong(_columnIndexOfRecallCount).toInt()
          _item_1 = ChatSegmentEntity(_tmpId,_tmpAssistantId,_tmpConversationId,_tmpContent,_tmpKeywords,_tmpStartMessageIndex,_tmpEndMessageIndex,_tmpStartTime,_tmpEndTime,_tmpTimestamp,_tmpEmbedding,_tmpEmbeddingModelId,_tmpRecallCount)
          _result.add(_item_1)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteSegmentsByConversation(conversationId: String): Unit {
    val _sql: String = "DELETE FROM chat_segments WHERE conversation_id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, conversationId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteSegmentsByAssistant(assistantId: String): Unit {
    val _sql: String = "DELETE FROM chat_segments WHERE assistant_id = ?"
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

  public override suspend fun deleteSegmentById(id: Int): Unit {
    val _sql: String = "DELETE FROM chat_segments WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id.toLong())
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun incrementRecallCount(id: Int): Unit {
    val _sql: String = "UPDATE chat_segments SET recall_count = recall_count + 1 WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id.toLong())
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
