/*
 * RecyclerView adapter that shows file and folder rows. submit swaps in a whole new list and
 * redraws every row. onBindViewHolder picks the icon and subtitle, builds the spoken descriptions,
 * and wires the row and "more" callbacks to the bound entry.
 */
package com.zalnetor.pan.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zalnetor.pan.data.TransferManager
import com.zalnetor.pan.databinding.ItemFileBinding

class FileAdapter(
    private val onClick: (Entry) -> Unit,
    private val onMore: (Entry) -> Unit,
) : RecyclerView.Adapter<FileAdapter.VH>() {

    /**
     * A non-blank sub overrides the computed subtitle. mtimeTs is not read in this adapter.
     */
    data class Entry(
        val name: String,
        val path: String,
        val isDir: Boolean,
        val size: Long = 0,
        val mtime: String = "",
        val sub: String = "",   // 非空时直接作副标题；空则按大小+时间
        val mtimeTs: Long = 0,
    )

    private var items: List<Entry> = emptyList()

    /**
     * There is no diffing, so every visible row is rebound on each submit.
     */
    fun submit(list: List<Entry>) { items = list; notifyDataSetChanged() }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        VH(ItemFileBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: VH, position: Int) {
        val e = items[position]
        holder.b.icon.text = if (e.isDir) "📁" else "📄"
        holder.b.name.text = e.name
        // Subtitle precedence is the explicit sub, then the folder label, then the size from
        // fmtSize. For files, the mtime follows the size, with its T separator turned into a
        // space.
        val sub = when {
            e.sub.isNotBlank() -> e.sub
            e.isDir -> "文件夹"
            else -> TransferManager.fmtSize(e.size) +
                if (e.mtime.isNotBlank()) "    ${e.mtime.replace("T", " ")}" else ""
        }
        holder.b.sub.text = sub
        // 无障碍朗读：整条读出"类型 名称，副标题"
        holder.itemView.contentDescription = "${if (e.isDir) "文件夹 " else "文件 "}${e.name}，$sub"
        // The listeners capture this entry and are reset on every bind, so a recycled holder
        // always reports its current item.
        holder.itemView.setOnClickListener { onClick(e) }
        holder.b.more.contentDescription = "更多操作，${e.name}"   // 说"更多操作，名字"，不是只念"更多"
        holder.b.more.setOnClickListener { onMore(e) }
    }

    class VH(val b: ItemFileBinding) : RecyclerView.ViewHolder(b.root)
}
