package me.quanebex.rikkahub.ui.pages.discover

// Default content type for the assistant list items: always null.
@Suppress("ktlint")
internal object AutoDiarySettingsNullLambda : (Any?) -> Nothing? {
    /**
     * The item is ignored, so every assistant row shares one content type.
     */
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
