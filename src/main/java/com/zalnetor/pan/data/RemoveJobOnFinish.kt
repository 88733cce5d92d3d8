/*
 * Completion callback that drops the task's job from TransferManager.jobs, with or without an
 * error.
 */
package com.zalnetor.pan.data

internal class RemoveJobOnFinish(
    private val id: String,
) : (Throwable?) -> Unit {
    override fun invoke(e: Throwable?) {
        TransferManager.jobs.remove(id)
    }
}
