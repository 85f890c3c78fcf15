/*
 * Turns typing states into the chat's message actions and builds the text shown while other users
 * type. toMsgAction converts the protocol enum to MsgActionEnum, and that action then selects a
 * string resource. getTypingDisplayText names the last one or two typing users through
 * ChatInfoManager in group chats, and uses a name-free hint otherwise. buildTypingKey and
 * parseTypingUserId form a pair: a key is the challenge string, then "sub", then the user id.
 */
package com.im.chat.typing;

import android.text.TextUtils;

import com.zenlenix.utils.ApplicationUtil;
import com.im.R;
import com.im.chat.ChatInfoManager;
import com.im.chat.message.imMsgCenter.MsgActionEnum;
import com.im.common.string.StringUtils2;

import im.GlobalEnums;

import java.util.List;

public class TypingHelper {

	public static final String TYPING_TAG = "Typing";
	/**
	 * Separator written between the challenge and the uid by buildTypingKey, and searched for by
	 * parseTypingUserId.
	 */
	private static String SUB_DELIMITER = "sub";
	
	 /**
     * 根据输入状态转换状态信息
     */
    public static MsgActionEnum toMsgAction(GlobalEnums.TypingAction typingAction) {
        // Switching on a null argument throws NullPointerException. Every action not listed here
        // falls back to Typing.
        switch (typingAction) {
            case CANCEL:
                return MsgActionEnum.Cancel;
            case RECORD_AUDIO:
                return MsgActionEnum.RecordAudio;
            case RECORD_VIDEO:
                return MsgActionEnum.RecordVideo;
            case UPLOAD_AUDIO:
                return MsgActionEnum.UploadAudio;
            case UPLOAD_VIDEO:
                return MsgActionEnum.UploadVideo;
            case UPLOAD_PHOTO:
                return MsgActionEnum.UploadPhoto;
            case UPLOAD_DOCUMENT:
                return MsgActionEnum.UploadDocument;
            default:
                return MsgActionEnum.Typing;
        }
    }

    /**
     * 复制输入状态
     */
    public static BaseTypingData copyTypingData(DialogTypingData originData) {
        // A missing source, or one with empty typing text, yields null instead of a copy, so
        // callers must handle null.
        if(originData == null || TextUtils.isEmpty(originData.getTypingText())) {
            return null;
        }
        return originData.clone();
    }
	
	/**
	 * Group chats show names from the typing list. One typing user gets the per-action text, two
	 * get the two-user string, and three or more get the "more" string with the last two names.
	 * For example, the list [5, 9, 12] shows the names of users 9 and 12. Other chats get only the
	 * action hint, with no name.
	 */
	public static String getTypingDisplayText(long ownerId, DialogTypingData dialogTypingData) {
		String dispText = null;
		if(dialogTypingData.isGroup())
		{
			List<Long> typingList = dialogTypingData.getTypingList();
			int totalTyping = typingList.size();
			// An empty list returns null, not an empty string.
			if(totalTyping == 0)
			{
				dispText = null;
			}
			else if(totalTyping == 1)
			{
				// The group id is cast to int before the lookup, and so is the user id.
				String userName = dialogTypingData.isGroup() ? ChatInfoManager.getInstance().getSingleNameFromGroup(ownerId, (int)dialogTypingData.getConversation().getGroupId(), typingList.get(0).intValue(), true) :
						ChatInfoManager.getInstance().getSingleNameFromSingleChat(ownerId, dialogTypingData.getDialogId(), typingList.get(0).intValue(), true);
				dispText = formatActionText(dialogTypingData.getActionType(), userName);
			}
			else
			{
				// The last two entries of the list are named, in list order.
				String fromUserName1 =  dialogTypingData.isGroup() ? ChatInfoManager.getInstance().getSingleNameFromGroup(ownerId, (int)dialogTypingData.getConversation().getGroupId(), typingList.get(totalTyping - 2).intValue(), true) : 
					ChatInfoManager.getInstance().getSingleNameFromSingleChat(ownerId, dialogTypingData.getDialogId(), typingList.get(totalTyping - 2).intValue(), true);
				String fromUserName2 =  dialogTypingData.isGroup() ? ChatInfoManager.getInstance().getSingleNameFromGroup(ownerId, (int)dialogTypingData.getConversation().getGroupId(), typingList.get(totalTyping - 1).intValue(), true) : 
					ChatInfoManager.getInstance().getSingleNameFromSingleChat(ownerId, dialogTypingData.getDialogId(), typingList.get(totalTyping - 1).intValue(), true);
				if(totalTyping == 2) {
					dispText = ApplicationUtil.getResources2().getString(R.string.group_chat_two_typing, fromUserName1, fromUserName2);
				}
				else {
					dispText = ApplicationUtil.getResources2().getString(R.string.group_chat_more_typing, fromUserName1, fromUserName2);
				}

			}
		}
		else {
			dispText = getActionHint(dialogTypingData.getActionType());
		}

		return dispText;
	}
	
	   /**
     * 获取actionSpannable,文案格式等于用户昵称+文案
     */
    public static final String formatActionText(MsgActionEnum actionType, String nick) {
        String hint = "";
       
        // Each action has its own resource with the nickname as the format argument. Any action
        // not listed, such as Cancel, leaves the hint as "".
        if (actionType == MsgActionEnum.Typing) {
        	hint += ApplicationUtil.getContext().getString(R.string.group_chat_one_typing, nick);
        } else if (actionType == MsgActionEnum.RecordVideo ) {
            hint = ApplicationUtil.getContext().getString(R.string.group_chat_one_recording_video, nick);
        }
        else if (actionType == MsgActionEnum.UploadVideo  ) {
            hint = ApplicationUtil.getContext().getString(R.string.group_chat_one_uploading_video, nick);
        }else if (actionType == MsgActionEnum.RecordAudio   ) {
            hint = ApplicationUtil.getContext().getString(R.string.group_chat_one_recording_audio, nick);
        }else if (actionType == MsgActionEnum.UploadAudio   ) {
            hint = ApplicationUtil.getContext().getString(R.string.group_chat_one_uploading_audio, nick);
        }else if (actionType == MsgActionEnum.UploadPhoto   ) {
            hint = ApplicationUtil.getContext().getString(R.string.group_chat_one_uploading_photo, nick);
        }
        else if (actionType == MsgActionEnum.UploadDocument   ) {
            hint = ApplicationUtil.getContext().getString(R.string.group_chat_one_uploading_file, nick);
        }

        return hint;
    }
	
	/**
	 * For example, challenge "abc" and uid 42 give "abcsub42".
	 */
	public static String buildTypingKey(String challenge, long uid) {
		return challenge + SUB_DELIMITER + uid;
	}


	
	 /**
     * 复制输入状态
     */

    public static BaseTypingData cloneBaseTypingData(BaseTypingData originData) {
        // Same null-or-empty rule as copyTypingData, but it accepts any BaseTypingData.
        if(originData == null || TextUtils.isEmpty(originData.getTypingText())) {
            return null;
        }

        return originData.clone();
    }
    
    /**
     * Counterpart of formatActionText without a nickname. Unlisted actions, such as Cancel, return
     * "".
     */
    public static final String getActionHint(MsgActionEnum actionType) {
        String hint = "";
        if (actionType == MsgActionEnum.Typing) {
            hint += ApplicationUtil.getResString(R.string.chat_user_typing);
        } else if (actionType == MsgActionEnum.RecordVideo ) {
            hint = ApplicationUtil.getResString(R.string.chat_user_recording_video);
        }
        else if (actionType == MsgActionEnum.UploadVideo  ) {
            hint = ApplicationUtil.getResString(R.string.chat_user_uploading_video);
        }else if (actionType == MsgActionEnum.RecordAudio   ) {
            hint = ApplicationUtil.getResString(R.string.chat_user_recording_audio);
        }else if (actionType == MsgActionEnum.UploadAudio   ) {
            hint = ApplicationUtil.getResString(R.string.chat_user_uploading_audio);
        }else if (actionType == MsgActionEnum.UploadPhoto   ) {
            hint = ApplicationUtil.getResString(R.string.chat_user_uploading_photo);
        }
        else if (actionType == MsgActionEnum.UploadDocument   ) {
            hint = ApplicationUtil.getResString(R.string.chat_user_uploading_file);
        }

        return hint;
    }


    /**
     * 获取actionType的类别
     */
    public static int getActionCategory(MsgActionEnum actionType) {
        // Null and Cancel both map to 0.
        if(actionType == null) {
            return 0;
        }
        // Typing, RecordVideo and RecordAudio return 2, Cancel returns 0, and every other action,
        // which includes the upload actions, returns 1.
        switch (actionType) {
            case Typing:
            case RecordVideo:
            case RecordAudio:
                return 2;
            case Cancel:
                return 0;
        }

        return 1;
    }

    /**
     * Keys without "sub" return 0, and so does an empty key.
     */
    public static long parseTypingUserId(String typingKey) {
        if(TextUtils.isEmpty(typingKey) || !typingKey.contains(SUB_DELIMITER)) {
            return 0L;
        }
        // split takes a regex, but "sub" has no special characters, so it matches literally. The
        // uid is taken as the piece after the first "sub". For "abcsub42", values[1] is "42". A
        // challenge that itself contains "sub" would put part of the challenge in values[1].
        String[] values = typingKey.split(SUB_DELIMITER);
        return StringUtils2.convert(values[1], Long.class);

    }
}
