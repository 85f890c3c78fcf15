/*
 * Subscribes one callback to eight TCP notification event names and routes each to the per-user
 * MsgManager, or, for content updates, through SignalManager decryption to MsgCenter. The callback
 * takes the numeric suffix of the event name as the type, then does the rest on a pooled
 * ThreadTask. Each task reads the Packet from the event payload, the user id from event.delay and
 * the push flag from event.meta, parses the content into the matching notification and passes the
 * flag on. Nothing is received until register runs.
 */
package com.im.chat.message.imMsgCenter.EventManage;

import android.text.TextUtils;

import app.util.NetworkUtil;

import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.TaskRunner;
import com.im.chat.message.imMsgCenter.MsgCenter;
import com.im.chat.message.imMsgCenter.MsgManager;
import com.im.chat.signal.SignalEvents;
import com.im.chat.signal.SignalManager;
import com.im.common.pbManageCenter.Packet;
import com.im.setting.dataManager.TrafficStatsManager;

import im.Message;
import im.notif.DeviceMessageCreatedNotif;
import im.notif.MessageAckNotif;
import im.notif.MessageCheckedNotif;
import im.notif.MessageContentUpdatedNotif;
import im.notif.MessageCreatedNotif;
import im.notif.MessageReadNotif;
import im.notif.MultiMessageCreatedNotif;
import im.notif.TypingUpdatedNotif;

import java.util.Collections;

public class MessageEventHandlerImpl extends EventHandler {

    /**
     * Every subscription in register uses this one key, so all eight event names share one
     * observer identity.
     */
    public final String observerTag = EventBus.makeKey(MessageEventHandlerImpl.class, "registerEventObserver");

    public EventBus.EventCallback observer = null;

    /**
     * Builds the callback before subscribing, since each subscribe call receives the observer
     * reference as it stands at that moment.
     */
    @Override
    public void register() {


        observer = new EventBus.EventCallback() {
            @Override
            public void onEvent(EventBus.Event event) {

                // String.valueOf turns a null target into the text null, which fails the prefix
                // test, so such events are dropped instead of throwing.
                final String eventName = String.valueOf(event.target);
                if (eventName.startsWith("TCP_NTF_RS_")) {

                    // TCP_NTF_RS_145 gives 145. This runs before the try block, so a non-numeric
                    // suffix throws NumberFormatException out of onEvent itself.
                    final int eventType = Integer.parseInt(eventName.replaceFirst("TCP_NTF_RS_", ""));

                    TaskRunner.setPoolSize(TAG, HANDLE_THREAD_COUNT);

                    new TaskRunner.ThreadTask() {
                        @Override
                        public void run() {
                            try {
                                Packet mPacket = (Packet) event.payload;
                                // Each MsgManager, SignalManager and MsgCenter lookup below is
                                // keyed by this id.
                                long currentUserId = event.delay;
                                if (currentUserId <= 0) {
                                    LogUtils.error2("the userid <= 0,tcppusheventhandle eventType:" + eventType);
                                    return;
                                }

                                //额外的 meta 表示是否是tcppush
                                boolean isTcpPush = false;
                                // Defaults to false when meta is absent or not a Boolean, so only
                                // an explicit true marks a push.
                                if (event.meta instanceof Boolean){
                                    isTcpPush = (boolean) event.meta;
                                }

                                switch (eventType) {
                                    case 62: {

                                        // Only the two message-created cases record traffic:
                                        // content length plus 13, so 200 bytes of content count as
                                        // 213.
                                        TrafficStatsManager.getInstance().addReceivedBytes(currentUserId, NetworkUtil.getWifiState(), 0, mPacket.getContentLength() + 13);
                                        MessageCreatedNotif notif = MessageCreatedNotif.parseFrom(mPacket.getContent());
                                        // A one-element list lets the single message take the same
                                        // handleIncomingMsgs call as case 73.
                                        MsgManager.getInstance(currentUserId).handleIncomingMsgs(isTcpPush, Collections.singletonList(notif.getMessage()), notif.getExtraMessagesList(), notif.getSilent(), notif.getSilentUntil());
                                        break;
                                    }

                                    case 76: {
                                        MessageAckNotif notif = MessageAckNotif.parseFrom(mPacket.getContent());
                                        MsgManager.getInstance(currentUserId).onMessageAckWithConversation(notif, isTcpPush);
                                        break;
                                    }

                                    case 66: {

                                        TypingUpdatedNotif notif = TypingUpdatedNotif.parseFrom(mPacket.getContent());
                                        MsgManager.getInstance(currentUserId).onTypingUpdated(notif, isTcpPush);
                                        break;
                                    }

                                    case 63: {
                                        MessageReadNotif notif = MessageReadNotif.parseFrom(mPacket.getContent());
                                        MsgManager.getInstance(currentUserId).onMessageRead(notif, isTcpPush);
                                        break;
                                    }

                                    case 64: {
                                        MessageCheckedNotif notif = MessageCheckedNotif.parseFrom(mPacket.getContent());
                                        MsgManager.getInstance(currentUserId).onMessageChecked(notif, isTcpPush);
                                        break;
                                    }

                                    case 73: {

                                        TrafficStatsManager.getInstance().addReceivedBytes(currentUserId, NetworkUtil.getWifiState(), 0, mPacket.getContentLength() + 13);
                                        MultiMessageCreatedNotif notif = MultiMessageCreatedNotif.parseFrom(mPacket.getContent());
                                        MsgManager.getInstance(currentUserId).handleIncomingMsgs(isTcpPush, notif.getMessagesList(), notif.getExtraMessagesList(), notif.getSilent(), notif.getSilentUntil());
                                        break;
                                    }

                                    case 61: {
                                        DeviceMessageCreatedNotif notif = DeviceMessageCreatedNotif.parseFrom(mPacket.getContent());
                                        MsgManager.getInstance(currentUserId).handleDeviceMessage(notif, isTcpPush);
                                        break;
                                    }

                                    // The decrypted text is handled in the callback given to
                                    // enqueueDecrypt, not in this task.
                                    case 145: {
                                        MessageContentUpdatedNotif notif = MessageContentUpdatedNotif.parseFrom(mPacket.getContent());
                                        final Message im_message = notif.getMessage();

                                        SignalManager.getInstance(currentUserId).enqueueDecrypt(SignalEvents.SignalMessageHolder.create(im_message, false,
                                                decryptResult ->
                                                {
                                                    // Acts only on a non-null, successful result whose
                                                    // getErrorMessage is non-empty, using that text as
                                                    // the new content; otherwise the update is dropped.
                                                    if (decryptResult != null && decryptResult.isSuccess && !TextUtils.isEmpty(decryptResult.getErrorMessage())) {
                                                        // The literal is a backslash followed by u2028, so
                                                        // this replaces that six-character text, not the
                                                        // U+2028 character itself, with a newline.
                                                        final String text = decryptResult.getErrorMessage().replace("\\u2028", "\n");

                                                        MsgCenter.getInstance(currentUserId, false).notifyMsgContentLiveUpdated(im_message.getDialogId(), im_message.getMessageId(), text);
                                                    }
                                                }
                                        ));
                                        break;
                                    }

                                    default:
                                }

                            } catch (Exception e) {
                                // Logs parse failures, a ClassCastException for a non-Packet
                                // payload, and anything the managers throw.
                                LogUtils.logException(e);
                            }
                        }
                    }.setNeedCheckUser(true).start();
                }
            }

            @Override
            public void onObserverException(String s) {
                LogUtils.verbose(s);
            }
        };

        //消息推送事件
        EventBus.getInstance().subscribe("TCP_NTF_RS_62", observerTag, true, observer);//消息创建通知

        // Each subscribed name needs a matching switch case, because the callback recovers the
        // case from the name's suffix.
        EventBus.getInstance().subscribe("TCP_NTF_RS_73", observerTag, true, observer);//多条消息创建通知

        EventBus.getInstance().subscribe("TCP_NTF_RS_66", observerTag, true, observer); //正在输入通知


        EventBus.getInstance().subscribe("TCP_NTF_RS_61", observerTag, true, observer); //从其他设备同步过来的为接受到的消息

        EventBus.getInstance().subscribe("TCP_NTF_RS_64", observerTag, true, observer); //检测消息
        EventBus.getInstance().subscribe("TCP_NTF_RS_63", observerTag, true, observer);//消息已读


        EventBus.getInstance().subscribe("TCP_NTF_RS_76", observerTag, true, observer);//收到后台的确认通知


        EventBus.getInstance().subscribe("TCP_NTF_RS_145", observerTag, true, observer);//加密消息更新
    }
}
