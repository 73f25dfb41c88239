/*
 * Supplies, as one object of fixed composable lambdas, the content shown for the destinations of
 * the app's navigation graph. Each lambda receives its destination's back stack entry. Lambdas
 * that need arguments decode them with toRoute into the matching Screen route class and hand the
 * fields to a page, sometimes turning strings into Uuid or Uri values first; lambdas without
 * arguments ignore the entry. The assistant list and assistant detail destinations also publish
 * their AnimatedContentScope through LocalAnimatedVisibilityScope so nested content can follow the
 * route transition. The object holds no mutable state, and its use of kotlin.uuid.Uuid is why it
 * carries the experimental opt-in.
 */
package me.quanebex.rikkahub

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.navigation.NavBackStackEntry
import androidx.navigation.toRoute
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid
import me.quanebex.rikkahub.ui.context.LocalAnimatedVisibilityScope
import me.quanebex.rikkahub.ui.pages.assistant.AssistantImportDoubaoPage
import me.quanebex.rikkahub.ui.pages.assistant.AssistantImportMemoryPage
import me.quanebex.rikkahub.ui.pages.assistant.AssistantPage
import me.quanebex.rikkahub.ui.pages.assistant.AssistantSearchPage
import me.quanebex.rikkahub.ui.pages.assistant.detail.AssistantDetailPage
import me.quanebex.rikkahub.ui.pages.backup.BackupPage
import me.quanebex.rikkahub.ui.pages.chat.ChatHistorySearchPage
import me.quanebex.rikkahub.ui.pages.chat.ChatPage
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
import me.quanebex.rikkahub.ui.pages.setting.SettingAboutPage
import me.quanebex.rikkahub.ui.pages.setting.SettingDisplayPage
import me.quanebex.rikkahub.ui.pages.setting.SettingEmailPage
import me.quanebex.rikkahub.ui.pages.setting.SettingFontsPage
import me.quanebex.rikkahub.ui.pages.setting.SettingLorebookDetailPage
import me.quanebex.rikkahub.ui.pages.setting.SettingLorebooksPage
import me.quanebex.rikkahub.ui.pages.setting.SettingMcpPage
import me.quanebex.rikkahub.ui.pages.setting.SettingModelPage
import me.quanebex.rikkahub.ui.pages.setting.SettingModesPage
import me.quanebex.rikkahub.ui.pages.setting.SettingPage
import me.quanebex.rikkahub.ui.pages.setting.SettingPermissionCheckPage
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

// Destination contents of the navigation graph built in RouteActivity
@OptIn(ExperimentalUuidApi::class)
internal object `ComposableSingletons$RouteActivityKt` {
    /**
     * Home content takes no route arguments, so the back stack entry goes unused; the same holds
     * for every lambda here written with a bare block instead of a named navBackStackEntry
     * parameter.
     */
    val `lambda$_1953256133`: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        HomePage()
    }

    /**
     * The entry must belong to a destination registered with Screen.Chat, because toRoute decodes
     * the saved arguments into that class. Uuid.parse throws IllegalArgumentException during
     * composition if id is not a standard hex-and-dash UUID string. Each string in files becomes
     * one Uri in the same order, so two stored strings give two attachments, and an empty list
     * gives none.
     */
    val `lambda$102653874`: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
        { navBackStackEntry ->
            val route = navBackStackEntry.toRoute<Screen.Chat>()
            ChatPage(
                Uuid.Companion.parse(route.id),
                route.text,
                route.files.map { Uri.parse(it) },
                route.searchQuery,
                route.targetMessageId,
            )
        }

    /**
     * Text and streamUri are passed through without conversion, unlike the Chat route, whose file
     * strings are parsed into Uri values here.
     */
    val `lambda$_126136077`: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
        { navBackStackEntry ->
            val route1 = navBackStackEntry.toRoute<Screen.ShareHandler>()
            ShareHandlerPage(route1.text, route1.streamUri)
        }

    // Assistant list content, provided with the route's animated visibility scope
    val `lambda$_1645431052`: @Composable () -> Unit = {
        AssistantPage()
    }

    /**
     * Here this is the destination's AnimatedContentScope, which is also an
     * AnimatedVisibilityScope. Providing it lets AssistantPage and its children read the scope
     * from composition instead of taking it as a parameter. The content is the single stored
     * lambda declared above rather than an inline block.
     */
    val `lambda$_354926028`: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        CompositionLocalProvider(
            LocalAnimatedVisibilityScope provides this,
            `ComposableSingletons$RouteActivityKt`.`lambda$_1645431052`
        )
    }

    /**
     * Assistant search does not receive the animated visibility scope; only the list and detail
     * destinations provide it.
     */
    val `lambda$_583715979`: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        AssistantSearchPage()
    }

    /**
     * The route is decoded before entering the provider, so the inner block only reads the
     * captured route2 fields. The detail page gets the same scope that the assistant list
     * provides.
     */
    val `lambda$_812505930`: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
        { navBackStackEntry ->
            val route2 = navBackStackEntry.toRoute<Screen.AssistantDetail>()
            CompositionLocalProvider(LocalAnimatedVisibilityScope provides this) {
                // The arguments are positional, so their order must match AssistantDetailPage's
                // parameters: id, start route, initial memory tab, then the memory id to scroll
                // to. If any of these share a type, a swapped order would still compile.
                AssistantDetailPage(
                    route2.id,
                    route2.startRoute,
                    route2.initialMemoryTab,
                    route2.scrollToMemoryId,
                )
            }
        }

    /**
     * Only assistantId is taken from the decoded route. The decode runs inline on each composition
     * of this lambda.
     */
    val `lambda$_1041295881`: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
        { navBackStackEntry ->
            ChatHistorySearchPage(navBackStackEntry.toRoute<Screen.ChatHistorySearch>().assistantId)
        }

    val `lambda$_1270085832`: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        AssistantImportDoubaoPage()
    }

    /**
     * The import page receives three positional values from the route: assistant id, the isMain
     * flag and the session count.
     */
    val `lambda$_1498875783`: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
        { navBackStackEntry ->
            val route3 = navBackStackEntry.toRoute<Screen.AssistantImportMemory>()
            AssistantImportMemoryPage(
                route3.assistantId,
                route3.isMain,
                route3.sessionCount,
            )
        }

    val `lambda$_1727665734`: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        MenuPage()
    }

    val `lambda$_490973560`: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        SettingPage()
    }

    val `lambda$_719763511`: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        BackupPage()
    }

    val `lambda$_948553462`: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        ImageGenPage()
    }

    /**
     * WebView takes url, content and title in that order. The Markdown viewer below takes title,
     * content and uri, so arguments copied between the two need reordering.
     */
    val `lambda$_1177343413`: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
        { navBackStackEntry ->
            val route4 = navBackStackEntry.toRoute<Screen.WebView>()
            WebViewPage(route4.url, route4.content, route4.title)
        }

    /**
     * Title, content and uri come straight from the decoded route with no parsing, so any uri
     * string reaches the page as it was stored.
     */
    val `lambda$_1406133364`: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
        { navBackStackEntry ->
            val route5 = navBackStackEntry.toRoute<Screen.MarkdownViewer>()
            MarkdownViewerPage(route5.title, route5.content, route5.uri)
        }

    val `lambda$_1634923315`: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        SettingDisplayPage()
    }

    val `lambda$_1863713266`: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        SettingProviderPage()
    }

    /**
     * providerId goes through the same Uuid.parse as the Chat id. A malformed value throws instead
     * of opening the page, so routes must be built from a real provider Uuid's string form.
     */
    val `lambda$_2092503217`: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
        { navBackStackEntry ->
            SettingProviderDetailPage(
                Uuid.Companion.parse(
                    navBackStackEntry.toRoute<Screen.SettingProviderDetail>().providerId
                )
            )
        }

    val `lambda$1973674128`: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        SettingModelPage()
    }

    val `lambda$1744884177`: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        SettingAboutPage()
    }

    val `lambda$1006472551`: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        SettingSearchPage()
    }

    val `lambda$777682600`: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        SettingTTSPage()
    }

    val `lambda$548892649`: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        SettingMcpPage()
    }

    val `lambda$320102698`: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        SettingPermissionCheckPage()
    }

    val `lambda$91312747`: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        SettingRpOptimizationsPage()
    }

    val `lambda$_137477204`: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        SettingPromptInjectionsPage()
    }

    /**
     * scrollToModeId is the only argument in this object passed by name. It is forwarded
     * unchanged, so whatever value the route holds reaches the page as is.
     */
    val `lambda$_366267155`: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
        { navBackStackEntry ->
            SettingModesPage(
                scrollToModeId = navBackStackEntry.toRoute<Screen.SettingModes>().scrollToModeId,
            )
        }

    val `lambda$_595057106`: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        SettingLorebooksPage()
    }

    /**
     * Unlike the provider detail route, the lorebook id is passed without Uuid parsing, along with
     * the entry id to scroll to.
     */
    val `lambda$_823847057`: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
        { navBackStackEntry ->
            val route6 = navBackStackEntry.toRoute<Screen.SettingLorebookDetail>()
            SettingLorebookDetailPage(
                route6.id,
                route6.scrollToEntryId,
            )
        }

    val `lambda$_1052637008`: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        DeveloperPage()
    }

    val `lambda$_1791048634`: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        SettingUICustomizationPage()
    }

    val `lambda$_2019838585`: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        SettingFontsPage()
    }

    val `lambda$2046338760`: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        SettingEmailPage()
    }

    val `lambda$1817548809`: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        SettingWakeWordPage()
    }

    val `lambda$1588758858`: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        SettingUserProfilePage()
    }

    val `lambda$1359968907`: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        SettingPermissionCheckPage()
    }

    val `lambda$1131178956`: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        DiscoverPage()
    }

    /**
     * The diary list is given only the assistantId from its route.
     */
    val `lambda$902389005`: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
        { navBackStackEntry ->
            DiaryListPage(navBackStackEntry.toRoute<Screen.DiaryList>().assistantId)
        }

    /**
     * diaryId and entryType are forwarded positionally in the order the editor declares them.
     */
    val `lambda$673599054`: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
        { navBackStackEntry ->
            val route7 = navBackStackEntry.toRoute<Screen.DiaryEditor>()
            DiaryEditorPage(
                route7.diaryId,
                route7.entryType,
            )
        }

    /**
     * Only diaryId is read; the detail page gets nothing else from the route.
     */
    val `lambda$444809103`: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
        { navBackStackEntry ->
            val route8 = navBackStackEntry.toRoute<Screen.DiaryDetail>()
            DiaryDetailPage(route8.diaryId)
        }

    val `lambda$_293602523`: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        DiarySearchPage()
    }

    val `lambda$_522392474`: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        HourLightPage()
    }

    val `lambda$_751182425`: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        FavoritesPage()
    }

    /**
     * The favorite id is handed over exactly as decoded, with no conversion, just like the
     * lorebook and assistant detail ids.
     */
    val `lambda$_979972376`: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
        { navBackStackEntry ->
            FavoriteDetailPage(navBackStackEntry.toRoute<Screen.FavoriteDetail>().id)
        }
}
