/*
 * Sends a verification code to the new phone p. Only after that call returns does it open a
 * dialog, whose confirm button passes ticket, p and the trimmed input to doPhoneDone. Failures are
 * reported through say.
 */
package com.zalnetor.pan.ui

import android.text.InputType
import android.widget.EditText
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.zalnetor.pan.data.PanApi
import java.util.concurrent.CancellationException

// 给新手机发验证码，成功后弹框填码，确认后调 doPhoneDone 完成换绑。
suspend fun AccountActivity.askNewPhoneSend(ticket: String, p: String) {
    try {
        // If this call throws, the dialog is never built and control goes straight to the catch
        // below.
        PanApi.accPhoneSend(acc(), tok(), ticket, p)
        val e = EditText(this).apply {
            inputType = InputType.TYPE_CLASS_NUMBER
            hint = "新手机收到的 6 位码"
            contentDescription = "新手机验证码"
        }
        MaterialAlertDialogBuilder(this)
            .setTitle("填新手机收到的验证码")
            .setView(e)
            .setPositiveButton("确认换绑") { _, _ -> doPhoneDone(ticket, p, e.text.toString().trim()) }
            .setNegativeButton("取消", null)
            .show()
    } catch (e: Exception) {
        // Cancellation is rethrown so the coroutine still stops, rather than showing an error.
        if (e is CancellationException) throw e
        say(if (e is PanApi.ApiException) e.userMessage else "没发出去，稍后再试")
    }
}
