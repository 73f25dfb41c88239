/*
 * The two looks of AppFab: Primary for a page's main action, Secondary (surface grey) for a
 * second one beside it.
 */
package me.quanebex.rikkahub.common.ui.components

enum class FabVariant {
    Primary,
    Secondary,
}
