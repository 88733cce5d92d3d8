/*
 * Applies download progress: speed, percent and bytes done, with a speed note that adds remaining
 * time only when left is positive.
 */
package com.zalnetor.pan.data

import kotlin.jvm.internal.Ref

internal class DownloadProgressUpdate(
    private val done: Ref.LongRef,
    private val speed: Long,
    private val left: Long,
    private val p: Int,
) : (TransferManager.Task) -> TransferManager.Task {
    /**
     * done.element is read when the update is applied, not when this object is built.
     */
    override fun invoke(it: TransferManager.Task) = it.copy(
        note = "下载中 ${TransferManager.fmtSpeed(speed)}" + if (left > 0) "，剩余 ${TransferManager.fmtTime(left)}" else "",
        speed = speed,
        progress = p,
        doneBytes = done.element,
    )
}
