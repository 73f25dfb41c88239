/*
 * Mixes microphone samples with queued far-end samples into fixed 1600-sample frames, and feedNear
 * calls alone set the pace. feedFar only fills the bounded ring. feedNear drains that ring sample
 * by sample into mixBuf and passes each full frame to onFrame through emitFrame. Both feed paths
 * share every buffer and counter under one lock, so they may be called from different threads.
 * flush returns the trailing partial frame, and reset clears everything, including the
 * diagnostics.
 */
package me.quanebex.rikkahub.service.voice

/**
 * 通话录制的混音器：把同一时刻的 mic（near）与对端 TTS（far）按采样点相加成单声道流，
 * 按帧回调。16bit PCM，单声道，帧长 [MIX_FRAME_SIZE] 样本。
 *
 * 关键设计：按 mic 侧"时钟"混音。**没有对端声音时也输出等长的零填充帧** —— 于是无声期也有
 * 输出，对端一来就在那些零帧里相加。
 *
 * 为此必须容忍 far 端时常断供：[farBuffer] 是固定容量的**环形**队列（满则丢弃新到的样本，绝不无界堆积），
 * mic 侧取不到 far 样本就用 0 顶满，并计入 underrun 统计。
 *
 * 叠加前 near/far 分别乘各自的增益 [NEAR_GAIN]/[FAR_GAIN]（均为 1.0 等增益）。
 */
class CallMixer(
    private val onFrame: (ShortArray) -> Unit,
) {
    companion object {
        // 混音输出帧长（样本数）。
        internal const val MIX_FRAME_SIZE = 1600

        // far 环形队列容量（样本数；满了丢弃新样本，有界不堆积）。
        internal const val FAR_BUFFER_CAPACITY = 32000

        // 起播预热：far 队列至少积累这么多样本后才开始叠加。
        internal const val FAR_PREROLL_SAMPLES = 640

        private const val NEAR_GAIN = 1.0f  // mic（near）增益
        private const val FAR_GAIN = 1.0f   // 对端（far）增益
    }

    private val lock = Any()
    // mic 侧混音输出累积缓冲（达到 MIX_FRAME_SIZE 即 emitFrame）。改动需持 lock。
    private val mixBuf = ShortArray(MIX_FRAME_SIZE)
    private var mixPos = 0
    // far 环形队列（FIFO）：farHead 读 / farTail 写 / farCount 当前深度。改动需持 lock。
    private val farBuffer = ShortArray(FAR_BUFFER_CAPACITY)
    private var farHead = 0
    private var farTail = 0
    private var farCount = 0
    // 叠加开关：far 深度达到 FAR_PREROLL_SAMPLES 时置 true，far 队列耗尽后复位为 false。
    private var farOverlayActive = false

    // ---- 诊断计数（reset 时清零，由 lock 保护）----
    // far 队列深度的历史最大值。
    var farBufferMax: Int = 0; private set
    // mic 侧取不到 far 样本而补 0 的次数与样本数。
    var farUnderrunCount: Long = 0; private set
    var farUnderrunSamples: Long = 0; private set
    // far 入队时环形已满而被丢弃的样本数（说明 far 堆积超容量）。
    var farOverflowCount: Long = 0; private set
    var farOverflowSamples: Long = 0; private set
    // far 送入、far 被混音消费、near 送入的累计样本数。
    var farInputSamples: Long = 0; private set
    var farConsumedSamples: Long = 0; private set
    var nearFedSamples: Long = 0; private set

    /** 只消费 [frame] 的前 [length] 个样本，与 far 队列中的样本相加后输出。 */
    fun feedNear(frame: ShortArray, length: Int) {
        // A length past the array end is capped, and a zero or negative length returns before
        // locking, so no counter changes.
        val take = length.coerceAtMost(frame.size)
        if (take <= 0) return
        synchronized(lock) {
            // Preroll gate: while the gate is closed, farCount=500 gives farTake=0. With
            // farCount=1000 the gate opens, and with take=1600 the call mixes 1000 far samples and
            // counts 600 as underrun.
            val farTake = if (!farOverlayActive && farCount < FAR_PREROLL_SAMPLES) {
                0
            } else {
                farOverlayActive = true
                minOf(take, farCount)
            }
            // far 断供（underrun）的部分补 0。
            val underrun = take - farTake
            if (underrun > 0) {
                farUnderrunCount++
                farUnderrunSamples += underrun
            }
            var consumed = 0
            for (i in 0 until take) {
                // Each sample is widened to Int so the sum can go past the 16-bit range before it
                // is clamped.
                var mixed = (frame[i] * NEAR_GAIN).toInt()
                if (consumed < farTake) {
                    val f = farBuffer[farHead]
                    farHead = (farHead + 1) % FAR_BUFFER_CAPACITY
                    consumed++
                    mixed += (f * FAR_GAIN).toInt()
                }
                // Clamping saturates instead of wrapping, so 30000+10000 becomes 32767. A full
                // buffer is emitted inside the loop, so one call can produce several frames.
                mixBuf[mixPos++] = mixed.coerceIn(Short.MIN_VALUE.toInt(), Short.MAX_VALUE.toInt()).toShort()
                if (mixPos == MIX_FRAME_SIZE) emitFrame()
            }
            farCount -= consumed
            farConsumedSamples += consumed
            nearFedSamples += take
            // Once the queue is drained the gate closes, and the far side must build up 640
            // samples again before mixing resumes.
            if (farCount == 0) farOverlayActive = false
        }
    }

    /** 已重采样的对端样本进入 far 环形队列；队列满时丢弃多出的样本并计入 overflow。 */
    fun feedFar(resampled: ShortArray) {
        if (resampled.isEmpty()) return
        synchronized(lock) {
            var overflowThisChunk = 0
            for (srcIndex in resampled.indices) {
                val s = resampled[srcIndex]
                // Drops the end of the incoming chunk, not old samples: with 31900 queued, a
                // 200-sample chunk stores 100, drops 100 and counts one overflow event.
                if (farCount >= FAR_BUFFER_CAPACITY) {
                    overflowThisChunk++
                } else {
                    farBuffer[farTail] = s
                    farTail = (farTail + 1) % FAR_BUFFER_CAPACITY
                    farCount++
                }
            }
            farInputSamples += resampled.size
            if (overflowThisChunk > 0) {
                farOverflowCount++
                farOverflowSamples += overflowThisChunk
            }
            if (farCount > farBufferMax) farBufferMax = farCount
        }
    }

    /** 导出末尾残留的部分帧（不足一帧也写出，避免丢样本）。 */
    fun flush(): ShortArray? {
        val out: ShortArray?
        synchronized(lock) {
            out = if (mixPos > 0) {
                val partial = mixBuf.copyOf(mixPos)
                mixBuf.fill(0, 0, mixPos)
                mixPos = 0
                partial
            } else null
        }
        return out
    }

    /**
     * Discards any pending partial frame without calling onFrame, so call flush first to keep it.
     */
    fun reset() {
        synchronized(lock) {
            mixBuf.fill(0)
            mixPos = 0
            farHead = 0
            farTail = 0
            farCount = 0
            farOverlayActive = false
            farBufferMax = 0
            farUnderrunCount = 0
            farUnderrunSamples = 0
            farOverflowCount = 0
            farOverflowSamples = 0
            farInputSamples = 0
            farConsumedSamples = 0
            nearFedSamples = 0
        }
    }

    /** 必须持 lock 调用：把当前累积的 mixBuf 作为一帧回调输出并清空。 */
    private fun emitFrame() {
        val frame = mixBuf.copyOf()
        mixBuf.fill(0)
        mixPos = 0
        // The callback runs on the feeding thread while lock is still held, and it gets a new
        // copy, so it may keep the array.
        onFrame(frame)
    }
}
