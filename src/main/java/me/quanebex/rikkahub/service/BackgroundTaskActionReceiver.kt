/*
 * Cancels a background task from a notification broadcast: it checks the action and task id, then
 * calls the task manager on an IO coroutine in the injected scope. goAsync keeps the broadcast
 * pending until the cancel ends.
 */
package me.quanebex.rikkahub.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import me.quanebex.rikkahub.data.backgroundtask.BackgroundTaskManager
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Handles the cancel action of background task notifications by delegating to
 * [BackgroundTaskManager] in the application scope.
 */
class BackgroundTaskActionReceiver : BroadcastReceiver(), KoinComponent {
    private val backgroundTaskManager: BackgroundTaskManager by inject()
    private val appScope: CoroutineScope by inject()

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != ACTION_CANCEL_TASK) return
        // An intent without a task id is dropped before goAsync, so nothing is left open.
        val taskId = intent.getStringExtra(EXTRA_TASK_ID) ?: return
        // goAsync lets the work outlive onReceive, so finish must run on every path, including
        // exceptions, or the broadcast is never released.
        val result = goAsync()
        appScope.launch(Dispatchers.IO) {
            try {
                val outcome = backgroundTaskManager.cancelTask(taskId)
                Log.i(TAG, "notification cancel: task=$taskId outcome=$outcome")
            } catch (e: Exception) {
                Log.e(TAG, "notification cancel failed: task=$taskId", e)
            } finally {
                result.finish()
            }
        }
    }

    companion object {
        /**
         * Senders must use this action and put the id under EXTRA_TASK_ID, or onReceive ignores
         * the intent.
         */
        const val ACTION_CANCEL_TASK = "me.quanebex.rikkahub.action.CANCEL_BACKGROUND_TASK"
        const val EXTRA_TASK_ID = "taskId"
        private const val TAG = "BackgroundTaskAction"
    }
}
