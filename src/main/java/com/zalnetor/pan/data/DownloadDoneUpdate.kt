/*
 * Marks a task done at 100 percent with zero speed and a note giving the saved file's absolute
 * path.
 */
package com.zalnetor.pan.data

import java.io.File

internal class DownloadDoneUpdate(private val target: File) :
    (TransferManager.Task) -> TransferManager.Task {
    override fun invoke(it: TransferManager.Task) = it.copy(
        state = TransferManager.State.DONE,
        note = "已保存到 ${target.absolutePath}",
        progress = 100,
        speed = 0,
    )
}
