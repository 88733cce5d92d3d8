/*
 * Suspend wrapper that runs one transfer task through TransferManager.runTask.
 */
package com.zalnetor.pan.data

import android.content.Context

internal suspend fun startTransferJob(app: Context, id: String) {
    TransferManager.runTask(app, id)
}
