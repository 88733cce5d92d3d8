/*
 * Shows a message center whose three tabs filter one fetched list of messages by each item's
 * "type" field. onCreate builds the tab row, a mark-all-read button and an empty list container,
 * then calls load, which fetches the items into all and calls render. Clicking a tab only changes
 * tab and re-renders from the cached all, without fetching again. Marking one or all messages read
 * calls the API and then reloads the whole list; if marking fails, the screen stays as it was.
 */
package com.zalnetor.pan.ui

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.zalnetor.pan.R
import com.zalnetor.pan.data.PanApi
import com.zalnetor.pan.data.PanSession
import kotlinx.coroutines.launch
import org.json.JSONArray
import java.util.concurrent.CancellationException

/** 消息中心：系统消息 / 访问消息 / 站内信 三个标签页 */
class MessagesActivity : AppCompatActivity() {
    private lateinit var page: UiKit.Page
    private lateinit var list: LinearLayout
    /**
     * Holds the last fetched items and starts empty, so a render before any load shows only the
     * empty notice.
     */
    private var all: JSONArray = JSONArray()
    /**
     * Key of the selected tab, compared against each item's "type"; it starts as the first of the
     * three keys built in onCreate.
     */
    private var tab = "system"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        page = UiKit.page(this, "消息中心")
        setContentView(page.root)

        val row = LinearLayout(this).apply { orientation = LinearLayout.HORIZONTAL }
        val tabs = listOf("系统消息" to "system", "访问消息" to "visit", "站内信" to "inbox")
        val btns = mutableListOf<TextView>()
        tabs.forEachIndexed { i, (label, key) ->
            val t = UiKit.text(this, label, 15f, false, true).apply {
                gravity = Gravity.CENTER; setPadding(0, UiKit.dp(this@MessagesActivity, 12), 0, UiKit.dp(this@MessagesActivity, 12))
                // Sets tab before render and refreshTabs, since both read it.
                setOnClickListener { tab = key; render(); refreshTabs(btns, tabs.map { it.second }) }
                layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
            }
            btns += t
            row.addView(t)
        }
        page.content.addView(row)
        page.content.addView(UiKit.button(this, "全部标为已读").apply {
            setOnClickListener {
                lifecycleScope.launch {
                    // 标记失败时不刷新，保持原样
                    try {
                        PanApi.msgRead(PanSession.accId(this@MessagesActivity), PanSession.token(this@MessagesActivity))
                        load()
                    } catch (_: Exception) {
                    }
                }
            }
        })
        list = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        page.content.addView(list)
        // Colors the initial tab before the first fetch completes.
        refreshTabs(btns, tabs.map { it.second })
        load()
    }

    private fun refreshTabs(btns: List<TextView>, keys: List<String>) {
        // Pairs button i with key i, so btns and keys must share the order of tabs.
        btns.forEachIndexed { i, b -> b.setTextColor(getColor(if (keys[i] == tab) R.color.sky else R.color.text_sub)) }
    }

    /**
     * Replaces the list with a loading line, which render or the error text later replaces.
     */
    fun load() {
        list.removeAllViews(); list.addView(UiKit.text(this, "正在读取消息…", 14f, true))
        lifecycleScope.launch {
            try {
                all = PanApi.msgList(PanSession.accId(this@MessagesActivity), PanSession.token(this@MessagesActivity))
                    .optJSONArray("items") ?: JSONArray()
                render()
            } catch (e: Exception) {
                // Rethrows cancellation so that a coroutine cancelled with the activity is not
                // reported as a network error.
                if (e is CancellationException) throw e
                list.removeAllViews()
                // An ApiException shows its userMessage; any other failure shows the generic network
                // text.
                list.addView(UiKit.text(this@MessagesActivity, if (e is PanApi.ApiException) e.userMessage else "消息没取到，检查网络", 15f, true))
            }
        }
    }

    private fun render() {
        list.removeAllViews()
        // The welfare button is not counted in n, so a system tab with no matches shows both the
        // button and the empty notice.
        if (tab == "system") {
            list.addView(UiKit.button(this, "去福利中心领福利").apply {
                setOnClickListener {
                    startActivity(Intent(this@MessagesActivity, WelfareActivity::class.java).putExtra("mode", "welfare"))
                }
            })
        }
        var n = 0
        for (i in 0 until all.length()) {
            val o = all.optJSONObject(i) ?: continue
            if (o.optString("type") != tab) continue
            n++
            list.addView(UiKit.card(this).apply {
                addView(UiKit.text(this@MessagesActivity, o.optString("title"), 16f, false, true))
                addView(UiKit.text(this@MessagesActivity, o.optString("body"), 15f))
                addView(UiKit.text(this@MessagesActivity, o.optString("at") + if (o.optBoolean("read")) " · 已读" else " · 未读", 13f, true))
                // Only unread cards get a click handler; it marks that item's id read and reloads
                // on success.
                if (!o.optBoolean("read")) setOnClickListener {
                    lifecycleScope.launch {
                        // 标记失败时不刷新，保持原样
                        try {
                            PanApi.msgRead(PanSession.accId(this@MessagesActivity), PanSession.token(this@MessagesActivity), o.optString("id"))
                            load()
                        } catch (_: Exception) {
                        }
                    }
                }
            })
        }
        // n counts the cards added for the current tab, so zero means no item's type matched.
        if (n == 0) list.addView(UiKit.text(this, "这里还没有消息", 15f, true))
    }
}
