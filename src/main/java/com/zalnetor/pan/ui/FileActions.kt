/*
 * Shows a new share link from shareCreate's answer and copies it to the clipboard.
 */
package com.zalnetor.pan.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import org.json.JSONObject

object FileActions {
    fun showShareLink(c: Context, r: JSONObject) {
        // Prefers urlPwd and falls back to url only when urlPwd is blank or absent. The chosen
        // link goes to both the clipboard and the dialog.
        val link = r.optString("urlPwd").ifBlank { r.optString("url") }
        (c.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
            .setPrimaryClip(ClipData.newPlainText("分享链接", link))
        // The extraction-code line is added only when pwd is not blank. For pwd "ab12" the message
        // is the link, a newline and "提取码 ab12".
        MaterialAlertDialogBuilder(c).setTitle("链接已复制")
            .setMessage(link + if (r.optString("pwd").isNotBlank()) "\n提取码 ${r.optString("pwd")}" else "")
            .setPositiveButton("知道了", null).show()
    }
}
