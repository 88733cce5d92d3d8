/*
 * Task update that marks an upload FAILED with zero speed and a retry-prompt message, keeping
 * progress.
 */
package com.zalnetor.pan.data

import com.zalnetor.pan.data.TransferManager.State
import com.zalnetor.pan.data.TransferManager.Task

internal object UploadFailed : (Task) -> Task {
    override fun invoke(it: Task): Task = it.copy(state = State.FAILED, speed = 0, note = "上传失败，点一下重试")
}
