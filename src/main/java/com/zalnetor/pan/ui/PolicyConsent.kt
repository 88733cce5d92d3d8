/*
 * Gates use of the app behind consent to the agreement, privacy and statement documents, and keeps
 * a record of each decision. The agreed version string is stored in SharedPreferences and compared
 * with verCmp, so raising a version asks existing users again. Each agree or disagree goes through
 * record, which appends to a capped local log and reports to the backend in the background. The
 * three dialogs share one inflated view with underlined document links. Their buttons are wired in
 * an OnShowListener so that each choice runs its own logic before dismissing.
 */
package com.zalnetor.pan.ui

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Paint
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.zalnetor.pan.R
import com.zalnetor.pan.data.PanApi
import com.zalnetor.pan.data.PanSession
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object PolicyConsent {

    /** 当前协议/隐私版本号 */
    const val VERSION = "1.0.0"

    const val URL_AGREEMENT = "https://policy.example/pan/agreement.html"
    const val URL_PRIVACY   = "https://policy.example/pan/privacy.html"
    const val URL_STATEMENT = "https://policy.example/pan/statement.html"

    private const val PREFS = "zalnetor_policy"
    private const val K_AGREED  = "agreed_version"
    private const val K_LOG     = "consent_events" // 追加日志

    // ===== 持久化 =====
    private fun sp(c: Context): SharedPreferences = c.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /** 已同意的版本是否不低于 version。升版后老用户返回 false → 重新提示。 */
    fun isAgreedVersion(c: Context, version: String): Boolean {
        // A missing or blank stored value means the user has never agreed, so every version counts
        // as not agreed.
        val v = sp(c).getString(K_AGREED, "") ?: ""
        if (v.isBlank()) return false
        return verCmp(v, version) >= 0
    }
    /** 只看当前 VERSION */
    fun isAgreed(c: Context) = isAgreedVersion(c, VERSION)

    /**
     * 语义化版本比较：逐段（.分隔）取数值比，段不足补 0；段不可转数字按 0 处理。
     * 返回 >0 表示 a 更新，0 相等，<0 a 更旧。
     */
    private fun verCmp(a: String, b: String): Int {
        // Segments that are not plain numbers count as 0, so "1.0-beta" compares as 1.0. For "1.2"
        // against "1.10.0", the lists are [1,2] and [1,10,0], and the result is -1.
        val pa = a.split(".").map { it.toIntOrNull() ?: 0 }
        val pb = b.split(".").map { it.toIntOrNull() ?: 0 }
        // The shorter list is padded with 0, so "1.0" and "1.0.0" compare equal.
        val n = maxOf(pa.size, pb.size)
        for (i in 0 until n) {
            val x = pa.getOrElse(i) { 0 }; val y = pb.getOrElse(i) { 0 }
            // The first segment that differs decides the result, and later segments are ignored.
            if (x != y) return if (x > y) 1 else -1
        }
        return 0
    }

    /**
     * 同意意图上报：scene×via，本地追加日志（保留末尾 4000 字符）+ 上报后端。
     * @param version 本次同意的协议版本（升版重同意时传新版本），默认当前 VERSION
     */
    fun record(c: Context, scene: String, via: String, agree: Boolean, version: String = VERSION) {
        val t = System.currentTimeMillis()
        // Each entry is one pipe-separated line: timestamp in milliseconds, scene, via, 1 or 0 for
        // agree, and version.
        val line = "$t|$scene|$via|${if (agree) 1 else 0}|$version\n"
        // A failure in the local log is swallowed, so reporting to the backend still runs.
        runCatching {
            val old = sp(c).getString(K_LOG, "") ?: ""
            // Keeping only the last 4000 characters drops the oldest entries, and the first
            // remaining line may be cut partway.
            val log = (old + line).takeLast(4000)
            sp(c).edit().putString(K_LOG, log).apply()
        }
        val app = c.applicationContext
        // Each call starts its own scope, which no lifecycle cancels. The upload uses the
        // application context rather than c, and a failed upload is dropped without retry.
        CoroutineScope(Dispatchers.IO).launch {
            runCatching { PanApi.consent(scene, via, agree, PanSession.deviceId(app), version, PanSession.accId(app)) }
        }
    }

    /** 标记该版本已同意 + 记录事实 */
    fun markAgreed(c: Context, scene: String, via: String, version: String = VERSION) {
        // Overwrites the stored version with whatever is passed, even if it is lower than the
        // value stored before.
        sp(c).edit().putString(K_AGREED, version).apply()
        record(c, scene, via, true, version)
    }

    /** 标记当前 VERSION 已同意，经弹窗记录 */
    private fun markAgreed(activity: AppCompatActivity, scene: String) {
        // askBeforeAuth calls this private overload, which is the only one taking two arguments.
        // It always stores the current VERSION and records via "dialog".
        sp(activity).edit().putString(K_AGREED, VERSION).apply()
        record(activity, scene, "dialog", true)
    }

    // ===== 文档打开 =====
    fun open(c: Context, url: String) {
        // If no app can open the link, the failure is swallowed and nothing happens.
        runCatching {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            // 经普通 Context 启动需 NEW_TASK
            if (c !is AppCompatActivity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            c.startActivity(intent)
        }
    }

    // ===== 共用下划线超链接：点开三份独立网页 =====
    fun bindPolicyLinks(root: View) {
        bind(root, R.id.policyLinkAgreement, URL_AGREEMENT)
        bind(root, R.id.policyLinkPrivacy, URL_PRIVACY)
        bind(root, R.id.policyLinkStatement, URL_STATEMENT)
    }
    private fun bind(root: View, id: Int, url: String) {
        // If the id is not in this layout, the link is skipped silently.
        root.findViewById<TextView>(id)?.apply {
            paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
            setOnClickListener { open(root.context, url) }
        }
    }

    private fun dialogView(activity: AppCompatActivity): View =
        LayoutInflater.from(activity).inflate(R.layout.dialog_consent, null).also {
            bind(it, R.id.dlgLinkAgreement, URL_AGREEMENT)
            bind(it, R.id.dlgLinkPrivacy, URL_PRIVACY)
            bind(it, R.id.dlgLinkStatement, URL_STATEMENT)
        }

    /**
     * 协议/政策更新提示（老用户升版时用）：说明文案提示有更新、三个链接可看完整内容，
     * 确认后记录本次版本的同意事实，再继续。
     */
    fun showUpdated(activity: AppCompatActivity, version: String, note: String, onAgree: () -> Unit) {
        val v = dialogView(activity)
        // 把"有更新"文案写进弹窗的 dlgBody
        v.findViewById<TextView>(R.id.dlgBody).apply {
            text = (note.trim().ifBlank { "我们的用户协议、隐私政策或软件声明有更新，请阅读并同意后继续使用。" }) +
                    "\n\n更新版本：" + version
            contentDescription = "协议与政策已更新，" + text
        }
        // The buttons get null listeners here and are rewired once the dialog shows, since
        // getButton only returns them after show. Not being cancelable means back or an outside
        // tap cannot skip the choice.
        val dlg = MaterialAlertDialogBuilder(activity)
            .setView(v)
            .setCancelable(false)
            .setPositiveButton("同意并继续", null)
            .setNegativeButton("不同意并退出", null)
            .create()
        dlg.setOnShowListener {
            dlg.getButton(AlertDialog.BUTTON_POSITIVE)?.setOnClickListener {
                // Passes the updated version, so isAgreedVersion for that version becomes true
                // afterwards.
                markAgreed(activity, "policy_update", "dialog", version)
                dlg.dismiss(); onAgree()
            }
            dlg.getButton(AlertDialog.BUTTON_NEGATIVE)?.setOnClickListener {
                record(activity, "policy_update", "dialog", false, version)  // 上报不同意
                dlg.dismiss()
                // Closes every activity in this task below the current one as well, so the app
                // cannot be used without agreeing.
                runCatching { activity.finishAffinity() }
            }
        }
        dlg.show()
    }

    /** 首次启动闸门弹窗：不同意直接退出，同意后 onAgree() */
    fun showFirstLaunch(activity: AppCompatActivity, onAgree: () -> Unit) {
        val dlg = MaterialAlertDialogBuilder(activity)
            .setView(dialogView(activity))
            .setCancelable(false)
            .setPositiveButton("同意并继续", null)
            .setNegativeButton("不同意并退出", null)
            .create()
        dlg.setOnShowListener {
            // 弹窗末端「同意并继续」 → 记录并放行
            dlg.getButton(AlertDialog.BUTTON_POSITIVE)?.setOnClickListener {
                // Uses the public overload's default, which stores VERSION.
                markAgreed(activity, "launch", "dialog")
                dlg.dismiss(); onAgree()
            }
            // 不同意 → 记录并退出
            dlg.getButton(AlertDialog.BUTTON_NEGATIVE)?.setOnClickListener {
                record(activity, "launch", "dialog", false)
                dlg.dismiss()
                runCatching { activity.finishAffinity() }
            }
        }
        dlg.show()
    }

    /** 触 auth 门弹窗：同意 → markAgreed 后 onAgree；不同意 → onDisagree（默认不做任何事） */
    fun askBeforeAuth(activity: AppCompatActivity, scene: String, onAgree: () -> Unit, onDisagree: () -> Unit = {}) {
        val dlg = MaterialAlertDialogBuilder(activity)
            .setView(dialogView(activity))
            .setCancelable(false)
            .setPositiveButton("同意并继续", null)
            .setNegativeButton("不同意", null)
            .create()
        dlg.setOnShowListener {
            dlg.getButton(AlertDialog.BUTTON_POSITIVE)?.setOnClickListener {
                markAgreed(activity, scene)
                dlg.dismiss(); onAgree()
            }
            dlg.getButton(AlertDialog.BUTTON_NEGATIVE)?.setOnClickListener {
                // Unlike the other two dialogs, refusing here leaves the app open and hands
                // control to onDisagree.
                record(activity, scene, "dialog", false)
                dlg.dismiss(); onDisagree()
            }
        }
        dlg.show()
    }
}
