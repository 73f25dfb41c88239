package me.quanebex.rikkahub.ui.pages.discover

/**
 * 筛选后生效的 ID 列表 combiner。
 * 当 filter 包含 "ALL" 时返回完整列表，
 * 否则返回所选的 IDs。
 */
internal class EffectiveFilterIdsCombiner {
    /**
     * "ALL" overrides any other selected ids; an empty set gives an empty list.
     */
    suspend operator fun invoke(set: Set<String>, list: List<String>): List<String> =
        if (set.contains("ALL")) list else set.toList()
}
