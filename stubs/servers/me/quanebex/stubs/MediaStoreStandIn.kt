/*
 * Stands in for Android's media provider (the MediaStore behind content://media), which Robolectric does not have:
 * an insert adds a row with its values to that table, a query lists the table's rows (a row's own uri, that row: all
 * its values when no projection is asked), and each row's bytes go to a file of its own that openFile opens. A test registers it with Robolectric.setupContentProvider(.., "media").
 */
package me.quanebex.stubs

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.BaseColumns
import java.io.File

class MediaStoreStandIn : ContentProvider() {
    private val rows = mutableListOf<Pair<Uri, ContentValues>>()

    override fun onCreate() = true

    override fun insert(uri: Uri, values: ContentValues?): Uri = synchronized(rows) {
        rows += uri to ContentValues(values)
        ContentUris.withAppendedId(uri, rows.size.toLong())
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor {
        synchronized(rows) {
            val matching = rows.withIndex().filter { (i, row) -> row.first == uri || ContentUris.withAppendedId(row.first, i + 1L) == uri }
            val columns = projection ?: (listOf(BaseColumns._ID) + matching.flatMap { it.value.second.keySet() }).distinct().toTypedArray()
            val cursor = MatrixCursor(columns)
            matching.forEach { (i, row) -> cursor.addRow(columns.map { if (it == BaseColumns._ID) i + 1L else row.second.get(it) }) }
            return cursor
        }
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(File(context!!.cacheDir, "media-${ContentUris.parseId(uri)}"), ParcelFileDescriptor.parseMode(mode))

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) = 0

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) = 0

    override fun getType(uri: Uri): String? = null
}
