/*
 * Marks a task failed with zero speed and a note carrying the HTTP response status code.
 */
package com.zalnetor.pan.data

import okhttp3.Response

internal class DownloadFailedUpdate(private val resp: Response) :
    (TransferManager.Task) -> TransferManager.Task {
    override fun invoke(it: TransferManager.Task) =
        it.copy(state = TransferManager.State.FAILED, speed = 0, note = "下载失败：${resp.code}")
}
