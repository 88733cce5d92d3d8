/*
 * Lists the subfolders at cur's path in a dialog where a tap picks that folder, goes up, creates a
 * folder or opens a subfolder. Each tap edits cur and calls show, which lists that level again, so
 * cur persists across rounds. Listing failures only show a message.
 */
package com.zalnetor.pan.ui

import android.content.Context
import android.widget.EditText
import androidx.lifecycle.lifecycleScope
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.zalnetor.pan.data.PanApi
import com.zalnetor.pan.data.PanSession
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch

// show：按 cur 重新列出当前层
internal suspend fun FilesFragment.pickDirLoader(
    ctx: Context,
    cur: Ref.ObjectRef<String>,
    items: ArrayList<String>,
    title: String,
    onPick: (String) -> Unit,
    show: () -> Unit,
) {
    try {
        val resp = PanApi.list(PanSession.accId(ctx), PanSession.token(ctx), cur.element)
        // A missing dirs array yields an empty list.
        val dirs = resp.optJSONArray("dirs")?.let { a ->
            (0 until a.length()).map { a.optString(it) }
        } ?: emptyList()
        // Sorted folders go after any entries items already held, each with the prefix that the
        // else branch strips.
        dirs.sorted().forEach { items.add("📁 $it") }
        val arr = items.toTypedArray()
        MaterialAlertDialogBuilder(ctx).setTitle("$title（当前：${if (cur.element.isEmpty()) "根目录" else cur.element}）")
            .setItems(arr) { _, which ->
                val choice = arr[which]
                // Taps are matched by their leading symbol, and anything else counts as a folder.
                when {
                    choice.startsWith("✔") -> {          // 就选这儿
                    prefs.edit().putString("last_dir", cur.element).apply()
                    onPick(cur.element); return@setItems
                    }
                    choice.startsWith("⬆") -> {          // 上一层，不选
                    // Drops the last segment, so "a/b" becomes "a" and a top-level name becomes
                    // root.
                    cur.element = cur.element.substringBeforeLast('/', "")
                    }
                    choice.startsWith("＋") -> {
                        val input = EditText(ctx).apply { hint = "新文件夹名" }
                        MaterialAlertDialogBuilder(ctx).setTitle("新建文件夹").setView(input)
                            .setNegativeButton("取消") { _, _ -> show() }
                            .setPositiveButton("确定") { _, _ ->
                                val name = input.text?.toString()?.trim().orEmpty()
                                // A blank name reopens the picker unchanged.
                                if (name.isEmpty()) { show(); return@setPositiveButton }
                                viewLifecycleOwner.lifecycleScope.launch {
                                    try {
                                        // The folder is created inside cur, and on success or
                                        // failure the picker reopens at the same level.
                                        PanApi.mkdir(PanSession.accId(ctx), PanSession.token(ctx), cur.element, name)
                                        show()      // 新建后回到同目录
                                    } catch (e: Exception) { say("建文件夹没成功"); show() }
                                }
                            }.show()
                        return@setItems
                    }
                    else -> {                            // 点进某个子目录
                    val name = choice.removePrefix("📁 ")
                    // At root the name is the whole path; otherwise it is joined with a slash.
                    cur.element = if (cur.element.isEmpty()) name else "${cur.element}/$name"
                    }
                }
                show()              // 按新的 cur 重新列出
            }
            .setNegativeButton("取消", null).show()
    } catch (e: Exception) { say("目录没读到，检查网络") }
}
