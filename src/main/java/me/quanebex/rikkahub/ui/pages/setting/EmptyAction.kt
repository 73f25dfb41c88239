/*
 * Shared no-op action for controls that need an onClick but react to none.
 */
package me.quanebex.rikkahub.ui.pages.setting

internal data object EmptyAction : () -> Unit {
    override fun invoke() = Unit
}
