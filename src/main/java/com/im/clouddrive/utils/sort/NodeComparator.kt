/*
 * Orders drive nodes in place. Folders always come before non-folders. Nodes that both appear in a
 * supplied order list keep that order, and all others follow the chosen SortType key. sort() must
 * run first, because it stores the sort type and rebuilds the position map that compare() reads;
 * one instance holds that state between calls.
 */
package com.im.clouddrive.utils.sort

import app.drive.compareNodes
import com.zenlenix.database.RowDriveNodeBean
import java.util.Collections
import java.util.HashMap

class NodeComparator: Comparator<RowDriveNodeBean> {

    /**
     * Key read by compare(); a value matching no branch leaves res at 0, so the pair counts as
     * equal.
     */
    private var sortType: String = SortType.UPDATE_TIME_DESC
    /**
     * Maps node_id to its index in the last order list; cleared on each sort() call.
     */
    private val positionMap = HashMap<String, Int>()

    /**
     * compare(o1, o2) < 0：o1在o2之前
     * compare(o1, o2) > 0：o1在o2之后
     * compare(o1, o2) == 0：（位置不变）
     *
     * 升序：小 ~ 大
     * 降序：大 ~ 小
     */
    override fun compare(o1: RowDriveNodeBean?, o2: RowDriveNodeBean?): Int {
        var res = 0
        if (o1 != null && o2 != null) {
            // 文件夹优先
            if (o1.isFolder && !o2.isFolder) {
                // o1 < o2
                return -1;
            } else if (!o1.isFolder && o2.isFolder) {
                // o1 > o2
                return  1
            }
            // 自定义顺序：两者都在 order 中时保持其原本顺序
            val posi1 = positionMap[o1.node_id]?:-1
            val posi2 = positionMap[o2.node_id]?:-1
            if (posi1 >= 0 && posi2 >= 0) {
                // Example: positions 2 and 5 give -3, which puts the first node ahead.
                return posi1 - posi2 // position越小越靠前
            }
            when(sortType) {
                SortType.UPDATE_TIME_DESC -> res = o2.updateTime.compareTo(o1.updateTime)
                SortType.UPDATE_TIME_ASC -> res = o1.updateTime.compareTo(o2.updateTime)
                SortType.CREATE_TIME_DESC -> res = o2.createTime.compareTo(o1.createTime)
                SortType.CREATE_TIME_ASC -> res = o1.createTime.compareTo(o2.createTime)
                SortType.DELETE_TIME_DESC -> res = o2.recycledTime.compareTo(o1.recycledTime)
                SortType.DELETE_TIME_ASC -> res = o1.recycledTime.compareTo(o2.recycledTime)
                SortType.SIZE_DESC -> res = o2.size.compareTo(o1.size)
                SortType.SIZE_ASC -> res = o1.size.compareTo(o2.size)
                SortType.NAME_DESC -> res = o2.compareNodes(o1)
                SortType.NAME_ASC -> res = o1.compareNodes(o2)
            }
        }
        return res
    }

    fun sort(nodes: List<RowDriveNodeBean>?, sortType: String, order: List<RowDriveNodeBean>?) {
        this@NodeComparator.sortType = sortType
        // Cleared before the empty check, so even a call with no nodes drops the previous order.
        positionMap.clear()
        order?.forEachIndexed { index, data ->
            positionMap[data.node_id] = index
        }
        if(nodes.isNullOrEmpty()){
            return
        }
        Collections.sort(nodes, this@NodeComparator)
    }

}
