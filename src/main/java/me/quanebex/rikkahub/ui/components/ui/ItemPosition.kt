/*
 * Where a row sits in a grouped list. Rows round their outer corners at the group's top and bottom
 * and keep smaller corners between rows, so a group reads as one card split into rows.
 */
package me.quanebex.rikkahub.ui.components.ui

enum class ItemPosition {
    FIRST,
    MIDDLE,
    LAST,
    ONLY,
}
