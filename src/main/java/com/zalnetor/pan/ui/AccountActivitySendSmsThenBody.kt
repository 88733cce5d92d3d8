/*
 * Requests an SMS code for the current account, then shows a numeric input dialog whose confirm
 * button passes the trimmed entry to onCode. Any failure is reported through say instead of being
 * thrown.
 */
package com.zalnetor.pan.ui

import android.text.InputType
import android.widget.EditText
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.zalnetor.pan.data.PanApi
import java.util.concurrent.CancellationException

// Sends the SMS code, then asks for it in a dialog and hands it to onCode.
internal suspend fun AccountActivity.sendSmsThenBody(cap: String, title: String, onCode: (String) -> Unit) {
    try {
        val r = PanApi.accSms(acc(), tok(), cap)
        val phone = r.optString("phone")
        say("验证码已发到 $phone")
        val input = EditText(this).apply {
            inputType = InputType.TYPE_CLASS_NUMBER
            hint = "填 6 位验证码"; contentDescription = "短信验证码"
        }
        MaterialAlertDialogBuilder(this)
                .setTitle("$title：填验证码")
                .setMessage("验证码发到 $phone，五分钟内有效")
                .setView(input)
                .setPositiveButton("确定") { _, _ ->
                    val code = input.text.toString().trim()
                    // Entries shorter than 4 characters only trigger a message and skip onCode, so
                    // a 6-digit code passes but a 3-digit one does not.
                    if (code.length < 4) { say("验证码还没填"); return@setPositiveButton }
                    onCode(code)
                }
                .setNegativeButton("取消", null)
                .show()
    } catch (e: Exception) {
        // Cancellation is rethrown so that a cancelled coroutine still stops, instead of being
        // reported as a failed send.
        if (e is CancellationException) throw e
        // Errors from PanApi show their userMessage text, and any other error shows a generic retry
        // message.
        say(if (e is PanApi.ApiException) e.userMessage else "验证码发不出去，稍后再试")
    }
}
