/*
 * A shared no-argument callback whose call does nothing and returns Unit.
 */
package me.quanebex.rikkahub.ui.pages.home

internal object AgentListDismissAction : () -> Unit {
    override fun invoke() = Unit
}
