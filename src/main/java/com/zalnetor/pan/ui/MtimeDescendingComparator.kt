/*
 * Sorts JSON file records by mtimeTs, newest first; a missing timestamp reads as 0 and sorts last.
 */
package com.zalnetor.pan.ui

import org.json.JSONObject

class MtimeDescendingComparator : Comparator<JSONObject> {
    override fun compare(a: JSONObject, b: JSONObject): Int =
        compareValues(b.optLong("mtimeTs"), a.optLong("mtimeTs")) // 新的在上
}
