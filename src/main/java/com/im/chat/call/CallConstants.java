/*
 * Holds shared constants for the call feature: numeric limits, delays and request codes; string
 * values for camera, media type, role, action and policy; event names and intent extra keys.
 * Nested classes group status name strings, call status values and event name strings. CallStatus
 * also works as a small mutable holder for a status with its dialog, message, meeting and error
 * details.
 */
package com.im.chat.call;

public class CallConstants {

    /**
     * Matches the standard HTTP 409 Conflict status code.
     */
    public static final int HTTP_CONFLICT=409;

    /**
     * The same literal that CallBluetoothManager puts before its class name to build LOG_TAG.
     */
    public static final String LOG_TAG_PREFIX="CALL_DEBUG_TAG_";

    /**
     * Concatenates to "CALL_DEBUG_TAG_TEMPLE_".
     */
    public static final String LOG_TAG_TEMPLE_PREFIX=LOG_TAG_PREFIX+"TEMPLE_";

    public static final int MIN_PARTICIPANTS = 2;
    public static final int FLAG_DEFAULT = 1;
    public static final int DELAY_MS_SHORT=1000;
    /**
     * Ten short delays: 1000 * 10 = 10000 ms.
     */
    public static final int DELAY_MS_LONG =DELAY_MS_SHORT*10;
    public static final int MAX_DISPLAY_COUNT = 9;
    /**
     * REQUEST_CODE_CAPTURE, REQUEST_CODE_SELECT and REQUEST_CODE_PICK are 65, 17 and 16, all
     * different values.
     */
    public static final int REQUEST_CODE_CAPTURE = 65;

    public static final String CAMERA_FRONT = "front";
    public static final String CAMERA_BACK = "back";
    public static final String SHARE_WHITEBOARD = "whiteBoard";
    public static final String TYPE_VIDEO = "video";
    public static final String TYPE_AUDIO = "audio";
    public static final String TYPE_SCREEN = "screen"; //系统屏幕
    public static final String ROLE_HOST = "host";
    public static final String ROLE_SPEAKER = "speaker";
    public static final String ROLE_LISTENER = "listener";
    public static final String SCOPE_ALL = "all";

    public static final String ACTION_REJECT = "reject";
    public static final String ACTION_ANSWER = "answer";
    public static final String ACTION_RAISE_HAND = "raiseHand";//举手
    public static final String POLICY_NEVER = "never";
    public static final String POLICY_MOBILE = "mobile"; //移动侧使用流量时
    public static final String POLICY_ALWAYS = "always";

    //event start
    public static final String EVENT_MEETING_CALL_KICKED = "meeting_call_kicked";
    public static final String EVENT_BEFORE_CALL_ANSWER = "EVENT_BEFORE_CALL_ANSWER";//answer 之前检查
    public static final String EVENT_ACTIVE_MEETING_UPDATED = "EVENT_ACTIVE_MEETING_UPDATED";

    //to mini call ui
    public static final String EVENT_TO_MINI_CALL = "EVENT_TO_MINI_CALL";
    public static final String EVENT_TO_MINI_WAIT = "EVENT_TO_MINI_WAIT";
    public static final String EVENT_TO_MINI_ANSWER = "EVENT_TO_MINI_ANSWER";

    public static final String EVENT_CURRENT_NO_MEETING = "EVENT_CURRENT_NO_MEETING";
    public static final String EVENT_END_ANSWER = "EVENT_END_ANSWER";
    public static final String EVENT_END_WAITING = "EVENT_END_WAITING";
    public static final String EVENT_REQUEST_PERMISSION_AFTER = "EVENT_REQUEST_PERMISSION_AFTER";

    public static final String EVENT_START_CALL_MIC="EVENT_START_CALL_MIC";

    //event end

    public static final int REQUEST_CODE_SELECT = 17;
    public static final int REQUEST_CODE_PICK = 16;

    public static final String EXTRA_RESULT_CODE = "EXTRA_RESULT_CODE";
    public static final String EXTRA_RESULT_INTENT_DATA = "EXTRA_RESULT_INTENT_DATA";
    public static final String EXTRA_USER_ID = "EXTRA_USER_ID";
    public static final String EXTRA_MINI_USER_ID = "EXTRA_MINI_USER_ID";
    public static final String EXTRA_MEETING_LINK = "EXTRA_MEETING_LINK";
    public static final String EXTRA_TAG = "EXTRA_TAG";
    public static final String ACTION_SELECT_GROUP_MEMBER = "action.select.group_member";
    /**
     * The key string reads EXTRA_REQUEST_PERMISSION_FLAG, with its words in a different order from
     * the constant name, so code that uses the literal must use that order.
     */
    public static final String EXTRA_PERMISSION_REQUEST_FLAG = "EXTRA_REQUEST_PERMISSION_FLAG";
    //CONFERENCE EXTRA
    public static final String EXTRA_GROUP_ID = "extra_group_id";
    public static final String EXTRA_DIALOG_ID = "extra_dialog_id";
    public static final String KEY_ONLY_SHOW_CONTACT="onlyShowContact";
    public static final String KEY_PHONE_CALL_AVAILABLE="phoneCallAvailable";
    public static final String EXTRA_CALL_OPTIONS="extra_call_options";
    public static final String EXTRA_MEETING_ID="extra_meeting_id";
    public static final String EXTRA_SELECT_GROUP_MEMBER="extra_select_group_member";
    public static final String EXTRA_CLOSE_MEETING="extra_close_meeting";
    public static final String EXTRA_CALL_RECORD="extra_call_record";
    // list max size
    public static final int DEFAULT_PAGE_SIZE=200;
    public final static int MAX_LIST_SIZE = 50;

    /**
     * Each value is its constant name with a STATUS_ prefix.
     */
    public static class StatusNames{
        public static final String CHECKING="STATUS_CHECKING";
        public static final String CREATE_SUCCESS="STATUS_CREATE_SUCCESS";
        public static final String RECEIVER="STATUS_RECEIVER";
        public static final String ANSWER="STATUS_ANSWER";
        public static final String WAITING="STATUS_WAITING";
        public static final String CONNECTED="STATUS_CONNECTED";
        public static final String REVOKE="STATUS_REVOKE";
    }


    /**
     * Mutable holder. Each constructor sets status plus one group of details and leaves the rest
     * at Java defaults: null for dialogId and meetingId, 0 for messageId and errorCode.
     */
    public static class CallStatus {

        //通话状态
        public static final String CREATING = "creating"; //生成
        public static final String CREATE_SUCCESS_STATUS = "create_success";
        public static final String CREATE_FAIL = "create_fail";
        public static final String CALLING = "calling"; //通话中
        public static final String REVOKED = "revoked";
        public static final String END = "end";

        public String status;
        public String dialogId;
        public long messageId;
        public String meetingId;
        public int errorCode;

        public CallStatus(String status) {
            this.status = status;
        }

        public CallStatus(String status, String meetingId) {
            this.status = status;
            this.meetingId = meetingId;
        }

        public CallStatus(String status, int errorCode) {
            this.status = status;
            this.errorCode = errorCode;
        }

        public CallStatus(String status, String dialogId, long messageId, String meetingId) {
            this.status = status;
            this.dialogId = dialogId;
            this.messageId = messageId;
            this.meetingId = meetingId;
        }


        /**
         * Quotes status and dialogId but not meetingId; new CallStatus("end", 5) prints
         * CallStatus{status='end', errorCode=5, dialogId='null', messageId=0, meetingId=null}.
         */
        @Override
        public String toString() {
            return "CallStatus{" +
                    "status='" + status + '\'' +
                    ", errorCode=" + errorCode +
                    ", dialogId='" + dialogId + '\'' +
                    ", messageId=" + messageId +
                    ", meetingId=" + meetingId +
                    '}';
        }
    }

    /**
     * Event name strings, mostly camelCase; REQUEST_VOICE and REQUEST_VIDEO use snake_case values.
     */
    public static class EventNames {
        public static final String READY = "ready";
        public static final String TIMEOUT = "timeout";
        public static final String REJECT = "reject";
        public static final String LEAVE = "leave";

        public static final String KICKED = "kicked";
        public static final String DISMISS = "dismiss";
        public static final String JOIN = "join";
        public static final String SCORE = "score";
        public static final String TRANSFER = "transfer";
        public static final String RECONNECT = "reconnect";
        public static final String INVITE = "invite";

        //会议静音和扬声器静音
        public static final String MUTE = "mute";
        public static final String MUTE_ALL = "muteAll";
        public static final String BROADCAST = "broadcast";

        //重新连接
        public static final String RESTART_ICE = "restartIce";

        public static final String SHARE = "share";//开启共享
        public static final String CLOSE_SHARE = "closeShare";//停止共享

        public static final String PERMISSION = "permission"; //权限变更

        //ROLE
        public static final String RAISE_HAND="raiseHand";//举手操作
        public static final String INVITE_SPEAK="inviteSpeak";//邀请发言
        public static final String AGREE_SPEAK="agreeSpeak";//同意发言
        public static final String REJECT_SPEAK="rejectSpeak";//拒绝发言
        public static final String ROLE_CHANGE="roleChange";//角色变更

        public static final String REQUEST_VOICE = "request_voice";
        public static final String REQUEST_VIDEO = "request_video";
    }
}
