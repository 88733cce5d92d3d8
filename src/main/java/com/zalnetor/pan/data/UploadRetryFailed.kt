/*
 * Task update with the same fields as UploadFailed: FAILED, zero speed, retry-prompt message,
 * progress unchanged.
 */
package com.zalnetor.pan.data

import com.zalnetor.pan.data.TransferManager.State
import com.zalnetor.pan.data.TransferManager.Task

internal object UploadRetryFailed : (Task) -> Task {
    override fun invoke(it: Task): Task = it.copy(state = State.FAILED, speed = 0, note = "上传失败，点一下重试")
}
