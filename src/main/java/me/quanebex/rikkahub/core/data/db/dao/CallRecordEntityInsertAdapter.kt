package me.quanebex.rikkahub.core.data.db.dao

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement
import javax.annotation.processing.Generated
import me.quanebex.rikkahub.core.data.db.entity.CallRecordEntity

@Generated
class CallRecordEntityInsertAdapter : EntityInsertAdapter<CallRecordEntity>() {
  protected override fun createQuery(): String =
      "INSERT OR REPLACE INTO `call_records` (`id`,`assistant_id`,`conversation_id`,`start_time`,`end_time`,`audio`,`create_time`,`forever`,`status`,`connected_at`,`disconnected_at`,`duration_ms`,`end_reason`,`audio_expires_at`,`initiator`,`last_heartbeat_at`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: CallRecordEntity) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.assistantId)
    statement.bindText(3, entity.conversationId)
    val _tmpStartTime: Long? = entity.startTime
    if (_tmpStartTime == null) {
      statement.bindNull(4)
    } else {
      statement.bindLong(4, _tmpStartTime)
    }
    val _tmpEndTime: Long? = entity.endTime
    if (_tmpEndTime == null) {
      statement.bindNull(5)
    } else {
      statement.bindLong(5, _tmpEndTime)
    }
    val _tmpAudio: String? = entity.audio
    if (_tmpAudio == null) {
      statement.bindNull(6)
    } else {
      statement.bindText(6, _tmpAudio)
    }
    statement.bindLong(7, entity.createTime)
    statement.bindLong(8, entity.forever.toLong())
    statement.bindText(9, entity.status)
    val _tmpConnectedAt: Long? = entity.connectedAt
    if (_tmpConnectedAt == null) {
      statement.bindNull(10)
    } else {
      statement.bindLong(10, _tmpConnectedAt)
    }
    val _tmpDisconnectedAt: Long? = entity.disconnectedAt
    if (_tmpDisconnectedAt == null) {
      statement.bindNull(11)
    } else {
      statement.bindLong(11, _tmpDisconnectedAt)
    }
    statement.bindLong(12, entity.durationMs)
    val _tmpEndReason: String? = entity.endReason
    if (_tmpEndReason == null) {
      statement.bindNull(13)
    } else {
      statement.bindText(13, _tmpEndReason)
    }
    val _tmpAudioExpiresAt: Long? = entity.audioExpiresAt
    if (_tmpAudioExpiresAt == null) {
      statement.bindNull(14)
    } else {
      statement.bindLong(14, _tmpAudioExpiresAt)
    }
    statement.bindText(15, entity.initiator)
    val _tmpLastHeartbeatAt: Long? = entity.lastHeartbeatAt
    if (_tmpLastHeartbeatAt == null) {
      statement.bindNull(16)
    } else {
      statement.bindLong(16, _tmpLastHeartbeatAt)
    }
  }
}
