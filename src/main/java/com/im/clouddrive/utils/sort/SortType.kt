package com.im.clouddrive.utils.sort

/**
 * String keys for NodeComparator: name, size, creation, update and deletion time each have an
 * ascending and a descending form, and any other string makes the key compare as equal.
 */
object SortType {
    const val NAME_ASC = "SORT_NAME_ASC"
    const val SIZE_ASC = "SORT_SIZE_ASC"
    const val CREATE_TIME_ASC = "SORT_CREATE_TIME_ASC"
    const val UPDATE_TIME_ASC = "SORT_UPDATE_TIME_ASC"
    const val DELETE_TIME_ASC = "SORT_DELETE_TIME_ASC"
    const val NAME_DESC = "SORT_NAME_DESC"
    const val SIZE_DESC = "SORT_SIZE_DESC"
    const val CREATE_TIME_DESC = "SORT_CREATE_TIME_DESC"
    const val UPDATE_TIME_DESC = "SORT_UPDATE_TIME_DESC"
    const val DELETE_TIME_DESC = "SORT_DELETE_TIME_DESC"
}
