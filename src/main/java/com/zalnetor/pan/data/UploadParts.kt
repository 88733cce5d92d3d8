/*
 * Uploads one task's file in parts: uploadInit supplies the upload id and part list, whose count is
 * noted on the task, then each part goes to uploadPart on the IO dispatcher, all sharing one
 * semaphore, byte counter and start time.
 */
package com.zalnetor.pan.data

import android.content.Context
import android.net.Uri
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import java.util.concurrent.Semaphore
import java.util.concurrent.atomic.AtomicLong

/**
 * 分片上传：uploadInit 取分片列表，最多 3 片并发上传，全部成功后 uploadDone 合并。
 * 任一分片失败或合并失败时调 uploadAbort 并返回失败。
 */
internal suspend fun CoroutineScope.uploadParts(
    app: Context,
    size: Long,
    id: String,
    uri: Uri,
): Boolean {
    val accId = PanSession.accId(app)
    val token = PanSession.token(app)
    // An unknown id returns false before uploadInit is called; a response without parts returns
    // false with no abort sent.
    val task = TransferManager._tasks.value.find { it.id == id } ?: return false
    val dir = task.dir
    val name = task.name
    val initRes = PanApi.uploadInit(accId, token, dir, name, size)
    val uploadId = initRes.optString("uploadId")
    val parts = initRes.optJSONArray("parts") ?: return false
    TransferManager.update(id, PartsUploadStartUpdate(parts))
    // Clamped to 1 so a zero-byte file still has a nonzero total.
    val total = size.coerceAtLeast(1)
    val done = AtomicLong(0)
    val startT = System.currentTimeMillis()
    val sem = Semaphore(3)
    // Every part coroutine is launched at once; the shared semaphore is what gates how many run.
    val deferreds = (0 until parts.length()).map { i ->
        val part = parts.optJSONObject(i)!!
        async(Dispatchers.IO) {
            uploadPart(sem, part, app, uri, done, total, startT, id)
        }
    }
    val results = deferreds.awaitAll()
    if (!results.all { it }) {
        PanApi.uploadAbort(accId, token, dir, name, uploadId)
        return false
    }
    TransferManager.update(id, MergingUpdate)
    var doneOk = false
    try {
        doneOk = PanApi.uploadDone(accId, token, dir, name, uploadId)
    } catch (e: Exception) {
        // Only ApiException codes in HARD_CODES escape, with no abort; any other exception leaves
        // doneOk false and reaches the abort below.
        if (e is PanApi.ApiException && e.code in TransferManager.HARD_CODES) throw e
    }
    if (!doneOk) {
        PanApi.uploadAbort(accId, token, dir, name, uploadId)
    }
    return doneOk
}
