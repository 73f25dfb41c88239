/*
 * Classifies a throwable as a retryable connection failure by looking only at its type and
 * lowercased message, never at its cause chain.
 */
package me.quanebex.rikkahub.data.ai

import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * 识别"通常由网络瞬时抖动引起、重试一次大概率就能成功"的异常。
 *
 * 这里只标注**明确**是瞬时连接问题的异常：DNS 解析失败（[UnknownHostException]）、
 * 建立连接时超时，以及消息中明确提到连接被中止/重置/断管道的 IOException。
 * 不带 "connect" 的读响应超时（[SocketTimeoutException]）不算在内——那种情况下请求
 * 很可能已经被服务端接收，重试可能导致重复生成。
 */
fun isTransientNetworkError(t: Throwable): Boolean {
  when (t) {
    // DNS 解析失败（UnknownHostException extends IOException），需放在 IOException 分支之前。
    is UnknownHostException -> return true

    is IOException -> {
      // A null message becomes an empty string, so no marker matches and the function returns
      // false.
      val msg = t.message?.lowercase().orEmpty()

      // 连接建立阶段的超时可以重试；读响应超时（不含 "connect"）不算。
      if (t is SocketTimeoutException) {
        // Example: "connect timed out" returns true, while "Read timed out" returns false without
        // reaching the marker list.
        return msg.contains("connect") && msg.contains("timed out")
      }

      // 其它常见的瞬时断连：连接被中止、被重置、断管道。
      val transientMarkers = listOf(
        "connection abort",
        "econnaborted",
        "connection reset",
        "econnreset",
        "broken pipe",
      )
      if (transientMarkers.any { msg.contains(it) }) return true
    }
  }
  return false
}
