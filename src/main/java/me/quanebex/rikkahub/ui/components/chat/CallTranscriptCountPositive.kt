/*
 * A suspending predicate: true for counts above zero, false otherwise.
 */
package me.quanebex.rikkahub.ui.components.chat

private val isPositiveCount: suspend (Int) -> Boolean = { it > 0 }
