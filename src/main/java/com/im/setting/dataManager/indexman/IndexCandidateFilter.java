/*
 * Sorts a user's conversations into groups that are candidates for indexing, and formats last-seen
 * text for one conversation. getFilterNames builds a list of category codes, passes it to
 * classifyConversations, and flattens the returned lists into normalized dialog IDs.
 * classifyConversations walks every conversation from ConversationRouter once and applies the
 * predicate for each requested code. Each predicate excludes the user's own dialog, which is found
 * by comparing the store's self dialog ID case-insensitively with the conversation's normalized
 * ID. Because the checks are independent, one conversation can land in several groups and appear
 * more than once in the flattened list.
 */
package com.im.setting.dataManager.indexman;

import com.zenlenix.database.Conversation;
import com.im.chat.recent.ConversationRouter;
import com.im.common.network.tcp.TcpClient;
import com.im.contact.ContactManager;
import com.im.contact.model.ContactBean;
import com.im.contact.LastSeenManager;
import com.im.contact.utils.ContactStatusUtils;
import com.im.contact.utils.LastSeenTimeUtils;
import com.im.main.CurrentUser;

import im.UserLastSeen;

import java.util.ArrayList;
import java.util.List;

public class IndexCandidateFilter {

    /**
     * 15552000 seconds is 180 days of 86400 seconds each; isStaleConversation divides the elapsed
     * time by 1000 before comparing it with this value.
     */
    private static final long SIX_MONTHS_SECONDS = 15552000L; // 半年秒数
    public static final long MAX_UNINDEXED_COUNT = 50000L;
    /**
     * Threshold in isRecentlyActive for the gap between getLastMessageIdMax and getNextMessageId;
     * the comparison is strict, so a gap of exactly 100000 does not qualify.
     */
    private static final long RECENT_GAP_MS = 100000L;

    //获取活跃时间
    public static String getLastSeenText(Conversation cc) {
        // Returned unchanged when a one-to-one chat has no last-seen entry or its entry is of type
        // EMPTY.
        String sLastSeenText = "";
        if (cc.isGroupChat()) {
            sLastSeenText = ContactStatusUtils.getStatusTextWithFlag(CurrentUser.getUserId(),
                    cc.isGroupChat(), (int) (cc.getReadTime()), false, true);
        } else {
            // getReadTime is narrowed to int before the lookup, as in the group branch above.
            UserLastSeen userLastSeen = LastSeenManager.getInstance(CurrentUser.getUserId()).getOrEmpty((int) (cc.getReadTime()));
            if (userLastSeen != null && userLastSeen.getType() != UserLastSeen.Type.EMPTY) {
                sLastSeenText = LastSeenTimeUtils.getLastSeenText(userLastSeen.getLastSeenTimestamp(), userLastSeen.getType());
            }
        }
        return sLastSeenText;
    }

    public static List<String> getFilterNames(long currentUid, List<Long> unIndexChatIds){
        List<Integer> filterIndexList = new ArrayList<>();
        filterIndexList.add(1);
        filterIndexList.add(2);
        filterIndexList.add(3);

        // Code 4 is only requested once the contact database is ready, because
        // isStrangerConversation looks contacts up through ContactManager; otherwise the fourth
        // group comes back empty.
        if (ContactManager.getInstance(currentUid).isDbReady()){
            filterIndexList.add(4);
        }

        List<List<Conversation>> filterChatLists = classifyConversations(currentUid, unIndexChatIds,filterIndexList);
        List<String> filterDialogList = new ArrayList<>();
        // filterIndexList always has entries here, so classifyConversations returns a list; with
        // no conversations that list is empty, and so is the result.
        if (filterChatLists != null){

            for (List<Conversation> filterChatList : filterChatLists){
                if (filterChatList != null){
                    for (Conversation conversation : filterChatList){
                        filterDialogList.add(conversation.getNormalizedDialogId());
                    }
                }
            }
            return filterDialogList;
        }
        return null;
    }


    /**
     * Returns null only for a null or empty code list. Otherwise the result holds four lists in
     * fixed order for codes 1 to 4, each empty when its code was not requested, or no lists at all
     * when the router has no conversations.
     */
    public static List<List<Conversation>> classifyConversations(long currentUid, List<Long> unIndexChatIds, List<Integer> indexs){
        if (indexs == null || indexs.size() <= 0)return null;
        List<List<Conversation>> results = new ArrayList<>();

        List<Conversation> allConversations = ConversationRouter.getInstance(currentUid).getAllConversations();
        if (allConversations != null && allConversations.size() > 0){

            List<Conversation> mRecentConversations = new ArrayList<>();//活跃度高
            List<Conversation> mStrangerConversations = new ArrayList<>();//半年活跃度
            List<Conversation> mLowerConversations = new ArrayList<>();
            List<Conversation> mImportantConversations = new ArrayList<>();//非好友

            for (Conversation cc : allConversations) {
                // Deleted conversations, and those whose getReadTime value is in unIndexChatIds,
                // are skipped before any category test.
                if (cc.isDeleted() || (unIndexChatIds != null && unIndexChatIds.contains(cc.getReadTime()))) continue;

                //区分不同的索引类型
                if (indexs.contains(1) && isRecentlyActive(currentUid, cc) && !ConversationRouter.getConversationStore(currentUid).getSelfDialogId().equalsIgnoreCase(cc.getNormalizedDialogId())){
                    mRecentConversations.add(cc);
                }
                if (indexs.contains(2) && isStaleConversation(currentUid, cc)) {
                    mStrangerConversations.add(cc);
                }

                if (indexs.contains(3) && isFlaggedForIndex(currentUid, cc)) {
                    mLowerConversations.add(cc);
                }
                if (indexs.contains(4) && isStrangerConversation(currentUid, cc)){
                    mImportantConversations.add(cc);
                }
            }

            // Lists are added in code order, so a caller can reach a group by its code minus one.
            results.add(mRecentConversations);
            results.add(mStrangerConversations);
            results.add(mLowerConversations);
            results.add(mImportantConversations);
        }
        return results;
    }


    /**
     * 非自身会话且已静音
     */
    public static boolean isFlaggedForIndex(long currentUid, Conversation cc) {
        return !isSelfConversation(currentUid, cc) && cc.isSilent();
    }

    /**
     * 是否在本地已经有足够多的消息需要索引
     */
    public static boolean isRecentlyActive(long currentUid, Conversation cc) {
        // Example: a max ID of 250000 and a next ID of 120000 give a gap of 130000, which exceeds
        // 100000 and counts as active.
        return !isSelfConversation(currentUid, cc) && cc.getLastMessageIdMax() - cc.getNextMessageId() > RECENT_GAP_MS;
    }

    /**
     * 该会话是否有半年未联系的联系人
     */
    public static boolean isStaleConversation(long currentUid, Conversation cc) {
        // Example: a server time 15552000000 past the last message time becomes 15552000 after
        // dividing by 1000 and just meets the threshold; a last message time of 0 or less never
        // qualifies.
        return !isSelfConversation(currentUid, cc) && cc.getLastMessageTime() > 0
                && (TcpClient.getInstance(currentUid).getServerTime() - cc.getLastMessageTime()) / 1000 >= SIX_MONTHS_SECONDS;
    }

    private static boolean isSelfConversation(long currentUid, Conversation cc) {
        return ConversationRouter.getConversationStore(currentUid).getSelfDialogId().equalsIgnoreCase(cc.getNormalizedDialogId());
    }

    /**
     * Only one-to-one chats other than the self dialog can qualify, and they do when no contact is
     * found for getReadTime or the contact found is not a friend; group chats return false.
     */
    public static boolean isStrangerConversation(long currentUid, Conversation cc){
        if (!cc.isGroupChat() && !isSelfConversation(currentUid, cc)) {
            ContactBean contactBean = ContactManager.getInstance(
                    currentUid).findContact(cc.getReadTime(), false);
            return contactBean == null
                    || !ContactManager.getInstance(currentUid).isFriend(contactBean.getContactIdL());
        }
        return false;
    }

}
