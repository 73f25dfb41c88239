package me.quanebex.rikkahub.ui.pages.chat

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.material3.Text
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.toRoute
import androidx.room.Room
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import me.quanebex.ai.ui.UIMessage
import me.quanebex.rikkahub.Screen
import me.quanebex.rikkahub.common.jsonInstant
import me.quanebex.rikkahub.core.data.model.Conversation
import me.quanebex.rikkahub.core.data.model.MessageNode
import me.quanebex.rikkahub.core.data.repository.ConversationRepository
import me.quanebex.rikkahub.data.datastore.SettingsStore
import me.quanebex.rikkahub.data.db.AppDatabase
import me.quanebex.rikkahub.ui.context.LocalNavController
import me.quanebex.rikkahub.ui.theme.RikkahubTheme
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Instant
import kotlin.uuid.Uuid

@RunWith(RobolectricTestRunner::class)
class ChatPagesTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    private val context = RuntimeEnvironment.getApplication()
    private val db = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).allowMainThreadQueries().build()
    private val conversationRepo = ConversationRepository(
        context, db, db.conversationDao(), db.chatMessageDao(), db.chatSegmentDao(), db.chatEpisodeDao(),
        db.callRecordDao(), db.dailyActivityDao(), jsonInstant,
    )

    @After
    fun tearDown() {
        stopKoin()
        db.close()
    }

    @Test
    fun chatListShowsTheLastMessageOfEachAssistantsLatestConversation() {
        val assistantId = Uuid.random()
        runBlocking {
            listOf("older chat" to 1_000L, "newer chat" to 2_000L).forEach { (text, at) ->
                val id = Uuid.random()
                conversationRepo.upsertConversation(
                    Conversation(
                        id = id,
                        assistantId = assistantId,
                        messageNodes = listOf(MessageNode(messages = listOf(UIMessage.user(text)), conversationId = id, createdAt = at)),
                        updateAt = Instant.ofEpochMilli(at),
                    )
                )
            }
        }
        val scope = CoroutineScope(Dispatchers.IO)
        val vm = ChatListVM(SettingsStore(context, scope), conversationRepo)
        val collector = CoroutineScope(Dispatchers.Unconfined).launch { vm.assistantsLastMessages.collect {} }
        val deadline = System.currentTimeMillis() + 5_000
        while (vm.assistantsLastMessages.value.isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        collector.cancel()
        scope.cancel()
        assertEquals(mapOf(assistantId to "newer chat"), vm.assistantsLastMessages.value)
    }

    @Test
    fun historySearchFindsAMessageByAWordAndOpensItsChat() {
        val assistantId = Uuid.random()
        val conversationId = Uuid.random()
        val messages = listOf(UIMessage.user("the lighthouse keeper waved"), UIMessage.user("nothing here"))
        runBlocking {
            conversationRepo.upsertConversation(
                Conversation(
                    id = conversationId,
                    assistantId = assistantId,
                    messageNodes = messages.mapIndexed { i, m ->
                        MessageNode(messages = listOf(m), conversationId = conversationId, createdAt = 1_000L * (i + 1))
                    },
                )
            )
        }
        startKoin {
            androidContext(context)
            modules(module { single { conversationRepo } })
        }
        rule.setContent {
            val navController = rememberNavController()
            RikkahubTheme(darkTheme = false) {
                CompositionLocalProvider(LocalNavController provides navController) {
                    NavHost(navController, startDestination = Screen.ChatHistorySearch(assistantId.toString())) {
                        composable<Screen.ChatHistorySearch> { ChatHistorySearchPage(it.toRoute<Screen.ChatHistorySearch>().assistantId) }
                        composable<Screen.Chat> {
                            val chat = it.toRoute<Screen.Chat>()
                            Text("chat ${chat.id} at ${chat.targetMessageId}")
                        }
                    }
                }
            }
        }
        rule.onNode(hasSetTextAction()).performTextInput("LIGHTHOUSE")
        rule.waitUntil(5_000) { rule.onAllNodes(androidx.compose.ui.test.hasText("the lighthouse keeper waved")).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("nothing here").assertDoesNotExist()
        rule.onNodeWithText("the lighthouse keeper waved").performClick()
        rule.onNodeWithText("chat $conversationId at ${messages[0].id}").assertExists()
    }
}
