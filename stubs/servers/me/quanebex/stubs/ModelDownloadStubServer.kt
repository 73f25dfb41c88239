/*
 * Stands in for the release host the on-device speech models are downloaded from (the wake word
 * keyword-spotting model and the SenseVoice model). GET .../<name>.tar.bz2 answers a tar.bz2
 * archive built for that name: a top folder <name> holding the files of the model kind the name
 * says (a "kws" name: encoder, decoder and joiner of a streaming transducer, tokens and keywords; a
 * "sense-voice" name: model.onnx and tokens.txt), each file's bytes spelled out from its path.
 * Any other name is 404.
 */
package me.quanebex.stubs

import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import org.apache.commons.compress.archivers.tar.TarArchiveEntry
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream
import org.apache.commons.compress.compressors.bzip2.BZip2CompressorOutputStream

class ModelDownloadStubServer : AutoCloseable {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            exchange.serve {
                val name = it.requestURI.path.substringAfterLast('/').removeSuffix(".tar.bz2")
                val files = when {
                    "kws" in name -> listOf(
                        "encoder-$name.onnx", "decoder-$name.onnx", "joiner-$name.onnx", "tokens.txt", "keywords.txt",
                    )
                    "sense-voice" in name -> listOf("model.onnx", "tokens.txt")
                    else -> return@serve it.reply(404, "no such model".toByteArray())
                }
                it.reply(200, archive(name, files))
            }
        }
        start()
    }

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}"

    override fun close() = server.stop(0)

    private fun archive(name: String, files: List<String>): ByteArray {
        val bytes = ByteArrayOutputStream()
        TarArchiveOutputStream(BZip2CompressorOutputStream(bytes)).use { tar ->
            tar.putArchiveEntry(TarArchiveEntry("$name/"))
            tar.closeArchiveEntry()
            for (file in files) {
                val data = contentOf("$name/$file")
                tar.putArchiveEntry(TarArchiveEntry("$name/$file").apply { size = data.size.toLong() })
                tar.write(data)
                tar.closeArchiveEntry()
            }
        }
        return bytes.toByteArray()
    }

    companion object {
        /** The bytes the stand-in puts in the archive file at [path] (folder/file). */
        fun contentOf(path: String): ByteArray = "model file $path\n".repeat(64).toByteArray()
    }
}
