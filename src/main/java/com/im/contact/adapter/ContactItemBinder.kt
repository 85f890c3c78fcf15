/*
 * Fills one contact row's avatar, name and status views from a ContactBean, and skips any view
 * passed as null. The bean picks one of three paths. A contactType of 5 shows a fixed drawable and
 * hides the status view. The signed-in user's own uid shows the owner avatar and "@userName".
 * Every other contact loads a cached buddy avatar and shows a bot label or last-seen text from
 * LastSeenManager. When no last-seen data is cached, it may ask for it in the background.
 */
package com.im.contact.adapter

import android.widget.TextView
import com.zenlenix.utils.ApplicationUtil
import com.zenlenix.utils.LogUtils
import com.zenlenix.utils.NetworkUtils
import com.im.R
import com.im.common.ktx.ViewUtils
import com.im.common.widget.imageview.HeadImageView
import com.im.contact.LastSeenManager
import com.im.contact.model.ContactBean
import com.im.contact.utils.LastSeenTimeUtils

object ContactItemBinder {
    @JvmStatic
    fun bind(
        headView: HeadImageView?,
        nickView: TextView?,
        stateView: TextView?,
        selfUid: Long,
        bean: ContactBean?,
        delayLoadLastSeen: Boolean,
        forceReload: Boolean
    ) {
        // A null bean leaves every view exactly as it was.
        if (null == bean) return

        if (null != nickView) {
            nickView.text = bean.displayName
        }

        var shouldShowSeenView = true
        // Only the last-seen branch sets this back to true, so clearing it first stops an earlier
        // bind's selected state from carrying over.
        if (stateView != null) stateView.isSelected = false

        if (bean.contactType == 5) {
            if (null != headView) {
                headView.setImageResourceRestData(R.drawable.im_contact_self)
            }
            if (null != stateView) stateView.text = ""
            // This is the only path that hides the status view at the end.
            shouldShowSeenView = false
        } else {
            if (bean.contactIdL == selfUid) {
                if (headView != null) headView.reloadOwnerAvatar(true)
                if (null != stateView) {
                    stateView.text = String.format(
                        "@%s",
                        bean.userName
                    )
                }
            } else {
                if (headView != null) {
                    headView.loadBuddyAvatarFullWithCache(
                        bean.contactId.toInt(),
                        bean.nick,
                        true,
                        forceReload
                    )
                }

                if (bean.userType == 1) {
                    if (null != stateView) {
                        stateView.text = ApplicationUtil.getResString(R.string.bot_account)
                    }
                } else {
                    // getOrEmpty returns a record even on a miss, and a typeValue of 0 marks that
                    // empty case.
                    val lastSeen =
                        LastSeenManager.getInstance(selfUid).getOrEmpty(bean.contactIdL.toInt())
                    if (lastSeen.typeValue == 0) {
                        LogUtils.warn(
                            "BF109",
                            "can't find lastseen for " + bean.displayName + ", async load enable: " + delayLoadLastSeen
                        )
                        // The request only starts the load, and this bind still shows the text
                        // built from the empty record.
                        if (delayLoadLastSeen && NetworkUtils.isAvailable()) {
                            LastSeenManager.getInstance(selfUid).requestLastSeen(bean.contactIdL.toInt())
                        }
                    }
                    // The status view is selected only when typeValue is 1.
                    if (stateView != null) stateView.isSelected =
                        lastSeen.typeValue == 1
                    if (null != stateView) stateView.text = LastSeenTimeUtils.getLastSeenText(
                        lastSeen.lastSeenTimestamp,
                        lastSeen.type
                    )
                }
            }
        }
        if (null != stateView) with(ViewUtils) { stateView.setGone(!shouldShowSeenView) }
    }
}
