/*
 * Turns typed text into a preview entity for the first in-app link it contains, and resolves
 * display names for conversations and message senders. extractLinks scans the text with
 * LinkPatterns.URL_PATTERN and keeps only matches on the app link host, adding https where it is
 * missing. createEntity then splits each URL on '/' and chooses an entity type from the path
 * segments. fetchSenderName passes the name lookup to PinMsgUtils through a PinnedSenderCallback,
 * which can fall back to ContactNameCallback.
 */
package com.im.chat.chatwindow.widgets.panels.input.appinnerlink;

import android.text.TextUtils;

import com.zenlenix.database.Conversation;
import com.zenlenix.utils.LinkPatterns;
import com.zenlenix.utils.LogUtils;
import com.im.R;
import com.im.chat.ChatInfoManager;
import com.im.chat.chatwindow.helper.ConversationFlagHelper;
import com.im.chat.chatwindow.widgets.panels.input.appinnerlink.entity.GroupLinkEntity;
import com.im.chat.chatwindow.widgets.panels.input.appinnerlink.entity.LinkPreviewEntity;
import com.im.chat.chatwindow.widgets.panels.input.appinnerlink.entity.MeetingLinkEntity;
import com.im.chat.chatwindow.widgets.panels.input.appinnerlink.entity.MessageLinkEntity;
import com.im.chat.chatwindow.widgets.panels.input.appinnerlink.entity.UnknownLinkEntity;
import com.im.chat.chatwindow.widgets.panels.input.appinnerlink.entity.UserLinkEntity;
import com.im.chat.group.model.IMTeam;
import com.im.chat.group.util.TeamUtils;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.message.pinMsg.PinMsgUtils;
import com.im.common.string.StringUtils2;
import com.im.contact.GroupManager;
import com.im.main.CurrentUser;
import com.im.main.MyApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;

/**
 * 应用内消息链接信息解析器
 * 1. 从文本中解析出所有链接
 * 2. 从链接中解析出第一个消息预览实体
 */
public class AppLinkParser {
    /**
     * Receives a resolved display name.
     */
    public interface SuccessCallback {
        void onSuccess(String name);
    }

    /**
     * 从文本中解析出消息
     */
    public static LinkPreviewEntity parseFirstEntity(String linkText) {
        List<LinkPreviewInfo> linkList = extractLinks(linkText);
        if (linkList != null && linkList.size() > 0) {
            for (LinkPreviewInfo link : linkList) {
                LinkPreviewEntity newEntity = createEntity(link);
                if (newEntity != null) {
                    return newEntity;
                }
            }
        }
        return null;
    }

    /**
     * 获取会话名称
     */
    public static String getConversationName(Conversation conversation) {
        if (conversation == null) {
            return "";
        }
        if (conversation.getReadTime() == CurrentUser.getUserId()) {
            return MyApplication.getInstance4().getResources().getString(R.string.my_storage);
        } else if (conversation.isGroupChat()) {
            try {
                // A one-element array lets the anonymous callback write the result back to this
                // method.
                String[] groupName = new String[]{""};
                CountDownLatch latch = new CountDownLatch(1);
                TeamUtils.getGroupInfoAsync(conversation.getUserId(), (int) conversation.getReadTime(), new GroupManager.GroupInfoCallback() {
                    @Override
                    public void onGroupInfoGetError(String s) {
                        latch.countDown();
                    }

                    @Override
                    public void onGroupInfoGetSuccess(IMTeam imTeam, Object o) {
                        groupName[0] = imTeam.getGroupName();
                        latch.countDown();
                    }
                });
                // Blocks the calling thread for up to 30 seconds waiting for the callback. After a
                // timeout or a lookup error, the empty initial name is returned; an interrupt
                // returns null.
                latch.await(30000, TimeUnit.MILLISECONDS);
                return groupName[0];
            } catch (InterruptedException e) {
                LogUtils.logException(e);
            }
            return null;
        } else {
            return ChatInfoManager.getInstance().getSingleNameFromSingleChat(conversation.getUserId(), conversation.getNormalizedDialogId(), (int) conversation.getReadTime(),true);
        }
    }

    /**
     * Only in a non-group conversation whose read time equals the current user id, and only for
     * forwarded messages, is the original sender used. A positive source user id replaces fid;
     * otherwise a non-empty source nickname is used directly.
     */
    public static void fetchSenderName(DefaultImplMessage message, Conversation conversation, SuccessCallback callback) {
        String senderName = "";
        String fid = message.getFromUserId() + "";
        if (conversation != null
                && CurrentUser.getUserId() == conversation.getReadTime()
                && !conversation.isGroupChat() && message.isForward()) {
            // 转发消息：原发送者ID有效时直接使用
            int gid = message.getImContentData().getSourceData().getUserId();
            if (gid > 0) {
                fid = String.valueOf(gid);
            } else { // 否则取原发送者昵称
                senderName = message.getImContentData().getSourceData().getUserNick();
                if (!TextUtils.isEmpty(senderName)) {
                    fid = "0";// 标记为直接使用昵称
                }
            }
        }
        // A fid of "0" delivers senderName at once. This includes a message whose from-user id is
        // itself 0, which delivers the empty name.
        if ("0".equalsIgnoreCase(fid)) {
            callback.onSuccess(senderName);
        } else {
            PinMsgUtils.resolveSenderName(message.getDialogId(), fid, new PinnedSenderCallback(callback, message, fid));
        }
    }


    /**
     * Returns null for empty text, otherwise a list that may be empty.
     */
    private static List<LinkPreviewInfo> extractLinks(String messageText) {
        if (!TextUtils.isEmpty(messageText)) {
            List<LinkPreviewInfo> resultList = new ArrayList<>();
            Matcher matcher = LinkPatterns.URL_PATTERN.matcher(messageText);
            if (matcher != null) {
                while (matcher.find()) {
                    int start = matcher.start();
                    int end = matcher.end();
                    //跳过空匹配
                    if (end - start <= 0) {
                        continue;
                    }

                    String url = messageText.substring(start, end);
                    if (url == null) {
                        continue;
                    }

                    String domain = StringUtils2.getLinkHost() + "/";
                    if (url.startsWith(domain)) {
                        resultList.add(new LinkPreviewInfo("https://" + url, start, end));
                    } else if (url.startsWith("https://" + domain)) {
                        resultList.add(new LinkPreviewInfo(url, start, end));
                    }
                }
            }
            return resultList;
        }
        return null;
    }

    private static LinkPreviewEntity createEntity(LinkPreviewInfo previewInfo) {
        if (previewInfo == null || TextUtils.isEmpty(previewInfo.mUrl)) {
            return null;
        }

        String[] urlParts = previewInfo.mUrl.split("/");
        if (urlParts.length < 4) return null;

        // The host check applies only when a link host is configured.
        if (!TextUtils.isEmpty(StringUtils2.getLinkHost())
                && !TextUtils.equals(urlParts[2], StringUtils2.getLinkHost())) { // 非法的app内链接
            return null;
        }

        LinkPreviewEntity previewEntity;
        // An invite link needs a fifth segment, which is passed as the only argument.
        if (urlParts[3].equalsIgnoreCase("joinchat")) { // 邀请链接
            if (urlParts.length < 5) {
                return null;
            }
            previewEntity = new UnknownLinkEntity(previewInfo);
            previewEntity.parseArgs(new String[]{urlParts[4]});
        } else if (urlParts.length >= 6 && urlParts[3].equalsIgnoreCase("meeting")) { // 会议链接
            previewEntity = new MeetingLinkEntity(previewInfo);
            previewEntity.parseArgs(new String[]{urlParts[4], urlParts[5]});
        } else if (urlParts.length >= 6 && (urlParts[3].equalsIgnoreCase("C")
                || urlParts[3].equalsIgnoreCase("G"))) { // 消息链接
            previewEntity = new MessageLinkEntity(previewInfo);
            // For example, "C" with "123" gives the dialog id "C-123". The link is rejected when
            // that conversation is restricted for the current user.
            String did = (urlParts[3].equalsIgnoreCase("C") ? "C-" : "G-") + urlParts[4];
            if (!TextUtils.isEmpty(did) && !ConversationFlagHelper.ConversationFlagChecker.isRestricted(CurrentUser.getUserId(), did)) {
                previewEntity.parseArgs(new String[]{did, urlParts[5]});
            } else {
                return null;
            }
        } else if ((urlParts.length == 4) && (!TextUtils.isEmpty(urlParts[3]))
                && (!urlParts[3].equalsIgnoreCase("C") && !urlParts[3].equalsIgnoreCase("G"))) {
            if (urlParts[3].charAt(0) == '+') { // 群链接
                previewEntity = new GroupLinkEntity(previewInfo);
            } else { // 用户链接
                previewEntity = new UserLinkEntity(previewInfo);
            }
            previewEntity.parseArgs(new String[]{urlParts[3]});
        } else {
            previewEntity = null;
        }
        return previewEntity;
    }
}
