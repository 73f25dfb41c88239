/*
 * Where radio audio files live on disk: the per-task work directory of a chunked generation and
 * the output file of an audio id, both under RadioAudioGenerator's audio directory.
 */
package me.quanebex.rikkahub.data.radio

import android.content.Context
import java.io.File

class RadioAudioFileStore(private val context: Context) {
    fun workDir(taskId: String): File = RadioAudioGenerator.taskWorkDir(context, taskId)

    fun outputFile(audioId: String): File = File(RadioAudioGenerator.audioDir(context), "$audioId.m4a")
}
