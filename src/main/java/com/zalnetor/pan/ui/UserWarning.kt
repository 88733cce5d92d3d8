/*
 * Fetches the account settings in a coroutine tied to the activity's lifecycle and shows a warning
 * dialog only when the punish object's level is warn. Each warning is identified by the
 * fingerprint at|reason, kept in the private preferences file zalnetor_pan, so the same warning
 * appears once and a changed at or reason shows again. Any failure other than cancellation is
 * silently dropped.
 */
package com.zalnetor.pan.ui

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.zalnetor.pan.data.PanApi
import com.zalnetor.pan.data.PanSession
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch

/**
 * 拉取账号设置中的 punish，level==warn 时弹窗提醒；
 * 同一条警告按 at+reason 指纹去重，只提醒一次。
 */
object UserWarning {
    private const val K_SHOWN = "last_user_warn"

    fun check(a: AppCompatActivity) {
        val acc = PanSession.accId(a); val token = PanSession.token(a)
        // Without both an account id and a token no request is made.
        if (acc.isBlank() || token.isBlank()) return
        a.lifecycleScope.launch {
            try {
                val o = PanApi.accSettings(acc, token)
                val punish = o.optJSONObject("punish") ?: return@launch
                if (punish.optString("level") != "warn") return@launch
                val reason = punish.optString("reason").trim()
                val at = punish.optString("at").trim()
                val until = punish.optLong("until", 0)
                val fingerprint = "$at|$reason"
                val sp = a.getSharedPreferences("zalnetor_pan", AppCompatActivity.MODE_PRIVATE)
                if (sp.getString(K_SHOWN, "") == fingerprint) return@launch
                // Checked before the fingerprint is saved, so a warning fetched after the activity
                // closed is still shown on a later check.
                if (a.isFinishing || a.isDestroyed) return@launch
                // Saved before the dialog is built, so a dialog that then fails to show is not
                // retried.
                sp.edit().putString(K_SHOWN, fingerprint).apply()
                // until is in seconds and is multiplied by 1000 for Date; zero or a missing value
                // leaves out the expiry line.
                val untilText = if (until > 0)
                    SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
                        .format(Date(until * 1000)) else ""
                val msg = buildString {
                    if (reason.isNotBlank()) append("原因：").append(reason)
                    if (untilText.isNotBlank()) {
                        if (isNotEmpty()) append("\n")
                        append("提醒有效期至 ").append(untilText)
                    }
                    // Used only when neither a reason nor an expiry was added.
                    if (isEmpty()) append("请遵守平台规则，不要再发布违规内容。")
                }
                MaterialAlertDialogBuilder(a)
                    .setTitle("账号警告")
                    .setMessage(msg)
                    .setPositiveButton("知道了", null)
                    .show()
            } catch (e: Exception) { if (e is CancellationException) throw e }
        }
    }
}
