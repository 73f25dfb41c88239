/*
 * Each emitted ID list cancels the pagination job, resets the paging flags and the shown list,
 * then loads the first page from that list.
 */
package me.quanebex.rikkahub.ui.pages.discover

import kotlinx.coroutines.flow.FlowCollector

/**
 * 筛选变更时重置分页状态并从第一页重新加载
 */
internal class DiaryVMFirstPageCollector(
    private val vm: DiaryVM,
) : FlowCollector<List<String>> {
    override suspend fun emit(value: List<String>) {
        vm.paginationJob?.cancel()
        vm._currentPage.value = 0
        vm._hasMore.value = true
        vm._isLoadingMore.value = false
        vm._diaryList.value = emptyList()
        vm.loadFirstPage(value)
    }
}
