/*
 * Filters two lists of chat file items by a keyword. run starts an in-memory contact search in
 * ContactManager, whose result goes to filterAndMatch. That method merges contacts,
 * keyword-matched conversations and team conversations into one map keyed by id, then keeps each
 * item whose conversation's getReadTime() value is a key there. Kept items get a match type, a
 * weight and, for non-group matches, a display name as path; they are sorted by weight and sent to
 * the callback through ApplicationUtil.runOnMain.
 */
package com.im.setting.dataManager.downloadchatfile;

import android.text.TextUtils;
import android.util.Pair;

import com.zenlenix.database.Conversation;
import com.zenlenix.utils.ApplicationUtil;
import com.im.chat.group.model.IMTeam;
import com.im.contact.ContactManager;
import com.im.contact.model.ContactBean;
import com.im.main.CurrentUser;
import com.im.search.SearchContactItem;
import com.im.search.SearchHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactFilterTask implements Runnable {
    private String keyword;
    private List<ChatFileItem> firstItems;
    private List<ChatFileItem> secondItems;

    private List<ChatFileItem> matchedFirstItems = new ArrayList<>();
    private List<ChatFileItem> matchedSecondItems = new ArrayList<>();
    private ContactFilterTask.FilterCallback<ChatFileItem> callback;

    /**
     * Read once when the task is built; the ContactManager and team lookups instead read
     * CurrentUser.getUserId() again when the task runs.
     */
    private long currentUserId = CurrentUser.getUserId();

    public ContactFilterTask(String keyword,
                             List<ChatFileItem> firstItems,
                             List<ChatFileItem> secondItems,
                             ContactFilterTask.FilterCallback<ChatFileItem> callback) {
        this.keyword = keyword;
        this.firstItems = firstItems;
        this.secondItems = secondItems;
        this.callback = callback;
    }

    private void runSearch() {
        // Because && binds tighter than ||, the shortcut applies when the keyword is empty or when
        // both lists are null or empty; one non-empty list is enough to search. Both callback
        // arguments are the same empty list, delivered on the thread running the task.
        if (TextUtils.isEmpty(keyword) || (firstItems == null || firstItems.isEmpty()) && (secondItems == null || secondItems.isEmpty())) {
            // Without a callback the search still runs; its result is just not delivered
            if (callback != null) {
                List<ChatFileItem> emptyResult = new ArrayList<>();
                callback.onResult(emptyResult, emptyResult);
                return ;
            }
        }
        // The search result arrives in onContactsLoaded, which hands it to filterAndMatch.
        ContactManager.getInstance(CurrentUser.getUserId()).searchContactsInMemory(keyword, false, false, this::onContactsLoaded);
    }

    private void onContactsLoaded(List<ContactBean> contacts) {
        filterAndMatch(contacts);
    }

    private void notifyCallback() {
            callback.onResult(matchedFirstItems, matchedSecondItems);
    }

    private void filterAndMatch(List<ContactBean> contacts) {
        // Fresh lists each time, so running the same task again does not add to earlier matches.
        matchedFirstItems = new ArrayList<>();
        matchedSecondItems = new ArrayList<>();

        Map<Long, Object> contactItemMap = new HashMap<>();
        if (contacts != null && contacts.size() > 0) {
            for (ContactBean contact : contacts) {
                SearchContactItem contactItem = SearchContactItem.parseInstance(currentUserId,contact);
                contactItemMap.put(contact.getContactIdL(), contactItem);
            }
        }
        List<Pair<Integer, Conversation>> conversations = SearchHelper.searchConversationsByKeyword(currentUserId, keyword);
        if (conversations != null && conversations.size() > 0) {
            for (Pair<Integer, Conversation> item : conversations) {
                // A keyword-matched conversation is added with weight 2 only if its user is not
                // deleted and no contact already holds that id, so contact entries take precedence
                // over conversation entries.
                if (!ContactManager.getInstance(CurrentUser.getUserId()).isUserDeleted(item.second.getReadTime()) && !contactItemMap.containsKey(item.second.getReadTime())) {
                    ContactBean contactBeans = SearchContactItem.parseInstance(item.second);
                    contactBeans.setSearchMatchType(item.first);
                    contactBeans.setSearchOrderWeight(2);
                    contactItemMap.put(contactBeans.getContactIdL(), contactBeans);
                }
            }
        }

        // Team entries are put unconditionally and replace any earlier entry with the same id.
        for (Pair item : SearchHelper.searchTeamConversations(CurrentUser.getUserId(), keyword)) {
            ContactBean teamContact = SearchContactItem.parseInstance(CurrentUser.getUserId(), (IMTeam) item.first);
            contactItemMap.put(teamContact.getContactIdL(), teamContact);
        }

        // Only items whose conversation id is in the map are kept; the items are updated in place,
        // so the input lists also see the new match type, weight and path.
        if (firstItems != null) {
            for (int pos = 0; pos < firstItems.size(); pos++) {
                Conversation converInfo = firstItems.get(pos).getConversation();
                if (converInfo != null) {
                    SearchContactItem contact = (SearchContactItem) contactItemMap.get(converInfo.getReadTime());
                    if (contact != null) {
                        firstItems.get(pos).setMatchType(contact.getMatchType());
                        firstItems.get(pos).setWeight(contact.getWeight());
                        if (!contact.isGroup()){
                            firstItems.get(pos).setPath(contact.getDisplayName());
                        }
                        matchedFirstItems.add(firstItems.get(pos));
                    }
                }
            }
        } else {
            // A null input list yields a null result list, not an empty one.
            matchedFirstItems = null;
        }

        if (secondItems != null) {
            for (int pos = 0; pos < secondItems.size(); pos++) {
                Conversation converInfo = secondItems.get(pos).getConversation();
                if (converInfo != null) {
                    SearchContactItem contact = (SearchContactItem) contactItemMap.get(converInfo.getReadTime());
                    if (contact != null) {
                        secondItems.get(pos).setMatchType(contact.getMatchType());
                        secondItems.get(pos).setWeight(contact.getWeight());
                        if (!contact.isGroup()){
                            secondItems.get(pos).setPath(contact.getDisplayName());
                        }
                        matchedSecondItems.add(secondItems.get(pos));
                    }
                }
            }
        } else {
            matchedSecondItems = null;
        }

        if (matchedFirstItems != null) {
            SearchHelper.sortByWeight(matchedFirstItems);
        }
        if (matchedSecondItems != null) {
            SearchHelper.sortByWeight(matchedSecondItems);
        }


        if (callback != null) {
            ApplicationUtil.runOnMain(this::notifyCallback);
        }
    }

    @Override
    public void run() {
        runSearch();
    }

    /**
     * Either list can be null when the matching input list was null.
     */
    interface FilterCallback<T> {
        void onResult(List<T> matchFirstItems,List<T> matchSecondItems);
    }
}
