/*
 * Shows a cloud drive's contents in a list and runs every file action from it: browsing folders,
 * search, recent files, starred items, upload, new folder, sort, move or copy, share, report and
 * delete. A mode number and a path string are the shared state. load, doSearch, loadRecent and
 * loadStars each set the mode, then fetch JSON through PanApi on the view's lifecycle scope using
 * the session's account id and token. They turn the result into adapter entries and call render,
 * which titles the page from mode and path and submits the entries. Dialog chains pass choices
 * forward through nested callbacks and end in one API call, usually followed by load. Code that
 * resumes after a network call reaches views through withBinding and toasts through say, and both
 * skip the work once the view or fragment is gone.
 */
package com.zalnetor.pan.ui

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.zalnetor.pan.data.PanApi
import com.zalnetor.pan.data.PanSession
import com.zalnetor.pan.data.TransferManager
import com.zalnetor.pan.databinding.FragmentFilesBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.random.asKotlinRandom
import org.json.JSONObject
import java.security.SecureRandom

/**
 * 文件页：面包屑 + 列表 + 下拉刷新 + 上传（系统选择器）+ 新建文件夹 + 排序。
 */
class FilesFragment : Fragment() {
    /**
     * Set in onCreateView and cleared in onDestroyView so the fragment does not keep views after
     * they are torn down; null means no view exists.
     */
    private var binding: FragmentFilesBinding? = null
    /**
     * Segments are joined by '/' with no leading slash, e.g. "docs/img". Other modes leave it
     * unchanged, so back and the all-files button return to it.
     */
    internal var path: String = ""           // 当前路径，根目录为空串
    /**
     * Holds the last list handed to the adapter; each loader replaces it whole, and render
     * resubmits it as it is.
     */
    internal var entries: List<FileAdapter.Entry> = emptyList()
    /**
     * The first lambda handles a tap on a row; the second is routed to askItemAction, the same
     * menu that confirmDownload offers.
     */
    internal val adapter = FileAdapter(
        { e ->
            // 浏览模式下点文件夹就进去；在搜索/最近/收藏里点文件夹，回到全部文件并打开它所在的目录
            if (mode == MODE_BROWSE && e.isDir) {
                // In browse mode the folder name is appended to the current path. At root, tapping
                // "docs" makes the path "docs"; inside "docs", tapping "img" gives "docs/img".
                path = if (path.isEmpty()) e.name else "$path/${e.name}"
                load()
            } else if (e.isDir) {
                // Outside browse mode nothing is appended: the entry's own path field, as the
                // server reported it, becomes the location before loading.
                path = e.path
                mode = MODE_BROWSE
                load()
            } else {
                // Tapping a file never starts a download directly; the confirm dialog offers a
                // download or the full action menu.
                confirmDownload(e)
            }
        },
        { e -> askItemAction(e) },
    )

    // 当前模式：0=浏览，1=搜索，2=最近，3=收藏
    internal var mode: Int = MODE_BROWSE

    // 选择文件上传：Storage Access Framework
    private val pickFile = registerForActivityResult(
        ActivityResultContracts.OpenDocument()
    ) { uri -> if (uri != null) upload(uri) }

    /**
     * Looked up on every access, so it needs an attached context; only pickDir reads it, for the
     * last_dir key.
     */
    internal val prefs: SharedPreferences
        get() = requireContext().getSharedPreferences("zalnetor_pan", Context.MODE_PRIVATE)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val b = FragmentFilesBinding.inflate(inflater, container, false)
        // The binding is kept in the field so onViewCreated and later callbacks can reach the
        // views.
        binding = b; return b.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val b = binding ?: return
        b.list.layoutManager = LinearLayoutManager(requireContext())
        b.list.adapter = adapter
        // Pull-to-refresh uses reload, so it refreshes the current mode instead of forcing the
        // user back to browsing.
        b.refresh.setOnRefreshListener { reload() }
        b.uploadBtn.setOnClickListener { askUploadSource() }
        b.newFolderBtn.setOnClickListener { askNewFolder() }
        b.sortBtn.setOnClickListener { askSort() }
        b.searchBtn.setOnClickListener { doSearch() }
        b.recentBtn.setOnClickListener { loadRecent() }
        b.allBtn.setOnClickListener { backToBrowse() }
        b.starBtn.setOnClickListener { loadStars() }

        // Registered against viewLifecycleOwner, so the callback is removed with the view and a
        // recreated view adds a fresh one.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    // Back unwinds in order: first leave search, recent or stars, then climb one
                    // folder. Only at root does the callback disable itself and re-dispatch;
                    // without disabling, onBackPressed would call this same handler again.
                    if (mode != MODE_BROWSE) {
                        backToBrowse()
                        say("回到全部文件")
                    } else if (path.isNotEmpty()) {
                        // "a/b" becomes "a", and "a" becomes the root "", because
                        // substringBeforeLast returns the given default when there is no slash.
                        path = path.substringBeforeLast('/', "")
                        load()
                    } else { isEnabled = false; requireActivity().onBackPressedDispatcher.onBackPressed() }
                }
            })
        // The first listing uses whatever path holds; it is "" on a fresh fragment, but the field
        // outlives a view that is destroyed and recreated.
        load()
    }

    override fun onDestroyView() { super.onDestroyView(); binding = null }

    /**
     * Runs the block on the binding only while a view exists and its lifecycle is not DESTROYED;
     * otherwise it does nothing, so coroutine continuations may call it after the user has left.
     */
    private inline fun withBinding(block: FragmentFilesBinding.() -> Unit) {
        val b = binding ?: return
        if (viewLifecycleOwner.lifecycle.currentState == Lifecycle.State.DESTROYED) return
        b.block()
    }

    // 按当前模式刷新，不跳回全部文件
    fun reload() {
        // Each branch sets its own mode again, so reload keeps the user in search, recent or stars
        // instead of the all-files list.
        when (mode) {
            MODE_SEARCH -> doSearch()
            MODE_RECENT -> loadRecent()
            MODE_STAR -> loadStars()
            else -> load()
        }
    }

    /**
     * Resets mode, clears the search box and hides the all-files button, then lists the kept path;
     * render shows the button again when that path is below root.
     */
    private fun backToBrowse() {
        mode = MODE_BROWSE
        withBinding {
            searchInput.text?.clear()
            allBtn.visibility = View.GONE
        }
        load()
    }

    fun load() {
        // Returns early when not attached, since requireContext and viewLifecycleOwner below would
        // throw.
        if (!isAdded) return
        // Because load sets browse mode, callers that finish with load (mkdir, move, copy, share,
        // delete, in-memory upload) also leave the search, recent or star view.
        mode = MODE_BROWSE
        loading(true)
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                // The account id and token are read for each request rather than cached in the
                // fragment.
                val acc = PanSession.accId(requireContext())
                val token = PanSession.token(requireContext())
                val r = PanApi.list(acc, token, path)
                val dirsArr = r.optJSONArray("dirs")
                // A missing "dirs" or "files" array gives an empty list. A file item that is not
                // an object becomes an empty JSONObject, so it still shows as a row with a blank
                // name and zero size.
                val dirs = dirsArr?.let { (0 until it.length()).map { i -> it.optString(i) } } ?: emptyList()
                val filesArr = r.optJSONArray("files")
                val files = filesArr?.let { (0 until it.length()).map { i -> it.optJSONObject(i) ?: JSONObject() } } ?: emptyList()

                val list = ArrayList<FileAdapter.Entry>().also { list ->
                    // 文件夹永远排在前面按名字排，文件按用户选的方式排
                    dirs.sorted().forEach { list.add(FileAdapter.Entry(it, path, true)) }
                    // sortBy 1 orders by size, largest first. sortBy 2 orders by mtimeTs, newest
                    // first; ties fall back to the mtime string descending, then name ascending.
                    // Any other value orders by name. So two files that both lack mtimeTs (0) are
                    // compared by their mtime text.
                    val sortedFiles = when (sortBy) {
                        1 -> files.sortedByDescending { it.optLong("size") }
                        2 -> files.sortedWith(compareByDescending<JSONObject> { it.optLong("mtimeTs") }
                            .thenByDescending { it.optString("mtime") }
                            .thenBy { it.optString("name") })
                        else -> files.sortedBy { it.optString("name") }
                    }
                    sortedFiles.forEach { f ->
                        list.add(FileAdapter.Entry(
                            f.optString("name"), path, false,
                            f.optLong("size"), f.optString("mtime"), "",
                            f.optLong("mtimeTs")))
                    }
                }
                entries = list
                render()
                // 显示已用空间
                val used = r.optLong("used"); val quota = r.optLong("quota")
                // The quota line is written through withBinding because the view may be gone when
                // the request returns.
                withBinding { showQuota(this, used, quota) }
            } catch (e: Exception) { if (e is kotlinx.coroutines.CancellationException) throw e
                // An ApiException shows its userMessage text; any other exception gets a generic
                // network hint.
                say(if (e is PanApi.ApiException) e.userMessage else "列表没拉下来，检查网络")
                // An "auth" error code clears the stored session, and entries keep their previous
                // contents.
                if ((e as? PanApi.ApiException)?.code == "auth") PanSession.clear(requireContext())
            } finally { loading(false) }
        }
    }

    // 搜索
    private fun doSearch() {
        // Reads the trimmed search box. A blank query leaves mode and list untouched, stops a pull
        // spinner and puts focus on the box.
        val q = binding?.searchInput?.text?.toString()?.trim() ?: ""
        if (q.isEmpty()) { say("先输入要搜的名字"); binding?.searchInput?.requestFocus(); loading(false); return }
        // mode is set before the request, so a pull-to-refresh while it runs repeats the search.
        mode = MODE_SEARCH
        loading(true)
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val r = PanApi.search(PanSession.accId(requireContext()), PanSession.token(requireContext()), q)
                entries = toEntries(r); render()
                // The count is of the rows toEntries kept, that is, items that were JSON objects.
                say("搜到 ${entries.size} 个结果")
            } catch (e: Exception) { if (e is kotlinx.coroutines.CancellationException) throw e
                say(if (e is PanApi.ApiException) e.userMessage else "搜索失败，检查网络")
            } finally { loading(false) }
        }
    }

    private fun loadRecent() {
        mode = MODE_RECENT
        loading(true)
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                // Uses the same items[] parsing as search, so each row carries a location label
                // built from its path.
                val r = PanApi.recent(PanSession.accId(requireContext()), PanSession.token(requireContext()))
                entries = toEntries(r); render()
                say("最近 ${entries.size} 个文件")
            } catch (e: Exception) { if (e is kotlinx.coroutines.CancellationException) throw e
                say(if (e is PanApi.ApiException) e.userMessage else "取最近文件失败")
            } finally { loading(false) }
        }
    }

    /**
     * Parses items here instead of through toEntries: the mtime string is left blank, and the
     * location label gets the starred prefix.
     */
    private fun loadStars() {
        mode = MODE_STAR
        loading(true)
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val r = PanApi.starList(PanSession.accId(requireContext()), PanSession.token(requireContext()))
                val arr = r.optJSONArray("items")
                val list = ArrayList<FileAdapter.Entry>()
                arr?.let { a ->
                    for (i in 0 until a.length()) {
                        val o = a.optJSONObject(i) ?: continue
                        val p = o.optString("path")
                        val n = o.optString("name")
                        // Only type "dir" counts as a folder; any other type, or a missing one, is
                        // treated as a file.
                        val isDir = o.optString("type") == "dir"
                        val sz = o.optLong("size")
                        // Path "a/b" gives a label ending in "a / b"; an empty path gives the
                        // starred-root label.
                        val loc = if (p.isEmpty()) "收藏 · 根目录" else "收藏 · ${p.replace("/"," / ")}"
                        val mtTs = o.optLong("mtimeTs")
                        list.add(FileAdapter.Entry(n, p, isDir, sz, "", loc, mtTs))
                    }
                }
                entries = list; render()
                say("收藏 ${list.size} 项")
            } catch (e: Exception) { if (e is kotlinx.coroutines.CancellationException) throw e
                say(if (e is PanApi.ApiException) e.userMessage else "取收藏失败")
            } finally { loading(false) }
        }
    }

    /** 把后端返回的 items[] 转成条目列表 */
    private fun toEntries(r: JSONObject): List<FileAdapter.Entry> {
        // With no items array the result is an empty list; items that are not objects are skipped.
        val arr = r.optJSONArray("items") ?: return emptyList()
        val list = ArrayList<FileAdapter.Entry>()
        for (i in 0 until arr.length()) {
            val o = arr.optJSONObject(i) ?: continue
            val p = o.optString("path")
            val n = o.optString("name")
            val isDir = o.optString("type") == "dir"
            val sz = o.optLong("size")
            val mt = o.optString("mtime")
            // Slashes are spaced for display, so "a/b" shows as "a / b"; an empty path shows the
            // root label.
            val loc = if (p.isEmpty()) "根目录" else p.replace("/", " / ")
            val mtTs = o.optLong("mtimeTs")
            list.add(FileAdapter.Entry(n, p, isDir, sz, mt, loc, mtTs))
        }
        return list
    }

    private fun render() {
        // The search title uses the box text as it is now, untrimmed.
        val query = binding?.searchInput?.text?.toString() ?: ""
        val title = when (mode) {
            MODE_SEARCH -> "搜索：" + query
            MODE_RECENT -> "最近文件"
            MODE_STAR -> "我的收藏"
            else -> if (path.isEmpty()) "我的文件" else path.replace("/", " / ")
        }
        // 根目录 1 层， 子目录按 / 数 +2 层
        val crumbCnt = if (path.isEmpty()) 1 else path.count{it=='/'} + 2
        // crumbCnt is 1 at root, otherwise the slash count plus 2, so "a/b" gives 3. The all-files
        // button therefore shows in any non-browse mode and in any folder below root.
        withBinding {
            PathRender(title, this@FilesFragment, crumbCnt)(this)
            allBtn.visibility = if (mode != MODE_BROWSE || crumbCnt > 1) View.VISIBLE else View.GONE
        }
        // Entries are submitted as stored; render does no sorting, so the order comes from
        // whichever loader built them.
        adapter.submit(entries)
    }

    /**
     * Drives the loading view; loaders turn it on before a request and off in finally, which also
     * stops the pull-to-refresh spinner.
     */
    private fun loading(on: Boolean) {
        withBinding { LoadingAction(on)(this) }
    }

    /** 显示已用空间 */
    internal fun showQuota(b: FragmentFilesBinding, used: Long, total: Long) {
        // A total of zero or less clears the text, which also keeps the division below from
        // dividing by zero.
        if (total <= 0L) { b.quotaText.text = ""; return }
        // Integer division truncates: 300 used of 1000 gives 30, and 999 of 1000 gives 99.
        val pct = (100 * used / total).toInt()
        b.quotaText.text = "已用 " + TransferManager.fmtSize(used) + " / " +
            TransferManager.fmtSize(total) + "（" + pct + "%）"
    }

    // 排序方式：0=名字，1=大小，2=时间（默认新在前）
    private var sortBy: Int = 2
    /**
     * which indexes labels in order, so picking size stores 1. reload builds the list again, and
     * load applies sortBy to the browse list it builds.
     */
    private fun askSort() {
        val labels = arrayOf("名称", "大小", "时间")
        MaterialAlertDialogBuilder(requireContext())
            .setTitle("按什么排序")
            .setItems(labels) { _, which -> sortBy = which
                reload(); say("已按${labels[which]}排序") }
            .show()
    }

    // 新建文件夹
    private fun askNewFolder() {
        val edit = EditText(requireContext()).apply { hint = "文件夹名称" }
        MaterialAlertDialogBuilder(requireContext())
            .setTitle("在当前目录新建文件夹")
            .setView(edit)
            .setNegativeButton("取消", null)
            .setPositiveButton("确定") { _, _ ->
                val name = edit.text?.toString()?.trim() ?: ""
                // An empty name stops here with a toast and sends no request.
                if (name.isEmpty()) { say("名字不能为空"); return@setPositiveButton }
                // The folder is created under the current path. On success load lists it again,
                // which also returns to browse mode.
                viewLifecycleOwner.lifecycleScope.launch {
                    try {
                        PanApi.mkdir(PanSession.accId(requireContext()),
                            PanSession.token(requireContext()), path, name)
                        say("已新建：$name"); load()
                    } catch (e: Exception) { if (e is kotlinx.coroutines.CancellationException) throw e
                        say(if (e is PanApi.ApiException) e.userMessage else "没成功，检查网络")
                    }
                }
            }.show()
    }

    // 文件/文件夹条目的管理菜单
    private fun askItemAction(e: FileAdapter.Entry) {
        // Folders get an open item instead of download and have no report item. The dispatch below
        // matches on label text, so these labels and the ones in the when must stay identical.
        val items = if (e.isDir)
            arrayOf("打开", "分享", "移动到…", "复制到…", "收藏", "取消收藏", "删除")
        else arrayOf("下载", "分享", "移动到…", "复制到…", "收藏", "取消收藏", "举报", "删除")
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(e.name)
            .setItems(items) { _, w ->
                when (items[w]) {
                    "下载" -> download(e)
                    "打开" -> { path = if (e.path.isEmpty()) e.name else e.path + "/" + e.name; mode = MODE_BROWSE; load() }
                    "收藏" -> setStar(e, true)
                    "取消收藏" -> setStar(e, false)
                    "分享" -> askShare(e)
                    "复制到…" -> pickDir(e.path, "复制到") { target -> doMoveOrCopy(e, target, false) }
                    "移动到…" -> pickDir(e.path, "移动到") { target -> doMoveOrCopy(e, target, true) }
                    "举报" -> FileReportDialog.show(requireContext(), e.path, e.name)
                    else -> confirmDelete(e)
                }
            }.show()
    }

    // 点上传按钮时让用户选本地文件还是应用
    private fun askUploadSource() {
        val items = arrayOf("从文件里选", "从本机应用里选（传软件）")
        val here = if (path.isEmpty()) "根目录" else path
        // Index 0 opens the system document picker for any MIME type; index 1 passes the uri from
        // AppPicker to the same upload method, which uses the path current at that moment.
        MaterialAlertDialogBuilder(requireContext())
            .setTitle("上传到当前位置：" + here)
            .setItems(items) { _, w ->
                if (w == 0) { pickFile.launch(arrayOf("*/*")) }
                else { AppPicker.show(requireContext(), AskUploadSourceCallback(this)) }
            }
            .setNegativeButton("取消", null)
            .show()
    }

    // 文件下载
    private fun confirmDownload(e: FileAdapter.Entry) {
        val sizeStr = TransferManager.fmtSize(e.size)
        // The neutral button opens the same action menu as the row's second handler.
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(e.name)
            .setMessage("大小 " + sizeStr + "，要现在下载吗？")
            .setPositiveButton("下载") { _, _ -> download(e) }
            .setNeutralButton("更多操作") { _, _ -> askItemAction(e) }
            .setNegativeButton("取消", null)
            .show()
    }

    private fun download(e: FileAdapter.Entry) {
        // Enqueues the download and returns at once; TransferManager tracks its progress.
        TransferManager.enqueueDownload(requireContext(), e.path, e.name, e.size)
        say("已加到传输列表：${e.name}")
    }

    private fun setStar(e: FileAdapter.Entry, add: Boolean) {
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                PanApi.starSet(PanSession.accId(requireContext()), PanSession.token(requireContext()),
                    add, e.path, e.name, e.isDir, e.size)
                say(if (add) "已收藏" else "已取消收藏")
                // The list is reloaded only when the star view is showing, so unstarring removes
                // the row there; other modes are left as they are.
                if (mode == MODE_STAR) loadStars()
            } catch (err: Exception) { if (err is kotlinx.coroutines.CancellationException) throw err
                say(if (err is PanApi.ApiException) err.userMessage else "操作没成功") }
        }
    }

    private fun pickDir(fromPath: String, title: String, onPick: (String) -> Unit) {
        // 选目标目录的弹窗： 当前目录 + 上一级按钮 + 在这里新建按钮
        var dest = prefs.getString("last_dir", "") ?: ""
        // Starts from the stored last_dir, or root if none. If that equals the item's source
        // folder, it falls back to root.
        if (dest == fromPath) dest = ""
        val ctx = requireContext()

        // A local function, so each step reopens with the updated dest that all nested lambdas
        // share; every navigation calls show again and builds a fresh dialog.
        fun show() {
            val items = ArrayList<String>()
            // The fixed rows come first: confirm here, up (only below root), then new folder.
            // Subfolders follow.
            items.add("✔ 就放这里：" + (if (dest.isEmpty()) "根目录" else dest))
            if (dest.isNotEmpty()) items.add("⬆ 返回上一级")
            items.add("＋ 在这里新建文件夹")
            viewLifecycleOwner.lifecycleScope.launch {
                try {
                    val r = PanApi.dirList(PanSession.accId(ctx),
                        PanSession.token(ctx), dest)
                    val arr = r.optJSONArray("items")
                    if (arr != null) for (i in 0 until arr.length()) {
                        val o = arr.optJSONObject(i) ?: continue
                        val dp = o.optString("path")
                        // A subfolder whose path equals the source folder is left out of the list.
                        if (dp != fromPath) items.add("📁 " + o.optString("name"))
                    }
                } catch (e: Exception) { if (e is kotlinx.coroutines.CancellationException) throw e
                    say("目录没读到，检查网络") }
                val rows = items.toTypedArray()
                // Rows are told apart by their text. The confirm label is rebuilt and compared. Up
                // trims the last segment, so "a/b" becomes "a". Any other row is a folder: its
                // prefix is stripped and the name appended, so choosing "c" in "a/b" moves to
                // "a/b/c".
                MaterialAlertDialogBuilder(ctx)
                    .setTitle(title + "：" + (if (dest.isEmpty()) "根目录" else dest))
                    .setItems(rows) { _, w ->
                        when (val label = rows[w]) {
                            "✔ 就放这里：" + (if (dest.isEmpty()) "根目录" else dest) -> { prefs.edit().putString("last_dir", dest).apply(); onPick(dest) }
                            "⬆ 返回上一级" -> { dest = dest.substringBeforeLast('/', ""); show() }
                            "＋ 在这里新建文件夹" -> {
                                val edit = EditText(ctx).apply { hint = "文件夹名称" }
                                MaterialAlertDialogBuilder(ctx).setTitle("新建到 " + (if (dest.isEmpty()) "根目录" else dest))
                                    .setView(edit).setNegativeButton("取消", null)
                                    .setPositiveButton("确定") { _, _ ->
                                        val n = edit.text?.toString()?.trim().orEmpty()
                                        // A blank name is ignored without a message. On success
                                        // show reopens the picker so the new folder appears.
                                        if (n.isNotEmpty()) {
                                            viewLifecycleOwner.lifecycleScope.launch {
                                                try { PanApi.mkdir(PanSession.accId(ctx),
                                                    PanSession.token(ctx), dest, n); show() }
                                                catch (e: Exception) { if (e is kotlinx.coroutines.CancellationException) throw e
                                                    say("新建没成功") }
                                            }
                                        }
                                    }.show()
                            }
                            else -> { var picked = label.removePrefix("📁 ")
                                if (dest.isNotEmpty()) picked = dest +
                                    "/" + picked; dest = picked; show() }
                        }
                    }.setNegativeButton("取消", null).show()
            }
        }
        show()
    }

    /**
     * Sends the entry's parent path, name and kind with the target. On success load refreshes the
     * list and returns to browse mode.
     */
    internal fun doMoveOrCopy(e: FileAdapter.Entry, to: String, isMove: Boolean) {
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val acc = PanSession.accId(requireContext()); val token = PanSession.token(requireContext())
                if (isMove) PanApi.move(acc, token, e.path, e.name, e.isDir, to)
                else PanApi.copy(acc, token, e.path, e.name, e.isDir, to)
                say(if (isMove) "移动好了" else "复制好了"); load()
            } catch (err: Exception) { if (err is kotlinx.coroutines.CancellationException) throw err
                say(if (err is PanApi.ApiException) err.userMessage else "没成功，检查网络") }
        }
    }

    // 分享三连： 有效期 → 要不要提码 → 限几个人
    private fun askShare(e: FileAdapter.Entry) {
        val ctx = requireContext()
        // 第一步：有效期
        val expTitles = arrayOf("1 天", "7 天", "30 天", "永久")
        // Parallel to expTitles; 0 is passed for the permanent choice.
        val expDays = intArrayOf(1, 7, 30, 0)
        // Preselects index 1, the 7-day option; the single-choice listener updates it before Next
        // reads it.
        var sel = 1
        MaterialAlertDialogBuilder(ctx).setTitle("分享 " + e.name + "：第 1 步，选有效期")
            .setSingleChoiceItems(expTitles, sel) { _, w -> sel = w }
            .setPositiveButton("下一步") { _, _ ->
                askSharePwd(e, expDays[sel])
            }.setNegativeButton("取消", null).show()
    }

    // 要不要提码
    private fun askSharePwd(e: FileAdapter.Entry, days: Int) {
        val ctx = requireContext()
        MaterialAlertDialogBuilder(ctx).setTitle("第 2 步：要不要提取码")
            .setMessage("要提取码的话，打开链接的人得先填码")
            .setPositiveButton("要提取码") { _, _ ->
                val pwd = "%04d".format((1000..9999).random(SecureRandom().asKotlinRandom()))
                // An empty string means no code is required.
                askShareLimit(e, days, pwd)
            }.setNeutralButton("不要提取码") { _, _ -> askShareLimit(e, days, "") }
            .setNegativeButton("取消", null).show()
    }

    // 限几个人打开
    private fun askShareLimit(e: FileAdapter.Entry, days: Int, pwd: String) {
        val ctx = requireContext()
        val limitTitles = arrayOf("不限人数", "限 1 人", "限 5 人", "限 10 人")
        // Parallel to limitTitles; 0 stands for no limit and is the preselected choice.
        val limitNums = intArrayOf(0, 1, 5, 10)
        var lsel = 0
        MaterialAlertDialogBuilder(ctx).setTitle("第 3 步：限几个人打开")
            .setSingleChoiceItems(limitTitles, lsel) { _, w -> lsel = w }
            .setPositiveButton("生成链接") { _, _ -> doShare(e, days, pwd, limitNums[lsel]) }
            .setNegativeButton("取消", null).show()
    }

    private fun doShare(e: FileAdapter.Entry, days: Int, pwd: String, limit: Int) {
        val ctx = requireContext()
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val r = PanApi.shareCreate(
                    PanSession.accId(ctx), PanSession.token(ctx),
                    e.path, e.name, e.isDir, days, pwd, limit)
                // The raw response goes to FileActions to show the link; load then returns the
                // list to browse mode.
                FileActions.showShareLink(ctx, r)
                load()
            } catch (err: Exception) { if (err is kotlinx.coroutines.CancellationException) throw err
                say(if (err is PanApi.ApiException) err.userMessage else "分享没成功，检查网络")
            }
        }
    }

    // 删除二次确认
    private fun confirmDelete(e: FileAdapter.Entry) {
        // The warning text differs for folders, whose contents are deleted along with them.
        val tip = if (e.isDir) "文件夹里的东西会一起删掉，进回收站 7 天" else "会进回收站，7 天内能找回"
        MaterialAlertDialogBuilder(requireContext())
            .setTitle("删除 ${e.name}？").setMessage(tip)
            .setNegativeButton("取消", null)
            .setPositiveButton("删除") { _, _ ->
                viewLifecycleOwner.lifecycleScope.launch {
                    try { PanApi.delete(PanSession.accId(requireContext()),
                        PanSession.token(requireContext()), e.path, e.name, e.isDir)
                        // On success the list is reloaded through load, which also returns to
                        // browse mode.
                        say("已删除：${e.name}"); load()
                    } catch (err: Exception) { if (err is kotlinx.coroutines.CancellationException) throw err
                        say(if (err is PanApi.ApiException) err.userMessage else "删除没成功")
                    }
                }
            }.show()
    }

    // 上传

    private fun upload(uri: Uri) {
        val ctx = requireContext()
        // Without a display name, the file is named with a fixed prefix and the current time in
        // milliseconds.
        val name = queryName(uri) ?: "上传-${System.currentTimeMillis()}"
        // 0 means unknown, which covers a missing SIZE column, an empty or null cursor and a
        // failed query.
        val size = querySize(uri)
        // With a known size, the size check runs first in a coroutine, then TransferManager gets
        // the uri with the target path fixed at this moment.
        if (size > 0) {
            viewLifecycleOwner.lifecycleScope.launch {
                if (!precheckSize(size)) return@launch
                TransferManager.enqueueUri(requireContext(), uri, name, size, path)
                say("已开始上传：$name，切到传输页能看进度")
            }
            return
        }
        // 拿不到文件大小时整个读进内存再传
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                // Reads the bytes on the IO dispatcher, then runs the size check on their real
                // length before uploading in one call.
                val bytes = withContext(Dispatchers.IO) {
                    ctx.contentResolver.openInputStream(uri)?.use { it.readBytes() }
                }
                // If openInputStream returns null, a read-failure toast is shown and nothing is
                // uploaded.
                if (bytes == null) { say("读文件失败"); return@launch }
                if (!precheckSize(bytes.size.toLong())) return@launch
                val acc = PanSession.accId(ctx); val token = PanSession.token(ctx)
                PanApi.uploadBytes(acc, token, path, name, bytes)
                say("上传好了：$name"); load()
            } catch (err: Exception) { if (err is kotlinx.coroutines.CancellationException) throw err
                say(if (err is PanApi.ApiException) err.userMessage else "上传没成功，检查网络") }
        }
    }

    /** 上传前查单个文件上限，超了拦住 */
    internal suspend fun precheckSize(size: Long): Boolean {
        try {
            val pi = PanApi.panInfo(PanSession.accId(requireContext()), PanSession.token(requireContext()))
            // singleMB is in megabytes, and 0 or missing skips the check. With 100 the cap is
            // 104857600 bytes, so a 104857601-byte file is refused.
            val limit = pi.optInt("singleMB", 0)
            if (limit > 0 && size > limit.toLong() * 1024 * 1024) {
                // The message wording depends on isVip; VipGate shows it together with the file's
                // formatted size.
                val vip = pi.optBoolean("isVip")
                val msg = if (vip) "你现在单个文件最多 " + limit + "MB"
                    else "免费用户单个文件最多 " + limit + "MB，领新用户福利或使用扩容包能传更大文件"
                VipGate.show(requireContext(), msg +
                    "，这个文件有 " + TransferManager.fmtSize(size))
                return false
            }
        } catch (e: Exception) { if (e is kotlinx.coroutines.CancellationException) throw e }
        return true
    }

    /**
     * Reads DISPLAY_NAME from the first row; a missing column, an empty or null cursor, or any
     * exception gives null.
     */
    private fun queryName(uri: Uri): String? = try {
        requireContext().contentResolver.query(uri, null, null, null, null)?.use { c ->
            val i = c.getColumnIndex(android.provider.OpenableColumns.DISPLAY_NAME)
            if (i >= 0 && c.moveToFirst()) c.getString(i) else null
        }
    } catch (_: Exception) { null }

    /**
     * Runs the same query for SIZE; every failure returns 0, which sends upload down the in-memory
     * route.
     */
    private fun querySize(uri: Uri): Long = try {
        requireContext().contentResolver.query(uri, null, null, null, null)?.use { c ->
            val i = c.getColumnIndex(android.provider.OpenableColumns.SIZE)
            if (i >= 0 && c.moveToFirst()) c.getLong(i) else 0L
        } ?: 0L
    } catch (_: Exception) { 0L }

    /**
     * Skips the toast when the fragment is not attached, so late coroutine results do not reach
     * requireContext.
     */
    internal fun say(msg: String) {
        if (!isAdded) return
        Toast.makeText(requireContext(), msg, Toast.LENGTH_SHORT).show()
    }

    /**
     * The values of mode; reload, render, the back handler and the row click handler branch on
     * them.
     */
    companion object { private const val MODE_BROWSE=0; private const val MODE_SEARCH=1
        private const val MODE_RECENT=2; private const val MODE_STAR=3 }
}
