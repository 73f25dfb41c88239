/*
 * Lists the three home tabs: chats, discover and me.
 */
package me.quanebex.rikkahub.ui.pages.home

enum class HomeTab {
    CHATS,
    DISCOVER,
    ME
}
