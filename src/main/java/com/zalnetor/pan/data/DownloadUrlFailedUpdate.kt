/*
 * Marks a task failed with zero speed; the note is userMessage for a PanApi.ApiException, otherwise a
 * generic no-download-address text.
 */
package com.zalnetor.pan.data

internal class DownloadUrlFailedUpdate(private val e: Exception) :
    (TransferManager.Task) -> TransferManager.Task {
    override fun invoke(it: TransferManager.Task) = it.copy(
        state = TransferManager.State.FAILED,
        speed = 0,
        note = if (e is PanApi.ApiException) e.userMessage else "拿不到下载地址",
    )
}
