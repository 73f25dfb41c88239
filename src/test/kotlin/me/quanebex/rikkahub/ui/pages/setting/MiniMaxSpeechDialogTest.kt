/*
 * Hosts SettingTTSPage alone in a NavHost over a Koin graph built by hand: an in-memory Room
 * database, a real SettingsStore on an AppScope, OkHttp, ProviderManager, EmbeddingService and a
 * CustomTtsStateImpl, plus viewModelModuleSetting. The MiniMax service's base URL is pointed at a
 * TtsStubServer. File picks go through an ActivityResultRegistry that answers every launch with
 * picked, a Uri inserted into MediaStoreStandIn under the MediaStore authority. Each test sets
 * picked if needed, adds the service through addMiniMax, runs clone or design, then calls saved,
 * which presses Save and polls the store until the MiniMax entry appears.
 */
package me.quanebex.rikkahub.ui.pages.setting

import android.app.Application
import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.provider.OpenableColumns
import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivityResultRegistryOwner
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.ActivityResultRegistryOwner
import androidx.activity.result.contract.ActivityResultContract
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.core.app.ActivityOptionsCompat
import androidx.media3.common.AudioAttributes
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.cancel
import me.quanebex.ai.provider.ProviderManager
import me.quanebex.rikkahub.AppScope
import me.quanebex.rikkahub.Screen
import me.quanebex.rikkahub.core.data.repository.ProfileHistoryRepository
import me.quanebex.rikkahub.data.ai.rag.EmbeddingService
import me.quanebex.rikkahub.data.datastore.SettingsStore
import me.quanebex.rikkahub.data.db.AppDatabase
import me.quanebex.rikkahub.di.viewModelModuleSetting
import me.quanebex.rikkahub.ui.components.ui.AppToasterState
import me.quanebex.rikkahub.ui.context.LocalNavController
import me.quanebex.rikkahub.ui.context.LocalToaster
import me.quanebex.rikkahub.ui.hooks.CustomTtsState
import me.quanebex.rikkahub.ui.hooks.CustomTtsStateImpl
import me.quanebex.rikkahub.ui.theme.RikkahubTheme
import me.quanebex.stubs.MediaStoreStandIn
import me.quanebex.stubs.TtsStubServer
import me.quanebex.tts.controller.TtsController
import me.quanebex.tts.provider.TTSManager
import me.quanebex.tts.provider.TTSProviderSetting
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * A MiniMax service's voice clone and voice design in the speech services' edit dialog: SettingTTSPage over a real
 * SettingsStore and CustomTtsStateImpl, the TTS stand-in behind the service's base URL, a picked audio file served
 * by the media provider stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = "w320dp-h2000dp")
class MiniMaxSpeechDialogTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * Passed to SettingsStore and bound in Koin, and cancelled in tearDown.
     */
    private val appScope = AppScope()
    private val server = TtsStubServer()
    private lateinit var store: SettingsStore
    private lateinit var db: AppDatabase
    /**
     * Must be set before the picker opens; onLaunch dispatches whatever value it holds at that
     * moment.
     */
    private var picked: Uri? = null

    @Before
    fun setUp() {
        Robolectric.setupContentProvider(MediaStoreStandIn::class.java, MediaStore.AUTHORITY)
        // Lets the DAO be queried on the main thread that the test and composition share.
        db = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).allowMainThreadQueries().build()
        store = SettingsStore(context, appScope)
        startKoin {
            androidContext(context)
            modules(
                module {
                    single { appScope }
                    single { store }
                    single { db.profileHistoryDao() }
                    single { ProfileHistoryRepository(get()) }
                    single { OkHttpClient() }
                    single { ProviderManager(get()) }
                    single { EmbeddingService(get(), get()) }
                    single<CustomTtsState> { CustomTtsStateImpl(TtsController(context, TTSManager(context), AudioAttributes.DEFAULT), get()) }
                },
                viewModelModuleSetting,
            )
        }
        // Composition starts only after the store has loaded, so the page reads loaded settings.
        rule.waitUntil(5_000) { !store.settingsFlow.value.init }
        // No picker activity is shown. Any launch, whatever its contract, immediately receives
        // picked as its result under the same request code.
        val registry = object : ActivityResultRegistry() {
            override fun <I, O> onLaunch(requestCode: Int, contract: ActivityResultContract<I, O>, input: I, options: ActivityOptionsCompat?) {
                dispatchResult(requestCode, picked)
            }
        }
        // The page reads the nav controller, toaster and result registry owner from these
        // composition locals.
        rule.setContent {
            RikkahubTheme(darkTheme = false) {
                CompositionLocalProvider(
                    LocalNavController provides rememberNavController(),
                    LocalToaster provides AppToasterState(),
                    LocalActivityResultRegistryOwner provides object : ActivityResultRegistryOwner {
                        override val activityResultRegistry = registry
                    },
                ) {
                    NavHost(rememberNavController(), startDestination = Screen.SettingTTS) {
                        composable<Screen.SettingTTS> { SettingTTSPage() }
                    }
                }
            }
        }
    }

    @After
    fun tearDown() {
        // Koin is stopped first, then the database is closed, the scope cancelled and the stub
        // server shut down.
        stopKoin()
        db.close()
        appScope.cancel()
        server.close()
    }

    /** An audio file in the device's media, as the picker hands it back. */
    private fun audioFile(name: String, bytes: ByteArray): Uri {
        // The page can read the name and size from these columns, which is why the clone test
        // waits for "sample.wav" to appear after the pick.
        val values = ContentValues().apply {
            put(OpenableColumns.DISPLAY_NAME, name)
            put(OpenableColumns.SIZE, bytes.size.toLong())
        }
        val uri = context.contentResolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values)!!
        context.contentResolver.openOutputStream(uri)!!.use { it.write(bytes) }
        return uri
    }

    /** Adds a MiniMax service; its edit dialog opens, pointed at the stand-in with a key and Group ID. */
    private fun addMiniMax(voiceType: String) {
        // Fields are found by their label text together with an editable action. voiceType picks
        // the matching option in the dialog.
        rule.onNodeWithContentDescription("Add speech service").performClick()
        rule.onNodeWithText("MiniMax TTS").performClick()
        rule.onNode(hasSetTextAction() and hasText("API key")).performTextReplacement("key")
        rule.onNode(hasSetTextAction() and hasText("Base URL")).performTextReplacement(server.baseUrl)
        rule.onNode(hasSetTextAction() and hasText("Group ID")).performTextReplacement("group")
        rule.onNodeWithText(voiceType).performClick()
    }

    /**
     * Allows 30 s because clone and design go over HTTP to the stub server.
     */
    private fun waitForText(text: String) = rule.waitUntil(30_000) {
        rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
    }

    private fun saved(): TTSProviderSetting.MiniMax {
        rule.onNodeWithText("Save").performClick()
        // Polls for up to 5 s, idling the looper and compose between 20 ms sleeps. On timeout,
        // check throws with the providers it found. The match relies on groupId "group", which
        // addMiniMax types in.
        val end = System.currentTimeMillis() + 5_000
        while (store.settingsFlow.value.ttsProviders.none { it is TTSProviderSetting.MiniMax && it.groupId == "group" }) {
            check(System.currentTimeMillis() < end) { "not saved: ${store.settingsFlow.value.ttsProviders}" }
            shadowOf(Looper.getMainLooper()).idle()
            rule.waitForIdle()
            Thread.sleep(20)
        }
        return store.settingsFlow.value.ttsProviders.filterIsInstance<TTSProviderSetting.MiniMax>().single()
    }

    @Test
    fun voiceClonedFromAPickedSampleIsSaved() {
        picked = audioFile("sample.wav", TtsStubServer.tone("hello there"))
        addMiniMax("Cloned voice")
        rule.onNodeWithText("Pick a voice sample (up to 20 MB)").performClick()
        waitForText("sample.wav")
        rule.onNode(hasSetTextAction() and hasText("New voice ID")).performTextReplacement("MyVoice01")
        rule.onNodeWithText("Clone voice").performClick()
        // The success text must carry the voice id typed above.
        waitForText("✅ 音色复刻成功！voice_id = MyVoice01")
        val setting = saved()
        assertEquals("clone", setting.voiceType)
        assertEquals("MyVoice01", setting.cloneVoiceId)
        // A non-zero file id shows that the sample was uploaded and its id saved.
        assertNotEquals(0L, setting.cloneFileId)
    }

    @Test
    fun sampleOver20MbIsRefusedAndNotUploaded() {
        // 21 * 1024 * 1024 = 22,020,096 bytes, over the 20 MB limit, and the expected refusal text
        // reports 21.
        picked = audioFile("long.wav", ByteArray(21 * 1024 * 1024))
        addMiniMax("Cloned voice")
        rule.onNodeWithText("Pick a voice sample (up to 20 MB)").performClick()
        waitForText("复刻音频不能超过 20MB（当前 21MB）")
        // The pick button is still shown and the saved cloneFileId stays 0, so nothing was
        // uploaded.
        rule.onNodeWithText("Pick a voice sample (up to 20 MB)").assertExists()
        assertEquals(0L, saved().cloneFileId)
    }

    @Test
    fun designedVoiceIdIsSaved() {
        addMiniMax("Designed voice")
        rule.onNode(hasSetTextAction() and hasText("Voice description")).performTextReplacement("a calm narrator")
        rule.onNodeWithText("Design voice").performClick()
        // Matches by substring because the success text continues after this prefix.
        rule.waitUntil(30_000) { rule.onAllNodes(hasText("✅ 音色设计成功", substring = true)).fetchSemanticsNodes().isNotEmpty() }
        val setting = saved()
        assertEquals("design", setting.voiceType)
        assertEquals("a calm narrator", setting.designPrompt)
        // The id comes back from the design call, so only its prefix is checked.
        assertTrue(setting.designedVoiceId.startsWith("ttv-voice-"))
    }
}
