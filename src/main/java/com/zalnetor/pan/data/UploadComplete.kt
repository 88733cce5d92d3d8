/*
 * Task update with the same effect as UploadDone: DONE, progress 100, zero speed, completed
 * message.
 */
package com.zalnetor.pan.data

import com.zalnetor.pan.data.TransferManager.State
import com.zalnetor.pan.data.TransferManager.Task

internal object UploadComplete : (Task) -> Task {
    override fun invoke(it: Task): Task = it.copy(state = State.DONE, progress = 100, speed = 0, note = "已完成")
}
