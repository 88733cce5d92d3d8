/*
 * Shows at most one welfare dialog per calendar day. maybeShow first checks the stored day in the
 * shared zalnetor_pan preferences, then fetches the welfare list in a lifecycle coroutine. It takes
 * only the first popup entry, and show builds the dialog from it. The day is recorded only when
 * there is an entry and the activity is alive, so an empty list leaves the next call free to try
 * again. Apart from cancellation, errors are silently dropped.
 */
package com.zalnetor.pan.ui

import android.content.Intent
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
import org.json.JSONObject

/**
 * 福利弹窗：每天最多弹一次，取 popup 列表的第一条，
 * 展示标题/说明/规则 + 「去领取」按钮。
 */
object WelfarePopup {
    fun maybeShow(act: AppCompatActivity) {
        try {
            val sp = act.getSharedPreferences("zalnetor_pan", AppCompatActivity.MODE_PRIVATE)
            // Formatted in the device's default time zone, so a new day starts at local midnight.
            val day = SimpleDateFormat("yyyyMMdd", Locale.CHINA)
                .format(Date())
            // Checked before any request, so further calls on the same day cost no network use.
            if (sp.getString("wf_popup_day", "") == day) return
            val acc = PanSession.accId(act); val token = PanSession.token(act)
            if (acc.isBlank() || token.isBlank()) return
            act.lifecycleScope.launch {
                try {
                    val r = PanApi.welfareList(acc, token)
                    val pop = r.optJSONArray("popup") ?: return@launch
                    if (pop.length() == 0) return@launch
                    // A first entry that is not an object ends the call without using up the day.
                    val a = pop.optJSONObject(0) ?: return@launch
                    if (act.isFinishing || act.isDestroyed) return@launch
                    // Written before show runs, so a dialog that fails still counts for today.
                    sp.edit().putString("wf_popup_day", day).apply()
                    show(act, a)
                } catch (e: Exception) {
                    if (e is CancellationException) throw e
                }
            }
        } catch (_: Throwable) {}
    }

    private fun show(act: AppCompatActivity, a: JSONObject) {
        try {
            val sb = StringBuilder()
            // 说明原样显示；规则用空行分开、加「规则：」标明
            if (a.optString("desc").isNotBlank()) sb.append(a.optString("desc")).append("\n\n")
            // If rule is blank, the trailing blank line left after desc is removed by the trim
            // below.
            if (a.optString("rule").isNotBlank()) sb.append("规则：").append(a.optString("rule"))
            MaterialAlertDialogBuilder(act)
                .setTitle(a.optString("title", "有福利可以领"))
                .setMessage(sb.toString().trim())
                .setPositiveButton("去领取") { _, _ ->
                    try {
                        // The button opens WelfareActivity in welfare mode, and any failure to
                        // start it is ignored.
                        act.startActivity(Intent(act, WelfareActivity::class.java)
                            .putExtra("mode", "welfare"))
                    } catch (_: Throwable) {}
                }
                .setNegativeButton("稍后", null)
                .show()
        } catch (_: Throwable) {}
    }
}
