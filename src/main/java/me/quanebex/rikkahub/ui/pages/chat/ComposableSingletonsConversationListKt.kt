/*
 * Holds reusable pieces of the chat conversation list UI as composable lambdas: labels, icons,
 * status dots and the empty-list message. Each one is a val in a singleton object, so it is built
 * once on first access and every caller gets the same instance. The receiver type of each lambda
 * (LazyItemScope, RowScope, AnimatedVisibilityScope or none) decides which content slot it can be
 * passed into. Text comes from string resources and colors from the current theme, read at
 * composition time.
 */
package me.quanebex.rikkahub.ui.pages.chat

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material.icons.rounded.Edit
import androidx.compose.material.icons.rounded.Memory
import androidx.compose.material.icons.rounded.PushPin
import androidx.compose.material.icons.rounded.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import me.quanebex.rikkahub.R
import me.quanebex.rikkahub.ui.theme.LocalDarkMode
import me.quanebex.rikkahub.ui.theme.extendColors

/**
 * The lambdas hold no state of their own, so sharing one instance between call sites has no side
 * effects.
 */
@Suppress("ktlint:standard:function-naming")
object ComposableSingletonsConversationListKt {
    // Empty-state card shown when there are no conversations
    internal val noConversationsCard: @Composable LazyItemScope.() -> Unit =
        {
            Surface(
                modifier =
                    Modifier.fillMaxWidth().padding(16.dp),
                shape = RoundedCornerShape(16.dp),
                color = if (LocalDarkMode.current) {
                    // The container tone follows LocalDarkMode rather than the color scheme
                    // itself: Low in dark mode, High in light mode.
                    MaterialTheme.colorScheme.surfaceContainerLow
                } else {
                    MaterialTheme.colorScheme.surfaceContainerHigh
                },
            ) {
                // The text gets 16dp inside the surface, which has its own 16dp outer padding, so
                // the text sits 32dp in from the list edge.
                Text(
                    text =
                        stringResource(
                            R.string.chat_page_no_conversations,
                        ),
                    modifier = Modifier.padding(16.dp),
                    color = MaterialTheme.colorScheme.onSurface,
                    style = MaterialTheme.typography.bodyLarge,
                )
            }
        }

    /**
     * Same string and style as the card, but with no surface and no receiver, so it fits slots
     * that do not run inside a lazy list item.
     */
    internal val noConversationsText: @Composable () -> Unit =
        {
            Text(
                text =
                    stringResource(
                        R.string.chat_page_no_conversations,
                    ),
                modifier = Modifier.padding(16.dp),
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.bodyLarge,
            )
        }

    /**
     * A null contentDescription makes the icon decorative, so any accessible label has to come
     * from the element around it.
     */
    internal val closeIcon: @Composable () -> Unit =
        {
            Icon(
                imageVector = Icons.Rounded.Close,
                contentDescription = null,
            )
        }

    /**
     * Fully qualified stringResource resolves to the same function that is imported above.
     */
    internal val searchPlaceholder: @Composable () -> Unit =
        {
            Text(
                text =
                    androidx.compose.ui.res.stringResource(
                        R.string.chat_page_search_placeholder,
                    ),
            )
        }

    internal val editTitleLabel: @Composable () -> Unit =
        {
            Text(
                text =
                    androidx.compose.ui.res.stringResource(
                        R.string.chat_page_edit_title,
                    ),
            )
        }

    /**
     * The RowScope receiver lets this go into slots that expect row content, such as button
     * bodies.
     */
    internal val cancelLabel: @Composable RowScope.() -> Unit =
        {
            Text(
                text =
                    androidx.compose.ui.res.stringResource(
                        R.string.chat_page_cancel,
                    ),
            )
        }

    /**
     * Like the cancel label, it takes RowScope content, so it fits the same kind of slot.
     */
    internal val saveLabel: @Composable RowScope.() -> Unit =
        {
            Text(
                text =
                    androidx.compose.ui.res.stringResource(
                        R.string.chat_page_save,
                    ),
            )
        }

    /**
     * Modifier order matters: padding comes first, so the 4dp end gap stays transparent. Clip
     * comes before background, so the fill is circular. That gives a 6dp red dot in a 10dp-wide
     * slot.
     */
    internal val redDot: @Composable AnimatedVisibilityScope.() -> Unit =
        {
            Box(
                modifier =
                    Modifier
                        .padding(end = 4.dp)
                        .clip(CircleShape)
                        .background(MaterialTheme.colorScheme.error)
                        .size(6.dp),
            )
        }

    /**
     * Has no receiver, so it fits plain composable slots, as the edit and delete labels do.
     */
    internal val regenerateTitleLabel: @Composable () -> Unit =
        {
            Text(text = androidx.compose.ui.res.stringResource(R.string.chat_page_regenerate_title))
        }

    /**
     * Decorative, like the other icons here that pass a null description.
     */
    internal val editIcon: @Composable () -> Unit =
        {
            Icon(imageVector = Icons.Rounded.Edit, contentDescription = null)
        }

    internal val refreshIcon: @Composable () -> Unit =
        {
            Icon(imageVector = Icons.Rounded.Refresh, contentDescription = null)
        }

    /**
     * The delete label and the delete icon below are separate lambdas, so each can fill its own
     * text or icon slot.
     */
    internal val deleteLabel: @Composable () -> Unit =
        {
            Text(text = androidx.compose.ui.res.stringResource(R.string.chat_page_delete))
        }

    internal val deleteIcon: @Composable () -> Unit =
        {
            Icon(imageVector = Icons.Rounded.Delete, contentDescription = null)
        }

    /**
     * Unlike the other icons here, it sets a fixed "Pinned" description, because this mark carries
     * meaning on its own; it is sized to 12dp and tinted with the primary color.
     */
    internal val pinnedMark: @Composable AnimatedVisibilityScope.() -> Unit =
        {
            Icon(
                imageVector = Icons.Rounded.PushPin,
                contentDescription = "Pinned",
                modifier = Modifier.size(12.dp),
                tint = MaterialTheme.colorScheme.primary,
            )
        }

    /**
     * A Box has no description by default, so semantics adds "Loading". The 4dp dot has no
     * padding, unlike the 6dp red dot.
     */
    internal val loadingDot: @Composable AnimatedVisibilityScope.() -> Unit =
        {
            Box(
                modifier =
                    Modifier
                        .clip(CircleShape)
                        .background(MaterialTheme.extendColors.green6)
                        .size(4.dp)
                        .semantics { contentDescription = "Loading" },
            )
        }

    /**
     * Paired with the memory icon below as text and icon slot content.
     */
    internal val consolidateLabel: @Composable () -> Unit =
        {
            Text(text = androidx.compose.ui.res.stringResource(R.string.chat_page_consolidate))
        }

    internal val memoryIcon: @Composable () -> Unit =
        {
            Icon(imageVector = Icons.Rounded.Memory, contentDescription = null)
        }

    /**
     * Shows the same string as editTitleLabel but is a separate instance of the same type.
     */
    internal val secondEditTitleLabel: @Composable () -> Unit =
        {
            Text(text = androidx.compose.ui.res.stringResource(R.string.chat_page_edit_title))
        }

    /**
     * Same PushPin image as the pinned mark, but decorative and with default size and tint.
     */
    internal val pinIcon: @Composable () -> Unit =
        {
            Icon(imageVector = Icons.Rounded.PushPin, contentDescription = null)
        }

}
