/*
 * The app's one activity, which notifications, the wake word and media playback open. It draws
 * the app theme with the navigation, settings, toaster and haptics locals around a navigation host that
 * registers each route of RouteActivityComposables.kt for its Screen type. A "conversationId"
 * extra opens that chat; a shared text or file (ACTION_SEND) opens the share handler.
 */
package me.quanebex.rikkahub

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.core.content.IntentCompat
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import me.quanebex.rikkahub.common.ui.theme.LocalUIHapticsEnabled
import me.quanebex.rikkahub.data.datastore.SettingsStore
import me.quanebex.rikkahub.discover.ui.ScheduleScreen
import me.quanebex.rikkahub.discover.ui.TokenReportScreen
import me.quanebex.rikkahub.service.voice.VoiceMessagePlayer
import me.quanebex.rikkahub.ui.components.chat.CallScreen
import me.quanebex.rikkahub.ui.components.chat.LocalVoiceMessagePlayer
import me.quanebex.rikkahub.ui.components.ui.AppToaster
import me.quanebex.rikkahub.ui.components.ui.AppToasterState
import me.quanebex.rikkahub.ui.context.LocalNavController
import me.quanebex.rikkahub.ui.context.LocalSettings
import me.quanebex.rikkahub.ui.context.LocalToaster
import me.quanebex.rikkahub.ui.theme.RikkahubTheme
import org.koin.android.ext.android.inject
import org.koin.compose.koinInject

/**
 * RouteActivity keeps the NavHostController that the composition creates so that onNewIntent,
 * which runs outside composition, can push later intents onto the same back stack.
 */
class RouteActivity : ComponentActivity() {
    /**
     * The injected store supplies the settings flow collected below; each emission replaces
     * LocalSettings and recomputes the haptics flag, so every page reading them recomposes.
     */
    private val settingsStore: SettingsStore by inject()
    /**
     * Stays null until the first LaunchedEffect runs, and only this class can set it. An intent
     * that arrives before then is dropped by the null check in onNewIntent. Other code in the
     * module can read it but not replace it.
     */
    internal var navController: NavHostController? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            // rememberNavController keeps the controller across recompositions and saves its back
            // stack with the activity state, so a recreated activity restores its pages instead of
            // starting again from Home.
            val navController = rememberNavController()
            // No initial value is passed, so settingsFlow is read as a StateFlow and the first
            // frame already has the current settings. Collection pauses while the activity is
            // below STARTED.
            val settings by settingsStore.settingsFlow.collectAsStateWithLifecycle()
            // Remembered so that pages posting through LocalToaster and the AppToaster drawing it
            // below share one state across recompositions.
            val toaster = remember { AppToasterState() }
            RikkahubTheme {
                // The providers sit inside RikkahubTheme, so every route, the call screen and the
                // toaster see the same navigation, settings, toaster, haptics flag and the
                // injected voice message player.
                CompositionLocalProvider(
                    LocalNavController provides navController,
                    LocalSettings provides settings,
                    LocalToaster provides toaster,
                    LocalUIHapticsEnabled provides settings.displaySetting.enableUIHaptics,
                    LocalVoiceMessagePlayer provides koinInject<VoiceMessagePlayer>(),
                ) {
                    // Box draws its children in order, so the routes are at the bottom, CallScreen
                    // is above any page and the toaster is on top, where toasts stay visible even
                    // during a call.
                    Box {
                        AppRoutes(navController)
                        CallScreen()
                        AppToaster(toaster)
                    }
                }
            }
            // Keyed on the controller, so this runs once per controller instance. It first stores
            // the controller for onNewIntent. The launching intent is then handled only on a fresh
            // start. On recreation (savedInstanceState non-null) the restored back stack already
            // holds the page that intent opened, and navigating again would push a second copy.
            LaunchedEffect(navController) {
                this@RouteActivity.navController = navController
                if (savedInstanceState == null) openFrom(navController, intent)
            }
        }
    }

    /**
     * Runs when the running activity receives another intent, such as a notification tap. The
     * intent is routed onto the current back stack, so Back returns to the page that was showing.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        navController?.let { openFrom(it, intent) }
    }
}

/** Opens the chat of a "conversationId" extra, or the share handler for ACTION_SEND. */
private fun openFrom(navController: NavHostController, intent: Intent) {
    // The conversationId extra is checked first, so an intent carrying both it and ACTION_SEND
    // opens the chat. An intent with neither, such as a plain launch, navigates nowhere and leaves
    // the current page, Home on start.
    val conversationId = intent.getStringExtra("conversationId")
    if (conversationId != null) {
        // Only the id is set; the prefill, search and jump fields of Screen.Chat keep their null
        // or empty defaults. The chat is pushed on top of whatever is showing.
        navController.navigate(Screen.Chat(conversationId))
    } else if (intent.action == Intent.ACTION_SEND) {
        // Either share field may be null: a text share usually fills only EXTRA_TEXT, and a file
        // share fills only EXTRA_STREAM. The Uri is turned into a string because route arguments
        // are plain types. IntentCompat gives the typed getParcelableExtra on every API level.
        navController.navigate(
            Screen.ShareHandler(
                text = intent.getStringExtra(Intent.EXTRA_TEXT),
                streamUri = IntentCompat.getParcelableExtra(intent, Intent.EXTRA_STREAM, Uri::class.java)?.toString(),
            )
        )
    }
}

/**
 * Builds the navigation graph once per controller. The NavHost maps each registered Screen type to
 * the route content that draws it.
 */
@Composable
private fun AppRoutes(navController: NavHostController) {
    // Home is the start destination, so an intent that opens nothing shows Home, and Back from a
    // pushed chat or share page returns there. Each composable<T> registers T by its serializer.
    // Navigating to a Screen type that has no entry here throws from navigate().
    NavHost(navController = navController, startDestination = Screen.Home) {
        composable<Screen.Home>(content = homeRoute)
        composable<Screen.Chat>(content = chatRoute)
        composable<Screen.TemporaryChat>(content = temporaryChatRoute)
        composable<Screen.ShareHandler>(content = shareHandlerRoute)
        composable<Screen.Assistant>(content = assistantRoute)
        composable<Screen.AssistantSearch>(content = assistantSearchRoute)
        composable<Screen.AssistantDetail>(content = assistantDetailRoute)
        composable<Screen.ChatHistorySearch>(content = chatHistorySearchRoute)
        composable<Screen.CallDetail>(content = callDetailRoute)
        composable<Screen.HistoryCall>(content = historyCallRoute)
        composable<Screen.AssistantImportDoubao>(content = assistantImportDoubaoRoute)
        composable<Screen.AssistantImportMemory>(content = assistantImportMemoryRoute)
        composable<Screen.Menu>(content = menuRoute)
        composable<Screen.Setting>(content = settingRoute)
        composable<Screen.Backup>(content = backupRoute)
        composable<Screen.ImageGen>(content = imgGenRoute)
        composable<Screen.WebView>(content = webViewRoute)
        composable<Screen.MarkdownViewer>(content = markdownViewerRoute)
        composable<Screen.SettingDisplay>(content = settingDisplayRoute)
        composable<Screen.SettingProvider>(content = settingProviderRoute)
        composable<Screen.SettingProviderDetail>(content = settingProviderDetailRoute)
        composable<Screen.SettingModel>(content = settingModelRoute)
        composable<Screen.SettingAbout>(content = settingAboutRoute)
        composable<Screen.SettingSearch>(content = settingSearchRoute)
        composable<Screen.SettingTTS>(content = settingTtsRoute)
        composable<Screen.SettingMcp>(content = settingMcpRoute)
        composable<Screen.SettingMcpToolDesc>(content = settingMcpToolDescRoute)
        composable<Screen.SettingPermissionCheck>(content = settingPermissionCheckRoute)
        composable<Screen.SettingRpOptimizations>(content = settingRpOptimizationsRoute)
        composable<Screen.SettingPromptInjections>(content = settingPromptInjectionsRoute)
        composable<Screen.SettingModes>(content = settingModesRoute)
        composable<Screen.SettingLorebooks>(content = settingLorebooksRoute)
        composable<Screen.SettingLorebookDetail>(content = settingLorebookDetailRoute)
        composable<Screen.Developer>(content = developerRoute)
        composable<Screen.SettingUICustomization>(content = settingUiCustomizationRoute)
        composable<Screen.SettingFonts>(content = settingFontsRoute)
        composable<Screen.SettingEmail>(content = settingEmailRoute)
        composable<Screen.SettingExtension>(content = settingExtensionRoute)
        composable<Screen.SettingPrinter>(content = settingPrinterRoute)
        composable<Screen.SettingWakeWord>(content = settingWakeWordRoute)
        composable<Screen.SettingUserProfile>(content = settingUserProfileRoute)
        composable<Screen.SettingNotification>(content = settingNotificationRoute)
        composable<Screen.SettingCallRingtone>(content = settingCallRingtoneRoute)
        composable<Screen.Discover>(content = discoverRoute)
        composable<Screen.DiaryList>(content = diaryListRoute)
        composable<Screen.DiaryEditor>(content = diaryEditorRoute)
        composable<Screen.DiaryDetail>(content = diaryDetailRoute)
        composable<Screen.DiarySearch>(content = diarySearchRoute)
        composable<Screen.AssistantVoice>(content = assistantVoiceRoute)
        composable<Screen.RadioHome>(content = radioHomeRoute)
        composable<Screen.RadioChannel>(content = radioChannelRoute)
        composable<Screen.RadioEpisode>(content = radioEpisodeRoute)
        composable<Screen.HourLight>(content = hourLightRoute)
        composable<Screen.Favorites>(content = favoritesRoute)
        composable<Screen.FavoriteDetail>(content = favoriteDetailRoute)
        // These two pages take no route arguments, so their screens are called directly instead of
        // through a shared route lambda.
        composable<Screen.Schedule> { ScheduleScreen() }
        composable<Screen.TokenReport> { TokenReportScreen() }
    }
}
