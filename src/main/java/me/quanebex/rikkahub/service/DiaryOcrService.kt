package me.quanebex.rikkahub.service

/**
 * Private top-level values are file-scoped, so this does not clash with ChatService's TAG.
 */
private const val TAG = "DiaryOcrService"
