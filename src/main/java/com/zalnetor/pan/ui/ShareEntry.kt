/*
 * Asks the server to create a share link for an entry using the given days, extraction code and
 * limit, copies the link to the clipboard, and tells the user whether a code was set.
 */
package com.zalnetor.pan.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import com.zalnetor.pan.data.PanApi
import com.zalnetor.pan.data.PanSession
import org.json.JSONObject
import java.util.concurrent.CancellationException

private suspend fun FilesFragment.shareEntry(
    ctx: android.content.Context,
    e: FileAdapter.Entry, days: Int, pwd: String, limit: Int
) {
    try {
        val r: JSONObject = PanApi.shareCreate(PanSession.accId(ctx), PanSession.token(ctx),
            e.path, e.name, e.isDir, days, pwd, limit)
        // 优先用带提取码的 urlPwd；它为空就用普通 url
        val link = r.optString("urlPwd").ifBlank { r.optString("url") }
        val cb = ctx.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        cb.setPrimaryClip(ClipData.newPlainText("分享链接", link))
        // An empty pwd means no extraction code was given, so the message says the link opens
        // directly; otherwise the message repeats the code.
        say(if (pwd.isEmpty()) "链接已复制，没有提取码，对方直接能打开"
            else "链接已复制，里面带了提取码 $pwd，对方点开自动填好。可以到分享页看访问次数")
    } catch (ex: Exception) {
        // Cancellation is rethrown; other errors only produce a message, so the clipboard stays
        // unchanged.
        if (ex is CancellationException) throw ex
        say(if (ex is PanApi.ApiException) ex.userMessage else "生成失败，检查网络")
    }
}
