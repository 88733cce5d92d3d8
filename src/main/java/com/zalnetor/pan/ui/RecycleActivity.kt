/*
 * Shows the signed-in account's trash and lets the user restore one entry, permanently delete one
 * entry, or empty the whole trash. onCreate binds the list to an adapter that reads the shared
 * items list, then calls load, which fetches the trash with the account id and token from
 * PanSession and refills items. restore, purge and askClear each make one PanApi call in
 * lifecycleScope and call load on success, so the list always shows the server's state. Deleting
 * asks for confirmation in a dialog first. Any failure shows a toast instead of throwing.
 */
package com.zalnetor.pan.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.zalnetor.pan.R
import com.zalnetor.pan.data.PanApi
import com.zalnetor.pan.data.PanSession
import com.zalnetor.pan.databinding.ActivityRecycleBinding
import com.zalnetor.pan.databinding.ItemTrashBinding
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import org.json.JSONObject

class RecycleActivity : AppCompatActivity() {
    private lateinit var binding: ActivityRecycleBinding
    /**
     * Holds the trash entries that the adapter displays; only load changes it, replacing the whole
     * list each time.
     */
    private val items = mutableListOf<JSONObject>()

    private val adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val b = ItemTrashBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return object : RecyclerView.ViewHolder(b.root) {}
        }
        override fun getItemCount() = items.size
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val o = items[position]
            val name = o.optString("name")
            val isDir = o.optBoolean("isDir")
            val deletedAt = o.optString("at")
            // exp is in seconds, so the current time is converted from milliseconds; integer
            // division rounds toward zero, e.g. 200000 s left / 86400 = 2 days, and an entry
            // already past exp shows 0 or a negative number.
            val left = ((o.optLong("exp") - System.currentTimeMillis() / 1000) / 86400).toInt()
            val nameV = holder.itemView.findViewById<TextView>(R.id.name)
            val subV = holder.itemView.findViewById<TextView>(R.id.sub)
            nameV.text = name
            subV.text = (if (isDir) "文件夹" else "文件") + "   删除于 $deletedAt   还剩 $left 天"
            holder.itemView.contentDescription = "${nameV.text}，${subV.text}"
            // Listeners are set again on every bind so a recycled row acts on the entry it now
            // shows.
            holder.itemView.findViewById<TextView>(R.id.restore).setOnClickListener { restore(o.optString("id"), name) }
            holder.itemView.findViewById<TextView>(R.id.purge).setOnClickListener { purge(o.optString("id"), name) }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityRecycleBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.list.layoutManager = LinearLayoutManager(this)
        binding.list.adapter = adapter
        binding.clearBtn.setOnClickListener { askClear() }
        // First fetch; the list stays empty until it completes.
        load()
    }

    // 网络出错时给人话提示 + return，绝不闪退；协程被取消（离开页面）时不提示。
    private fun load() {
        lifecycleScope.launch {
            // Only the network call is in this try, so a failed fetch leaves the current list
            // untouched and stops here.
            val r = try {
                PanApi.trashList(PanSession.accId(this@RecycleActivity), PanSession.token(this@RecycleActivity))
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                Toast.makeText(this@RecycleActivity, "回收站取不到，检查网络", Toast.LENGTH_SHORT).show()
                return@launch
            }
            try {
                // The old entries are dropped before parsing; a reply without an "items" array
                // leaves the list empty, and non-object elements are skipped.
                items.clear()
                val arr = r.optJSONArray("items")
                if (arr != null) for (i in 0 until arr.length()) arr.optJSONObject(i)?.let { items.add(it) }
                // The full refresh is needed because the entire list was replaced.
                adapter.notifyDataSetChanged()
                // Shows the empty-state text only when nothing is left after parsing.
                binding.emptyText.visibility = if (items.isEmpty()) android.view.View.VISIBLE else android.view.View.GONE
            } catch (e: Exception) {
                Toast.makeText(this@RecycleActivity, "回收站取不到，检查网络", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun restore(id: String, name: String) {
        lifecycleScope.launch {
            try {
                PanApi.trashRestore(PanSession.accId(this@RecycleActivity), PanSession.token(this@RecycleActivity), id)
                Toast.makeText(this@RecycleActivity, "$name 已恢复", Toast.LENGTH_SHORT).show()
                // Reloading removes the restored entry from the list; load starts its own
                // coroutine, so it does not block this one.
                load()
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                Toast.makeText(this@RecycleActivity, "恢复失败", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun purge(id: String, name: String) {
        MaterialAlertDialogBuilder(this)
            .setTitle("彻底删除 $name？")
            .setMessage("删了就真找不回来了")
            .setNegativeButton("取消", null)
            .setPositiveButton("彻底删除") { _, _ ->
                lifecycleScope.launch {
                    try {
                        // Runs only after the user confirms, and deletes just this entry's id.
                        PanApi.trashPurge(PanSession.accId(this@RecycleActivity), PanSession.token(this@RecycleActivity), id)
                        Toast.makeText(this@RecycleActivity, "删掉了", Toast.LENGTH_SHORT).show()
                        load()
                    } catch (e: Exception) {
                        if (e is CancellationException) throw e
                        Toast.makeText(this@RecycleActivity, "删除失败", Toast.LENGTH_SHORT).show()
                    }
                }
            }.show()
    }

    private fun askClear() {
        MaterialAlertDialogBuilder(this)
            .setTitle("清空回收站？")
            .setMessage("里面的东西会全部彻底删除")
            .setNegativeButton("取消", null)
            .setPositiveButton("清空") { _, _ ->
                lifecycleScope.launch {
                    try {
                        // id 为 null 表示清空整个回收站
                        PanApi.trashPurge(PanSession.accId(this@RecycleActivity), PanSession.token(this@RecycleActivity), null)
                        Toast.makeText(this@RecycleActivity, "清空了", Toast.LENGTH_SHORT).show()
                        // Reloads the list so the emptied trash shows the empty-state text.
                        load()
                    } catch (e: Exception) {
                        if (e is CancellationException) throw e
                        Toast.makeText(this@RecycleActivity, "清空失败", Toast.LENGTH_SHORT).show()
                    }
                }
            }.show()
    }
}
