/*
 * Task update that marks an upload finished: DONE state, progress forced to 100, speed zeroed.
 */
package com.zalnetor.pan.data

import com.zalnetor.pan.data.TransferManager.State
import com.zalnetor.pan.data.TransferManager.Task

internal object UploadDone : (Task) -> Task {
    override fun invoke(it: Task): Task = it.copy(state = State.DONE, progress = 100, speed = 0, note = "已完成")
}
