/*
 * Stores search service settings as a sealed, serializable hierarchy, with a default and a display
 * name per kind.
 */
package me.quanebex.search

import kotlin.reflect.KClass
import kotlin.uuid.Uuid
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** 一个搜索服务的配置。设置里以 JSON 保存，"type" 字段区分种类。 */
@Serializable
sealed class SearchServiceOptions {
    /**
     * Tells apart two configurations of the same kind. SearXNGOptions draws a random id unless one
     * is stored.
     */
    abstract val id: Uuid

    /** 自建的 SearXNG 实例，url 为实例地址。 */
    @Serializable
    @SerialName("searxng")
    data class SearXNGOptions(
        override val id: Uuid = Uuid.random(),
        val url: String = "",
    ) : SearchServiceOptions()

    companion object {
        /** 所选服务不存在时用的配置。 */
        val DEFAULT: SearchServiceOptions = SearXNGOptions()

        /** 每个种类的显示名。 */
        val TYPES: Map<KClass<out SearchServiceOptions>, String> = mapOf(
            SearXNGOptions::class to "SearXNG",
        )
    }
}
