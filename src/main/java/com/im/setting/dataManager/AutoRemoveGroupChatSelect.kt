/*
 * Applies a chosen group-chat auto-remove option by showing its label on the group-chat item and
 * storing the chosen index for the current user.
 */
package com.im.setting.dataManager

import com.im.main.CurrentUser
import com.im.setting.dataManager.CacheControlActivity.AutoRemoveView

class AutoRemoveGroupChatSelect(private val entity: AutoRemoveView) : (Int) -> Unit {

    override fun invoke(position: Int) {
        // Only positions 0 to 3 are applied. Any other value leaves both the label and the stored
        // setting unchanged.
        if (position >= 0 && position <= 3) {
            AutoRemoveView.getGroupChatItem(entity)!!.setSecondText(AutoRemoveView.getDurationOptions(entity)!!
                .get(position))
            DataManagerConfig.getInstance()
                .setGroupChatMediaLimitTime(CurrentUser.getUserId(), position)
        }
    }
}
