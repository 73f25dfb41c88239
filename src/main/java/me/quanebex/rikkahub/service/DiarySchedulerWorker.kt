package me.quanebex.rikkahub.service

/**
 * Private, so this file's log tag does not clash with DiaryWorker's own TAG.
 */
private const val TAG = "DiarySchedulerWorker"
