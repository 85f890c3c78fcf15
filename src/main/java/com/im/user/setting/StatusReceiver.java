/*
 * Handles the ACTION_RECEIVER_STATUS_EXPIRE broadcast, whose intent type carries the id of the
 * user whose status has expired. For the signed-in user, it resets that user's status through
 * UserAccountManager2 and posts an EventBus event. The reset is skipped if the attached expiry
 * time is too far from server time. For any other non-empty id, it reloads that contact and sends
 * a contact-update event so views showing the contact's status refresh.
 */
package com.im.user.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.EventBus;
import com.im.common.string.StringUtils2;
import com.im.contact.ContactManager;
import com.im.contact.model.ContactBean;
import com.im.contact.utils.ContactEventSender;
import com.im.main.CurrentUser;
import com.im.search.chat.calendar.DateUtils2;
import com.im.user.uinfo.UserAccountManager2;

import java.util.Collections;

public class StatusReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !TextUtils.equals("ACTION_RECEIVER_STATUS_EXPIRE", intent.getAction())) {
            return;
        }
        // The user id travels in the intent's type, not in an extra, so it is read with getType().
        String statusUserid = intent.getType();
        LogUtils.debug(getClass().getSimpleName(), "onReceive clear user status,userType = " + statusUserid);

        if (StringUtils2.isEqual(statusUserid, CurrentUser.getUserId())) {
            long statusExpire = intent.getLongExtra("EXTRA_STATUS_EXPIRE", -1L);
            // A missing extra yields -1, which skips the check. A positive expiry that differs
            // from server time by more than DateUtils2.getMinuteMillis() in either direction is
            // treated as stale, and nothing is reset.
            if (statusExpire > 0 && Math.abs(DateUtils2.getServerNowMillis() - statusExpire) > DateUtils2.getMinuteMillis()) {
                LogUtils.debug(getClass().getSimpleName(), "onReceive clear user status,but time error,serverTime = " + DateUtils2.getServerNowMillis() + " expire = " + statusExpire);
                return;
            }
            UserAccountManager2.getInstance().logoutWithStatusReset(false, true, null);
            EventBus.Event event = new EventBus.Event(UserAccountManager2.getInstance().getUserId4());
            event.target = "EVENT_USER_STATUS_EXPIRE_END";
            // The current user id is carried in the event's delay field, which receivers read as
            // it stands.
            event.delay = CurrentUser.getUserId();
            event.topic = EventBus.makeKey(StatusReceiver.class, "sendEventObserver");
            EventBus.getInstance().post(event);

        } else if (statusUserid != null && statusUserid.length() > 0) {
            // Here the type must be a decimal long. Long.parseLong throws NumberFormatException
            // for any other text.
            long contactId = Long.parseLong(statusUserid);
            ContactBean item = ContactManager.getInstance(CurrentUser.getUserId()).getAnyContact(contactId);
            // The looked-up contact is sent even if getAnyContact returned null. The list then
            // holds a single null element.
            ContactEventSender.sendContactEvent(contactId, Collections.singletonList(item), "-CTT-UPDT-USER-STATUS");
        }
    }
}
