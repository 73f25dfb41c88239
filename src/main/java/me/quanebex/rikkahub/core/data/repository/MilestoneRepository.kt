/*
 * Keeps the milestones of an assistant's relationship with the user, which the milestone tool
 * adds, edits, lists and deletes.
 */
package me.quanebex.rikkahub.core.data.repository

import me.quanebex.rikkahub.core.data.db.dao.MilestoneDAO
import me.quanebex.rikkahub.core.data.db.entity.MilestoneEntity

class MilestoneRepository(private val dao: MilestoneDAO) {
    suspend fun addMilestone(milestone: MilestoneEntity) = dao.insertMilestone(milestone)

    suspend fun updateMilestone(milestone: MilestoneEntity) = dao.updateMilestone(milestone)

    suspend fun deleteMilestone(id: String) = dao.deleteMilestone(id)

    /** The assistant's milestones in the order of their time text. */
    suspend fun getMilestones(assistantId: String): List<MilestoneEntity> = dao.getMilestones(assistantId)
}
