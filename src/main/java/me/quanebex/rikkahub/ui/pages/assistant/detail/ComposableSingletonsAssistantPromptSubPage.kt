/*
 * Holds parameterless composable lambdas that draw fixed icons and labels: fullscreen, close and
 * add icons, an add-example label, a delete row, a save label and a system-prompt title. The only
 * thing read at run time is the string resources for the current locale; icons pass a null content
 * description, so they are treated as decorative.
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

/**
 * Each field is set once, when the object is first used, and the same lambda instance is handed to
 * every caller.
 */
internal object `ComposableSingletons$AssistantPromptSubPageKt` {
    internal val `lambda$280061531`: @Composable () -> Unit = {
        Icon(Icons.Rounded.Fullscreen, null)
    }
    internal val `lambda$-258103159`: @Composable () -> Unit = {
        Icon(Icons.Rounded.Close, null)
    }
    /**
     * The RowScope receiver lets this fit a content slot whose body is laid out in a row; the body
     * itself never uses the receiver.
     */
    internal val `lambda$1814971814`: @Composable RowScope.() -> Unit = {
        Icon(Icons.Rounded.Add, null)
    }
    internal val `lambda$-969973657`: @Composable RowScope.() -> Unit = {
        Icon(Icons.Rounded.Add, null)
    }
    internal val `lambda$1032749268`: @Composable () -> Unit = {
        Icon(Icons.Rounded.Close, null)
    }
    /**
     * Icon, an 8 dp gap, then the label, all placed by the caller's row.
     */
    internal val `lambda$-1186435639`: @Composable RowScope.() -> Unit = {
        Icon(Icons.Rounded.Add, null)
        Spacer(modifier = Modifier.width(8.dp))
        Text(stringResource(R.string.assistant_style_examples_add))
    }
    /**
     * The inner Row, not the receiving row, decides this content's vertical centring and its 4 dp
     * gap between icon and text.
     */
    internal val `lambda$1880744011`: @Composable RowScope.() -> Unit = {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            Icon(Icons.Rounded.Delete, null)
            Text(stringResource(R.string.delete))
        }
    }
    internal val `lambda$72776411`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.assistant_page_save))
    }
    internal val `lambda$-606209869`: @Composable () -> Unit = {
        Text(stringResource(R.string.assistant_page_system_prompt))
    }
}
