/*
 * Acts as a byte-count callback that adds each chunk to a shared AtomicLong and, when allowed
 * through, pushes an UploadProgressUpdate for task id via TransferManager.update.
 */
package com.zalnetor.pan.data

import java.util.concurrent.atomic.AtomicLong

/** 累计已传字节，每多 512 KiB 或传完时报一回进度。 */
internal class PartProgressReporter(
    private val doneBytes: AtomicLong,
    private val total: Long,
    private val started: Long,
    private val id: String,
) : (Long) -> Unit {
    private var lastReported = 0L

    override fun invoke(l: Long) {
        val cur = doneBytes.addAndGet(l)
        if (cur - lastReported < 512 * 1024 && cur < total) return
        lastReported = cur
        // Elapsed time is floored at 1 ms so the division is defined; for example, 2,000,000 bytes
        // over 500 ms gives 4,000,000 bytes per second.
        val speed = cur * 1000 / (System.currentTimeMillis() - started).coerceAtLeast(1)
        // The clamp keeps percent at 99 even when cur reaches total.
        val p = (cur * 100 / total).toInt().coerceIn(0, 99)
        // Speed is bytes per second, so left is in seconds; zero speed gives 0, which drops the
        // remaining-time text.
        val left = if (speed > 0) (total - cur) / speed else 0L
        TransferManager.update(id, UploadProgressUpdate(speed, left, p, cur))
    }
}
