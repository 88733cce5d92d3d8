/*
 * Calls the mail-unbind API with the account credentials, then clears mail and re-renders.
 * Cancellation is rethrown, and other errors are reported through say.
 */
package com.zalnetor.pan.ui

import com.zalnetor.pan.data.PanApi
import java.util.concurrent.CancellationException

internal suspend fun AccountActivity.unbindMailBody(by: String, pw: String, code: String) {
    try {
        PanApi.accMailUnbind(acc(), tok(), by, pw, code)
        mail = ""; render(); say("邮箱解绑了")
    } catch (e: Exception) {
        if (e is CancellationException) throw e
        say(if (e is PanApi.ApiException) e.userMessage else "没解绑成，稍后再试")
    }
}
