/*
 * Describes audio asset status changes and deletions as plain data; both lists default to empty.
 */
package me.quanebex.rikkahub.data.radio

data class AudioSwapPlan(
    val statusChanges: List<AudioStatusChange> = emptyList(),
    val deleteAssetIds: List<String> = emptyList(),
) {
    data class AudioStatusChange(
        val assetId: String,
        val newStatus: String,
        val newExpiresAt: Long?,
    )
}
