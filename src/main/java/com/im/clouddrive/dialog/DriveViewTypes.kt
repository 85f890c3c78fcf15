/*
 * String constants naming the drive list view types.
 */
package com.im.clouddrive.dialog

object DriveViewTypes {

    const val typeNormal = "TYPE_NORMAL"
    const val typeRecent = "TYPE_RECENT"

    const val typeUploadPage = "TYPE_UPLOAD_PAGE"

    const val typeDownloadPage = "TYPE_DOWNLOAD_PAGE"
}
