/*
 * Shows a server-supplied announcement dialog over an activity, at most once per hour. maybeShow
 * checks a timestamp in shared preferences and fetches the ad list in a coroutine tied to the
 * activity's lifecycle. It then records the time and passes the first live entry to showOne, which
 * inflates the dialog, adds link rows and wires the cancel button.
 */
package com.zalnetor.pan.ui

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.zalnetor.pan.R
import com.zalnetor.pan.data.PanApi
import com.zalnetor.pan.data.PanSession
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * 主界面启动广告弹窗：
 * - 每小时最多弹一个；
 * - 服务端 live 列表非空才展示；
 * - 最多 3 个外链按钮。
 */
object AdPopup {
    private const val PREFS = "zalnetor_pan_ad"
    private const val KEY_AT = "last_at"
    private const val QUIET_MS = 3600_000L

    fun maybeShow(a: AppCompatActivity) {
        val prefs = a.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // A missing timestamp reads as 0, so the first call passes; a popup shown 59 minutes ago
        // still returns here.
        if (System.currentTimeMillis() - prefs.getLong(KEY_AT, 0) < QUIET_MS) return
        a.lifecycleScope.launch {
            val ad = try {
                // A request failure, a missing live array or an empty one yields null and ends the
                // coroutine without touching the timestamp.
                PanApi.adList(PanSession.accId(a), PanSession.token(a)).optJSONArray("live")
                    ?.optJSONObject(0)
            } catch (e: Exception) { null } ?: return@launch
            // The request may finish after the activity started closing, when a dialog could not
            // be attached to it.
            if (a.isFinishing || a.isDestroyed) return@launch
            // Saved only when a dialog is about to show, so a failed fetch is retried on the next
            // call.
            prefs.edit().putLong(KEY_AT, System.currentTimeMillis()).apply()
            showOne(a, ad)
        }
    }

    /** 标题、正文、最多 3 个外链按钮、固定取消入口。 */
    fun showOne(a: AppCompatActivity, ad: JSONObject) {
        val v = LayoutInflater.from(a).inflate(R.layout.ad_dialog, null, false)
        v.findViewById<TextView>(R.id.adTitle).text = ad.optString("title").ifBlank { "公告" }
        v.findViewById<TextView>(R.id.adBody).text = ad.optString("body")
        val btns = v.findViewById<LinearLayout>(R.id.adBtns)
        ad.optJSONArray("buttons")?.let { arr ->
            for (i in 0 until minOf(3, arr.length())) {
                // Only the first three entries are examined, and invalid ones are skipped, not
                // replaced: with five entries and index 1 blank, only entries 0 and 2 show.
                val b = arr.optJSONObject(i) ?: continue
                val t = b.optString("t"); val u = b.optString("u")
                if (t.isNotBlank() && u.startsWith("http")) {
                    btns.addView(TextView(a).apply {
                        text = t; textSize = 17f; gravity = Gravity.START
                        setTextColor(0xFF1A73E8.toInt())
                        setPadding(0, dp(a, 12), 0, dp(a, 12))
                        contentDescription = t
                        setOnClickListener { open(a, u) }
                    })
                }
            }
        }
        val dlg = MaterialAlertDialogBuilder(a).setView(v).create()
        // Cancel both dismisses the dialog and starts AdActivity.
        v.findViewById<Button>(R.id.adCancel).setOnClickListener {
            dlg.dismiss()
            a.startActivity(android.content.Intent(a, AdActivity::class.java))
        }
        dlg.show()
    }

    /**
     * Converts dp to pixels with truncation; 12 at density 2.75 gives 33.
     */
    private fun dp(c: Context, n: Int): Int = (n * c.resources.displayMetrics.density).toInt()

    private fun open(c: Context, u: String) {
        // Errors such as no app able to open the link are ignored silently.
        try { c.startActivity(android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(u))) } catch (e: Exception) {}
    }
}
