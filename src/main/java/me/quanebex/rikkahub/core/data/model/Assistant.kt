package me.quanebex.rikkahub.core.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import me.quanebex.rikkahub.data.datastore.DisplaySetting
import kotlin.uuid.Uuid

/**
 * An assistant (agent) as stored in the settings' assistants JSON. Every field has a default, so
 * Assistant() is a blank new one and JSON missing any key still decodes. Null model ids fall back
 * to the global ones in Settings.
 */
@Serializable
data class Assistant(
    val id: Uuid = Uuid.random(),
    val name: String = "",
    val avatar: Avatar = Avatar.Dummy,
    /** Main assistants are the agents listed first on the home page and get the full tool set. */
    val isMain: Boolean = false,
    /** Ids of Settings.assistantTags. */
    val tags: List<Uuid> = emptyList(),
    val systemPrompt: String = "",
    val chatModelId: Uuid? = null,
    val memoryModelId: Uuid? = null,
    val diaryModelId: Uuid? = null,
    val summarizerModelId: Uuid? = null,
    val temperature: Float? = null,
    val streamOutput: Boolean = true,
    val localTools: List<LocalToolOption> = emptyList(),
    /** Ids of the MCP servers (Settings.mcpServers) this assistant may call. */
    val mcpServers: Set<Uuid> = emptySet(),
    val searchMode: AssistantSearchMode = AssistantSearchMode.Off,
    val preferBuiltInSearch: Boolean = false,
    val maxToolRounds: Int = 20,
    val enableMemory: Boolean = true,
    val memoryRetrievalMode: MemoryRetrievalMode = MemoryRetrievalMode.KEYWORD,
    val masterMemoryContent: String = "",
    val enableDetailMemory: Boolean = false,
    val enableAutoDiary: Boolean = false,
    val includeUserProfile: Boolean = true,
    /** Null keeps the whole history. */
    val maxHistoryMessages: Int? = null,
    val enableContextRefresh: Boolean = false,
    val maxTemporarySummariesToInclude: Int = 5,
    val includeDiariesInContext: Boolean = false,
    val maxDiariesToInclude: Int = 3,
    /** Null keeps every search result. */
    val maxSearchResultsRetained: Int? = null,
    /** The TTS provider that speaks for this assistant; null uses the selected one. */
    val voiceProviderId: Uuid? = null,
    /** Per-provider voice settings: provider id as a string to that provider's setting JSON. */
    val voiceSettings: Map<String, String> = emptyMap(),
    /** Overrides of the display settings for this assistant's chats (see getEffectiveDisplaySetting). */
    val uiSettings: DisplaySetting = DisplaySetting(),
    val enabledLorebookIds: Set<Uuid> = emptySet(),
    val regexes: List<AssistantRegex> = emptyList(),
)

/**
 * Where an assistant gets search results: nowhere, the model's own search, or the search service at
 * [Provider.index] in Settings.searchServices.
 */
@Serializable
sealed class AssistantSearchMode {
    @Serializable
    @SerialName("off")
    data object Off : AssistantSearchMode()

    @Serializable
    @SerialName("built_in")
    data object BuiltIn : AssistantSearchMode()

    @Serializable
    @SerialName("provider")
    data class Provider(val index: Int) : AssistantSearchMode()
}

/**
 * Which messages a regex rewrites: the user's or the assistant's.
 */
@Serializable
enum class AssistantAffectScope { USER, ASSISTANT }

/**
 * A find/replace rule of an assistant. A [visualOnly] rule changes only what is shown, not the
 * stored text.
 */
@Serializable
data class AssistantRegex(
    val id: Uuid = Uuid.random(),
    val name: String = "",
    val enabled: Boolean = true,
    val findRegex: String = "",
    val replaceString: String = "",
    val affectingScope: Set<AssistantAffectScope> = emptySet(),
    val visualOnly: Boolean = false,
)

/**
 * A tag the user puts on assistants to group them.
 */
@Serializable
data class AssistantTag(
    val id: Uuid = Uuid.random(),
    val name: String = "",
)

/**
 * Applies, in order, the assistant's enabled regexes for [scope] whose visualOnly equals [visual].
 * A pattern that does not compile is skipped.
 */
fun String.replaceRegexes(assistant: Assistant, scope: AssistantAffectScope, visual: Boolean): String {
    return assistant.regexes
        .filter { it.enabled && scope in it.affectingScope && it.visualOnly == visual }
        .fold(this) { text, rule ->
            runCatching { text.replace(Regex(rule.findRegex), rule.replaceString) }.getOrDefault(text)
        }
}
