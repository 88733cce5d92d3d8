/*
 * Takes the chosen destination path and calls doMoveOrCopy on the fragment for the stored entry,
 * passing isMove false, so the entry is copied.
 */
package com.zalnetor.pan.ui

private class CopyEntryTo(
    private val fragment: FilesFragment,
    private val entry: FileAdapter.Entry
) : (String) -> Unit {
    override fun invoke(to: String) {
        fragment.doMoveOrCopy(entry, to, false)
    }
}
