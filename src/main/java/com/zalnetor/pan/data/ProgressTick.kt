/*
 * Turns a percent i into a ProgressUpdate for task id, estimating bytes and speed from the
 * captured task's size.
 */
package com.zalnetor.pan.data

import com.zalnetor.pan.data.TransferManager.Task

internal class ProgressTick(
    private val started: Long,
    private val t: Task,
    private val id: String,
) : (Int) -> Unit {
    override fun invoke(i: Int) {
        // Clamped to 1 ms so the speed division below never divides by zero.
        val el = (System.currentTimeMillis() - started).coerceAtLeast(1)
        // Example: size 10000 at i 40 gives db 4000; after 2000 ms bps is 2000, and left is 6000 /
        // 2000 = 3 seconds.
        val db = t.size * i / 100
        val bps = db * 1000 / el
        val left = if (bps > 0) (t.size - db) / bps else 0
        TransferManager.update(id, ProgressUpdate(bps, left, i, db))
    }
}
