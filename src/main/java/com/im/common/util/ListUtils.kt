/*
 * Compares two nullable lists position by position with a caller-supplied predicate, optionally
 * after sorting both by a key; two nulls count as equal, one null as unequal.
 */
package com.im.common.util

fun <T> areListsEqual(list1: List<T>?, list2: List<T>?, compare: (T, T) -> Boolean): Boolean {

    if (list1 == null && list2 == null) return true
    if (list1 == null || list2 == null) return false
    if (list1.size != list2.size) return false

    for (i in list1.indices) {
        if (!compare(list1[i], list2[i])) return false
    }
    return true
}

fun <T, R: Comparable<R>> areSortedListsEqual(list1: List<T>?, list2: List<T>?, orderBy: (T) -> R?, compare: (T, T) -> Boolean): Boolean {
    // sortedBy is stable and puts null keys first, so items with equal keys keep their input order
    // and must still line up pairwise.
    val sortedList1 = list1?.sortedBy(orderBy)
    val sortedList2 = list2?.sortedBy(orderBy)

    if (sortedList1 == null && sortedList2 == null) return true
    if (sortedList1 == null || sortedList2 == null) return false
    if (sortedList1.size != sortedList2.size) return false

    for (i in sortedList1.indices) {
        if (!compare(sortedList1[i], sortedList2[i])) return false
    }
    return true
}
