/*
 * Stands in for sherpa-onnx's keyword spotter (streaming on-device keyword spotting), whose real
 * form is a native library with a thin Kotlin wrapper that no registry serves. Only the members the
 * wake word service calls, with the wrapper's names. Like the real one it refuses a config whose
 * model files are missing; it takes the audio it is given, but it recognizes nothing: no stream is
 * ever ready to decode, so no keyword is ever spotted.
 */
package com.k2fsa.sherpa.onnx

import android.content.res.AssetManager
import java.io.File

data class FeatureConfig(
    var sampleRate: Int = 16000,
    var featureDim: Int = 80,
)

data class OnlineTransducerModelConfig(
    var encoder: String = "",
    var decoder: String = "",
    var joiner: String = "",
)

data class OnlineModelConfig(
    var transducer: OnlineTransducerModelConfig = OnlineTransducerModelConfig(),
    var tokens: String = "",
    var numThreads: Int = 1,
    var provider: String = "cpu",
)

data class KeywordSpotterConfig(
    var featConfig: FeatureConfig = FeatureConfig(),
    var modelConfig: OnlineModelConfig = OnlineModelConfig(),
    var keywordsFile: String = "keywords.txt",
    var keywordsScore: Float = 1.5f,
    var keywordsThreshold: Float = 0.25f,
)

class KeywordSpotterResult(
    val keyword: String,
    val tokens: Array<String>,
    val timestamps: FloatArray,
)

class OnlineStream {
    internal var samples = 0L

    fun acceptWaveform(samples: FloatArray, sampleRate: Int) {
        this.samples += samples.size
    }

    fun release() {}
}

class KeywordSpotter(
    assetManager: AssetManager? = null,
    val config: KeywordSpotterConfig,
) {
    init {
        val model = config.modelConfig
        listOf(model.transducer.encoder, model.transducer.decoder, model.transducer.joiner, model.tokens).forEach {
            require(File(it).isFile) { "Model file not found: $it" }
        }
    }

    fun createStream(keywords: String = ""): OnlineStream = OnlineStream()

    fun isReady(stream: OnlineStream): Boolean = false

    fun decode(stream: OnlineStream) {}

    fun getResult(stream: OnlineStream): KeywordSpotterResult = KeywordSpotterResult("", emptyArray(), FloatArray(0))

    fun reset(stream: OnlineStream) {}

    fun release() {}
}
