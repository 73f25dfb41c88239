/*
 * The developer page: the AI requests of this run, newest first, as AILoggingManager keeps them.
 * A row opens to show the request and the response or error.
 */
package me.quanebex.rikkahub.ui.pages.developer

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import java.text.DateFormat
import java.util.Date
import me.quanebex.rikkahub.ui.components.nav.BackButton
import me.quanebex.rikkahub.ui.theme.AppShapes
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun DeveloperPage() {
    val vm = koinViewModel<DeveloperVM>()
    val logs by vm.logs.collectAsStateWithLifecycle()
    var openId by remember { mutableStateOf<Any?>(null) }
    Scaffold(
        topBar = { TopAppBar(title = { Text("Developer") }, navigationIcon = { BackButton() }) },
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            items(logs.sortedByDescending { it.timestamp }, key = { it.id.toString() }) { log ->
                Surface(
                    modifier = Modifier.fillMaxWidth().clickable { openId = if (openId == log.id) null else log.id },
                    shape = AppShapes.cardMedium,
                    color = MaterialTheme.colorScheme.surfaceContainerLow,
                ) {
                    Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        Text("${log.providerName} · ${log.modelId}", style = MaterialTheme.typography.titleSmall)
                        Text(
                            "${DateFormat.getTimeInstance().format(Date(log.timestamp))} · ${log.messageCount} msgs · ${log.durationMs} ms" +
                                if (log.stream) " · stream" else "",
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                        log.error?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }
                        if (openId == log.id) {
                            SelectionContainer {
                                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                                    Text(log.request, fontFamily = FontFamily.Monospace, style = MaterialTheme.typography.bodySmall)
                                    log.response?.let { Text(it, fontFamily = FontFamily.Monospace, style = MaterialTheme.typography.bodySmall) }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
