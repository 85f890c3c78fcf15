/*
 * Keeps two lists of dialog IDs for one user, one excluded from indexing and one being indexed,
 * and writes them as JSON through SpUtil after each change. getBeanFromStr builds instances from
 * stored JSON. getJsonStr writes only the @Expose lists, so the user ID comes from the argument
 * rather than the JSON. Public methods lock mLock before touching the lists. Most changes go
 * through doHandleDataChanged, which moves an ID out of one list when it enters the other and
 * reports each entry into or exit from the indexing list to the IndexDelegate.
 */
package com.im.setting.dataManager.indexman.engine;

import android.text.TextUtils;

import com.zenlenix.database.Conversation;
import com.zenlenix.database.util.SpUtil;
import com.zenlenix.utils.LogUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.im.chat.recent.ConversationRouter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class IndexDataHelper implements Serializable {
    private long mUserId;//uid
    @Expose
    private List<String> mNoIndexList = new ArrayList<>();
    @Expose
    private List<String> mIndexingList = new ArrayList<>();

    /**
     * Guards both lists; every public reader and writer below synchronizes on it, and
     * doHandleDataChanged relies on its callers already holding it.
     */
    private volatile Object mLock = new Object();

    /**
     * Dereferenced without a null check whenever an ID enters or leaves mIndexingList, so
     * setDelegate has to run before any such change.
     */
    private IndexDelegate mDelegate;

    /**
     * 当发生数据改变时，统一由此处理
     */
    private void doHandleDataChanged(List<String> needAddToNoIndexList, List<String> needRemoveFromNoIndexList) {
        // Adding an ID to the no-index list also takes it out of the indexing list, and fires
        // onIndexRemoved only when it was actually there.
        if (needAddToNoIndexList != null) {
            for (String chatId : needAddToNoIndexList) {
                if (!mNoIndexList.contains(chatId)) {
                    mNoIndexList.add(chatId);
                }
                if (mIndexingList.contains(chatId)) {
                    mIndexingList.remove(chatId);
                    mDelegate.onIndexRemoved(chatId);
                }
            }
        }

        // Removing an ID from the no-index list moves it into the indexing list, and fires
        // onIndexAdded only if it was not already there, so repeated calls notify once.
        if (needRemoveFromNoIndexList != null) {
            for (String chatId : needRemoveFromNoIndexList) {
                if (mNoIndexList.contains(chatId)) {
                    mNoIndexList.remove(chatId);
                }
                if (!mIndexingList.contains(chatId)) {
                    mIndexingList.add(chatId);
                    mDelegate.onIndexAdded(chatId);
                }
            }
        }

        // Persists the whole state after both passes, even when neither pass changed anything.
        SpUtil.setChatIndexDatas(mUserId, getJsonStr());
        printInfo();
    }

    private void setUserId(long userId) {
        mUserId = userId;
    }

    /**
     * Clears memory only: nothing is written to SpUtil and no delegate callbacks fire, so the
     * stored JSON keeps the old lists until the next change that persists.
     */
    public void clearCache() {
        synchronized (mLock) {
            mNoIndexList.clear();
            mIndexingList.clear();
            printInfo();
        }
    }

    public static IndexDataHelper getBeanFromStr(long userId, String jsonStr) {
        // Null or empty input becomes an object with two empty arrays, so a user with nothing
        // stored starts with empty lists.
        if (TextUtils.isEmpty(jsonStr)) {
            jsonStr = "{\"mIndexingList\":[],\"mNoIndexList\":[]}";
        }
        IndexDataHelper bean = null;
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        bean = gson.fromJson(jsonStr, IndexDataHelper.class);
        // The user ID is not part of the JSON, so it is set here after parsing.
        bean.setUserId(userId);

        return bean;
    }


    public List<String> getIndexingChatList() {
        synchronized (mLock) {
            return new ArrayList<String>(mIndexingList);
        }
    }

    public String getJsonStr() {
        Gson gson = new GsonBuilder()
                .disableHtmlEscaping()
                .excludeFieldsWithoutExposeAnnotation()
                .create();
        return gson.toJson(this);
    }



    public int getNoIndexChatCount() {
        synchronized (mLock) {
            return mNoIndexList.size();
        }
    }

    public boolean isIndexingDialog(String dialogId) {
        synchronized (mLock) {
            return mIndexingList != null && mIndexingList.contains(dialogId);
        }
    }

    public boolean isNoIndexDialog(String dialogId){
        synchronized (mLock) {
            return mNoIndexList != null && mNoIndexList.contains(dialogId);
        }
    }

    public List<String> getNoIndexChatList() {
        synchronized (mLock) {
            return new ArrayList<String>(mNoIndexList);
        }
    }

    /**
     * Both lists are copied under one lock so the result reflects a single state, with no-index
     * IDs first and indexing IDs after them.
     */
    public List<String> getNeedFilterDialogList(){
        List<String> dataList = new ArrayList<>();
        synchronized (mLock) {//加锁，防止产生的不一致问题
            dataList.addAll(mNoIndexList);
            dataList.addAll(mIndexingList);
        }
       return dataList;
    }

    public void handleAddChat2NoIndex(String chatId) {
        synchronized (mLock) {
            List<String> needAddList = new ArrayList<>();
            needAddList.add(chatId);
            doHandleDataChanged(needAddList, null);
        }
    }

    /**
     * Drops the IDs from both lists without moving them anywhere, and fires onIndexRemoved only
     * for IDs that were indexing; a null or empty list returns before locking or persisting.
     */
    public void handleInvalidChats(List<String> chatIds) {
        if (chatIds == null || chatIds.size() <= 0) {
            return;
        }
        synchronized (mLock) {
            for (String chatId : chatIds) {
                if (mNoIndexList.contains(chatId)) {
                    mNoIndexList.remove(chatId);
                }
                if (mIndexingList.contains(chatId)) {
                    mIndexingList.remove(chatId);
                    mDelegate.onIndexRemoved(chatId);
                }
            }
            SpUtil.setChatIndexDatas(mUserId, getJsonStr());
            printInfo();
        }
    }

    /**
     * Treats the argument as the full new no-index set and applies the difference. Example: stored
     * [a, b] and new [b, c] remove a, which moves to indexing with onIndexAdded, and add c, which
     * is taken out of indexing with onIndexRemoved if it was there; b is untouched. Null counts as
     * empty and moves every current no-index ID into indexing.
     */
    public void handleNewNoIndexList(List<String> newChatList) {
        if (newChatList == null) {
            newChatList = new ArrayList<>();
        }
        List<String> needAddList = new ArrayList<>();
        List<String> needRemoveList = new ArrayList<>();
        synchronized (mLock) {
            for (String chatId : mNoIndexList) {
                if (!newChatList.contains(chatId)) {
                    needRemoveList.add(chatId);
                }
            }

            for (String chatId : newChatList) {
                if (!mNoIndexList.contains(chatId)) {
                    needAddList.add(chatId);
                }
            }

            doHandleDataChanged(needAddList, needRemoveList);
        }
    }

    public void handleRemoveChatFromNoIndex(String chatId) {
        synchronized (mLock) {
            List<String> needRemoveList = new ArrayList<>();
            needRemoveList.add(chatId);
            doHandleDataChanged(null, needRemoveList);
        }
    }

    /**
     * Unlike the other removals, this takes the ID out of the indexing list without calling the
     * delegate, then persists.
     */
    public void saveIndexingDialogRemoved(String chatId) {
        synchronized (mLock) {
            if (mIndexingList.contains(chatId)) {
                mIndexingList.remove(chatId);
            }
            SpUtil.setChatIndexDatas(mUserId, getJsonStr());
            printInfo();
        }
    }

    public void setDelegate(IndexDelegate delegate) {
        mDelegate = delegate;
    }

    /**
     * Each caller here already holds mLock; each ID is looked up through ConversationRouter, IDs
     * with no conversation are skipped, and the names are logged at error level.
     */
    private void printInfo() {
        StringBuilder sb = new StringBuilder();
        sb.append("...............NoIndex:............... \n");
        for (String noIndex : mNoIndexList) {
            Conversation conversation = ConversationRouter.getInstance(mUserId)
                    .getConversation(noIndex, true);
            if (conversation != null) {
                sb.append(conversation.getDisplayName() + "\n");
            }
        }
        sb.append("...............Indexing:............... \n");
        for (String indexing : mIndexingList) {
            Conversation conversation = ConversationRouter.getInstance(mUserId)
                    .getConversation(indexing, true);
            if (conversation != null) {
                sb.append(conversation.getDisplayName() + "\n");
            }
        }
        sb.append("\n \n");
        LogUtils.error(ChatIndexManager.LOG_TAG, sb.toString());
    }

    /**
     * Callbacks are made from inside mLock, so implementations run while the lock is held.
     */
    public interface IndexDelegate {
        void onIndexAdded(String chatId);
        void onIndexRemoved(String chatId);
    }
}
