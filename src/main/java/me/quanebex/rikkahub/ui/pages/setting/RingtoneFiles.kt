/*
 * The receiver form of queryDurationMs, for callers holding a Context.
 */
package me.quanebex.rikkahub.ui.pages.setting

import android.content.Context
import android.net.Uri

internal fun Context.queryDurationMs(uri: Uri): Long? = queryDurationMs(this, uri)
