/*
 * Maps rows of the radio_episodes table to RadioEpisodeEntity objects for the RadioEpisodeDao
 * interface. Each DAO call becomes a prepared SQLite statement that binds its arguments by
 * position and reads result columns by name. All methods share one RoomDatabase. One-shot reads
 * run through performSuspending as read-only work outside a transaction, while writes run in a
 * writable transaction. The observe methods wrap their query in createFlow, so it runs again
 * whenever radio_episodes is invalidated. Whole-entity writes go through one upsert adapter built
 * at construction; the narrower updates touch only the columns they name, and status filters
 * compare against the literal text PUBLISHED or DRAFT.
 */
package me.quanebex.rikkahub.core.data.db.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow
import me.quanebex.rikkahub.core.data.db.entity.RadioEpisodeEntity

/**
 * Implements RadioEpisodeDao over the database passed to the constructor; the suppressions only
 * silence compile-time warnings and change nothing at run time.
 */
@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL")
public class RadioEpisodeDao_Impl(
  __db: RoomDatabase,
) : RadioEpisodeDao {
  /**
   * Shared by every query and flow below; all work reaches SQLite through connections obtained
   * from this database, and the class never holds a connection of its own.
   */
  private val __db: RoomDatabase

  /**
   * Built once in init and reused by every upsert call; the bind indices in each half must match
   * the column list of that half's SQL.
   */
  private val __upsertAdapterOfRadioEpisodeEntity: EntityUpsertAdapter<RadioEpisodeEntity>
  /**
   * Runs before any method can be called, so the adapter field is always set by the time upsert
   * uses it.
   */
  init {
    this.__db = __db
    // The upsert adapter takes the insert half first and the update half second; it is the only
    // writer here that sets every column at once.
    this.__upsertAdapterOfRadioEpisodeEntity = EntityUpsertAdapter<RadioEpisodeEntity>(object : EntityInsertAdapter<RadioEpisodeEntity>() {
      // Eleven placeholders, one per column, filled in the listed order by the bind method below.
      // Adding a column to the entity means extending this column list, the VALUES count and the
      // bind indices together.
      protected override fun createQuery(): String = "INSERT INTO `radio_episodes` (`id`,`channel_id`,`title`,`content`,`creator_agent_id`,`status`,`visibility`,`created_at`,`updated_at`,`published_at`,`liked`) VALUES (?,?,?,?,?,?,?,?,?,?,?)"

      // Indices are 1-based and follow the column list above: 1 is id, 8 to 10 are the three
      // timestamps and 11 is liked.
      protected override fun bind(statement: SQLiteStatement, entity: RadioEpisodeEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.channelId)
        statement.bindText(3, entity.title)
        statement.bindText(4, entity.content)
        statement.bindText(5, entity.creatorAgentId)
        statement.bindText(6, entity.status)
        statement.bindText(7, entity.visibility)
        // Timestamps are bound exactly as the entity carries them; this class never computes or
        // adjusts them.
        statement.bindLong(8, entity.createdAt)
        statement.bindLong(9, entity.updatedAt)
        // publishedAt is the only nullable field. An unpublished episode stores SQL NULL rather
        // than 0, and every reader below turns that NULL back into null.
        val _tmpPublishedAt: Long? = entity.publishedAt
        if (_tmpPublishedAt == null) {
          statement.bindNull(10)
        } else {
          statement.bindLong(10, _tmpPublishedAt)
        }
        // liked is an Int on the entity and is widened to Long for binding. For example, liked = 1
        // is stored as the integer 1 that observeLiked filters on.
        statement.bindLong(11, entity.liked.toLong())
      }
    }, object : EntityDeleteOrUpdateAdapter<RadioEpisodeEntity>() {
      // Fallback half of the upsert. It rewrites all eleven columns, including id itself, for the
      // row whose id matches, so after an upsert the stored row equals the entity field for field.
      protected override fun createQuery(): String = "UPDATE `radio_episodes` SET `id` = ?,`channel_id` = ?,`title` = ?,`content` = ?,`creator_agent_id` = ?,`status` = ?,`visibility` = ?,`created_at` = ?,`updated_at` = ?,`published_at` = ?,`liked` = ? WHERE `id` = ?"

      // Binds the same eleven values in the same order as the insert, then a twelfth value for the
      // WHERE clause.
      protected override fun bind(statement: SQLiteStatement, entity: RadioEpisodeEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.channelId)
        statement.bindText(3, entity.title)
        statement.bindText(4, entity.content)
        statement.bindText(5, entity.creatorAgentId)
        statement.bindText(6, entity.status)
        statement.bindText(7, entity.visibility)
        statement.bindLong(8, entity.createdAt)
        statement.bindLong(9, entity.updatedAt)
        val _tmpPublishedAt: Long? = entity.publishedAt
        if (_tmpPublishedAt == null) {
          statement.bindNull(10)
        } else {
          statement.bindLong(10, _tmpPublishedAt)
        }
        statement.bindLong(11, entity.liked.toLong())
        // Parameter 12 feeds WHERE id = ?, so the row is located by the entity's id. Because SET
        // id binds the same value, this path never changes the key of a row.
        statement.bindText(12, entity.id)
      }
    })
  }

  /**
   * Writable and inside a transaction. The adapter first tries the INSERT; when that fails on a
   * unique-constraint conflict, it runs the UPDATE instead, within the same transaction. Example:
   * upserting an entity whose id is already stored replaces all its columns, while an entity with
   * a new id adds a row.
   */
  public override suspend fun upsert(episode: RadioEpisodeEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfRadioEpisodeEntity.upsert(_connection, episode)
  }

  /**
   * Returns the episode with this id, or null when no row matches.
   */
  public override suspend fun getById(id: String): RadioEpisodeEntity? {
    // LIMIT 1 lets SQLite stop at the first match.
    val _sql: String = "SELECT * FROM radio_episodes WHERE id = ? LIMIT 1"
    // The flags are read-only = true and in-transaction = false, the pattern every one-shot read
    // in this class uses; writes pass false and true.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        // Columns are looked up by name because the query is SELECT *, so their position does not
        // matter. A missing column throws here before any row is read, which surfaces a schema
        // mismatch at once.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfChannelId: Int = getColumnIndexOrThrow(_stmt, "channel_id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfContent: Int = getColumnIndexOrThrow(_stmt, "content")
        val _columnIndexOfCreatorAgentId: Int = getColumnIndexOrThrow(_stmt, "creator_agent_id")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfVisibility: Int = getColumnIndexOrThrow(_stmt, "visibility")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _columnIndexOfPublishedAt: Int = getColumnIndexOrThrow(_stmt, "published_at")
        val _columnIndexOfLiked: Int = getColumnIndexOrThrow(_stmt, "liked")
        // Only one step is taken below, so at most the first row becomes the result.
        val _result: RadioEpisodeEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpChannelId: String
          _tmpChannelId = _stmt.getText(_columnIndexOfChannelId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpContent: String
          _tmpContent = _stmt.getText(_columnIndexOfContent)
          val _tmpCreatorAgentId: String
          _tmpCreatorAgentId = _stmt.getText(_columnIndexOfCreatorAgentId)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpVisibility: String
          _tmpVisibility = _stmt.getText(_columnIndexOfVisibility)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          // getLong on a NULL column yields 0, so NULL is tested first to keep an unpublished
          // episode's publishedAt null.
          val _tmpPublishedAt: Long?
          if (_stmt.isNull(_columnIndexOfPublishedAt)) {
            _tmpPublishedAt = null
          } else {
            _tmpPublishedAt = _stmt.getLong(_columnIndexOfPublishedAt)
          }
          val _tmpLiked: Int
          // Stored as a 64-bit integer and narrowed back to the entity's Int.
          _tmpLiked = _stmt.getLong(_columnIndexOfLiked).toInt()
          // The constructor takes its values by position, so this argument order has to follow the
          // entity's parameter order; the same call appears in every reader below.
          _result = RadioEpisodeEntity(_tmpId,_tmpChannelId,_tmpTitle,_tmpContent,_tmpCreatorAgentId,_tmpStatus,_tmpVisibility,_tmpCreatedAt,_tmpUpdatedAt,_tmpPublishedAt,_tmpLiked)
        } else {
          // An unknown id gives null rather than an exception.
          _result = null
        }
        _result
      } finally {
        // Closing in finally releases the prepared statement even when binding, a column lookup or
        // a read throws.
        _stmt.close()
      }
    }
  }

  /**
   * Same query as getById, delivered as a Flow. It emits the current row, or null when absent, and
   * emits again after any write to radio_episodes; deleting this episode therefore makes it emit
   * null.
   */
  public override fun observeById(id: String): Flow<RadioEpisodeEntity?> {
    val _sql: String = "SELECT * FROM radio_episodes WHERE id = ? LIMIT 1"
    // The false flag runs the query outside a transaction, and the array names the table to watch.
    // A change to any row of radio_episodes triggers a re-query, not only a change to the row with
    // this id.
    return createFlow(__db, false, arrayOf("radio_episodes")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfChannelId: Int = getColumnIndexOrThrow(_stmt, "channel_id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfContent: Int = getColumnIndexOrThrow(_stmt, "content")
        val _columnIndexOfCreatorAgentId: Int = getColumnIndexOrThrow(_stmt, "creator_agent_id")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfVisibility: Int = getColumnIndexOrThrow(_stmt, "visibility")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _columnIndexOfPublishedAt: Int = getColumnIndexOrThrow(_stmt, "published_at")
        val _columnIndexOfLiked: Int = getColumnIndexOrThrow(_stmt, "liked")
        val _result: RadioEpisodeEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpChannelId: String
          _tmpChannelId = _stmt.getText(_columnIndexOfChannelId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpContent: String
          _tmpContent = _stmt.getText(_columnIndexOfContent)
          val _tmpCreatorAgentId: String
          _tmpCreatorAgentId = _stmt.getText(_columnIndexOfCreatorAgentId)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpVisibility: String
          _tmpVisibility = _stmt.getText(_columnIndexOfVisibility)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpPublishedAt: Long?
          if (_stmt.isNull(_columnIndexOfPublishedAt)) {
            _tmpPublishedAt = null
          } else {
            _tmpPublishedAt = _stmt.getLong(_columnIndexOfPublishedAt)
          }
          val _tmpLiked: Int
          _tmpLiked = _stmt.getLong(_columnIndexOfLiked).toInt()
          _result = RadioEpisodeEntity(_tmpId,_tmpChannelId,_tmpTitle,_tmpContent,_tmpCreatorAgentId,_tmpStatus,_tmpVisibility,_tmpCreatedAt,_tmpUpdatedAt,_tmpPublishedAt,_tmpLiked)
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
   * Emits every episode of one channel, newest created first, and re-emits the full list whenever
   * radio_episodes changes. A channel with no episodes emits an empty list, not null.
   */
  public override fun observeByChannel(channelId: String): Flow<List<RadioEpisodeEntity>> {
    // Example: rows of the channel with created_at 100, 300 and 200 come out as 300, 200, 100. The
    // query sets no order among rows with equal created_at.
    val _sql: String = "SELECT * FROM radio_episodes WHERE channel_id = ? ORDER BY created_at DESC"
    return createFlow(__db, false, arrayOf("radio_episodes")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, channelId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfChannelId: Int = getColumnIndexOrThrow(_stmt, "channel_id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfContent: Int = getColumnIndexOrThrow(_stmt, "content")
        val _columnIndexOfCreatorAgentId: Int = getColumnIndexOrThrow(_stmt, "creator_agent_id")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfVisibility: Int = getColumnIndexOrThrow(_stmt, "visibility")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _columnIndexOfPublishedAt: Int = getColumnIndexOrThrow(_stmt, "published_at")
        val _columnIndexOfLiked: Int = getColumnIndexOrThrow(_stmt, "liked")
        // Starts empty and stays empty when the query matches nothing.
        val _result: MutableList<RadioEpisodeEntity> = mutableListOf()
        // step returns false once the result set is exhausted, so the loop reads every matching
        // row in query order.
        while (_stmt.step()) {
          val _item: RadioEpisodeEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpChannelId: String
          _tmpChannelId = _stmt.getText(_columnIndexOfChannelId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpContent: String
          _tmpContent = _stmt.getText(_columnIndexOfContent)
          val _tmpCreatorAgentId: String
          _tmpCreatorAgentId = _stmt.getText(_columnIndexOfCreatorAgentId)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpVisibility: String
          _tmpVisibility = _stmt.getText(_columnIndexOfVisibility)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpPublishedAt: Long?
          if (_stmt.isNull(_columnIndexOfPublishedAt)) {
            _tmpPublishedAt = null
          } else {
            _tmpPublishedAt = _stmt.getLong(_columnIndexOfPublishedAt)
          }
          val _tmpLiked: Int
          _tmpLiked = _stmt.getLong(_columnIndexOfLiked).toInt()
          _item = RadioEpisodeEntity(_tmpId,_tmpChannelId,_tmpTitle,_tmpContent,_tmpCreatorAgentId,_tmpStatus,_tmpVisibility,_tmpCreatedAt,_tmpUpdatedAt,_tmpPublishedAt,_tmpLiked)
          // Items are appended in the order step returns them, so the list keeps the ORDER BY
          // order.
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * One-shot form of observeByChannel, with the same filter and ordering, returning a single
   * snapshot list.
   */
  public override suspend fun getByChannel(channelId: String): List<RadioEpisodeEntity> {
    val _sql: String = "SELECT * FROM radio_episodes WHERE channel_id = ? ORDER BY created_at DESC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, channelId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfChannelId: Int = getColumnIndexOrThrow(_stmt, "channel_id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfContent: Int = getColumnIndexOrThrow(_stmt, "content")
        val _columnIndexOfCreatorAgentId: Int = getColumnIndexOrThrow(_stmt, "creator_agent_id")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfVisibility: Int = getColumnIndexOrThrow(_stmt, "visibility")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _columnIndexOfPublishedAt: Int = getColumnIndexOrThrow(_stmt, "published_at")
        val _columnIndexOfLiked: Int = getColumnIndexOrThrow(_stmt, "liked")
        val _result: MutableList<RadioEpisodeEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: RadioEpisodeEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpChannelId: String
          _tmpChannelId = _stmt.getText(_columnIndexOfChannelId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpContent: String
          _tmpContent = _stmt.getText(_columnIndexOfContent)
          val _tmpCreatorAgentId: String
          _tmpCreatorAgentId = _stmt.getText(_columnIndexOfCreatorAgentId)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpVisibility: String
          _tmpVisibility = _stmt.getText(_columnIndexOfVisibility)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpPublishedAt: Long?
          if (_stmt.isNull(_columnIndexOfPublishedAt)) {
            _tmpPublishedAt = null
          } else {
            _tmpPublishedAt = _stmt.getLong(_columnIndexOfPublishedAt)
          }
          val _tmpLiked: Int
          _tmpLiked = _stmt.getLong(_columnIndexOfLiked).toInt()
          _item = RadioEpisodeEntity(_tmpId,_tmpChannelId,_tmpTitle,_tmpContent,_tmpCreatorAgentId,_tmpStatus,_tmpVisibility,_tmpCreatedAt,_tmpUpdatedAt,_tmpPublishedAt,_tmpLiked)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Reads every episode across all channels, newest created first. With no parameters, nothing is
   * bound before the column lookups.
   */
  public override suspend fun getAll(): List<RadioEpisodeEntity> {
    // Without a WHERE clause the whole table is read into one list, so the cost grows with the
    // number of stored episodes.
    val _sql: String = "SELECT * FROM radio_episodes ORDER BY created_at DESC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfChannelId: Int = getColumnIndexOrThrow(_stmt, "channel_id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfContent: Int = getColumnIndexOrThrow(_stmt, "content")
        val _columnIndexOfCreatorAgentId: Int = getColumnIndexOrThrow(_stmt, "creator_agent_id")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfVisibility: Int = getColumnIndexOrThrow(_stmt, "visibility")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _columnIndexOfPublishedAt: Int = getColumnIndexOrThrow(_stmt, "published_at")
        val _columnIndexOfLiked: Int = getColumnIndexOrThrow(_stmt, "liked")
        val _result: MutableList<RadioEpisodeEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: RadioEpisodeEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpChannelId: String
          _tmpChannelId = _stmt.getText(_columnIndexOfChannelId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpContent: String
          _tmpContent = _stmt.getText(_columnIndexOfContent)
          val _tmpCreatorAgentId: String
          _tmpCreatorAgentId = _stmt.getText(_columnIndexOfCreatorAgentId)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpVisibility: String
          _tmpVisibility = _stmt.getText(_columnIndexOfVisibility)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpPublishedAt: Long?
          if (_stmt.isNull(_columnIndexOfPublishedAt)) {
            _tmpPublishedAt = null
          } else {
            _tmpPublishedAt = _stmt.getLong(_columnIndexOfPublishedAt)
          }
          val _tmpLiked: Int
          _tmpLiked = _stmt.getLong(_columnIndexOfLiked).toInt()
          _item = RadioEpisodeEntity(_tmpId,_tmpChannelId,_tmpTitle,_tmpContent,_tmpCreatorAgentId,_tmpStatus,_tmpVisibility,_tmpCreatedAt,_tmpUpdatedAt,_tmpPublishedAt,_tmpLiked)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Counts the episodes whose channel_id equals the argument. The filter is an exact text match,
   * so case and spacing must match what was stored.
   */
  public override suspend fun countByChannel(channelId: String): Int {
    val _sql: String = "SELECT COUNT(*) FROM radio_episodes WHERE channel_id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, channelId)
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          // COUNT(*) returns one row even when nothing matches, so a channel without episodes
          // yields 0 from column 0. The Long count is narrowed to Int.
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the published episode with the greatest published_at across all channels and agents,
   * or null when nothing is published.
   */
  public override suspend fun getLatestPublished(): RadioEpisodeEntity? {
    // SQLite sorts NULL below every number, so under DESC a published row with a NULL published_at
    // is chosen only when no published row has a timestamp. For published_at values 40, NULL and
    // 70, the result is the row with 70. Status must be exactly the text PUBLISHED, which is the
    // value publish writes.
    val _sql: String = "SELECT * FROM radio_episodes WHERE status = 'PUBLISHED' ORDER BY published_at DESC LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfChannelId: Int = getColumnIndexOrThrow(_stmt, "channel_id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfContent: Int = getColumnIndexOrThrow(_stmt, "content")
        val _columnIndexOfCreatorAgentId: Int = getColumnIndexOrThrow(_stmt, "creator_agent_id")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfVisibility: Int = getColumnIndexOrThrow(_stmt, "visibility")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _columnIndexOfPublishedAt: Int = getColumnIndexOrThrow(_stmt, "published_at")
        val _columnIndexOfLiked: Int = getColumnIndexOrThrow(_stmt, "liked")
        val _result: RadioEpisodeEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpChannelId: String
          _tmpChannelId = _stmt.getText(_columnIndexOfChannelId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpContent: String
          _tmpContent = _stmt.getText(_columnIndexOfContent)
          val _tmpCreatorAgentId: String
          _tmpCreatorAgentId = _stmt.getText(_columnIndexOfCreatorAgentId)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpVisibility: String
          _tmpVisibility = _stmt.getText(_columnIndexOfVisibility)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpPublishedAt: Long?
          if (_stmt.isNull(_columnIndexOfPublishedAt)) {
            _tmpPublishedAt = null
          } else {
            _tmpPublishedAt = _stmt.getLong(_columnIndexOfPublishedAt)
          }
          val _tmpLiked: Int
          _tmpLiked = _stmt.getLong(_columnIndexOfLiked).toInt()
          _result = RadioEpisodeEntity(_tmpId,_tmpChannelId,_tmpTitle,_tmpContent,_tmpCreatorAgentId,_tmpStatus,_tmpVisibility,_tmpCreatedAt,_tmpUpdatedAt,_tmpPublishedAt,_tmpLiked)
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
   * Emits all liked episodes and re-emits on any change to the table. Only liked = 1 counts, so
   * any other stored number means not liked.
   */
  public override fun observeLiked(): Flow<List<RadioEpisodeEntity>> {
    // Orders by published time first, newest on top, then by updated_at to break ties. Example: A
    // (published 50, updated 10), B (published NULL, updated 90) and C (published 50, updated 20)
    // come out C, A, B. NULL sorts last under DESC, and the tie between A and C goes to the later
    // update.
    val _sql: String = "SELECT * FROM radio_episodes WHERE liked = 1 ORDER BY published_at DESC, updated_at DESC"
    return createFlow(__db, false, arrayOf("radio_episodes")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfChannelId: Int = getColumnIndexOrThrow(_stmt, "channel_id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfContent: Int = getColumnIndexOrThrow(_stmt, "content")
        val _columnIndexOfCreatorAgentId: Int = getColumnIndexOrThrow(_stmt, "creator_agent_id")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfVisibility: Int = getColumnIndexOrThrow(_stmt, "visibility")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _columnIndexOfPublishedAt: Int = getColumnIndexOrThrow(_stmt, "published_at")
        val _columnIndexOfLiked: Int = getColumnIndexOrThrow(_stmt, "liked")
        val _result: MutableList<RadioEpisodeEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: RadioEpisodeEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpChannelId: String
          _tmpChannelId = _stmt.getText(_columnIndexOfChannelId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpContent: String
          _tmpContent = _stmt.getText(_columnIndexOfContent)
          val _tmpCreatorAgentId: String
          _tmpCreatorAgentId = _stmt.getText(_columnIndexOfCreatorAgentId)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpVisibility: String
          _tmpVisibility = _stmt.getText(_columnIndexOfVisibility)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpPublishedAt: Long?
          if (_stmt.isNull(_columnIndexOfPublishedAt)) {
            _tmpPublishedAt = null
          } else {
            _tmpPublishedAt = _stmt.getLong(_columnIndexOfPublishedAt)
          }
          val _tmpLiked: Int
          _tmpLiked = _stmt.getLong(_columnIndexOfLiked).toInt()
          _item = RadioEpisodeEntity(_tmpId,_tmpChannelId,_tmpTitle,_tmpContent,_tmpCreatorAgentId,_tmpStatus,_tmpVisibility,_tmpCreatedAt,_tmpUpdatedAt,_tmpPublishedAt,_tmpLiked)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits episodes whose status is exactly DRAFT, most recently updated first. updateTitle,
   * updateContent and updateVisibility all set updated_at, so an edited draft moves to the top of
   * the next emission when its new timestamp is the largest.
   */
  public override fun observeDrafts(): Flow<List<RadioEpisodeEntity>> {
    val _sql: String = "SELECT * FROM radio_episodes WHERE status = 'DRAFT' ORDER BY updated_at DESC"
    // The flow watches the whole table, so a change to a published episode also re-runs this query
    // even when the draft list stays the same.
    return createFlow(__db, false, arrayOf("radio_episodes")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfChannelId: Int = getColumnIndexOrThrow(_stmt, "channel_id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfContent: Int = getColumnIndexOrThrow(_stmt, "content")
        val _columnIndexOfCreatorAgentId: Int = getColumnIndexOrThrow(_stmt, "creator_agent_id")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfVisibility: Int = getColumnIndexOrThrow(_stmt, "visibility")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _columnIndexOfPublishedAt: Int = getColumnIndexOrThrow(_stmt, "published_at")
        val _columnIndexOfLiked: Int = getColumnIndexOrThrow(_stmt, "liked")
        val _result: MutableList<RadioEpisodeEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: RadioEpisodeEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpChannelId: String
          _tmpChannelId = _stmt.getText(_columnIndexOfChannelId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpContent: String
          _tmpContent = _stmt.getText(_columnIndexOfContent)
          val _tmpCreatorAgentId: String
          _tmpCreatorAgentId = _stmt.getText(_columnIndexOfCreatorAgentId)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpVisibility: String
          _tmpVisibility = _stmt.getText(_columnIndexOfVisibility)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpPublishedAt: Long?
          if (_stmt.isNull(_columnIndexOfPublishedAt)) {
            _tmpPublishedAt = null
          } else {
            _tmpPublishedAt = _stmt.getLong(_columnIndexOfPublishedAt)
          }
          val _tmpLiked: Int
          _tmpLiked = _stmt.getLong(_columnIndexOfLiked).toInt()
          _item = RadioEpisodeEntity(_tmpId,_tmpChannelId,_tmpTitle,_tmpContent,_tmpCreatorAgentId,_tmpStatus,_tmpVisibility,_tmpCreatedAt,_tmpUpdatedAt,_tmpPublishedAt,_tmpLiked)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Like getLatestPublished but limited to one creator agent. Returns null when that agent has
   * nothing published, including when no row carries this agent id.
   */
  public override suspend fun getLatestPublishedByAgent(agentId: String): RadioEpisodeEntity? {
    // When two of the agent's published rows share the top published_at, the query does not
    // determine which one LIMIT 1 keeps.
    val _sql: String = "SELECT * FROM radio_episodes WHERE status = 'PUBLISHED' AND creator_agent_id = ? ORDER BY published_at DESC LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Binds the agent id to the only placeholder, creator_agent_id = ?; the status literal is
        // part of the SQL and needs no binding.
        _stmt.bindText(_argIndex, agentId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfChannelId: Int = getColumnIndexOrThrow(_stmt, "channel_id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfContent: Int = getColumnIndexOrThrow(_stmt, "content")
        val _columnIndexOfCreatorAgentId: Int = getColumnIndexOrThrow(_stmt, "creator_agent_id")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfVisibility: Int = getColumnIndexOrThrow(_stmt, "visibility")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _columnIndexOfPublishedAt: Int = getColumnIndexOrThrow(_stmt, "published_at")
        val _columnIndexOfLiked: Int = getColumnIndexOrThrow(_stmt, "liked")
        val _result: RadioEpisodeEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpChannelId: String
          _tmpChannelId = _stmt.getText(_columnIndexOfChannelId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpContent: String
          _tmpContent = _stmt.getText(_columnIndexOfContent)
          val _tmpCreatorAgentId: String
          _tmpCreatorAgentId = _stmt.getText(_columnIndexOfCreatorAgentId)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpVisibility: String
          _tmpVisibility = _stmt.getText(_columnIndexOfVisibility)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpPublishedAt: Long?
          if (_stmt.isNull(_columnIndexOfPublishedAt)) {
            _tmpPublishedAt = null
          } else {
            _tmpPublishedAt = _stmt.getLong(_columnIndexOfPublishedAt)
          }
          val _tmpLiked: Int
          _tmpLiked = _stmt.getLong(_columnIndexOfLiked).toInt()
          _result = RadioEpisodeEntity(_tmpId,_tmpChannelId,_tmpTitle,_tmpContent,_tmpCreatorAgentId,_tmpStatus,_tmpVisibility,_tmpCreatedAt,_tmpUpdatedAt,_tmpPublishedAt,_tmpLiked)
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
   * Flow form of getLatestPublishedByAgent. It re-runs after any change to radio_episodes, so
   * publishing a newer episode for this agent, or deleting the current one, changes the emitted
   * value. It emits null while the agent has no published episode.
   */
  public override fun observeLatestPublishedByAgent(agentId: String): Flow<RadioEpisodeEntity?> {
    val _sql: String = "SELECT * FROM radio_episodes WHERE status = 'PUBLISHED' AND creator_agent_id = ? ORDER BY published_at DESC LIMIT 1"
    return createFlow(__db, false, arrayOf("radio_episodes")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, agentId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfChannelId: Int = getColumnIndexOrThrow(_stmt, "channel_id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfContent: Int = getColumnIndexOrThrow(_stmt, "content")
        val _columnIndexOfCreatorAgentId: Int = getColumnIndexOrThrow(_stmt, "creator_agent_id")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfVisibility: Int = getColumnIndexOrThrow(_stmt, "visibility")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _columnIndexOfPublishedAt: Int = getColumnIndexOrThrow(_stmt, "published_at")
        val _columnIndexOfLiked: Int = getColumnIndexOrThrow(_stmt, "liked")
        val _result: RadioEpisodeEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpChannelId: String
          _tmpChannelId = _stmt.getText(_columnIndexOfChannelId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpContent: String
          _tmpContent = _stmt.getText(_columnIndexOfContent)
          val _tmpCreatorAgentId: String
          _tmpCreatorAgentId = _stmt.getText(_columnIndexOfCreatorAgentId)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpVisibility: String
          _tmpVisibility = _stmt.getText(_columnIndexOfVisibility)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpPublishedAt: Long?
          if (_stmt.isNull(_columnIndexOfPublishedAt)) {
            _tmpPublishedAt = null
          } else {
            _tmpPublishedAt = _stmt.getLong(_columnIndexOfPublishedAt)
          }
          val _tmpLiked: Int
          _tmpLiked = _stmt.getLong(_columnIndexOfLiked).toInt()
          _result = RadioEpisodeEntity(_tmpId,_tmpChannelId,_tmpTitle,_tmpContent,_tmpCreatorAgentId,_tmpStatus,_tmpVisibility,_tmpCreatedAt,_tmpUpdatedAt,_tmpPublishedAt,_tmpLiked)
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
   * Changes only the title and updated_at of one row. The caller supplies the new timestamp, so
   * this method never reads a clock. An unknown id updates zero rows and raises no error.
   */
  public override suspend fun updateTitle(
    id: String,
    title: String,
    updatedAt: Long,
  ): Unit {
    val _sql: String = "UPDATE radio_episodes SET title = ?, updated_at = ? WHERE id = ?"
    // Runs writable and inside a transaction; flows watching radio_episodes re-query after the
    // write.
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, title)
        _argIndex = 2
        _stmt.bindLong(_argIndex, updatedAt)
        _argIndex = 3
        _stmt.bindText(_argIndex, id)
        // A single step executes the UPDATE. It produces no rows, so the return value of step is
        // not used.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same shape as updateTitle, for the content column: content and updated_at change, and every
   * other column stays as stored.
   */
  public override suspend fun updateContent(
    id: String,
    content: String,
    updatedAt: Long,
  ): Unit {
    val _sql: String = "UPDATE radio_episodes SET content = ?, updated_at = ? WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, content)
        _argIndex = 2
        _stmt.bindLong(_argIndex, updatedAt)
        _argIndex = 3
        _stmt.bindText(_argIndex, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Marks one episode as published in a single statement. Status becomes the literal PUBLISHED,
   * and published_at, visibility and updated_at take the given values. This makes the row visible
   * to getLatestPublished and the agent queries, and drops it from observeDrafts.
   */
  public override suspend fun publish(
    id: String,
    publishedAt: Long,
    updatedAt: Long,
    visibility: String,
  ): Unit {
    // The placeholder order here is published_at, visibility, updated_at, id, which differs from
    // the method's parameter order. The bind indices below follow the SQL, not the signature.
    val _sql: String = "UPDATE radio_episodes SET status = 'PUBLISHED', published_at = ?, visibility = ?, updated_at = ? WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, publishedAt)
        _argIndex = 2
        _stmt.bindText(_argIndex, visibility)
        _argIndex = 3
        _stmt.bindLong(_argIndex, updatedAt)
        _argIndex = 4
        _stmt.bindText(_argIndex, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Sets visibility and updated_at only. Status and published_at are untouched, so a draft stays a
   * draft.
   */
  public override suspend fun updateVisibility(
    id: String,
    visibility: String,
    updatedAt: Long,
  ): Unit {
    val _sql: String = "UPDATE radio_episodes SET visibility = ?, updated_at = ? WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, visibility)
        _argIndex = 2
        _stmt.bindLong(_argIndex, updatedAt)
        _argIndex = 3
        _stmt.bindText(_argIndex, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Writes liked without touching updated_at, so liking or unliking does not move an episode in
   * observeDrafts or in the updated_at tie-break of observeLiked. Only the value 1 makes
   * observeLiked include the row.
   */
  public override suspend fun updateLiked(id: String, liked: Int): Unit {
    val _sql: String = "UPDATE radio_episodes SET liked = ? WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, liked.toLong())
        _argIndex = 2
        _stmt.bindText(_argIndex, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes the row or rows whose id equals the argument; an unknown id deletes nothing and does
   * not fail. Flows watching radio_episodes re-run afterwards, so observeById then emits null for
   * an id with no row left.
   */
  public override suspend fun deleteById(id: String): Unit {
    val _sql: String = "DELETE FROM radio_episodes WHERE id = ?"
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
   * Deletes every episode of the channel in one statement inside one transaction. Afterwards
   * countByChannel for that channel returns 0 and observeByChannel emits an empty list.
   */
  public override suspend fun deleteByChannel(channelId: String): Unit {
    val _sql: String = "DELETE FROM radio_episodes WHERE channel_id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, channelId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Reports the type converters this DAO needs. The list is empty because every column maps
   * directly to text or an integer.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
