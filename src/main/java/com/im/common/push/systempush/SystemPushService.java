package com.im.common.push.systempush;

import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.im.common.push.apppush.AppPushDispatcher;
import com.im.common.push.apppush.PushMessage;
import com.util.GsonHelper;

/**
 * Receives the system (FCM) pushes. One whose data names an eventType is an app push: its payload,
 * a JSON object, goes to the app's push receivers (AppPushDispatcher).
 */
public class SystemPushService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage message) {
        String eventType = message.getData().get("eventType");
        if (TextUtils.isEmpty(eventType)) {
            return;
        }
        PushMessage pushMessage = new PushMessage();
        pushMessage.eventType = eventType;
        pushMessage.payload = GsonHelper.getInstance().fromJson(message.getData().get("payload"), Object.class);
        AppPushDispatcher.dispatch(pushMessage);
    }
}
