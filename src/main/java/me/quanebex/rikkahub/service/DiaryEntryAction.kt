/*
 * These are the possible decisions for a diary entry: create a new one, resume a given
 * AgentDiaryEntity, or skip for one of two reasons.
 */
package me.quanebex.rikkahub.service

import me.quanebex.rikkahub.core.data.db.entity.AgentDiaryEntity

sealed interface DiaryEntryAction {
    data object CreateNew : DiaryEntryAction
    data class Resume(val diary: AgentDiaryEntity) : DiaryEntryAction
    data object SkipTaskRunning : DiaryEntryAction
    data object SkipAlreadyExists : DiaryEntryAction
}
