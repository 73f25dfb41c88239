/*
 * Content-type function that ignores its argument and always returns null.
 */
package me.quanebex.rikkahub.ui.pages.setting.components

object NullContentType : Function1<Any?, Nothing?> {
    override fun invoke(index: Any?) = null
}
