/*
 * Shows a list of ads that is fetched once when the screen is created and split into live and
 * expired tabs by each item's expired flag. load stores the fetched array in all and calls render.
 * Switching tabs only changes showExpired and the tab colours, then rebuilds the rows from the
 * cached array without fetching again. Each row opens AdPopup.showOne for its own item.
 */
package com.zalnetor.pan.ui

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.zalnetor.pan.R
import com.zalnetor.pan.data.PanApi
import com.zalnetor.pan.data.PanSession
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

// 广告列表：在投放和已过期两个标签页。
class AdActivity : AppCompatActivity() {

    private lateinit var tabLive: TextView
    private lateinit var tabOld: TextView
    private lateinit var list: LinearLayout
    private lateinit var tip: TextView
    /**
     * Starts false, so the live ads are listed first.
     */
    private var showExpired = false
    /**
     * Stays empty until load succeeds, so a render before then shows the empty-tab text.
     */
    private var all = JSONArray()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ad_list)
        title = "广告"
        tabLive = findViewById(R.id.tabLive)
        tabOld = findViewById(R.id.tabOld)
        list = findViewById(R.id.adList)
        tip = findViewById(R.id.adTip)
        tabLive.setOnClickListener { switchTab(false) }
        tabOld.setOnClickListener { switchTab(true) }
        load()
    }

    private fun switchTab(expired: Boolean) {
        showExpired = expired
        // The selected tab is drawn blue and the other grey.
        tabLive.setTextColor(if (expired) 0xFF5A6472.toInt() else 0xFF1A73E8.toInt())
        tabOld.setTextColor(if (expired) 0xFF1A73E8.toInt() else 0xFF5A6472.toInt())
        render()
    }

    private fun load() {
        lifecycleScope.launch {
            try {
                val r = PanApi.adList(PanSession.accId(this@AdActivity), PanSession.token(this@AdActivity))
                // A missing items key becomes an empty array, so render never sees null.
                all = r.optJSONArray("items") ?: JSONArray()
                render()
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                // On failure, all keeps its previous content and only the tip text changes.
                tip.text = "广告列表取不到，检查网络后再试"
            }
        }
    }

    private fun render() {
        list.removeAllViews()
        var n = 0
        for (i in 0 until all.length()) {
            // Entries that are not JSON objects are skipped and not counted.
            val o = all.optJSONObject(i) ?: continue
            val expired = o.optBoolean("expired")
            // Items without an expired key read as false, so they appear under the live tab.
            if (expired != showExpired) continue
            n++
            list.addView(row(o, expired))
        }
        // For example, three expired items on the expired tab give "共 3 条历史广告", and none give
        // "还没有过期的广告".
        tip.text = if (n == 0) (if (showExpired) "还没有过期的广告" else "现在没有在投放的广告")
        else (if (showExpired) "共 $n 条历史广告" else "共 $n 条在投放")
    }

    private fun row(o: JSONObject, expired: Boolean): View {
        val col = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(0, dp(14), 0, dp(14))
            // The row is focusable and clickable as a whole, so the combined contentDescription
            // set below is announced for it.
            isFocusable = true; isClickable = true
        }
        val t = TextView(this).apply {
            text = (o.optString("title").ifBlank { "广告" }) + (if (expired) "（已过期）" else "")
            textSize = 17f
            setTextColor(if (expired) 0xFF5A6472.toInt() else 0xFF1F2933.toInt())
        }
        val sub = TextView(this).apply {
            text = "上架 ${o.optString("startAt").ifBlank { "未填" }}\n到期 ${o.optString("endAt").ifBlank { "未填" }}"
            textSize = 14f
            setTextColor(0xFF5A6472.toInt())
            setPadding(0, dp(6), 0, 0)
        }
        col.addView(t); col.addView(sub)
        col.contentDescription = "${t.text}，${sub.text}"
        col.setOnClickListener { AdPopup.showOne(this, o) }
        return col
    }

    /**
     * Converts dp to pixels using the display density and truncates the result, so 14 at a density
     * of 2.75 gives 38.
     */
    private fun dp(n: Int) = (n * resources.displayMetrics.density).toInt()
}
