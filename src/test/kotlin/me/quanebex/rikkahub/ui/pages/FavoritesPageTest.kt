/*
 * A Compose test of FavoritesPage on PageHost and an in-memory Koin context. It seeds one favorite
 * through FavoriteRepository, whose content is a JSON-encoded list holding one user message. It
 * then checks that the page shows the message text and the sender. Finally it taps Delete and
 * confirms that the row leaves the page and the repository.
 */
package me.quanebex.rikkahub.ui.pages

import android.app.Application
import org.robolectric.annotation.Config
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import kotlinx.coroutines.runBlocking
import me.quanebex.ai.ui.UIMessage
import me.quanebex.rikkahub.common.jsonInstant
import me.quanebex.rikkahub.core.data.db.entity.FavoriteEntity
import me.quanebex.rikkahub.core.data.repository.FavoriteRepository
import me.quanebex.rikkahub.ui.pages.favorites.FavoritesPage
import org.junit.After
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FavoritesPageTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    @Before
    fun start() = startPageKoin()

    @After
    fun stop() = stopPageKoin()

    // The chat page saves a favorited message this way (ChatService has not landed: seeded here).
    @Test
    fun favoritedMessageShowsInFavoritesAndIsDeleted() {
        // addFavorite returns the new row's id, which the final check looks up.
        val id = runBlocking {
            koinGet<FavoriteRepository>().addFavorite(
                FavoriteEntity(
                    type = 0,
                    content = jsonInstant.encodeToString(listOf(UIMessage.user("Remember the lighthouse"))),
                    senderName = "Sam",
                    messageTime = 1_700_000_000_000,
                )
            )
        }
        // PageHost supplies the theme, navigation, settings and toaster locals the page reads.
        rule.setContent { PageHost { FavoritesPage() } }
        // The page shows the message text decoded from the stored content.
        rule.waitUntil(5_000) { rule.onAllNodes(hasText("Remember the lighthouse")).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("Sam").assertExists()

        // With a single favorite on the page, only one Delete action exists to match.
        rule.onNodeWithContentDescription("Delete").performClick()
        rule.waitUntil(5_000) { rule.onAllNodes(hasText("Remember the lighthouse")).fetchSemanticsNodes().isEmpty() }
        // getById returns null once the row has been deleted.
        assertNull(runBlocking { koinGet<FavoriteRepository>().getById(id) })
    }
}
