/*
 * Checks for a newer build of this app, offers it in a dialog, then downloads it, verifies it and
 * hands the APK to the system installer. fetch asks two sources on the IO dispatcher, the JSON
 * manifest at URL and PanApi.appConfig(), keeps the Info with the higher code and applies the
 * config's forceUpdate flag to it. check runs fetch in the activity's lifecycleScope and compares
 * the result with the installed versionCode. The dialog's positive button calls open, which runs
 * download and then install, and opens the link in a browser when download returns null. Both
 * network calls go through PanApi.http.
 */
package com.zalnetor.pan.data

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Request
import org.json.JSONObject

object AppUpdate {

    /** The update file; the "pan.update" system property points it elsewhere, as "pan.base" does for the API. */
    private val URL = System.getProperty("pan.update") ?: "http://127.0.0.1:8765/download/zalnetor-update.json"

    /**
     * One candidate update; code is compared with the installed versionCode, and force is set only
     * by fetch's final copy.
     */
    data class Info(
        val code: Int,
        val name: String,
        val url: String,
        val notes: String,
        val sha256: String = "",   // APK 的 SHA-256（小写十六进制），不是 64 位就不校验
        val force: Boolean = false // 强制更新（来自后台配置的 forceUpdate）
    )

    /**
     * longVersionCode is cut to Int; any exception gives 0, so every positive fetched code then
     * counts as newer.
     */
    fun currentCode(c: Context): Int = try {
        @Suppress("DEPRECATION")
        c.packageManager.getPackageInfo(c.packageName, 0).longVersionCode.toInt()
    } catch (e: Exception) { 0 }

    fun currentName(c: Context): String = try {
        c.packageManager.getPackageInfo(c.packageName, 0).versionName ?: ""
    } catch (e: Exception) { "" }

    /** 拉更新信息。两个来源都查：固定地址的更新清单和后台配置，取版本号更高的；
     *  都拿不到返回 null。后台配置里的 forceUpdate 套到最终结果上。 */
    suspend fun fetch(): Info? = withContext(Dispatchers.IO) {
        val fromManifest = try {
            // Appending the current millis makes each request URL differ from the last.
            val req = Request.Builder().url("$URL?v=${System.currentTimeMillis()}")
                .header("User-Agent", "ZalnetorPan-Android").build()
            PanApi.http.newCall(req).execute().use { resp ->
                val j = JSONObject(resp.body?.string().orEmpty())
                val code = j.optInt("versionCode", 0); val url = j.optString("url")
                // Rejected when versionCode is missing or not positive or url is blank; a network
                // or JSON exception also yields null for this source.
                if (code <= 0 || url.isBlank()) null
                else Info(code, j.optString("versionName"), url, j.optString("notes"),
                    j.optString("sha256", "").trim().lowercase())
            }
        } catch (e: Exception) { null }

        // Set only when the config answers ok, so if the config fails, force stays false even when
        // the manifest has an update.
        var force = false
        val fromServer = try {
            val cfg = PanApi.appConfig()
            if (!cfg.optBoolean("ok")) null else {
                force = cfg.optBoolean("forceUpdate")
                val u = cfg.optJSONObject("update")
                if (u == null) null else {
                    val code = u.optInt("versionCode", 0); val url = u.optString("url")
                    if (code <= 0 || !url.startsWith("https://")) null
                    else Info(code, u.optString("versionName"), url, u.optString("notes"),
                        u.optString("sha256", "").trim().lowercase())
                }
            }
        } catch (e: Exception) { null }

        // 取版本号更高的那个
        listOfNotNull(fromManifest, fromServer).maxByOrNull { it.code }?.copy(force = force)
    }

    /** 开机静默检查：有新版才弹 */
    fun checkOnStart(activity: AppCompatActivity) = check(activity, byUser = false)

    /** 检查更新（byUser=true 时「已是最新」也会弹提示） */
    fun check(activity: AppCompatActivity, byUser: Boolean) {
        // Tied to the activity's lifecycle, so the coroutine is cancelled when the activity is
        // destroyed.
        activity.lifecycleScope.launch {
            val info = fetch()
            // fetch can finish after the user has left, so the UI is not touched for a finishing
            // or destroyed activity.
            if (activity.isFinishing || activity.isDestroyed) return@launch
            if (info == null) {
                if (byUser) toast(activity, "更新信息暂时拿不到，检查网络后再试")
                return@launch
            }
            // Example: installed 12, fetched 12 → only a user-started check shows "already
            // latest"; fetched 13 → the dialog is built.
            if (info.code <= currentCode(activity)) {
                if (byUser) toast(activity, "已经是最新版 ${currentName(activity)}")
                return@launch
            }
            // A higher code with the same versionName is presented as a fix package for the
            // current version.
            val sameVer = info.name == currentName(activity)
            val headline = if (sameVer) "${info.name} 修复包" else info.name
            val body = buildString {
                append("现在版本 ${currentName(activity)}，新版 $headline。")
                if (info.notes.isNotBlank()) append("\n\n${info.notes}\n\n")
                append("装完直接覆盖，文件不会丢。")
            }
            val b = MaterialAlertDialogBuilder(activity)
                .setTitle(if (info.force) "重要更新 $headline" else "发现新版本 $headline")
                .setMessage(body)
                .setPositiveButton(if (info.force) "立即更新" else "去更新") { _, _ ->
                    open(activity, info.url, info.sha256)
                }
            // 强制更新：不给跳过按钮，也不能点外面关掉
            if (!info.force) b.setNegativeButton(if (byUser) "知道了" else "以后再说", null)
            else b.setCancelable(false)
            b.show()
        }
    }

    /** 自己下载新版 APK：边下边显示百分比，下完校验后再拉系统安装器。 */
    private fun open(activity: AppCompatActivity, url: String, expectSha: String) {
        // The progress dialog can't be dismissed by the user; its message is replaced by the
        // percentage.
        val dlg = MaterialAlertDialogBuilder(activity)
            .setTitle("正在下载新版本").setMessage("0%").setCancelable(false).create()
        dlg.show()
        activity.lifecycleScope.launch {
            val apk = withContext(Dispatchers.IO) {
                // The progress callback runs on the IO thread, so the update is posted to the UI
                // thread, and isShowing guards against a dialog that was already dismissed.
                download(activity, url, expectSha) { p ->
                    activity.runOnUiThread {
                        if (dlg.isShowing) dlg.setMessage("$p%")
                    }
                }
            }
            if (dlg.isShowing) dlg.dismiss()
            if (apk == null) {
                // 下载失败 → 退回浏览器打开下载链接
                toast(activity, "下载没成功，改用浏览器打开下载页")
                // If no app can handle ACTION_VIEW, the link is shown in a toast instead.
                try {
                    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                } catch (e: Exception) { toast(activity, "链接是 $url") }
                return@launch
            }
            install(activity, apk, url)
        }
    }

    /** 下到 cacheDir，校验 SHA-256（给了的话）+ 包名；任一环不对就删了返回 null */
    private fun download(c: Context, url: String, expectSha: String,
                         onP: (Int) -> Unit): File? {
        return try {
            // A return inside try leaves download directly with null.
            if (!url.startsWith("https://")) return null
            val req = Request.Builder().url(url)
                .header("User-Agent", "ZalnetorPan-Android").build()
            PanApi.http.newCall(req).execute().use { resp ->
                if (!resp.isSuccessful) return null
                val body = resp.body ?: return null
                // contentLength is -1 when unknown; then no progress is reported.
                val total = body.contentLength()
                val out = File(c.cacheDir, "zalnetor-update.apk")
                // Removes a leftover file from an earlier download before writing.
                if (out.exists()) out.delete()
                val buf = ByteArray(64 * 1024); var got = 0L; var lastPct = -1
                body.byteStream().use { ins ->
                    out.outputStream().use { os ->
                        while (true) {
                            val n = ins.read(buf); if (n <= 0) break
                            os.write(buf, 0, n); got += n
                            if (total > 0) {
                                // Example: 3 MiB of 12 MiB gives 25; onP fires only when the value
                                // changes, so at most 101 calls.
                                val pct = (got * 100 / total).toInt()
                                if (pct != lastPct) { lastPct = pct; onP(pct) }
                            }
                        }
                    }
                }
                // 哈希
                if (expectSha.length == 64) {
                    // Checked only when the expected value has exactly 64 chars; it must be
                    // lowercase, which fetch already does.
                    val md = java.security.MessageDigest.getInstance("SHA-256")
                    out.inputStream().use { ins ->
                        val b = ByteArray(64 * 1024); var n: Int
                        while (ins.read(b).also { n = it } > 0) md.update(b, 0, n)
                    }
                    // Each byte becomes two lowercase hex digits, so a SHA-256 gives 64 chars to
                    // compare.
                    val hex = md.digest().joinToString("") { "%02x".format(it) }
                    if (hex != expectSha) { out.delete(); return null }
                }
                // 包名必须和自己一致
                val pi = c.packageManager.getPackageArchiveInfo(out.absolutePath, 0)
                // The archive must parse and carry this app's package name; otherwise the file is
                // deleted.
                if (pi == null || pi.packageName != c.packageName) { out.delete(); return null }
                out
            }
        } catch (e: Exception) { null }
    }

    /** 拉系统安装器；拉不起来就提示，并给出下载链接 */
    private fun install(activity: AppCompatActivity, apk: File, fallback: String) {
        try {
            // Needs a FileProvider registered under packageName + ".fileprovider" that covers
            // cacheDir.
            val uri = androidx.core.content.FileProvider.getUriForFile(
                activity, "${activity.packageName}.fileprovider", apk)
            val intent = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(uri, "application/vnd.android.package-archive")
                // The read grant lets the installer open the content URI.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            activity.startActivity(intent)
        } catch (e: Exception) {
            // Any failure here, such as no handler or an authority mismatch, ends in this toast
            // with the download link.
            toast(activity, "装不了，可能是没开“允许安装未知应用”。也可以手动下载：$fallback")
        }
    }

    /**
     * Callers invoke this from the main thread, inside the lifecycleScope coroutines.
     */
    private fun toast(c: Context, t: String) =
        Toast.makeText(c, t, Toast.LENGTH_SHORT).show()
}
