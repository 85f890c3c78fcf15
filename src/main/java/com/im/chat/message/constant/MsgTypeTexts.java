/*
 * Turns a message kind, given as a MsgTypeEnum or a string key from MsgTypeKeys, into the short
 * label shown for it, read from the app's string resources. getTypeText gives the normal label,
 * getPrivacyTypeText uses a separate set of privacy strings for several kinds, and
 * getTypeTextByKey works from the raw key and logs keys it does not know. Each call fetches
 * Resources from the application instance anew, so labels follow the resources at call time. Each
 * method ends in a default that formats the unknown-type string with the app name.
 */
package com.im.chat.message.constant;

import android.content.res.Resources;

import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.StringUtils2;
import com.im.R;
import com.im.main.MyApplication;

/**
 * Message需要显示的文本
 */
public class MsgTypeTexts {

    /**
     * Log tag used only by the default branch of getTypeTextByKey.
     */
    private static final String TAG = "c";

    /**
     * A null type throws NullPointerException at the switch. Cases cover every constant except
     * undef, invalid and meeting, which reach the default; for example, meeting returns
     * unknown_msg_type with the app name put in its format slot.
     */
    public static String getTypeText(MsgTypeEnum type){
        Resources resources = MyApplication.getInstance4().getResources();

        switch (type){
            // Plain text gets an empty label rather than a type name.
            case text:
                return "";
            case image:
                return resources.getString(R.string.str_image);
            case audio:
                return resources.getString(R.string.str_audio);
            case video:
                return resources.getString(R.string.str_video);
            case location:
                return resources.getString(R.string.str_location);
            case file:
                return resources.getString(R.string.str_file);
            case audioCall:
                return resources.getString(R.string.str_audio_call);
            case videoCall:
                return resources.getString(R.string.str_video_call);
            case tip:
                return resources.getString(R.string.str_tip);
            case robot:
                return resources.getString(R.string.str_robot);
            case businessCard:
                return resources.getString(R.string.str_business_card);
            case richtext:
                return resources.getString(R.string.str_rich_text);
            case sticker:
                return resources.getString(R.string.str_sticker);
            case removke:
                return resources.getString(R.string.str_removke);
            case system:
                return resources.getString(R.string.str_system);
            case userUpdate:
                return resources.getString(R.string.str_user_update);
            case poll:
                // Poll uses a fixed literal plus a space instead of a resource string;
                // concatenating the trailing empty string adds nothing.
                return "\uD83D\uDCCA "+ "";
            case lottery:
                return resources.getString(R.string.lottery_message_name);
            case combined:
                // Combined messages wrap the chat_history string in square brackets.
                return "[" + resources.getString(R.string.chat_history) + "]";
            default:
                // The unknown_msg_type string is used as a format pattern with app_name as its
                // argument.
                return String.format(
                            StringUtils2.getStringResource(R.string.unknown_msg_type),
                            StringUtils2.getStringResource(R.string.app_name)
                    );
        }
    }

    /**
     * Differs from getTypeText in the strings used for image, audio, video, location, file,
     * business card, poll and lottery. audioCall, videoCall and tip have no case here, so they,
     * like undef, invalid and meeting, get the unknown-type label.
     */
    public static String getPrivacyTypeText(MsgTypeEnum type){
        Resources resources = MyApplication.getInstance4().getResources();

        switch (type){
            case text:
                return "";
            case image:
                return resources.getString(R.string.privacy_Image);
            case audio:
                return resources.getString(R.string.privacy_audio);
            case video:
                return resources.getString(R.string.privacy_video);
            case location:
                return resources.getString(R.string.privacy_location);
            case file:
                return resources.getString(R.string.privacy_file);
            case robot:
                return resources.getString(R.string.str_robot);
            case businessCard:
                return resources.getString(R.string.privacy_card);
            case richtext:
                return resources.getString(R.string.str_rich_text);
            case sticker:
                return resources.getString(R.string.str_sticker);
            case removke:
                return resources.getString(R.string.str_removke);
            case system:
                return resources.getString(R.string.str_system);
            case userUpdate:
                return resources.getString(R.string.str_user_update);
            case poll:
                return resources.getString(R.string.privacy_poll);
            case lottery:
                return resources.getString(R.string.privacy_lottery_draw);
            case combined:
                return "[" + resources.getString(R.string.chat_history) + "]";
            default:
                return String.format(
                        StringUtils2.getStringResource(R.string.unknown_msg_type),
                        StringUtils2.getStringResource(R.string.app_name)
                );
        }
    }

    /**
     * A null key throws NullPointerException at the string switch; matching is exact, so "Text"
     * does not match "text".
     */
    public static String getTypeTextByKey(String key){
        Resources resources = MyApplication.getInstance4().getResources();

        switch (key){
            case MsgTypeKeys.TEXT:
                return "";
            case MsgTypeKeys.IMAGE:
                return resources.getString(R.string.str_image);
            case MsgTypeKeys.AUDIO:
                return resources.getString(R.string.str_audio);
            case MsgTypeKeys.VIDEO:
                return resources.getString(R.string.str_video);
            case MsgTypeKeys.MUSIC:
                return resources.getString(R.string.str_music);
            case MsgTypeKeys.LOCATION:
                return resources.getString(R.string.str_location);
            case MsgTypeKeys.FILE:
                return resources.getString(R.string.str_file);
            case MsgTypeKeys.AUDIO_CALL:
                return resources.getString(R.string.str_audio_call);
            case MsgTypeKeys.VIDEO_CALL:
                return resources.getString(R.string.str_video_call);
            case MsgTypeKeys.STICKER:
                return resources.getString(R.string.str_sticker);
            // Both keys fall through to the same inline-keyboard label.
            case MsgTypeKeys.INLINE_KEYBOARD_BOT:
            case MsgTypeKeys.ENCRYPT_TITLE:
                return resources.getString(R.string.str_inline_keyboard_client);
            case MsgTypeKeys.CARD:
                return resources.getString(R.string.str_business_card);
            // Reached by any unlisted key, including MEETING, POLL, LOTTERY and COMBINED; the key
            // is logged, and Resources.getString formats unknown_msg_type with app_name as its
            // argument.
            default:
                LogUtils.error(TAG, "makeMsgType: unknown type: " + key);

                return resources.getString(
                        R.string.unknown_msg_type,
                        resources.getString(R.string.app_name));
        }
    }
}
