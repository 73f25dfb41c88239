/*
 * Stand-in for Chaquopy's com.chaquo.python.PyObject: a module whose callAttr runs the function in
 * the machine's `python3` (arguments passed as JSON), and the value a call returns, as its str().
 */
package com.chaquo.python

import java.io.File
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive

sealed class PyObject {
    open fun callAttr(key: String, vararg args: Any?): PyObject =
        throw PyException("AttributeError: '$this' has no attribute '$key'")

    internal class Module(private val dir: File, private val name: String) : PyObject() {
        override fun callAttr(key: String, vararg args: Any?): PyObject {
            val process = ProcessBuilder("python3", "-c", DRIVER, dir.path, name, key).start()
            process.outputStream.use { it.write(JsonArray(args.map(::toJson)).toString().toByteArray()) }
            val out = process.inputStream.readBytes().decodeToString()
            val err = process.errorStream.readBytes().decodeToString()
            if (process.waitFor() != 0) throw PyException(err.trim().lines().lastOrNull().orEmpty())
            return Value(out)
        }

        override fun toString() = "<module '$name'>"
    }

    internal class Value(private val str: String) : PyObject() {
        override fun toString() = str
    }

    private companion object {
        const val DRIVER = "import sys, json, importlib\n" +
            "sys.path.insert(0, sys.argv[1])\n" +
            "result = getattr(importlib.import_module(sys.argv[2]), sys.argv[3])(*json.loads(sys.stdin.read()))\n" +
            "sys.stdout.write(str(result))\n"

        fun toJson(value: Any?) = when (value) {
            null -> JsonNull
            is Number -> JsonPrimitive(value)
            is Boolean -> JsonPrimitive(value)
            else -> JsonPrimitive(value.toString())
        }
    }
}

class PyException(message: String) : RuntimeException(message)
