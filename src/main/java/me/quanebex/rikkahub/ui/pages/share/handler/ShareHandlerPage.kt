/*
 * Where text or a file shared from another app lands: the user picks an assistant, and a new chat
 * with it opens with the text in the input and the file attached.
 */
package me.quanebex.rikkahub.ui.pages.share.handler

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlin.uuid.Uuid
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.quanebex.rikkahub.R
import me.quanebex.rikkahub.Screen
import me.quanebex.rikkahub.data.datastore.SettingsStore
import me.quanebex.rikkahub.ui.components.nav.BackButton
import me.quanebex.rikkahub.ui.components.ui.UIAvatar
import me.quanebex.rikkahub.ui.context.LocalNavController
import org.koin.compose.koinInject

/**
 * Takes what another app shared: text is the shared text and streamUri the shared file's address,
 * and either may be null.
 */
@Composable
fun ShareHandlerPage(text: String?, streamUri: String?) {
    val navController = LocalNavController.current
    // The assistant list below comes from these settings and is redrawn whenever the store emits
    // new ones.
    val settingsStore: SettingsStore = koinInject()
    val settings by settingsStore.settingsFlow.collectAsStateWithLifecycle()
    // The coroutine scope is tied to this page, so a pick still in progress is cancelled if the
    // page leaves the composition.
    val scope = rememberCoroutineScope()
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.share_handler_page_title)) },
                navigationIcon = { BackButton() },
            )
        },
    ) { padding ->
        Column(
            Modifier
                .fillMaxSize()
                .padding(padding),
        ) {
            // The preview shows only text that has something other than whitespace, cut to four
            // lines; the full text still goes to the chat.
            if (!text.isNullOrBlank()) {
                Text(
                    text,
                    style = MaterialTheme.typography.bodyMedium,
                    maxLines = 4,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.padding(16.dp),
                )
            }
            LazyColumn {
                // Rows are keyed by assistant id, so a row keeps its state if the list is
                // reordered or changes.
                items(settings.assistants, key = { it.id.toString() }) { assistant ->
                    ListItem(
                        headlineContent = { Text(assistant.name) },
                        leadingContent = { UIAvatar(name = assistant.name, value = assistant.avatar, modifier = Modifier.size(40.dp)) },
                        modifier = Modifier.clickable {
                            // The settings update suspends, so it runs in a coroutine and not in
                            // the click handler itself.
                            scope.launch {
                                // A new chat opens with the current assistant, so pick it first.
                                settingsStore.update { it.copy(assistantId = assistant.id) }
                                // The store may resume this on its own thread; navigation runs on the main one.
                                withContext(Dispatchers.Main.immediate) {
                                    // A fresh random id opens a new chat rather than an existing
                                    // one; when nothing was shared as a file, listOfNotNull gives
                                    // an empty list.
                                    navController.navigate(
                                        Screen.Chat(
                                            id = Uuid.random().toString(),
                                            text = text,
                                            files = listOfNotNull(streamUri),
                                        )
                                    ) {
                                        // The share page leaves the back stack, so Back from the
                                        // new chat does not return to the assistant picker.
                                        popUpTo<Screen.ShareHandler> { inclusive = true }
                                    }
                                }
                            }
                        },
                    )
                }
            }
        }
    }
}
