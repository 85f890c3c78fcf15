/*
 * Yes-or-no rules for what the media browser may show or do with a message, each one a static
 * check against the current user's conversations, groups, contacts or connection. Each check
 * returns false on a null or empty argument, except isAllowedAction, which returns true for any
 * input.
 */
package com.im.chat.chathistorycontent.imagebrowse;

import android.text.TextUtils;

import com.zenlenix.database.Conversation;
import com.im.chat.chatwindow.list.utilities.ChatMessageUtils;
import com.im.chat.group.model.IMTeam;
import com.im.chat.group.util.TeamUtils;
import com.im.chat.message.constant.MsgDirectionEnum;
import com.im.chat.message.constant.MsgTypeEnum;
import com.im.chat.message.constant.SessionTypeEnum;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.recent.ConversationRouter;
import com.im.common.network.tcp.TcpClient;
import com.im.contact.ContactManager;
import com.im.contact.GroupManager;
import com.im.contact.model.ContactBean;
import com.im.main.CurrentUser;

/**
 * 浏览页面中关于消息的规则判断
 */
public class MessageRules {

    /**
     * Equals 7,200,000 ms; while connected, a message whose age in server time exceeds this cannot
     * be retracted.
     */
    private static final int TWO_HOUR_MILLIS = 120 * 60 * 1000;

    /**
     * 判断当前会话是否是匿名会话
     */
    public static boolean isAnonymousConversation(DefaultImplMessage message){
        if (message == null){
            return false;
        }
        // Subscribe state 2 counts as anonymous directly. State 0 defers to the group's anonymous
        // flag, looked up by the group id parsed from the normalized dialog id. Any other state,
        // or an unknown group, gives false.
        Conversation conversation = ConversationRouter.getInstance(CurrentUser.getUserId()).getConversation(message.getDialogId(), true);
        if (conversation == null){
            return false;
        }
        if (conversation.getSubscribeState() == 2){
            return true;
        }
        //判断群是不是匿名群
        if (conversation.getSubscribeState() == 0){
            IMTeam imTeam = GroupManager.getInstance().getGroupWithOption(CurrentUser.getUserId(), TeamUtils.parseGroupId(conversation.getNormalizedDialogId()), true);
            if (imTeam != null){
                return imTeam.isAnonymous();
            }
        }
        return false;
    }

    /**
     * 是否允许操作该消息，始终允许
     */
    public static boolean isAllowedAction(DefaultImplMessage message) {
        return true;
    }

    /**
     * 消息是否可撤回
     * 1、判断消息是否发送失败
     * 2、是否有撤回权限
     * 3、消息所在群、用户会话是否包含（通知、系统消息）命令置顶消息
     * @param isRetractableNotification 是否是系统消息
     */
    public static boolean isRetractable(DefaultImplMessage message, boolean isRetractableNotification) {
        if (message == null) {
            return false;
        }
        // Failed or still-sending messages are rejected before any permission or time check runs.
        switch (message.getMsgStatusEnum()) {
            case fail:
            case sending:
                return false;
            default:
                break;
        }
        //该用户不是发送者
        boolean userOwnedByMe = (MsgDirectionEnum.In == message.getDirectEnum()
                && message.getSessionTypeEnum() == SessionTypeEnum.Team ? !GroupManager.getInstance().isHasActionPermission(CurrentUser.getUserId(), GroupManager.EGroupAction.ERetract, Long.parseLong(message.getSessionId()), Long.parseLong(message.getFromUserId())) : MsgDirectionEnum.Out != message.getDirectEnum() && message.getSessionTypeEnum() != SessionTypeEnum.P2P);
        //提示消息、系统消息不可撤回
        boolean msgTypeActionSupport = message.getMsgType() != MsgTypeEnum.tip.getValue() && message.getMsgType() != MsgTypeEnum.system.getValue();
        //未连接时，群聊中收到的消息不可撤回
        boolean showTimeIntervalSupport = true;
        // Connected, a message older than two hours is blocked. Disconnected, only incoming team
        // messages are.
        TcpClient tcpClient = TcpClient.getInstance(CurrentUser.getUserId());
        // Example: with server time 10,000,000 and message time 2,800,000 the age is 7,200,000,
        // which is still allowed; one millisecond older is not.
        if (tcpClient.getConnectState() == TcpClient.ConnectState.connected) {
            showTimeIntervalSupport = tcpClient.getServerTime() - message.getTime() <= TWO_HOUR_MILLIS;
        } else {
            if(message.getSessionTypeEnum() == SessionTypeEnum.Team && message.getDirect() == MsgDirectionEnum.In.getValue()){
                showTimeIntervalSupport = false;
            }
        }
        //是否存在 通知、资讯消息的最新时间顶置
        boolean conversationTopOfMsg = isRetractableNotification || ChatMessageUtils.isConversationTop(message);
        // userOwnedByMe evaluates as (incoming and team) ? no ERetract permission over the sender
        // : (not outgoing and not P2P), so an incoming one-to-one or an outgoing team message is
        // not blocked by it. The session and sender ids must parse as longs. A message is
        // retractable only when none of the four checks blocks it.
        return !userOwnedByMe && msgTypeActionSupport && showTimeIntervalSupport && !conversationTopOfMsg;
    }

    public static boolean isConversationOwnedByMe(Conversation conversation){
        // Requires a non-group conversation whose read time field equals the current user's id.
        return conversation != null && conversation.getReadTime() == CurrentUser.getUserId() && !conversation.isGroupChat();
    }

    public static boolean isSessionContactCertified(DefaultImplMessage message){
        if (message == null){
            return false;
        }
        String sessionUserId = message.getSessionId();
        return isCertifiedContact(sessionUserId);
    }

    public static boolean isCertifiedContact(String userId){
        if(TextUtils.isEmpty(userId)){
            return false;
        }

        // userId must parse as a long. A contact counts when it is certified or has user type 1,
        // and an unknown contact gives false.
        ContactBean userDetail = ContactManager.getInstance(CurrentUser.getUserId()).getContactByUserId(Long.parseLong(userId));
        return userDetail != null && (userDetail.isCertified() || userDetail.getUserType() == 1);
    }

    public static boolean hasTtl(DefaultImplMessage message){
        if(message == null){
            return false;
        }

        // Only a positive ttl counts, matching the guard in MediaBrowseUtils.isMessageDestroyed.
        return message.getTtl() > 0;
    }

}
