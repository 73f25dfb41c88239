package me.quanebex.rikkahub

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * The app-wide scope: work launched here outlives any screen or view model, and one failing job
 * does not cancel the others.
 */
class AppScope : CoroutineScope by CoroutineScope(SupervisorJob() + Dispatchers.Default)
