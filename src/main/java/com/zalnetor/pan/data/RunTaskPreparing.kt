/*
 * Task update that marks a task running with a preparing message.
 */
package com.zalnetor.pan.data

import com.zalnetor.pan.data.TransferManager.Kind
import com.zalnetor.pan.data.TransferManager.State
import com.zalnetor.pan.data.TransferManager.Task

internal class RunTaskPreparing(
    private val t: Task,
) : (Task) -> Task {
    override fun invoke(it: Task): Task {
        // The text is chosen from the captured task t's kind, not the incoming task: UPLOAD gets
        // the upload text, any other kind the download text.
        return it.copy(
            state = State.RUNNING,
            note = if (t.kind == Kind.UPLOAD) "准备上传" else "准备下载",
        )
    }
}
