/*
 * Stand-in for QuickJS's com.whl.quickjs.wrapper.QuickJSContext (wrapper-java), whose native library
 * is not served for this machine: evaluate hands the script to Rhino (org.mozilla:rhino). Values come
 * back as QuickJS gives them: numbers that are whole as Int, undefined as null, objects and arrays
 * as QuickJSObject.
 */
package com.whl.quickjs.wrapper

import org.mozilla.javascript.Context
import org.mozilla.javascript.Scriptable
import org.mozilla.javascript.Undefined

class QuickJSContext private constructor() {
    private var scope: Scriptable? = withRhino { it.initStandardObjects() }

    fun evaluate(script: String?): Any? = withRhino { cx ->
        when (val result = cx.evaluateString(checkNotNull(scope) { "QuickJSContext was destroyed" }, script.orEmpty(), "eval.js", 1, null)) {
            null, is Undefined -> null
            is Scriptable -> QuickJSObject(this, result)
            is Double -> if (result % 1.0 == 0.0 && result in Int.MIN_VALUE.toDouble()..Int.MAX_VALUE.toDouble()) result.toInt() else result
            is CharSequence -> result.toString()
            else -> result
        }
    }

    internal fun stringify(value: Scriptable): String =
        withRhino { cx -> org.mozilla.javascript.NativeJSON.stringify(cx, checkNotNull(scope) { "QuickJSContext was destroyed" }, value, null, null).toString() }

    /** Drops the global scope, as QuickJS frees its runtime; the context can't be used after this. */
    fun destroy() {
        scope = null
    }

    companion object {
        @JvmStatic
        fun create(): QuickJSContext = QuickJSContext()

        private fun <T> withRhino(block: (Context) -> T): T {
            val cx = Context.enter()
            try {
                cx.optimizationLevel = -1
                return block(cx)
            } finally {
                Context.exit()
            }
        }
    }
}
