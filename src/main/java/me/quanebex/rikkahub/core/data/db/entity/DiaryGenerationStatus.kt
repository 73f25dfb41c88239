/*
 * Lists diary generation states as String constants whose values equal their names.
 */
package me.quanebex.rikkahub.core.data.db.entity

object DiaryGenerationStatus {
    const val GENERATING = "GENERATING"
    const val COMPLETED = "COMPLETED"
    const val PARTIAL = "PARTIAL"
}
