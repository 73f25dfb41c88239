/*
 * A shared no-argument callback that has no effect when invoked.
 */
package me.quanebex.rikkahub.ui.pages.home

internal object AgentListNoOpAction : () -> Unit {
    override fun invoke() = Unit
}
