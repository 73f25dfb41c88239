/*
 * Outcome kinds an EpisodeArchiveResult can report.
 */
package me.quanebex.rikkahub.service

/**
 * 情景归档状态。
 */
enum class EpisodeArchiveStatus {
    COMPLETED,
    PARTIAL,
    FAILED,
    SKIPPED,
}
