/*
 * Shows the signed-in account's shares in a list, fetched through PanApi.shareList each time the
 * fragment resumes and handed to a private adapter. Tapping a row copies its link to the
 * clipboard, and the row's more button opens a confirmation that calls PanApi.shareDel and then
 * reloads. The save button runs two dialogs in a row: askSave extracts a pickup code from the
 * pasted text, then askPwd asks for an optional extraction code and calls PanApi.save. The view
 * binding exists only between onCreateView and onDestroyView, and withBinding keeps late network
 * results from touching views after they are gone.
 */
package com.zalnetor.pan.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.zalnetor.pan.data.PanApi
import com.zalnetor.pan.data.PanSession
import com.zalnetor.pan.databinding.FragmentShareBinding
import com.zalnetor.pan.databinding.ItemFileBinding
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.util.concurrent.CancellationException

/** 我的分享：链接 / 取件码 / 访问次数。点一行复制链接，右边 ⋯ 取消分享。 */
class ShareFragment : Fragment() {
    /**
     * Non-null only between onCreateView and onDestroyView; reading b outside that window throws.
     */
    private var _b: FragmentShareBinding? = null
    private val b get() = _b!!
    /**
     * Cleared and refilled by each load; the adapter gets its own copy through submit, so this
     * list is never shown directly.
     */
    private val items = ArrayList<JSONObject>()
    private val adapter = ShareAdapter(::copyLink, ::askCancel)

    override fun onCreateView(i: LayoutInflater, c: ViewGroup?, s: Bundle?): View {
        _b = FragmentShareBinding.inflate(i, c, false); return b.root
    }

    /**
     * Runs the block only while the binding exists and the view lifecycle is not DESTROYED, so a
     * response that arrives after the view is torn down is dropped.
     */
    private inline fun withBinding(block: (FragmentShareBinding) -> Unit) {
        val currentBinding = _b ?: return
        if (viewLifecycleOwner.lifecycle.currentState == Lifecycle.State.DESTROYED) return
        block(currentBinding)
    }

    override fun onViewCreated(v: View, s: Bundle?) {
        b.list.layoutManager = LinearLayoutManager(requireContext())
        b.list.adapter = adapter
        b.saveBtn.setOnClickListener { askSave() }
    }

    /** 转存别人的分享：粘贴链接或直接填取件码，问提取码，然后存到根目录。 */
    private fun askSave() {
        val ctx = requireContext()
        val input = EditText(ctx).apply { hint = "粘贴分享链接，或直接填取件码"; setText("") }
        MaterialAlertDialogBuilder(ctx).setTitle("转存别人的分享").setView(input)
            .setNegativeButton("取消", null)
            .setPositiveButton("下一步") { _, _ ->
                var code = input.text?.toString()?.trim().orEmpty()
                // 从链接里抠取件码（c= 后面的一串）
                val m = code.indexOf("c=")
                // Takes letters and digits right after "c=", so text ending in "?c=ab12&t=3" gives
                // "ab12", which the next line turns into "AB12". Input without "c=" is filtered as
                // a whole.
                if (m >= 0) code = code.substring(m + 2).takeWhile { it.isLetterOrDigit() }
                code = code.filter { it.isLetterOrDigit() }.uppercase()
                // Codes shorter than four characters stop here with a toast, and no request is
                // sent.
                if (code.length < 4) { Toast.makeText(ctx, "取件码看不懂，检查一下链接", Toast.LENGTH_SHORT).show(); return@setPositiveButton }
                askPwd(code)
            }.show()
    }

    private fun askPwd(code: String) {
        val ctx = requireContext()
        val input = EditText(ctx).apply { hint = "提取码，没有就留空" }
        MaterialAlertDialogBuilder(ctx).setTitle("转存 $code").setMessage("输入提取码（没有提取码就留空）").setView(input)
            .setNegativeButton("取消", null)
            .setPositiveButton("转存到我的盘") { _, _ ->
                val pwd = input.text?.toString()?.trim().orEmpty()
                viewLifecycleOwner.lifecycleScope.launch {
                    try {
                        // An empty extraction code is sent as an empty string. On failure, an
                        // ApiException shows its userMessage, and any other error shows a generic
                        // network message; leaving the screen (cancellation) shows none.
                        val p = PanApi.save(PanSession.accId(ctx), PanSession.token(ctx), code, pwd, "")
                        Toast.makeText(ctx, "已转存：${p.optString("name")}，在根目录", Toast.LENGTH_LONG).show()
                    } catch (e: Exception) { if (e is CancellationException) throw e
                        Toast.makeText(ctx, (e as? PanApi.ApiException)?.userMessage ?: "转存失败，检查网络", Toast.LENGTH_SHORT).show() }
                }
            }.show()
    }

    /**
     * Reloads on every resume, so visit counts and cancelled shares are refreshed when the user
     * comes back.
     */
    override fun onResume() { super.onResume(); load() }

    private fun load() {
        // load can be called from a dialog callback, so it checks first that the fragment is still
        // attached.
        if (!isAdded) return
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val data = PanApi.shareList(PanSession.accId(requireContext()), PanSession.token(requireContext()))
                items.clear()
                // Entries that are not objects are skipped. A missing "items" array leaves the
                // list empty and shows emptyText.
                data.optJSONArray("items")?.let { a -> for (i in 0 until a.length()) a.optJSONObject(i)?.let(items::add) }
                adapter.submit(items)
                withBinding { it.emptyText.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) { if (isAdded) Toast.makeText(requireContext(), "分享列表取不到，检查网络", Toast.LENGTH_SHORT).show() }
        }
    }

    private fun copyLink(url: String) {
        // A row with no usable link copies nothing and shows no toast.
        if (url.isBlank()) return
        val cm = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        cm.setPrimaryClip(ClipData.newPlainText("分享链接", url))
        Toast.makeText(requireContext(), "链接已复制", Toast.LENGTH_SHORT).show()
    }

    private fun askCancel(code: String, name: String) {
        MaterialAlertDialogBuilder(requireContext()).setTitle("取消 $name 的分享？").setMessage("取消后这个链接就打不开了")
            .setNegativeButton("保留", null)
            .setPositiveButton("取消分享") { _, _ ->
                viewLifecycleOwner.lifecycleScope.launch {
                    try {
                        PanApi.shareDel(PanSession.accId(requireContext()), PanSession.token(requireContext()), code)
                        // Reloads after a successful delete so the cancelled share leaves the
                        // list.
                        Toast.makeText(requireContext(), "已取消", Toast.LENGTH_SHORT).show(); load()
                    } catch (e: Exception) { if (e is CancellationException) throw e
                        Toast.makeText(requireContext(), "取消失败", Toast.LENGTH_SHORT).show() }
                }
            }.show()
    }

    override fun onDestroyView() { super.onDestroyView(); _b = null }

    private class ShareAdapter(
        val onCopy: (String) -> Unit, val onCancel: (String, String) -> Unit
    ) : RecyclerView.Adapter<ShareAdapter.VH>() {
        private var data: List<JSONObject> = emptyList()
        /**
         * Copies the list because load clears and refills the same ArrayList. Every row is rebound
         * on each submit.
         */
        fun submit(list: List<JSONObject>) { data = list.toList(); notifyDataSetChanged() }
        class VH(val b: ItemFileBinding) : RecyclerView.ViewHolder(b.root)
        override fun onCreateViewHolder(parent: ViewGroup, vt: Int): VH =
            VH(ItemFileBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        override fun getItemCount(): Int = data.size
        override fun onBindViewHolder(h: VH, pos: Int) {
            val o = data[pos]
            // Missing fields come back as an empty string or 0, so a bare entry still binds.
            val name = o.optString("name"); val code = o.optString("code"); val n = o.optInt("n")
            h.b.icon.text = if (o.optBoolean("isDir")) "📁" else "🔗"
            h.b.name.text = name
            // 副标题只是"有没有提取码、访问多少次、取件码"
            h.b.sub.text = "${if (o.optBoolean("pwd")) "带提取码" else "无提取码"}   访问 $n 次   取件码 $code"
            h.itemView.contentDescription = "$name，取件码 $code，已访问 $n 次，双击复制链接"
            // Copies urlPwd when it is non-blank and otherwise url. If both are blank, copyLink
            // returns early.
            h.itemView.setOnClickListener { onCopy(o.optString("urlPwd").ifBlank { o.optString("url") }) }
            h.b.more.contentDescription = "取消分享 $name"
            h.b.more.setOnClickListener { onCancel(code, name) }
        }
    }
}
