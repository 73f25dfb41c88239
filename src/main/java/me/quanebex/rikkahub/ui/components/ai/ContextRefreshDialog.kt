/*
 * Shows a confirmation dialog that estimates how much of a conversation's history a context
 * refresh would compress, then runs the supplied suspend refresh and reports how it went. One
 * remembered state value moves from CONFIRM to LOADING and then to SUCCESS or ERROR. The confirm
 * button, the dismiss button and the body of the AlertDialog each switch on that value through
 * their own AnimatedContent. The refresh runs in the composable's coroutine scope and fills
 * removedCount/savedTokens or errorMessage before it flips the state, so the next screen reads the
 * new values. Any stored episode summary for the conversation is loaded from the DAO in the
 * background and previewed on the confirm screen.
 */
package me.quanebex.rikkahub.ui.components.ai

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.CheckCircle
import androidx.compose.material.icons.rounded.Warning
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.LoadingIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import me.quanebex.ai.ui.UIMessagePart
import me.quanebex.rikkahub.R
import me.quanebex.rikkahub.core.data.db.dao.ChatEpisodeDAO
import me.quanebex.rikkahub.core.data.model.Conversation
import me.quanebex.rikkahub.service.ChatService
import me.quanebex.rikkahub.ui.theme.AppShapes
import me.quanebex.rikkahub.ui.theme.groupContainerColor
import org.koin.compose.currentKoinScope

/**
 * Context 刷新确认对话框
 *
 * 显示将被压缩的对话条数和预计节省的 token 数量，
 * 用户确认或取消后再执行。
 */
@Composable
fun ContextRefreshDialog(
    conversation: Conversation,
    onRefresh: suspend () -> ChatService.ContextRefreshResult,
    onDismiss: () -> Unit
) {
    // The DAO is resolved from the current Koin scope and remembered with that scope as its key.
    // The lookup therefore runs once per scope, not on every recomposition.
    val koin = currentKoinScope()
    val chatEpisodeDAO: ChatEpisodeDAO = remember(koin) { koin.get() }
    // This scope belongs to the composition, so a refresh launched from it is cancelled if the
    // dialog leaves composition.
    val scope = rememberCoroutineScope()

    // Every slot of the dialog reads this value. It starts at CONFIRM, and only the confirm
    // button's click handler moves it forward.
    var refreshState by remember { mutableStateOf(RefreshDialogState.CONFIRM) }
    var errorMessage by remember { mutableStateOf<String?>(null) }
    // Written only from a Success result. It stays 0 on the error path.
    var removedCount by remember { mutableIntStateOf(0) }
    // Stays 0 unless a Success result reports tokens, and 0 hides the saved-tokens line on the
    // success screen.
    var savedTokens by remember { mutableIntStateOf(0) }

    // 获取聊天总结内容
    val episodeSummary by produceState<String?>(null, conversation.id) {
        // produceState starts with null and reruns whenever conversation.id changes. The summary
        // block stays hidden until the lookup, keyed by the id as a string, returns content. A
        // missing episode leaves the value null.
        value = chatEpisodeDAO.getEpisodeByConversationId(conversation.id.toString())?.content
    }

    // Outside taps and back presses are ignored while LOADING, so the dialog cannot close in the
    // middle of a refresh. In every other state they go straight to onDismiss.
    AlertDialog(
        onDismissRequest = {
            if (refreshState != RefreshDialogState.LOADING) onDismiss()
        },
        confirmButton = {
            AnimatedContent(
                targetState = refreshState,
                transitionSpec = {
                    fadeIn(
                        spring(
                            dampingRatio = Spring.DampingRatioNoBouncy,
                            stiffness = Spring.StiffnessLow
                        )
                    ) togetherWith fadeOut(
                        spring(
                            dampingRatio = Spring.DampingRatioNoBouncy,
                            stiffness = Spring.StiffnessLow
                        )
                    )
                },
                label = "button_anim"
            ) { state ->
                when (state) {
                    RefreshDialogState.CONFIRM -> {
                        // The state is set to LOADING before the coroutine starts, which swaps
                        // this button out at once so it cannot be pressed a second time.
                        Button(
                            onClick = {
                                refreshState = RefreshDialogState.LOADING
                                scope.launch {
                                    try {
                                        // Suspends until the caller's refresh finishes. The when
                                        // below handles both result kinds the sealed result can
                                        // take.
                                        val result = onRefresh()
                                        when (result) {
                                            is ChatService.ContextRefreshResult.Success -> {
                                                // The counts are stored before the state changes to
                                                // SUCCESS, so the success screen composes with the
                                                // values from this result.
                                                removedCount = result.removedCount
                                                savedTokens = result.savedTokens
                                                refreshState = RefreshDialogState.SUCCESS
                                            }

                                            is ChatService.ContextRefreshResult.Error -> {
                                                // The message is stored before the state changes to
                                                // ERROR, so the error screen shows this result's
                                                // text.
                                                errorMessage = result.message
                                                refreshState = RefreshDialogState.ERROR
                                            }
                                        }
                                    } catch (e: Exception) {
                                        // Exceptions thrown by onRefresh also lead to the ERROR
                                        // screen. An exception without a message shows "Unknown
                                        // error".
                                        errorMessage = e.message ?: "Unknown error"
                                        refreshState = RefreshDialogState.ERROR
                                    }
                                }
                            },
                            colors = ButtonDefaults.buttonColors(
                                containerColor = MaterialTheme.colorScheme.primary
                            )
                        ) {
                            Text(stringResource(R.string.context_refresh_confirm_button))
                        }
                    }

                    // Both end states offer a single button, and it only closes the dialog through
                    // onDismiss.
                    RefreshDialogState.SUCCESS, RefreshDialogState.ERROR -> {
                        Button(onClick = onDismiss) {
                            Text(stringResource(R.string.context_refresh_done_button))
                        }
                    }

                    RefreshDialogState.LOADING -> {
                        // 加载中不显示按钮
                        Spacer(modifier = Modifier.width(1.dp))
                    }
                }
            }
        },
        modifier = Modifier.padding(horizontal = 24.dp),
        dismissButton = {
            AnimatedContent(
                targetState = refreshState == RefreshDialogState.CONFIRM,
                transitionSpec = {
                    fadeIn(
                        spring(
                            dampingRatio = Spring.DampingRatioNoBouncy,
                            stiffness = Spring.StiffnessLow
                        )
                    ) togetherWith fadeOut(
                        spring(
                            dampingRatio = Spring.DampingRatioNoBouncy,
                            stiffness = Spring.StiffnessLow
                        )
                    )
                },
                label = "dismiss_anim"
            ) { isConfirmState ->
                if (isConfirmState) {
                    // Cancel appears only in CONFIRM. Once the refresh starts, this slot holds the
                    // placeholder below.
                    OutlinedButton(onClick = onDismiss) {
                        Text(stringResource(R.string.context_refresh_cancel_button))
                    }
                } else {
                    // A one-dp spacer fills the dismiss slot in place of a button for every state
                    // other than CONFIRM.
                    Spacer(modifier = Modifier.width(1.dp))
                }
            }
        },
        title = {
            AnimatedContent(
                targetState = refreshState,
                transitionSpec = {
                    fadeIn(
                        spring(
                            dampingRatio = Spring.DampingRatioNoBouncy,
                            stiffness = Spring.StiffnessLow
                        )
                    ) + scaleIn(
                        initialScale = 0.95f,
                        animationSpec = spring(
                            dampingRatio = Spring.DampingRatioNoBouncy,
                            stiffness = Spring.StiffnessLow
                        )
                    ) togetherWith fadeOut(
                        spring(
                            dampingRatio = Spring.DampingRatioNoBouncy,
                            stiffness = Spring.StiffnessLow
                        )
                    ) + scaleOut(
                        targetScale = 0.95f,
                        animationSpec = spring(
                            dampingRatio = Spring.DampingRatioNoBouncy,
                            stiffness = Spring.StiffnessLow
                        )
                    )
                },
                label = "title_anim",
                content = ComposableSingletonsContextRefreshDialogKt.refreshStateTitle,
            )
        },
        text = {
            AnimatedContent(
                targetState = refreshState,
                transitionSpec = {
                    fadeIn(
                        spring(
                            dampingRatio = Spring.DampingRatioNoBouncy,
                            stiffness = Spring.StiffnessLow
                        )
                    ) + scaleIn(
                        initialScale = 0.95f,
                        animationSpec = spring(
                            dampingRatio = Spring.DampingRatioNoBouncy,
                            stiffness = Spring.StiffnessLow
                        )
                    ) togetherWith fadeOut(
                        spring(
                            dampingRatio = Spring.DampingRatioNoBouncy,
                            stiffness = Spring.StiffnessLow
                        )
                    ) + scaleOut(
                        targetScale = 0.95f,
                        animationSpec = spring(
                            dampingRatio = Spring.DampingRatioNoBouncy,
                            stiffness = Spring.StiffnessLow
                        )
                    )
                },
                label = "content_anim"
            ) { state ->
                when (state) {
                    RefreshDialogState.CONFIRM -> {
                        Column(
                            verticalArrangement = Arrangement.spacedBy(12.dp),
                            horizontalAlignment = Alignment.Start
                        ) {
                            Text(
                                text = stringResource(R.string.context_refresh_confirm_message),
                                style = MaterialTheme.typography.bodyMedium,
                                color = MaterialTheme.colorScheme.onSurfaceVariant
                            )

                            // 预计算压缩条数和节省 tokens
                            val msgCount = conversation.currentMessages.size
                            // The code treats this as the index of the last message already
                            // summarized. The next message becomes the start of the range, and a
                            // value outside 0 until msgCount, such as -1, counts as nothing
                            // summarized yet.
                            val summarizedUpTo = conversation.contextSummaryUpToIndex
                            // The last two messages are never counted. For example, with 10
                            // messages the range ends at index 7, and the coercion keeps the end
                            // from going negative.
                            val lastIndexToCompress = (msgCount - 3).coerceAtLeast(0)
                            // Example: with 10 messages and summarizedUpTo 4, startIdx is 5,
                            // giving the range 5..7. With summarizedUpTo -1 or 10, startIdx is 0
                            // and the range is 0..7.
                            val startIdx = if (summarizedUpTo in 0..<msgCount) {
                                (summarizedUpTo + 1).coerceAtMost(msgCount)
                            } else {
                                0
                            }
                            // The range is inclusive, so 5..7 gives 3 and 0..7 gives 8. It is 0
                            // when the start passes the end, as with 10 messages and
                            // summarizedUpTo 8, where startIdx 9 is greater than 7.
                            val compressCount = if (startIdx <= lastIndexToCompress) lastIndexToCompress - startIdx + 1 else 0
                            // The same inclusive range is summed, with the guard keeping subList
                            // in bounds. A rough count is taken for each part: text length divided
                            // by 4 (integer division) or a flat 50 otherwise. One message with 400
                            // characters of text and one image comes to 100 + 50 = 150.
                            val estimatedTokens = if (startIdx <= lastIndexToCompress && lastIndexToCompress < conversation.currentMessages.size) {
                                // The subList end is exclusive, so it is lastIndexToCompress + 1,
                                // capped at the list size.
                                conversation.currentMessages.subList(startIdx, (lastIndexToCompress + 1).coerceAtMost(conversation.currentMessages.size))
                                    .sumOf { msg ->
                                        msg.parts.sumOf { part ->
                                            when (part) {
                                                is UIMessagePart.Text -> part.text.length / 4
                                                // 非文本部分使用一个通用估算值
                                                else -> 50
                                            }
                                        }
                                    }
                            } else 0

                            // 动态显示实际的压缩条数
                            Text(
                                text = "$compressCount 条消息将被压缩，节省大约 $estimatedTokens tokens",
                                style = MaterialTheme.typography.bodyMedium,
                                fontWeight = FontWeight.Medium,
                                color = MaterialTheme.colorScheme.onSurface
                            )

                            // 显示当前总结内容
                            if (!episodeSummary.isNullOrBlank()) {
                                // The heading and the preview appear only when the loaded summary
                                // is neither null nor blank, which also hides them while the DAO
                                // lookup is still pending.
                                Text(
                                    text = "当前已总结内容：",
                                    style = MaterialTheme.typography.labelMedium,
                                    color = MaterialTheme.colorScheme.primary,
                                    fontWeight = FontWeight.Medium
                                )
                                // Shows the first 100 characters and adds "..." only when the
                                // summary is longer. A 250-character summary shows 100 characters
                                // and an ellipsis, while an 80-character one shows in full.
                                Text(
                                    text = (episodeSummary?.take(100) ?: "") + if ((episodeSummary?.length ?: 0) > 100) "..." else "",
                                    style = MaterialTheme.typography.bodySmall,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    maxLines = 6
                                )
                            }
                        }
                    }

                    // The success screen reads removedCount and savedTokens, which were set by the
                    // same Success branch just before the state changed.
                    RefreshDialogState.SUCCESS -> {
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(vertical = 16.dp, horizontal = 0.dp),
                            verticalArrangement = Arrangement.spacedBy(12.dp),
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            Icon(
                                imageVector = Icons.Rounded.CheckCircle,
                                contentDescription = null,
                                tint = MaterialTheme.colorScheme.primary,
                                modifier = Modifier.size(48.dp)
                            )
                            // removedCount is passed as the format argument of the string
                            // resource.
                            Text(
                                text = stringResource(
                                    R.string.context_refresh_cleaned,
                                    removedCount
                                ),
                                style = MaterialTheme.typography.bodyMedium,
                                textAlign = TextAlign.Center
                            )
                            // The token line is shown only for a positive count, so a Success
                            // result that reports 0 saved tokens shows only the removed-count
                            // text.
                            if (savedTokens > 0) {
                                Text(
                                    text = "~$savedTokens tokens saved",
                                    style = MaterialTheme.typography.bodySmall,
                                    color = MaterialTheme.colorScheme.primary,
                                    textAlign = TextAlign.Center
                                )
                            }
                        }
                    }

                    // The error screen is reached from either an Error result or a thrown
                    // exception.
                    RefreshDialogState.ERROR -> {
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(vertical = 16.dp, horizontal = 0.dp),
                            verticalArrangement = Arrangement.spacedBy(12.dp),
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            Icon(
                                imageVector = Icons.Rounded.Warning,
                                contentDescription = null,
                                tint = MaterialTheme.colorScheme.error,
                                modifier = Modifier.size(48.dp)
                            )
                            // The resource string is used only when errorMessage is still null
                            // when this screen composes.
                            Text(
                                text = errorMessage ?: stringResource(R.string.context_refresh_no_summarizer),
                                style = MaterialTheme.typography.bodyMedium,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                textAlign = TextAlign.Center
                            )
                        }
                    }

                    // No buttons appear while this screen is up, because both button slots show
                    // spacers in LOADING, and outside dismissal is blocked as well.
                    RefreshDialogState.LOADING -> {
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(vertical = 32.dp, horizontal = 0.dp),
                            verticalArrangement = Arrangement.spacedBy(16.dp),
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            // The indicator is shown until onRefresh returns or throws, since
                            // nothing else moves the state out of LOADING.
                            LoadingIndicator()
                            Text(
                                text = stringResource(R.string.context_refresh_loading),
                                style = MaterialTheme.typography.bodyMedium,
                                color = MaterialTheme.colorScheme.onSurfaceVariant
                            )
                        }
                    }
                }
            }
        },
        containerColor = groupContainerColor(),
        shape = AppShapes.dialog,
        titleContentColor = MaterialTheme.colorScheme.onSurface,
        textContentColor = MaterialTheme.colorScheme.onSurfaceVariant
    )
}
