/*
 * Resets progress and speed to zero and notes a multipart upload whose part count is the JSON
 * array length.
 */
package com.zalnetor.pan.data

import org.json.JSONArray

internal class PartsUploadStartUpdate(private val arr: JSONArray) :
    (TransferManager.Task) -> TransferManager.Task {
    override fun invoke(it: TransferManager.Task) =
        it.copy(progress = 0, speed = 0, note = "分段上传，共 ${arr.length()} 段")
}
