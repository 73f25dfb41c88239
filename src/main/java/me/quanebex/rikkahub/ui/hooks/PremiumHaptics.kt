/*
 * The app's haptic feedback. Components ask for a pattern by its feel (a light Tick, a Pop on a
 * press, a heavier Thud when something lands or locks, Success when a job is done) rather than for
 * a platform constant, and the whole app turns it off through the UI haptics setting.
 */
package me.quanebex.rikkahub.ui.hooks

import android.os.Build
import android.view.HapticFeedbackConstants
import android.view.View
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalView
import me.quanebex.rikkahub.common.ui.theme.LocalUIHapticsEnabled

enum class HapticPattern {
    Tick,
    Pop,
    Thud,
    Success,
}

/**
 * Plays [HapticPattern]s on the view it was made for. Safe to call from click handlers, drag
 * callbacks and coroutines; does nothing when [enabled] is false.
 */
class PremiumHaptics(
    private val view: View,
    private val enabled: Boolean,
) {
    fun perform(pattern: HapticPattern) {
        if (!enabled) return
        val constant = when (pattern) {
            HapticPattern.Tick -> HapticFeedbackConstants.CLOCK_TICK
            HapticPattern.Pop -> HapticFeedbackConstants.VIRTUAL_KEY
            HapticPattern.Thud -> HapticFeedbackConstants.LONG_PRESS
            HapticPattern.Success -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                HapticFeedbackConstants.CONFIRM
            } else {
                HapticFeedbackConstants.LONG_PRESS
            }
        }
        view.performHapticFeedback(constant)
    }

    /** A reorder drag picked the item up. */
    fun dragStartHaptics() = perform(HapticPattern.Pop)

    /** A reorder drag put the item down. */
    fun dragStopHaptics() = perform(HapticPattern.Thud)
}

/**
 * 获取触感反馈实例
 *
 * - 默认跟随 LocalUIHapticsEnabled（设置中的界面触感开关）
 * - 也可直接传入 enabled，例如 `rememberPremiumHaptics(settings.displaySetting.enableUIHaptics)`
 */
@Composable
fun rememberPremiumHaptics(enabled: Boolean = LocalUIHapticsEnabled.current): PremiumHaptics {
    val view = LocalView.current
    return remember(view, enabled) { PremiumHaptics(view, enabled) }
}
