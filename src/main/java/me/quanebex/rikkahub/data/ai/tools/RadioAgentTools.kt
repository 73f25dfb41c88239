/*
 * Turns the radio channel and episode operations into two chat tools: one returns a named tool's
 * schema and usage notes, and the other validates arguments and runs that tool.
 * buildRadioAgentTools first builds a RadioToolContext from the assistant and call site. It then
 * builds the fixed list of RadioToolDef entries, and both meta tools close over that same list and
 * context. A call goes through name lookup, argument parsing, schema type checks, execution with
 * the context, and truncation of long strings. Failures come back to the model as JSON objects
 * with an error key instead of exceptions, except coroutine cancellation. Audio generation becomes
 * a background task when a BackgroundTaskManager is supplied and runs inline otherwise.
 */
package me.quanebex.rikkahub.data.ai.tools

import java.util.concurrent.CancellationException
import kotlin.uuid.Uuid
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import me.quanebex.ai.core.InputSchema
import me.quanebex.ai.core.Tool
import me.quanebex.rikkahub.common.jsonInstant
import me.quanebex.rikkahub.core.data.model.Assistant
import me.quanebex.rikkahub.data.backgroundtask.BackgroundTaskManager
import me.quanebex.rikkahub.data.backgroundtask.BackgroundTaskRules
import me.quanebex.rikkahub.data.backgroundtask.BackgroundTaskTypes
import me.quanebex.rikkahub.data.backgroundtask.CompletionPolicies
import me.quanebex.rikkahub.data.backgroundtask.CreateTaskOutcome
import me.quanebex.rikkahub.data.backgroundtask.RadioAudioTaskCodec
import me.quanebex.rikkahub.data.backgroundtask.RadioAudioTaskPayload
import me.quanebex.rikkahub.data.radio.EpisodeQuery
import me.quanebex.rikkahub.data.radio.EpisodeSort
import me.quanebex.rikkahub.data.radio.RadioEpisodeRules
import me.quanebex.rikkahub.data.radio.RadioService
import me.quanebex.rikkahub.data.radio.RadioServiceException
import me.quanebex.rikkahub.service.media.MediaPlaybackController

/**
 * Radio (电台 / 小机电台) Agent tools exposed to chat assistants.
 *
 * The Radio tool catalog is collapsed into two meta tools:
 *  - {@code get_radio_tool_schema} — look up a specific Radio tool's parameter Schema + usage notes.
 *  - {@code call_radio_tool} — execute a Radio tool by name with {@code arguments} validated against Schema.
 */

const val TOOL_GET_RADIO_TOOL_SCHEMA = "get_radio_tool_schema"
/**
 * Besides naming the tool, this constant lets extractRadioShareEpisodeId recognise share_episode
 * calls that were wrapped in the meta tool.
 */
const val TOOL_CALL_RADIO_TOOL = "call_radio_tool"

/**
 * Build the [get_radio_tool_schema] + [call_radio_tool] meta tool pair backed by the local Radio
 * tool defs. Returns empty when there are no tool defs.
 */
fun buildRadioAgentTools(
    radioService: RadioService,
    assistant: Assistant,
    mediaPlaybackController: MediaPlaybackController? = null,
    conversationId: Uuid? = null,
    sourceTurnId: String? = null,
    backgroundTaskManager: BackgroundTaskManager? = null,
): List<Tool> {
    // The voice provider id selects the assistant's voice settings entry, keyed by the id's string
    // form; voiceJson is null when there is no provider or no entry for it.
    val voiceProviderId = assistant.voiceProviderId
    val voiceJson = voiceProviderId?.let { assistant.voiceSettings[it.toString()] }
    // A single context is captured here and shared by every def and by the call tool;
    // conversationId and sourceTurnId are only forwarded into background task rows, and the
    // playback controller is only used by share_episode.
    val ctx = RadioToolContext(
        assistantId = assistant.id,
        assistantProviderId = voiceProviderId,
        assistantVoiceSettingJson = voiceJson,
        mediaPlaybackController = mediaPlaybackController,
        conversationId = conversationId,
        sourceTurnId = sourceTurnId,
    )
    // The background task manager is passed only to the audio generation def, which picks between
    // the queued and the inline path depending on whether it is null.
    val defs = buildRadioToolDefs(radioService, backgroundTaskManager, ctx)
    // An empty def list yields no tools at all, rather than a pair of meta tools over an empty
    // catalog.
    if (defs.isEmpty()) return emptyList()
    // The schema tool also carries the catalog as its system prompt, so the model sees the tool
    // names and descriptions without their schemas.
    return listOf(
        buildGetRadioToolSchemaTool(defs),
        buildCallRadioToolTool(defs, ctx),
    )
}

/**
 * Render the Radio tool catalog as plain text for appending to a prompt.
 */
fun getRadioCatalogSystemPrompt(radioService: RadioService): String {
    // Only names and descriptions are read from these defs and no execute lambda runs, so a random
    // assistant id and no background task manager are enough to build them.
    val defs = buildRadioToolDefs(radioService, null, RadioToolContext(Uuid.random(), null, null))
    return buildRadioCatalogPrompt(defs.map { RadioCatalogEntry(it.name, it.description) })
}

/**
 * Produces a heading, an instruction line and one bullet per entry; an empty list returns an empty
 * string, so no bare heading is appended to a prompt.
 */
internal fun buildRadioCatalogPrompt(entries: List<RadioCatalogEntry>): String {
    if (entries.isEmpty()) return ""

    val sb = StringBuilder()
    sb.appendLine("## 小机电台工具目录")
    // This instruction tells the model to fetch a schema with get_radio_tool_schema before
    // executing through call_radio_tool, which matches the two-step flow the meta tools implement.
    sb.appendLine("以下电台工具的完整参数定义(Schema)不会随请求常驻。调用前必须先执行 `get_radio_tool_schema`(传入 tool_name) 获取参数定义，再通过 `call_radio_tool` 执行。")

    // Newlines inside a description are replaced with spaces, so each tool stays on a single
    // bullet line.
    entries.forEach { entry ->
        sb.appendLine("- `${entry.name}`: ${entry.description.replace('\n', ' ')}")
    }

    // trimEnd drops the newline left by the last appendLine.
    return sb.toString().trimEnd()
}

/**
 * The schema lookup tool only reads the def list and never calls RadioService, so it is free to
 * call repeatedly.
 */
private fun buildGetRadioToolSchemaTool(defs: List<RadioToolDef>): Tool =
    Tool(
        name = TOOL_GET_RADIO_TOOL_SCHEMA,
        description = "查询指定小机电台工具的完整定义(用途 + 参数 Schema)。在调用任何电台工具之前，先用本工具获取目标工具的参数定义，再按 Schema 通过 call_radio_tool 执行。不执行真实电台操作。",
        parameters = {
            InputSchema.Obj(
                properties = buildJsonObject {
                    // tool_name is the only property and is required; arguments that are not a
                    // JSON object are treated as an empty object, which then fails the blank-name
                    // check.
                    put("tool_name", buildJsonObject {
                        put("type", JsonPrimitive("string"))
                        put("description", JsonPrimitive("目标电台工具名称，来自小机电台工具目录"))
                    })
                },
                required = listOf("tool_name"),
            )
        },
        systemPrompt = { _, _ ->
            buildRadioCatalogPrompt(defs.map { RadioCatalogEntry(it.name, it.description) })
        },
        execute = { arguments ->
            val input = arguments as? JsonObject ?: JsonObject(emptyMap())
            val toolName = input.readString("tool_name")
            if (toolName.isNullOrBlank()) {
                // readString maps blank text to null, so a tool_name of only spaces is reported as
                // missing here.
                buildJsonObject { put("error", JsonPrimitive("tool_name is required")) }
            } else {
                // The lookup is an exact, case-sensitive match on the def name; the first match
                // wins.
                val def = defs.firstOrNull { it.name == toolName }
                if (def == null) {
                    buildJsonObject {
                        put(
                            "error",
                            JsonPrimitive("Radio tool not found: tool_name=$toolName. Check the tool catalog for valid names."),
                        )
                    }
                } else {
                    // The reply bundles the def description, its schema in JSON Schema form and
                    // the usage notes, which are an empty string for tools without a notes entry.
                    buildJsonObject {
                        put("tool_name", JsonPrimitive(def.name))
                        put("description", JsonPrimitive(def.description))
                        // toJsonElement adds type object around the properties, plus the required
                        // list when the schema has one.
                        put("input_schema", def.schema.toJsonElement())
                        put("usage_notes", JsonPrimitive(buildRadioToolUsageNotes(def.name)))
                    }
                }
            }
        },
    )

/**
 * Runs a radio tool by name; every stage before execution can return early with an error object,
 * so the tool body only ever sees arguments that passed parsing and type checks.
 */
private fun buildCallRadioToolTool(defs: List<RadioToolDef>, ctx: RadioToolContext): Tool =
    Tool(
        name = TOOL_CALL_RADIO_TOOL,
        description = "执行指定的小机电台工具。必须先通过 get_radio_tool_schema 获取参数定义，然后按 Schema 组织 arguments 传入；参数会按工具真实 Schema 校验，非法参数会被拒绝。",
        parameters = {
            InputSchema.Obj(
                properties = buildJsonObject {
                    // tool_name is required, but arguments is not; an absent arguments value
                    // becomes an empty object in parseRadioCallArguments.
                    put("tool_name", buildJsonObject {
                        put("type", JsonPrimitive("string"))
                        put("description", JsonPrimitive("要执行的电台工具名称"))
                    })
                    // arguments is declared as an object, but a JSON string holding an object is
                    // also accepted by parseRadioCallArguments.
                    put("arguments", buildJsonObject {
                        put("type", JsonPrimitive("object"))
                        put(
                            "description",
                            JsonPrimitive("目标工具的参数对象，结构以 get_radio_tool_schema 返回的 input_schema 为准"),
                        )
                    })
                },
                required = listOf("tool_name"),
            )
        },
        execute = { arguments ->
            val input = arguments as? JsonObject ?: JsonObject(emptyMap())
            val toolName = input.readString("tool_name")
            if (toolName.isNullOrBlank()) {
                buildJsonObject { put("error", JsonPrimitive("tool_name is required")) }
            } else {
                // Same exact-name lookup as the schema tool; the not-found message here omits the
                // hint about the catalog.
                val def = defs.firstOrNull { it.name == toolName }
                if (def == null) {
                    buildJsonObject { put("error", JsonPrimitive("Radio tool not found: tool_name=$toolName")) }
                } else {
                    // Parse failures are signalled by an error key in the returned object, which
                    // is why the next check looks for that key.
                    val args = parseRadioCallArguments(input["arguments"])
                    // An object carrying an error key is returned to the model unchanged and the
                    // tool is not run.
                    if (args.containsKey("error")) {
                        args
                    } else {
                        // Type checks run against the def's own schema, and all messages are
                        // joined with semicolons into one error string. Example: two wrong-typed
                        // fields give two messages separated by "; ".
                        val validationErrors = validateAgainstSchema(args, def.schema)
                        if (validationErrors.isNotEmpty()) {
                            buildJsonObject {
                                put(
                                    "error",
                                    JsonPrimitive(
                                        "参数校验失败: ${validationErrors.joinToString("; ")}。请先调用 get_radio_tool_schema 查看参数定义。",
                                    ),
                                )
                            }
                        } else {
                            // Exceptions thrown by the def, including those from RadioService
                            // lookups for unknown ids, are turned into error objects below instead
                            // of failing the chat turn.
                            try {
                                val result = def.execute(args, ctx)
                                // Any string longer than 32,000 characters anywhere in the result
                                // is cut down before it reaches the model, for example a long
                                // episode script.
                                result.truncateLargeJsonText()
                            } catch (e: RadioServiceException) {
                                // A RadioServiceException message is shown to the model as is,
                                // with a generic fallback when it has none.
                                buildJsonObject { put("error", JsonPrimitive(e.message ?: "电台操作失败")) }
                            } catch (e: CancellationException) {
                                // Cancellation is rethrown so that coroutine cancellation still
                                // propagates; catching it in the generic branch below would turn a
                                // cancelled call into an error result.
                                throw e
                            } catch (e: Exception) {
                                buildJsonObject {
                                    // Other exceptions report their message or, when there is
                                    // none, their class's simple name.
                                    put("error", JsonPrimitive("电台操作执行失败: ${e.message ?: e::class.java.simpleName}"))
                                }
                            }
                        }
                    }
                }
            }
        },
    )

/**
 * Normalises the arguments value into an object: null gives an empty object, so tools whose fields
 * are all optional can run without arguments; an object is returned as is; other shapes yield an
 * error object.
 */
internal fun parseRadioCallArguments(raw: JsonElement?): JsonObject {
    if (raw == null) return buildJsonObject {}
    if (raw is JsonObject) return raw
    if (raw is JsonPrimitive) {
        // A blank string is replaced by "{}", so an empty string becomes an empty object rather
        // than a parse error.
        val text = raw.content.takeIf { it.isNotBlank() }
        // Text that parses to something other than an object also fails here, because jsonObject
        // throws inside runCatching. Example: "[1]" or "null" both end in the error below.
        val parsed = runCatching { jsonInstant.parseToJsonElement(text ?: "{}").jsonObject }.getOrNull()
        if (parsed != null) return parsed
        return buildJsonObject { put("error", JsonPrimitive("arguments must be a JSON object, got invalid input")) }
    }
    // A JSON array as arguments is rejected outright.
    return buildJsonObject { put("error", JsonPrimitive("arguments must be a JSON object")) }
}

/**
 * Returns human-readable messages; an empty list means the arguments passed. Required names only
 * need to be present as keys. Properties absent from args, and keys in args that the schema does
 * not declare, are not checked.
 */
internal fun validateAgainstSchema(args: JsonObject, schema: InputSchema.Obj): List<String> {
    val errors = mutableListOf<String>()
    // A key whose value is JSON null still counts as present, because the lookup only returns
    // Kotlin null for a missing key.
    schema.required?.forEach { name ->
        if (args[name] == null) errors.add("缺少必填参数 `$name`")
    }
    schema.properties.forEach { (name, prop) ->
        val value = args[name] ?: return@forEach
        // Properties without a string type entry are skipped, as are types not listed below.
        val type = (prop as? JsonObject)?.get("type") as? JsonPrimitive ?: return@forEach
        // Type checks are JSON-level only. Example: 5 passes integer, while "5" in quotes fails
        // it; true passes boolean, while "true" in quotes fails it.
        when (type.content) {
            "string" -> if (value !is JsonPrimitive || !value.isString) errors.add("参数 `$name` 应为字符串")
            "integer", "number" -> if (
                value !is JsonPrimitive || value.isString || value.content.toDoubleOrNull() == null
            ) {
                // integer and number share one rule, so 3.5 passes an integer property; only
                // non-numeric or quoted values are rejected.
                errors.add("参数 `$name` 应为数字")
            }

            "boolean" -> if (
                value !is JsonPrimitive ||
                value.isString ||
                value.content != "true" && value.content != "false"
            ) {
                // A boolean must be an unquoted true or false.
                errors.add("参数 `$name` 应为布尔值")
            }

            "array" -> if (value !is JsonArray) errors.add("参数 `$name` 应为数组")
            "object" -> if (value !is JsonObject) errors.add("参数 `$name` 应为对象")
        }
    }
    // No range or enum checks are made here; action values, statuses and visibilities are checked
    // inside each tool.
    return errors
}

// --- Per-tool execution wrappers --------------------------------------------------------------

internal fun buildRadioToolDefs(
    service: RadioService,
    backgroundTaskManager: BackgroundTaskManager?,
    ctx: RadioToolContext,
): List<RadioToolDef> = listOf(
    defGetChannels(service),
    defManageChannel(service),
    defSaveEpisode(service),
    defUpdateEpisodeTitle(service),
    defQueryEpisodes(service),
    defGetEpisodeContent(service),
    defDeleteEpisode(service),
    defGenerateEpisodeAudio(service, backgroundTaskManager, ctx),
    defRestoreEpisodeAudio(service),
    defPublishEpisode(service),
    defUpdateEpisodeVisibility(service),
    defShareEpisode(service),
)

/**
 * Extra guidance returned by get_radio_tool_schema, keyed by tool name; a name without an entry
 * gets an empty string.
 */
private fun buildRadioToolUsageNotes(toolName: String): String = when (toolName) {
    "save_episode" -> "创建新节目时不传 episode_id；更新未发布节目文字稿时传 episode_id。保存前应先在对话中生成文字稿并与用户确认；保存成功后才能生成音频。"
    "generate_episode_audio" -> "必须基于数据库中已保存的文字稿生成，不能使用对话中尚未保存的内容。本工具为异步后台任务：立即返回 task_id 后继续对话，不要等待或轮询；进度可用 get_background_task 查询。"
    "update_episode" -> "只允许修改未发布节目；文字稿变化会立即删除该节目的当前音频与备用音频。"
    "publish_episode" -> "发布前必须有有效音频；visibility 必填（public/private，草稿不能单独改可见性，发布时一并指定）。"
    "update_episode_visibility" -> "仅已发布节目可修改可见性；发布时未指定可见性的旧节目默认 public。"
    "manage_channel" -> "创建栏目需要用户明确授权；删除栏目时若栏目下仍有节目，必须传 delete_episodes=true 或先处理节目。"
    "delete_episode" -> "用户明确要求删除时传 initiated_by_user=true，无需反复确认；你自主删除时必须给出明确的删除依据(reason)，系统会记录删除审计。"
    else -> ""
}

/**
 * Lists every channel with its episode count; the empty schema means any arguments pass validation
 * and are ignored.
 */
private fun defGetChannels(service: RadioService) = RadioToolDef(
    name = "get_channels",
    description = "查询用户的电台栏目列表（栏目 ID、名称、介绍、创作提示词等）。",
    schema = schemaOf(),
    execute = { _, _ ->
        val channels = service.getAllChannelsWithCounts()
        buildJsonObject {
            put("count", JsonPrimitive(channels.size))
            // Each element is destructured as a channel and its count.
            put("channels", JsonArray(channels.map { (ch, count) ->
                buildJsonObject {
                    put("channel_id", JsonPrimitive(ch.id))
                    put("name", JsonPrimitive(ch.name))
                    put("description", JsonPrimitive(ch.description))
                    put("system_prompt", JsonPrimitive(ch.systemPrompt))
                    put("episode_count", JsonPrimitive(count))
                    // The creator name is resolved with one service call per channel.
                    put("creator_name", JsonPrimitive(service.resolveCreatorName(ch.creatorId)))
                }
            }))
        }
    },
)

/**
 * One tool covers create, update and delete, chosen by the action argument; any other or missing
 * action returns an error listing the three values.
 */
private fun defManageChannel(service: RadioService) = RadioToolDef(
    name = "manage_channel",
    description = "电台栏目管理：创建 / 修改(名称、介绍、创作提示词) / 删除栏目。创建栏目需要用户明确授权；删除栏目前必须处理关联节目。",
    schema = schemaOf(
        "action" to prop("string", "操作：create / update / delete"),
        "channel_id" to prop("string", "update/delete 必填：栏目 ID"),
        "name" to prop("string", "create 必填 / update 可选：栏目名称"),
        "description" to prop("string", "栏目介绍"),
        "system_prompt" to prop("string", "栏目创作提示词（指导该栏目下的节目创作风格）"),
        "delete_episodes" to prop("boolean", "delete 时可选：true 表示连同栏目下全部节目一并删除（逐期记录删除审计）"),
    ),
    execute = { args, ctx ->
        when (args.readString("action")) {
            "create" -> {
                // name is required only for create; readString already maps blank text to null.
                val name = args.readString("name")
                if (name.isNullOrBlank()) {
                    buildJsonObject { put("error", JsonPrimitive("创建栏目必须提供 name")) }
                } else {
                    // Missing description and prompt become empty strings on create, and the
                    // creator is recorded as the calling assistant's id.
                    val created = service.createChannel(
                        name = name,
                        description = args.readString("description") ?: "",
                        systemPrompt = args.readString("system_prompt") ?: "",
                        creatorId = ctx.assistantId.toString(),
                    )
                    buildJsonObject {
                        put("success", JsonPrimitive(true))
                        put("action", JsonPrimitive("created"))
                        put("channel_id", JsonPrimitive(created.id))
                        put("name", JsonPrimitive(created.name))
                    }
                }
            }
            "update" -> {
                val channelId = args.readString("channel_id")
                if (channelId.isNullOrBlank()) {
                    buildJsonObject { put("error", JsonPrimitive("更新栏目必须提供 channel_id")) }
                } else {
                    // On update, any absent or blank field is passed as null.
                    val updated = service.updateChannel(
                        channelId = channelId,
                        name = args.readString("name"),
                        description = args.readString("description"),
                        systemPrompt = args.readString("system_prompt"),
                    )
                    buildJsonObject {
                        put("success", JsonPrimitive(true))
                        put("action", JsonPrimitive("updated"))
                        put("channel_id", JsonPrimitive(updated.id))
                        put("name", JsonPrimitive(updated.name))
                    }
                }
            }
            "delete" -> {
                val channelId = args.readString("channel_id")
                if (channelId.isNullOrBlank()) {
                    buildJsonObject { put("error", JsonPrimitive("删除栏目必须提供 channel_id")) }
                } else {
                    // The deletion is recorded with the assistant id and the fixed reason "agent";
                    // delete_episodes defaults to false when absent.
                    val deleted = service.deleteChannel(
                        channelId = channelId,
                        operatorId = ctx.assistantId.toString(),
                        operatorType = "agent",
                        deleteEpisodes = args.readBoolean("delete_episodes") ?: false,
                    )
                    buildJsonObject {
                        put("success", JsonPrimitive(true))
                        put("action", JsonPrimitive("deleted"))
                        // The channel id is echoed from the input, and deleted_episodes carries
                        // whatever deleteChannel returned.
                        put("channel_id", JsonPrimitive(channelId))
                        put("deleted_episodes", JsonPrimitive(deleted))
                    }
                }
            }
            else -> buildJsonObject { put("error", JsonPrimitive("action 必须是 create / update / delete")) }
        }
    },
)

/**
 * Saves a script as a new episode, or updates one when episode_id is given; the rules on published
 * episodes are applied by RadioService, not here.
 */
private fun defSaveEpisode(service: RadioService) = RadioToolDef(
    name = "save_episode",
    description = "保存节目文字稿到数据库（保存后才能生成音频）。必须提供栏目与标题；传 episode_id 时为更新已有节目（已发布节目只允许改标题，改文字稿会被拒绝）。",
    schema = schemaOf(
        "channel_id" to prop("string", "所属栏目 ID"),
        "title" to prop("string", "节目标题（必填）"),
        "content" to prop("string", "完整节目文字稿"),
        "episode_id" to prop("string", "可选：更新已有节目时传入"),
    ),
    execute = { args, ctx ->
        val channelId = args.readString("channel_id")
        val title = args.readString("title")
        if (channelId.isNullOrBlank() || title.isNullOrBlank()) {
            // Required fields are checked in the tool body, because schemaOf declares no required
            // list for validateAgainstSchema to enforce.
            buildJsonObject { put("error", JsonPrimitive("channel_id 与 title 为必填参数")) }
        } else {
            // A missing content argument is saved as an empty string, and a null episodeId means a
            // new episode.
            val entity = service.saveEpisode(
                channelId = channelId,
                title = title,
                content = args.readString("content") ?: "",
                creatorAgentId = ctx.assistantId.toString(),
                episodeId = args.readString("episode_id"),
            )
            buildJsonObject {
                put("success", JsonPrimitive(true))
                put("episode_id", JsonPrimitive(entity.id))
                put("title", JsonPrimitive(entity.title))
                put("status", JsonPrimitive(entity.status))
                // Visibility is lowercased for every reply, so the model always sees public or
                // private.
                put("visibility", JsonPrimitive(entity.visibility.lowercase()))
                put("message", JsonPrimitive("草稿已成功保存（${entity.status}）。请和用户确认是否需要修改，需要为文稿生成音频成功后才能调用 publish_episode 发布节目。"))
            }
        }
    },
)

private fun defUpdateEpisodeTitle(service: RadioService) = RadioToolDef(
    name = "update_episode_title",
    description = "修改节目标题（草稿与已发布节目均允许）；播放器与通知栏元数据会同步刷新。",
    schema = schemaOf(
        "episode_id" to prop("string", "节目 ID"),
        "title" to prop("string", "新标题"),
    ),
    execute = { args, _ ->
        val episodeId = args.readString("episode_id")
        val title = args.readString("title")
        if (episodeId.isNullOrBlank() || title.isNullOrBlank()) {
            buildJsonObject { put("error", JsonPrimitive("episode_id 与 title 为必填参数")) }
        } else {
            // Both drafts and published episodes go through the same service call; errors for
            // unknown ids reach the model through the call tool's catch blocks.
            val entity = service.updateEpisodeTitle(episodeId, title)
            buildJsonObject {
                put("success", JsonPrimitive(true))
                put("episode_id", JsonPrimitive(entity.id))
                put("title", JsonPrimitive(entity.title))
                put("status", JsonPrimitive(entity.status))
            }
        }
    },
)

/**
 * Lists episode metadata without script bodies; visibility filtering is done by the service using
 * the caller's assistant id.
 */
private fun defQueryEpisodes(service: RadioService) = RadioToolDef(
    name = "query_episodes",
    description = "查询你可见的节目列表（默认只返回元数据，不含文字稿正文；需要正文时调用 get_episode_content）。支持栏目 / 创作者名字 / 状态 / 标题搜索 / 排序 / 分页。创作者按名字（creator_name）筛选，你不知道任何 Agent 的 ID，请直接传名字；同名 Agent 的节目会全部返回。可见性为 private 的节目只有创作该节目的 Agent 能查到，public 节目所有 Agent 都能查询。",
    schema = schemaOf(
        "channel_id" to prop("string", "按栏目筛选"),
        "creator_name" to prop("string", "按创作 Agent 名字筛选（如查询你自己创建的节目就传你的名字；同名 Agent 全部命中）"),
        "status" to prop("string", "按状态筛选：DRAFT / PUBLISHED；不传时默认 PUBLISHED（查询草稿请显式传 DRAFT）"),
        "title_query" to prop("string", "标题关键词搜索"),
        "sort_by" to prop("string", "排序：created_desc(默认) / created_asc / published_desc / title_asc"),
        "page" to prop("integer", "页码，从 0 开始"),
        "page_size" to prop("integer", "每页数量，默认 20，最大 100"),
    ),
    execute = { args, ctx ->
        val status = args.readString("status")
        if (status != null && status != "DRAFT" && status != "PUBLISHED") {
            // status must match exactly in upper case, so "draft" is rejected; when absent, the
            // filter defaults to PUBLISHED below.
            buildJsonObject { put("error", JsonPrimitive("status 只支持 DRAFT / PUBLISHED")) }
        } else {
            // Unknown or missing sort_by values silently fall back to newest-created first.
            val sortBy = when (args.readString("sort_by")) {
                "created_asc" -> EpisodeSort.CREATED_ASC
                "published_desc" -> EpisodeSort.PUBLISHED_DESC
                "title_asc" -> EpisodeSort.TITLE_ASC
                else -> EpisodeSort.CREATED_DESC
            }
            val creatorName = args.readString("creator_name")
            // Paging defaults to page 0 with 20 per page; a value such as 3.5 passes the number
            // check, but readInt returns null for it, so the default applies.
            val query = EpisodeQuery(
                channelId = args.readString("channel_id"),
                status = status ?: "PUBLISHED",
                titleQuery = args.readString("title_query"),
                sortBy = sortBy,
                page = args.readInt("page") ?: 0,
                pageSize = args.readInt("page_size") ?: 20,
            )
            // The caller's own id lets the service include private episodes that this assistant
            // created.
            val self = ctx.assistantId.toString()
            val results = service.queryEpisodesByCreatorName(query, creatorName, self)
            buildJsonObject {
                put("count", JsonPrimitive(results.size))
                // The explanatory message is added only when a creator name was given and nothing
                // matched.
                if (results.isEmpty() && !creatorName.isNullOrBlank()) {
                    put("message", JsonPrimitive("没有名字匹配「$creatorName」的创作助手，或其节目均不可见（private 仅创作 Agent 本人可查询）。"))
                }
                put("episodes", JsonArray(results.map { ep ->
                    val hasAudio = service.getCurrentAudioAsset(ep.id) != null
                    val creatorAgentName = service.resolveCreatorName(ep.creatorAgentId)
                    buildJsonObject {
                        put("episode_id", JsonPrimitive(ep.id))
                        put("title", JsonPrimitive(ep.title))
                        put("channel_id", JsonPrimitive(ep.channelId))
                        put("status", JsonPrimitive(ep.status))
                        put("visibility", JsonPrimitive(ep.visibility.lowercase()))
                        put("creator_name", JsonPrimitive(creatorAgentName))
                        put("has_audio", JsonPrimitive(hasAudio))
                        put("created_at", JsonPrimitive(ep.createdAt))
                        put("published_at", JsonPrimitive(ep.publishedAt))
                    }
                }))
            }
        }
    },
)

/**
 * Returns the full script; getEpisodeForAgent takes the caller's id, so visibility is checked in
 * the service, and scripts over 32,000 characters are truncated by the call tool.
 */
private fun defGetEpisodeContent(service: RadioService) = RadioToolDef(
    name = "get_episode_content",
    description = "获取节目完整文字稿正文。可见性为 private 的节目该节目创作者能读取。",
    schema = schemaOf("episode_id" to prop("string", "节目 ID")),
    execute = { args, ctx ->
        val episodeId = args.readString("episode_id")
        if (episodeId.isNullOrBlank()) {
            buildJsonObject { put("error", JsonPrimitive("episode_id 为必填参数")) }
        } else {
            val ep = service.getEpisodeForAgent(episodeId, ctx.assistantId.toString())
            buildJsonObject {
                put("episode_id", JsonPrimitive(ep.id))
                put("title", JsonPrimitive(ep.title))
                put("status", JsonPrimitive(ep.status))
                put("visibility", JsonPrimitive(ep.visibility.lowercase()))
                put("content", JsonPrimitive(ep.content))
            }
        }
    },
)

/**
 * Deletes an episode with an audit record; the argument checks here decide only whether the call
 * reaches the service.
 */
private fun defDeleteEpisode(service: RadioService) = RadioToolDef(
    name = "delete_episode",
    description = "删除节目（连同其文字稿与全部音频），并写入删除审计。用户明确要求删除时直接执行；你自主删除时必须提供明确的删除依据。",
    schema = schemaOf(
        "episode_id" to prop("string", "节目 ID"),
        "initiated_by_user" to prop("boolean", "true = 用户明确提出删除该节目；false = 你自主决定删除"),
        "reason" to prop("string", "删除依据；initiated_by_user=false 时必填"),
    ),
    execute = { args, ctx ->
        val episodeId = args.readString("episode_id")
        if (episodeId.isNullOrBlank()) {
            buildJsonObject { put("error", JsonPrimitive("episode_id 为必填参数")) }
        } else {
            // An absent initiated_by_user counts as false, which makes a reason mandatory.
            val initiatedByUser = args.readBoolean("initiated_by_user") ?: false
            val reason = args.readString("reason").orEmpty()
            // A self-initiated deletion without a reason never reaches the service.
            if (!initiatedByUser && reason.isBlank()) {
                buildJsonObject { put("error", JsonPrimitive("自主删除节目必须提供明确的删除依据(reason)。若用户已明确要求删除，请传 initiated_by_user=true。")) }
            } else {
                // The audit reason is always "agent", and the free-text reason goes into
                // reasonDetail; it may be empty when the user asked for the deletion.
                service.deleteEpisode(
                    episodeId = episodeId,
                    operatorId = ctx.assistantId.toString(),
                    operatorType = "agent",
                    reason = reason,
                    requestedByUser = initiatedByUser,
                )
                buildJsonObject {
                    put("success", JsonPrimitive(true))
                    put("episode_id", JsonPrimitive(episodeId))
                    put("message", JsonPrimitive("节目已删除，删除事件已记录审计。"))
                }
            }
        }
    },
)

/**
 * Generates episode audio either as a queued background task or inline, depending on whether a
 * BackgroundTaskManager was captured when the defs were built.
 */
private fun defGenerateEpisodeAudio(
    service: RadioService,
    backgroundTaskManager: BackgroundTaskManager?,
    ctx: RadioToolContext,
) = RadioToolDef(
    name = "generate_episode_audio",
    description = "为节目生成音频（异步后台任务）。调用后立即返回 task_id，音频在后台生成，期间可以继续与用户对话，不要等待或轮询；完成后按 completion_policy 回传结果或通知用户，也可随时用 get_background_task 查询进度。仅在用户确认稿子无需修改后才调用。同一文字稿重新生成时，旧音频自动转为备用音频（3 天有效）。",
    schema = schemaOf(
        "episode_id" to prop("string", "节目 ID"),
        "completion_policy" to prop("string", "完成策略：notify_user=仅通知用户（不唤起你）；notify_agent=完成后唤起你决定如何告知用户（默认）；continue_workflow=完成后唤起你继续已授权的后续动作（必须在 follow_up_instruction 写明，且需要用户原始指令明确授权）"),
        "follow_up_instruction" to prop("string", "continue_workflow 时必填：完成后要执行的动作说明（注意：这不构成用户授权，授权以用户原始指令为准）"),
    ),
    execute = { args, ctx ->
        val episodeId = args.readString("episode_id")
        if (episodeId.isNullOrBlank()) {
            buildJsonObject { put("error", JsonPrimitive("episode_id 为必填参数")) }
        } else {
            val btm = backgroundTaskManager
            if (btm != null) {
                // The queued path validates the completion policy and returns at once with a task
                // id.
                createRadioAudioGenerationTask(service, btm, ctx, episodeId, args)
            } else {
                // Without a background task manager the audio is generated synchronously.
                val outcome = service.generateEpisodeAudio(
                    episodeId = episodeId,
                    assistantProviderId = ctx.assistantProviderId,
                    assistantVoiceSettingJson = ctx.assistantVoiceSettingJson,
                )
                buildJsonObject {
                    put("success", JsonPrimitive(true))
                    put("episode_id", JsonPrimitive(episodeId))
                    put("audio_id", JsonPrimitive(outcome.asset.id))
                    put("duration_ms", JsonPrimitive(outcome.asset.durationMs))
                    // The voice fallback notice is included only when the service reported one.
                    outcome.fallbackNotice?.let { put("voice_fallback_notice", JsonPrimitive(it)) }
                }
            }
        }
    },
)

/**
 * Validates the policy, snapshots the episode, and asks the manager to create or reuse a task.
 * Every early return happens before any task row is written.
 */
private suspend fun createRadioAudioGenerationTask(
    service: RadioService,
    manager: BackgroundTaskManager,
    ctx: RadioToolContext,
    episodeId: String,
    args: JsonObject,
): JsonObject {
    // Validate inputs before inserting the task row.
    val policy = args.readString("completion_policy")
    if (!CompletionPolicies.isValid(policy)) {
        return buildJsonObject { put("error", JsonPrimitive("completion_policy 仅支持 notify_user / notify_agent / continue_workflow")) }
    }
    // An absent policy that passes isValid resolves to notify_agent.
    val resolvedPolicy = policy ?: "notify_agent"
    val followUpInstruction = args.readString("follow_up_instruction")
    // continue_workflow needs a non-blank follow-up instruction, since that text is carried in the
    // task payload.
    if (resolvedPolicy == "continue_workflow" &&
        followUpInstruction.isNullOrBlank()
    ) {
        return buildJsonObject { put("error", JsonPrimitive("continue_workflow 需要在 follow_up_instruction 写明完成后的动作")) }
    }

    // Resolve episode for payload snapshot (title + content hash).
    val episode = service.getEpisode(episodeId)
    // The content hash identifies the script text, so conflict resolution can tell a regeneration
    // of the same script from one for edited text.
    val hash = RadioEpisodeRules.contentHash(episode.content)
    // A blank script returns an error and creates no task.
    if (episode.content.isBlank()) {
        return buildJsonObject { put("error", JsonPrimitive("节目文字稿为空，无法生成音频")) }
    }

    // The payload records the episode id, hash, title at this moment and follow-up text, so the
    // task can later be compared with the current episode.
    val payload = RadioAudioTaskPayload(
        episodeId = episodeId,
        contentHash = hash,
        episodeTitle = episode.title,
        followUpInstruction = followUpInstruction,
    )

    // refKey is derived from the episode id and ties the task to that episode; resolveConflict is
    // handed existing tasks, and the decision comes from BackgroundTaskRules.
    val outcome = manager.createTask(
        taskType = "radio_audio_generation",
        refKey = BackgroundTaskTypes.refKeyForRadioAudio(episodeId),
        payloadJson = RadioAudioTaskCodec.encodePayload(payload),
        completionPolicy = resolvedPolicy,
        agentId = ctx.assistantId.toString(),
        conversationId = ctx.conversationId?.toString().orEmpty(),
        sourceTurnId = ctx.sourceTurnId.orEmpty(),
        conflictDecider = { existing ->
            val candidates = existing.mapNotNull { task ->
                val existingPayload = RadioAudioTaskCodec.decodePayload(task.payloadJson) ?: return@mapNotNull null
                // Tasks whose payload cannot be decoded are left out; any status other than QUEUED
                // counts as dispatched.
                BackgroundTaskRules.ConflictCandidate(
                    taskId = task.id,
                    contentHash = existingPayload.contentHash,
                    createdAt = task.createdAt,
                    isExecuting = task.status != "QUEUED",
                )
            }
            BackgroundTaskRules.decideConflict(candidates, hash)
        },
    )

    // Each creation outcome maps to a reply. Reused also reports status queued with the existing
    // task id, and Rejected carries success false with the blocking task's id.
    return when (outcome) {
        is CreateTaskOutcome.Created -> buildJsonObject {
            put("success", JsonPrimitive(true))
            put("task_id", JsonPrimitive(outcome.taskId))
            put("status", JsonPrimitive("queued"))
            put("episode_id", JsonPrimitive(episodeId))
            put("message", JsonPrimitive("音频生成任务已创建，正在后台执行；期间可继续与用户对话，完成后会自动回传结果"))
        }
        is CreateTaskOutcome.Reused -> buildJsonObject {
            put("success", JsonPrimitive(true))
            put("task_id", JsonPrimitive(outcome.taskId))
            put("status", JsonPrimitive("queued"))
            put("episode_id", JsonPrimitive(episodeId))
            put("message", JsonPrimitive("相同文字稿的生成任务已在进行中，无需重复创建"))
        }
        is CreateTaskOutcome.Rejected -> buildJsonObject {
            put("success", JsonPrimitive(false))
            put("error", JsonPrimitive(outcome.message))
            put("existing_task_id", JsonPrimitive(outcome.existingTaskId))
            put("message", JsonPrimitive("该节目已有进行中的生成任务，可用 get_background_task 查询其状态"))
        }
    }
}

/**
 * Swaps the backup and current audio in the service and reports the asset that is now current.
 */
private fun defRestoreEpisodeAudio(service: RadioService) = RadioToolDef(
    name = "restore_episode_audio",
    description = "恢复节目的备用音频：备用音频转当前音频，原当前音频转备用（重新计算 3 天有效期）。",
    schema = schemaOf("episode_id" to prop("string", "节目 ID")),
    execute = { args, _ ->
        val episodeId = args.readString("episode_id")
        if (episodeId.isNullOrBlank()) {
            buildJsonObject { put("error", JsonPrimitive("episode_id 为必填参数")) }
        } else {
            val asset = service.restoreBackupAudio(episodeId)
            buildJsonObject {
                put("success", JsonPrimitive(true))
                put("episode_id", JsonPrimitive(episodeId))
                put("audio_id", JsonPrimitive(asset.id))
                put("duration_ms", JsonPrimitive(asset.durationMs))
            }
        }
    },
)

/**
 * Publishes with a required visibility; the checks on audio and script are done inside
 * publishEpisode.
 */
private fun defPublishEpisode(service: RadioService) = RadioToolDef(
    name = "publish_episode",
    description = "发布节目。发布前校验：节目存在、文字稿存在、当前音频有效且对应当前文字稿；缺少有效音频时发布失败（本工具不负责自动生成音频，请先调用 generate_episode_audio）。必须指定可见性 visibility：public = 所有 Agent 都能查询到该节目；private = 只有你（创作 Agent）与 user 能查询。",
    schema = schemaOf(
        "episode_id" to prop("string", "节目 ID"),
        "visibility" to prop("string", "必填：节目可见性。public = 所有人(包含user)均可查询；private = 仅创作者与user可查询（user 始终可见）"),
    ),
    execute = { args, _ ->
        val episodeId = args.readString("episode_id")
        val visibility = RadioEpisodeRules.normalizeVisibility(args.readString("visibility"))
        if (episodeId.isNullOrBlank() || visibility == null) {
            // When both arguments are bad, the episode_id message wins because it is checked
            // first.
            val errMsg = when {
                episodeId.isNullOrBlank() -> "episode_id 为必填参数"
                else -> "visibility 为必填参数，只支持 public / private"
            }
            buildJsonObject { put("error", JsonPrimitive(errMsg)) }
        } else {
            // Visibility is normalised before it reaches the service, which then returns the
            // stored entity.
            val entity = service.publishEpisode(episodeId, visibility)
            buildJsonObject {
                put("success", JsonPrimitive(true))
                put("episode_id", JsonPrimitive(entity.id))
                put("title", JsonPrimitive(entity.title))
                put("status", JsonPrimitive(entity.status))
                put("visibility", JsonPrimitive(entity.visibility.lowercase()))
                put("published_at", JsonPrimitive(entity.publishedAt))
                put("message", JsonPrimitive("节目发布成功（可见性 ${entity.visibility.lowercase()}）。可以调用 share_episode 工具把节目分享给 user。"))
            }
        }
    },
)

private fun defUpdateEpisodeVisibility(service: RadioService) = RadioToolDef(
    name = "update_episode_visibility",
    description = "修改已发布节目的可见性：public = 所有人(包含user)都能查询到该节目；private = 只有你和user 能查询。仅已发布节目可修改（草稿的可见性在发布时通过 publish_episode 的 visibility 参数指定）。",
    schema = schemaOf(
        "episode_id" to prop("string", "节目 ID"),
        "visibility" to prop("string", "必填：目标可见性。public = 所有人均可查询；private = 仅你和user可查询"),
    ),
    execute = { args, _ ->
        val episodeId = args.readString("episode_id")
        val visibility = RadioEpisodeRules.normalizeVisibility(args.readString("visibility"))
        if (episodeId.isNullOrBlank() || visibility == null) {
            // Same precedence as in publish_episode: a missing episode_id is reported before a bad
            // visibility.
            val errMsg = when {
                episodeId.isNullOrBlank() -> "episode_id 为必填参数"
                else -> "visibility 为必填参数，只支持 public / private"
            }
            buildJsonObject { put("error", JsonPrimitive(errMsg)) }
        } else {
            // The restriction to published episodes is enforced by the service; its exception
            // becomes an error reply.
            val entity = service.updateEpisodeVisibility(episodeId, visibility)
            buildJsonObject {
                put("success", JsonPrimitive(true))
                put("episode_id", JsonPrimitive(entity.id))
                put("title", JsonPrimitive(entity.title))
                put("status", JsonPrimitive(entity.status))
                put("visibility", JsonPrimitive(entity.visibility.lowercase()))
                // The message compares the stored visibility with upper-case PRIVATE; any other
                // stored value gets the public wording.
                put(
                    "message",
                    JsonPrimitive(
                        if (entity.visibility == "PRIVATE") {
                            "节目已设为私密：仅你与 user 可查询该节目，其他人无法查询。"
                        } else {
                            "节目已设为公开：所有人均可查询该节目。"
                        },
                    ),
                )
            }
        }
    },
)

/**
 * Sends a share card for a playable episode and can start playback on the device; the type field
 * marks the result as a radio share.
 */
private fun defShareEpisode(service: RadioService) = RadioToolDef(
    name = "share_episode",
    description = "把已发布的电台节目以分享卡片的形式发送到对话中给 user 收听。autoplay=1 时卡片发出后立即自动播放该节目；autoplay=0 时由 user 自己点击播放。",
    schema = schemaOf(
        "episode_id" to prop("string", "节目 ID（须为已发布节目）"),
        "autoplay" to prop("integer", "是否自动播放：0 = 不自动播放（默认）；1 = 发出后立即播放"),
    ),
    execute = { args, ctx ->
        val episodeId = args.readString("episode_id")
        if (episodeId.isNullOrBlank()) {
            buildJsonObject { put("error", JsonPrimitive("episode_id 为必填参数")) }
        } else {
            // A null playback item covers a missing, unpublished or audio-less episode alike, so
            // one error message serves all three.
            val item = service.buildPlaybackItem(episodeId)
            if (item == null) {
                buildJsonObject {
                    put("error", JsonPrimitive("分享失败：节目不存在、未发布或音频不可用（可先调用 generate_episode_audio）"))
                }
            } else {
                // The episode is fetched again, because the title and publish time in the reply
                // come from the episode rather than the playback item.
                val episode = service.getEpisode(episodeId)
                // Only exactly 1 enables autoplay; 0, 2 or a missing value all mean no autoplay.
                val autoplay = (args.readInt("autoplay") ?: 0) == 1
                if (autoplay) {
                    // Without a playback controller nothing plays, but the reply still reports
                    // autoplay 1.
                    ctx.mediaPlaybackController?.playSingleItem(item)
                }
                buildJsonObject {
                    put("success", JsonPrimitive(true))
                    put("type", JsonPrimitive("radio_share"))
                    put("episode_id", JsonPrimitive(episode.id))
                    put("title", JsonPrimitive(episode.title))
                    put("autoplay", JsonPrimitive(if (autoplay) 1 else 0))
                    put("published_at", JsonPrimitive(episode.publishedAt))
                    put(
                        "message",
                        JsonPrimitive(
                            if (autoplay) "电台分享卡片已发送，正在自动播放该节目。"
                            else "电台分享卡片已发送，user 点击卡片上的播放按钮即可收听。",
                        ),
                    )
                }
            }
        }
    },
)

/**
 * Builds one JSON Schema property with only a type and a description.
 */
private fun prop(type: String, description: String): JsonObject = buildJsonObject {
    put("type", JsonPrimitive(type))
    put("description", JsonPrimitive(description))
}

/**
 * Schemas built here never set a required list, so required fields are enforced inside each tool
 * body.
 */
private fun schemaOf(vararg properties: Pair<String, JsonObject>): InputSchema.Obj =
    InputSchema.Obj(properties = buildJsonObject { properties.forEach { (k, v) -> put(k, v) } })

/**
 * Blank text and non-primitive values both read as null; a numeric primitive such as 42 reads as
 * the string "42".
 */
private fun JsonObject.readString(key: String): String? =
    (this[key] as? JsonPrimitive)?.content?.takeIf { it.isNotBlank() }

/**
 * Only text that parses as an Int counts: "20" gives 20, while 3.5 or values beyond the Int range
 * give null, so the caller's default applies.
 */
private fun JsonObject.readInt(key: String): Int? =
    (this[key] as? JsonPrimitive)?.content?.toIntOrNull()

/**
 * Only exact lower-case true or false parse; anything else gives null, so the caller's default
 * applies.
 */
private fun JsonObject.readBoolean(key: String): Boolean? =
    (this[key] as? JsonPrimitive)?.content?.toBooleanStrictOrNull()

/**
 * Renders the schema as a JSON Schema object for get_radio_tool_schema; the required key is
 * omitted when the list is null.
 */
private fun InputSchema.Obj.toJsonElement(): JsonElement = buildJsonObject {
    put("type", JsonPrimitive("object"))
    put("properties", properties)
    required?.let { requiredList ->
        put("required", JsonArray(requiredList.map { JsonPrimitive(it) }))
    }
}

/**
 * Walks the whole result; string primitives over the limit keep their first maxLength characters
 * plus a note. Example: a 40,000-character script becomes 32,000 characters followed by
 * "...(truncated, 40000 chars total)". Numbers and booleans are unchanged.
 */
private fun JsonElement.truncateLargeJsonText(maxLength: Int = 32_000): JsonElement = when (this) {
    is JsonPrimitive -> {
        if (isString && content.length > maxLength) {
            JsonPrimitive(content.take(maxLength) + "...(truncated, ${content.length} chars total)")
        } else this
    }

    is JsonObject -> JsonObject(mapValues { (_, v) -> v.truncateLargeJsonText(maxLength) })
    is JsonArray -> JsonArray(map { it.truncateLargeJsonText(maxLength) })
}

/** Returns the episode id of a `share_episode` call, made directly or through `call_radio_tool`, or null. */
fun extractRadioShareEpisodeId(toolName: String, argumentsJson: String): String? {
    // Arguments that fail to parse, or are not a JSON object, give null instead of throwing.
    val input = runCatching { jsonInstant.parseToJsonElement(argumentsJson).jsonObject }.getOrNull() ?: return null
    return when (toolName) {
        "share_episode" -> input.readString("episode_id")
        // A wrapped call counts only when tool_name is share_episode, and its arguments may be an
        // object or a JSON string containing one, as call_radio_tool accepts.
        TOOL_CALL_RADIO_TOOL -> {
            if (input.readString("tool_name") != "share_episode") null
            else when (val args = input["arguments"]) {
                is JsonObject -> args.readString("episode_id")
                is JsonPrimitive -> runCatching {
                    jsonInstant.parseToJsonElement(args.content).jsonObject.readString("episode_id")
                }.getOrNull()
                else -> null
            }
        }
        else -> null
    }
}
