/*
 * Finds assistants by a word of their name or system prompt (case ignored); a result opens the
 * assistant's detail page.
 */
package me.quanebex.rikkahub.ui.pages.assistant

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import me.quanebex.rikkahub.Screen
import me.quanebex.rikkahub.ui.context.LocalNavController
import org.koin.compose.viewmodel.koinViewModel

/**
 * Filters the assistants in settings by the typed query and lists the matches; the text field in
 * the top bar owns the query, and tapping a row opens that assistant's detail page by id. The list
 * is recomputed only when the assistant list or the query changes. It stays empty until the query
 * has a non-blank character, so an empty field shows no assistants rather than all of them.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AssistantSearchPage(vm: AssistantVM = koinViewModel()) {
    // Collected with the lifecycle, so a settings change while the page is shown reruns the filter
    // through the remember keys below.
    val settings by vm.settings.collectAsStateWithLifecycle()
    val navController = LocalNavController.current
    // Saveable, so the typed query survives recreation such as rotation, and the results are
    // rebuilt from it.
    var query by rememberSaveable { mutableStateOf("") }
    val results = remember(settings.assistants, query) {
        if (query.isBlank()) emptyList()
        else settings.assistants.filter {
            // The name and the system prompt are both matched against the trimmed query, so
            // surrounding spaces never stop a match: " Cat " finds the name "catalog helper"
            // because "Cat" matches it with case ignored.
            it.name.contains(query.trim(), ignoreCase = true) || it.systemPrompt.contains(query.trim(), ignoreCase = true)
        }
    }
    Scaffold(
        topBar = {
            TopAppBar(
                navigationIcon = AssistantPageSingletons.backButton,
                title = {
                    OutlinedTextField(
                        value = query,
                        onValueChange = { query = it },
                        placeholder = AssistantPageSingletons.searchPlaceholderText,
                        leadingIcon = AssistantPageSingletons.searchIcon,
                        trailingIcon = if (query.isNotEmpty()) {
                            { IconButton(onClick = { query = "" }, content = AssistantPageSingletons.clearIcon) }
                        } else null,
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth().padding(end = 8.dp),
                    )
                },
            )
        },
    ) { innerPadding ->
        LazyColumn(Modifier.fillMaxSize().padding(innerPadding)) {
            // Rows are keyed by id, so ids must be distinct within the list; addAssistant keeps
            // them distinct by giving a taken id a fresh one.
            items(results, key = { it.id }) { assistant ->
                AssistantRow(
                    assistant = assistant,
                    onClick = { navController.navigate(Screen.AssistantDetail(assistant.id.toString())) },
                )
            }
        }
    }
}
