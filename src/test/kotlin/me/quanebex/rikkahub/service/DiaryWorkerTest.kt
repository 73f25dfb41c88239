/*
 * Runs the diary workers directly through TestListenableWorkerBuilder, with KoinWorkerFactory
 * filling their constructors from a Koin module that each test starts. The first test has
 * DiaryWorker turn a day's conversation messages into a stored diary entry, using a model on a
 * local OpenAI-compatible server. The second saves an auto-diary assistant through one settings
 * store and drops it, as a previous process would. It then starts a new store whose only thread is
 * blocked, and checks that DiarySchedulerWorker still enqueues that assistant's unique work for
 * today. `tearDown` stops Koin, because the Koin context is global and a later `startKoin` would
 * otherwise find one already running.
 */
package me.quanebex.rikkahub.service

import android.app.Application
import org.robolectric.annotation.Config
import androidx.room.Room
import androidx.work.ListenableWorker
import androidx.work.WorkManager
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.testing.WorkManagerTestInitHelper
import androidx.work.workDataOf
import java.time.LocalDate
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import kotlin.concurrent.thread
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import me.quanebex.ai.provider.Model
import me.quanebex.ai.provider.ProviderManager
import me.quanebex.ai.provider.ProviderSetting
import me.quanebex.ai.ui.UIMessage
import me.quanebex.rikkahub.AppScope
import me.quanebex.rikkahub.common.jsonInstant
import me.quanebex.rikkahub.core.data.model.Assistant
import me.quanebex.rikkahub.core.data.model.Conversation
import me.quanebex.rikkahub.core.data.model.MessageNode
import me.quanebex.rikkahub.core.data.repository.ConversationRepository
import me.quanebex.rikkahub.core.data.repository.DiaryRepository
import me.quanebex.rikkahub.data.ai.AILoggingManager
import me.quanebex.rikkahub.data.ai.GenerationHandler
import me.quanebex.rikkahub.data.ai.mcp.McpManager
import me.quanebex.rikkahub.data.datastore.SettingsStore
import me.quanebex.rikkahub.data.db.AppDatabase
import me.quanebex.stubs.OpenAIStandIn
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.workmanager.dsl.workerOf
import org.koin.androidx.workmanager.factory.KoinWorkerFactory
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DiaryWorkerTest {
    private val context = RuntimeEnvironment.getApplication()
    private val scope = AppScope()
    private val db = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).build()
    private val standIn = OpenAIStandIn(models = listOf("diary-model"))

    @After
    fun tearDown() = runBlocking {
        stopKoin()
        standIn.close()
        scope.coroutineContext[Job]!!.cancelAndJoin()
        db.close()
    }

    @Test
    fun theDiaryEntryIsWrittenFromTheModelsReply() = runBlocking {
        // Installs a test WorkManager so that `WorkManager.getInstance(context)` works under
        // Robolectric for anything the workers enqueue.
        WorkManagerTestInitHelper.initializeTestWorkManager(context)
        val store = SettingsStore(context, scope)
        val conversations = ConversationRepository(
            context, db, db.conversationDao(), db.chatMessageDao(), db.chatSegmentDao(), db.chatEpisodeDao(),
            db.callRecordDao(), db.dailyActivityDao(), jsonInstant,
        )
        val diaries = DiaryRepository(db.agentDiaryDao())
        // `workerOf(::DiaryWorker)` registers the worker's constructor; Koin resolves its
        // parameters from the singles declared beside it.
        startKoin {
            androidContext(context)
            modules(module {
                single { store }
                single { conversations }
                single { diaries }
                single { GenerationHandler(context, ProviderManager(OkHttpClient()), McpManager(store, OkHttpClient(), scope), AILoggingManager()) }
                workerOf(::DiaryWorker)
            })
        }
        val model = Model(modelId = "diary-model")
        // The assistant's `diaryModelId` points at the model served by `standIn`, so the diary
        // prompt goes there.
        val assistant = Assistant(name = "Mia", diaryModelId = model.id)
        withTimeout(10_000) {
            store.update {
                it.copy(
                    providers = listOf(ProviderSetting.OpenAI(baseUrl = standIn.baseUrl, models = listOf(model))),
                    assistants = it.assistants + assistant,
                )
            }
            // Waits until the store has loaded and holds the new assistant, so the worker reads it
            // rather than the defaults.
            store.settingsFlow.first { !it.init && it.assistants.any { a -> a.id == assistant.id } }
        }
        val conversation = Conversation(assistantId = assistant.id)
        // The two user messages are what the diary prompt must carry; the last assertions check
        // that both come back in the echoed content.
        conversations.upsertConversation(
            conversation.copy(messageNodes = listOf("We walked to the lake", "The water was cold").map { MessageNode.of(UIMessage.user(it), conversation.id) })
        )
        // ISO form, such as 2024-05-01, which is both the worker's `targetDate` input and the key
        // the diary is looked up by.
        val today = LocalDate.now().toString()

        val worker = TestListenableWorkerBuilder<DiaryWorker>(context)
            .setWorkerFactory(KoinWorkerFactory())
            .setInputData(workDataOf("assistantId" to assistant.id.toString(), "isManual" to true, "targetDate" to today))
            .build()
        // Calling `doWork` directly runs the worker in this coroutine, with no scheduling or
        // constraints.
        val result = worker.doWork()

        assertTrue(result is ListenableWorker.Result.Success)
        // `first()` takes the flow's current list, and `single()` requires exactly one diary for
        // that day and assistant.
        val entry = diaries.getDiariesByDateAndAssistants(today, listOf(assistant.id.toString())).first().single()
        assertEquals("COMPLETED", entry.generationStatus)
        // The stand-in echoes the prompt, which carries the day's messages.
        assertTrue(entry.content.startsWith("You said: "))
        assertTrue(entry.content.contains("We walked to the lake") && entry.content.contains("The water was cold"))
        // The worker reports the id of the entry it wrote in its output data under "diaryId".
        assertEquals(result.outputData.getString("diaryId"), entry.id)
    }

    @Test
    fun theSchedulerWaitsForTheStoredSettingsAfterAColdStart() = runBlocking {
        WorkManagerTestInitHelper.initializeTestWorkManager(context)
        val assistant = Assistant(name = "Mia", enableAutoDiary = true)
        // `earlierRun` plays the previous process: its store writes the assistant to the settings
        // file, and its scope is then cancelled, so that store stops before the new one starts.
        val earlierRun = AppScope()
        SettingsStore(context, earlierRun).update { it.copy(assistants = it.assistants + assistant) }
        earlierRun.coroutineContext[Job]!!.cancelAndJoin()
        // A new process whose store has not read its file yet when the worker starts: the store's
        // only thread is held for half a second.
        val gate = CountDownLatch(1)
        val storeThread = Executors.newSingleThreadExecutor().asCoroutineDispatcher()
        val storeScope = CoroutineScope(SupervisorJob() + storeThread)
        // This coroutine occupies the dispatcher's single thread until `gate` opens, so work the
        // new store queues on `storeScope` waits about 500 ms.
        storeScope.launch { gate.await() }
        // Built on the blocked scope, so when the worker starts, this store has not yet read the
        // file the earlier store wrote.
        val store = SettingsStore(context, storeScope)
        // Releases the store's thread after half a second, while the worker is already waiting on
        // settings.
        thread { Thread.sleep(500); gate.countDown() }
        startKoin {
            androidContext(context)
            modules(module {
                single { store }
                single { DiaryRepository(db.agentDiaryDao()) }
                workerOf(::DiarySchedulerWorker)
            })
        }
        val worker = TestListenableWorkerBuilder<DiarySchedulerWorker>(context).setWorkerFactory(KoinWorkerFactory()).build()
        // If the scheduler used the store's defaults, it would see no auto-diary assistant, and
        // the unique-work check below would find nothing.
        assertTrue(worker.doWork() is ListenableWorker.Result.Success)
        // The unique work name is the prefix, the assistant id, an underscore, then today's date,
        // for example prefix + id + "_2024-05-01".
        val name = "$DIARY_AUTO_WORK_NAME_PREFIX${assistant.id}_${LocalDate.now()}"
        // Exactly one entry under that name: the assistant was scheduled once for today.
        assertEquals(1, WorkManager.getInstance(context).getWorkInfosForUniqueWork(name).get().size)
        storeScope.coroutineContext[Job]!!.cancelAndJoin()
        // Closing the dispatcher shuts down the executor's thread, which cancelling the scope does
        // not do.
        storeThread.close()
    }
}
