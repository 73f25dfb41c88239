/*
 * Holds fixed composable lambdas for the assistant voice screen: a back button, an info hint row
 * and four text labels. Each is a val on a Kotlin object, so it is built once and every caller
 * gets the same lambda instance. None of them reads parameters or state, so only theme and locale
 * change what they render.
 */
package me.quanebex.rikkahub.ui.pages.assistant.detail

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import me.quanebex.rikkahub.R
import me.quanebex.rikkahub.ui.components.nav.BackButton

object `ComposableSingletons$AssistantVoicePageKt` {
    internal val backButton: @Composable () -> Unit = {
        BackButton()
    }

    /**
     * The ColumnScope receiver means this only fits a Column-based slot; the row spans the full
     * width with 14 dp padding on every side.
     */
    internal val voiceHintCardContent: @Composable ColumnScope.() -> Unit = {
        Row(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(14.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Alignment.Top keeps the 18 dp icon level with the first line when the hint wraps;
            // the null contentDescription leaves the meaning to the text.
            Icon(
                Icons.Rounded.Info,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = MaterialTheme.colorScheme.primary,
            )
            Spacer(Modifier.width(10.dp))
            Text(
                text = stringResource(R.string.assistant_voice_hint),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }

    internal val previewLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.assistant_voice_preview))
    }

    /**
     * Clear and cancel use onSurfaceVariant to look secondary, while preview and save keep the
     * default text color.
     */
    internal val clearVoiceLabel: @Composable RowScope.() -> Unit = {
        Text(
            stringResource(R.string.assistant_voice_clear),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }

    internal val cancelLabel: @Composable RowScope.() -> Unit = {
        Text(
            stringResource(R.string.radio_cancel),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }

    /**
     * The RowScope receiver means these labels must be passed to Row-based content slots.
     */
    internal val saveLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.radio_save))
    }
}
