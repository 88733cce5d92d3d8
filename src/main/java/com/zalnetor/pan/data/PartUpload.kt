/*
 * Uploads one byte range of a content URI while holding a semaphore slot, taking the URL and the
 * inclusive start and end from the JSON part and feeding progress into the shared byte counter.
 */
package com.zalnetor.pan.data

import android.content.Context
import android.net.Uri

import java.util.concurrent.Semaphore
import java.util.concurrent.atomic.AtomicLong

import org.json.JSONObject

/** 占一个名额上传这一段，传完或出错都交还名额。 */
internal suspend fun uploadPart(
    slots: Semaphore,
    o: JSONObject,
    app: Context,
    uri: Uri,
    doneBytes: AtomicLong,
    total: Long,
    started: Long,
    id: String,
): Boolean {
    slots.acquire()
    try {
        // end is inclusive: start 0 and end 1048575 give a length of 1048576.
        return PanApi.putUriPart(
            app, o.optString("url"),
            uri, o.optLong("start"), o.optLong("end") - o.optLong("start") + 1,
            PartProgressReporter(doneBytes, total, started, id),
        )
    } finally {
        slots.release()
    }
}
