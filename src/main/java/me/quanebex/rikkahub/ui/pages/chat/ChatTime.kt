/*
 * The time label between chat turns: the time alone today, "Yesterday" and the time, then the
 * date without the year inside this year, with it before.
 */
package me.quanebex.rikkahub.ui.pages.chat

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import java.time.format.DateTimeFormatter
import kotlin.time.Clock
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toJavaLocalDateTime
import kotlinx.datetime.toLocalDateTime
import me.quanebex.rikkahub.R

@Composable
internal fun formatTime(time: LocalDateTime): String {
    val today = Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault()).date
    val javaTime = time.toJavaLocalDateTime()
    val clock = javaTime.format(DateTimeFormatter.ofPattern("HH:mm"))
    return when {
        time.date == today -> clock
        time.date.toEpochDays() == today.toEpochDays() - 1 -> stringResource(R.string.chat_page_yesterday) + " " + clock
        time.year == today.year -> javaTime.format(DateTimeFormatter.ofPattern(stringResource(R.string.chat_page_date_format_same_year)))
        else -> javaTime.format(DateTimeFormatter.ofPattern(stringResource(R.string.chat_page_date_format_different_year)))
    }
}
