/*
 * Lists donation records from the backend and can also show one ad banner at the bottom. onCreate
 * binds the list container and tip text, then starts two independent coroutines on lifecycleScope.
 * load fetches the records with the session's account id and token and passes the items array to
 * render, which rebuilds the rows and sets the tip. loadAdSlot fetches the live ads and reveals
 * the ad slot for the first one. Either request can fail without affecting the other.
 */
package com.zalnetor.pan.ui

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.zalnetor.pan.R
import com.zalnetor.pan.data.PanApi
import com.zalnetor.pan.data.PanSession
import kotlinx.coroutines.launch
import org.json.JSONArray
import java.util.Locale

/**
 * 赞赏名单页：按后端返回顺序列出打赏记录，底部可显示一条广告位。
 */
class DonateListActivity : AppCompatActivity() {

    /**
     * Both views are assigned in onCreate before load runs, and render and the error path rely on
     * that.
     */
    private lateinit var list: LinearLayout
    private lateinit var tip: TextView

    override fun onCreate(s: Bundle?) {
        super.onCreate(s)
        setContentView(R.layout.activity_donate_list)
        title = "赞赏名单"
        list = findViewById(R.id.donateList)
        tip = findViewById(R.id.donateTip)
        load()

        // 有在投广告时在底部显示广告位
        loadAdSlot()
    }

    /**
     * Any failure other than cancellation replaces the tip with a network message. Cancellation is
     * rethrown so that leaving the screen stops the coroutine instead of showing an error.
     */
    private fun load() {
        lifecycleScope.launch {
            try {
                val r = PanApi.donateList(PanSession.accId(this@DonateListActivity), PanSession.token(this@DonateListActivity))
                // A missing "items" key is treated as an empty array, so the user sees the
                // no-donations tip.
                render(r.optJSONArray("items") ?: JSONArray())
            } catch (e: Exception) {
                if (e is kotlinx.coroutines.CancellationException) throw e
                tip.setText("名单暂时取不到，检查网络后再试")
            }
        }
    }

    private fun render(arr: JSONArray) {
        // Existing rows are cleared first, so a repeated call never duplicates rows.
        list.removeAllViews()
        if (arr.length() == 0) {
            tip.setText("还没有人打赏。你想当第一个吗？去“赞赏支持”看看。")
            return
        }
        tip.setText("共 ${arr.length()} 位，最新的排最前面")
        // Row numbers come from the array index, so a skipped non-object entry leaves a gap: if
        // index 1 is skipped, the rows read 1 and 3.
        for (i in 0 until arr.length()) {
            val item = arr.optJSONObject(i) ?: continue
            val name = item.optString("name").ifBlank { "匿名" }
            // A missing amount shows as 0.00, and 5 is formatted as 5.00.
            val amt = item.optDouble("amount", 0.0)
            val at = item.optString("at")
            val row = TextView(this).apply {
                text = "${i + 1}．$name　${"%.2f".format(Locale.CHINA, amt)} 元　$at"
                textSize = 16f
                setTextColor(0xFF1F2933.toInt())
                setPadding(0, dp(10), 0, dp(10))
                gravity = Gravity.START
            }
            list.addView(row)
        }
    }

    /**
     * Only the first live ad is used. A missing or empty "live" array, a non-object first entry,
     * or any error leaves the slot as the layout defines it.
     */
    private fun loadAdSlot() {
        lifecycleScope.launch {
            try {
                val r = PanApi.adList(PanSession.accId(this@DonateListActivity), PanSession.token(this@DonateListActivity))
                val live = r.optJSONArray("live") ?: return@launch
                if (live.length() == 0) return@launch
                val ad = live.optJSONObject(0) ?: return@launch
                findViewById<TextView>(R.id.adSlot).apply {
                    visibility = View.VISIBLE
                    text = "广告 · ${ad.optString("title")}\n点这里看看"
                    setOnClickListener { startActivity(Intent(this@DonateListActivity, AdActivity::class.java)) }
                }
            } catch (e: Exception) { if (e is kotlinx.coroutines.CancellationException) throw e }
        }
    }

    /**
     * Converts dp to pixels and truncates, so 10 dp at density 2.75 gives 27 px.
     */
    private fun dp(n: Int): Int = (n * resources.displayMetrics.density).toInt()
}
