/*
 * Renders one entry of a lazy assistant list by looking up the assistant at the given index in the
 * list held since construction. The switch's checked state comes only from that assistant's
 * enableAutoDiary field. Flips are passed upward through the toggle callback together with the
 * assistant's id as a string, and the assistant itself is not modified here.
 */
package me.quanebex.rikkahub.ui.pages.discover

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import me.quanebex.rikkahub.R
import me.quanebex.rikkahub.core.data.model.Assistant
import me.quanebex.rikkahub.ui.components.ui.UIAvatar

// Row for one assistant: avatar, name, main-agent label and the auto-diary switch.
@Suppress("ktlint")
internal class AutoDiarySettingsItemContent(private val items: List<Assistant>, private val onToggle: (String, Boolean) -> Unit) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be within the bounds of items, or an IndexOutOfBoundsException is thrown.
        val assistant: Assistant = items[index]
        // The id is converted to a string once because the toggle callback takes a String and the
        // remember below uses it as a key.
        val assistantId: String = assistant.id.toString()
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 0.dp, vertical = 4.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Weight 1 gives this inner row all the width the switch leaves over, which pins the
            // switch to the trailing edge.
            Row(
                modifier = Modifier.weight(1f),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                UIAvatar(
                    name = assistant.name,
                    value = assistant.avatar,
                    modifier = Modifier.size(36.dp),
                )
                Spacer(Modifier.width(12.dp))
                Text(
                    text = assistant.name,
                    style = MaterialTheme.typography.bodyLarge,
                )
                // Only the main assistant shows the label, and the 6 dp spacer is added with it.
                if (assistant.isMain) {
                    Spacer(Modifier.width(6.dp))
                    Text(
                        text = stringResource(id = R.string.diary_main_agent),
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.primary,
                    )
                }
            }
            // Keying on the callback and the id keeps the same lambda across recompositions, and a
            // new lambda is built only when either key changes.
            val onCheckedChange: (Boolean) -> Unit = remember(onToggle, assistantId) {
                { checked -> onToggle(assistantId, checked) }
            }
            Switch(
                checked = assistant.enableAutoDiary,
                onCheckedChange = onCheckedChange,
            )
        }
    }
}
