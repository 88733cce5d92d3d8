/*
 * Sets only the note to a merging message, leaving state and progress unchanged.
 */
package com.zalnetor.pan.data

internal object MergingUpdate : (TransferManager.Task) -> TransferManager.Task {
    override fun invoke(it: TransferManager.Task) = it.copy(note = "正在合并")
}
