/*
 * Marks a task paused, zeroes its speed and sets a note hinting to continue.
 */
package com.zalnetor.pan.data

internal object PauseUpdate : (TransferManager.Task) -> TransferManager.Task {
    override fun invoke(it: TransferManager.Task) =
        it.copy(state = TransferManager.State.PAUSED, speed = 0, note = "已暂停，点继续接着来")
}
