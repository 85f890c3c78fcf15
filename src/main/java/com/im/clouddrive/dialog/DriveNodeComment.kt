/*
 * Pairs a drive node row with an optional, mutable comment string.
 */
package com.im.clouddrive.dialog

import com.zenlenix.database.RowDriveNodeBean

data class DriveNodeComment(
    val bean: RowDriveNodeBean,
    var coment: String? = null
) {
    override fun toString(): String = "DriveSentChatBean(bean=$bean, coment=$coment)"
}
