/*
 * Decides whether a day's diary entry should be created, skipped or resumed, where the next run
 * should start reading messages, and how those messages are packed into size-bounded chunks. The
 * decision functions look only at an entry's images, generationStatus and content. Chunking
 * measures text length and creation millis.
 */
package me.quanebex.rikkahub.service

import kotlinx.datetime.TimeZone
import kotlinx.datetime.toInstant
import me.quanebex.ai.ui.UIMessage
import me.quanebex.rikkahub.core.data.db.entity.AgentDiaryEntity

/**
 * The local date-time is read in the device's current time zone, so the same message yields
 * different millis if that zone changes.
 */
internal fun UIMessage.createdAtMillis(): Long = createdAt
    .toInstant(TimeZone.currentSystemDefault())
    .toEpochMilliseconds()

internal fun resolveDiaryEntryAction(
    existingDiary: AgentDiaryEntity?,
    isOtherGenerationTaskActive: Boolean,
): DiaryEntryAction {
    if (existingDiary == null) return DiaryEntryAction.CreateNew
    if (existingDiary.images.isNotEmpty()) return DiaryEntryAction.SkipAlreadyExists
    // A COMPLETED entry with blank content is not skipped; it falls through to Resume.
    val isCompletedWithContent = existingDiary.generationStatus == "COMPLETED" &&
        existingDiary.content.isNotBlank()
    if (isCompletedWithContent) return DiaryEntryAction.SkipAlreadyExists

    val isRunning = existingDiary.generationStatus == "GENERATING"
    // A GENERATING entry with no other live task is treated as stale and resumed.
    if (isRunning && isOtherGenerationTaskActive) return DiaryEntryAction.SkipTaskRunning

    return DiaryEntryAction.Resume(existingDiary)
}

internal fun shouldAutoTriggerDiary(
    todayDiary: AgentDiaryEntity?,
    isGenerationTaskActive: Boolean,
): Boolean {
    if (todayDiary == null) return true
    if (todayDiary.images.isNotEmpty()) return false
    if (todayDiary.generationStatus == "COMPLETED" && todayDiary.content.isNotBlank()) return false
    // Applies the same rules as resolveDiaryEntryAction, returning true in every case that would
    // create or resume.
    return todayDiary.generationStatus != "GENERATING" || !isGenerationTaskActive
}

internal fun computeStartTimeThreshold(
    resumeDiary: AgentDiaryEntity?,
    otherDiariesSortedByDateDesc: List<AgentDiaryEntity>,
    fallbackStartOfDayMillis: Long,
): Long {
    // A resumed diary counts only if it already has text. Otherwise the newest other diary is
    // used, and a null lastMessageAt falls back to the start of day.
    val carryForward = resumeDiary?.takeIf { it.content.isNotBlank() }
        ?: otherDiariesSortedByDateDesc.firstOrNull()
    return carryForward?.lastMessageAt ?: fallbackStartOfDayMillis
}

internal fun buildDiaryMessageGroups(
    messages: List<UIMessage>,
    chunkSize: Int,
): List<List<UIMessage>> {
    val chunks = mutableListOf<List<UIMessage>>()
    var currentChunk = mutableListOf<UIMessage>()
    var currentSize = 0

    messages.forEach { message ->
        val messageContentSize = message.toContentText().length
        val messageCreatedAt = message.createdAtMillis()
        // Messages sharing the chunk tail's timestamp are never split into a new chunk
        val isSameMillisecondAsChunkTail = currentChunk.isNotEmpty() &&
            currentChunk.last().createdAtMillis() == messageCreatedAt
        // With chunkSize 100, a running size of 80 and a 30-character message, a new chunk starts.
        // An oversized message placed into an empty chunk stays there alone.
        val shouldStartNewChunk = currentSize + messageContentSize > chunkSize &&
            currentChunk.isNotEmpty() &&
            !isSameMillisecondAsChunkTail
        if (shouldStartNewChunk) {
            chunks += currentChunk
            currentChunk = mutableListOf()
            currentSize = 0
        }
        currentChunk += message
        currentSize += messageContentSize
    }

    if (currentChunk.isNotEmpty()) {
        chunks += currentChunk
    }

    return chunks
}

/**
 * Null for an empty group.
 */
internal fun chunkCursorMillis(group: List<UIMessage>): Long? =
    group.lastOrNull()?.createdAtMillis()
