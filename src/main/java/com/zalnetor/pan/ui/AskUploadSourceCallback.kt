/*
 * Runs uploadApps for the picked apps in a coroutine on the fragment's view lifecycle scope, so
 * the work is cancelled when the view is destroyed.
 */
package com.zalnetor.pan.ui

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

internal class AskUploadSourceCallback(
    private val fragment: FilesFragment
) : (List<AppPicker.App>) -> Unit {
    override fun invoke(apps: List<AppPicker.App>) {
        fragment.viewLifecycleOwner.lifecycleScope.launch { fragment.uploadApps(apps) }
    }
}
