/*
 * Binds a list of TransferManager.Task to transfer rows that show name, kind, note, formatted size
 * and progress. submit replaces the whole list and redraws every row. Each bind sets the action
 * button from the task state: pause for running or waiting, resume for paused, retry for failed,
 * and hidden when done. Every button listener passes only the task id to the matching callback
 * supplied by the owner. The cancel button shows for every state except DONE.
 */
package com.zalnetor.pan.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zalnetor.pan.data.TransferManager
import com.zalnetor.pan.databinding.ItemTransferBinding

/** 传输列表适配器：显示进度与状态，提供暂停/继续/取消/失败重试 */
class TransferAdapter(
    private val onPause: (String) -> Unit,
    private val onResume: (String) -> Unit,
    private val onCancel: (String) -> Unit,
    private val onRetry: (String) -> Unit
) : RecyclerView.Adapter<TransferAdapter.VH>() {

    private var items: List<TransferManager.Task> = emptyList()

    fun submit(list: List<TransferManager.Task>) {
        items = list
        // The list is replaced as a whole without diffing, so every row is rebound.
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    class VH(val b: ItemTransferBinding) : RecyclerView.ViewHolder(b.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
        VH(ItemTransferBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: VH, position: Int) {
        val t = items[position]
        val kind = if (t.kind == TransferManager.Kind.UPLOAD) "上传" else "下载"
        holder.b.name.text = t.name
        holder.b.state.text = "$kind，${t.note}   ${TransferManager.fmtSize(t.size)}"
        /**
         * progress is shown as a percent, as the content description below states.
         */
        holder.b.bar.progress = t.progress
        holder.itemView.contentDescription = "$kind ${t.name}，${t.note}，进度 ${t.progress}%"

        /**
         * Holders are reused, so each state sets the button's visibility, label and listener
         * again.
         */
        when (t.state) {
            TransferManager.State.RUNNING, TransferManager.State.WAITING -> {
                holder.b.actionBtn.visibility = View.VISIBLE
                holder.b.actionBtn.text = "暂停"
                holder.b.actionBtn.setOnClickListener { onPause(t.id) }
            }
            TransferManager.State.PAUSED -> {
                holder.b.actionBtn.visibility = View.VISIBLE
                holder.b.actionBtn.text = "继续"
                holder.b.actionBtn.setOnClickListener { onResume(t.id) }
            }
            TransferManager.State.FAILED -> {
                holder.b.actionBtn.visibility = View.VISIBLE
                holder.b.actionBtn.text = "重试"
                holder.b.actionBtn.setOnClickListener { onRetry(t.id) }
            }
            TransferManager.State.DONE -> holder.b.actionBtn.visibility = View.GONE
        }
        holder.b.cancelBtn.visibility = if (t.state == TransferManager.State.DONE) View.GONE else View.VISIBLE
        holder.b.cancelBtn.contentDescription = "取消 ${t.name}"
        holder.b.cancelBtn.setOnClickListener { onCancel(t.id) }
        /**
         * Set after the when so the description reads the label just chosen, for example "暂停"
         * followed by the name.
         */
        holder.b.actionBtn.contentDescription = "${holder.b.actionBtn.text} ${t.name}"
    }
}
