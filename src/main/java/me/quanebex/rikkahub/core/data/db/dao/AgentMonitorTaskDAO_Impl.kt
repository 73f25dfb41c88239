package me.quanebex.rikkahub.core.data.db.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import javax.`annotation`.processing.Generated
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow
import me.quanebex.rikkahub.core.data.db.entity.AgentMonitorTaskEntity

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class AgentMonitorTaskDAO_Impl(
  __db: RoomDatabase,
) : AgentMonitorTaskDAO {
  private val __db: RoomDatabase

  private val __insertAdapterOfAgentMonitorTaskEntity: EntityInsertAdapter<AgentMonitorTaskEntity>

  private val __deleteAdapterOfAgentMonitorTaskEntity: EntityDeleteOrUpdateAdapter<AgentMonitorTaskEntity>

  private val __updateAdapterOfAgentMonitorTaskEntity: EntityDeleteOrUpdateAdapter<AgentMonitorTaskEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfAgentMonitorTaskEntity = object : EntityInsertAdapter<AgentMonitorTaskEntity>() {
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `agent_monitor_tasks` (`id`,`assistant_id`,`monitor_name`,`data_requirements`,`conditions`,`actions`,`is_enabled`,`pause_until`,`created_at`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: AgentMonitorTaskEntity) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.assistantId)
        statement.bindText(3, entity.monitorName)
        statement.bindText(4, entity.dataRequirements)
        statement.bindText(5, entity.conditions)
        statement.bindText(6, entity.actions)
        val _tmp: Int = if (entity.isEnabled) 1 else 0
        statement.bindLong(7, _tmp.toLong())
        statement.bindLong(8, entity.pauseUntil)
        statement.bindLong(9, entity.createdAt)
      }
    }
    this.__deleteAdapterOfAgentMonitorTaskEntity = object : EntityDeleteOrUpdateAdapter<AgentMonitorTaskEntity>() {
      protected override fun createQuery(): String = "DELETE FROM `agent_monitor_tasks` WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: AgentMonitorTaskEntity) {
        statement.bindLong(1, entity.id)
      }
    }
    this.__updateAdapterOfAgentMonitorTaskEntity = object : EntityDeleteOrUpdateAdapter<AgentMonitorTaskEntity>() {
      protected override fun createQuery(): String = "UPDATE OR ABORT `agent_monitor_tasks` SET `id` = ?,`assistant_id` = ?,`monitor_name` = ?,`data_requirements` = ?,`conditions` = ?,`actions` = ?,`is_enabled` = ?,`pause_until` = ?,`created_at` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: AgentMonitorTaskEntity) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.assistantId)
        statement.bindText(3, entity.monitorName)
        statement.bindText(4, entity.dataRequirements)
        statement.bindText(5, entity.conditions)
        statement.bindText(6, entity.actions)
        val _tmp: Int = if (entity.isEnabled) 1 else 0
        statement.bindLong(7, _tmp.toLong())
        statement.bindLong(8, entity.pauseUntil)
        statement.bindLong(9, entity.createdAt)
        statement.bindLong(10, entity.id)
      }
    }
  }

  public override suspend fun insertTask(task: AgentMonitorTaskEntity): Long = performSuspending(__db, false, true) { _connection ->
    val _result: Long = __insertAdapterOfAgentMonitorTaskEntity.insertAndReturnId(_connection, task)
    _result
  }

  public override suspend fun deleteTask(task: AgentMonitorTaskEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfAgentMonitorTaskEntity.handle(_connection, task)
  }

  public override suspend fun updateTask(task: AgentMonitorTaskEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfAgentMonitorTaskEntity.handle(_connection, task)
  }

  public override fun getTasksByAssistant(assistantId: String): Flow<List<AgentMonitorTaskEntity>> {
    val _sql: String = "SELECT * FROM agent_monitor_tasks WHERE assistant_id = ?"
    return createFlow(__db, false, arrayOf("agent_monitor_tasks")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, assistantId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAssistantId: Int = getColumnIndexOrThrow(_stmt, "assistant_id")
        val _columnIndexOfMonitorName: Int = getColumnIndexOrThrow(_stmt, "monitor_name")
        val _columnIndexOfDataRequirements: Int = getColumnIndexOrThrow(_stmt, "data_requirements")
        val _columnIndexOfConditions: Int = getColumnIndexOrThrow(_stmt, "conditions")
        val _columnIndexOfActions: Int = getColumnIndexOrThrow(_stmt, "actions")
        val _columnIndexOfIsEnabled: Int = getColumnIndexOrThrow(_stmt, "is_enabled")
        val _columnIndexOfPauseUntil: Int = getColumnIndexOrThrow(_stmt, "pause_until")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _result: MutableList<AgentMonitorTaskEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: AgentMonitorTaskEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpAssistantId: String
          _tmpAssistantId = _stmt.getText(_columnIndexOfAssistantId)
          val _tmpMonitorName: String
          _tmpMonitorName = _stmt.getText(_columnIndexOfMonitorName)
          val _tmpDataRequirements: String
          _tmpDataRequirements = _stmt.getText(_columnIndexOfDataRequirements)
          val _tmpConditions: String
          _tmpConditions = _stmt.getText(_columnIndexOfConditions)
          val _tmpActions: String
          _tmpActions = _stmt.getText(_columnIndexOfActions)
          val _tmpIsEnabled: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsEnabled).toInt()
          _tmpIsEnabled = _tmp != 0
          val _tmpPauseUntil: Long
          _tmpPauseUntil = _stmt.getLong(_columnIndexOfPauseUntil)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _item = AgentMonitorTaskEntity(_tmpId,_tmpAssistantId,_tmpMonitorName,_tmpDataRequirements,_tmpConditions,_tmpActions,_tmpIsEnabled,_tmpPauseUntil,_tmpCreatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun getAllEnabledTasks(): Flow<List<AgentMonitorTaskEntity>> {
    val _sql: String = "SELECT * FROM agent_monitor_tasks WHERE is_enabled = 1"
    return createFlow(__db, false, arrayOf("agent_monitor_tasks")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAssistantId: Int = getColumnIndexOrThrow(_stmt, "assistant_id")
        val _columnIndexOfMonitorName: Int = getColumnIndexOrThrow(_stmt, "monitor_name")
        val _columnIndexOfDataRequirements: Int = getColumnIndexOrThrow(_stmt, "data_requirements")
        val _columnIndexOfConditions: Int = getColumnIndexOrThrow(_stmt, "conditions")
        val _columnIndexOfActions: Int = getColumnIndexOrThrow(_stmt, "actions")
        val _columnIndexOfIsEnabled: Int = getColumnIndexOrThrow(_stmt, "is_enabled")
        val _columnIndexOfPauseUntil: Int = getColumnIndexOrThrow(_stmt, "pause_until")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _result: MutableList<AgentMonitorTaskEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: AgentMonitorTaskEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpAssistantId: String
          _tmpAssistantId = _stmt.getText(_columnIndexOfAssistantId)
          val _tmpMonitorName: String
          _tmpMonitorName = _stmt.getText(_columnIndexOfMonitorName)
          val _tmpDataRequirements: String
          _tmpDataRequirements = _stmt.getText(_columnIndexOfDataRequirements)
          val _tmpConditions: String
          _tmpConditions = _stmt.getText(_columnIndexOfConditions)
          val _tmpActions: String
          _tmpActions = _stmt.getText(_columnIndexOfActions)
          val _tmpIsEnabled: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsEnabled).toInt()
          _tmpIsEnabled = _tmp != 0
          val _tmpPauseUntil: Long
          _tmpPauseUntil = _stmt.getLong(_columnIndexOfPauseUntil)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _item = AgentMonitorTaskEntity(_tmpId,_tmpAssistantId,_tmpMonitorName,_tmpDataRequirements,_tmpConditions,_tmpActions,_tmpIsEnabled,_tmpPauseUntil,_tmpCreatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getTaskById(id: Long): AgentMonitorTaskEntity? {
    val _sql: String = "SELECT * FROM agent_monitor_tasks WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAssistantId: Int = getColumnIndexOrThrow(_stmt, "assistant_id")
        val _columnIndexOfMonitorName: Int = getColumnIndexOrThrow(_stmt, "monitor_name")
        val _columnIndexOfDataRequirements: Int = getColumnIndexOrThrow(_stmt, "data_requirements")
        val _columnIndexOfConditions: Int = getColumnIndexOrThrow(_stmt, "conditions")
        val _columnIndexOfActions: Int = getColumnIndexOrThrow(_stmt, "actions")
        val _columnIndexOfIsEnabled: Int = getColumnIndexOrThrow(_stmt, "is_enabled")
        val _columnIndexOfPauseUntil: Int = getColumnIndexOrThrow(_stmt, "pause_until")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _result: AgentMonitorTaskEntity?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpAssistantId: String
          _tmpAssistantId = _stmt.getText(_columnIndexOfAssistantId)
          val _tmpMonitorName: String
          _tmpMonitorName = _stmt.getText(_columnIndexOfMonitorName)
          val _tmpDataRequirements: String
          _tmpDataRequirements = _stmt.getText(_columnIndexOfDataRequirements)
          val _tmpConditions: String
          _tmpConditions = _stmt.getText(_columnIndexOfConditions)
          val _tmpActions: String
          _tmpActions = _stmt.getText(_columnIndexOfActions)
          val _tmpIsEnabled: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsEnabled).toInt()
          _tmpIsEnabled = _tmp != 0
          val _tmpPauseUntil: Long
          _tmpPauseUntil = _stmt.getLong(_columnIndexOfPauseUntil)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _result = AgentMonitorTaskEntity(_tmpId,_tmpAssistantId,_tmpMonitorName,_tmpDataRequirements,_tmpConditions,_tmpActions,_tmpIsEnabled,_tmpPauseUntil,_tmpCreatedAt)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteTaskById(id: Long): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM agent_monitor_tasks WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, id)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun updatePauseUntil(id: Long, pauseUntil: Long): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE agent_monitor_tasks SET pause_until = ? WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, pauseUntil)
      _argIndex = 2
      _stmt.bindLong(_argIndex, id)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
