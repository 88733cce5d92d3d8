/*
 * Sends a code to mailbox m, then asks for it in a dialog whose confirm passes the trimmed input
 * to doMailBind. Any failure other than cancellation is reported through say.
 */
package com.zalnetor.pan.ui

import android.text.InputType
import android.widget.EditText
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.zalnetor.pan.data.PanApi
import java.util.concurrent.CancellationException

// 发邮箱验证码，成功后弹框填码，确认调 doMailBind。
suspend fun AccountActivity.bindMailSend(m: String) {
    try {
        // The dialog is shown only after this returns, so a send error skips it and lands in the
        // catch.
        PanApi.accMailSend(acc(), tok(), m)
        val e = EditText(this).apply {
            inputType = InputType.TYPE_CLASS_NUMBER
            hint = "邮箱里收到的 6 位码"
            contentDescription = "邮箱验证码"
        }
        MaterialAlertDialogBuilder(this)
            .setTitle("填邮箱验证码")
            .setMessage("验证码发到 " + m + "，十分钟内有效")
            .setView(e)
            .setPositiveButton("确认绑定") { _, _ ->
                doMailBind(e.text.toString().trim())
            }
            .setNegativeButton("取消", null)
            .show()
    } catch (e: Exception) {
        // Rethrowing cancellation lets the coroutine end normally instead of reporting it as a
        // send failure.
        if (e is CancellationException) throw e
        say(if (e is PanApi.ApiException) e.userMessage else "邮件没发出去，稍后再试")
    }
}
