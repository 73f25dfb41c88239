/*
 * Derives TTS provider settings from other settings: it layers a per-use voice choice onto a
 * global provider, describes which timbre a Mimo setting will produce, and blanks credentials. The
 * merge and the strip both branch on the sealed TTSProviderSetting subtype and build the result
 * with data-class copy, so the settings passed in are not modified. A new subtype makes both
 * exhaustive when expressions fail to compile until it gets a branch. No state is shared, and the
 * functions can be called in any order.
 */
package me.quanebex.rikkahub.data.ai

import me.quanebex.tts.provider.TTSProviderSetting

/**
 * Merge a voice override onto [global]. Only the voice/style fields and a
 * non-blank name are taken from [override]; every other field stays with [global].
 *
 * Returns null when the override's provider type does not match [global]'s type.
 */
fun mergeVoiceOverride(global: TTSProviderSetting, override: TTSProviderSetting): TTSProviderSetting? {
    // Comparing the runtime classes first is what keeps every cast below from failing; an OpenAI
    // global with an Azure override yields null rather than a ClassCastException.
    if (global::class != override::class) return null
    return when (global) {
        is TTSProviderSetting.OpenAI -> {
            val o = override as TTSProviderSetting.OpenAI
            // Fields not listed here, such as apiKey, keep global's values. The override's speed
            // and model are always taken, but a blank override name such as "  " falls back to
            // global.name.
            global.copy(voice = o.voice, speed = o.speed, model = o.model, name = o.name.ifBlank { global.name })
        }

        is TTSProviderSetting.Custom -> {
            val o = override as TTSProviderSetting.Custom
            global.copy(voice = o.voice, model = o.model, name = o.name.ifBlank { global.name })
        }

        is TTSProviderSetting.Mimo -> {
            val o = override as TTSProviderSetting.Mimo
            global.copy(
                voice = o.voice,
                model = o.model,
                speed = o.speed,
                voiceDesignPrompt = o.voiceDesignPrompt,
                referenceAudioFileName = o.referenceAudioFileName,
                optimizeTextPreview = o.optimizeTextPreview,
                name = o.name.ifBlank { global.name },
            )
        }

        is TTSProviderSetting.Gemini -> {
            val o = override as TTSProviderSetting.Gemini
            global.copy(voiceName = o.voiceName, model = o.model, name = o.name.ifBlank { global.name })
        }

        is TTSProviderSetting.SystemTTS -> {
            val o = override as TTSProviderSetting.SystemTTS
            // For system TTS, pitch and speechRate count as voice fields and come from the
            // override.
            global.copy(voiceName = o.voiceName, pitch = o.pitch, speechRate = o.speechRate, name = o.name.ifBlank { global.name })
        }

        is TTSProviderSetting.MiniMax -> {
            val o = override as TTSProviderSetting.MiniMax
            // Every voice-type, design and clone field comes from the override, so a designed or
            // cloned voice carries over whole; apiKey and groupId are not listed and stay with
            // global.
            global.copy(
                voiceType = o.voiceType,
                voiceId = o.voiceId,
                model = o.model,
                emotion = o.emotion,
                speed = o.speed,
                designPrompt = o.designPrompt,
                designedVoiceId = o.designedVoiceId,
                cloneVoiceId = o.cloneVoiceId,
                cloneFileId = o.cloneFileId,
                clonePromptAudioFileId = o.clonePromptAudioFileId,
                clonePromptText = o.clonePromptText,
                cloneNeedNoiseReduction = o.cloneNeedNoiseReduction,
                cloneNeedVolumeNormalization = o.cloneNeedVolumeNormalization,
                name = o.name.ifBlank { global.name },
            )
        }

        is TTSProviderSetting.ElevenLabs -> {
            val o = override as TTSProviderSetting.ElevenLabs
            global.copy(voiceId = o.voiceId, modelId = o.modelId, speed = o.speed, name = o.name.ifBlank { global.name })
        }

        is TTSProviderSetting.Azure -> {
            val o = override as TTSProviderSetting.Azure
            global.copy(voiceName = o.voiceName, style = o.style, speed = o.speed, name = o.name.ifBlank { global.name })
        }
    }
}

/**
 * Short description of the voice timbre a Mimo setting actually produces:
 * the voice-design prompt for `voicedesign` models, the reference-audio name
 * for `voiceclone` models, the fixed preset voice otherwise.
 */
fun mimoEffectiveVoiceId(setting: TTSProviderSetting.Mimo): String = when {
    // The voicedesign check runs first, so a model name containing both substrings counts as
    // voicedesign. The prompt is trimmed, so an all-whitespace prompt yields the fixed
    // placeholder.
    setting.model.contains("voicedesign", ignoreCase = true) -> setting.voiceDesignPrompt.trim().ifBlank { "(未填写音色描述)" }
    // The reference audio's file name is what gets shown here, and a blank one gives a different
    // placeholder. Any other model falls through to the preset voice.
    setting.model.contains("voiceclone", ignoreCase = true) -> setting.referenceAudioFileName.ifBlank { "(未上传参考音频)" }
    else -> setting.voice
}

/**
 * Clear the API key (and, for MiniMax, the group id) from a setting.
 * System TTS settings are returned unchanged.
 */
fun stripConnectionFields(setting: TTSProviderSetting): TTSProviderSetting = when (setting) {
    is TTSProviderSetting.OpenAI -> setting.copy(apiKey = "")
    is TTSProviderSetting.Gemini -> setting.copy(apiKey = "")
    is TTSProviderSetting.MiniMax -> setting.copy(
        apiKey = "",
        groupId = "",
    )
    is TTSProviderSetting.ElevenLabs -> setting.copy(apiKey = "")
    is TTSProviderSetting.Mimo -> setting.copy(apiKey = "")
    is TTSProviderSetting.Custom -> setting.copy(apiKey = "")
    is TTSProviderSetting.Azure -> setting.copy(apiKey = "")
    is TTSProviderSetting.SystemTTS -> setting
}
