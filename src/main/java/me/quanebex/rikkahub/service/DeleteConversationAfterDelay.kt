/*
 * After four seconds, deletes a conversation's files, then removes its id from the recently
 * deleted set.
 */
package me.quanebex.rikkahub.service

import android.content.Context
import kotlinx.coroutines.delay
import me.quanebex.rikkahub.core.data.model.Conversation
import me.quanebex.rikkahub.utils.deleteChatFiles

private suspend fun ChatService.deleteConversationAfterDelay(
    full: Conversation,
    conversation: Conversation
) {
    delay(4000)
    val context = context // 保存context引用
    // Files are taken from full, while the id comes from conversation.
    deleteChatFiles(context, full.files)
    // 从待删除集合中移除
    recentlyDeletedConversations.remove(conversation.id)
}
