/*
 * Task update that marks a task failed with the given message.
 */
package com.zalnetor.pan.data

import com.zalnetor.pan.data.TransferManager.State
import com.zalnetor.pan.data.TransferManager.Task

internal class RunTaskFailed(
    private val msg: String,
) : (Task) -> Task {
    override fun invoke(it: Task): Task {
        // Speed is zeroed and progress is left as it was.
        return it.copy(state = State.FAILED, speed = 0, note = msg)
    }
}
