package me.quanebex.rikkahub

import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ActivityScenario
import androidx.work.WorkManager
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import me.quanebex.ai.provider.Model
import me.quanebex.ai.provider.ProviderSetting
import me.quanebex.rikkahub.core.data.model.Assistant
import me.quanebex.rikkahub.core.data.model.LocalToolOption
import me.quanebex.rikkahub.data.datastore.SettingsStore
import me.quanebex.rikkahub.service.media.MediaPlaybackService
import me.quanebex.rikkahub.ui.pages.koinGet
import me.quanebex.rikkahub.ui.pages.stopPageKoin
import me.quanebex.stubs.OpenAIStandIn
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app in its host here, Robolectric: the LLM stand-in, the Application (the manifest's
 * ChatApp) and RouteActivity with a provider pointed at the stand-in; writes the first screen to
 * target/first-screen.png and prints its UI tree. Not part of the test run; start it with
 * `mvn -B -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false`.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = PlaybackUnboundApp::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun launch() = OpenAIStandIn(models = listOf("chat-model")).use { standIn ->
        useLlmStandIn(standIn)
        ActivityScenario.launch(RouteActivity::class.java).use { scenario ->
            rule.waitForIdle()
            scenario.onActivity { activity ->
                val view = activity.window.decorView
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bitmap))
                File("target/first-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            }
            println(rule.onRoot().printToString(maxDepth = Int.MAX_VALUE))
        }
        stopPageKoin()
    }
}

/**
 * The app's Application as the manifest names it, less the binding of the playback service: Robolectric
 * connects a bound service without its binder, which the media session controller that the app's start
 * builds cannot take.
 */
open class PlaybackUnboundApp : ChatApp() {
    override fun onCreate() {
        shadowOf(this).declareComponentUnbindable(ComponentName(this, MediaPlaybackService::class.java))
        super.onCreate()
    }
}

/** Launches RouteActivity with [intent] and waits until its routes are drawn. */
fun ComposeTestRule.launchRoute(
    intent: Intent = Intent(RuntimeEnvironment.getApplication(), RouteActivity::class.java),
): ActivityScenario<RouteActivity> {
    val scenario = ActivityScenario.launch<RouteActivity>(intent)
    waitUntil(5_000) { var ready = false; scenario.onActivity { ready = it.navController != null }; ready }
    return scenario
}

/**
 * Ends a test of the started app: the activity and the app's queued work (no run of its workers may
 * reach a later test's Koin), then [servers], the app's scope and Koin.
 */
fun endApp(scenario: ActivityScenario<RouteActivity>?, vararg servers: AutoCloseable) {
    try {
        scenario?.close()
        WorkManager.getInstance(RuntimeEnvironment.getApplication()).cancelAllWork().result.get()
    } finally {
        servers.forEach { it.close() }
        try { stopPageKoin() } finally { stopKoin() }
    }
}

/** Points the started app's settings at [standIn]: one provider, its model, and a main assistant on it with [localTools]. */
fun useLlmStandIn(standIn: OpenAIStandIn, localTools: List<LocalToolOption> = emptyList()): Assistant {
    val model = Model(modelId = "chat-model")
    val assistant = Assistant(name = "Mia", chatModelId = model.id, isMain = true, localTools = localTools)
    val store = koinGet<SettingsStore>()
    runBlocking {
        withTimeout(10_000) {
            store.settingsFlow.first { !it.init }
            store.update {
                it.copy(
                    providers = listOf(ProviderSetting.OpenAI(baseUrl = standIn.baseUrl, models = listOf(model))),
                    chatModelId = model.id,
                    assistants = it.assistants + assistant,
                    assistantId = assistant.id,
                )
            }
            store.settingsFlow.first { it.assistantId == assistant.id }
        }
    }
    return assistant
}
