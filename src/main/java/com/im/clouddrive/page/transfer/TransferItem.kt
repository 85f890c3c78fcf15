/*
 * Holds a transfer node's id, name and type, plus optional file details.
 */
package com.im.clouddrive.page.transfer

import im.FileInfo
import im.FileThumb

/**
 * 传输节点
 */
class TransferItem(val nodeId: String, val fileName: String, val fileType: Int) {

    var fileInfo: FileInfo? = null
    var fileThumb:FileThumb? = null
}
