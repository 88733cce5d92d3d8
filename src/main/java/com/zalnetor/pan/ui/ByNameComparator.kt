/*
 * Orders JSONObject items by the base comparator first and breaks ties by comparing their "name"
 * strings.
 */
package com.zalnetor.pan.ui

import kotlin.comparisons.compareValues
import org.json.JSONObject

// 先按 base 比较，相同时再按名字排序
class ByNameComparator<T>(private val base: Comparator<T>) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val c = base.compare(a, b)
        if (c != 0) return c
        // Casts assume every item is a JSONObject.
        return compareValues(
            (a as JSONObject).optString("name"),
            (b as JSONObject).optString("name")
        )
    }
}
