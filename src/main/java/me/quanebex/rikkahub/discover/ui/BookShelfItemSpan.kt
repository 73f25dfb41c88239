/*
 * Lets a span function written per item answer a lazy grid's span requests by index, passing the
 * grid's scope through unchanged.
 */
package me.quanebex.rikkahub.discover.ui

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

class BookShelfItemSpan(
    private val span: (LazyGridItemSpanScope, Any?) -> GridItemSpan,
    private val items: List<Any?>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan {
        // The index must fall within items, or the list lookup throws.
        return span(scope, items[index])
    }
}
