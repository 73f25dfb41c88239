/*
 * Adapts a per-item content-type selector into an index lookup; index must lie within items.
 */
package me.quanebex.rikkahub.discover.ui

class ScheduleTodoContentTypeFunction(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
