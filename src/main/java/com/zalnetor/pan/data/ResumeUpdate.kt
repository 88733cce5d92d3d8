/*
 * Requeues a task as waiting with a queued note, keeping its progress.
 */
package com.zalnetor.pan.data

internal object ResumeUpdate : (TransferManager.Task) -> TransferManager.Task {
    override fun invoke(it: TransferManager.Task) =
        it.copy(state = TransferManager.State.WAITING, note = "排队中")
}
