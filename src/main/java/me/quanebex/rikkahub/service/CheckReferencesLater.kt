/*
 * Waits half a second, then rechecks file references across all conversations.
 */
package me.quanebex.rikkahub.service

import kotlinx.coroutines.delay

internal suspend fun ChatService.checkReferencesLater() {
    delay(500) // 延迟一点
    // 检查所有对话的文件引用关系
    checkAllConversationsReferences()
}
