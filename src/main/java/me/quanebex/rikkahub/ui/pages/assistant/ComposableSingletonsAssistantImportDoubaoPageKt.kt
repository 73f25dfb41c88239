/*
 * Provides ready-made composable lambdas that the assistant import page passes into its title,
 * navigation, icon, button and field-label slots. Each value is built once, when the object is
 * first used, so callers hand the same lambda instance to every recomposition instead of
 * allocating a new one. Every text slot reads a string resource at composition time, so the shown
 * text follows the current locale.
 */
package me.quanebex.rikkahub.ui.pages.assistant

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.CloudUpload
import androidx.compose.material.icons.rounded.Download
import androidx.compose.material.icons.rounded.FileDownload
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import me.quanebex.rikkahub.R
import me.quanebex.rikkahub.ui.components.nav.BackButton

// Stateless composable lambdas shared by the Doubao assistant import page.
internal object `ComposableSingletons$AssistantImportDoubaoPageKt` {
    internal val doubaoImportTitle: @Composable () -> Unit = {
        Text(stringResource(R.string.import_doubao_title))
    }

    internal val backButton: @Composable () -> Unit = {
        BackButton()
    }

    internal val downloadLogIcon: @Composable () -> Unit = {
        Icon(Icons.Rounded.Download, contentDescription = "Download Log")
    }

    /**
     * The RowScope receiver lets this be passed straight to button-style content slots, which lay
     * children out in a row; the 18dp icon with a 4dp gap keeps it compact.
     */
    internal val downloadTemplateButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Rounded.FileDownload, contentDescription = null, modifier = Modifier.size(18.dp))
        Spacer(Modifier.width(4.dp))
        Text(stringResource(R.string.import_doubao_download_template))
    }

    internal val setMainLabel: @Composable () -> Unit = {
        Text(stringResource(R.string.import_doubao_set_main))
    }

    internal val setMainDescription: @Composable () -> Unit = {
        Text(stringResource(R.string.import_doubao_set_main_desc))
    }

    /**
     * Unlike the template button, the icon keeps its default size and gets a wider 8dp gap before
     * the text.
     */
    internal val startImportButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Rounded.CloudUpload, contentDescription = null)
        Spacer(Modifier.width(8.dp))
        Text(stringResource(R.string.import_doubao_start_button))
    }

    /**
     * Declared with a RowScope receiver only to fit a button content slot; it holds a single text.
     */
    internal val confirmContinueLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.import_doubao_confirm_continue))
    }

    internal val cancelImportLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.import_doubao_cancel_import))
    }

    internal val previewTitle: @Composable () -> Unit = {
        Text(stringResource(R.string.import_doubao_preview_title))
    }

    /**
     * These field labels use the general assistant import strings rather than the page-specific
     * ones above.
     */
    internal val agentNameLabel: @Composable () -> Unit = {
        Text(stringResource(R.string.assistant_import_page_agent_name_label))
    }

    internal val systemPromptLabel: @Composable () -> Unit = {
        Text(stringResource(R.string.assistant_import_page_system_prompt_label))
    }
}
