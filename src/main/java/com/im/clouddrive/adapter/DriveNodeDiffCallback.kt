/*
 * Tells RecyclerView's DiffUtil how two snapshots of drive nodes differ. Rows are matched by
 * node_id, and eight displayed fields decide whether a matched row changed. For a changed row,
 * getChangePayload returns string tags naming which parts of the row to rebind: text, icon or
 * cover. DiffUtil asks for a payload only after areItemsTheSame is true and areContentsTheSame is
 * false.
 */
package com.im.clouddrive.adapter

import androidx.recyclerview.widget.DiffUtil

import com.zenlenix.database.RowDriveNodeBean

class DriveNodeDiffCallback(
    val oldList: List<RowDriveNodeBean>,
    val newList: List<RowDriveNodeBean>,
) : DiffUtil.Callback() {

    override fun getOldListSize(): Int = oldList.size

    override fun getNewListSize(): Int = newList.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val old = oldList[oldItemPosition]
        val new = newList[newItemPosition]
        // Identity is node_id alone, so a renamed or re-starred node counts as the same row and is
        // updated in place, not removed and re-inserted.
        return old.node_id == new.node_id
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val old = oldList[oldItemPosition]
        val new = newList[newItemPosition]
        return new.name == old.name &&
                new.starred == old.starred &&
                new.uploadStatus == old.uploadStatus &&
                new.isDownload == old.isDownload &&
                new.size == old.size &&
                new.isTrash == old.isTrash &&
                new.childCount == old.childCount &&
                new.updateTime == old.updateTime
    }

    /**
     * Example: if only starred flips, the result is ["REFRESH_ICON"]. If isDownload flips, the
     * result is ["REFRESH_ICON", "REFRESH_COVER"].
     */
    override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any {
        val old = oldList[oldItemPosition]
        val new = newList[newItemPosition]

        // The tags are not exclusive. isTrash adds both REFRESH_TEXT and REFRESH_ICON, and one
        // change can yield up to three tags.
        val payloads = mutableListOf<String>()
        // 文本相关字段有变化
        if (new.name != old.name ||
            new.size != old.size ||
            new.updateTime != old.updateTime ||
            new.isTrash != old.isTrash ||
            new.childCount != old.childCount
        ) {
            payloads.add("REFRESH_TEXT")
        }
        if (new.starred != old.starred ||
            new.uploadStatus != old.uploadStatus ||
            new.isDownload != old.isDownload ||
            new.isTrash != old.isTrash
        ) {
            payloads.add("REFRESH_ICON")
        }
        if (new.isDownload != old.isDownload) {
            payloads.add("REFRESH_COVER")
        }
        return payloads
    }
}
