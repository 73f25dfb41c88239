/*
 * Saves edited memory text through memoryRepository. The update goes to either the segment call or
 * the plain-content call, chosen by the memory's type and the sign of its id. Any failure is
 * logged and swallowed.
 */
package me.quanebex.rikkahub.ui.pages.assistant.detail

import android.util.Log
import me.quanebex.rikkahub.core.data.db.entity.MemoryType
import me.quanebex.rikkahub.core.data.model.AssistantMemory

internal suspend fun AssistantDetailVM.updateMemoryContent(memory: AssistantMemory) {
    runCatching {
        when {
            // Type 3 is checked before the id sign, so it uses the segment update even with a
            // positive id. abs turns a negative id such as -7 into 7.
            memory.type == MemoryType.SEGMENT -> {
                memoryRepository.updateSegmentContent(kotlin.math.abs(memory.id), memory.content)
            }
            // 负数 id 表示片段记忆
            memory.id < 0 -> {
                memoryRepository.updateSegmentContent(kotlin.math.abs(memory.id), memory.content)
            }
            else -> {
                // Non-negative ids of any other type are updated as ordinary memory content.
                memoryRepository.updateContent(memory.id, memory.content)
            }
        }
    }.onFailure { e -> Log.e("AssistantDetailVM", "Failed to update memory ${memory.id}", e) }
}
