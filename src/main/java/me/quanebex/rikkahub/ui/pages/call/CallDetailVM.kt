/*
 * Holds the log tag for CallDetailVM, visible only in this file.
 */
package me.quanebex.rikkahub.ui.pages.call

private const val TAG = "CallDetailVM"
