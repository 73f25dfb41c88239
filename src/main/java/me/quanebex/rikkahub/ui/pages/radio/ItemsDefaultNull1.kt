/*
 * A stateless singleton, so every caller shares the same instance.
 */
package me.quanebex.rikkahub.ui.pages.radio

// Default lambda for items(): always yields null.
object ItemsDefaultNull1 : Function1<kotlin.Any?, kotlin.Nothing?> {
    override operator fun invoke(it: Any?): Nothing? = null
}
