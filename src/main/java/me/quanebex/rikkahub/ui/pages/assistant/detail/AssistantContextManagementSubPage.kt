/*
 * Builds the assistant settings screen that controls what goes into the model's context: the user
 * profile, the time sense tool, lorebooks, message history, episodic summaries, diaries and
 * retained search results. Every switch or row tap builds an `Assistant.copy` with one field
 * changed and hands it to `onUpdate`, so the page holds no assistant state of its own and shows
 * whatever assistant the caller passes back in. Each slider keeps a local float that follows the
 * drag and writes to the assistant only when the drag ends. The local float resets whenever the
 * stored value changes. History and search-result counts of 0 are saved as null, which the page
 * labels as unlimited.
 */
package me.quanebex.rikkahub.ui.pages.assistant.detail

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.composables.icons.lucide.BookOpen
import com.composables.icons.lucide.Clock
import com.composables.icons.lucide.Lucide
import com.composables.icons.lucide.NotebookPen
import com.composables.icons.lucide.Sparkles
import com.composables.icons.lucide.User
import kotlin.math.roundToInt
import me.quanebex.rikkahub.R
import me.quanebex.rikkahub.core.data.model.Assistant
import me.quanebex.rikkahub.core.data.model.LocalToolOption
import me.quanebex.rikkahub.ui.components.ui.HapticSwitch
import me.quanebex.rikkahub.ui.pages.setting.components.SettingGroupItem
import me.quanebex.rikkahub.ui.pages.setting.components.SettingsGroup
import me.quanebex.rikkahub.ui.theme.AppShapes
import me.quanebex.rikkahub.ui.theme.groupContainerColor

/**
 * Stateless apart from the slider drafts: `assistant` is read fresh on every recomposition, and
 * both navigation callbacks are simply forwarded to a row or to the warning banner.
 */
@Composable
fun AssistantContextManagementSubPage(
    assistant: Assistant,
    onUpdate: (Assistant) -> Unit,
    onNavigateToLorebooks: () -> Unit,
    onNavigateToModels: () -> Unit,
) {
    // The groups can be taller than the screen, so the whole column scrolls. Zero spacing leaves
    // any gaps to the groups themselves.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(0.dp),
        horizontalAlignment = Alignment.Start,
    ) {

        SettingsGroup(title = stringResource(R.string.setting_user_profile)) {
            // The switch and a tap on the whole row both flip `includeUserProfile`. The switch
            // uses the state it reports, while the row negates the current value.
            SettingGroupItem(
                title = stringResource(R.string.assistant_memory_include_user_profile),
                description = stringResource(R.string.assistant_memory_include_user_profile_desc),
                icon = {
                    Icon(Lucide.User, contentDescription = null)
                },
                trailing = {
                    HapticSwitch(
                        checked = assistant.includeUserProfile,
                        onCheckedChange = { onUpdate(assistant.copy(includeUserProfile = it)) }
                    )
                },
                onClick = {
                    onUpdate(assistant.copy(includeUserProfile = !assistant.includeUserProfile))
                }
            )
            // Time sense is not a flag but membership of `LocalToolOption.TimeSense` in
            // `localTools`, added with `+` and removed with `-` to build a new collection for the
            // copy.
            SettingGroupItem(
                title = stringResource(R.string.local_tool_time_sense),
                description = stringResource(R.string.local_tool_time_sense_desc),
                icon = {
                    Icon(Lucide.Clock, contentDescription = null)
                },
                trailing = {
                    HapticSwitch(
                        checked = assistant.localTools.contains(LocalToolOption.TimeSense),
                        onCheckedChange = {
                            val newTools = if (it) {
                                assistant.localTools + LocalToolOption.TimeSense
                            } else {
                                assistant.localTools - LocalToolOption.TimeSense
                            }
                            onUpdate(assistant.copy(localTools = newTools))
                        }
                    )
                },
                onClick = {
                    val newTools = if (!assistant.localTools.contains(LocalToolOption.TimeSense)) {
                         assistant.localTools + LocalToolOption.TimeSense
                    } else {
                        assistant.localTools - LocalToolOption.TimeSense
                    }
                    onUpdate(assistant.copy(localTools = newTools))
                },
            )
        }

        // Holds only a navigation row with no switch; lorebook selection is edited on the screen
        // that `onNavigateToLorebooks` opens.
        SettingsGroup(title = stringResource(R.string.context_lorebooks_title)) {
            SettingGroupItem(
                title = stringResource(R.string.assistant_lorebooks_title),
                description = stringResource(R.string.context_lorebooks_desc),
                icon = {
                    Icon(Lucide.BookOpen, contentDescription = null)
                },
                onClick = onNavigateToLorebooks,
            )
        }

        SettingsGroup(title = stringResource(R.string.context_message_history_title)) {
            val maxMessages = assistant.maxHistoryMessages ?: 0
            // Keying `remember` on the stored value throws away the draft whenever the assistant's
            // limit changes, for example after this slider commits or another screen edits it.
            // Between those times only the drag moves the draft.
            val maxMessagesValue = remember(maxMessages) { mutableFloatStateOf(maxMessages.toFloat()) }
            // The title is chosen from the rounded draft, so it switches to the unlimited label
            // live during a drag. For example, a draft of 0.4 rounds to 0 and shows unlimited.
            val maxMessagesTitle = if (maxMessagesValue.floatValue.roundToInt() == 0) {
                stringResource(R.string.context_max_messages_unlimited)
            } else {
                stringResource(R.string.assistant_context_history_limit_title)
            }

            // At 0 the value text is empty, which makes `SliderSettingCard` skip the value line
            // and leaves only the unlimited title.
            SliderSettingCard(
                title = maxMessagesTitle,
                value = maxMessagesValue.floatValue,
                valueText = if (maxMessagesValue.floatValue.roundToInt() == 0) "" else stringResource(R.string.assistant_context_history_limit_value, maxMessagesValue.floatValue.roundToInt()),
                description = if (assistant.enableDetailMemory) {
                    stringResource(R.string.assistant_context_history_limit_desc)
                } else {
                    stringResource(R.string.context_max_messages_desc)
                },
                valueRange = 0f..100f,
                steps = 99,
                onValueChange = { maxMessagesValue.floatValue = it },
                onValueChangeFinished = {
                    val newValue = maxMessagesValue.floatValue.roundToInt()
                    onUpdate(
                        assistant.copy(
                            maxHistoryMessages = if (newValue == 0) {
                                // 0 is saved as null rather than 0, so an unlimited history has no
                                // numeric limit at all.
                                null
                            } else {
                                newValue
                            }
                        )
                    )
                }
            )

            // Detail memory needs a summarizer model; warn when none is set
            AnimatedVisibility(
                visible = assistant.enableDetailMemory && assistant.summarizerModelId == null,
                enter = fadeIn() + expandVertically(),
                exit = fadeOut() + shrinkVertically()
            ) {
                // Tapping the banner opens the model screen, where the missing summarizer can be
                // chosen.
                SummarizerWarningBanner(onClick = onNavigateToModels)
            }

            // Same toggle pattern as above for `enableContextRefresh`. This row has no icon.
            SettingGroupItem(
                title = stringResource(R.string.assistant_context_refresh_title),
                description = stringResource(R.string.assistant_context_refresh_desc),
                trailing = {
                    HapticSwitch(
                        checked = assistant.enableContextRefresh,
                        onCheckedChange = { onUpdate(assistant.copy(enableContextRefresh = it)) }
                    )
                },
                onClick = { onUpdate(assistant.copy(enableContextRefresh = !assistant.enableContextRefresh)) },
            )

            // The episodic summary slider exists only while context refresh is on. Turning refresh
            // off hides it but leaves `maxTemporarySummariesToInclude` unchanged.
            AnimatedVisibility(
                visible = assistant.enableContextRefresh,
                enter = fadeIn() + expandVertically(),
                exit = fadeOut() + shrinkVertically()
            ) {
                // This count is read without a null fallback and saved without mapping to null, so
                // 0 here is stored as a plain 0 and shown with a numeric label.
                val maxTempSummaries = assistant.maxTemporarySummariesToInclude
                // Keyed on the stored count so that a commit or an outside change resets the
                // draft. The draft is also created again each time the section re-enters
                // composition after being hidden.
                val maxTempSummariesValue = remember(assistant.maxTemporarySummariesToInclude) { mutableFloatStateOf(maxTempSummaries.toFloat()) }
                
                SliderSettingCard(
                    title = stringResource(R.string.assistant_context_episodic_limit_title),
                    value = maxTempSummariesValue.floatValue,
                    valueText = stringResource(R.string.assistant_context_episodic_limit_value, maxTempSummariesValue.floatValue.roundToInt()),
                    description = stringResource(R.string.assistant_context_episodic_limit_desc),
                    valueRange = 0f..20f,
                    steps = 19,
                    onValueChange = { maxTempSummariesValue.floatValue = it },
                    onValueChangeFinished = {
                        onUpdate(assistant.copy(maxTemporarySummariesToInclude = maxTempSummariesValue.floatValue.roundToInt()))
                    }
                )
            }
        }

        // Same switch and row pattern as above, for `includeDiariesInContext`.
        SettingsGroup(title = stringResource(R.string.discover_page_diary)) {
            SettingGroupItem(
                title = stringResource(R.string.assistant_context_include_diary_title),
                description = stringResource(R.string.assistant_context_include_diary_desc),
                icon = {
                    Icon(Lucide.NotebookPen, contentDescription = null)
                },
                trailing = {
                    HapticSwitch(
                        checked = assistant.includeDiariesInContext,
                        onCheckedChange = { onUpdate(assistant.copy(includeDiariesInContext = it)) }
                    )
                },
                onClick = {
                    onUpdate(
                        assistant.copy(
                            includeDiariesInContext = !assistant.includeDiariesInContext
                        )
                    )
                },
            )

            // The diary count slider is shown only while diaries are included, and hiding it keeps
            // the stored count.
            AnimatedVisibility(
                visible = assistant.includeDiariesInContext,
                enter = fadeIn() + expandVertically(),
                exit = fadeOut() + shrinkVertically(),
            ) {
                val maxDiaries = assistant.maxDiariesToInclude
                // Draft float keyed on the stored diary count, with the same reset behaviour as
                // the other sliders.
                val maxDiariesValue = remember(assistant.maxDiariesToInclude) { mutableFloatStateOf(maxDiaries.toFloat()) }

                SliderSettingCard(
                    title = stringResource(R.string.assistant_context_diaries_limit_title),
                    value = maxDiariesValue.floatValue,
                    valueText = stringResource(R.string.assistant_context_diaries_limit_value, maxDiariesValue.floatValue.roundToInt()),
                    description = stringResource(R.string.assistant_context_diaries_limit_desc),
                    valueRange = 1f..10f,
                    steps = 8,
                    onValueChange = { maxDiariesValue.floatValue = it },
                    onValueChangeFinished = {
                        onUpdate(
                            assistant.copy(
                                maxDiariesToInclude = maxDiariesValue.floatValue.roundToInt()
                            )
                        )
                    },
                )
            }
        }

        SettingsGroup(title = stringResource(R.string.context_search_results_title)) {
            // Same null-to-0 mapping as message history: a null `maxSearchResultsRetained` shows
            // as 0, which is labelled unlimited.
            val maxResults = assistant.maxSearchResultsRetained ?: 0
            val maxResultsValue = remember(maxResults) { mutableFloatStateOf(maxResults.toFloat()) }
            // The count is already in the title here, e.g. a draft of 12.0 gives the formatted
            // string with 12, so the card gets an empty `valueText` and shows no separate value
            // line.
            val maxResultsTitle = if (maxResultsValue.floatValue.roundToInt() == 0) {
                stringResource(R.string.context_max_search_results_unlimited)
            } else {
                stringResource(
                    R.string.context_max_search_results,
                    maxResultsValue.floatValue.roundToInt()
                )
            }

            SliderSettingCard(
                title = maxResultsTitle,
                value = maxResultsValue.floatValue,
                valueText = "",
                description = stringResource(R.string.context_max_search_results_desc),
                valueRange = 0f..50f,
                steps = 49,
                onValueChange = { maxResultsValue.floatValue = it },
                onValueChangeFinished = {
                    val newValue = maxResultsValue.floatValue.roundToInt()
                    onUpdate(
                        assistant.copy(
                            maxSearchResultsRetained = if (newValue == 0) {
                                null
                            } else {
                                newValue
                            }
                        )
                    )
                }
            )
        }

        // Extra space at the end of the scroll so the last card does not sit against the bottom
        // edge.
        Spacer(Modifier.height(32.dp))
    }
}

/**
 * A full-width card in error colours that acts as a button. It shows a fixed warning string and
 * calls `onClick` when tapped.
 */
@Composable
private fun SummarizerWarningBanner(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Surface(
        modifier = modifier.fillMaxWidth(),
        onClick = onClick,
        shape = AppShapes.listItemSmall,
        color = MaterialTheme.colorScheme.errorContainer,
    ) {
        Row(
            modifier = Modifier.padding(12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Icon(
                imageVector = Lucide.Sparkles,
                contentDescription = null,
                modifier = Modifier.size(24.dp),
                tint = MaterialTheme.colorScheme.error,
            )
            Text(
                text = stringResource(R.string.assistant_context_summarizer_warning),
                color = MaterialTheme.colorScheme.error,
                fontWeight = FontWeight.SemiBold,
            )
        }
    }
}

/**
 * A stateless slider card: the caller owns `value` and must feed `onValueChange` back into it or
 * the thumb will not move. `onValueChangeFinished` runs when the user releases the thumb, which is
 * where callers commit.
 */
@Composable
private fun SliderSettingCard(
    title: String,
    value: Float,
    valueText: String,
    description: String,
    onValueChange: (Float) -> Unit,
    onValueChangeFinished: () -> Unit,
    valueRange: ClosedFloatingPointRange<Float>,
    steps: Int,
) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = AppShapes.listItemSmall,
        color = groupContainerColor(),
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text(
                text = title,
                style = MaterialTheme.typography.titleMedium,
                color = MaterialTheme.colorScheme.onSurface,
            )

            // An empty `valueText` means "no value line", which callers use for the unlimited
            // state or when the title already holds the number.
            if (valueText.isNotEmpty()) {
                Text(
                    text = valueText,
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.primary,
                )
            }

            // `steps` counts only the stops between the two ends, so the slider has `steps + 2`
            // positions spread evenly across `valueRange`.
            Slider(
                value = value,
                onValueChange = onValueChange,
                valueRange = valueRange,
                steps = steps,
                onValueChangeFinished = onValueChangeFinished,
            )

            // The description sits under the slider in a smaller, muted style.
            Text(
                text = description,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}
