/*
 * Builds a screen that creates shareable direct links in three ways and lists the ones that
 * already exist, each with copy and delete actions. A link can come from a locally picked
 * document, from the package files of installed apps, or from a file already stored in the cloud
 * drive. The local and app paths each ask the server for an upload address, push the bytes, and
 * then create the link under the "直链" folder. The cloud path skips the upload and passes the
 * stored file's own path. The two upload paths share the busy flag, and each successful create or
 * delete ends with load() so the list is rebuilt.
 */
package com.zalnetor.pan.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope

import com.zalnetor.pan.data.PanApi
import com.zalnetor.pan.data.PanSession
import com.zalnetor.pan.data.TransferManager

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.CancellationException

import kotlinx.coroutines.launch

import org.json.JSONArray
import org.json.JSONObject

// 直链页：从本地文件、本机应用或网盘已有文件生成直链，并列出已有直链。
class DirectFragment : Fragment() {
    /**
     * Assigned in onCreateView; reading it before the view is created throws, because it is
     * lateinit.
     */
    private lateinit var page: UiKit.Page
    /**
     * Holds the list container so load, render and renderError can swap its children; all three
     * return early while it is still null.
     */
    private var listBox: LinearLayout? = null
    // 上传期间为 true，挡住重复操作
    internal var busy = false

    // 本地文件选择器：系统文件浏览器
    private val localPicker = registerForActivityResult(
        ActivityResultContracts.OpenDocument()
    ) { uri -> if (uri != null) onLocalPicked(uri) }

    /**
     * Builds the page top to bottom: a description, the three ways to create a link, a refresh
     * button, and then the empty container that load() fills.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val ctx = requireContext()
        page = UiKit.page(ctx, "直链")
        page.content.addView(
            UiKit.text(
                ctx,
                "支持音频、视频、图片、软件、文档和压缩包直链；打开链接就能直接播放或下载。",
                14f, strong = true
            )
        )
        // 主入口：本地文件自动上传后生成直链
        page.content.addView(
            UiKit.button(ctx, "从本地文件生成直链", primary = true).apply {
                // busy 上锁后不进选择器，上传中再点也不会叠出第二个请求
                setOnClickListener { if (!busy) localPicker.launch(arrayOf("*/*")) }
            }
        )
        page.content.addView(
            UiKit.text(
                ctx,
                "选完本地文件会自动上传并生成直链，不用先去网盘手动上传。",
                13f, strong = true
            )
        )
        // 从本机已安装应用生成直链：选应用 → 上传安装包 → 直链
        page.content.addView(
            UiKit.button(ctx, "从本机应用生成直链").apply {
                setOnClickListener {
                    // The picker hands back the chosen apps; an empty selection is ignored, so no
                    // expiry dialog appears.
                    if (!busy) AppPicker.show(requireContext()) { apps ->
                        if (apps.isNotEmpty()) pickAppDays(apps)
                    }
                }
            }
        )
        page.content.addView(
            UiKit.button(ctx, "从网盘已有文件选择").apply { setOnClickListener { pickFile() } }
        )
        page.content.addView(
            UiKit.button(ctx, "刷新直链列表").apply { setOnClickListener { load() } }
        )
        // Kept as a separate container so reloading only replaces the link cards and leaves the
        // buttons above untouched.
        val list = LinearLayout(ctx).apply { orientation = LinearLayout.VERTICAL }
        listBox = list
        page.content.addView(list)
        return page.root
    }

    /**
     * Reloads every time the fragment resumes, including the first time it is shown, so the list
     * never starts empty.
     */
    override fun onResume() { super.onResume(); load() }

    internal fun ctx() = requireContext()

    /**
     * Shows a placeholder right away, then fetches the list with the session's account id and
     * token and hands the JSON to render, or an error text to renderError.
     */
    internal fun load() {
        val listBox = listBox ?: return
        listBox.removeAllViews()
        listBox.addView(UiKit.text(ctx(), "正在读取直链…", 14f, strong = true))
        viewLifecycleOwner.lifecycleScope.launch {
            try { render(PanApi.directList(PanSession.accId(ctx()), PanSession.token(ctx()))) }
            catch (e: Exception) {
                // Rethrows cancellation so that leaving the view is not shown to the user as a
                // network error.
                if (e is CancellationException) throw e
                // ApiException supplies its own server-side text through userMessage; every other
                // failure gets a generic network hint.
                renderError(if (e is PanApi.ApiException) e.userMessage else "直链列表没取到，检查网络")
            }
        }
    }

    private fun renderError(msg: String) {
        val listBox = listBox ?: return
        listBox.removeAllViews()
        listBox.addView(UiKit.text(ctx(), msg, 15f, strong = true))
    }

    /**
     * Turns each object in "items" into one card showing the name, the kind, size, visit count and
     * expiry, the link, and copy and delete buttons.
     */
    private fun render(r: JSONObject) {
        val listBox = listBox ?: return
        listBox.removeAllViews()
        val items = r.optJSONArray("items")
        if (items == null || items.length() == 0) {
            listBox.addView(UiKit.text(ctx(), "还没有直链。点上面的“选择文件生成直链”试试。", 15f, strong = true))
            return
        }
        val kinds = mapOf(
            "audio" to "音频", "video" to "视频", "image" to "图片",
            "software" to "软件/压缩包", "doc" to "文档", "other" to "文件"
        )
        for (i in 0 until items.length()) {
            // Entries in the array that are not JSON objects are skipped instead of failing the
            // whole list.
            val item = items.optJSONObject(i) ?: continue
            val box = UiKit.card(ctx())
            // A missing or unrecognised kind falls back to the generic label, so every card has
            // one.
            val kind = kinds[item.optString("kind")] ?: "文件"
            // Prefers urlPwd whenever it is non-blank; otherwise the plain url is shown and
            // copied.
            val link = if (item.optString("urlPwd").isBlank()) item.optString("url")
                       else item.optString("urlPwd")
            box.addView(UiKit.text(ctx(), item.optString("name"), 17f, title = true))
            // 列表标出到期时间和访问次数
            val exp = item.optLong("exp", 0)
            // An exp of zero or below, or a missing exp, reads as permanent. Any other value is
            // taken as seconds and multiplied by 1000 for Date, which expects milliseconds, and it
            // is formatted in the device's time zone.
            val expTxt = if (exp <= 0) "永久有效"
                else "到期时间 " + SimpleDateFormat(
                    "yyyy-MM-dd HH:mm", Locale.CHINA
                ).format(Date(exp * 1000))
            box.addView(
                UiKit.text(
                    ctx(),
                    "$kind · ${TransferManager.fmtSize(item.optLong("size"))}" +
                        " · 已访问 ${item.optInt("n")} 次 · $expTxt",
                    14f, strong = true
                )
            )
            box.addView(UiKit.text(ctx(), link, 13f, strong = true))
            box.addView(
                UiKit.button(ctx(), "复制直链").apply {
                    // The button spans the card.
                    layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply {
                        bottomMargin = UiKit.dp(ctx(), 6)
                    }
                    setOnClickListener { copy(link) }
                }
            )
            box.addView(
                UiKit.button(ctx(), "删除直链").apply {
                    layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
                    // Captured per item so each delete button targets its own link code, not the
                    // last one in the loop.
                    val code = item.optString("code"); val name = item.optString("name")
                    setOnClickListener { confirmDel(code, name) }
                }
            )
            listBox.addView(box)
        }
    }

    // 本地文件：读出文件名和大小 → 选有效期 → 上传后生成直链
    private fun onLocalPicked(uri: Uri) {
        // These defaults stay in place if the query fails or returns no row.
        var name = "file"; var size = 0L
        try {
            requireContext().contentResolver.query(
                uri, arrayOf(android.provider.OpenableColumns.DISPLAY_NAME,
                             android.provider.OpenableColumns.SIZE), null, null, null
            )?.use {
                if (it.moveToFirst()) {
                    name = it.getString(0) ?: name
                    // Columns are read by their position in the projection above: 0 is the name
                    // and 1 is the size. A null size becomes 0 so the descriptor fallback runs.
                    size = if (it.isNull(1)) 0L else it.getLong(1)
                }
            }
        } catch (_: Exception) {}
        // Second try at the size. A descriptor that reports an unknown length gives a negative
        // value, which still fails the check below.
        if (size <= 0L) try {
            requireContext().contentResolver.openAssetFileDescriptor(uri, "r")?.use {
                size = it.length
            }
        } catch (_: Exception) {}
        // A positive size is required because it is sent with requestUpload and putUri.
        if (size <= 0L) {
            Toast.makeText(ctx(), "读不到这个文件的大小，换一个文件试试", Toast.LENGTH_LONG).show()
            return
        }
        val labels = arrayOf("1 天", "7 天", "30 天", "永久有效")
        // Parallel to labels, so the dialog index w picks the day count; 0 is paired with the
        // permanent label.
        val days = intArrayOf(1, 7, 30, 0)
        AlertDialog.Builder(ctx()).setTitle("直链有效期：$name")
            .setItems(labels) { _, w -> uploadLocal(uri, name, size, days[w]) }
            .setNegativeButton("取消", null).show()
    }

    private fun uploadLocal(uri: Uri, name: String, size: Long, days: Int) {
        // Checked again here because the busy check on the button only happens before the picker
        // and expiry dialog open.
        if (busy) return
        busy = true
        // Captured once so the coroutine, the toasts and the result dialog all use the same
        // context.
        val context = ctx()
        val toast = Toast.makeText(
            context, "正在上传并生成直链，文件大时等一下", Toast.LENGTH_LONG
        )
        toast.show()
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val accId = PanSession.accId(context)
                val token = PanSession.token(context)
                // Reserves the upload under the "直链" folder with the file's name and size; the
                // reply must carry putUrl.
                val up = PanApi.requestUpload(accId, token, "直链", name, size)
                val putUrl = up.optString("putUrl")
                if (putUrl.isBlank()) throw RuntimeException("没有拿到上传地址")
                // Streams the content at the uri to putUrl; the progress callback is left empty.
                val ok = PanApi.putUri(context, putUrl, uri, size) {}
                if (!ok) throw RuntimeException("文件上传没成功，检查网络后再试")
                // Creates the link for the uploaded file by folder and name with the chosen day
                // count.
                val r = PanApi.directCreate(accId, token, "直链", name, days)
                val link = r.optString("url")
                AlertDialog.Builder(context).setTitle("直链生成成功")
                    .setMessage(buildString {
                        append("直链已生成：\n").append(link)
                        // Any non-blank warning from the server is added after a blank line
                        // beneath the link.
                        r.optString("warning").let { w -> if (w.isNotBlank()) append("\n\n").append(w) }
                    })
                    .setPositiveButton("复制") { _, _ -> copy(link) }
                    .setNegativeButton("关闭", null).show()
                load()
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                // ApiException is matched first. The two RuntimeExceptions thrown above then show
                // their own message, and anything else gets a generic hint.
                Toast.makeText(
                    context,
                    when (e) {
                        is PanApi.ApiException -> e.userMessage
                        is RuntimeException -> e.message ?: "生成失败"
                        else -> "生成失败，检查网络"
                    },
                    Toast.LENGTH_LONG
                ).show()
            } finally {
                // Runs after success, failure or cancellation alike, so the buttons unlock and the
                // long toast is dismissed.
                busy = false
                toast.cancel()
            }
        }
    }

    // 本机应用：选有效期后上传安装包并生成直链
    internal fun pickAppDays(apps: List<AppPicker.App>) {
        val labels = arrayOf("1 天", "7 天", "30 天", "永久有效")
        val days = intArrayOf(1, 7, 30, 0)
        AlertDialog.Builder(ctx())
            .setTitle("给选中的 ${apps.size} 个应用生成直链，有效期选多久")
            .setItems(labels) { _, w -> uploadApps(apps, days[w]) }
            .setNegativeButton("取消", null).show()
    }

    /**
     * Uploads the first ten chosen apps one after another, collecting each result as either a link
     * or a failure line, and then shows a single summary dialog.
     */
    private fun uploadApps(apps: List<AppPicker.App>, days: Int) {
        if (busy) return
        busy = true
        val context = ctx()
        val toast = Toast.makeText(context, "正在上传本机应用并生成直链，软件大时等一下", Toast.LENGTH_LONG)
        toast.show()
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val ok = mutableListOf<String>()
                val fail = mutableListOf<String>()
                val accId = PanSession.accId(context)
                val token = PanSession.token(context)
                for (app in apps.take(10)) {
                    // Replaces \ / : * ? " < > | with underscores and keeps at most 50 characters.
                    // For example, "A/B:C" becomes "A_B_C", and then "A_B_C.apk".
                    val safe = app.name.replace(Regex("[\\\\/:*?\"<>|]"), "_").take(50)
                    val fname = (if (safe.isBlank()) "app" else safe) + ".apk"
                    try {
                        val f = File(app.path)
                        // A missing or unreadable package is recorded as a failure and the loop
                        // moves on to the next app.
                        if (!f.exists() || !f.canRead()) { fail += "${app.name}：读不到安装包"; continue }
                        val up = PanApi.requestUpload(accId, token, "直链", fname, f.length())
                        val putUrl = up.optString("putUrl")
                        if (putUrl.isBlank()) { fail += "${app.name}：没拿到上传地址"; continue }
                        val uploaded = PanApi.putFile(putUrl, f) {}
                        if (!uploaded) { fail += "${app.name}：上传没成功"; continue }
                        val r = PanApi.directCreate(accId, token, "直链", fname, days)
                        // Stored as "name：\nurl"; the copy-all button later splits on that exact
                        // separator to pull out the url.
                        ok += "${app.name}：\n${r.optString("url")}"
                    } catch (e: Exception) {
                        // This catch keeps one app's failure from stopping the rest; only
                        // cancellation escapes and ends the loop.
                        if (e is CancellationException) throw e
                        fail += "${app.name}：${if (e is PanApi.ApiException) e.userMessage else "上传失败"}"
                    }
                }
                val msg = buildString {
                    if (ok.isNotEmpty()) append("软件直链已生成：\n\n").append(ok.joinToString("\n\n"))
                    if (fail.isNotEmpty()) {
                        // The blank-line separator is added only when a success section comes
                        // before the failures.
                        if (isNotEmpty()) append("\n\n")
                        append("没成功的：\n").append(fail.joinToString("\n"))
                    }
                }.ifBlank { "没有生成任何直链" }
                AlertDialog.Builder(context)
                    .setTitle(if (ok.isEmpty()) "生成失败" else "软件直链生成成功")
                    .setMessage(msg)
                    .setPositiveButton("复制全部") { _, _ ->
                        copy(ok.joinToString("\n") { it.substringAfter("：\n") })
                    }
                    .setNegativeButton("关闭", null).show()
                load()
            } finally {
                busy = false
                toast.cancel()
            }
        }
    }

    // 从网盘选已有文件 → 挑有效期 → 生成直链
    private fun pickFile() {
        // Fetches the files already in the cloud drive and shows them as a pick list; the chosen
        // file moves on to chooseDays.
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val r = PanApi.directFiles(PanSession.accId(ctx()), PanSession.token(ctx()))
                val items = r.optJSONArray("items") ?: JSONArray()
                if (items.length() == 0) {
                    Toast.makeText(ctx(), "你的网盘里还没有文件", Toast.LENGTH_LONG).show(); return@launch
                }
                // Only the first 100 files get labels. Because the labels are a prefix of items,
                // the tapped index w maps straight back to items.
                val labels = Array(minOf(items.length(), 100)) { i ->
                    val item = items.optJSONObject(i)
                    "${item?.optString("name").orEmpty()}（${TransferManager.fmtSize(item?.optLong("size") ?: 0L)}）"
                }
                AlertDialog.Builder(ctx()).setTitle("选择要生成直链的文件")
                    .setItems(labels) { _, w ->
                        val item = items.optJSONObject(w) ?: return@setItems
                        // The stored path and name are passed on, so creating the link needs no
                        // upload.
                        chooseDays(item.optString("path"), item.optString("name"))
                    }
                    .setNegativeButton("取消", null).show()
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                Toast.makeText(
                    ctx(),
                    if (e is PanApi.ApiException) e.userMessage else "文件列表没取到",
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }

    private fun chooseDays(path: String, name: String) {
        val labels = arrayOf("1 天", "7 天", "30 天", "永久有效")
        val days = intArrayOf(1, 7, 30, 0)
        AlertDialog.Builder(ctx()).setTitle("直链有效期")
            .setItems(labels) { _, w -> create(path, name, days[w]) }
            .setNegativeButton("取消", null).show()
    }

    /**
     * Creates a link straight from the cloud path, shows it with any warning and a copy button,
     * and then reloads the list.
     */
    private fun create(path: String, name: String, days: Int) {
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val r = PanApi.directCreate(PanSession.accId(ctx()), PanSession.token(ctx()), path, name, days)
                val link = r.optString("url")
                AlertDialog.Builder(ctx()).setTitle("直链生成成功")
                    .setMessage(buildString {
                        append("直链已生成：\n").append(link)
                        r.optString("warning").let { w -> if (w.isNotBlank()) append("\n\n").append(w) }
                    })
                    .setPositiveButton("复制") { _, _ -> copy(link) }
                    .setNegativeButton("关闭", null).show()
                load()
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                val msg = if (e is PanApi.ApiException) {
                    e.userMessage
                } else {
                    "生成失败，检查网络"
                }
                Toast.makeText(ctx(), msg, Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Asks for confirmation first; the link is deleted by its code only after the user taps
     * delete, and the list is reloaded on success.
     */
    private fun confirmDel(code: String, name: String) {
        AlertDialog.Builder(ctx()).setTitle("删除直链")
            .setMessage("删除后这个链接马上失效，原文件不受影响。")
            .setPositiveButton("删除") { _, _ ->
                viewLifecycleOwner.lifecycleScope.launch {
                    try {
                        PanApi.directDel(PanSession.accId(ctx()), PanSession.token(ctx()), code)
                        Toast.makeText(ctx(), "直链已删除", Toast.LENGTH_SHORT).show()
                        load()
                    } catch (e: Exception) {
                        if (e is CancellationException) throw e
                        Toast.makeText(ctx(), if (e is PanApi.ApiException) e.userMessage else "删除失败", Toast.LENGTH_LONG).show()
                    }
                }
            }.setNegativeButton("取消", null).show()
    }

    /**
     * Puts the text on the system clipboard under the label "直链" and confirms with a short toast.
     */
    internal fun copy(s: String) {
        val cm = ctx().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        cm.setPrimaryClip(ClipData.newPlainText("直链", s))
        Toast.makeText(ctx(), "已复制", Toast.LENGTH_SHORT).show()
    }
}
