/*
 * Picks how much a model may think before it answers: off, automatic, or a light, medium or heavy
 * token budget. The file is not named ReasoningPicker.kt so that its compiled singletons do not
 * clash with the hand-written ComposableSingletons$ReasoningPickerKt, whose icons it uses.
 */
package me.quanebex.rikkahub.ui.components.ai

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ListItem
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import me.quanebex.rikkahub.R

/** Budgets offered, with their labels; -1 leaves it to the model, 0 turns thinking off. */
private val REASONING_LEVELS = listOf(
    Triple(0, R.string.reasoning_off, R.string.reasoning_off_desc),
    Triple(-1, R.string.reasoning_auto, R.string.reasoning_auto_desc),
    Triple(1024, R.string.reasoning_light, R.string.reasoning_light_desc),
    Triple(16_000, R.string.reasoning_medium, R.string.reasoning_medium_desc),
    Triple(32_000, R.string.reasoning_heavy, R.string.reasoning_heavy_desc),
)

@Composable
fun ReasoningPicker(
    reasoningTokens: Int,
    onDismissRequest: () -> Unit,
    onUpdateReasoningTokens: (Int) -> Unit,
) {
    val icons = listOf(
        `ComposableSingletons$ReasoningPickerKt`.reasoningOffIcon,
        `ComposableSingletons$ReasoningPickerKt`.reasoningAutoIcon,
        `ComposableSingletons$ReasoningPickerKt`.reasoningLightIcon,
        `ComposableSingletons$ReasoningPickerKt`.reasoningMediumIcon,
        `ComposableSingletons$ReasoningPickerKt`.reasoningHeavyIcon,
    )
    ModalBottomSheet(onDismissRequest = onDismissRequest) {
        Column(Modifier.padding(bottom = 24.dp)) {
            REASONING_LEVELS.forEachIndexed { index, (budget, title, description) ->
                ListItem(
                    headlineContent = { Text(stringResource(title)) },
                    supportingContent = { Text(stringResource(description)) },
                    leadingContent = icons[index],
                    trailingContent = {
                        RadioButton(selected = reasoningTokens == budget, onClick = { onUpdateReasoningTokens(budget) })
                    },
                )
            }
        }
    }
}
