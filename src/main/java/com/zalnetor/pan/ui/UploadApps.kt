/*
 * Queues each picked app's file for upload into the current folder and tells the user how many
 * were queued.
 */
package com.zalnetor.pan.ui

import com.zalnetor.pan.data.TransferManager
import java.io.File

/** 选中的应用丢进传输队列 */
internal suspend fun FilesFragment.uploadApps(apps: List<AppPicker.App>) {
    var n = 0
    apps.forEach { a ->
        val file = File(a.path)
        if (!precheckSize(file.length())) return@forEach
        // Characters not allowed in file names become underscores and the name is cut to 60
        // characters, e.g. "A/B" gives "A_B.apk".
        val clean = a.name.replace(Regex("[\\\\/:*?\"<>|]"), "_").take(60)
        TransferManager.enqueue(requireContext(), file, path, "$clean.apk")
        n++
    }
    when {
        n == 1 -> say("开始上传 1 个应用")
        n > 1  -> say("开始上传 $n 个应用")
    }
}
