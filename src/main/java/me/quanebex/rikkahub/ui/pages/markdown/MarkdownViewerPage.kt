/*
 * Shows a Markdown text under a title: the given content, or the text of the file or content URI
 * given instead. The text is shown as written, selectable.
 */
package me.quanebex.rikkahub.ui.pages.markdown

import android.net.Uri
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import me.quanebex.rikkahub.ui.components.nav.BackButton

@Composable
fun MarkdownViewerPage(title: String, content: String, uri: String?) {
    val context = LocalContext.current
    val text by produceState(content, uri) {
        if (uri != null) {
            value = withContext(Dispatchers.IO) {
                runCatching {
                    val parsed = Uri.parse(uri)
                    if (parsed.scheme == null || parsed.scheme == "file") {
                        File(parsed.path ?: uri).readText()
                    } else {
                        context.contentResolver.openInputStream(parsed)!!.use { it.reader().readText() }
                    }
                }.getOrElse { it.message.orEmpty() }
            }
        }
    }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(title, maxLines = 1, overflow = TextOverflow.Ellipsis) },
                navigationIcon = { BackButton() },
            )
        },
    ) { padding ->
        SelectionContainer(Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState())) {
            Text(text, modifier = Modifier.padding(16.dp), style = MaterialTheme.typography.bodyLarge)
        }
    }
}
