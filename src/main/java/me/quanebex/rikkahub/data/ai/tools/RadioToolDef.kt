package me.quanebex.rikkahub.data.ai.tools

import kotlinx.serialization.json.JsonObject
import me.quanebex.ai.core.InputSchema

/**
 * 电台自持的最小工具定义。
 *
 * 它表达的是一个统一的 callable 协议：
 * - `schema` 提供结构说明
 * - `execute` 负责把 JSON 请求转发给底层工具实现
 */
data class RadioToolDef(
    val name: String,
    val description: String,
    val schema: InputSchema.Obj,
    val execute: suspend (JsonObject, RadioToolContext) -> JsonObject,
)
