/*
 * Pairs a display label with a percent; isCustomEntry defaults to false.
 */
package me.quanebex.rikkahub.ui.pages.setting

internal data class EnergyOption(
    val label: String,
    val percent: Int,
    val isCustomEntry: Boolean = false,
)
