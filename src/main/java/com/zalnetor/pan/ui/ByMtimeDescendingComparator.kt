/*
 * Orders by the base comparator first, then breaks ties with the newest mtime first.
 */
package com.zalnetor.pan.ui

import org.json.JSONObject

// 先按 base 比较，相同时再按时间倒序
class ByMtimeDescendingComparator<T>(private val base: Comparator<T>) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val c = base.compare(a, b)
        if (c != 0) return c
        // Passing b before a makes the order descending, and mtime values compare as text.
        return (b as JSONObject).optString("mtime").compareTo((a as JSONObject).optString("mtime"))
    }
}
