/*
 * Copies a picked Uri into a timestamped cache file, queues it for upload to the fragment's
 * current path, and reports each outcome through say.
 */
package com.zalnetor.pan.ui

import android.content.Context
import android.net.Uri
import com.zalnetor.pan.data.TransferManager
import java.io.File

internal suspend fun uploadFile(
    ctx: Context,
    name: String,
    uri: Uri,
    fragment: FilesFragment,
) {
    try {
        // 把选中的文件拷到缓存，交给传输引擎
        val f = File(ctx.cacheDir, "up_${System.currentTimeMillis()}_$name")
        ctx.contentResolver.openInputStream(uri)?.use { input ->
            f.outputStream().use { input.copyTo(it) }
        }
        // A null stream skips the copy, so a missing or empty file means nothing could be read.
        if (!f.exists() || f.length() == 0L) { fragment.say("这个文件读不出来"); return }
        TransferManager.enqueue(ctx, f, fragment.path)
        fragment.say("已加到传输列表，切到传输页能看进度")
    } catch (e: Exception) { fragment.say("读取文件失败") }
}
