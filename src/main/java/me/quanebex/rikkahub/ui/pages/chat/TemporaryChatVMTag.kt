/*
 * Defines a log tag string that is private to this file.
 */
package me.quanebex.rikkahub.ui.pages.chat

private const val TAG = "TemporaryChatVM"
