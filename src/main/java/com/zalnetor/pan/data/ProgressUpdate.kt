/*
 * Task update that writes one progress snapshot: percent, speed, bytes done and a message built
 * from the formatted speed.
 */
package com.zalnetor.pan.data

import com.zalnetor.pan.data.TransferManager.Task

internal class ProgressUpdate(
    private val speed: Long,
    private val left: Long,
    private val p: Int,
    private val done: Long,
) : (Task) -> Task {
    /**
     * The remaining-time suffix is added only when left is positive, so a zero estimate shows
     * speed alone.
     */
    override fun invoke(it: Task): Task = it.copy(
        progress = p,
        speed = speed,
        note = "上传中 " + TransferManager.fmtSpeed(speed) + if (left > 0) "，剩余 " + TransferManager.fmtTime(left) else "",
        doneBytes = done,
    )
}
