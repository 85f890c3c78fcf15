package com.im.clouddrive.adapter.holer

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zenlenix.database.RowDriveNodeBean
import com.im.R
import com.im.chat.chathistorycontent.manager.FileTypeUtils
import com.im.common.ktx.loadImage
import formatting.formatSize
import formatting.formatTime
import kotlinx.android.synthetic.main.cloud_drive_list_line_item.view.*

class CloudDriveListItemHolder(parent: ViewGroup) : DriveItemHolder(
	LayoutInflater.from(parent.context).inflate(
		R.layout.cloud_drive_list_line_item, parent, false
	)
) {
	
	override fun setupMoreButton() {
		super.setupMoreButton()
		itemView.setOnClickListener { view ->
			if (isEditing) {
				// mode 1 uses the select box, any other mode the edit box
				val checkBox = if (selectionMode == 1) {
					itemView.select_box
				} else {
					itemView.edit_box
				}
				actionListener?.let {
					// The checkbox flips only if the listener accepts the new state; with no
					// listener, taps in edit mode change nothing.
					val flag = it.canToggleSelection(bindingAdapterPosition, !checkBox.isChecked)
					if (flag) {
						checkBox.isChecked = !checkBox.isChecked
					}
				}
			} else {
				actionListener?.onRowClick(bindingAdapterPosition)
			}
		}
	}
	
	override fun bindSelected(bean: RowDriveNodeBean, selected: Boolean) {
		if (isEditing) {
			// A mode other than 0 or 1 leaves both boxes as they were.
			when (selectionMode) {
				1 -> {
					itemView.edit_box.visibility = View.GONE
					// In mode 1, folders and rows not yet created get no select box, so they
					// cannot be picked.
					if (bean.isFolder || !bean.created) {
						itemView.select_box.visibility = View.GONE
					} else {
						itemView.select_box.visibility = View.VISIBLE
						itemView.select_box.isChecked = selected
					}
				}
				0 -> {
					itemView.select_box.visibility = View.GONE
					itemView.edit_box.visibility = View.VISIBLE
					itemView.edit_box.isChecked = selected
				}
			}
			itemView.more.visibility = View.GONE
		} else {
			itemView.edit_box.visibility = View.GONE
			itemView.select_box.visibility = View.GONE
			itemView.more.visibility = View.VISIBLE
		}
	}
	
	override fun bindThumbnail(bean: RowDriveNodeBean) {
		// A null or empty thumbnail falls back to the folder icon or an icon chosen from the file
		// name.
		if (bean.thumbNailData.isNullOrEmpty()) {
			itemView.cover.loadImage(
				if (bean.isFolder) R.drawable.ic_file_folder else FileTypeUtils.getIconResFromPath(
					bean.name
				)
			)
		} else {
			itemView.cover.loadImage(bean.thumbNailData)
		}
	}
	
	override fun bindTitle(bean: RowDriveNodeBean) {
		itemView.title.text = bean.name
		if (bean.isTrash) {
			bindRecycledText(itemView.describe, bean)
		} else if (bean.isFolder) {
			// Folders show only the update time, and files add their size after a separator.
			itemView.describe.text = formatTime(bean.updateTime)
		} else {
			itemView.describe.text =
				"${formatTime(bean.updateTime)} | ${formatSize(bean.size)}"
		}
	}
}
