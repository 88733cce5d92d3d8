/*
 * Stateless function object that empties the search input on whatever binding it is given.
 */
package com.zalnetor.pan.ui

import com.zalnetor.pan.databinding.FragmentFilesBinding

/** 回到浏览时清空搜索框 */
private object ClearSearchInput : (FragmentFilesBinding) -> Unit {
    override fun invoke(binding: FragmentFilesBinding) {
        binding.searchInput.setText("")
    }
}
