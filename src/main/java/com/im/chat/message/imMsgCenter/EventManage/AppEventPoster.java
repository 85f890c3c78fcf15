/*
 * Wraps an id and an optional payload into EventBus.Event objects and posts them on the shared
 * EventBus, while registerHandlers sets up the subscriber side. Each event carries a target string
 * that names the event type and a topic string that starts with the current time in milliseconds.
 * Most posters first ask hasSubscribers for their target and return without building anything when
 * no observer exists; the current-user, logout, other-user and user-info posters post
 * unconditionally, and postExitApp goes through EventActionManager instead. postObjectEvent uses
 * the payload's class name as the target, which is the key MsgEventHandle subscribes under for its
 * payload types.
 */
package com.im.chat.message.imMsgCenter.EventManage;

import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.event.EventActionManager;
import com.im.chat.label.PushEventObserver;
import com.im.chat.recent.ConversationDispatcher;
import com.im.main.CurrentUser;
import com.im.user.uinfo.UserInfo;

public class AppEventPoster {

    /**
     * Posts with no subscriber check. With currentTimeMillis at 1000 the topic is
     * "1000EVENT_CURRENT_USER_CHANGED", so calls made in different milliseconds get different
     * topics.
     */
    public static void postCurrentUserChanged(long userId) {
        EventBus.Event event = new EventBus.Event(userId);
        event.target = "EVENT_CURRENT_USER_CHANGED";
        event.topic = System.currentTimeMillis() + "EVENT_CURRENT_USER_CHANGED";
        EventBus.getInstance().post(event);
    }

    public static void postUserLogout(long userId) {
        EventBus.Event event = new EventBus.Event(userId);
        event.target = "EVENT_USER_LOGOUT";
        event.topic = System.currentTimeMillis() + "EVENT_USER_LOGOUT";
        EventBus.getInstance().post(event);
    }

    public static void postOtherUserUpdate(long userId) {
        EventBus.Event event = new EventBus.Event(userId);
        event.target = "EVENT_OTHER_USER_UPDATE";
        // Here the topic suffix is the user id rather than the event name: time 1000 and user 42
        // give "100042".
        event.topic = System.currentTimeMillis() + String.valueOf(userId);
        EventBus.getInstance().post(event);
    }

    public static void postUserInfoUpdated(UserInfo userInfo) {
        // userInfo must not be null, because both the event id and the topic are read from it; a
        // null argument throws NullPointerException before anything is posted.
        EventBus.Event event = new EventBus.Event(userInfo.getUserId());
        event.target = "user_info_updated";
        event.payload = userInfo;
        event.topic = System.currentTimeMillis() + userInfo.getClass().getName();
        EventBus.getInstance().post(event);
    }

    /**
     * Each call sets up one group of observers. Until this has run, the guarded posters below find
     * no subscribers for those targets and return without posting.
     */
    public static void registerHandlers() {
        EventHandler.getInstance().register();
        SignalEventHandle.registerSignalObservers();
        MsgEventHandle.registerMsgEventObserver();
        FileEventHandle.registerFileEventObserver();
        ConversationDispatcher.init();
        PushEventObserver.register();
    }

    public static void postUnreadChange(long userId, final int total) {
        // Returns early when no observer listens on this target, so no event object is created.
        if(!EventBus.getInstance().hasSubscribers("EVENT_USER_UNREAD_CHANGE")){
            return;
        }
        EventBus.Event event = new EventBus.Event(userId);
        event.target = "EVENT_USER_UNREAD_CHANGE";
        // The int is autoboxed to Integer to fit the payload field.
        event.payload = total;
        event.topic = System.currentTimeMillis() + "" + userId;
        EventBus.getInstance().post(event);
    }

    public static void postMeetingCallKicked(long userId, final String message) {
        if(!(EventBus.getInstance().hasSubscribers("meeting_call_kicked"))){
            return;
        }
        EventBus.Event event = new EventBus.Event(userId);
        event.target = "meeting_call_kicked";
        event.payload = message;
        event.topic = System.currentTimeMillis() + "";
        EventBus.getInstance().post(event);
    }

    public static void postEndAnswer() {
        if(!EventBus.getInstance().hasSubscribers("EVENT_END_ANSWER")){
            return;
        }
        // The id comes from CurrentUser instead of a parameter.
        EventBus.Event event = new EventBus.Event(CurrentUser.getUserId());
        event.target = "EVENT_END_ANSWER";
        event.topic = System.currentTimeMillis() + "";
        EventBus.getInstance().post(event);
    }

    public static void postEndWaiting() {
        if(!(EventBus.getInstance().hasSubscribers("EVENT_END_WAITING"))){
            return;
        }
        EventBus.Event event = new EventBus.Event(CurrentUser.getUserId());
        event.target = "EVENT_END_WAITING";
        event.topic = System.currentTimeMillis() + "";
        EventBus.getInstance().post(event);
    }

    // The event type is the payload's class name.
    public static void postObjectEvent(long userId, Object object) {
        // Unlike the other guarded posters, the event is built before the subscriber check. A null
        // object throws NullPointerException at getClass.
        EventBus.Event event = new EventBus.Event(userId);
        event.topic = System.currentTimeMillis() + object.getClass().getName();
        // For a nested class getName joins the names with '$', giving for example
        // com.im.chat.message.imMsgCenter.EventManage.MessageEventData$FlaggedMessage, which
        // matches the getName keys MsgEventHandle subscribes with.
        event.target = object.getClass().getName();
        event.payload = object;
        if(!EventBus.getInstance().hasSubscribers(event.target)) {
            return;
        }
        EventBus.getInstance().post(event);
    }

    /**
     * The same string serves as the subscriber check key and the target, and also follows the time
     * prefix in the topic.
     */
    public static void postNamedEvent(long userId, String event, Object object) {
        if(!(EventBus.getInstance().hasSubscribers(event))) {
            return;
        }
        EventBus.Event e = new EventBus.Event(userId);
        e.topic = System.currentTimeMillis() + event;
        e.target = event;
        e.payload = object;
        EventBus.getInstance().post(e);
    }

    public static void postEventWithFields(long userId, String event, Object object1, Object object2, Object object3) {
        if(!(EventBus.getInstance().hasSubscribers(event))){
            return;
        }

        EventBus.Event e = new EventBus.Event(userId);
        // object1 must be non-null because its class name forms the topic suffix; object2 and
        // object3 are copied into meta and ref unchecked.
        e.topic = System.currentTimeMillis() + object1.getClass().getName();
        e.target = event;
        e.payload = object1;
        e.meta = object2;
        e.ref = object3;
        EventBus.getInstance().post(e);
    }

    public static void postExitApp() {
        // Sent through EventActionManager rather than EventBus, so no subscriber check is made.
        EventActionManager.sendEvent(new EventActionManager.Event(Long.MIN_VALUE, "action_exit_app"));
    }

    public static void postNoMeeting(long userId) {
        if(!EventBus.getInstance().hasSubscribers("EVENT_CURRENT_NO_MEETING")){
            return;
        }
        EventBus.Event event = new EventBus.Event(userId);
        event.target = "EVENT_CURRENT_NO_MEETING";
        event.topic = System.currentTimeMillis() + "";
        EventBus.getInstance().post(event);
    }

    public static void postBeforeCallAnswer() {
        if(!EventBus.getInstance().hasSubscribers("EVENT_BEFORE_CALL_ANSWER")){
            return;
        }
        EventBus.Event event = new EventBus.Event(CurrentUser.getUserId());
        event.target = "EVENT_BEFORE_CALL_ANSWER";
        event.topic = System.currentTimeMillis() + "";
        EventBus.getInstance().post(event);
    }

    public static void postStartCallMic(final long userId) {
        if(!EventBus.getInstance().hasSubscribers("EVENT_START_CALL_MIC")){
            return;
        }
        EventBus.Event event = new EventBus.Event(userId);
        event.target = "EVENT_START_CALL_MIC";
        event.topic = System.currentTimeMillis() + "";
        EventBus.getInstance().post(event);
    }

    public static void postUserFocusUpdate(long userId, boolean focused) {
        if(!EventBus.getInstance().hasSubscribers("EVENT_USER_FOCUS_UPDATE")){
            return;
        }
        EventBus.Event event = new EventBus.Event(userId);
        event.target = "EVENT_USER_FOCUS_UPDATE";
        event.payload = focused;
        event.topic = System.currentTimeMillis() + "" + userId;
        EventBus.getInstance().post(event);
    }
}
