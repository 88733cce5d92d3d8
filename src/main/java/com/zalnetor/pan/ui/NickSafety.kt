/*
 * Local checks of an account name, and the warning shown when the server finds that a name may
 * expose private data: a confirm passes on when the warning was shown and how long it was read.
 */
package com.zalnetor.pan.ui

import android.content.Context
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object NickSafety {
    /** Empty when the name is fine, else the problem to show. */
    fun formatError(nick: String): String = when {
        nick.length < 2 -> "昵称至少 2 个字"
        nick.length > 20 -> "昵称最多 20 个字"
        nick.any { it.isISOControl() || it.isWhitespace() } -> "昵称不能有空格或换行"
        else -> ""
    }

    fun warn(c: Context, kind: String, title: String, okText: String, onOk: (String, Long) -> Unit) {
        val shownAt = System.currentTimeMillis()
        val at = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(Date(shownAt))
        MaterialAlertDialogBuilder(c).setTitle(title)
            .setMessage("这个名字可能含有${kind.ifBlank { "个人信息" }}，别人能看到。确定要用吗？")
            .setPositiveButton(okText) { _, _ -> onOk(at, System.currentTimeMillis() - shownAt) }
            .setNegativeButton("换一个", null).show()
    }
}
