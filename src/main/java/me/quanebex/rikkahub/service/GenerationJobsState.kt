/*
 * Pairs whether any generation job exists with the given model-empty flag.
 */
package me.quanebex.rikkahub.service

import kotlin.uuid.Uuid
import kotlinx.coroutines.Job

internal fun generationJobsState(
    jobs: Map<Uuid, Job>,
    currentChatModelEmpty: Boolean
): Pair<Boolean, Boolean> = jobs.isNotEmpty() to currentChatModelEmpty
