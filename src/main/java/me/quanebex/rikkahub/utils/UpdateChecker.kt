package me.quanebex.rikkahub.utils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import me.quanebex.rikkahub.BuildConfig
import me.quanebex.rikkahub.common.jsonInstant
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * A release newer than the running build.
 */
data class UpdateInfo(
    val version: String,
    val changelog: String,
    val pageUrl: String,
    val downloadUrl: String?,
)

/**
 * Asks the release API at [baseUrl] (GitHub's form: /repos/{owner}/{repo}/releases/latest) for the
 * latest release of [BuildConfig.GITHUB_REPO].
 */
class UpdateChecker(
    private val client: OkHttpClient,
    private val baseUrl: String = BuildConfig.RELEASE_API_URL,
) {
    /**
     * The latest release when its version is above [BuildConfig.VERSION_NAME], else null. Throws
     * when the server does not answer with a release.
     */
    suspend fun checkUpdate(): UpdateInfo? = withContext(Dispatchers.IO) {
        val request = Request.Builder()
            .url("${baseUrl.trimEnd('/')}/repos/${BuildConfig.GITHUB_REPO}/releases/latest")
            .header("Accept", "application/vnd.github+json")
            .build()
        val release = client.newCall(request).execute().use { response ->
            check(response.isSuccessful) { "Update check failed: HTTP ${response.code}" }
            jsonInstant.decodeFromString(Release.serializer(), response.body!!.string())
        }
        val version = release.tagName.removePrefix("v")
        if (compareVersions(version, BuildConfig.VERSION_NAME) <= 0) return@withContext null
        UpdateInfo(
            version = version,
            changelog = release.body,
            pageUrl = release.htmlUrl,
            downloadUrl = release.assets.firstOrNull { it.name.endsWith(".apk") }?.downloadUrl,
        )
    }

    @Serializable
    private data class Release(
        @SerialName("tag_name") val tagName: String,
        val body: String = "",
        @SerialName("html_url") val htmlUrl: String = "",
        val assets: List<Asset> = emptyList(),
    )

    @Serializable
    private data class Asset(
        val name: String,
        @SerialName("browser_download_url") val downloadUrl: String,
    )
}

/**
 * Compares dotted versions part by part as numbers ("4.10.0" is above "4.9.1"); a missing part
 * counts as 0.
 */
private fun compareVersions(a: String, b: String): Int {
    val left = a.split('.').map { it.toIntOrNull() ?: 0 }
    val right = b.split('.').map { it.toIntOrNull() ?: 0 }
    for (i in 0 until maxOf(left.size, right.size)) {
        val diff = left.getOrElse(i) { 0 } - right.getOrElse(i) { 0 }
        if (diff != 0) return diff
    }
    return 0
}
