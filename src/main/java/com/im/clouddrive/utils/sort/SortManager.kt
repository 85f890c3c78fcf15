/*
 * Holds the current sort types for the main list, the recycle bin and folders, and forwards
 * sorting to one shared NodeComparator whose state each call replaces.
 */
package com.im.clouddrive.utils.sort

import com.zenlenix.database.RowDriveNodeBean
import com.zenlenix.utils.ChineseConverter
import com.im.search.SearchMatcher
import java.util.regex.Pattern

object SortManager {
    var sortType = SortType.UPDATE_TIME_DESC
    var recycleSortType = SortType.DELETE_TIME_DESC
    var folderSortType = SortType.UPDATE_TIME_DESC

    private val comparator: NodeComparator by lazy { NodeComparator() }

    // 首字符匹配规则：数字或英文字母 / 中文
    private val enPattern: Pattern by lazy {
        Pattern.compile("[0-9A-Za-z]")
    }
    private val chPattern : Pattern by lazy {
        Pattern.compile("[\\u4e00-\\u9fa5]")
    }

    /**
     * Returns an index letter for a name. Null or empty gives '#'. An ASCII letter or digit as
     * first character is returned unchanged, so "abc" gives "a". A CJK character in U+4E00–U+9FA5
     * is converted and reduced to its first letter. Anything else, or a conversion that throws,
     * stays '#'.
     */
    fun getInitial(displayName: String?): String {
        if (displayName == null || displayName.isEmpty()) {
            return "#"
        }
        var index = "#"
        val character = displayName[0].toString()
        val isEn = enPattern.matcher(character).matches()
        if (isEn) {
            index = character
        } else {
            val isCh = chPattern.matcher(character).matches()
            if (isCh) {
                try {
                    val chSimple = ChineseConverter.convert(character, 2)
                    index = SearchMatcher.firstLetter(chSimple, true)?:"#"
                } catch (e: Exception) {
                }
            }
        }

        return index
    }

    /**
     * Restores the same defaults the fields start with.
     */
    fun reset() {
        sortType = SortType.UPDATE_TIME_DESC
        recycleSortType = SortType.DELETE_TIME_DESC
        folderSortType = SortType.UPDATE_TIME_DESC
    }

    fun sort(nodes: List<RowDriveNodeBean>?, sortType: String, order: List<RowDriveNodeBean>?) {
        comparator.sort(nodes, sortType, order)
    }
}
