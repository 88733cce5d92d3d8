/*
 * Holds the used and total quota values and, when given the view binding, passes them to the
 * fragment's showQuota.
 */
package com.zalnetor.pan.ui

import com.zalnetor.pan.databinding.FragmentFilesBinding

private class ShowLoadedQuota(
    private val fragment: FilesFragment,
    private val used: Long,
    private val quota: Long
) : (FragmentFilesBinding) -> Unit {
    override fun invoke(binding: FragmentFilesBinding) {
        fragment.showQuota(binding, used, quota)
    }
}
