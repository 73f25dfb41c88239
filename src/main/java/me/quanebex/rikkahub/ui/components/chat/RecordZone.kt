/*
 * Three zones for recording, with None as the neutral default.
 */
package me.quanebex.rikkahub.ui.components.chat

internal enum class RecordZone { None, Cancel, Transcribe }
