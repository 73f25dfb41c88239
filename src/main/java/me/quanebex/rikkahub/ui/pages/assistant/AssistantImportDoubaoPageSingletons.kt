/*
 * Holds the fixed pieces of the Doubao import screen as composable lambdas stored in one object.
 * Each lambda is built once, on first access, and the same instance is handed out on every
 * recomposition. Callers pass these values into slot parameters, and because the instances never
 * change, Compose sees equal arguments for those slots. Text is looked up through stringResource
 * only when a lambda runs inside composition, so the words shown follow the current configuration.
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

internal object AssistantImportDoubaoPageSingletons {
    val backButton: @Composable () -> Unit = {
        BackButton()
    }
    /**
     * Uses a literal description instead of a string resource, so screen readers announce the same
     * words in every locale.
     */
    val downloadLogIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Rounded.Download, contentDescription = "Download Log")
    }
    /**
     * The RowScope receiver means this can only run inside a row content slot, such as a button
     * body. The 18dp icon and the 4dp spacer lay out icon, gap and label from left to right.
     */
    val downloadTemplateButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Rounded.FileDownload,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
        )
        Spacer(modifier = Modifier.width(4.dp))
        Text(stringResource(R.string.import_doubao_download_template))
    }
    val setMainText: @Composable () -> Unit = {
        Text(stringResource(R.string.import_doubao_set_main))
    }
    val setMainDescText: @Composable () -> Unit = {
        Text(stringResource(R.string.import_doubao_set_main_desc))
    }
    /**
     * Follows the same icon, gap and label pattern as the template button, but with a default-size
     * icon and a wider 8dp gap.
     */
    val startButtonContent: @Composable RowScope.() -> Unit = {
        Icon(imageVector = Icons.Rounded.CloudUpload, contentDescription = null)
        Spacer(modifier = Modifier.width(8.dp))
        Text(stringResource(R.string.import_doubao_start_button))
    }
    val confirmContinueButtonContent: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.import_doubao_confirm_continue))
    }
    val cancelImportButtonContent: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.import_doubao_cancel_import))
    }
    val previewTitleText: @Composable () -> Unit = {
        Text(stringResource(R.string.import_doubao_preview_title))
    }
    val agentNameLabelText: @Composable () -> Unit = {
        Text(stringResource(R.string.assistant_import_page_agent_name_label))
    }
    val systemPromptLabelText: @Composable () -> Unit = {
        Text(stringResource(R.string.assistant_import_page_system_prompt_label))
    }
}
