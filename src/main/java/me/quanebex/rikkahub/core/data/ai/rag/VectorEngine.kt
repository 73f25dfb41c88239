/*
 * Computes cosine similarity between two vectors given as arrays or lists; the list overload
 * copies into arrays and delegates.
 */
package me.quanebex.rikkahub.core.data.ai.rag

import kotlin.math.sqrt

/**
 * 向量计算引擎
 * 负责执行高效的相似度计算
 */
object VectorEngine {
    /**
     * 计算两个向量之间的余弦相似度 (Cosine Similarity)
     * 公式: $similarity = \frac{A \cdot B}{\|A\| \|B\|}$
     */
    fun cosineSimilarity(v1: FloatArray, v2: FloatArray): Float {
        // Mismatched lengths or empty input return 0 instead of failing.
        if (v1.size != v2.size || v1.isEmpty()) return 0f

        var dotProduct = 0.0
        var v1NormSq = 0.0
        var v2NormSq = 0.0

        // One pass sums the dot product and both squared norms in doubles.
        for (i in v1.indices) {
            val p1 = v1[i].toDouble()
            val p2 = v2[i].toDouble()
            dotProduct += p1 * p2
            v1NormSq += p1 * p1
            v2NormSq += p2 * p2
        }

        // A zero vector would divide by zero, so it scores 0.
        if (v1NormSq <= 0 || v2NormSq <= 0) return 0f

        val magnitude = sqrt(v1NormSq) * sqrt(v2NormSq)
        return (dotProduct / magnitude).toFloat()
    }

    /**
     * 将 List<Float> 转换为 FloatArray 后计算余弦相似度
     */
    fun cosineSimilarity(v1: List<Float>, v2: List<Float>): Float {
        return cosineSimilarity(v1.toFloatArray(), v2.toFloatArray())
    }
}
