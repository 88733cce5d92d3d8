/*
 * Creates a folder named name inside the fragment's current path, then calls load to refresh the
 * listing; an ApiException shows its userMessage, and any other failure asks the user to check the
 * network.
 */
package com.zalnetor.pan.ui

import com.zalnetor.pan.data.PanApi
import com.zalnetor.pan.data.PanSession
import java.util.concurrent.CancellationException

private suspend fun FilesFragment.createFolder(name: String) {
    try {
        PanApi.mkdir(PanSession.accId(requireContext()),
            PanSession.token(requireContext()), path, name)
        say("建好了")
        load()
    } catch (e: Exception) {
        // Cancellation is rethrown so a cancelled coroutine stops instead of showing an error.
        if (e is CancellationException) throw e
        say(if (e is PanApi.ApiException) e.userMessage else "没建成，检查网络")
    }
}
