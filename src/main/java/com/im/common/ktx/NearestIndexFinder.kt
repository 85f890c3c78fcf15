/*
 * Finds the position of the element closest to a target value, and returns -1 for a null or empty
 * array.
 */
package com.im.common.ktx

import kotlin.math.abs

object NearestIndexFinder {
    @JvmStatic
    fun IntArray?.nearestIndex(tVal: Int): Int {
        if (this == null || this.isEmpty()) {
            return -1
        }

        var res = -1
        var min = Int.MAX_VALUE
        for (i in indices) {
            val index = this[i]
            if (index == tVal) {
                res = i
                break
            }

            // Stops at the first exact match. Otherwise it keeps the earliest index with the
            // smallest distance, since ties don't replace it. For [10, 20, 30] and 22 the
            // distances are 12, 2 and 8, which gives 1.
            val dif = abs(index - tVal)
            if (dif < min) {
                min = dif
                res = i
            }
        }

        // 约束在数组下标范围内
        return res.coerceIn(0, size - 1)
    }
}
