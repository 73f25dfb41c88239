/*
 * A web page in a WebView: the page at [url], or the HTML [content] when no URL is given. The top
 * bar shows [title], else the page's own title.
 */
package me.quanebex.rikkahub.ui.pages.webview

import android.annotation.SuppressLint
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.viewinterop.AndroidView
import me.quanebex.rikkahub.ui.components.nav.BackButton

/**
 * The lint warning is suppressed because the page turns JavaScript on for the content it shows.
 */
@SuppressLint("SetJavaScriptEnabled")
@Composable
fun WebViewPage(url: String, content: String, title: String) {
    // Holds the title reported by the page; the top bar shows it only when title is blank.
    var pageTitle by remember { mutableStateOf("") }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(title.ifBlank { pageTitle }, maxLines = 1, overflow = TextOverflow.Ellipsis) },
                navigationIcon = { BackButton() },
            )
        },
    ) { padding ->
        AndroidView(
            modifier = Modifier.fillMaxSize().padding(padding),
            factory = { context ->
                WebView(context).apply {
                    settings.javaScriptEnabled = true
                    settings.domStorageEnabled = true
                    // With a WebViewClient set, links the user opens load in this view rather than
                    // being handed to another app.
                    webViewClient = WebViewClient()
                    webChromeClient = object : WebChromeClient() {
                        override fun onReceivedTitle(view: WebView?, title: String?) {
                            // A null title is stored as an empty string, so the bar then shows
                            // nothing.
                            pageTitle = title.orEmpty()
                        }
                    }
                    // The factory runs only when the view is first created, so the URL or HTML is
                    // loaded once; for HTML with a null base URL the text is read as UTF-8 HTML.
                    if (url.isNotBlank()) loadUrl(url) else loadDataWithBaseURL(null, content, "text/html", "utf-8", null)
                }
            },
        )
    }
}
