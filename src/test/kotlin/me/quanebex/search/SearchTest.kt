package me.quanebex.search

import android.app.Application
import org.robolectric.annotation.Config
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import me.quanebex.stubs.SearchStubServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SearchTest {
    @Test
    fun searchReturnsTheServersMatchingResultsUpToResultSize() = SearchStubServer().use { server ->
        val options: SearchServiceOptions = SearchServiceOptions.SearXNGOptions(url = server.baseUrl + "/")
        fun search(query: String, size: Int) = runBlocking {
            SearchService.getService(options).search(
                params = buildJsonObject { put("query", query) },
                commonOptions = SearchCommonOptions(resultSize = size),
                serviceOptions = options,
            ).getOrThrow()
        }

        val expected = server.corpus.filter { it.url.contains("/kotlin/") }
        assertEquals(expected.map { it.title to it.url }, search("Kotlin coroutines", 6).items.map { it.title to it.url })
        assertEquals(listOf("Baking sourdough bread"), search("bread", 1).items.map { it.title })
    }
}
