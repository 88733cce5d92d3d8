/*
 * Changes the password to v by sending old password o and the code to accPwdSet, then reports
 * success or the error through say; cancellation is rethrown.
 */
package com.zalnetor.pan.ui

import com.zalnetor.pan.data.PanApi
import java.util.concurrent.CancellationException

// 带旧密码 o 和验证码把密码改成 v。
suspend fun AccountActivity.changePwdSet(v: String, o: String, code: String) {
    try {
        PanApi.accPwdSet(acc(), tok(), v, "code", o, code)
        say("密码改好了")
    } catch (e: Exception) {
        if (e is CancellationException) throw e
        say(if (e is PanApi.ApiException) e.userMessage else "没改成，稍后再试")
    }
}

// 验证码填好后在 lifecycleScope 里跑的那段：带旧密码改密码。
internal fun changePwdBlock(a: AccountActivity, newPwd: String, oldPwd: String, code: String):
    suspend kotlinx.coroutines.CoroutineScope.() -> Unit = { a.changePwdSet(newPwd, oldPwd, code) }
