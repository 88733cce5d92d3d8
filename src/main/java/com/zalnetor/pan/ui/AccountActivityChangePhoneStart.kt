/*
 * Runs the identity check with by, pw and code, and on success passes the returned ticket to
 * askNewPhone. Errors go to say.
 */
package com.zalnetor.pan.ui

import com.zalnetor.pan.data.PanApi
import java.util.concurrent.CancellationException

// 先过身份验证拿到 ticket，再去填新手机号。
suspend fun AccountActivity.changePhoneStart(by: String, pw: String, code: String) {
    try {
        val o = PanApi.accPhoneStart(acc(), tok(), by, pw, code)
        val ticket = o.optString("ticket")
        askNewPhone(ticket)
    } catch (e: Exception) {
        // Cancellation is rethrown so it is never shown as a failed check.
        if (e is CancellationException) throw e
        say(if (e is PanApi.ApiException) e.userMessage else "验证没过，稍后再试")
    }
}
