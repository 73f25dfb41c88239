package me.quanebex.rikkahub.core.data.repository

import android.app.Application
import org.robolectric.annotation.Config
import androidx.room.Room
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import me.quanebex.ai.provider.Model
import me.quanebex.ai.provider.ProviderManager
import me.quanebex.ai.provider.ProviderSetting
import me.quanebex.rikkahub.AppScope
import me.quanebex.rikkahub.core.data.db.entity.ChatEpisodeEntity
import me.quanebex.rikkahub.core.data.db.entity.MemoryType
import me.quanebex.rikkahub.core.data.model.Assistant
import me.quanebex.rikkahub.core.data.model.MemoryRetrievalMode
import me.quanebex.rikkahub.data.ai.rag.EmbeddingService
import me.quanebex.rikkahub.data.ai.rag.RerankServiceImpl
import me.quanebex.rikkahub.data.datastore.SettingsStore
import me.quanebex.rikkahub.data.db.AppDatabase
import me.quanebex.stubs.OpenAIStandIn
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MemoryRepositoryTest {
    @Test
    fun memoriesAreRetrievedByRelevanceOfTheirEmbeddings() = runBlocking {
        val context = RuntimeEnvironment.getApplication()
        val scope = AppScope()
        val db = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).build()
        OpenAIStandIn(listOf("embed-small")).use { server ->
            val model = Model(modelId = "embed-small")
            val assistant = Assistant(name = "Mia", memoryRetrievalMode = MemoryRetrievalMode.SEMANTIC)
            val store = SettingsStore(context, scope)
            // Bounds the wait on the settings flow, so a store that never reports the update fails
            // the test instead of hanging it.
            withTimeout(10_000) {
                store.update {
                    it.copy(
                        providers = listOf(ProviderSetting.OpenAI(models = listOf(model), baseUrl = server.baseUrl)),
                        embeddingModelId = model.id,
                        assistants = it.assistants + assistant,
                    )
                }
                // Waits until the store has loaded and shows the new embedding model, so the
                // memories below are added only once it is in effect.
                store.settingsFlow.first { !it.init && it.embeddingModelId == model.id }
            }
            val providers = ProviderManager(OkHttpClient())
            val repository = MemoryRepository(
                db.memoryDao(), db.chatEpisodeDao(), db.chatSegmentDao(), db.embeddingCacheDao(),
                EmbeddingService(store, providers), RerankServiceImpl(store, providers), store,
            )
            val id = assistant.id.toString()
            val cat = repository.addMemory(id, "Her cat Miso eats tuna every morning")
            repository.addMemory(id, "She works night shifts as a nurse")
            repository.addMemory(id, "Her favourite band plays jazz in Oslo")
            // The memory remembers which model embedded it.
            assertEquals(model.id.toString(), repository.getMemoryById(cat)!!.embeddingModelId)

            // Gives pairs of memory and score; with limit 2 the cat memory must come first and
            // score strictly higher than the runner-up.
            val best = repository.retrieveRelevantMemoriesWithScores(id, "What does Miso the cat eat?", limit = 2)
            assertEquals(listOf(cat), best.map { it.first.id }.take(1))
            assertTrue(best[0].second > best[1].second)
            // The last embedding request carries the query; trimming the brackets and quotes of
            // its JSON array leaves the plain text to compare.
            assertEquals("What does Miso the cat eat?", server.requests.last()["input"]!!.toString().trim('[', ']', '"'))
            assertEquals("Her favourite band plays jazz in Oslo",
                repository.retrieveRelevantMemoriesWithScores(id, "which band does she like", limit = 1).single().first.content)

            // A refresh summary and an archived episode of the same id keep their own vectors in another model's cache.
            val summary = repository.addMemory(id, "They talked about the rainy weather", MemoryType.EPISODIC)
            // Uses the summary memory's id on purpose, so the memory and the episode share one id.
            db.chatEpisodeDao().insertEpisode(ChatEpisodeEntity(id = summary, assistantId = id, content = "The ferry leaves the harbour at noon", startTime = 0, endTime = 0))
            val other = Model(modelId = "embed-large")
            // Adds embed-large to the OpenAI provider and makes it the embedding model; every
            // provider here is OpenAI, so the cast holds.
            store.update { s -> s.copy(providers = s.providers.map { (it as ProviderSetting.OpenAI).copy(models = it.models + other) }, embeddingModelId = other.id) }
            // Retrieval below must run only after the switch has reached the flow.
            withTimeout(10_000) { store.settingsFlow.first { it.embeddingModelId == other.id } }
            assertEquals("The ferry leaves the harbour at noon",
                repository.retrieveRelevantMemoriesWithScores(id, "when does the ferry leave the harbour", limit = 1).single().first.content)
        }
        db.close()
        // Stops the coroutines that the settings store and other components started on the
        // AppScope.
        scope.coroutineContext[Job]!!.cancelAndJoin()
    }
}
