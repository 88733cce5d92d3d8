/*
 * Takes the chosen destination path and calls doMoveOrCopy on the fragment for the stored entry,
 * passing isMove true, so the entry is moved.
 */
package com.zalnetor.pan.ui

private class MoveEntryTo(
    private val fragment: FilesFragment,
    private val entry: FileAdapter.Entry
) : (String) -> Unit {
    override fun invoke(to: String) {
        fragment.doMoveOrCopy(entry, to, true)
    }
}
