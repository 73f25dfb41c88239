package me.quanebex.ai.registry

/**
 * Known model families, matched by model id.
 */
object ModelRegistry {
    /** OpenAI's o-series reasoning models: o1, o3-mini, o4-mini, openai/o3 ... */
    val OPENAI_O_MODELS = ModelMatcher(Regex("(^|/)o\\d+(-|$)"))

    val GPT_5 = ModelMatcher(Regex("(^|/)gpt-5"))
}

class ModelMatcher(private val regex: Regex) {
    /** Case-insensitive; the pattern may match anywhere in the id. */
    fun match(modelId: String): Boolean = regex.containsMatchIn(modelId.lowercase())
}
