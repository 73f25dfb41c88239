/*
 * A foreground service that keeps the process alive while a chat reply is being generated.
 * ChatService starts it when a generation begins and stops it once no generation is left; while
 * it runs it shows one silent notification on the background-task channel.
 */
package me.quanebex.rikkahub.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import me.quanebex.rikkahub.R
import me.quanebex.rikkahub.service.notification.NotificationSoundManager

class ChatForegroundService : Service() {

    companion object {
        private const val NOTIFICATION_ID = 0x43484154

        fun start(context: Context) {
            ContextCompat.startForegroundService(context, Intent(context, ChatForegroundService::class.java))
        }

        fun stop(context: Context) {
            context.stopService(Intent(context, ChatForegroundService::class.java))
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val notification = NotificationCompat.Builder(this, NotificationSoundManager.BACKGROUND_TASK_CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle("正在生成回复…")
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .build()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
        } else {
            startForeground(NOTIFICATION_ID, notification)
        }
        return START_NOT_STICKY
    }
}
