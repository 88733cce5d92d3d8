/*
 * Sorts JSON records by size, largest first; a missing size reads as 0 and sorts last.
 */
package com.zalnetor.pan.ui

import org.json.JSONObject

class SizeDescendingComparator : Comparator<JSONObject> {
    override fun compare(a: JSONObject, b: JSONObject): Int =
        compareValues(b.optLong("size"), a.optLong("size"))
}
