package me.quanebex.rikkahub.data.planner

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import java.io.File
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Date
import java.util.Locale
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlin.io.encoding.Base64
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import me.quanebex.rikkahub.core.data.db.DbTransactionRunner
import me.quanebex.rikkahub.core.data.db.dao.ScheduleDAO
import me.quanebex.rikkahub.core.data.db.dao.ScheduleEventDAO
import me.quanebex.rikkahub.core.data.db.entity.ScheduleEntity
import me.quanebex.rikkahub.core.data.db.entity.ScheduleEventEntity

class PlannerFacade(
    internal val context: Context,
    private val scheduleDAO: ScheduleDAO,
    internal val scheduleEventDAO: ScheduleEventDAO,
    private val transactionRunner: DbTransactionRunner,
) {

    /**
     * A single renderer instance is reused for every export from this facade.
     */
    internal val renderer = PlannerMarkdownPdfRenderer()

    /** 草案存储：key=draftId，save 后移除。 */
    private val pendingDrafts = ConcurrentHashMap<String, PlannerDraft>()

    companion object {
        private const val PDF_DIR = "planner_exports"
        private const val PREVIEW_DIR = "planner_previews"
        /** 只插入不保存的草案不会清理，由总量上限兜底。 */
        private const val MAX_PENDING_DRAFTS = 20
        // Counts days including the start day, so the last allowed day is start plus 30.
        private const val MAX_QUERY_DAYS = 31L
    }

    /**
     * 查询 [start, end] 日期范围（含端点）内的已安排日程，按天排序。
     * - 起点解析失败回退为今天，终点解析失败回退为起点。
     * - 跨度超过 [MAX_QUERY_DAYS] 天自动截断。
     */
    suspend fun queryEvents(startDateText: String?, endDateText: String?): PlannerQueryResult {
        // A blank or unparsable start means today, and a missing end gives a single-day query on
        // the start date.
        val today = LocalDate.now()
        val parsedStart = PlannerDraftValidator.parseDate(startDateText) ?: today
        val parsedEnd = PlannerDraftValidator.parseDate(endDateText) ?: parsedStart
        // 输入方向写反自动纠正，不报错
        val (start, requestedEnd) = if (parsedEnd.isBefore(parsedStart)) {
            parsedEnd to parsedStart
        } else {
            parsedStart to parsedEnd
        }
        // Clips the span. For example, a request covering 40 days ends on day 31 of the range, and
        // rangeTruncated is then reported as true.
        val end = run {
            val max = start.plusDays(MAX_QUERY_DAYS - 1)
            if (requestedEnd.isAfter(max)) max else requestedEnd
        }

        // 名称解析用一次全量 snapshot 构建 map
        val titleById = scheduleDAO.getAllSchedules().first().associateBy { it.id }

        // Runs one DAO query per day in order, so the results come out sorted by day. Events whose
        // task is missing from the snapshot are dropped silently.
        val events = buildList {
            var d = start
            while (!d.isAfter(end)) {
                val dayEpoch = d.toEpochDay()
                scheduleEventDAO.getEventsForDate(dayEpoch).forEach { event ->
                    val task = titleById[event.taskId] ?: return@forEach
                    add(
                        PlannerEventInfo(
                            eventId = event.id,
                            taskId = event.taskId,
                            taskTitle = task.title,
                            date = d.format(DateTimeFormatter.ISO_LOCAL_DATE),
                            startMinute = event.startTime,
                            endMinute = event.endTime,
                            isCompleted = task.isCompleted,
                            category = event.category,
                        )
                    )
                }
                d = d.plusDays(1)
            }
        }

        // rangeTruncated can only be true when the clipping above changed the end, because
        // otherwise end equals requestedEnd.
        return PlannerQueryResult(
            startDate = start.format(DateTimeFormatter.ISO_LOCAL_DATE),
            endDate = end.format(DateTimeFormatter.ISO_LOCAL_DATE),
            events = events,
            clamped = requestedEnd.isAfter(end),
        )
    }

    /** 返回 [now] 时刻正在进行的日程。 */
    suspend fun currentOngoingEvents(now: LocalDateTime = LocalDateTime.now()): List<PlannerEventInfo> {
        val date = now.toLocalDate().format(DateTimeFormatter.ISO_LOCAL_DATE)
        // Minute of day, so 14:30 becomes 870. The filter includes the start minute and excludes
        // the end minute, so an event running from 840 to 870 is no longer ongoing at 870.
        val minute = now.hour * 60 + now.minute
        return queryEvents(date, date).events.filter {
            it.startMinute <= minute && it.endMinute > minute
        }
    }

    /** 全量已安排待办 ID 集合。 */
    suspend fun scheduledTaskIds(): Set<Long> =
        scheduleEventDAO.observeScheduledTaskIds().first().toSet()

    // ========== 冲突检测 & 草案创建 ==========

    /**
     * 构建草案：校验每条事项的时间格式、待办归属，检测「与已有日程冲突」和「草案内部互相冲突」。
     * 失败事项放进 errors、冲突放进 warnings，不阻断其他事项；items 为空时不生成 draftId。
     *
     * [item.eventId] 非 null 表示修改已有日程：
     * - 检测冲突时排除该事件自身（否则"延后 10 分钟"永远被判定与自己原时段重叠）；
     * - 保存时修改原日程时间，待办不变；
     * - 不支持跨待办重排。
     */
    suspend fun createDraft(rawItems: List<PlannerDraftValidator.ItemInput>): PlannerDraftResult {
        // An empty input fails before any DAO access and returns no draftId.
        if (rawItems.isEmpty()) {
            return PlannerDraftResult(false, null, emptyList(), emptyList(), listOf("草案为空"))
        }

        // One snapshot serves both task lookups and conflict titles for every item, so tasks
        // changed during the loop are not seen.
        val titleById = scheduleDAO.getAllSchedules().first().associateBy { it.id }
        // 现有日程缓存：date -> 事件列表，跨草案条目共享避免重复查询
        val existingByDate = HashMap<LocalDate, List<PlannerEventInfo>>()
        val errors = mutableListOf<String>()
        val warnings = mutableListOf<String>()
        val items = mutableListOf<PlannerDraftItem>()
        val parsedTimes = mutableListOf<PlannerDraftValidator.ParsedTime>()

        // Messages use 1-based ordinals that match the caller's list positions, including items
        // that were rejected.
        for ((index, raw) in rawItems.withIndex()) {
            val ordinal = index + 1
            val parsed = PlannerDraftValidator.parseTime(raw.date, raw.startTime, raw.endTime)
                ?: run {
                    errors += "第${ordinal}条：日期或时间格式无效（需要 yyyy-MM-dd 与 HH:mm，且结束晚于开始，结束最晚 23:59）"
                    continue
                }

            // 确定操作目标：eventId 有值 = 改期已有日程；否则 taskId = 新排程
            // excludeEventId：冲突检测时排除自身，防止"改期"永远被自己的旧位置卡住
            val excludeEventId: Long?
            val task: ScheduleEntity
            // Rescheduling path. The task always comes from the stored event, and a supplied
            // taskId only has to agree with it.
            if (raw.eventId != null) {
                val existingEvent = scheduleEventDAO.getEventById(raw.eventId)
                if (existingEvent == null) {
                    errors += "第${ordinal}条：要修改的日程 ${raw.eventId} 不存在（可先用 query 查询最新 event_id）"
                    continue
                }
                val resolved = titleById[existingEvent.taskId]
                if (resolved == null) {
                    errors += "第${ordinal}条：该日程关联的待办已不存在"
                    continue
                }
                // 一致性：不允许同时传不同 taskId（改日程无法换待办）
                if (raw.taskId != null && raw.taskId != existingEvent.taskId) {
                    errors += "第${ordinal}条：修改日程不支持更换关联待办（该日程属于「${resolved.title}」），请删除该日程后重新排程"
                    continue
                }
                excludeEventId = existingEvent.id
                task = resolved
            } else {
                // New-event path. A null taskId resolves to null and is reported as "not provided"
                // in the error text.
                val resolved = raw.taskId?.let { titleById[it] }
                if (resolved == null) {
                    errors += "第${ordinal}条：待办 ${raw.taskId ?: "(未提供)"} 不存在"
                    continue
                }
                excludeEventId = null
                task = resolved
            }

            // 与本条操作在同一天的现有日程
            val existingToday = existingByDate.getOrPut(parsed.date) {
                // Filled on the first item for each date and reused by later items on the same
                // date. Events whose task is gone are left out, so they never trigger warnings.
                scheduleEventDAO.getEventsForDate(parsed.date.toEpochDay()).mapNotNull { e ->
                    val t = titleById[e.taskId] ?: return@mapNotNull null
                    PlannerEventInfo(
                        eventId = e.id,
                        taskId = e.taskId,
                        taskTitle = t.title,
                        date = parsed.date.format(DateTimeFormatter.ISO_LOCAL_DATE),
                        startMinute = e.startTime,
                        endMinute = e.endTime,
                        isCompleted = t.isCompleted,
                        category = e.category,
                    )
                }
            }

            // 与已有日程冲突（修改场景排除自身）
            for (conflict in existingToday) {
                // Skips the event being moved. Without this, shifting an event by a few minutes
                // would always overlap its own old slot.
                if (excludeEventId != null && conflict.eventId == excludeEventId) continue
                // Overlap uses half-open intervals. A slot from 09:00 to 10:00 (600) and one from
                // 10:00 to 11:00 have 600 < 600 false, so touching slots do not warn.
                if (parsed.startMinute < conflict.endMinute && parsed.endMinute > conflict.startMinute) {
                    warnings += "「${task.title}」${parsed.date.format(DateTimeFormatter.ISO_LOCAL_DATE)} " +
                        "${formatMinutes(parsed.startMinute)}-${formatMinutes(parsed.endMinute)} " +
                        "与已有日程「${conflict.taskTitle}」${conflict.timeLabel()} 时间重叠"
                }
            }
            // 与草案内其他条目冲突
            for (other in parsedTimes) {
                // Compares only against earlier accepted items. Each overlapping pair is warned
                // once, under the later item, and different dates never clash.
                if (other.date == parsed.date &&
                    parsed.startMinute < other.endMinute && parsed.endMinute > other.startMinute
                ) {
                    warnings += "「${task.title}」${parsed.date.format(DateTimeFormatter.ISO_LOCAL_DATE)} " +
                        "${formatMinutes(parsed.startMinute)}-${formatMinutes(parsed.endMinute)} " +
                        "与草案内其他条目（${formatMinutes(other.startMinute)}-${formatMinutes(other.endMinute)}）时间重叠"
                }
            }

            // An item is recorded only after it passes validation, so rejected items never cause
            // overlap warnings for later ones.
            parsedTimes += parsed
            // The category comes from the task, not from the existing event, even when an event is
            // being rescheduled.
            items += PlannerDraftItem(
                eventId = excludeEventId,
                taskId = task.id,
                taskTitle = task.title,
                date = parsed.date.format(DateTimeFormatter.ISO_LOCAL_DATE),
                startMinute = parsed.startMinute,
                endMinute = parsed.endMinute,
                category = task.category,
            )
        }

        // If every item failed, no draft is stored and the errors go back to the caller.
        if (items.isEmpty()) {
            return PlannerDraftResult(false, null, emptyList(), warnings, errors)
        }

        // The id is the first 8 hex characters of a random UUID.
        val draftId = UUID.randomUUID().toString().take(8)
        pendingDrafts[draftId] = PlannerDraft(draftId, items, System.currentTimeMillis())
        // Eviction runs after the insert, so the new draft counts toward the limit.
        evictStaleDrafts()
        return PlannerDraftResult(true, draftId, items, warnings, errors)
    }

    /**
     * 保存草案：先二次校验待办与原日程是否仍存在并检测与已有日程的重叠，再在事务内写入。
     *
     * 跳过或提示的原因分别记录（非阻断）：
     * - 待办已被删除、改期原日程已被删除 → warnings，该条目跳过
     * - 目标时段此刻与已有日程重叠 → conflicts，该条目仍保存
     */
    suspend fun saveDraft(draftId: String): PlannerSaveResult {
        // A missing id covers drafts that were already saved or are being saved, and drafts that
        // were evicted. The draft is taken out at once, so a second submit, even a concurrent one,
        // fails without writing anything.
        val draft = pendingDrafts.remove(draftId)
            ?: return PlannerSaveResult(
                false, emptyList(), emptyList(), emptyList(),
                "草案 $draftId 不存在或已保存（重复提交）",
            )

        // Takes a fresh snapshot, because tasks may have been deleted since the draft was created.
        val titleById = scheduleDAO.getAllSchedules().first().associateBy { it.id }
        val lateWarnings = mutableListOf<String>()
        val lateConflicts = mutableListOf<String>()
        val toSave = mutableListOf<PlannerDraftItem>()

        for (item in draft.items) {
            val task = titleById[item.taskId]
            if (task == null) {
                lateWarnings += "「${item.taskTitle}」(${item.taskId}) 已不存在，可能已被删除，该条目已跳过"
                continue
            }

            // 改日程类型：校验原日程是否还在；不在则跳过并警告
            if (item.eventId != null) {
                val existing = scheduleEventDAO.getEventById(item.eventId)
                if (existing == null) {
                    lateWarnings += "「${item.taskTitle}」的原日程已被删除，无法修改时间，该条目已跳过"
                    continue
                }
            }

            // 二次冲突校验：排除自身，每个重叠的已有日程各记一条
            scheduleEventDAO.getEventsForDate(LocalDate.parse(item.date).toEpochDay())
                .filter { existing -> item.eventId == null || existing.id != item.eventId }
                .filter { existing -> item.startMinute < existing.endTime && item.endMinute > existing.startTime }
                .forEach { blocker ->
                    val blockerTitle = titleById[blocker.taskId]?.title ?: "待办 ${blocker.taskId}"
                    // Conflicts are informational only: the item still reaches toSave. One message
                    // is added for each overlapping event.
                    lateConflicts += "「${item.taskTitle}」${item.date} " +
                        "${formatMinutes(item.startMinute)}-${formatMinutes(item.endMinute)} " +
                        "与已有日程「${blockerTitle}」${formatMinutes(blocker.startTime)}-${formatMinutes(blocker.endTime)} 时间重叠"
                }

            toSave += item
        }

        // The draft is discarded even when nothing could be saved, so a retry needs a new
        // createDraft call.
        if (toSave.isEmpty()) {
            return PlannerSaveResult(false, emptyList(), lateConflicts, lateWarnings, "草案中没有可保存的条目")
        }

        // All moves and inserts commit together. If the block throws, the draft is put back and
        // the exception propagates.
        val savedEvents = try {
            transactionRunner.runInTransaction {
                saveDraftSaved(toSave)
            }
        } catch (e: Throwable) {
            pendingDrafts[draftId] = draft
            throw e
        }

        // success is true when at least one event was saved, even if other items were skipped.
        val summary = if (savedEvents.isEmpty()) "所有条目均未能保存" else null
        return PlannerSaveResult(
            success = savedEvents.isNotEmpty(),
            saved = savedEvents,
            warnings = lateConflicts,
            errors = lateWarnings,
            error = summary,
        )
    }

    /**
     * Android 10+ 通过 MediaStore 写入公共 Downloads/Evolia/plans 目录。
     * 失败返回 null，不抛出。
     */
    internal fun exportToPublicDownloads(source: File, timestamp: String): Pair<String, Uri>? {
        // Versions below Android 10 get no public copy.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return null
        return runCatching {
            val fileName = "Evolia日计划_$timestamp.pdf"
            val relativePath = "${Environment.DIRECTORY_DOWNLOADS}/Evolia/plans"
            val values = ContentValues().apply {
                put(MediaStore.Downloads.DISPLAY_NAME, fileName)
                put(MediaStore.Downloads.MIME_TYPE, "application/pdf")
                put(MediaStore.Downloads.RELATIVE_PATH, relativePath)
                // IS_PENDING 1 keeps the entry hidden from other apps until the bytes are written
                // and the flag is cleared below.
                put(MediaStore.Downloads.IS_PENDING, 1)
            }
            val uri = context.contentResolver.insert(
                MediaStore.Downloads.EXTERNAL_CONTENT_URI,
                values,
            ) ?: return null
            // If no stream opens, the just-inserted row is deleted, and any failure of that delete
            // is ignored.
            val out = context.contentResolver.openOutputStream(uri)
                ?: run {
                    runCatching { context.contentResolver.delete(uri, null, null) }
                    return null
                }
            out.use { stream -> source.inputStream().use { it.copyTo(stream) } }
            val done = ContentValues().apply { put(MediaStore.Downloads.IS_PENDING, 0) }
            // Clearing IS_PENDING publishes the finished file.
            context.contentResolver.update(uri, done, null, null)
            fileName to uri
        }.getOrNull()
    }

    /** 超出 [MAX_PENDING_DRAFTS] 时丢弃最旧草案。 */
    private fun evictStaleDrafts() {
        // With 21 drafts, 21 − 20 = 1 oldest draft by createdAt is removed. Drafts that are never
        // saved are only ever cleared this way.
        if (pendingDrafts.size <= MAX_PENDING_DRAFTS) return
        pendingDrafts.entries
            .sortedBy { it.value.createdAt }
            .take(pendingDrafts.size - MAX_PENDING_DRAFTS)
            .forEach { pendingDrafts.remove(it.key) }
    }

    private fun formatMinutes(minute: Int): String {
        // Clamps to a single day, so 1500 shows as "23:59" and −5 shows as "00:00".
        val safe = minute.coerceIn(0, 23 * 60 + 59)
        val h = safe / 60
        val m = safe % 60
        return "%02d:%02d".format(h, m)
    }
}

/**
 * Base64.Default from kotlin.io.encoding requires this experimental opt-in.
 */
@OptIn(kotlin.io.encoding.ExperimentalEncodingApi::class)
private fun ByteArray.encodeBase64(): String = Base64.Default.encode(this)
