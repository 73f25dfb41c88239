/*
 * Maps each navigation destination to the composable that draws it, and supplies the text pieces
 * for a call-overlay permission prompt. Every route value has the same signature, taking the
 * AnimatedContentScope and NavBackStackEntry a navigation host hands to a destination, so a host
 * can register them all the same way. Routes with arguments decode the entry into its typed Screen
 * class with toRoute, turn string ids or URIs into richer types where the page wants them, and
 * pass the fields on; routes without arguments ignore both parameters. Only the assistant list and
 * assistant detail routes pass the animation scope down, through LocalAnimatedVisibilityScope. The
 * four lambdas at the end only show localized, theme-colored text and keep no state.
 */
package me.quanebex.rikkahub

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavBackStackEntry
import androidx.navigation.toRoute
import kotlin.uuid.Uuid
import me.quanebex.rikkahub.ui.context.LocalAnimatedVisibilityScope
import me.quanebex.rikkahub.ui.pages.assistant.AssistantImportDoubaoPage
import me.quanebex.rikkahub.ui.pages.assistant.AssistantImportMemoryPage
import me.quanebex.rikkahub.ui.pages.assistant.AssistantPage
import me.quanebex.rikkahub.ui.pages.assistant.AssistantSearchPage
import me.quanebex.rikkahub.ui.pages.assistant.detail.AssistantDetailPage
import me.quanebex.rikkahub.ui.pages.assistant.detail.AssistantVoicePage
import me.quanebex.rikkahub.ui.pages.backup.BackupPage
import me.quanebex.rikkahub.ui.pages.call.CallDetailPage
import me.quanebex.rikkahub.ui.pages.call.HistoryCallPage
import me.quanebex.rikkahub.ui.pages.chat.ChatHistorySearchPage
import me.quanebex.rikkahub.ui.pages.chat.ChatPage
import me.quanebex.rikkahub.ui.pages.chat.TemporaryChatPage
import me.quanebex.rikkahub.ui.pages.developer.DeveloperPage
import me.quanebex.rikkahub.ui.pages.discover.DiaryDetailPage
import me.quanebex.rikkahub.ui.pages.discover.DiaryEditorPage
import me.quanebex.rikkahub.ui.pages.discover.DiaryListPage
import me.quanebex.rikkahub.ui.pages.discover.DiarySearchPage
import me.quanebex.rikkahub.ui.pages.discover.DiscoverPage
import me.quanebex.rikkahub.ui.pages.discover.HourLightPage
import me.quanebex.rikkahub.ui.pages.favorites.FavoriteDetailPage
import me.quanebex.rikkahub.ui.pages.favorites.FavoritesPage
import me.quanebex.rikkahub.ui.pages.home.HomePage
import me.quanebex.rikkahub.ui.pages.imggen.ImageGenPage
import me.quanebex.rikkahub.ui.pages.markdown.MarkdownViewerPage
import me.quanebex.rikkahub.ui.pages.menu.MenuPage
import me.quanebex.rikkahub.ui.pages.radio.RadioChannelPage
import me.quanebex.rikkahub.ui.pages.radio.RadioEpisodePage
import me.quanebex.rikkahub.ui.pages.radio.RadioHomePage
import me.quanebex.rikkahub.ui.pages.setting.SettingAboutPage
import me.quanebex.rikkahub.ui.pages.setting.SettingCallRingtonePage
import me.quanebex.rikkahub.ui.pages.setting.SettingDisplayPage
import me.quanebex.rikkahub.ui.pages.setting.SettingEmailPage
import me.quanebex.rikkahub.ui.pages.setting.SettingExtensionPage
import me.quanebex.rikkahub.ui.pages.setting.SettingFontsPage
import me.quanebex.rikkahub.ui.pages.setting.SettingLorebookDetailPage
import me.quanebex.rikkahub.ui.pages.setting.SettingLorebooksPage
import me.quanebex.rikkahub.ui.pages.setting.SettingMcpPage
import me.quanebex.rikkahub.ui.pages.setting.SettingMcpToolDescPage
import me.quanebex.rikkahub.ui.pages.setting.SettingModelPage
import me.quanebex.rikkahub.ui.pages.setting.SettingModesPage
import me.quanebex.rikkahub.ui.pages.setting.SettingNotificationPage
import me.quanebex.rikkahub.ui.pages.setting.SettingPage
import me.quanebex.rikkahub.ui.pages.setting.SettingPermissionCheckPage
import me.quanebex.rikkahub.ui.pages.setting.SettingPrinterPage
import me.quanebex.rikkahub.ui.pages.setting.SettingPromptInjectionsPage
import me.quanebex.rikkahub.ui.pages.setting.SettingProviderDetailPage
import me.quanebex.rikkahub.ui.pages.setting.SettingProviderPage
import me.quanebex.rikkahub.ui.pages.setting.SettingRpOptimizationsPage
import me.quanebex.rikkahub.ui.pages.setting.SettingSearchPage
import me.quanebex.rikkahub.ui.pages.setting.SettingTTSPage
import me.quanebex.rikkahub.ui.pages.setting.SettingUICustomizationPage
import me.quanebex.rikkahub.ui.pages.setting.SettingUserProfilePage
import me.quanebex.rikkahub.ui.pages.setting.SettingWakeWordPage
import me.quanebex.rikkahub.ui.pages.share.handler.ShareHandlerPage
import me.quanebex.rikkahub.ui.pages.webview.WebViewPage

/**
 * Home destination; it needs nothing from the back stack entry, so both parameters are discarded.
 */
internal val homeRoute: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit = { _, _ ->
    HomePage()
}

internal val chatRoute: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit = { _, entry ->
    val chat = entry.toRoute<Screen.Chat>()
    ChatPage(
        id = Uuid.parse(chat.id),
        text = chat.text,
        files = chat.files.map { Uri.parse(it) },
        searchQuery = chat.searchQuery,
        targetMessageId = chat.targetMessageId,
    )
}

/**
 * The assistant id is stored as a string in the route and parsed here, so a malformed value fails
 * when the page is composed rather than when the app navigates.
 */
internal val temporaryChatRoute: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit = { _, entry ->
    TemporaryChatPage(assistantId = Uuid.parse(entry.toRoute<Screen.TemporaryChat>().assistantId))
}

/**
 * Passes the shared text and stream URI to ShareHandlerPage exactly as decoded, with no conversion
 * to Uri, unlike the chat route.
 */
internal val shareHandlerRoute: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit = { _, entry ->
    val handler = entry.toRoute<Screen.ShareHandler>()
    ShareHandlerPage(
        text = handler.text,
        streamUri = handler.streamUri,
    )
}

/**
 * Kept as its own value so that assistantRoute can call it inside a CompositionLocalProvider; on
 * its own it provides no animation scope.
 */
internal val assistantPageContent: @Composable () -> Unit = {
    AssistantPage()
}

/**
 * Exposes the navigation transition scope to everything under AssistantPage through
 * LocalAnimatedVisibilityScope; composables that read that local only see this route's scope while
 * inside the provider block.
 */
internal val assistantRoute: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit = { scope, _ ->
    CompositionLocalProvider(LocalAnimatedVisibilityScope provides scope) {
        assistantPageContent()
    }
}

/**
 * Search over assistants; it takes no arguments from the route.
 */
internal val assistantSearchRoute: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit = { _, _ ->
    AssistantSearchPage()
}

/**
 * The route is decoded before the provider block, so the detail fields are read once per
 * composition and the animation scope is supplied to AssistantDetailPage and its children.
 */
internal val assistantDetailRoute: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit = { scope, entry ->
    val detail = entry.toRoute<Screen.AssistantDetail>()
    CompositionLocalProvider(LocalAnimatedVisibilityScope provides scope) {
        // Every field is forwarded by name, so the page decides how startRoute, initialMemoryTab
        // and scrollToMemoryId pick the opening view; this route adds no defaults of its own.
        AssistantDetailPage(
            id = detail.id,
            startRoute = detail.startRoute,
            initialMemoryTab = detail.initialMemoryTab,
            scrollToMemoryId = detail.scrollToMemoryId,
        )
    }
}

/**
 * Unlike temporaryChatRoute, the assistant id is passed without Uuid.parse, so its type is
 * whatever Screen.ChatHistorySearch declares.
 */
internal val chatHistorySearchRoute: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit = { _, entry ->
    ChatHistorySearchPage(assistantId = entry.toRoute<Screen.ChatHistorySearch>().assistantId)
}

/**
 * Opens one recorded call by the callId taken from the route.
 */
internal val callDetailRoute: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit = { _, entry ->
    CallDetailPage(callId = entry.toRoute<Screen.CallDetail>().callId)
}

/**
 * Lists past calls for the assistant named in the route.
 */
internal val historyCallRoute: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit = { _, entry ->
    HistoryCallPage(assistantId = entry.toRoute<Screen.HistoryCall>().assistantId)
}

/**
 * Import page with no route arguments.
 */
internal val assistantImportDoubaoRoute: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit = { _, _ ->
    AssistantImportDoubaoPage()
}

/**
 * The three fields are passed by position, so their order must match the parameter order of
 * AssistantImportMemoryPage; swapping fields of the same type would compile and still pass the
 * wrong values.
 */
internal val assistantImportMemoryRoute: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit = { _, entry ->
    val route = entry.toRoute<Screen.AssistantImportMemory>()
    AssistantImportMemoryPage(
        route.assistantId,
        route.isMain,
        route.sessionCount,
    )
}

/**
 * Menu destination with no arguments.
 */
internal val menuRoute: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit = { _, _ ->
    MenuPage()
}

/**
 * Root settings screen; the pages below open its individual sections.
 */
internal val settingRoute: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit = { _, _ ->
    SettingPage()
}

/**
 * Backup page; no arguments.
 */
internal val backupRoute: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit = { _, _ ->
    BackupPage()
}

/**
 * Image generation page; no arguments.
 */
internal val imgGenRoute: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit = { _, _ ->
    ImageGenPage()
}

/**
 * Arguments are positional here too: url, content, then title, which must follow the order
 * WebViewPage expects.
 */
internal val webViewRoute: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit = { _, entry ->
    val route = entry.toRoute<Screen.WebView>()
    WebViewPage(
        route.url,
        route.content,
        route.title,
    )
}

/**
 * Positional order is title, content, uri, which differs from the web view route, so copying that
 * call here would mix up the values.
 */
internal val markdownViewerRoute: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit = { _, entry ->
    val route = entry.toRoute<Screen.MarkdownViewer>()
    MarkdownViewerPage(
        route.title,
        route.content,
        route.uri,
    )
}

/**
 * Display settings; no arguments.
 */
internal val settingDisplayRoute: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit = { _, _ ->
    SettingDisplayPage()
}

/**
 * Provider list; picking a provider leads to settingProviderDetailRoute.
 */
internal val settingProviderRoute: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit = { _, _ ->
    SettingProviderPage()
}

/**
 * Like the chat route, the provider id is a string in the route and Uuid.parse turns it into a
 * Uuid, throwing if the string is not a valid UUID.
 */
internal val settingProviderDetailRoute: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit = { _, entry ->
    SettingProviderDetailPage(
        providerId = Uuid.parse(entry.toRoute<Screen.SettingProviderDetail>().providerId),
    )
}

/**
 * Model settings; no arguments.
 */
internal val settingModelRoute: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit = { _, _ ->
    SettingModelPage()
}

/**
 * About page; no arguments.
 */
internal val settingAboutRoute: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit = { _, _ ->
    SettingAboutPage()
}

/**
 * Search settings; no arguments.
 */
internal val settingSearchRoute: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit = { _, _ ->
    SettingSearchPage()
}

/**
 * Text-to-speech settings; no arguments.
 */
internal val settingTtsRoute: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit = { _, _ ->
    SettingTTSPage()
}

/**
 * MCP settings; tool descriptions open in settingMcpToolDescRoute.
 */
internal val settingMcpRoute: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit = { _, _ ->
    SettingMcpPage()
}

/**
 * Takes no arguments, so which tool is shown cannot come from this route.
 */
internal val settingMcpToolDescRoute: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit = { _, _ ->
    SettingMcpToolDescPage()
}

/**
 * Permission check page; settingPermissionCheckSecondRoute draws the same page.
 */
internal val settingPermissionCheckRoute: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit = { _, _ ->
    SettingPermissionCheckPage()
}

/**
 * No arguments.
 */
internal val settingRpOptimizationsRoute: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit = { _, _ ->
    SettingRpOptimizationsPage()
}

/**
 * No arguments.
 */
internal val settingPromptInjectionsRoute: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit = { _, _ ->
    SettingPromptInjectionsPage()
}

/**
 * Passes scrollToModeId through so the modes page can jump to one entry; its type and any empty
 * value are defined by Screen.SettingModes.
 */
internal val settingModesRoute: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit = { _, entry ->
    SettingModesPage(scrollToModeId = entry.toRoute<Screen.SettingModes>().scrollToModeId)
}

/**
 * Lorebook list; a single book opens in settingLorebookDetailRoute.
 */
internal val settingLorebooksRoute: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit = { _, _ ->
    SettingLorebooksPage()
}

/**
 * The route is decoded once and both fields are read from that result, so id and scrollToEntryId
 * always come from the same entry.
 */
internal val settingLorebookDetailRoute: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit = { _, entry ->
    val detail = entry.toRoute<Screen.SettingLorebookDetail>()
    SettingLorebookDetailPage(id = detail.id, scrollToEntryId = detail.scrollToEntryId)
}

/**
 * Developer page; no arguments.
 */
internal val developerRoute: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit = { _, _ ->
    DeveloperPage()
}

/**
 * No arguments.
 */
internal val settingUiCustomizationRoute: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit = { _, _ ->
    SettingUICustomizationPage()
}

/**
 * Font settings; no arguments.
 */
internal val settingFontsRoute: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit = { _, _ ->
    SettingFontsPage()
}

/**
 * Email settings; no arguments.
 */
internal val settingEmailRoute: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit = { _, _ ->
    SettingEmailPage()
}

/**
 * Extension settings; no arguments.
 */
internal val settingExtensionRoute: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit = { _, _ ->
    SettingExtensionPage()
}

/**
 * Printer settings; no arguments.
 */
internal val settingPrinterRoute: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit = { _, _ ->
    SettingPrinterPage()
}

/**
 * Wake word settings; no arguments.
 */
internal val settingWakeWordRoute: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit = { _, _ ->
    SettingWakeWordPage()
}

/**
 * User profile settings; no arguments.
 */
internal val settingUserProfileRoute: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit = { _, _ ->
    SettingUserProfilePage()
}

/**
 * Notification settings; no arguments.
 */
internal val settingNotificationRoute: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit = { _, _ ->
    SettingNotificationPage()
}

/**
 * Ringtone settings for calls; no arguments.
 */
internal val settingCallRingtoneRoute: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit = { _, _ ->
    SettingCallRingtonePage()
}

/**
 * Renders the same SettingPermissionCheckPage as settingPermissionCheckRoute with the same empty
 * arguments, so either registered destination shows identical content.
 */
internal val settingPermissionCheckSecondRoute: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit = { _, _ ->
    SettingPermissionCheckPage()
}

/**
 * Discover hub; the diary, radio and hour pages below open from here.
 */
internal val discoverRoute: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit = { _, _ ->
    DiscoverPage()
}

/**
 * Diaries are filtered by the assistant id decoded from the route.
 */
internal val diaryListRoute: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit = { _, entry ->
    DiaryListPage(assistantId = entry.toRoute<Screen.DiaryList>().assistantId)
}

/**
 * diaryId and entryType are positional; their order must match DiaryEditorPage's parameters.
 */
internal val diaryEditorRoute: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit = { _, entry ->
    val editor = entry.toRoute<Screen.DiaryEditor>()
    DiaryEditorPage(
        editor.diaryId,
        editor.entryType,
    )
}

/**
 * Opens one diary by its id from the route.
 */
internal val diaryDetailRoute: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit = { _, entry ->
    DiaryDetailPage(diaryId = entry.toRoute<Screen.DiaryDetail>().diaryId)
}

/**
 * Diary search; no arguments.
 */
internal val diarySearchRoute: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit = { _, _ ->
    DiarySearchPage()
}

/**
 * Voice settings for the assistant named in the route.
 */
internal val assistantVoiceRoute: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit = { _, entry ->
    AssistantVoicePage(assistantId = entry.toRoute<Screen.AssistantVoice>().assistantId)
}

/**
 * Radio home; channels open in radioChannelRoute.
 */
internal val radioHomeRoute: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit = { _, _ ->
    RadioHomePage()
}

/**
 * Opens one channel by the channelId from the route.
 */
internal val radioChannelRoute: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit = { _, entry ->
    RadioChannelPage(channelId = entry.toRoute<Screen.RadioChannel>().channelId)
}

/**
 * Opens one episode by the episodeId from the route.
 */
internal val radioEpisodeRoute: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit = { _, entry ->
    RadioEpisodePage(episodeId = entry.toRoute<Screen.RadioEpisode>().episodeId)
}

/**
 * No arguments.
 */
internal val hourLightRoute: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit = { _, _ ->
    HourLightPage()
}

/**
 * Favorites list; one favorite opens in favoriteDetailRoute.
 */
internal val favoritesRoute: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit = { _, _ ->
    FavoritesPage()
}

/**
 * Opens one favorite by the id from the route.
 */
internal val favoriteDetailRoute: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit = { _, entry ->
    FavoriteDetailPage(id = entry.toRoute<Screen.FavoriteDetail>().id)
}

/**
 * The RowScope receiver matches the content slot of Material 3 buttons such as TextButton, so this
 * lambda fits there as is. The primary color marks granting the permission as the main action.
 */
internal val callOverlayGrantButton: @Composable RowScope.() -> Unit = {
    Text(
        stringResource(R.string.call_overlay_permission_go_grant),
        color = MaterialTheme.colorScheme.primary,
    )
}

/**
 * Uses onSurfaceVariant so the cancel label reads as secondary next to the primary-colored grant
 * label.
 */
internal val cancelButton: @Composable RowScope.() -> Unit = {
    Text(
        stringResource(R.string.cancel),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}

/**
 * Title text of the call-overlay permission prompt, read from string resources so it follows the
 * device locale.
 */
internal val callOverlayTitle: @Composable () -> Unit = {
    Text(stringResource(R.string.call_overlay_permission_title))
}

/**
 * Body text of the same prompt; it has no receiver, so it fits plain content slots.
 */
internal val callOverlayBody: @Composable () -> Unit = {
    Text(stringResource(R.string.call_overlay_permission_body))
}
