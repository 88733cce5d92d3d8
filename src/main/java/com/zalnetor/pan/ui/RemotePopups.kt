/*
 * Fetches the remote app config on the activity's lifecycle scope, then shows at most one kind of
 * popup per check. A policy-update prompt takes priority when the server's policyVersion has not
 * been agreed. Otherwise unseen notices from the notices array are shown one dialog at a time,
 * with each confirmation chaining to the next. The shared showing flag blocks overlapping checks
 * from the time a dialog is about to appear until the chain ends or its screen is destroyed.
 * Notice ids confirmed with the positive button are stored in SharedPreferences and skipped later.
 */
package com.zalnetor.pan.ui

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.lifecycleScope
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.zalnetor.pan.data.PanApi
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

/** 公告弹窗（仅在网络可用时才会弹） */
object RemotePopups {

    private const val PREFS = "zalnetor_remote_popup"
    private const val K_SEEN = "seen_notices"

    @Volatile
    private var showing: Boolean = false

    fun check(activity: AppCompatActivity) {
        // Returning here avoids starting a network request while a popup chain is already on
        // screen.
        if (showing) return
        if (activity.isFinishing || activity.isDestroyed) return

        activity.lifecycleScope.launch {
            val root = try {
                PanApi.appConfig()
            } catch (e: CancellationException) {
                throw e
            } catch (_: Exception) {
                // 抓不到配置就不弹（不影响主流程）
                return@launch
            }
            // These checks are repeated after the suspend, because another check may have opened a
            // dialog, or the activity may have died, during the request.
            if (showing) return@launch
            if (activity.isFinishing || activity.isDestroyed) return@launch
            if (!root.optBoolean("ok", false)) return@launch

            val policyVersion = root.optString("policyVersion").trim()
            // When the policy prompt is shown, notices are skipped for this check, and the flag is
            // released only by the prompt's callback.
            if (policyVersion.isNotBlank() && !PolicyConsent.isAgreedVersion(activity, policyVersion)) {
                showing = true
                // A screen destroyed (turned or closed) before the choice releases the flag too.
                activity.lifecycle.addObserver(LifecycleEventObserver { _, e ->
                    if (e == Lifecycle.Event.ON_DESTROY && !PolicyConsent.isAgreedVersion(activity, policyVersion)) showing = false })
                PolicyConsent.showUpdated(activity, policyVersion, root.optString("policyNote")) {
                    showing = false
                }
                return@launch
            }

            val arr = root.optJSONArray("notices") ?: return@launch
            showNext(activity, arr, 0)
        }
    }

    private fun showNext(activity: AppCompatActivity, arr: JSONArray, start: Int) {
        if (activity.isFinishing || activity.isDestroyed) {
            showing = false
            return
        }

        val sp: SharedPreferences = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // The set returned by getStringSet must not be modified, so a mutable copy is made.
        val seen: MutableSet<String> = sp.getStringSet(K_SEEN, emptySet())?.toMutableSet() ?: mutableSetOf()

        // 找到下一条“没看过”的公告
        for (i in start until arr.length()) {
            val o = arr.optJSONObject(i) ?: continue
            val id = o.optString("id").trim()
            val title = o.optString("title").trim()
            val body = o.optString("body").trim()
            // Incomplete entries are skipped silently, not treated as errors.
            if (id.isEmpty() || title.isEmpty() || body.isEmpty()) continue
            if (seen.contains(id)) continue

            // For example, with notices [A(seen), B, C] and start 0, B at index 1 is shown, and
            // confirming it resumes the scan at index 2.
            showOne(activity, o, sp, arr, i)
            return
        }

        // 没有需要再弹的了
        showing = false
    }

    private fun showOne(
        activity: AppCompatActivity,
        o: JSONObject,
        sp: SharedPreferences,
        arr: JSONArray,
        index: Int
    ) {
        showing = true
        // Trimmed as showNext compares it, so a confirmed notice counts as seen.
        val id = o.optString("id").trim()
        val url = o.optString("url")
        val urlText = o.optString("urlText").ifBlank { "查看详情" }

        val builder = MaterialAlertDialogBuilder(activity)
            .setTitle(o.optString("title"))
            .setMessage(o.optString("body"))
            .setCancelable(false)
            .setPositiveButton("知道了", null)

        // Only https links get a link button; any other url is ignored.
        if (url.startsWith("https://")) {
            builder.setNeutralButton(urlText, null)
        }

        val dlg: AlertDialog = builder.create()
        // A screen destroyed (turned or closed) with this notice still open releases the flag, so
        // the next screen's check shows it again.
        activity.lifecycle.addObserver(LifecycleEventObserver { _, e ->
            if (e == Lifecycle.Event.ON_DESTROY && dlg.isShowing) showing = false })
        dlg.setOnShowListener {
            // 绑定按钮行为（避免点链接按钮时对话框也被关闭）
            if (url.startsWith("https://")) {
                dlg.getButton(AlertDialog.BUTTON_NEUTRAL)?.setOnClickListener {
                    try {
                        // Opening the link leaves the dialog open, and a failure such as no
                        // handler is ignored.
                        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    } catch (_: Throwable) {
                    }
                }
            }
            dlg.getButton(AlertDialog.BUTTON_POSITIVE)?.setOnClickListener {
                // 记录为已看，并弹下一条
                val seen: MutableSet<String> = sp.getStringSet(K_SEEN, emptySet())?.toMutableSet() ?: mutableSetOf()
                seen.add(id)
                // 最多保留 200 条，避免 SP 无限增长
                while (seen.size > 200) {
                    // Elements are dropped in the set's iteration order, which is not tied to when
                    // each id was seen.
                    seen.remove(seen.iterator().next())
                }
                sp.edit().putStringSet(K_SEEN, seen).apply()
                dlg.dismiss()
                // showing stays true here; showNext clears it once no unseen notice remains.
                showNext(activity, arr, index + 1)
            }
        }
        dlg.show()
    }
}
