/*
 * Sorts JSON records by name in case-sensitive string order; a missing name reads as empty and
 * sorts first.
 */
package com.zalnetor.pan.ui

import org.json.JSONObject

class NameAscendingComparator : Comparator<JSONObject> {
    override fun compare(a: JSONObject, b: JSONObject): Int =
        compareValues(a.optString("name"), b.optString("name"))
}
