/*
 * A cold Flow: each collection collects the settings flow through a NicknameCollector, so every
 * Settings emission becomes one nickname string.
 */
package me.quanebex.rikkahub.ui.pages.call

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import me.quanebex.rikkahub.data.datastore.Settings

/** [CallDetailVM] 中的 map 操作符；从 Settings 提取用户昵称，
 *  空字符串兜底为 "用户" */
class NicknameFlow(
    private val flow: Flow<Settings>,
) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        flow.collect(NicknameCollector(collector))
    }
}
