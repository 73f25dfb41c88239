/*
 * Reads and writes assistants' diary entries through AgentDiaryDAO. Flows keep emitting as the
 * table changes; suspend calls read or write once.
 */
package me.quanebex.rikkahub.core.data.repository

import kotlinx.coroutines.flow.Flow
import me.quanebex.rikkahub.core.data.db.dao.AgentDiaryDAO
import me.quanebex.rikkahub.core.data.db.entity.AgentDiaryEntity

class DiaryRepository(private val dao: AgentDiaryDAO) {
    suspend fun insertDiary(diary: AgentDiaryEntity) = dao.insertDiary(diary)

    suspend fun updateDiary(diary: AgentDiaryEntity) = dao.updateDiary(diary)

    suspend fun getDiaryById(id: String): AgentDiaryEntity? = dao.getDiaryById(id)

    fun getDiariesByAssistants(assistantIds: List<String>): Flow<List<AgentDiaryEntity>> =
        dao.getDiariesByAssistants(assistantIds)

    /** [date] is an ISO date, as LocalDate.toString gives it. */
    fun getDiariesByDateAndAssistants(date: String, assistantIds: List<String>): Flow<List<AgentDiaryEntity>> =
        dao.getDiariesByDateAndAssistants(date, assistantIds)

    fun getFavoriteDiariesByAssistants(assistantIds: List<String>): Flow<List<AgentDiaryEntity>> =
        dao.getFavoriteDiariesByAssistants(assistantIds)

    fun getDatesWithDiaries(assistantIds: List<String>): Flow<List<String>> = dao.getDatesWithDiaries(assistantIds)

    /** Entries whose text contains [query]. */
    fun searchDiaries(query: String): Flow<List<AgentDiaryEntity>> = dao.searchDiaries(query)

    /** [status] is one of DiaryGenerationStatus. */
    suspend fun updateDiaryStatus(id: String, status: String) = dao.updateDiaryStatus(id, status)

    suspend fun deleteDiaryById(id: String) = dao.deleteDiaryById(id)
}
