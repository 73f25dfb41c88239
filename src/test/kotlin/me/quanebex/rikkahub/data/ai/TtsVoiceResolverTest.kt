/*
 * Checks that TtsVoiceResolver.resolve applies an assistant's override of a shared Mimo
 * voice-clone provider. The override arrives as JSON keyed by the provider id, and its reference
 * audio file must win.
 */
package me.quanebex.rikkahub.data.ai

import me.quanebex.rikkahub.common.jsonInstant
import me.quanebex.rikkahub.data.datastore.Settings
import me.quanebex.tts.provider.TTSProviderSetting
import org.junit.Assert.assertEquals
import org.junit.Test

/** An assistant's own voice laid over the shared speech provider. */
class TtsVoiceResolverTest {
    @Test
    fun anAssistantsMimoVoiceCloneKeepsItsOwnReferenceAudio() {
        val shared = TTSProviderSetting.Mimo(model = "mimo-voiceclone", referenceAudioFileName = "shared.wav")
        // copy keeps the shared setting's id and changes only the file name, so the override
        // matches the shared provider.
        val own = jsonInstant.encodeToString(TTSProviderSetting.serializer(), shared.copy(referenceAudioFileName = "mine.wav"))
        val voice = TtsVoiceResolver.resolve(Settings(ttsProviders = listOf(shared)), shared.id, mapOf(shared.id.toString() to own))
        assertEquals("mine.wav", mimoEffectiveVoiceId(voice.providerSetting as TTSProviderSetting.Mimo))
    }
}
