/*
 * Deletes the entry on the server and then calls reload; an ApiException shows its userMessage, and
 * other failures ask the user to check the network.
 */
package com.zalnetor.pan.ui

import com.zalnetor.pan.data.PanApi
import com.zalnetor.pan.data.PanSession
import java.util.concurrent.CancellationException

private suspend fun FilesFragment.deleteEntry(e: FileAdapter.Entry) {
    try {
        PanApi.delete(PanSession.accId(requireContext()),
            PanSession.token(requireContext()), e.path, e.name, e.isDir)
        say("删掉了，在回收站里")
        reload()
    } catch (ex: Exception) {
        // Cancellation is rethrown so a cancelled coroutine ends quietly.
        if (ex is CancellationException) throw ex
        say(if (ex is PanApi.ApiException) ex.userMessage else "没删掉，检查网络")
    }
}
