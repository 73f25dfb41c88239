/*
 * Saves a selection of chat messages as one favorite record and reports the outcome through the
 * view model's toast flow. The whole message list is serialized into the record's content, and the
 * first message supplies the sender name and the timestamp. Any exception while building or saving
 * the record becomes the failure toast instead of propagating.
 */
package me.quanebex.rikkahub.ui.pages.chat

import kotlinx.datetime.TimeZone
import kotlinx.datetime.toInstant
import kotlinx.serialization.encodeToString
import me.quanebex.ai.core.MessageRole
import me.quanebex.ai.ui.UIMessage
import me.quanebex.rikkahub.R
import me.quanebex.rikkahub.common.jsonInstant
import me.quanebex.rikkahub.core.data.db.entity.FavoriteEntity
import me.quanebex.rikkahub.core.data.model.Assistant

internal class AddFavoriteTask(private val messages: List<UIMessage>, private val userNickname: String, private val assistant: Assistant, private val vm: ChatVM) {
    suspend operator fun invoke() {
        try {
            // An empty list makes first() throw here, so it ends in the failure toast; a list of
            // three messages gives type 1, a single message type 0.
            val favorite = FavoriteEntity(
                type = if (messages.size > 1) 1 else 0, // 1=多条消息，0=单条消息
                content = jsonInstant.encodeToString(messages),
                senderName = if (messages.first().role == MessageRole.USER) userNickname else assistant.name, // 标题取第一条消息发送者的名字
                agentName = assistant.name,
                userNickname = userNickname,
                messageTime = messages.first().createdAt.toInstant(TimeZone.currentSystemDefault()).toEpochMilliseconds() // 首条消息的创建时间
            )

            // The success toast is emitted only after this save returns without throwing.
            vm.favoriteRepo.addFavorite(favorite)

            // 发射成功 Toast 事件
            vm._toastFlow.emit(vm.context.getString(R.string.favorites_add_success))
        } catch (e: Exception) {
            // 发射失败 Toast 事件
            vm._toastFlow.emit(vm.context.getString(R.string.favorites_add_failed))
        }
    }
}
