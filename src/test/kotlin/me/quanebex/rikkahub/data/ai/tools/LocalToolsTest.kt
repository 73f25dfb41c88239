/*
 * Builds a LocalTools over repositories that share one in-memory Room database. It also uses a
 * SettingsStore and print and planner helpers on an AppScope, then executes single tools chosen by
 * option and name. The tests cover Python-engine file writes and reads kept inside the
 * conversation's folder. They also cover the note the schedule planner adds when it cuts a long
 * empty query, and sending mail through a local GreenMail SMTP server. The tool helper always
 * passes a random assistant id with the one fixed conversationId, so file tools within a test
 * share one folder. After each test the database is closed and the scope's job cancelled.
 */
package me.quanebex.rikkahub.data.ai.tools

import org.robolectric.annotation.Config
import android.app.Application
import android.content.Context
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.icegreen.greenmail.util.GreenMail
import com.icegreen.greenmail.util.GreenMailUtil
import com.icegreen.greenmail.util.ServerSetup
import kotlin.uuid.Uuid
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import me.quanebex.ai.provider.ProviderManager
import me.quanebex.rikkahub.AppScope
import me.quanebex.rikkahub.core.data.db.repository.GenMediaRepository
import me.quanebex.rikkahub.core.data.model.LocalToolOption
import me.quanebex.rikkahub.core.data.repository.AgentMonitorTaskRepository
import me.quanebex.rikkahub.core.data.repository.AgentTaskRepository
import me.quanebex.rikkahub.core.data.repository.AppLockRepository
import me.quanebex.rikkahub.core.data.repository.AssistantExtendedStateRepository
import me.quanebex.rikkahub.core.data.repository.MilestoneRepository
import me.quanebex.rikkahub.core.data.repository.ProfileHistoryRepository
import me.quanebex.rikkahub.core.data.repository.UserDeviceStateRepository
import me.quanebex.rikkahub.data.datastore.EmailConfig
import me.quanebex.rikkahub.data.datastore.SecretKeyManager
import me.quanebex.rikkahub.data.datastore.SettingsStore
import me.quanebex.rikkahub.data.db.AppDatabase
import me.quanebex.rikkahub.data.db.RoomTransactionRunner
import me.quanebex.rikkahub.data.planner.PlannerFacade
import me.quanebex.rikkahub.data.print.PrintTaskManager
import me.quanebex.rikkahub.data.print.PrinterManager
import me.quanebex.rikkahub.discover.repo.ScheduleRepository
import me.quanebex.rikkahub.service.AgentTaskScheduler
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LocalToolsTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()
    private val scope = AppScope()
    private val db = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).build()
    private val store = SettingsStore(context, scope)
    private val localTools = LocalTools(
        context,
        ScheduleRepository(db.scheduleDao()),
        store,
        SecretKeyManager(context),
        AgentTaskRepository(db.agentTaskDao()),
        AgentTaskScheduler(context),
        AssistantExtendedStateRepository(db.assistantExtendedStateDao()),
        MilestoneRepository(db.milestoneDao()),
        AgentMonitorTaskRepository(db.agentMonitorTaskDao()),
        UserDeviceStateRepository(db.userDeviceStateDao()),
        OkHttpClient(),
        ProviderManager(OkHttpClient()),
        GenMediaRepository(db.genMediaDao()),
        ProfileHistoryRepository(db.profileHistoryDao()),
        AppLockRepository(db.appLockDao()),
        PlannerFacade(context, db.scheduleDao(), db.scheduleEventDao(), RoomTransactionRunner(db)),
        PrintTaskManager(context, PrinterManager(context, store), store, scope),
    )
    /**
     * Fixed for the test instance, so write_file and read_file work in the same conversation
     * folder.
     */
    private val conversationId = Uuid.random()

    /**
     * single fails unless exactly one tool of the option carries that name.
     */
    private fun tool(option: LocalToolOption, name: String) =
        localTools.getTools(listOf(option), Uuid.random(), conversationId).single { it.name == name }

    @After
    fun close() = runBlocking {
        db.close()
        scope.coroutineContext[Job]!!.cancelAndJoin()
    }

    @Test
    fun pythonEngineWritesFilesInTheConversationsFolderAndReadsThemBack() = runBlocking {
        val write = tool(LocalToolOption.PythonEngine, "write_file")
        val written = write.execute(buildJsonObject { put("path", "notes/plan.txt"); put("content", "第一步：买菜") }).jsonObject
        // The returned uri is the sandbox's uri for this conversation and the same relative path.
        assertEquals(localTools.pythonSandbox.getFileUri(conversationId, "notes/plan.txt").toString(), written["uri"]!!.jsonPrimitive.content)

        val read = tool(LocalToolOption.PythonEngine, "read_file").execute(buildJsonObject { put("path", "notes/plan.txt") }).jsonObject
        // The content comes back unchanged, non-ASCII characters included.
        assertEquals("第一步：买菜", read["content"]!!.jsonPrimitive.content)
        // The folder is the conversation's own: a path out of it is refused.
        val outside = write.execute(buildJsonObject { put("path", "../other.txt"); put("content", "x") }).jsonObject
        // The ../ leaves the conversation's folder, so the write must report failure.
        assertFalse(outside["success"]!!.jsonPrimitive.boolean)
    }

    @Test
    fun schedulePlannerTellsThatAnEmptyQueryOverMoreThan31DaysWasCut() = runBlocking {
        // 2030-01-01 to 2030-03-31 spans 31 + 28 + 31 = 90 days, beyond the 31-day limit, on a
        // database with no events.
        val result = tool(LocalToolOption.ScheduleManagement, "schedule_planner").execute(buildJsonObject {
            put("action", "query")
            put("start_date", "2030-01-01")
            put("end_date", "2030-03-31")
        }).jsonObject
        assertTrue(result["note"]!!.jsonPrimitive.content.contains("已截断"))
    }

    @Test
    fun emailToolSendsThroughTheConfiguredSmtpServer() = runBlocking {
        // Port 0 lets GreenMail pick a free port, read back through smtp.smtp.port.
        val smtp = GreenMail(ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP))
        // Login and address are the same; the password must match the one stored below.
        smtp.setUser("me@example.com", "me@example.com", "auth-code")
        smtp.start()
        try {
            // Stores the password under email_password in the secret_keys preferences; commit
            // writes it at once, before the tool runs.
            context.getSharedPreferences("secret_keys", Context.MODE_PRIVATE).edit().putString("email_password", "auth-code").commit()
            // The update must wait for the stored settings to load.
            store.settingsFlow.first { !it.init }
            // GreenMail here speaks plain SMTP, so SSL is off.
            store.update { it.copy(emailConfig = EmailConfig("me@example.com", "127.0.0.1", smtp.smtp.port, smtpSsl = false)) }
            // Waits until the new email config is visible before calling the tool.
            store.settingsFlow.first { it.emailConfig.account.isNotEmpty() }

            val result = tool(LocalToolOption.EmailService, "qq_email_service").execute(buildJsonObject {
                put("to", "you@example.com")
                put("subject", "周末计划")
                put("content", "周六去爬山")
            }).jsonObject

            assertEquals(true, result["success"]!!.jsonPrimitive.boolean)
            val mail = smtp.receivedMessages.single()
            assertEquals("周末计划", mail.subject)
            assertEquals("you@example.com", mail.allRecipients.single().toString())
            // Decodes the body with the message's own transfer encoding, so the non-ASCII text
            // compares as plain characters; trim drops trailing line breaks.
            val body = javax.mail.internet.MimeUtility.decode(GreenMailUtil.getBody(mail).byteInputStream(), mail.encoding)
            assertEquals("周六去爬山", body.readBytes().decodeToString().trim())
        } finally {
            // Stops the server even when an assertion fails.
            smtp.stop()
        }
    }
}
