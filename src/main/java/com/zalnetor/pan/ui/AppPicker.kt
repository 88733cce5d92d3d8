/*
 * Lets the user choose installed apps to upload. show displays a one-time consent dialog, and
 * accepting it is stored in private SharedPreferences. showList then runs load on a new thread and
 * hands the result to buildDialog. buildDialog keeps a set of selected package names, which the
 * list adapter, the row click handler and the positive button all share. It also keeps a filtered
 * list that the search box rebuilds from the full list. Confirmed picks come from the full list in
 * its sorted order and are passed once to the callback.
 */
package com.zalnetor.pan.ui

import android.app.Activity
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.zalnetor.pan.data.TransferManager
import java.io.File

/**
 * 上传页的应用选择器。
 *
 * 流程：
 *   1. 第一次使用先弹出读取应用的说明，同意后记到 SharedPreferences
 *   2. 后台线程读取非系统应用及其 sourceDir
 *   3. 弹出带搜索框、图标和勾选框的多选列表
 */
object AppPicker {

    /**
     * Name of the preferences file; only the notice flag below is stored in it.
     */
    private const val PREFS = "app_picker_prefs"
    private const val KEY_NOTICE = "notice_shown"

    /**
     * One uploadable app: path is its sourceDir, size is the length in bytes of the file at that
     * path, and icon is null when loading it failed.
     */
    data class App(
        val name: String,
        val pkg: String,
        val path: String,
        val size: Long,
        val icon: android.graphics.drawable.Drawable?
    )

    /**
     * 读取可上传的应用：跳过本应用、纯系统应用、android 开头的包、已禁用的应用
     * 和读不到安装包的应用，结果按名称排序。
     */
    fun load(ctx: Context): List<App> {
        val pm = ctx.packageManager
        val out = mutableListOf<App>()
        /**
         * If listing packages fails, the result is an empty list, which leads the caller to the
         * "no apps" dialog rather than an exception.
         */
        val installed = try {
            @Suppress("DEPRECATION")
            pm.getInstalledApplications(PackageManager.GET_META_DATA)
        } catch (_: Exception) {
            emptyList<ApplicationInfo>()
        }

        for (ai in installed) {
            if (ai.packageName == ctx.packageName) continue
            // Example: an updated system app has both flags set, so sys && !upd is false and it is
            // kept; a factory system app has only FLAG_SYSTEM and is skipped.
            val sys = (ai.flags and ApplicationInfo.FLAG_SYSTEM) != 0
            val upd = (ai.flags and ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0
            // 纯系统且非更新后版本 → 跳过；更新后的系统应用保留
            if (sys && !upd) continue
            // 包名以 android 开头的一律跳过
            if (ai.packageName.startsWith("android")) continue
            // 跳过已禁用的应用
            if (!ai.enabled) continue
            // 跳过 sourceDir 为 null 的条目
            val sourceDir = ai.sourceDir ?: continue
            val apk = File(sourceDir)
            // The file at this path is what gets uploaded, so apps whose APK is missing or
            // unreadable are dropped here without notice.
            if (!apk.exists() || !apk.canRead()) continue
            // If the label lookup fails, the package name is used, so every entry has a name to
            // show and sort by.
            val name = try { pm.getApplicationLabel(ai).toString() } catch (_: Exception) { ai.packageName }
            // 图标解析只要出错，降级到 null
            val icon = try { pm.getApplicationIcon(ai) } catch (_: Exception) { null }
            out.add(App(name, ai.packageName, sourceDir, apk.length(), icon))
        }
        /**
         * Sorting uses the label strings' natural order, which is case-sensitive; lists with zero
         * or one entry are returned as built.
         */
        if (out.size > 1) out.sortBy { it.name }  // 按应用名排序
        return out
    }

    /**
     * 对外入口。首次使用先弹说明，之后弹出应用选择对话框，
     * 用户确认后把选中的应用一次交给 [onPick]。
     */
    fun show(activity: Context, onPick: (List<App>) -> Unit) {
        // The flag persists across launches, so the consent dialog appears only until the user
        // taps agree once.
        val prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val noticeShown = prefs.getBoolean(KEY_NOTICE, false)
        if (!noticeShown) {
            MaterialAlertDialogBuilder(activity)
                .setTitle("读取应用权限说明")
                .setMessage(
                    "上传本机应用至您的云盘商城，需要读取手机内已安装的应用软件，" +
                    "用于选择并上传。\n\n是否同意读取并上传？"
                )
                .setPositiveButton("同意") { _, _ ->
                    prefs.edit().putBoolean(KEY_NOTICE, true).apply()
                    // The flag is written with apply(), which is asynchronous, and the list opens
                    // without waiting for it; declining just closes the dialog and leaves the flag
                    // false, so the notice returns next time.
                    showList(activity, onPick)
                }
                .setNegativeButton("不同意", null)
                .show()
            return
        }
        showList(activity, onPick)
    }

    /** 后台线程读取应用列表，再构建选择对话框。 */
    private fun showList(activity: Context, onPick: (List<App>) -> Unit) {
        Toast.makeText(activity, "正在加载应用…", Toast.LENGTH_SHORT).show()
        // host is null when the context is not an Activity; the check below then fails.
        val host = activity as? Activity
        Thread {
            // Errors from load become an empty list, which buildDialog turns into the "no apps"
            // message.
            val apps = try { load(activity) } catch (e: Exception) { emptyList() }
            // 宿主 Activity 仍有效时切回 UI 线程，否则不弹（对话框不能在这个后台线程上建）
            val ui = Runnable { buildDialog(activity, apps, onPick) }
            // Comparing with == false makes a null host fail the check instead of throwing.
            if (host?.isFinishing == false && host.isDestroyed == false) {
                host.runOnUiThread(ui)
            }
        }.start()
    }

    /**
     * Shows the multi-select dialog over all; an empty list gets a notice dialog instead, and
     * onPick is never called.
     */
    private fun buildDialog(activity: Context, all: List<App>, onPick: (List<App>) -> Unit) {
        if (all.isEmpty()) {
            MaterialAlertDialogBuilder(activity)
                .setTitle("没读到应用")
                .setMessage("这台手机上没找到你自己装的应用（系统自带的不列）。可以直接从文件里选。")
                .setPositiveButton("知道了", null)
                .show()
            return
        }
        // Selection is keyed by package name, not position, so it survives filtering: a row
        // checked, hidden by a search and shown again stays checked.
        val selected = mutableSetOf<String>()
        // filtered starts as a copy of all and is what the adapter displays; the search watcher
        // changes it in place, so the adapter must be notified after each change.
        val filtered = mutableListOf<App>().apply { addAll(all) }

        val searchBox = EditText(activity).apply {
            hint = "搜应用名"
            contentDescription = "搜索应用"
            setSingleLine(true)
            setPadding(40, 24, 40, 24)
        }

        val listView = ListView(activity).apply {
            adapter = object : android.widget.BaseAdapter() {
                override fun getCount(): Int = filtered.size
                override fun getItem(position: Int): App = filtered[position]
                // Ids are positions in the current filtered list, so the same app gets a different
                // id when the filter changes.
                override fun getItemId(position: Int): Long = position.toLong()

                override fun getView(position: Int, convertView: View?, parent: android.view.ViewGroup?): View {
                    val app = filtered[position]
                    // 复用 convertView，没有时才新建行布局（勾选框+图标+文字）
                    val row = (convertView as? LinearLayout) ?: LinearLayout(activity).apply {
                        orientation = LinearLayout.HORIZONTAL
                        gravity = Gravity.CENTER_VERTICAL
                        setPadding(36, 18, 36, 18)
                        addView(CheckBox(activity).apply {
                            isFocusable = false  // 勾选由整行点击处理
                            isClickable = false
                            tag = "cb"
                        }, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT))
                        addView(ImageView(activity).apply {
                            tag = "icon"
                            // Icon is a 96-pixel square; this and the other sizes here are raw
                            // pixels, not dp.
                            layoutParams = LinearLayout.LayoutParams(96, 96).apply { marginStart = 12 }
                            scaleType = ImageView.ScaleType.FIT_CENTER
                        })
                        addView(LinearLayout(activity).apply {
                            orientation = LinearLayout.VERTICAL
                            tag = "col"
                            setPadding(28, 0, 0, 0)
                            addView(TextView(activity).apply {
                                tag = "name"; textSize = 16f
                                setTextColor(android.graphics.Color.parseColor("#14181F"))
                            })
                            addView(TextView(activity).apply {
                                tag = "size"; textSize = 12.5f
                                setTextColor(android.graphics.Color.parseColor("#5B6472"))
                            })
                        }, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
                    }
                    // Every field is reset on each bind, because a recycled row still carries the
                    // previous app's check state, icon and texts.
                    row.findViewWithTag<CheckBox>("cb").isChecked = app.pkg in selected
                    row.findViewWithTag<ImageView>("icon").setImageDrawable(app.icon)
                    row.findViewWithTag<TextView>("name").text = app.name
                    row.findViewWithTag<TextView>("size").text = TransferManager.fmtSize(app.size)
                    // 屏幕阅读器读这行时要把勾选状态一并念出来
                    row.contentDescription =
                        "${app.name}，${TransferManager.fmtSize(app.size)}" +
                        if (app.pkg in selected) "，已选中" else "，未选中"
                    return row
                }
            }
            // idx is a position in filtered, not in all, so the tapped app is looked up in the
            // list the user currently sees.
            onItemClickListener = android.widget.AdapterView.OnItemClickListener { _, _, idx: Int, _ ->
                val a = filtered[idx]
                // Toggling and then notifying redraws the rows, so each checkbox and spoken
                // description follows the set.
                if (a.pkg in selected) selected.remove(a.pkg) else selected.add(a.pkg)
                (adapter as android.widget.BaseAdapter).notifyDataSetChanged()
            }
        }

        searchBox.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Example: typing " WeChat " gives q = "wechat", which matches any app whose
                // lowercased label or package name contains it; a blank query restores all apps.
                val q = (s?.toString()?.trim() ?: "").lowercase()
                filtered.clear()
                for (a in all) {
                    if (q.isEmpty()
                        || a.name.lowercase().contains(q)
                        || a.pkg.lowercase().contains(q)) {
                        filtered.add(a)
                    }
                }
                (listView.adapter as android.widget.BaseAdapter).notifyDataSetChanged()
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        // 对话框里竖向塞：搜索框条、总应用数、列表
        val content = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            addView(searchBox, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
            TextView(activity).apply {
                text = "一共 ${all.size} 个自己装的应用，点一个勾一个，可以多选"
                textSize = 13f; gravity = Gravity.START
                setPadding(44, 4, 40, 6)
                setTextColor(android.graphics.Color.parseColor("#5B6472"))
            }.also { addView(it) }
            // The list gets a fixed height of 1100 pixels inside the dialog.
            addView(listView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1100))
        }

        val dlg = MaterialAlertDialogBuilder(activity)
            .setTitle("选要上传的软件")
            .setView(content)
            .setPositiveButton("上传选中的", null)  // 点击在 onShow 里接管，未选时不关闭对话框
            .setNegativeButton("取消", null)
            .create()
        // The positive button exists only once the dialog is shown, so its click handler is
        // replaced here; that handler alone decides whether the dialog closes.
        dlg.setOnShowListener {
            dlg.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                // 从全部应用里按勾选取，不受搜索过滤影响
                val picks = all.filter { it.pkg in selected }
                // With nothing selected the dialog stays open; the toast is shown only when the
                // context is an Activity.
                if (picks.isEmpty()) {
                    if (activity is Activity) Toast.makeText(activity, "还没选应用", Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
                // The dialog is dismissed before onPick runs, and picks keep the sorted order of
                // all.
                dlg.dismiss()
                onPick(picks)
            }
        }
        dlg.show()
    }
}
