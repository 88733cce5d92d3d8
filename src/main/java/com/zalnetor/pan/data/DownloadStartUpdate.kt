/*
 * Records the target file and picks the note: resuming when resumeFrom exceeds zero, else
 * downloading.
 */
package com.zalnetor.pan.data

import java.io.File

internal class DownloadStartUpdate(private val resumeFrom: Long, private val target: File) :
    (TransferManager.Task) -> TransferManager.Task {
    override fun invoke(it: TransferManager.Task) =
        it.copy(note = if (resumeFrom > 0) "续传中" else "下载中", local = target)
}
