/*
 * Placeholder row that inflates the empty-list layout and overrides every binding hook and
 * setupMoreButton with a no-op, so none of the base class view lookups or click wiring run for it.
 */
package com.im.clouddrive.adapter.holer

import android.view.LayoutInflater
import android.view.ViewGroup
import com.zenlenix.database.RowDriveNodeBean
import com.im.R

class EmptyItemHolder(parent: ViewGroup) : DriveItemHolder(
    LayoutInflater.from(parent.context).inflate(
        R.layout.cloud_drive_list_empty_item, parent, false
    )
) {
    override fun bind(bean: RowDriveNodeBean?, position: Int) {
    }

    override fun bindStatusIcons(bean: RowDriveNodeBean) {

    }

    override fun setupMoreButton() {
    }

    override fun bindSelected(
        bean: RowDriveNodeBean,
        selected: Boolean
    ) {
    }

    override fun bindThumbnail(bean: RowDriveNodeBean) {

    }

    override fun bindTitle(bean: RowDriveNodeBean) {

    }

}
