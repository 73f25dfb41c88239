/*
 * Stand-in for QuickJS's com.whl.quickjs.wrapper.QuickJSObject: a JavaScript object or array that
 * QuickJSContext (run by Rhino here) returned; stringify gives its JSON.stringify text.
 */
package com.whl.quickjs.wrapper

import org.mozilla.javascript.Scriptable

open class QuickJSObject internal constructor(
    private val context: QuickJSContext,
    private val value: Scriptable,
) {
    fun stringify(): String = context.stringify(value)
}
