/*
 * Stand-in for Chaquopy's com.chaquo.python.Python (embedded CPython on Android), with only what the
 * app calls: getInstance() and getModule(name). A module is the app's own `<name>.py` on the class
 * path (src/main/python); its functions run in the machine's `python3`.
 */
package com.chaquo.python

import java.io.File

class Python private constructor() {
    fun getModule(name: String): PyObject {
        val url = Python::class.java.classLoader!!.getResource("$name.py")
            ?: throw PyException("ModuleNotFoundError: No module named '$name'")
        return PyObject.Module(File(url.toURI()).parentFile, name)
    }

    companion object {
        private val instance = Python()

        @JvmStatic
        fun getInstance(): Python = instance
    }
}
