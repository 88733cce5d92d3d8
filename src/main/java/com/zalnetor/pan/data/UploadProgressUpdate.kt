/*
 * Applies upload progress: speed, percent and cur as bytes done, with a speed note that adds
 * remaining time only when left is positive.
 */
package com.zalnetor.pan.data

internal class UploadProgressUpdate(
    private val speed: Long,
    private val left: Long,
    private val p: Int,
    private val cur: Long,
) : (TransferManager.Task) -> TransferManager.Task {
    override fun invoke(it: TransferManager.Task) = it.copy(
        note = "上传中 ${TransferManager.fmtSpeed(speed)}" + if (left > 0) "，剩余 ${TransferManager.fmtTime(left)}" else "",
        speed = speed,
        progress = p,
        doneBytes = cur,
    )
}
