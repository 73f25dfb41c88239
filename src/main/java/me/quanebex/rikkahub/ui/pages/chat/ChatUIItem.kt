/*
 * Sealed hierarchy of chat list rows, so a when over it must cover turns, separators and call
 * records. Each variant is a data class with value equality.
 */
package me.quanebex.rikkahub.ui.pages.chat

import me.quanebex.rikkahub.core.data.db.entity.CallRecordEntity
import me.quanebex.rikkahub.ui.components.chat.MessageTurnGroup

/**
 * UI 渲染项：消息轮次、分隔线或通话记录。
 */
sealed class ChatUIItem {
    data class Turn(
        val group: MessageTurnGroup,
        val isGenerating: Boolean = false
    ) : ChatUIItem()

    data class Separator(
        val text: String,
        val uid: String
    ) : ChatUIItem()

    /**
     * 语音通话记录。
     */
    data class CallRecord(val record: CallRecordEntity) : ChatUIItem()
}
