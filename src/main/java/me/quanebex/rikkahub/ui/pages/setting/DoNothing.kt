package me.quanebex.rikkahub.ui.pages.setting

/**
 * Shared callback for places needing a () -> Unit with no effect.
 */
internal object DoNothing : () -> Unit {
    override fun invoke() {
        // Intentionally a no-op
    }
}
