/*
 * Applies a private-chat auto-remove pick by showing its label on the private-chat item and
 * storing the index for the current user.
 */
package com.im.setting.dataManager

import com.im.main.CurrentUser
import com.im.setting.dataManager.CacheControlActivity.AutoRemoveView

// 私聊自动清理时长选择
class AutoRemovePrivateChatSelect(private val view: AutoRemoveView) : (Int) -> Unit {

    override fun invoke(position: Int) {
        // Positions outside 0 to 3 are ignored. The stored value is the index, not the label, so
        // the order of the duration options decides what each stored value means.
        if (position >= 0 && position <= 3) {
            AutoRemoveView.getPrivateChatItem(view)!!.setSecondText(
                AutoRemoveView.getDurationOptions(view)!! // 数据
                    .get(position)
            )
            DataManagerConfig.getInstance()
                .setPrivateChatMediaLimitTime(CurrentUser.getUserId(), position)
        }
    }
}
