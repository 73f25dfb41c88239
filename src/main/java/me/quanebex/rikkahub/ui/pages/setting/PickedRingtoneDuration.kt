/*
 * Reads the picked file's duration in milliseconds through queryDurationMs.
 */
package me.quanebex.rikkahub.ui.pages.setting

import android.content.Context
import android.net.Uri

private fun pickedRingtoneDuration(context: Context, uri: Uri) = context.queryDurationMs(uri)
