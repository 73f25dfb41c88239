/*
 * Writes an edited memory's content back through the view model's repository, choosing the segment
 * update or the plain update by memory type and by the sign of the id.
 */
package me.quanebex.rikkahub.ui.pages.assistant.detail

import me.quanebex.rikkahub.core.data.db.entity.MemoryType
import me.quanebex.rikkahub.core.data.model.AssistantMemory

class AssistantDetailVMUpdateMemory(
    private val memory: AssistantMemory,
    private val vm: AssistantDetailVM
) {
    suspend operator fun invoke() {
        // 类型 3 或负 id 按分段内容更新，id 取绝对值
        when {
            memory.type == MemoryType.SEGMENT -> {
                vm.memoryRepository.updateSegmentContent(kotlin.math.abs(memory.id), memory.content)
            }
            // A non-segment memory with id -4 lands here and updates segment 4.
            memory.id < 0 -> {
                vm.memoryRepository.updateSegmentContent(kotlin.math.abs(memory.id), memory.content)
            }
            else -> {
                vm.memoryRepository.updateContent(memory.id, memory.content)
            }
        }
    }
}
