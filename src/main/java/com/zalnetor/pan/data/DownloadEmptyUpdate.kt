/*
 * Marks a task failed with a no-content note, leaving its speed untouched.
 */
package com.zalnetor.pan.data

internal object DownloadEmptyUpdate : (TransferManager.Task) -> TransferManager.Task {
    override fun invoke(it: TransferManager.Task) =
        it.copy(state = TransferManager.State.FAILED, note = "下载失败：没有内容")
}
