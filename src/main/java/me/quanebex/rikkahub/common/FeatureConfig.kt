package me.quanebex.rikkahub.common

/**
 * Switches for features that are built but not shown.
 */
object FeatureConfig {
    /**
     * The reading shelf has no page to open, so its Discover entry stays hidden.
     */
    const val enableSoulfulReading: Boolean = false
}
