/*
 * Binds an assistant id to a two-argument callback, so each toggle reports its assistant together
 * with the new state.
 */
package me.quanebex.rikkahub.ui.pages.discover

class AutoDiarySettingsToggle(
    private val onToggle: (String, Boolean) -> kotlin.Unit,
    private val assistantId: String,
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
                        onToggle(assistantId, enabled)
                    }
}
