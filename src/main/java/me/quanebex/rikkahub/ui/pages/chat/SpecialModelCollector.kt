/*
 * Emits the current chat model, possibly null, for every settings value received.
 */
package me.quanebex.rikkahub.ui.pages.chat

import kotlinx.coroutines.flow.FlowCollector
import me.quanebex.ai.provider.Model
import me.quanebex.rikkahub.data.datastore.Settings
import me.quanebex.rikkahub.data.datastore.getCurrentChatModel

/** 把设置映射为当前聊天模型。 */
class EffectiveModelCollector(
    private val collector: FlowCollector<Model?>
) : FlowCollector<Settings> {
    override suspend fun emit(value: Settings) {
        // One emission per settings value, even if the model is unchanged.
        collector.emit(value.getCurrentChatModel())
    }
}
