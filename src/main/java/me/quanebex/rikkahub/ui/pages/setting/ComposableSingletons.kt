/*
 * Holds fixed pieces of composable UI: a back button, a search hint, dialog titles, confirm and
 * cancel labels, icons, a tag, a reset button body and a retry label. Each is built once as a
 * stored lambda and can be passed wherever a matching slot is expected. The text comes from
 * stringResource when the lambda runs, so it follows the current locale. The RowScope and
 * ColumnScope receivers limit each lambda to slots that supply that scope.
 */
package me.quanebex.rikkahub.ui.pages.setting

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Checklist
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import me.quanebex.rikkahub.R
import me.quanebex.rikkahub.ui.components.nav.BackButton

internal object `ComposableSingletons$SettingMcpToolDescPageKt` {

    internal val `lambda$_821935673`: @Composable () -> Unit = {
        BackButton()
    }

    internal val `lambda$_566007444`: @Composable () -> Unit = {
        Text(text = stringResource(R.string.mcp_tool_desc_search_hint))
    }

    /**
     * Plain confirm label; lambda$_1841206075 below is the version tinted with the error color.
     */
    internal val `lambda$_1402756424`: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.confirm))
    }

    /**
     * Three cancel lambdas with the same body (this one, lambda$_983031468 and lambda$_1557220537)
     * are kept as separate values, so changing one leaves the others as they are.
     */
    internal val `lambda$_1650724618`: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.cancel))
    }

    internal val `lambda$1707497489`: @Composable () -> Unit = {
        Text(text = stringResource(R.string.mcp_tool_desc_preview_title))
    }

    internal val `lambda$_983031468`: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.cancel))
    }

    internal val `lambda$_1967483943`: @Composable () -> Unit = {
        Text(text = stringResource(R.string.mcp_tool_desc_batch_preview_title))
    }

    /**
     * Uses the theme's error color, which sets this confirm apart from the plain one above.
     */
    internal val `lambda$_1841206075`: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.confirm),
            color = MaterialTheme.colorScheme.error
        )
    }

    internal val `lambda$_1557220537`: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.cancel))
    }

    internal val `lambda$_37228532`: @Composable () -> Unit = {
        Text(text = stringResource(R.string.mcp_tool_desc_reset_confirm_title))
    }

    internal val `lambda$_2042719411`: @Composable () -> Unit = {
        Text(text = stringResource(R.string.mcp_tool_desc_reset_confirm_text))
    }

    /**
     * The null content description means screen readers skip the icon, so the control that holds
     * it must say what it does.
     */
    internal val `lambda$532911504`: @Composable () -> Unit = {
        Icon(
            Icons.Rounded.Close,
            null
        )
    }

    internal val `lambda$1036853273`: @Composable () -> Unit = {
        Icon(
            Icons.Rounded.Checklist,
            null
        )
    }

    /**
     * Muted onSurfaceVariant color, bodySmall style and 12dp padding make this hint text secondary
     * to the content of its column.
     */
    internal val `lambda$_1038449113`: @Composable ColumnScope.() -> Unit = {
        Text(
            text = stringResource(R.string.mcp_tool_desc_page_hint),
            modifier = Modifier.padding(12.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall
        )
    }

    internal val `lambda$207120667`: @Composable () -> Unit = {
        Text(text = stringResource(R.string.mcp_tool_desc_server_all))
    }

    internal val `lambda$1737254012`: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.mcp_tool_desc_customized_tag),
            style = MaterialTheme.typography.labelSmall
        )
    }

    /**
     * A 16dp icon plus a 4dp spacer keeps the refresh glyph small and set slightly apart from the
     * label in the same row.
     */
    internal val `lambda$_1990629314`: @Composable RowScope.() -> Unit = {
        Icon(
            Icons.Rounded.Refresh,
            null,
            Modifier.size(16.dp)
        )
        Spacer(Modifier.width(4.dp))
        Text(text = stringResource(R.string.mcp_tool_desc_reset_btn))
    }

    internal val `lambda$_108758769`: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.mcp_tool_desc_batch_retry))
    }
}
