/*
 * Registers the app's notification channels and plays one ringtone preview at a time.
 * setupChannels builds six channels through createChannel. Each channel gets its own importance,
 * an optional default notification sound and a vibration flag. It then deletes a fixed list of
 * older channel ids. playRingtonePreview and stopPreview share the previewRingtone field and are
 * synchronized on this instance, so a new preview always stops the previous one first.
 */
package me.quanebex.rikkahub.service.notification

import android.content.Context
import android.media.AudioAttributes
import android.media.Ringtone
import android.media.RingtoneManager
import android.net.Uri
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationManagerCompat
import me.quanebex.rikkahub.R

class NotificationSoundManager(private val context: Context) {

  /**
   * Volatile, together with the synchronized methods, keeps the current preview visible across
   * threads.
   */
  @Volatile
  private var previewRingtone: Ringtone? = null

  fun setupChannels() {
    val manager = NotificationManagerCompat.from(context)
    // This URI and the attributes below are shared by the channels that have sound; the silent
    // channels pass null for both.
    val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
    val audioAttributes = AudioAttributes.Builder()
      .setUsage(AudioAttributes.USAGE_NOTIFICATION)
      .build()

    createChannel(
      manager = manager,
      channelId = AI_MESSAGES_CHANNEL_ID,
      nameRes = R.string.notification_channel_ai_messages,
      importance = NotificationManagerCompat.IMPORTANCE_HIGH,
      sound = defaultSoundUri,
      audioAttributes = audioAttributes,
      vibrationEnabled = true,
    )

    createChannel(
      manager = manager,
      channelId = DIARY_CHANNEL_ID,
      nameRes = R.string.notification_channel_diary_updates,
      importance = NotificationManagerCompat.IMPORTANCE_DEFAULT,
      sound = null,
      audioAttributes = null,
      vibrationEnabled = false,
    )

    createChannel(
      manager = manager,
      channelId = PROFILE_CHANNEL_ID,
      nameRes = R.string.notification_channel_relationship_profile,
      importance = NotificationManagerCompat.IMPORTANCE_DEFAULT,
      sound = null,
      audioAttributes = null,
      vibrationEnabled = false,
    )

    createChannel(
      manager = manager,
      channelId = BACKUP_CHANNEL_ID,
      nameRes = R.string.notification_channel_data_backup,
      importance = NotificationManagerCompat.IMPORTANCE_DEFAULT,
      sound = defaultSoundUri,
      audioAttributes = audioAttributes,
      vibrationEnabled = false,
    )

    createChannel(
      manager = manager,
      channelId = INCOMING_CALL_CHANNEL_ID,
      nameRes = R.string.notification_channel_incoming_call,
      importance = NotificationManagerCompat.IMPORTANCE_HIGH,
      sound = defaultSoundUri,
      audioAttributes = audioAttributes,
      vibrationEnabled = true,
    )

    createChannel(
      manager = manager,
      channelId = BACKGROUND_TASK_CHANNEL_ID,
      nameRes = R.string.notification_channel_background_task,
      importance = NotificationManagerCompat.IMPORTANCE_LOW,
      sound = null,
      audioAttributes = null,
      vibrationEnabled = false,
    )

    // This runs after the current channels are created, and none of the legacy ids matches a
    // current id, so the call never removes a channel it just registered.
    LEGACY_CHANNEL_IDS.forEach(manager::deleteNotificationChannel)
  }

  private fun createChannel(
    manager: NotificationManagerCompat,
    channelId: String,
    nameRes: Int,
    importance: Int,
    sound: Uri?,
    audioAttributes: AudioAttributes?,
    vibrationEnabled: Boolean,
  ) {
    // The name is read from a string resource on every setup. Android lets a later call with the
    // same id update the name, but it keeps the importance and sound the channel was first created
    // with.
    val channel = NotificationChannelCompat.Builder(channelId, importance)
      .setName(context.getString(nameRes))
      .setSound(sound, audioAttributes)
      .setVibrationEnabled(vibrationEnabled)
      .build()
    manager.createNotificationChannel(channel)
  }

  @Synchronized
  fun playRingtonePreview(uri: Uri?) {
    // Stopping first means at most one preview plays at a time. A null uri therefore only stops
    // playback.
    stopPreview()
    if (uri == null) return
    // Any failure in getRingtone or play is swallowed. previewRingtone then stays null, or holds a
    // ringtone that failed to start.
    runCatching {
      // getRingtone returns null for a URI it cannot open, and the safe call below then skips
      // play.
      previewRingtone = RingtoneManager.getRingtone(context, uri)
      previewRingtone?.play()
    }
  }

  @Synchronized
  fun stopPreview() {
    // stop is wrapped so that a failing ringtone still has its reference cleared on the next line.
    runCatching { previewRingtone?.stop() }
    previewRingtone = null
  }

  /**
   * Channel ids are persistent keys on the device, so a renamed id creates a separate channel
   * instead of changing the old one.
   */
  companion object {
    // AI 回复：高优先级，声音开启
    const val AI_MESSAGES_CHANNEL_ID = "ai_messages"

    // 日记/档案/备份：普通优先级
    const val DIARY_CHANNEL_ID = "diary_updates"
    const val PROFILE_CHANNEL_ID = "relationship_profile_updates"
    const val BACKUP_CHANNEL_ID = "data_backup"

    // 来电提醒：高优先级，声音开启
    const val INCOMING_CALL_CHANNEL_ID = "incoming_call"

    // 后台任务：低优先级，静音
    const val BACKGROUND_TASK_CHANNEL_ID = "background_task"

    // 旧版本遗留的通知渠道，启动时删除
    private val LEGACY_CHANNEL_IDS = listOf(
      "ai_reply",
      "ai_reply_chime",
      "ai_reply_bright",
      "ai_reply_alert",
      "spontaneous_message",
      "assistant_spontaneous",
      "chat_completed",
      "backup_status",
      "agent_task_notification",
      "chat_generation_foreground",
      "voice_call_foreground",
    )
  }
}
