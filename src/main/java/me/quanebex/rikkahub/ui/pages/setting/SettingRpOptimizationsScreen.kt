/*
 * The role-play text colours: rules that give text inside a markup pattern (*, **, ~~, #, > ...)
 * its own colour, kept in displaySetting.rpStyleRules. A rule is added or edited in a dialog
 * (pattern and #RRGGBB colour), switched on or off, and deleted from its row. The page's fixed
 * pieces come from ComposableSingletons$SettingRpOptimizationsPageKt.
 */
package me.quanebex.rikkahub.ui.pages.setting

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import me.quanebex.rikkahub.R
import me.quanebex.rikkahub.data.datastore.RpStyleRule
import me.quanebex.rikkahub.ui.components.ui.HapticSwitch
import me.quanebex.rikkahub.ui.pages.setting.components.SettingGroupItem
import me.quanebex.rikkahub.ui.pages.setting.components.SettingsGroup
import org.koin.androidx.compose.koinViewModel
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.ui.Alignment

private val singletons = `ComposableSingletons$SettingRpOptimizationsPageKt`

/**
 * Changes are written at once, each as a whole new `rpStyleRules` list. Switching a rule on or off
 * and deleting it act straight from the row, and only adding or editing goes through the dialog.
 */
@Composable
fun SettingRpOptimizationsPage(vm: SettingVM = koinViewModel()) {
    val settings by vm.settings.collectAsStateWithLifecycle()
    val display = settings.displaySetting
    // The rules are shown in stored order, and every change below is built from this snapshot.
    val rules = display.rpStyleRules
    // The rule in the dialog; a rule not yet in the list is a new one.
    var editing by remember { mutableStateOf<RpStyleRule?>(null) }

    fun save(newRules: List<RpStyleRule>) =
        vm.updateSettings(settings.copy(displaySetting = display.copy(rpStyleRules = newRules)))

    SettingScaffold(
        title = stringResource(R.string.setting_display_rp_optimizations_title),
        navigationIcon = singletons.backButton,
        actions = { IconButton(onClick = { editing = RpStyleRule() }, content = singletons.addRuleIcon) },
    ) {
        item(content = singletons.customStylingCardItem)
        if (rules.isEmpty()) {
            item(content = singletons.noRulesCardItem)
        } else {
            item {
                SettingsGroup(title = "") {
                    // Each row shows the rule's pattern and hex text. The swatch is gray when the
                    // hex text does not parse.
                    rules.forEach { rule ->
                        SettingGroupItem(
                            title = rule.pattern,
                            description = rule.colorHex,
                            icon = { Box(Modifier.size(20.dp).background(parseHexColor(rule.colorHex) ?: Color.Gray, CircleShape)) },
                            trailing = {
                                Row(horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.CenterVertically) {
                                    // Changes only the `enabled` flag of the rule with this id,
                                    // and writes the whole list.
                                    HapticSwitch(
                                        checked = rule.enabled,
                                        onCheckedChange = { on -> save(rules.map { if (it.id == rule.id) it.copy(enabled = on) else it }) },
                                    )
                                    // Deletes at once, with no confirmation, matching the rule by
                                    // id.
                                    IconButton(
                                        onClick = { save(rules.filterNot { it.id == rule.id }) },
                                        content = singletons.deleteIcon,
                                    )
                                }
                            },
                            onClick = { editing = rule },
                        )
                    }
                }
            }
        }
    }

    // The drafts are keyed by `rule.id`, and `editing = null` takes the dialog out of composition.
    // Cancelling therefore discards edits, and the next opening starts from the stored values.
    editing?.let { rule ->
        var pattern by remember(rule.id) { mutableStateOf(rule.pattern) }
        var colorHex by remember(rule.id) { mutableStateOf(rule.colorHex) }
        // The pattern is checked before trimming, so " x " is accepted and saved as "x". The
        // colour is checked with `parseHexColor`, which trims on its own.
        val valid = pattern.isNotBlank() && parseHexColor(colorHex) != null
        // On confirm, a rule whose id is already in the list is replaced where it stands. Any
        // other rule, such as a fresh `RpStyleRule()` from the add button, is appended at the end.
        // Both fields are saved trimmed.
        AlertDialog(
            onDismissRequest = { editing = null },
            title = { androidx.compose.material3.Text(stringResource(R.string.setting_display_rp_optimizations_title)) },
            text = {
                Column {
                    OutlinedTextField(
                        value = pattern,
                        onValueChange = { pattern = it },
                        label = singletons.patternLabel,
                        placeholder = singletons.patternPlaceholder,
                        singleLine = true,
                    )
                    // The field is marked as an error while its text does not parse, and the
                    // confirm button stays disabled until it does.
                    OutlinedTextField(
                        value = colorHex,
                        onValueChange = { colorHex = it },
                        label = singletons.colorHexLabel,
                        placeholder = singletons.colorHexPlaceholder,
                        singleLine = true,
                        isError = parseHexColor(colorHex) == null,
                    )
                }
            },
            confirmButton = {
                TextButton(
                    enabled = valid,
                    onClick = {
                        val updated = rule.copy(pattern = pattern.trim(), colorHex = colorHex.trim())
                        save(if (rules.any { it.id == rule.id }) rules.map { if (it.id == rule.id) updated else it } else rules + updated)
                        editing = null
                    },
                    content = singletons.saveLabel,
                )
            },
            dismissButton = { TextButton(onClick = { editing = null }, content = singletons.cancelLabel) },
        )
    }
}

/** "#RRGGBB" (or "#AARRGGBB") as a colour; anything else gives null. */
internal fun parseHexColor(hex: String): Color? {
    // The leading "#" is optional, so "FF8000" and "#FF8000" parse to the same colour.
    val digits = hex.trim().removePrefix("#")
    // Only 6 digits (RRGGBB) or 8 digits (AARRGGBB) are accepted. "#FFF" or "#FFFFFFF" give null.
    if (digits.length != 6 && digits.length != 8) return null
    val value = digits.toLongOrNull(16) ?: return null
    // Six digits get a full alpha byte, so "FF8000" becomes 0xFFFF8000. Eight digits are used as
    // given, so "80FF0000" is red at about half opacity.
    return Color(if (digits.length == 6) value or 0xFF000000L else value)
}
