/*
 * Kotlin entry points that forward unchanged to Searchable.search, with or without the withKeyword
 * flag.
 */
@file:JvmName("SearchableKt")

package com.im.search

fun <T : Searchable> search(userId: Long, dataList: Collection<T>, query: String): List<T> {
    return Searchable.search(userId, dataList, query)
}

fun <T : Searchable> search(userId: Long, dataList: Collection<T>, query: String, withKeyword: Boolean): List<T> {
    return Searchable.search(userId, dataList, query, withKeyword)
}
