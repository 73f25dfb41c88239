/*
 * Holds ready-made composable lambdas for a settings page: a back button, add and delete icons,
 * button and text-field labels, a help card listing text-styling markers, an empty-state card and
 * a preview section header. Each value is a plain property, so callers pass the same lambda
 * instance on every recomposition instead of building a new one. Two card lambdas read content
 * lambdas declared above them. Object properties initialize in declaration order, so those content
 * lambdas must stay above the cards that read them.
 */
package me.quanebex.rikkahub.ui.pages.setting

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.lazy.LazyItemScope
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
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import me.quanebex.rikkahub.R
import me.quanebex.rikkahub.ui.components.nav.BackButton
import me.quanebex.rikkahub.ui.theme.AppShapes
import me.quanebex.rikkahub.ui.theme.LocalDarkMode

/** Shared composable lambdas used by the RP optimizations settings page. */
internal object `ComposableSingletons$SettingRpOptimizationsPageKt` {
    internal val `lambda$1791923316`: @Composable () -> Unit = {
        BackButton()
    }

    /**
     * Takes its accessibility description from a string resource, so screen readers announce it in
     * the user's language.
     */
    internal val `lambda$-687183220`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Rounded.Add,
            contentDescription = stringResource(R.string.rp_opt_add_rule),
        )
    }

    /**
     * Help text for the styling feature. It is drawn inside a card by `lambda$-2067060581`, and
     * its ColumnScope receiver matches the content slot of Card.
     */
    internal val `lambda$83804941`: @Composable ColumnScope.() -> Unit = {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text(
                text = stringResource(R.string.rp_opt_custom_text_styling),
                style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold,
            )
            Text(
                text = stringResource(R.string.rp_opt_custom_text_styling_desc),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Text(
                text = stringResource(R.string.rp_opt_supported_patterns),
                style = MaterialTheme.typography.labelLarge, color = MaterialTheme.colorScheme.primary,
            )
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                // Each pair joins a literal marker with a localized label, and the list order is
                // the display order. The markers themselves are never translated, and the six
                // heading entries go from one `#` to six.
                val patterns = listOf(
                    "*" to stringResource(R.string.rp_opt_pattern_italic), "**" to stringResource(R.string.rp_opt_pattern_bold),
                    "~~" to stringResource(R.string.rp_opt_pattern_strikethrough), "`" to stringResource(R.string.rp_opt_pattern_inline_code),
                    "#" to stringResource(R.string.rp_opt_pattern_h1), "##" to stringResource(R.string.rp_opt_pattern_h2),
                    "###" to stringResource(R.string.rp_opt_pattern_h3), "####" to stringResource(R.string.rp_opt_pattern_h4),
                    "#####" to stringResource(R.string.rp_opt_pattern_h5), "######" to stringResource(R.string.rp_opt_pattern_h6),
                    ">" to stringResource(R.string.rp_opt_pattern_blockquote),
                )
                // Destructures each pair and emits one row per entry, so the eleven entries give
                // eleven rows spaced 4.dp apart.
                patterns.forEach { (pattern, label) ->
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                        // The marker is shown as a monospace chip. Because background comes before
                        // padding in the modifier chain, the rounded fill also covers the 6.dp by
                        // 2.dp padding around the text.
                        Text(
                            text = pattern,
                            style = MaterialTheme.typography.bodySmall, fontFamily = FontFamily.Monospace, color = MaterialTheme.colorScheme.onSurfaceVariant,
                            modifier = Modifier
                                .background(MaterialTheme.colorScheme.surfaceVariant, RoundedCornerShape(4.dp))
                                .padding(horizontal = 6.dp, vertical = 2.dp),
                        )
                        Text(
                            text = label,
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                }
            }
        }
    }

    /**
     * Picks surfaceContainerLow in dark mode and surfaceContainerHigh otherwise, read from
     * LocalDarkMode. This property reads `lambda$83804941` when it initializes, which is why that
     * value sits above it.
     */
    internal val `lambda$-2067060581`: @Composable LazyItemScope.() -> Unit = {
        val colors = CardDefaults.cardColors(containerColor = if (LocalDarkMode.current) MaterialTheme.colorScheme.surfaceContainerLow else MaterialTheme.colorScheme.surfaceContainerHigh)
        Card(shape = AppShapes.cardLarge, colors = colors,
            content = `lambda$83804941`,
        )
    }

    /**
     * Empty-state message: the Box takes the full width and centers the text, with 32.dp of
     * padding on every side.
     */
    internal val `lambda$720681000`: @Composable ColumnScope.() -> Unit = {
        Box(modifier = Modifier.fillMaxWidth().padding(32.dp), contentAlignment = Alignment.Center) {
            Text(
                text = stringResource(R.string.rp_opt_no_rules_yet),
                style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }

    /**
     * Uses the same color choice and shape as the help card, so the empty-state card and the help
     * card look alike in both themes.
     */
    internal val `lambda$757204022`: @Composable LazyItemScope.() -> Unit = {
        val colors = CardDefaults.cardColors(containerColor = if (LocalDarkMode.current) MaterialTheme.colorScheme.surfaceContainerLow else MaterialTheme.colorScheme.surfaceContainerHigh)
        Card(shape = AppShapes.cardLarge, colors = colors,
            content = `lambda$720681000`,
        )
    }

    /**
     * Its LazyItemScope receiver makes it a list item. The 8.dp spacer separates it from the item
     * above, and the 16.dp start padding indents the label.
     */
    internal val `lambda$-1287026707`: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.height(8.dp))
        Text(
            text = stringResource(R.string.fonts_page_preview_title),
            modifier = Modifier.padding(
                start = 16.dp,
            ),
            style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.primary,
        )
    }

    /**
     * The error tint marks the delete action as destructive.
     */
    internal val `lambda$-528502053`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Rounded.Delete,
            contentDescription = stringResource(R.string.delete),
            tint = MaterialTheme.colorScheme.error,
        )
    }

    /**
     * Its RowScope receiver lets it fill a content slot that lays out its children in a row.
     */
    internal val `lambda$-861533179`: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.save))
    }

    internal val `lambda$1032800707`: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.cancel))
    }

    /**
     * Label slot for the pattern input field.
     */
    internal val `lambda$585448941`: @Composable () -> Unit = {
        Text(text = stringResource(R.string.rp_opt_dialog_pattern_label))
    }

    /**
     * Placeholder slot for the pattern input field. It shows only hint text.
     */
    internal val `lambda$-1649595858`: @Composable () -> Unit = {
        Text(text = stringResource(R.string.rp_opt_dialog_pattern_placeholder))
    }

    internal val `lambda$920309014`: @Composable () -> Unit = {
        Text(text = stringResource(R.string.rp_opt_dialog_color_hex))
    }

    /**
     * Hint shown as a literal hex color, not taken from string resources, so it is the same in
     * every locale.
     */
    internal val `lambda$525905175`: @Composable () -> Unit = {
        Text(text = "#808080")
    }
}
