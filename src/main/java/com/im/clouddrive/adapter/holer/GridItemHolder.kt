/*
 * Grid cell for a drive node. It shows a folder icon, a file-type icon or a thumbnail, along with
 * the name and either a folder's child count, a file's size or a trashed node's recycle text. In
 * edit mode a tap asks actionListener whether the check box may flip, and otherwise reports a row
 * click. bindSelected chooses between the check box and the more button based on the editing flag
 * and selection mode set through setEditState.
 */
package com.im.clouddrive.adapter.holer

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.isVisible
import app.drive.formatSize
import com.zenlenix.database.RowDriveNodeBean
import com.im.R
import com.im.chat.chathistorycontent.manager.FileTypeUtils
import com.im.common.ktx.loadImage
import com.im.common.view.EmojiAppCompatTextView
import com.im.common.view.tintview.TintCheckBox

class GridItemHolder(parent: ViewGroup) : DriveItemHolder(
    LayoutInflater.from(parent.context).inflate(
        R.layout.cloud_drive_list_grid_item, parent, false
    )
) {

    /**
     * The box flips only when canToggleSelection returns true for the new state; with a null
     * listener it stays as it is.
     */
    private fun handleRowClick(view: View) {
        if (editing) {
            itemView.findViewById<TintCheckBox>(R.id.edit_box).let { box ->
                if (actionListener?.canToggleSelection(
                        bindingAdapterPosition, !box.isChecked
                    ) == true
                ) box.isChecked = !box.isChecked
            }
        } else {
            actionListener?.onRowClick(bindingAdapterPosition)
        }
    }

    override fun bindSelected(
        bean: RowDriveNodeBean,
        selected: Boolean
    ) {
        // Outside edit mode the check box is hidden and the more button shown; in edit mode the
        // more button is always hidden.
        if (editing) {
            // In selection mode 1, folders and not yet created nodes get no check box
            if (selectionMode == 1) {
                if (bean.isFolder || !bean.created) {
                    itemView.findViewById<TintCheckBox>(R.id.edit_box).visibility = View.GONE
                } else {
                    itemView.findViewById<TintCheckBox>(R.id.edit_box).apply {
                        visibility = View.VISIBLE
                        isChecked = selected
                    }
                }
            } else {
                itemView.findViewById<TintCheckBox>(R.id.edit_box).apply {
                    visibility = View.VISIBLE
                    isChecked = selected
                }
            }
            itemView.findViewById<AppCompatImageView>(R.id.more).visibility = View.GONE
        } else {
            itemView.findViewById<TintCheckBox>(R.id.edit_box).apply {
                visibility = View.GONE
            }
            itemView.findViewById<AppCompatImageView>(R.id.more).visibility = View.VISIBLE
        }
    }

    /**
     * Row taps are wired here, so a grid cell responds to taps only after setupMoreButton has run.
     */
    override fun setupMoreButton() {
        super.setupMoreButton()
        itemView.setOnClickListener { view ->
            handleRowClick(view)
        }
    }

    override fun bindThumbnail(bean: RowDriveNodeBean) {

        // The icon appears only when there are neither thumbnail bytes nor a thumbPath; either one
        // switches to the thumbnail view.
        if (bean.getThumbNailData()
                ?.isNotEmpty() != true && bean.thumbPath.isNullOrEmpty()
        ) {
            itemView.findViewById<AppCompatImageView>(R.id.icon_cover).isVisible = true
            itemView.findViewById<AppCompatImageView>(R.id.thumb_cover).isVisible = false
            itemView.findViewById<AppCompatImageView>(R.id.icon_cover).loadImage(
                if (bean.isFolder) R.drawable.ic_file_folder else FileTypeUtils.getIconResFromPath(
                    bean.name
                )
            )
        } else {
            itemView.findViewById<AppCompatImageView>(R.id.icon_cover).isVisible = false
            itemView.findViewById<AppCompatImageView>(R.id.thumb_cover).isVisible = true
            // A non-empty thumbPath takes priority over the stored thumbnail bytes.
            itemView.findViewById<AppCompatImageView>(R.id.thumb_cover)
                .loadImage(bean.thumbPath?.takeIf { it.isNotEmpty() } ?: bean.getThumbNailData())
        }
    }

    override fun bindTitle(bean: RowDriveNodeBean) {
        itemView.findViewById<EmojiAppCompatTextView>(R.id.title).text = bean.name
        // Trashed nodes show recycle text whatever their type. Outside the trash, a folder with 3
        // children gets the drive_files plural for quantity 3.
        if (bean.isTrash) {
            bindRecycledText(itemView.findViewById<TextView>(R.id.describe), bean)
        } else {
            if (bean.isFolder) {
                itemView.findViewById<TextView>(R.id.describe).text = itemView.context
                    .resources.getQuantityString(
                        R.plurals.drive_files,
                        bean.childCount.toInt(),
                        bean.childCount.toString()
                    )
            } else {
                itemView.findViewById<TextView>(R.id.describe).text =
                    formatSize(bean.size)
            }
        }
    }

}
