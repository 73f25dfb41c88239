/*
 * Searches an assistant's chat history for a word: the messages that hold it, newest first; a
 * result opens its chat at that message with the word highlighted by the search.
 */
package me.quanebex.rikkahub.ui.pages.chat

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ListItem
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import kotlin.uuid.Uuid
import kotlinx.coroutines.delay
import me.quanebex.ai.ui.UIMessage
import me.quanebex.rikkahub.R
import me.quanebex.rikkahub.Screen
import me.quanebex.rikkahub.core.data.repository.ConversationRepository
import me.quanebex.rikkahub.ui.components.nav.BackButton
import me.quanebex.rikkahub.ui.context.LocalNavController
import org.koin.compose.koinInject

/**
 * Takes the assistant id as a string and parses it as a Uuid for each search. Each result row
 * shows up to three lines of the message text and its time label, and a tap opens that
 * conversation in ChatPage.
 */
@Composable
fun ChatHistorySearchPage(assistantId: String) {
    val navController = LocalNavController.current
    val conversationRepo: ConversationRepository = koinInject()
    var query by remember { mutableStateOf("") }
    // Searches again 300 ms after the last keystroke; a blank query shows nothing.
    val results by produceState<List<Pair<Uuid, UIMessage>>?>(null, query) {
        // The producer restarts on every change of query, which cancels any pending delay. A
        // restart does not reset the state, so the last results stay on screen until the new
        // search returns. For example, typing "cat" after "ca" keeps the "ca" results for 300 ms
        // plus the time the search takes.
        val word = query.trim()
        // Null means no search was made, as for "  " after trimming, and then neither rows nor the
        // no-results text show. An empty list means a search ran and found nothing.
        value = if (word.isEmpty()) {
            null
        } else {
            delay(300)
            // Each result pairs the id of the conversation holding the message with the message
            // itself. The query is passed in trimmed.
            conversationRepo.searchMessages(Uuid.parse(assistantId), word)
        }
    }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.chat_history_search_title)) },
                navigationIcon = { BackButton() },
            )
        },
    ) { padding ->
        Column(
            Modifier
                .fillMaxSize()
                .padding(padding),
        ) {
            OutlinedTextField(
                value = query,
                onValueChange = { query = it },
                placeholder = { Text(stringResource(R.string.chat_history_search_hint)) },
                singleLine = true,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 8.dp),
            )
            // The value is copied to a local so the null check can smart-cast it, which the
            // delegated results cannot be.
            val found = results
            if (found != null && found.isEmpty()) {
                Text(stringResource(R.string.chat_history_search_empty), modifier = Modifier.padding(16.dp))
            }
            LazyColumn {
                // Rows are keyed by message id, so a row keeps its identity when a new search
                // returns the same message again.
                items(found.orEmpty(), key = { it.second.id.toString() }) { (conversationId, message) ->
                    ListItem(
                        headlineContent = {
                            Text(message.toContentText(), maxLines = 3, overflow = TextOverflow.Ellipsis)
                        },
                        supportingContent = { Text(formatTime(message.createdAt)) },
                        modifier = Modifier.clickable {
                            // Opens the conversation with the message as its target, so ChatVM
                            // pages around that message from the start. It also passes the field's
                            // current trimmed text, which ChatPage does not search again because a
                            // target is given.
                            navController.navigate(
                                Screen.Chat(
                                    id = conversationId.toString(),
                                    searchQuery = query.trim(),
                                    targetMessageId = message.id.toString(),
                                )
                            )
                        },
                    )
                }
            }
        }
    }
}
