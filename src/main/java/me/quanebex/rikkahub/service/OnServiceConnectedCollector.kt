/*
 * Flow collector that stores each emitted list of enabled tasks on the service's
 * cachedEnabledTasks, so each emission replaces the previous one wholesale.
 */
package me.quanebex.rikkahub.service

import kotlinx.coroutines.flow.FlowCollector
import me.quanebex.rikkahub.core.data.db.entity.AgentMonitorTaskEntity

/**
 * 持续收集 service 启动阶段的启用任务快照。
 */
internal class OnServiceConnectedCollector(
    private val service: EvoliaMonitorService,
) : FlowCollector<List<AgentMonitorTaskEntity>> {
    override suspend fun emit(value: List<AgentMonitorTaskEntity>) {
        service.cachedEnabledTasks = value
    }
}
