/*
 * Builds and sends plain text chat messages, splitting long content into chunks and making one
 * message per chunk. buildTextMessages splits synchronously, parses markdown per chunk and returns
 * the messages to the caller, while sendTextMessages splits asynchronously and posts the unparsed
 * chunks as send events. Both create each base message through the private builder, which rejects
 * an empty dialog id, an empty user key or a null session type.
 */
package com.im.chat.chatwindow.helper.input.msg;

import android.text.TextUtils;

import com.im.chat.chatwindow.helper.input.TextSplitter;
import com.im.chat.chatwindow.helper.input.markdown.MarkdownResult;
import com.im.chat.message.constant.SessionTypeEnum;
import com.im.chat.message.imMsgCenter.EventManage.AppEventPoster;
import com.im.chat.message.imMsgCenter.EventManage.MessageEventData;
import com.im.chat.message.imMsgCenter.MessageBuilder;
import com.im.chat.message.imMsgCenter.MsgManager;
import com.im.chat.message.model.DefaultImplMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * @Description: Text message building and text-only sending logic.
 */

public class TextMessageSender {

    /**
     * Creates a base message from the current user to the dialog with the fixed values "Normal"
     * and true, or returns null on invalid arguments.
     */
    private static DefaultImplMessage buildTextMessage(final long userid, final String dialogId, final String userRFKey, final SessionTypeEnum sessionTypeEnum) {
        if (TextUtils.isEmpty(dialogId) || TextUtils.isEmpty(userRFKey) || sessionTypeEnum == null) {
            return null;
        }
        return MessageBuilder.getInstance(userid).createMessage(dialogId, String.valueOf(userid), userRFKey, sessionTypeEnum, "Normal", true);
    }

    public static List<DefaultImplMessage> buildTextMessages(final long userid, final CharSequence content, final String dialogId, final String userRFKey, final SessionTypeEnum sessionTypeEnum) {
        if (TextUtils.isEmpty(dialogId) || TextUtils.isEmpty(userRFKey) || sessionTypeEnum == null) {
            return null;
        }

        // Null is returned, rather than an empty list, when the arguments are invalid or splitting
        // yields nothing.
        List<CharSequence> splitResultList = TextSplitter.split(content);
        if (splitResultList == null || splitResultList.isEmpty()) {
            return null;
        }

        List<DefaultImplMessage> msgList = new ArrayList<>();

        DefaultImplMessage unitMessage;
        MarkdownResult renderResult;
        DefaultImplMessage finalMsg;
        for (CharSequence itemContent : splitResultList) {
            unitMessage = buildTextMessage(userid, dialogId, userRFKey, sessionTypeEnum);
            // A chunk whose base message could not be created is skipped, so the list may be
            // shorter than the chunk count.
            if (unitMessage == null) {
                continue;
            }
            renderResult = MessageSender.parseMarkdown(itemContent);
            // With a markdown result, the rendered text becomes the body and its entities are
            // attached; without one, the chunk text is used unchanged.
            if (renderResult != null) {
                finalMsg = MessageBuilder.getInstance(userid).buildTextMessage(unitMessage, renderResult.text.toString());
                finalMsg.setTextEntityList(renderResult.entities);
            } else {
                finalMsg = MessageBuilder.getInstance(userid).buildTextMessage(unitMessage, itemContent.toString());
            }
            msgList.add(finalMsg);
        }

        return msgList;
    }

    public static void sendTextMessages(final long userid, final String dialogId, final String userRFKey, final SessionTypeEnum sessionTypeEnum, final CharSequence content) {
        if (TextUtils.isEmpty(dialogId) || TextUtils.isEmpty(userRFKey) || sessionTypeEnum == null) {
            return;
        }

        // The callback runs when splitting finishes; an interrupted split sends nothing.
        TextSplitter.SplitCallback executeCallback = new TextSplitter.SplitCallback() {
            @Override
            public void onInterrupted2() {
            }

            @Override
            public void onSuccess(List<CharSequence> splitResultList) {
                if (splitResultList == null || splitResultList.isEmpty()) {
                    return;
                }

                // Several chunks go out as one batch request holding one single-message task per
                // chunk, e.g. three chunks post one request with three tasks; markdown is not
                // parsed on this path.
                if (splitResultList.size() > 1) {
                    List<MsgManager.SendMsgData> taskList = new ArrayList<>();
                    DefaultImplMessage unitMessage;
                    DefaultImplMessage finalMsg;
                    MsgManager.SendMsgData sendMsgData;
                    for (CharSequence itemContent : splitResultList) {
                        unitMessage = TextMessageSender.buildTextMessage(userid, dialogId, userRFKey, sessionTypeEnum);
                        if (unitMessage == null) {
                            continue;
                        }
                        finalMsg = MessageBuilder.getInstance(userid).buildTextMessage(unitMessage, itemContent.toString());
                        sendMsgData = new MsgManager.SendMsgData();
                        sendMsgData.msgs = Collections.singletonList(finalMsg);
                        taskList.add(sendMsgData);
                    }
                    AppEventPoster.postObjectEvent(userid, new MessageEventData.BinarySendRequest(taskList, -1L, -1L, -1, null, null));
                } else if (splitResultList.size() == 1) {
                    DefaultImplMessage unitMessage = TextMessageSender.buildTextMessage(userid, dialogId, userRFKey, sessionTypeEnum);
                    DefaultImplMessage finalMsg = MessageBuilder.getInstance(userid).buildTextMessage(unitMessage, splitResultList.get(0).toString());
                    MsgManager.SendMsgData sendMsgData = new MsgManager.SendMsgData();
                    sendMsgData.msgs = Collections.singletonList(finalMsg);
                    AppEventPoster.postObjectEvent(userid, new MessageEventData.BinarySendTask(sendMsgData, -1L, -1L, -1, null, null));
                }
            }
        };

        // Returns at once; messages are built and posted only when the callback fires.
        TextSplitter.splitAsync(content, executeCallback);
    }
}
