/*
 * Draws one row of the diary-author picker. The item at the given index is resolved to a display
 * name and avatar, taken either from the user or from the matching assistant. It is shown as a
 * tappable card that reports that id through onSelect. The row is highlighted when its id equals
 * selectedId.
 */
package me.quanebex.rikkahub.ui.pages.discover

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import me.quanebex.rikkahub.core.data.model.Assistant
import me.quanebex.rikkahub.core.data.model.Avatar
import me.quanebex.rikkahub.ui.components.ui.UIAvatar
import me.quanebex.rikkahub.ui.theme.AppShapes

/**
 * Holds the row data and the current selection fixed at construction. Each invoke call renders
 * only the entry at the given index.
 */
class AddDiaryAuthorSheetItemContent(
    private val items: List<String>,
    private val userNickname: String,
    private val assistants: List<Assistant>,
    private val userAvatar: Avatar,
    private val selectedId: String,
    private val onSelect: (String) -> Unit,
) {
    /**
     * The index must lie within items, or items[index] throws. The caller's lazy list supplies it.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
            val id = items[index]
            // The literal "USER" stands for the user and maps to userNickname. Any other id is
            // matched against each assistant's id as a string. If no assistant matches, the name
            // is empty.
            val name = if (id == "USER") userNickname else assistants.find { it.id.toString() == id }?.name.orEmpty()
            // This does a separate assistant lookup from the name. An unmatched id falls back to
            // Avatar.Dummy rather than null.
            val avatar = if (id == "USER") userAvatar else assistants.find { it.id.toString() == id }?.avatar ?: Avatar.Dummy
            // This is plain string equality. If items held the same id twice, both rows would show
            // as selected.
            val selected = id == selectedId
            // The whole card is the tap target. Selected rows use primaryContainer, and others use
            // surfaceContainerHigh.
            Card(
                onClick = { onSelect(id) },
                modifier = Modifier.fillMaxWidth(),
                shape = AppShapes.cardMedium,
                colors = CardDefaults.cardColors(
                    containerColor = if (selected) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surfaceContainerHigh,
                ),
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(12.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    UIAvatar(
                        name = name,
                        value = avatar,
                        modifier = Modifier.size(44.dp),
                    )
                    Spacer(Modifier.width(14.dp))
                    // weight(1f) makes the name take all leftover width, which pushes the
                    // indicator to the row's end.
                    Text(
                        text = name,
                        modifier = Modifier.weight(1f),
                        fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.titleMedium,
                    )
                    // This is the round selection indicator. It is filled with primary and shows a
                    // check when selected, and shows a plain surfaceVariant dot otherwise.
                    Box(
                        modifier = Modifier
                            .size(24.dp)
                            .clip(CircleShape)
                            .background(if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surfaceVariant),
                        contentAlignment = Alignment.Center,
                    ) {
                        if (selected) {
                            Icon(
                                imageVector = Icons.Rounded.Check,
                                contentDescription = null,
                                modifier = Modifier.size(16.dp),
                                tint = MaterialTheme.colorScheme.onPrimary,
                            )
                        }
                    }
                }
            }
    }
}
