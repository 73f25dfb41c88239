package me.quanebex.rikkahub.data.ai.tools

import android.content.Context
import android.net.Uri
import java.io.File
import kotlin.uuid.Uuid

/**
 * Each conversation's working directory for the Python engine tools, under the app's files
 * (python_sandbox/<conversation id>).
 */
class PythonSandbox(private val context: Context) {
    fun workingDir(conversationId: Uuid): File =
        File(context.filesDir, "python_sandbox/$conversationId").apply { mkdirs() }

    fun getFileUri(conversationId: Uuid, path: String): Uri = Uri.fromFile(File(workingDir(conversationId), path))
}
