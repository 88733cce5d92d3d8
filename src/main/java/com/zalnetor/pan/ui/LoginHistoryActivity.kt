/*
 * Fetches the account's login history and lists it as cards. onCreate builds the page and an empty
 * vertical list, then load shows a loading line and, inside lifecycleScope, requests the history
 * with the session's account id and token. Success clears the list and adds one card per entry or
 * an empty-state line; failure clears it and shows one error line.
 */
package com.zalnetor.pan.ui

import android.os.Bundle
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.zalnetor.pan.data.PanApi
import com.zalnetor.pan.data.PanSession
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch

class LoginHistoryActivity : AppCompatActivity() {
    private lateinit var list: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val page = UiKit.page(this, "登录历史")
        setContentView(page.root)
        page.content.addView(UiKit.text(this, "记录最近的成功和失败登录。位置按 IP 查询，仅供参考。", 14f, true))
        list = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        page.content.addView(list)
        load()
    }

    private fun load() {
        list.addView(UiKit.text(this, "正在读取登录历史…", 14f, true))
        lifecycleScope.launch {
            try {
                val payload = PanApi.loginHistory(PanSession.accId(this@LoginHistoryActivity), PanSession.token(this@LoginHistoryActivity))
                // Clears the loading line only after the fetch returns.
                list.removeAllViews()
                val items = payload.optJSONArray("items")
                // Missing and empty items arrays both show the empty-state line and end the
                // coroutine.
                if (items == null || items.length() == 0) {
                    list.addView(UiKit.text(this@LoginHistoryActivity, "还没有登录记录", 15f, true))
                    return@launch
                }
                for (i in 0 until items.length()) {
                    // Non-object entries are skipped, so there can be fewer cards than
                    // items.length().
                    val item = items.optJSONObject(i) ?: continue
                    UiKit.card(this@LoginHistoryActivity).also { row ->
                        val ok = item.optBoolean("ok")
                        row.addView(UiKit.text(this@LoginHistoryActivity, "${if (ok) "登录成功" else "登录失败"} · ${item.optString("method")}", 16f, bold = true))
                        row.addView(UiKit.text(this@LoginHistoryActivity, item.optString("at"), 14f, true))
                        row.addView(UiKit.text(this@LoginHistoryActivity, "设备：${item.optString("model").ifBlank { "未知" }} · UID ${item.optString("dev")}", 14f, true))
                        row.addView(UiKit.text(this@LoginHistoryActivity, "系统：${item.optString("os")} ${item.optString("osv")}", 14f, true))
                        row.addView(UiKit.text(this@LoginHistoryActivity, "IP：${item.optString("ip")} · 位置：${item.optString("loc")}", 14f, true))
                        // Only failed logins with a non-blank msg get a reason line.
                        if (!ok && item.optString("msg").isNotBlank()) row.addView(UiKit.text(this@LoginHistoryActivity, "原因：${item.optString("msg")}", 14f, true))
                    }.also(list::addView)
                }
            } catch (error: Exception) {
                // Cancellation, such as lifecycleScope ending with the activity, is rethrown
                // rather than shown as an error.
                if (error is CancellationException) throw error
                list.removeAllViews()
                // Only a PanApi.ApiException with a message shows its own text; anything else gets
                // the fallback.
                list.addView(UiKit.text(this@LoginHistoryActivity, if (error is PanApi.ApiException) error.message ?: "登录历史没取到" else "登录历史没取到", 15f, true))
            }
        }
    }
}
