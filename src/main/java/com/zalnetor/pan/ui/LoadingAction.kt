/*
 * Shows or hides the files screen's loading view, and hiding it also stops the pull-to-refresh
 * spinner.
 */
package com.zalnetor.pan.ui

import android.view.View
import com.zalnetor.pan.databinding.FragmentFilesBinding

internal class LoadingAction(private val on: Boolean) : (FragmentFilesBinding) -> Unit {
    override fun invoke(b: FragmentFilesBinding) {
        b.loading.visibility = if (on) View.VISIBLE else View.GONE
        if (!on) b.refresh.isRefreshing = false
    }
}
