/*
 * Requeues a task as waiting, resetting progress and speed to zero with a requeued note.
 */
package com.zalnetor.pan.data

internal object RetryUpdate : (TransferManager.Task) -> TransferManager.Task {
    override fun invoke(it: TransferManager.Task) =
        it.copy(state = TransferManager.State.WAITING, progress = 0, speed = 0, note = "重新排队")
}
