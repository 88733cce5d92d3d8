/*
 * Shows the account's login devices as cards and lets the user kick any of them. load() shows a
 * loading line and fetches devices with the session's account id and token. render() rebuilds the
 * list from the reply's items array, and each card's button passes that entry's sid to
 * confirmKick(). After a successful kick, the screen either reloads the list or, if the kicked
 * session is this one, clears the session and restarts at login.
 */
package com.zalnetor.pan.ui

import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.Toast
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.zalnetor.pan.data.PanApi
import com.zalnetor.pan.data.PanSession
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch
import org.json.JSONObject

class DevicesActivity : AppCompatActivity() {
    /**
     * Holds only the device rows, and is emptied at the start of each load and render so stale
     * cards never remain.
     */
    private lateinit var list: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val page = UiKit.page(this, "登录设备管理")
        setContentView(page.root)
        page.content.addView(UiKit.text(this, "发现不是自己的设备，点“踢出”后它马上掉线，要重新验证才能登录。", 14f, muted = true))
        list = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        page.content.addView(list)
        load()
    }

    /**
     * Called from onCreate and again after kicking another device; the request runs in
     * lifecycleScope, so it is tied to this activity's lifecycle.
     */
    fun load() {
        list.removeAllViews()
        list.addView(UiKit.text(this, "正在读取设备…", 14f, muted = true))
        lifecycleScope.launch {
            try {
                render(PanApi.devices(PanSession.accId(this@DevicesActivity), PanSession.token(this@DevicesActivity)))
            } catch (e: Exception) {
                // Rethrows cancellation so a coroutine stopped along with the activity ends
                // normally instead of being shown as a fetch error.
                if (e is CancellationException) throw e
                list.removeAllViews()
                list.addView(UiKit.text(this@DevicesActivity,
                    if (e is PanApi.ApiException) e.userMessage else "设备列表没取到", 15f, muted = true))
            }
        }
    }

    private fun render(r: JSONObject) {
        list.removeAllViews()
        // A missing or an empty items array both lead to the same empty-state message.
        val items = r.optJSONArray("items")
        if (items == null || items.length() == 0) {
            list.addView(UiKit.text(this, "现在还没有可管理的登录设备。用新版本重新登录一次就会出现在这里。",
                15f, muted = true))
            return
        }
        for (i in 0 until items.length()) {
            // Entries that are not JSON objects are skipped without adding a card.
            val d = items.optJSONObject(i) ?: continue
            val card = UiKit.card(this)
            val current = d.optBoolean("current")
            card.addView(UiKit.text(this,
                (d.optString("model").ifBlank { "未知设备" }) + if (current) "（本机）" else "",
                16f, bold = true))
            card.addView(UiKit.text(this, "系统：${d.optString("os")} ${d.optString("osv")}", 14f, muted = true))
            card.addView(UiKit.text(this, "设备 UID：${d.optString("dev")}", 14f, muted = true))
            card.addView(UiKit.text(this, "IP：${d.optString("ip")} · 位置：${d.optString("loc")}", 14f, muted = true))
            card.addView(UiKit.text(this, "登录时间：${d.optString("at")} · 方式：${d.optString("method")}", 14f, muted = true))
            card.addView(UiKit.button(this, if (current) "踢出本机" else "踢出这台设备").apply {
                layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
                // Each listener captures its own entry, so the sid and current flag match the card
                // that was tapped.
                setOnClickListener { confirmKick(d.optString("sid"), current) }
            })
            list.addView(card)
        }
    }

    private fun confirmKick(sid: String, current: Boolean) {
        AlertDialog.Builder(this)
            .setTitle("踢出设备")
            .setMessage(if (current) "踢出本机后需要重新登录，确定吗？" else "踢出后这台设备需要重新验证才能登录。")
            .setPositiveButton("踢出") { _, _ ->
                lifecycleScope.launch {
                    try {
                        val r = PanApi.deviceKick(PanSession.accId(this@DevicesActivity),
                            PanSession.token(this@DevicesActivity), sid)
                        Toast.makeText(this@DevicesActivity, "已踢出", Toast.LENGTH_SHORT).show()
                        // Logs out if either the server reply or the card's own flag marks the
                        // kicked session as this one; otherwise only the list is reloaded.
                        if (r.optBoolean("current") || current) {
                            PanSession.clear(this@DevicesActivity)
                            startActivity(Intent(this@DevicesActivity, LoginActivity::class.java))
                            // Closes every activity in the task so back navigation cannot return
                            // to screens of the cleared session.
                            finishAffinity()
                        } else load()
                    } catch (e: Exception) {
                        if (e is CancellationException) throw e
                        Toast.makeText(this@DevicesActivity,
                            if (e is PanApi.ApiException) e.userMessage else "操作失败", Toast.LENGTH_LONG).show()
                    }
                }
            }
            .setNegativeButton("取消", null).show()
    }
}
