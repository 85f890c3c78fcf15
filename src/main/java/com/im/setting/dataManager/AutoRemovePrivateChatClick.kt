/*
 * Handles a tap on the private-chat auto-remove setting in the same way as the group-chat handler.
 * It preselects the stored private-chat limit, passes false instead of true as the selector's last
 * argument, and sends picks to AutoRemovePrivateChatSelect. The resulting popup is recorded on the
 * view and in the activity, so the close runnable can find and dismiss it later.
 */
package com.im.setting.dataManager

import android.content.Context
import android.widget.PopupWindow
import com.im.chat.chatwindow.widgets.BaseLayout
import com.im.chat.emot.widget.EmojiPopupWindow
import com.im.main.CurrentUser
import com.im.setting.dataManager.CacheControlActivity.AutoRemoveView

class AutoRemovePrivateChatClick
    (private val activity: CacheControlActivity, private val mContext: Context, private val view: AutoRemoveView) //里面的属性view需要由类外传入,使用private在类内使用
    : Function2<Float, Float, Unit> {
    override fun invoke(startMarginF: Float, topMarginF: Float) {
        val mLayout: CacheControlActivity.TimeSelectView?
        mLayout = CacheControlActivity.TimeSelectView(mContext, AutoRemoveView.getDurationOptions(view),
            DataManagerConfig.getInstance().getPrivateChatMediaLimitTime(CurrentUser.getUserId()),
            false)
        mLayout.setSelectListener(AutoRemovePrivateChatSelect(view))
        // When the selector closes, the window currently held by the activity is dismissed if
        // showing, and the activity's reference is always cleared afterwards.
        mLayout.setCloseRunnable(Runnable {
            if (CacheControlActivity.getPopupWindow(activity) != null) {
                val window: PopupWindow? = CacheControlActivity.getPopupWindow(activity)
                if (window!!.isShowing) {
                    CacheControlActivity.getPopupWindow(activity)!!.dismiss()
                }
            }
            CacheControlActivity.setPopupWindow(activity, null)
        })
        val mPopupWindow =
            EmojiPopupWindow(mLayout, BaseLayout.getDp210(), BaseLayout.getDp230() + BaseLayout.getDp6())
        view.setWindow(mPopupWindow)
        mPopupWindow.showAtLocation(
            AutoRemoveView.getPrivateChatItem(view),
            0,
            (startMarginF - BaseLayout.getDp210()).toInt(),  //向左偏移
            topMarginF.toInt() + BaseLayout.getDp16()
        )
        CacheControlActivity.setPopupWindow(activity, mPopupWindow)
    }
}
