/*
 * Binds one cloud drive node into a list row and routes taps on it. While editing, a row tap asks
 * the action listener before flipping the visible checkbox; otherwise it reports a row click.
 * bindSelected picks which checkbox and the more button show from the editing flag and selection
 * mode, bindThumbnail fills the cover, and bindTitle writes the name and a description.
 */
package com.im.clouddrive.adapter.holer

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zenlenix.database.RowDriveNodeBean
import com.im.R
import com.im.chat.chathistorycontent.manager.FileTypeUtils
import com.im.common.ktx.loadImage
import app.drive.formatSize
import app.drive.formatTime
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

class CloudDriveListItemHolder(parent: ViewGroup) : DriveItemHolder(
	LayoutInflater.from(parent.context).inflate(
		R.layout.cloud_drive_list_line_item, parent, false
	)
) {
	
	override fun setupMoreButton() {
		super.setupMoreButton()
		itemView.setOnClickListener { view ->
			if (editing) {
				// mode 1 uses the select box, any other mode the edit box
				val checkBox = if (selectionMode == 1) {
					itemView.findViewById<CheckBox>(R.id.select_box)!!
				} else {
					itemView.findViewById<CheckBox>(R.id.edit_box)!!
				}
				actionListener?.let {
					// The listener gets the state the box would move to, e.g. false when it is
					// checked now, and the box flips only if it returns true; with no listener the
					// tap does nothing.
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
		if (editing) {
			when (selectionMode) {
				1 -> {
					itemView.findViewById<CheckBox>(R.id.edit_box)!!.visibility = View.GONE
					// In mode 1 folders and nodes whose created flag is false get no box, so only
					// created files can be picked.
					if (bean.isFolder || !bean.created) {
						itemView.findViewById<CheckBox>(R.id.select_box)!!.visibility = View.GONE
					} else {
						itemView.findViewById<CheckBox>(R.id.select_box)!!.visibility = View.VISIBLE
						itemView.findViewById<CheckBox>(R.id.select_box)!!.isChecked = selected
					}
				}
				// Any mode other than 0 or 1 leaves both boxes as they were, though more is still
				// hidden.
				0 -> {
					itemView.findViewById<CheckBox>(R.id.select_box)!!.visibility = View.GONE
					itemView.findViewById<CheckBox>(R.id.edit_box)!!.visibility = View.VISIBLE
					itemView.findViewById<CheckBox>(R.id.edit_box)!!.isChecked = selected
				}
			}
			itemView.findViewById<View>(R.id.more)!!.visibility = View.GONE
		} else {
			itemView.findViewById<CheckBox>(R.id.edit_box)!!.visibility = View.GONE
			itemView.findViewById<CheckBox>(R.id.select_box)!!.visibility = View.GONE
			itemView.findViewById<View>(R.id.more)!!.visibility = View.VISIBLE
		}
	}
	
	override fun bindThumbnail(bean: RowDriveNodeBean) {
		// Null or empty thumbnail data falls back to a folder icon or an icon chosen from the node
		// name.
		if (bean.thumbNailData?.isNotEmpty() != true) {
			itemView.findViewById<ImageView>(R.id.cover)!!.loadImage(
				if (bean.isFolder) R.drawable.ic_file_folder else FileTypeUtils.getIconResFromPath(
					bean.name
				)
			)
		} else {
			itemView.findViewById<ImageView>(R.id.cover)!!.loadImage(bean.thumbNailData)
		}
	}
	
	override fun bindTitle(bean: RowDriveNodeBean) {
		itemView.findViewById<TextView>(R.id.title)!!.text = bean.name
		// Trash is checked first, so a trashed folder also gets the recycled text; other folders
		// show only the update time and files show "time | size".
		if (bean.isTrash) {
			bindRecycledText(itemView.findViewById(R.id.describe), bean)
		} else if (bean.isFolder) {
			itemView.findViewById<TextView>(R.id.describe)!!.text = formatTime(bean.updateTime)
		} else {
			itemView.findViewById<TextView>(R.id.describe)!!.text =
				"${formatTime(bean.updateTime)} | ${formatSize(bean.size)}"
		}
	}
}
