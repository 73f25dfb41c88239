/*
 * A key selector that maps every item to null, whatever its value.
 */
package me.quanebex.rikkahub.discover.ui

object ScheduleTodoNoKey : Function1<Any?, Void?> {
    override fun invoke(item: Any?): Void? = null
}
