/*
 * Declares the log tag used by this file's logging.
 */
package me.quanebex.rikkahub.ui.pages.radio

private const val TAG = "RadioVM"
