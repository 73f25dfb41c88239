package me.quanebex.rikkahub.data.ai.transformers

import android.net.Uri
import java.io.File
import kotlin.io.encoding.Base64
import kotlin.uuid.Uuid
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import me.quanebex.ai.ui.UIMessage
import me.quanebex.ai.ui.UIMessagePart

/**
 * Pictures a model sends inline (`data:image/...;base64,...`) are written to the app's files
 * (images/generated) once the reply is finished, and the part then points to the file, so the
 * stored message stays small.
 */
object Base64ImageToLocalFileTransformer : OutputMessageTransformer {
    private val dataUrl = Regex("^data:image/([a-zA-Z0-9.+-]+);base64,(.*)$", RegexOption.DOT_MATCHES_ALL)

    override suspend fun onGenerationFinish(ctx: TransformerContext, messages: List<UIMessage>): List<UIMessage> =
        withContext(Dispatchers.IO) {
            messages.mapParts { _, part ->
                val match = (part as? UIMessagePart.Image)?.let { dataUrl.find(it.url) } ?: return@mapParts listOf(part)
                val extension = match.groupValues[1].lowercase().let { if (it == "jpeg") "jpg" else it }
                val dir = File(ctx.context.filesDir, "images/generated").apply { mkdirs() }
                val file = File(dir, "${Uuid.random()}.$extension")
                file.writeBytes(Base64.decode(match.groupValues[2].trim()))
                listOf(UIMessagePart.Image(Uri.fromFile(file).toString()))
            }
        }
}
