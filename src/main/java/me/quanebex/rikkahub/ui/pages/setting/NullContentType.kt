/*
 * Always returns null, so every tool row shares one content type.
 */
package me.quanebex.rikkahub.ui.pages.setting

// Default content type for the tool list: no item declares one.
object NullContentType : (Any?) -> Nothing? {
	override fun invoke(item: Any?): Nothing? = null
}
