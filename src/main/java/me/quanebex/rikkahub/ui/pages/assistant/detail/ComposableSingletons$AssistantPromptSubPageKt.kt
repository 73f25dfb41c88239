/*
 * Keeps the assistant prompt sub-page's icons, button contents and text labels as composable
 * lambdas held in one object, so each lambda is built once and the same instance is reused. Labels
 * come from string resources and follow the app's locale.
 */
package me.quanebex.rikkahub.ui.pages.assistant.detail

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material.icons.rounded.Fullscreen
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import me.quanebex.rikkahub.R

internal object `ComposableSingletons$AssistantPromptSubPageKt` {
    /**
     * A null content description gives these icons no accessibility label of their own.
     */
    internal val fullscreenIcon: @Composable () -> Unit = @Composable { Icon(Icons.Rounded.Fullscreen, null) }

    internal val closeIcon: @Composable () -> Unit = @Composable { Icon(Icons.Rounded.Close, null) }

    /**
     * The RowScope receiver lets this lambda be passed to content slots typed as Row-scoped.
     */
    internal val addIcon: @Composable RowScope.() -> Unit = @Composable { Icon(Icons.Rounded.Add, null) }

    internal val secondAddIcon: @Composable RowScope.() -> Unit = @Composable { Icon(Icons.Rounded.Add, null) }

    internal val secondCloseIcon: @Composable () -> Unit = @Composable { Icon(Icons.Rounded.Close, null) }

    /**
     * The 8.dp spacer keeps the add icon from touching the label text.
     */
    internal val addExampleButtonContent: @Composable RowScope.() -> Unit = @Composable {
        Icon(Icons.Rounded.Add, null)
        Spacer(Modifier.width(8.dp))
        Text(stringResource(R.string.assistant_style_examples_add))
    }

    /**
     * An inner Row groups the icon and text as one child, spaced 4.dp apart and centred
     * vertically, whatever arrangement the outer row uses.
     */
    internal val deleteButtonContent: @Composable RowScope.() -> Unit = @Composable {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            Icon(Icons.Rounded.Delete, null)
            Text(stringResource(R.string.delete))
        }
    }

    internal val saveLabel: @Composable RowScope.() -> Unit = @Composable { Text(stringResource(R.string.assistant_page_save)) }

    /**
     * Unlike saveLabel, this label has no RowScope receiver, so it fits plain composable slots.
     */
    internal val systemPromptLabel: @Composable () -> Unit = @Composable { Text(stringResource(R.string.assistant_page_system_prompt)) }
}
