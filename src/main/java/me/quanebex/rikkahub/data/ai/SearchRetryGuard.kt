package me.quanebex.rikkahub.data.ai

/**
 * Keeps one generation from searching on and on when the searches find nothing. Each empty result
 * counts; a search with results resets the count. Once [maxEmptySearches] searches in a row came
 * back empty, further searches are blocked and the model is told to answer with what it has.
 */
class SearchRetryGuard(private val maxEmptySearches: Int = 2) {
    private var emptySearches = 0

    fun shouldBlockSearch(): Boolean = emptySearches >= maxEmptySearches

    fun blockedMessage(): String =
        "已连续 $emptySearches 次搜索没有结果，本轮不再执行搜索。请直接基于已有信息回答用户，或告知用户未能查到相关内容。"

    /** Counts an empty result and returns the note for the model. */
    fun noteEmptyResult(): String {
        emptySearches++
        return if (shouldBlockSearch()) {
            "没有找到相关结果。已连续 $emptySearches 次搜索无结果，请不要再搜索，直接基于已有信息回答用户。"
        } else {
            "没有找到相关结果。可以换用更简短或不同的关键词再搜索一次。"
        }
    }

    fun noteResultsFound() {
        emptySearches = 0
    }
}
