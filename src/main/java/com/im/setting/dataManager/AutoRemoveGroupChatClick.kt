/*
 * Handles a tap at (x, y) on the group-chat auto-remove setting. It builds a TimeSelectView
 * preselected with the current user's stored group-chat limit, wraps it in an EmojiPopupWindow and
 * shows it beside the tap. The popup is stored on the entity and in the activity. The close
 * runnable dismisses whatever window the activity holds at that moment, if it is showing, and then
 * clears that reference. Picks from the selector go to AutoRemoveGroupChatSelect.
 */
package com.im.setting.dataManager

import android.content.Context
import android.widget.PopupWindow
import com.im.chat.chatwindow.widgets.BaseLayout
import com.im.chat.emot.widget.EmojiPopupWindow
import com.im.main.CurrentUser
import com.im.setting.dataManager.CacheControlActivity.AutoRemoveView
import com.im.setting.dataManager.CacheControlActivity.TimeSelectView

class AutoRemoveGroupChatClick(private val activity: CacheControlActivity, private val mContext: Context, private val entity: AutoRemoveView) : Function2<Float, Float, Unit> {

    override fun invoke(x: Float, y: Float) {
        val layout = TimeSelectView(mContext, AutoRemoveView.getDurationOptions(entity),
            DataManagerConfig.getInstance().getGroupChatMediaLimitTime(CurrentUser.getUserId()),true)
        layout.setSelectListener(AutoRemoveGroupChatSelect(entity))
        // This reads the activity's current window when it runs rather than capturing
        // mPopupWindow, and it clears the reference even when no window is showing.
        layout.setCloseRunnable {
            if (CacheControlActivity.getPopupWindow(activity) != null) {
                val window: PopupWindow? = CacheControlActivity.getPopupWindow(activity)
                if (window!!.isShowing) {
                    CacheControlActivity.getPopupWindow(activity)!!.dismiss()
                }
            }
            CacheControlActivity.setPopupWindow(activity, null)
        }
        val mPopupWindow = EmojiPopupWindow(layout, BaseLayout.getDp210(), BaseLayout.getDp230() + BaseLayout.getDp6())
        entity.setWindow(mPopupWindow)
        // The popup is anchored to the private-chat item view with gravity 0. Its left edge sits
        // one popup width (dp210) left of the tap and dp16 below it.
        mPopupWindow.showAtLocation(
            AutoRemoveView.getPrivateChatItem(entity),
            0,
            x.toInt() - BaseLayout.getDp210(),
            y.toInt() + BaseLayout.getDp16()
        )
        CacheControlActivity.setPopupWindow(activity, mPopupWindow)
    }
}
