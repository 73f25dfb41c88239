/*
 * Tests ConversationRepository against an in-memory Room database under Robolectric: each test
 * saves a conversation of MessageNodes with upsertConversation and reads it back another way. The
 * first test reads it through the pagination manager, by id, through the assistant's listing and
 * through the daily activity counts. The second deletes one call's messages with
 * deleteCallMessages. The database, its DAOs and the repository are built anew for each test
 * instance, and the database is closed after each test.
 */
package me.quanebex.rikkahub.core.data.repository

import android.app.Application
import org.robolectric.annotation.Config
import androidx.room.Room
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import me.quanebex.ai.ui.MessageSource
import me.quanebex.ai.ui.UIMessage
import me.quanebex.rikkahub.common.jsonInstant
import me.quanebex.rikkahub.core.data.db.entity.CallRecordEntity
import me.quanebex.rikkahub.core.data.model.Conversation
import me.quanebex.rikkahub.core.data.model.MessageNode
import me.quanebex.rikkahub.data.db.AppDatabase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import kotlin.time.Instant
import kotlin.uuid.Uuid

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ConversationRepositoryTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * In memory, so every test instance starts from an empty database.
     */
    private val db = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).build()
    private val repository = ConversationRepository(
        context, db, db.conversationDao(), db.chatMessageDao(), db.chatSegmentDao(), db.chatEpisodeDao(),
        db.callRecordDao(), db.dailyActivityDao(), jsonInstant,
    )

    @After
    fun close() = db.close()

    private fun texts(nodes: List<MessageNode>) = nodes.map { it.currentMessage.toContentText() }

    @Test
    fun savedNodesArePagedBackInTimelineOrder() = runBlocking {
        val assistantId = Uuid.random()
        val conversationId = Uuid.random()
        // createdAt of 1000 × (i + 1) gives m0 1000 ms and m24 25000 ms, so timeline order matches
        // the index.
        val nodes = (0 until 25).map { i ->
            MessageNode(messages = listOf(UIMessage.user("m$i")), conversationId = conversationId, createdAt = 1_000L * (i + 1))
        }
        repository.upsertConversation(Conversation(id = conversationId, assistantId = assistantId, messageNodes = nodes))

        val manager = repository.MessagePaginationManager(assistantId)
        manager.loadInitial()
        // The first load holds the newest 20 of the 25 nodes, m5 to m24, and leaves five older
        // ones.
        assertEquals((5 until 25).map { "m$it" }, texts(manager.state.value.nodes))
        assertTrue(manager.state.value.hasOlder)

        // Puts the remaining five, m0 to m4, in front, so the whole list is loaded and nothing
        // older is left.
        manager.loadOlder()
        assertEquals((0 until 25).map { "m$it" }, texts(manager.state.value.nodes))
        assertFalse(manager.state.value.hasOlder)

        // Around m3 there are only 3 older turns, and more than half a page of newer ones.
        manager.loadAroundMessage(nodes[3].messages.single().id.toString())
        // m0 to m2 before m3, and m4 to m13 after it, make 14 nodes; m14 to m24 remain, hence
        // hasNewer.
        assertEquals((0..13).map { "m$it" }, texts(manager.state.value.nodes))
        assertFalse(manager.state.value.hasOlder)
        assertTrue(manager.state.value.hasNewer)

        val stored = repository.getConversationById(conversationId)!!
        assertEquals((0 until 25).map { "m$it" }, stored.currentMessages.map { it.toContentText() })
        assertEquals(listOf(conversationId), repository.getConversationsOfAssistant(assistantId).first().map { it.id })
        // Saving again keeps the turns' places and does not count them as new activity twice.
        repository.upsertConversation(stored)
        // Counting from 1970-01-01 covers every day, so the sum must be 25 even after the second
        // save.
        assertEquals(25, db.dailyActivityDao().getActivitySince("1970-01-01").first().sumOf { it.messageCount })
    }

    @Test
    fun deletingACallKeepsTheMessagesOfALaterCall() = runBlocking {
        val conversationId = Uuid.random()
        // Marks the message as CALL-sourced and turns the epoch milliseconds into a local
        // date-time in the system zone.
        fun said(text: String, at: Long) = MessageNode(messages = listOf(UIMessage.user(text).copy(
            createdAt = Instant.fromEpochMilliseconds(at).toLocalDateTime(TimeZone.currentSystemDefault()),
            messageSource = MessageSource.CALL,
        )))
        val nodes = listOf(said("first call", 1_500), said("second call", 3_500))
        repository.upsertConversation(Conversation(id = conversationId, assistantId = Uuid.random(), messageNodes = nodes))
        // Call a runs from 1000 to 2000 ms and call b from 3000 to 4000 ms, so each message falls
        // inside exactly one call.
        for ((id, start) in listOf("a" to 1_000L, "b" to 3_000L)) {
            db.callRecordDao().upsert(CallRecordEntity(id = id, assistantId = "", conversationId = conversationId.toString(),
                createTime = start, status = "ENDED", disconnectedAt = start + 1_000))
        }
        // Only "first call", said at 1500 ms, lies within call a; "second call" at 3500 ms belongs
        // to call b and stays.
        repository.deleteCallMessages(conversationId.toString(), "a", 1_000L)
        assertEquals(listOf("second call"), repository.getConversationById(conversationId)!!.currentMessages.map { it.toContentText() })
    }
}
