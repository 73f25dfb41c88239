/*
 * Finishes a background task's callback, then lets the manager dispatch the conversation's pending
 * callbacks. After a 500 ms pause it rechecks conversation references. The error message comes
 * from the shared ref and is null when generation succeeded.
 */
package me.quanebex.rikkahub.service

import kotlin.jvm.internal.Ref
import kotlin.uuid.Uuid
import kotlinx.coroutines.delay
import me.quanebex.rikkahub.core.data.db.entity.BackgroundTaskEntity

internal suspend fun backgroundTaskCallback(service: ChatService, conversationId: Uuid, task: BackgroundTaskEntity, generationError: Ref.ObjectRef<Throwable?>) {
                    // A failure to mark the task complete is swallowed, so dispatch and the
                    // reference check still run.
                    runCatching {
                        service.backgroundTaskManager.markCallbackCompleted(task.id, generationError.element?.message)
                    }
                    service.backgroundTaskManager.dispatchCallbacks(conversationId)
                    delay(500)
                    service.checkAllConversationsReferences()
}
