/*
 * Adapts a per-item key selector into an index lookup; index must lie within items.
 */
package me.quanebex.rikkahub.discover.ui

class ScheduleTodoKeyFunction(
    private val key: Function1<Any?, Any?>,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = key(items[index])
}
