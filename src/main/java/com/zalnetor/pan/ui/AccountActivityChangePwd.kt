/*
 * Given a code, launches a coroutine in the activity's lifecycleScope to set password v. On
 * success it sets hasPwd, re-renders and reports; otherwise it reports the API message or a
 * fallback.
 */
package com.zalnetor.pan.ui

import androidx.lifecycle.lifecycleScope
import com.zalnetor.pan.data.PanApi
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch

// 填好验证码后设新密码 v，成功后记下已有密码并刷新界面。
class AccountActivityChangePwd(
    private val activity: AccountActivity,
    private val v: String,
) : (String) -> Unit {
    override fun invoke(code: String) {
        activity.lifecycleScope.launch {
            try {
                PanApi.accPwdSet(activity.acc(), activity.tok(), v, "code", "", code)
                // hasPwd is updated before render is called, so render sees the new value.
                activity.hasPwd = true
                activity.render()
                activity.say("密码设好了")
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                activity.say(if (e is PanApi.ApiException) e.userMessage else "没设上，稍后再试")
            }
        }
    }
}
