package me.quanebex.rikkahub.service.voice

import java.io.File
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream
import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream

/**
 * Downloads the model archive (tar.bz2) at [url] into [cacheDir], then unpacks it into [targetDir]
 * with the archive's top folder dropped, so the model files sit directly in [targetDir]. The files
 * are unpacked into a sibling folder first and moved into place only when the whole archive was
 * read, so a failed download never leaves half a model behind.
 */
internal suspend fun downloadModelArchive(
    client: OkHttpClient,
    url: String,
    cacheDir: File,
    targetDir: File,
    onProgress: (Float) -> Unit,
    onExtracting: () -> Unit,
) = withContext(Dispatchers.IO) {
    val archive = File(cacheDir, targetDir.name + ".tar.bz2")
    try {
        client.newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("Model download failed: ${response.code}")
            val body = response.body ?: throw IOException("Model download failed: empty body")
            val total = body.contentLength()
            var read = 0L
            body.byteStream().use { input ->
                archive.outputStream().use { output ->
                    val buf = ByteArray(64 * 1024)
                    while (true) {
                        ensureActive()
                        val n = input.read(buf)
                        if (n < 0) break
                        output.write(buf, 0, n)
                        read += n
                        if (total > 0) onProgress(read.toFloat() / total)
                    }
                }
            }
        }
        onExtracting()
        val staging = File(targetDir.parentFile, targetDir.name + ".partial")
        staging.deleteRecursively()
        staging.mkdirs()
        TarArchiveInputStream(BZip2CompressorInputStream(archive.inputStream().buffered())).use { tar ->
            while (true) {
                val entry = tar.nextTarEntry ?: break
                val relative = entry.name.substringAfter('/', "")
                if (entry.isDirectory || relative.isBlank()) continue
                val out = File(staging, relative)
                // Entries that would land outside the model folder are skipped.
                if (!out.canonicalPath.startsWith(staging.canonicalPath + File.separator)) continue
                out.parentFile?.mkdirs()
                out.outputStream().use { tar.copyTo(it) }
            }
        }
        targetDir.deleteRecursively()
        if (!staging.renameTo(targetDir)) throw IOException("Cannot move the model into ${targetDir.path}")
    } finally {
        archive.delete()
    }
}
