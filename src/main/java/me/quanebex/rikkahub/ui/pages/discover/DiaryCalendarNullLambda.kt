package me.quanebex.rikkahub.ui.pages.discover

// Default content type for the diary list items: always null.
@Suppress("ktlint")
internal object DiaryCalendarNullLambda : (Any?) -> Nothing? {
    /**
     * The item is ignored, so every diary row shares one content type.
     */
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
