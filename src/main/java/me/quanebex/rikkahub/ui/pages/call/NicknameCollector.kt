/*
 * Sends one nickname downstream for each Settings value; only an empty nickname is replaced, so a
 * nickname made only of spaces passes through unchanged.
 */
package me.quanebex.rikkahub.ui.pages.call

import kotlinx.coroutines.flow.FlowCollector
import me.quanebex.rikkahub.data.datastore.Settings

/** [NicknameFlow] 的 collector；把 Settings 转成昵称字符串，空串兜底为 "用户" */
class NicknameCollector(
    private val collector: FlowCollector<String>,
) : FlowCollector<Settings> {
    override suspend fun emit(settings: Settings) {
        collector.emit(settings.displaySetting.userNickname.ifEmpty { "用户" })
    }
}
