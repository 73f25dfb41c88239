package me.quanebex.rikkahub.ui.pages.chat

import android.net.Uri
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import java.io.File
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import javax.imageio.ImageIO
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import me.quanebex.ai.provider.Model
import me.quanebex.ai.provider.ProviderSetting
import me.quanebex.ai.ui.UIMessagePart
import me.quanebex.rikkahub.R
import me.quanebex.rikkahub.RouteActivity
import me.quanebex.rikkahub.Screen
import me.quanebex.rikkahub.core.data.db.repository.GenMediaRepository
import me.quanebex.rikkahub.core.data.model.Assistant
import me.quanebex.rikkahub.core.data.model.LocalToolOption
import me.quanebex.rikkahub.core.data.repository.AgentTaskRepository
import me.quanebex.rikkahub.core.data.repository.ConversationRepository
import me.quanebex.rikkahub.data.datastore.SettingsStore
import me.quanebex.rikkahub.data.datastore.UserProfile
import me.quanebex.rikkahub.PlaybackUnboundApp
import me.quanebex.rikkahub.endApp
import me.quanebex.rikkahub.launchRoute
import me.quanebex.rikkahub.ui.pages.koinGet
import me.quanebex.rikkahub.useLlmStandIn
import me.quanebex.stubs.OpenAIStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The app as the manifest starts it, with WorkManager's test driver, so a scheduled task's time can
 * be met at once; otherwise as PlaybackUnboundApp.
 */
class ToolSwitchesApp : PlaybackUnboundApp() {
    /**
     * The test WorkManager is installed before super.onCreate, so the app's own start-up code
     * finds it already in place and the test driver can later mark delays as met.
     */
    override fun onCreate() {
        WorkManagerTestInitHelper.initializeTestWorkManager(this, workManagerConfiguration)
        super.onCreate()
    }
}

/** The tools page's update profile, image generation and agent automation switches, used from a chat started from RouteActivity. */
@RunWith(RobolectricTestRunner::class)
@Config(application = ToolSwitchesApp::class, qualifiers = "h2000dp")
class ToolSwitchesTest {
    /**
     * The rule is empty because launchRoute starts the activity. Compose effects run on a
     * StandardTestDispatcher.
     */
    @get:Rule
    val rule = createEmptyComposeRule(effectContext = StandardTestDispatcher())

    private val app = RuntimeEnvironment.getApplication()
    private val standIn = OpenAIStandIn(models = listOf("chat-model"))
    /**
     * Stays null until openChat launches the app, so navigate and tearDown's endApp depend on that
     * order.
     */
    private var scenario: ActivityScenario<RouteActivity>? = null

    @After
    fun tearDown() = endApp(scenario, standIn)

    private fun waitForText(text: String, substring: Boolean = false) =
        rule.waitUntil(15_000) { rule.onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Navigates through the running activity's own navigation controller, which must exist by
     * then.
     */
    private fun navigate(screen: Screen) = scenario!!.onActivity { it.navController!!.navigate(screen) }

    /** Starts the app and opens [assistant]'s chat from the home page. */
    private fun openChat(assistant: Assistant) {
        scenario = rule.launchRoute()
        rule.onNodeWithText(assistant.name).performClick()
        // The chat input's placeholder appearing marks the chat page as open.
        waitForText(app.getString(R.string.chat_input_placeholder))
    }

    /**
     * Joins each matching node's text pieces into one string. As a set, two identical answers
     * collapse into one.
     */
    private fun toolAnswers() = rule.onAllNodes(hasText("The tool answered: ", substring = true)).fetchSemanticsNodes()
        .map { node -> node.config.getOrNull(SemanticsProperties.Text).orEmpty().joinToString("") }.toSet()

    /** Sends [message] in the open chat and gives the stand-in's answer to the tool's result, once whole. */
    private fun say(message: String): String {
        // Answers already on screen are taken first, so only the new one is left after the
        // difference.
        val before = toolAnswers()
        rule.onNode(hasSetTextAction()).performTextInput(message)
        rule.onNodeWithContentDescription("Send").performClick()
        var answer = ""
        rule.waitUntil(15_000) {
            // singleOrNull gives an empty answer while there is no new answer, or more than one.
            answer = (toolAnswers() - before).singleOrNull().orEmpty()
            // The answer streams in, so it counts as whole only when its JSON has closed with "}"
            // and a Send button is back.
            answer.endsWith("}") && rule.onAllNodesWithContentDescription("Send").fetchSemanticsNodes().isNotEmpty()
        }
        return answer
    }

    @Test
    fun updateProfileChangesAFieldWhoseHistoryTheProfilePageShows() {
        val assistant = useLlmStandIn(standIn, listOf(LocalToolOption.UpdateProfile))
        // The profile is seeded before the app starts, so "sailor" becomes the earlier value that
        // the history shows.
        runBlocking { koinGet<SettingsStore>().update { it.copy(userProfile = UserProfile(occupation = "sailor")) } }
        openChat(assistant)
        // An unknown field is rejected with an error and does not touch the profile.
        val refused = say("update_profile {\"field\":\"shoe_size\",\"value\":\"42\"}")
        assertTrue(refused, "\"error\"" in refused)
        val answer = say("update_profile {\"field\":\"occupation\",\"value\":\"lighthouse keeper\"}")
        assertTrue(answer, "\"success\":true" in answer)
        assertEquals("lighthouse keeper", koinGet<SettingsStore>().settingsFlow.value.userProfile.occupation)

        navigate(Screen.SettingUserProfile)
        waitForText("lighthouse keeper")
        // The count in parentheses is 1 because the rejected call changed nothing and only
        // occupation changed once.
        val history = app.getString(R.string.profile_history_title) + " (1)"
        waitForText(history)
        rule.onNodeWithText(history).performClick()
        waitForText("sailor")
    }

    @Test
    fun imageGenerationPutsTheStandInsPictureInTheReplyAndTheMediaList() {
        val assistant = useLlmStandIn(standIn, listOf(LocalToolOption.ImageGeneration))
        openChat(assistant)
        val prompt = "a red lighthouse at dusk"
        val refused = say("generate_image {\"prompt\":\"$prompt\"}")
        // With no image generation model set, the tool refuses.
        assertTrue(refused, "\"error\"" in refused)

        val imageModel = Model(modelId = "image-model")
        runBlocking {
            val store = koinGet<SettingsStore>()
            store.update { s ->
                s.copy(
                    providers = s.providers.map { (it as ProviderSetting.OpenAI).copy(models = it.models + imageModel) },
                    imageGenerationModelId = imageModel.id,
                )
            }
            store.settingsFlow.first { it.imageGenerationModelId == imageModel.id }
        }
        val answer = say("generate_image {\"prompt\":\"$prompt\"}")
        assertTrue(answer, "\"success\":true" in answer)

        val images = runBlocking {
            val repo = koinGet<ConversationRepository>()
            repo.getConversationById(repo.getFirstConversationMetaIdOfAssistant(assistant.id)!!)!!
        }.currentMessages.flatMap { it.parts }.filterIsInstance<UIMessagePart.Image>()
        val picture = ImageIO.read(File(Uri.parse(images.single().url).path!!))
        assertEquals(prompt.hashCode() and 0xFFFFFF, picture.getRGB(16, 16) and 0xFFFFFF)
        val media = runBlocking { koinGet<GenMediaRepository>().getAllMedia() }.single()
        // The only stored media item points at the same file as the reply's image part.
        assertEquals(Uri.parse(images.single().url).path, media.path)

        navigate(Screen.ImageGen)
        waitForText(prompt)
    }

    @Test
    fun agentAutomationSchedulesATaskThatTheAssistantPageListsAndThatRunsIntoTheChat() {
        val assistant = useLlmStandIn(standIn, listOf(LocalToolOption.AgentAutomation))
        openChat(assistant)
        val format = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
        fun create(instruction: String, at: LocalDateTime) =
            say("agent_task_manager {\"action\":\"create\",\"instruction\":\"$instruction\",\"time\":\"${at.format(format)}\"}")

        // A time five minutes in the past is refused.
        val past = create("water the plants", LocalDateTime.now().minusMinutes(5))
        assertTrue(past, "\"error\"" in past)
        assertTrue(create("water the plants", LocalDateTime.now().plusMinutes(1)).contains("\"success\":true"))
        assertTrue(create("feed the cat", LocalDateTime.now().plusHours(1)).contains("\"success\":true"))
        val tasks = runBlocking { koinGet<AgentTaskRepository>().getTasksByAssistant(assistant.id.toString()).first() }
        // Taken from the flow's first emission after both creates succeeded.
        val cat = tasks.single { it.taskData == "feed the cat" }
        assertTrue(say("agent_task_manager {\"action\":\"cancel\",\"task_id\":${cat.id}}").contains("\"success\":true"))

        val workManager = WorkManager.getInstance(app)
        // Each task's work is unique work named after the task id, so exactly one WorkInfo is
        // expected per task.
        val water = workManager.getWorkInfosForUniqueWork("agent_task_${tasks.single { it.taskData == "water the plants" }.id}").get().single()
        assertEquals(WorkInfo.State.ENQUEUED, water.state)
        // Cancelling the task also cancels its work.
        assertEquals(WorkInfo.State.CANCELLED, workManager.getWorkInfosForUniqueWork("agent_task_${cat.id}").get().single().state)

        navigate(Screen.AssistantDetail(assistant.id.toString()))
        val advanced = app.getString(R.string.assistant_detail_advanced)
        waitForText(advanced)
        rule.onNodeWithText(advanced).performClick()
        waitForText("water the plants")
        // The assistant page lists only the task still scheduled.
        rule.onNodeWithText("feed the cat").assertDoesNotExist()

        // Back in the chat, the task's time comes and the assistant acts on it there.
        scenario!!.onActivity { it.navController!!.popBackStack() }
        WorkManagerTestInitHelper.getTestDriver(app)!!.setInitialDelayMet(water.id)
        waitForText("You said: water the plants")
    }
}
