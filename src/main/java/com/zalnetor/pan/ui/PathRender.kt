/*
 * Shows the current path title, sets an item count for screen readers and toggles the empty
 * placeholder, then attaches the fragment's adapter to the list.
 */
package com.zalnetor.pan.ui

import android.view.View

import com.zalnetor.pan.databinding.FragmentFilesBinding

// 纯渲染：显示当前路径与条目数
internal class PathRender(
    private val title: String,
    private val fragment: FilesFragment,
    private val level: Int,
) : (FragmentFilesBinding) -> Unit {
    override fun invoke(b: FragmentFilesBinding) {
        b.pathText.text = title
        // Only mode 0 includes the depth level in the spoken description.
        b.pathText.contentDescription = if (fragment.mode == 0)
            "当前位置 $title，第 $level 层，共 ${fragment.entries.size} 项"
        else
            "当前位置 $title，共 ${fragment.entries.size} 项"
        b.emptyText.visibility = if (fragment.entries.isEmpty()) View.VISIBLE else View.GONE
        b.list.adapter = fragment.adapter
    }
}
