/*
 * Reports that generation is in progress when any WorkInfo in either list is RUNNING or ENQUEUED;
 * two empty lists give false.
 */
package me.quanebex.rikkahub.ui.pages.discover

import androidx.work.WorkInfo

/**
 * 日记生成中状态 combiner：任一 WorkInfo 处于 RUNNING/ENQUEUED 即为生成中
 */
internal class IsGeneratingCombiner {
    suspend operator fun invoke(workInfos: List<WorkInfo>, otherWorkInfos: List<WorkInfo>): Boolean =
        (workInfos + otherWorkInfos).any {
            it.state == WorkInfo.State.RUNNING || it.state == WorkInfo.State.ENQUEUED
        }
}
