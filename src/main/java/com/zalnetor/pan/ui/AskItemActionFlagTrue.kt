/*
 * Takes the chosen destination path and calls doMoveOrCopy on the fragment for the stored entry,
 * passing true.
 */
package com.zalnetor.pan.ui

private class AskItemActionFlagTrue(
    private val fragment: FilesFragment,
    private val entry: FileAdapter.Entry
) : (String) -> Unit {
    override fun invoke(to: String) {
        fragment.doMoveOrCopy(entry, to, true)
    }
}
