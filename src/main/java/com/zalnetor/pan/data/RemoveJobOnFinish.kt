/*
 * Completion callback that drops the task's job from TransferManager.jobs, with or without an
 * error; a newer job of the same task (paused, then resumed before this one ended) stays.
 */
package com.zalnetor.pan.data

import kotlinx.coroutines.Job

internal class RemoveJobOnFinish(
    private val id: String,
    private val job: Job,
) : (Throwable?) -> Unit {
    override fun invoke(e: Throwable?) {
        TransferManager.jobs.remove(id, job)
    }
}
