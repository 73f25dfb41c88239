package me.quanebex.rikkahub.service

/**
 * This is private to this file, so other files in the package cannot see it.
 */
private const val TAG = "MemoryConsolidation"
