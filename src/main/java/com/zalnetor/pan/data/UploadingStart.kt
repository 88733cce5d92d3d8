/*
 * Task update that sets only the uploading message, keeping state and progress.
 */
package com.zalnetor.pan.data

import com.zalnetor.pan.data.TransferManager.Task

internal object UploadingStart : (Task) -> Task {
    override fun invoke(it: Task): Task = it.copy(note = "上传中")
}
