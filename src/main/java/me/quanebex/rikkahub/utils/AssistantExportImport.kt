/*
 * Turns assistants into bytes or text to save, and turns a chosen file back into an assistant.
 * Export writes either the app's own JSON bundle or a character card, which can be plain JSON or
 * carried inside a PNG text chunk. Import reads the file, tells the kinds apart by the PNG
 * signature and then by the JSON fields, and returns an ImportResult. A Configurable result has to
 * go through finalizeEvoliaImport, and may go through clearMissingModels, before the assistant is
 * added. Every step that needs settings waits for loaded settings from the store shared through
 * Koin.
 */
package me.quanebex.rikkahub.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Base64
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import me.quanebex.rikkahub.common.jsonInstant
import me.quanebex.rikkahub.core.data.model.Assistant
import me.quanebex.rikkahub.core.data.model.Avatar
import me.quanebex.rikkahub.core.data.model.ChubCharacterData
import me.quanebex.rikkahub.core.data.model.ChubCharacterV2
import me.quanebex.rikkahub.core.data.model.Lorebook
import me.quanebex.rikkahub.core.data.model.LorebookActivationType
import me.quanebex.rikkahub.core.data.model.LorebookEntry
import me.quanebex.rikkahub.core.data.model.TavernCharacterBook
import me.quanebex.rikkahub.core.data.model.TavernCharacterBookEntry
import me.quanebex.rikkahub.data.datastore.Settings
import me.quanebex.rikkahub.data.datastore.SettingsStore
import me.quanebex.rikkahub.data.datastore.findModelById
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.ByteBuffer
import java.util.zip.CRC32
import kotlin.uuid.Uuid

/**
 * Moves assistants in and out of the app: the app's own bundle (JSON, format "evolia": the
 * assistant with its lorebooks), and character cards (spec chara_card_v2) as JSON or inside a PNG's
 * "chara" text chunk. The assistant's core memory (masterMemoryContent) is the memory a bundle
 * carries.
 */
object AssistantExportImport : KoinComponent {
    // Looked up on each use, so a restarted Koin (as between tests) hands out its own store.
    private val settingsStore: SettingsStore get() = get()

    /**
     * The bundle shape; parseImport recognises it by its format field and decodes the whole object
     * back into this class.
     */
    @Serializable
    data class AssistantExportV1(
        val version: Int = 1,
        val format: String = "evolia",
        val assistant: Assistant,
        val lorebooks: List<Lorebook> = emptyList(),
    )

    /**
     * What parseImport returns: an assistant ready to add, one that needs user choices first, or
     * an error.
     */
    sealed class ImportResult {
        /** Ready to add as it is. */
        data class Success(val assistant: Assistant) : ImportResult()

        /**
         * Needs the user's choices first: whether to take the memory and the lorebooks of
         * [exportV1]; [missingModels] are the ids of models it names that this app lacks.
         */
        data class Configurable(
            val assistant: Assistant,
            val exportV1: AssistantExportV1?,
            val hasMemories: Boolean,
            val hasLorebooks: Boolean,
            val missingModels: List<String>,
        ) : ImportResult()

        // Holds the reason text that parseImport writes for a file it cannot use.
        data class Error(val message: String) : ImportResult()
    }

    /**
     * Gives the bundle's JSON as bytes; the settings are read only when lorebooks are included.
     */
    suspend fun exportToEvoliaBundle(
        assistant: Assistant,
        context: Context,
        includeMemories: Boolean,
        includeLorebooks: Boolean,
    ): ByteArray {
        // Without memories, the core memory is blanked; the lorebooks exported are the ones the
        // assistant has enabled, looked up in the settings.
        val export = AssistantExportV1(
            assistant = if (includeMemories) assistant else assistant.copy(masterMemoryContent = ""),
            lorebooks = if (includeLorebooks) lorebooksOf(assistant, settings()) else emptyList(),
        )
        return jsonInstant.encodeToString(export).toByteArray()
    }

    /**
     * The card is built by toCard, so it carries the name, system prompt and enabled lorebooks.
     */
    suspend fun exportToCharacterCardV2(assistant: Assistant, context: Context): String =
        jsonInstant.encodeToString(toCard(assistant, settings()))

    /**
     * The assistant's picture with the card in it; null when the assistant has no picture that can
     * be read.
     */
    suspend fun exportToCharacterCardPng(assistant: Assistant, context: Context): ByteArray? {
        // Only an image avatar can carry the card; any other avatar returns null.
        val url = (assistant.avatar as? Avatar.Image)?.url ?: return null
        // The card JSON is stored Base64-encoded without line breaks, which is the form
        // parseImport decodes from the chara chunk.
        val card = Base64.encodeToString(exportToCharacterCardV2(assistant, context).toByteArray(), Base64.NO_WRAP)
        return withContext(Dispatchers.IO) {
            // A stream that cannot be opened, or a picture that cannot be decoded, ends the export
            // with null.
            val bitmap = runCatching {
                context.contentResolver.openInputStream(Uri.parse(url))?.use { BitmapFactory.decodeStream(it) }
            }.getOrNull() ?: return@withContext null
            // The picture is encoded again as PNG, so any source format comes out as a PNG that
            // can carry the chunk.
            val png = ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
            writePngText(png, "chara", card)
        }
    }

    /**
     * A name for the file to save: the assistant's name with the extension of [format]
     * ("card_v2", "card_v2_png" or "evolia").
     */
    fun getSuggestedFileName(assistant: Assistant, format: String): String {
        // Characters listed in the regex become underscores, and a blank name becomes "assistant";
        // for example "A/B" with "card_v2" gives "A_B.json", and with "evolia" gives "A_B.evolia".
        val base = assistant.name.replace(Regex("[\\\\/:*?\"<>|]"), "_").ifBlank { "assistant" }
        return when (format) {
            "card_v2" -> "$base.json"
            "card_v2_png" -> "$base.png"
            else -> "$base.$format"
        }
    }

    /**
     * Reads the whole file and returns an error result instead of throwing when the file cannot be
     * read or parsed.
     */
    suspend fun parseImport(uri: Uri, context: Context): ImportResult {
        val bytes = withContext(Dispatchers.IO) {
            context.contentResolver.openInputStream(uri)?.use { it.readBytes() }
        } ?: return ImportResult.Error("Cannot read the file")
        // A file counts as PNG only if it is longer than the eight-byte signature and starts with
        // it.
        val isPng = bytes.size > 8 && bytes.copyOfRange(0, 8).contentEquals(PNG_SIGNATURE)
        val text = if (isPng) {
            // The chara chunk holds Base64 text; a PNG without that chunk is rejected and is never
            // read as JSON.
            readPngText(bytes, "chara")?.let { String(Base64.decode(it, Base64.DEFAULT)) }
                ?: return ImportResult.Error("The picture holds no character card")
        } else {
            bytes.decodeToString()
        }
        // Text that is not a JSON object, such as an array or plain text, gives "Not an assistant
        // file".
        val json = runCatching { jsonInstant.parseToJsonElement(text).jsonObject }.getOrNull()
            ?: return ImportResult.Error("Not an assistant file")
        return when {
            // The app's own format is checked first, so a bundle is never read as a card.
            json["format"]?.jsonPrimitive?.contentOrNull == "evolia" ->
                configure(
                    runCatching { jsonInstant.decodeFromJsonElement<AssistantExportV1>(json) }.getOrNull()
                        ?: return ImportResult.Error("Not an assistant file")
                )
            // A card is accepted by its spec field, or by any object under data, which also admits
            // cards that have no spec.
            json["spec"]?.jsonPrimitive?.contentOrNull == "chara_card_v2" || json["data"] is JsonObject -> {
                val card = runCatching { jsonInstant.decodeFromJsonElement<ChubCharacterV2>(json) }.getOrNull()
                    ?: return ImportResult.Error("Not an assistant file")
                // A card from a PNG keeps the whole PNG, chunk included, as its avatar; a JSON
                // card gets the dummy avatar.
                val avatar = if (isPng) saveAvatar(context, bytes) else Avatar.Dummy
                configure(fromCard(card, avatar))
            }
            else -> ImportResult.Error("Unknown file format")
        }
    }

    /**
     * The assistant of [exportV1], with its memory and lorebooks as chosen. Chosen lorebooks are
     * added to the settings (ones already there by id are kept as they are); otherwise the assistant
     * keeps only links to lorebooks this app has.
     */
    suspend fun finalizeEvoliaImport(
        exportV1: AssistantExportV1,
        context: Context,
        importMemories: Boolean,
        importLorebooks: Boolean,
    ): Assistant {
        // For example, with memories off and lorebooks on, the memory is blanked and every bundled
        // lorebook id is added to the enabled ids.
        var assistant = exportV1.assistant
        if (!importMemories) assistant = assistant.copy(masterMemoryContent = "")
        if (importLorebooks && exportV1.lorebooks.isNotEmpty()) {
            // The bundled lorebooks whose ids the settings lack are appended; a book with an id
            // that is already present is kept in its stored form.
            settingsStore.update { s ->
                s.copy(lorebooks = s.lorebooks + exportV1.lorebooks.filter { book -> s.lorebooks.none { it.id == book.id } })
            }
            assistant = assistant.copy(enabledLorebookIds = assistant.enabledLorebookIds + exportV1.lorebooks.map { it.id })
        } else {
            // Without lorebooks, an enabled id survives only if a lorebook with that id is already
            // in the settings.
            val known = settings().lorebooks.map { it.id }.toSet()
            assistant = assistant.copy(enabledLorebookIds = assistant.enabledLorebookIds intersect known)
        }
        return assistant
    }

    /**
     * Unsets the model ids this app has no model for, so the global models are used instead.
     */
    suspend fun clearMissingModels(assistant: Assistant): Assistant {
        // For example, a chat model id that the settings cannot find becomes null, while a memory
        // model id that is found stays as it is.
        val settings = settings()
        fun Uuid?.known(): Uuid? = this?.takeIf { settings.findModelById(it) != null }
        return assistant.copy(
            chatModelId = assistant.chatModelId.known(),
            memoryModelId = assistant.memoryModelId.known(),
            diaryModelId = assistant.diaryModelId.known(),
            summarizerModelId = assistant.summarizerModelId.known(),
        )
    }

    /**
     * Skips emissions still flagged init and suspends until the first settings that are not.
     */
    private suspend fun settings(): Settings = settingsStore.settingsFlow.first { !it.init }

    private fun lorebooksOf(assistant: Assistant, settings: Settings): List<Lorebook> =
        settings.lorebooks.filter { it.id in assistant.enabledLorebookIds }

    /**
     * Works out which choices the user has to make; when there are none, the assistant is ready to
     * add as it is.
     */
    private suspend fun configure(export: AssistantExportV1): ImportResult {
        val settings = settings()
        val assistant = export.assistant
        // Unset model ids are dropped, and each id the settings cannot find is reported as text.
        val missing = listOfNotNull(assistant.chatModelId, assistant.memoryModelId, assistant.diaryModelId, assistant.summarizerModelId)
            .filter { settings.findModelById(it) == null }
            .map { it.toString() }
        // A memory of only whitespace counts as none.
        val hasMemories = assistant.masterMemoryContent.isNotBlank()
        val hasLorebooks = export.lorebooks.isNotEmpty()
        return if (!hasMemories && !hasLorebooks && missing.isEmpty()) {
            ImportResult.Success(assistant)
        } else {
            ImportResult.Configurable(assistant, export, hasMemories, hasLorebooks, missing)
        }
    }

    /**
     * Always-on entries become constant card entries; the others become entries found by meaning.
     */
    private fun toCard(assistant: Assistant, settings: Settings): ChubCharacterV2 {
        val books = lorebooksOf(assistant, settings)
        // With no enabled lorebooks the card has no book; otherwise one book is made whose name is
        // the book names joined with ", ", and whose entries are those of all the books in order.
        val book = books.takeIf { it.isNotEmpty() }?.let {
            TavernCharacterBook(
                name = it.joinToString { b -> b.name },
                entries = it.flatMap { b -> b.entries }.map { e ->
                    TavernCharacterBookEntry(
                        name = e.name,
                        content = e.prompt,
                        enabled = e.enabled,
                        constant = e.activationType == LorebookActivationType.ALWAYS,
                    )
                },
            )
        }
        // Only the name, system prompt and book go into the card; its other fields keep their
        // defaults.
        val data = ChubCharacterData(name = assistant.name, system_prompt = assistant.systemPrompt, character_book = book)
        return ChubCharacterV2(spec = "chara_card_v2", spec_version = "2.0", data = data, name = assistant.name)
    }

    private fun fromCard(card: ChubCharacterV2, avatar: Avatar): AssistantExportV1 {
        // A card without data falls back to its top-level name and description.
        val data = card.data ?: ChubCharacterData(name = card.name, description = card.description)
        // The non-blank system prompt, description, personality and scenario become one prompt,
        // each separated by a blank line, in that order.
        val prompt = listOf(
            data.system_prompt,
            data.description,
            data.personality,
            data.scenario,
        ).filter { it.isNotBlank() }.joinToString("\n\n")
        // The book under data is preferred over a top-level one; an entry with no name is named
        // after its keys joined with ", ".
        val book = (data.character_book ?: card.character_book)?.let {
            Lorebook(
                name = it.name.ifBlank { data.name },
                entries = it.entries.map { e ->
                    LorebookEntry(
                        name = e.name.ifBlank { e.keys.joinToString() },
                        enabled = e.enabled,
                        activationType = if (e.constant) LorebookActivationType.ALWAYS else LorebookActivationType.RAG,
                        prompt = e.content,
                    )
                },
            )
        }
        // The assistant name comes from data, or from the top-level name when that is blank; a
        // card yields at most one lorebook.
        return AssistantExportV1(
            assistant = Assistant(name = data.name.ifBlank { card.name }, avatar = avatar, systemPrompt = prompt),
            lorebooks = listOfNotNull(book),
        )
    }

    /**
     * Each import writes a new file under a random name, so it never overwrites an earlier avatar.
     */
    private suspend fun saveAvatar(context: Context, png: ByteArray): Avatar = withContext(Dispatchers.IO) {
        val file = File(context.filesDir, "avatars/${Uuid.random()}.png")
        file.parentFile?.mkdirs()
        file.writeBytes(png)
        Avatar.Image(Uri.fromFile(file).toString())
    }

    private val PNG_SIGNATURE = byteArrayOf(0x89.toByte(), 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A)

    /**
     * Walks the chunks and returns the text of the first tEXt chunk whose keyword matches; it
     * returns null if IEND or the end of the data comes first.
     */
    private fun readPngText(png: ByteArray, keyword: String): String? {
        val buffer = ByteBuffer.wrap(png)
        // Chunks begin after the eight-byte signature; each one is a 4-byte length, a 4-byte type,
        // length bytes of data and a 4-byte CRC, so the next chunk starts 12 + length bytes later.
        var pos = 8
        while (pos + 8 <= png.size) {
            val length = buffer.getInt(pos)
            val type = String(png, pos + 4, 4, Charsets.ISO_8859_1)
            if (type == "tEXt") {
                val data = png.copyOfRange(pos + 8, pos + 8 + length)
                // tEXt data is the keyword, a zero byte and then the text, all in Latin-1.
                val separator = data.indexOf(0)
                if (separator >= 0 && String(data, 0, separator, Charsets.ISO_8859_1) == keyword) {
                    return String(data, separator + 1, data.size - separator - 1, Charsets.ISO_8859_1)
                }
            }
            if (type == "IEND") break
            pos += 12 + length
        }
        return null
    }

    /** Inserts a tEXt chunk before the closing IEND chunk (the last 12 bytes). */
    private fun writePngText(png: ByteArray, keyword: String, text: String): ByteArray {
        // For example, the keyword "chara" with 100 text bytes gives a body of 4 + 5 + 1 + 100 =
        // 110 bytes.
        val body = "tEXt".toByteArray(Charsets.ISO_8859_1) + (keyword + "\u0000" + text).toByteArray(Charsets.ISO_8859_1)
        // The CRC covers the type and the data, which is exactly the body.
        val crc = CRC32().apply { update(body) }.value.toInt()
        // The length field excludes the four type bytes: 110 - 4 = 106 for the example above, in a
        // chunk of 118 bytes.
        val chunk = ByteBuffer.allocate(body.size + 8).putInt(body.size - 4).put(body).putInt(crc).array()
        // This relies on IEND being the final chunk, since an empty IEND chunk takes exactly 12
        // bytes.
        val end = png.size - 12
        return png.copyOfRange(0, end) + chunk + png.copyOfRange(end, png.size)
    }
}
