/*
 * Wraps a Material 3 floating action button so that every press plays the Pop haptic pattern
 * before the caller's click handler runs. It also chooses the container and content colours from
 * the variant, so all call sites share one shape and palette.
 */
package me.quanebex.rikkahub.common.ui.components

import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.FloatingActionButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import me.quanebex.rikkahub.ui.hooks.HapticPattern
import me.quanebex.rikkahub.ui.hooks.rememberPremiumHaptics
import me.quanebex.rikkahub.ui.theme.AppShapes

/**
 * 通用 Floating Action Button 封装
 *
 * 用法：
 * - 标准 Primary FAB: `AppFab(onClick = {}) { Icon(...) }`
 * - 次级 FAB（surface 灰）  : `AppFab(variant = FabVariant.Secondary, onClick = {}) { ... }`
 *
 * 注意：FAB 上的 contentColor / containerColor 由本组件统一接管，调用方不应覆盖
 */
@Composable
fun AppFab(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    variant: FabVariant = FabVariant.Primary,
    content: @Composable () -> Unit,
) {
    val haptics = rememberPremiumHaptics()
    // Keyed on both haptics and onClick, so the wrapped lambda is rebuilt when either changes and
    // never calls a stale handler; otherwise the same instance is reused across recompositions.
    val onClickWithHaptic = remember(haptics, onClick) {
        {
            // Feedback is triggered before onClick, so it starts as soon as the press registers.
            haptics.perform(HapticPattern.Pop)
            onClick()
        }
    }

    // Both whens are expressions over FabVariant and must be exhaustive, so a new variant will not
    // compile until it gets colours here and below.
    val containerColor = when (variant) {
        FabVariant.Primary -> FloatingActionButtonDefaults.containerColor
        FabVariant.Secondary -> MaterialTheme.colorScheme.surfaceContainerHigh
    }
    val contentColor = when (variant) {
        FabVariant.Primary -> MaterialTheme.colorScheme.onPrimaryContainer
        FabVariant.Secondary -> MaterialTheme.colorScheme.onSurface
    }

    FloatingActionButton(
        onClick = onClickWithHaptic,
        modifier = modifier,
        shape = AppShapes.cardLarge,
        containerColor = containerColor,
        contentColor = contentColor,
        content = content,
    )
}
