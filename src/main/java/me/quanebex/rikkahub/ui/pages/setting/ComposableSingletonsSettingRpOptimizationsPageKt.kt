/*
 * Holds the fixed pieces of a settings screen for text-styling rules as composable lambdas stored
 * in fields of one object, so each lambda instance is created once and shared by every call site.
 * None of them takes caller data: each reads only string resources, MaterialTheme values and, for
 * the two cards, LocalDarkMode. The card items wrap the matching content lambdas in a Card and are
 * LazyItemScope extensions, so they can be passed straight to a lazy list's item slot. The
 * RowScope labels fit button content slots, and the plain lambdas fit icon, label and placeholder
 * slots of buttons and text fields.
 */
package me.quanebex.rikkahub.ui.pages.setting

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import me.quanebex.rikkahub.R
import me.quanebex.rikkahub.ui.components.nav.BackButton
import me.quanebex.rikkahub.ui.theme.AppShapes
import me.quanebex.rikkahub.ui.theme.LocalDarkMode

/**
 * Fields are initialised once, when the object is first accessed, and every reference afterwards
 * returns that same lambda instance.
 */
object `ComposableSingletons$SettingRpOptimizationsPageKt` {
    internal val backButton: @Composable () -> Unit = {
        BackButton()
    }

    /**
     * The content description comes from a string resource, so accessibility services announce it
     * in the device language even though the icon has no visible text.
     */
    internal val addRuleIcon: @Composable () -> Unit = {
        Icon(
            Icons.Rounded.Add,
            contentDescription = stringResource(R.string.rp_opt_add_rule)
        )
    }

    /**
     * Uses a ColumnScope receiver because customStylingCardItem passes it as the Card's content.
     * The inner Column adds the 16dp padding and the 12dp gaps that the Card does not provide.
     */
    internal val customStylingCardContent: @Composable ColumnScope.() -> Unit = {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Text(
                text = stringResource(R.string.rp_opt_custom_text_styling),
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleMedium
            )
            Text(
                text = stringResource(R.string.rp_opt_custom_text_styling_desc),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium
            )
            Text(
                text = stringResource(R.string.rp_opt_supported_patterns),
                color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.labelLarge
            )
            // The pattern list is rebuilt and its strings are resolved on each composition of this
            // block. Headings run from one to six hash marks, and each count maps to its own
            // description string.
            Column(
                verticalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                // Each entry pairs a markup pattern with its description
                for ((pattern, example) in listOf(
                    "*" to stringResource(R.string.rp_opt_pattern_italic),
                    "**" to stringResource(R.string.rp_opt_pattern_bold),
                    "~~" to stringResource(R.string.rp_opt_pattern_strikethrough),
                    "`" to stringResource(R.string.rp_opt_pattern_inline_code),
                    "#" to stringResource(R.string.rp_opt_pattern_h1),
                    "##" to stringResource(R.string.rp_opt_pattern_h2),
                    "###" to stringResource(R.string.rp_opt_pattern_h3),
                    "####" to stringResource(R.string.rp_opt_pattern_h4),
                    "#####" to stringResource(R.string.rp_opt_pattern_h5),
                    "######" to stringResource(R.string.rp_opt_pattern_h6),
                    ">" to stringResource(R.string.rp_opt_pattern_blockquote)
                )) {
                    // Each row shows the raw pattern in a monospace chip, then its description 8dp
                    // to the right. Vertical centring lines the chip's padded box up with the
                    // description text.
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = pattern,
                            modifier = Modifier
                                .background(
                                    MaterialTheme.colorScheme.surfaceVariant,
                                    shape = RoundedCornerShape(4.dp)
                                )
                                .padding(
                                    horizontal = 6.dp,
                                    vertical = 2.dp
                                ),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            fontFamily = FontFamily.Monospace,
                            style = MaterialTheme.typography.bodySmall
                        )
                        Text(
                            text = example,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                }
            }
        }
    }

    /**
     * Dark mode picks surfaceContainerLow and light mode picks surfaceContainerHigh.
     * noRulesCardItem makes the same choice, so change both together to keep the two cards
     * matching.
     */
    internal val customStylingCardItem: @Composable LazyItemScope.() -> Unit = {
        Card(
            shape = AppShapes.cardLarge,
            colors = CardDefaults.cardColors(
                containerColor = if (LocalDarkMode.current) MaterialTheme.colorScheme.surfaceContainerLow
                else MaterialTheme.colorScheme.surfaceContainerHigh
            ),
            content = customStylingCardContent
        )
    }

    /**
     * fillMaxWidth combined with Center alignment keeps the message centred across the whole card,
     * whatever the length of the translated text.
     */
    internal val noRulesCardContent: @Composable ColumnScope.() -> Unit = {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(32.dp),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = stringResource(R.string.rp_opt_no_rules_yet),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium
            )
        }
    }

    internal val noRulesCardItem: @Composable LazyItemScope.() -> Unit = {
        Card(
            shape = AppShapes.cardLarge,
            colors = CardDefaults.cardColors(
                containerColor = if (LocalDarkMode.current) MaterialTheme.colorScheme.surfaceContainerLow
                else MaterialTheme.colorScheme.surfaceContainerHigh
            ),
            content = noRulesCardContent
        )
    }

    /**
     * The 8dp Spacer separates this label from the item above it. The 16dp start padding indents
     * the label from the list edge.
     */
    internal val previewTitleItem: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.height(8.dp))
        Text(
            text = stringResource(R.string.fonts_page_preview_title),
            modifier = Modifier.padding(start = 16.dp),
            color = MaterialTheme.colorScheme.primary,
            style = MaterialTheme.typography.labelMedium
        )
    }

    /**
     * The error tint marks the delete action as destructive.
     */
    internal val deleteIcon: @Composable () -> Unit = {
        Icon(
            Icons.Rounded.Delete,
            contentDescription = stringResource(R.string.delete),
            tint = MaterialTheme.colorScheme.error
        )
    }

    /**
     * The RowScope receiver matches the content slot of a Material button, so this label can be
     * passed to one directly.
     */
    internal val saveLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.save))
    }

    /**
     * Like saveLabel, this is typed for a button's RowScope content slot.
     */
    internal val cancelLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.cancel))
    }

    /**
     * The plain no-receiver type fits a text field's label slot, and the placeholder lambdas below
     * have the same type.
     */
    internal val patternLabel: @Composable () -> Unit = {
        Text(stringResource(R.string.rp_opt_dialog_pattern_label))
    }

    internal val patternPlaceholder: @Composable () -> Unit = {
        Text(stringResource(R.string.rp_opt_dialog_pattern_placeholder))
    }

    internal val colorHexLabel: @Composable () -> Unit = {
        Text(stringResource(R.string.rp_opt_dialog_color_hex))
    }

    /**
     * This is a literal rather than a string resource, so it stays the same in every locale. It
     * shows the expected format: a leading hash followed by six hex digits.
     */
    internal val colorHexPlaceholder: @Composable () -> Unit = {
        Text("#808080")
    }
}
