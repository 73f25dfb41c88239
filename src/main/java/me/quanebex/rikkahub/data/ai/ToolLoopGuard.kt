/*
 * Tracks successive tool-calling rounds and decides, call by call, whether each requested call
 * runs or gets a corrective message instead. Each round, evaluateRound checks call keys against
 * the previous round's keys and carries the consecutive repeat counts forward. It then replaces
 * its stored keys and counts with this round's. All state lives in one instance, so that instance
 * must see every round in order, and rounds past the limit leave the state untouched.
 */
package me.quanebex.rikkahub.data.ai

/**
 * 防止 AI 陷入"工具反复调用"死循环的守护器。
 *
 * 记录上一轮调用过的工具名 + 归一化参数；本轮中任意调用在**上一轮**也以完全相同的参数
 * 出现过，就记为一次"重复"。同一个签名连续重复调用超过阈值时，拦下这次调用——不执行，
 * 改返回一条纠正提示，引导模型基于已有结果回答用户或换参数。
 *
 * 当签名**不是**上一轮出现过的时，重复计数直接重置为 1。另外总轮数达到 [maxToolRounds]
 * 后，本轮所有调用都会被拦下。
 */
class ToolLoopGuard(
  private val maxToolRounds: Int = DEFAULT_MAX_TOOL_ROUNDS,
  private val maxIdenticalRepeats: Int = DEFAULT_MAX_IDENTICAL_REPEATS,
) {
  sealed interface CallDecision {
    /** 正常放行执行 */
    data object Execute : CallDecision

    /** 拦下，[reason] 作为工具结果喂回模型，引导其换思路作答 */
    data class Block(val reason: String) : CallDecision
  }

  data class ToolCallFingerprint(
    val toolName: String,
    val normalizedArguments: String,
  ) {
    /** 工具名与归一化参数以 "#" 拼接 */
    val key: String get() = "$toolName#$normalizedArguments"
  }

  private var executedRounds = 0
  private var previousRoundKeys: Set<String> = emptySet()
  private val consecutiveRepeatCounts = mutableMapOf<String, Int>()

  /**
   * 评估本轮即将执行的全部工具调用，并记账。
   * [calls] 为本轮模型请求的所有工具调用（顺序与模型给出的顺序一致）。
   *
   * 达到轮次上限时本轮不记账，所有调用都返回 [CallDecision.Block]。
   */
  fun evaluateRound(calls: List<ToolCallFingerprint>): List<CallDecision> {
    if (calls.isEmpty()) return emptyList()

    val exceededRoundLimit = executedRounds >= maxToolRounds
    val lastRound = previousRoundKeys
    // A key that appears twice in one round reads the same prior count, so both copies get the
    // same decision.
    val newCounts = consecutiveRepeatCounts.toMap()
    val thisRoundCounts = mutableMapOf<String, Int>()
    val thisRoundKeys = mutableSetOf<String>()
    val decisions = calls.map { call ->
      if (exceededRoundLimit) {
        CallDecision.Block(
          reason =
            "工具调用轮次已达上限（${maxToolRounds} 轮）。请立即停止调用工具，直接基于已获得的工具结果回答用户。",
        )
      } else {
        // Example with the default of 2: a key seen in rounds 1, 2 and 3 gets counts 1, 2 and 3,
        // so the third consecutive round is blocked. Blocked calls still record their count.
        val repeatCount = when {
          call.key !in lastRound -> 1  // 上一轮没出现过，重置计数
          else -> (newCounts[call.key] ?: 1) + 1
        }
        thisRoundCounts[call.key] = repeatCount
        thisRoundKeys += call.key

        if (repeatCount > maxIdenticalRepeats) {
          CallDecision.Block(
            reason =
              "已连续 $repeatCount 次以完全相同的参数调用工具「${call.toolName}」，疑似调用结果未被正确消费或陷入循环。请勿再次以相同参数调用，直接基于已有工具结果回答用户；如确需继续检索，请调整参数。",
          )
        } else {
          CallDecision.Execute
        }
      }
    }
    // Skipping the bookkeeping keeps executedRounds at the limit, so every later round is blocked
    // too.
    if (!exceededRoundLimit) {
      previousRoundKeys = thisRoundKeys
      consecutiveRepeatCounts.clear()
      consecutiveRepeatCounts.putAll(thisRoundCounts)
      executedRounds++
    }
    return decisions
  }

  companion object {
    // 工具调用轮数上限的取值范围与默认值
    const val MIN_TOOL_ROUNDS = 10
    const val DEFAULT_MAX_TOOL_ROUNDS = 16
    const val MAX_TOOL_ROUNDS = 30
    const val DEFAULT_MAX_IDENTICAL_REPEATS = 2
  }
}
