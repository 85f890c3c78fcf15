/*
 * Backs the settings screen with a repository that adds nothing to CloudDriveBaseRepository and a
 * model that is always null.
 */
package com.im.clouddrive.page.setting

import com.im.clouddrive.page.CloudDriveBaseRepository
import com.im.clouddrive.page.CloudDriveBaseViewModel
import com.im.clouddrive.page.DriveMarker

class CloudDriveSettingViewModel :
        CloudDriveBaseViewModel<DriveMarker>() {

    override val repository: CloudDriveBaseRepository = CloudDriveSettingRepository()

    override fun createModel(): DriveMarker? = null

    class CloudDriveSettingRepository : CloudDriveBaseRepository()

}
