/*
 * The transfer tab: lists TransferManager's tasks as they change, with pause, resume, cancel and
 * retry on each row.
 */
package com.zalnetor.pan.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zalnetor.pan.R
import com.zalnetor.pan.data.TransferManager
import kotlinx.coroutines.launch

class TransferFragment : Fragment() {
    override fun onCreateView(i: LayoutInflater, c: ViewGroup?, s: Bundle?): View =
        i.inflate(R.layout.fragment_transfer, c, false)

    override fun onViewCreated(v: View, s: Bundle?) {
        val adapter = TransferAdapter(
            { TransferManager.pause(it) }, { TransferManager.resume(requireContext(), it) },
            { TransferManager.cancel(it) }, { TransferManager.retry(requireContext(), it) })
        v.findViewById<RecyclerView>(R.id.list).apply { layoutManager = LinearLayoutManager(context); this.adapter = adapter }
        val empty = v.findViewById<TextView>(R.id.emptyText)
        viewLifecycleOwner.lifecycleScope.launch {
            TransferManager.tasks.collect {
                adapter.submit(it); empty.visibility = if (it.isEmpty()) View.VISIBLE else View.GONE
            }
        }
    }
}
