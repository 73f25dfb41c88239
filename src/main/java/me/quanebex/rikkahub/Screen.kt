/*
 * The app's navigation destinations as typed routes. Pages navigate with
 * navController.navigate(Screen.X) or navigate(Screen.X(args)), and the route table reads the
 * arguments back with entry.toRoute<Screen.X>(). Every field is a plain navigation argument
 * (String, Long, Int, Boolean or a list of Strings), so no route needs a custom NavType; ids that
 * are Uuids elsewhere travel as their string form and are parsed where the page wants them.
 */
package me.quanebex.rikkahub

import kotlinx.serialization.Serializable

@Serializable
sealed interface Screen {
    /** The start page with its chat, discover and me tabs. */
    @Serializable
    data object Home : Screen

    @Serializable
    data object Assistant : Screen

    @Serializable
    data object Menu : Screen

    @Serializable
    data object Backup : Screen

    @Serializable
    data object Developer : Screen

    @Serializable
    data object Discover : Screen

    /** One conversation; the optional fields prefill the input or jump to a message. */
    @Serializable
    data class Chat(
        val id: String,
        val text: String? = null,
        val files: List<String> = emptyList(),
        val searchQuery: String? = null,
        val targetMessageId: String? = null,
    ) : Screen

    @Serializable
    data class TemporaryChat(val assistantId: String) : Screen

    /** Text and a stream URI shared into the app from another one. */
    @Serializable
    data class ShareHandler(val text: String? = null, val streamUri: String? = null) : Screen

    @Serializable
    data object AssistantSearch : Screen

    /** [startRoute] names the sub page to open first (AssistantDetailRoutes); null opens the home one. */
    @Serializable
    data class AssistantDetail(
        val id: String,
        val startRoute: String? = null,
        val initialMemoryTab: Int = 0,
        val scrollToMemoryId: Int? = null,
    ) : Screen

    @Serializable
    data class ChatHistorySearch(val assistantId: String) : Screen

    @Serializable
    data class CallDetail(val callId: String) : Screen

    @Serializable
    data class HistoryCall(val assistantId: String) : Screen

    @Serializable
    data object AssistantImportDoubao : Screen

    @Serializable
    data class AssistantImportMemory(
        val assistantId: String,
        val isMain: Boolean = false,
        val sessionCount: Int = 0,
    ) : Screen

    /** A web page opened either by [url] or from an HTML [content]. */
    @Serializable
    data class WebView(val url: String = "", val content: String = "", val title: String = "") : Screen

    /** Markdown shown from [content], or read from the file at [uri]. */
    @Serializable
    data class MarkdownViewer(val title: String = "", val content: String = "", val uri: String? = null) : Screen

    /** The settings home; each entry below opens one of its pages. */
    @Serializable
    data object Setting : Screen

    @Serializable
    data object SettingDisplay : Screen

    @Serializable
    data object SettingUICustomization : Screen

    @Serializable
    data object SettingFonts : Screen

    @Serializable
    data object SettingTTS : Screen

    @Serializable
    data object SettingMcp : Screen

    @Serializable
    data object SettingMcpToolDesc : Screen

    @Serializable
    data object SettingLorebooks : Screen

    @Serializable
    data object SettingPromptInjections : Screen

    @Serializable
    data object SettingRpOptimizations : Screen

    @Serializable
    data object SettingPermissionCheck : Screen

    @Serializable
    data object SettingExtension : Screen

    @Serializable
    data object SettingUserProfile : Screen

    @Serializable
    data object SettingNotification : Screen

    @Serializable
    data object SettingWakeWord : Screen

    @Serializable
    data object SettingAbout : Screen

    @Serializable
    data object SettingProvider : Screen

    @Serializable
    data class SettingProviderDetail(val providerId: String) : Screen

    @Serializable
    data object SettingModel : Screen

    @Serializable
    data object SettingSearch : Screen

    @Serializable
    data object SettingEmail : Screen

    @Serializable
    data object SettingPrinter : Screen

    @Serializable
    data object SettingCallRingtone : Screen

    @Serializable
    data class SettingModes(val scrollToModeId: String? = null) : Screen

    @Serializable
    data class SettingLorebookDetail(val id: String, val scrollToEntryId: String? = null) : Screen

    /** Diaries of one assistant, or of all when [assistantId] is null. */
    @Serializable
    data class DiaryList(val assistantId: String? = null) : Screen

    /** A null [diaryId] (or "new") writes a new diary. */
    @Serializable
    data class DiaryEditor(val diaryId: String? = null, val entryType: String? = null) : Screen

    @Serializable
    data class DiaryDetail(val diaryId: String) : Screen

    @Serializable
    data object DiarySearch : Screen

    @Serializable
    data object ImageGen : Screen

    @Serializable
    data class AssistantVoice(val assistantId: String) : Screen

    @Serializable
    data object Schedule : Screen

    @Serializable
    data object BookShelf : Screen

    @Serializable
    data class BookReader(val bookId: Long) : Screen

    @Serializable
    data object TokenReport : Screen

    @Serializable
    data object Favorites : Screen

    @Serializable
    data class FavoriteDetail(val id: Long) : Screen

    @Serializable
    data object HourLight : Screen

    @Serializable
    data object RadioHome : Screen

    @Serializable
    data class RadioChannel(val channelId: String) : Screen

    @Serializable
    data class RadioEpisode(val episodeId: String) : Screen

    @Serializable
    data class RadioPlayer(val episodeId: String) : Screen
}
