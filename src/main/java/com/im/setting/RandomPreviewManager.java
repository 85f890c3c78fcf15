/*
 * Keeps one account's list of conversations chosen for random message preview, loading it from
 * per-account stored settings, syncing edits to the server and notifying a single listener.
 * Construction starts loading the stored list through a settings task and subscribes to
 * friend-deletion events that prune the list. Removals take entries out of the in-memory list
 * before uploading and put them back if the upload fails, while additions join the list only after
 * the upload succeeds. Each upload sends the full list of normalized dialog ids as JSON and, on
 * success, stores the same JSON locally.
 */
package com.im.setting;

import android.text.TextUtils;

import com.zenlenix.database.Conversation;
import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;
import com.zenlenix.utils.SettingsManager;
import com.im.chat.group.model.IMTeam;
import com.im.chat.group.util.TeamUtils;
import com.im.chat.recent.RecentConversationKt;
import com.im.chat.recent.ConversationRouter;
import com.im.chat.recent.ConversationUtils;
import com.im.common.network.tcp.ReqManager;
import com.im.common.network.tcp.TcpReqObserver;
import com.im.common.pbManageCenter.Packet;
import com.im.common.string.StringUtils2;
import com.im.contact.GroupManager;
import com.im.contact.LastSeenManager;
import com.im.contact.model.ContactBean;
import com.im.contact.model.IContact;
import com.im.main.CurrentUser;
import com.im.search.chat.calendar.DateUtils2;
import com.im.setting.laboratory.ConversationCopy;
import com.im.setting.laboratory.UserFeatures;
import com.im.user.uinfo.UserAccountManager2;
import com.im.user.uinfo.UserSpManager;
import com.im.user.uinfo.util.UserSessionHelper;
import com.im.user.util.JsonUtils;

import im.SharedPreference;
import im.feature.Feature;

import java.util.ArrayList;
import java.util.List;

import app.user.callback.CallJoinCallback;

public class RandomPreviewManager {
    /**
     * Log tag shared by the load and upload paths.
     */
    private static final String debugTag = "random_debug_tag_" + RandomPreviewManager.class.getSimpleName();
    /**
     * Account whose settings, feature flag and request channel are used; it is also compared
     * against event fields to ignore events for other accounts.
     */
    private final long accountId;
    /**
     * Single listener, null until setOnInitCompleteListener is called, so results that arrive
     * earlier are only visible through getPreviewList.
     */
    private PreviewListener listener;//方便数据加载完成后，页面刷新
    //原始展示的列表，用搜索时，在这里做过滤。
    private final List<ConversationCopy> previewList = new ArrayList<>();

    public RandomPreviewManager(long accountId) {
        this.accountId = accountId;
        // The load is started before any listener can be set.
        loadPreviewList();
        registerDeleteFriendObserver();
    }

    /**
     * Refreshes the conversation's display name and group details on po itself, then snapshots it
     * as a ConversationCopy.
     */
    private ConversationCopy toPreviewItem(Conversation po) {
        // The name is re-derived when none is set or when the read time equals this account id.
        if (TextUtils.isEmpty(po.getDisplayName()) || accountId == po.getReadTime()) {
            String readTimeName = ConversationUtils.getDisplayName(po);
            po.setDisplayNameIfAllowed(readTimeName);
        }

        if (po.isGroupChat()) {
            // The group id is parsed from the normalized dialog id and looked up for the current
            // user rather than accountId; details are attached only when the group is found.
            IMTeam groupInfo = GroupManager.getInstance().getGroupWithOption(CurrentUser.getUserId(), TeamUtils.parseGroupId(po.getNormalizedDialogId()), true);
            if (groupInfo != null) {
                Conversation.GroupDetail detail = new Conversation.GroupDetail();
                detail.setAllowSpeak(groupInfo.isAnonymous());
                detail.setGroupName(groupInfo.getName());
                detail.setRole(groupInfo.getMemberCount());
                po.setGroupDetail(detail);
            }
        }

        ConversationCopy copy = new ConversationCopy().copyFrom(po);
        return copy;
    }

    /**
     * Duplicate check used by addContacts; a null or empty list yields false.
     */
    private boolean containsConversation(Conversation po) {
        if (previewList == null || previewList.isEmpty() || po == null) return false;

        //只用readTime比下即可。
        for (ConversationCopy copy : previewList) {
            // Read time serves as the identity key here and in the friend-deletion handler, where
            // it is compared to contact ids.
            if (copy.getReadTime() == po.getReadTime()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sends the JSON under the random-preview shared-preference type, stamped with the server's
     * current time; both the error and exception paths call callback.onFailure, and they show a
     * toast only when isShowLoadDialog is true.
     */
    private void uploadPreview(String json, boolean isShowLoadDialog, final CallJoinCallback callback) {
        TcpReqObserver tcpReqObserver = new TcpReqObserver(isShowLoadDialog) {
            @Override
            public void onError(int code, Packet req) {
                super.onError(code, req);
                LogUtils.error(debugTag, "updateToServer onError " + code);
                callback.onFailure();

                if (isShowLoadDialog) {
                    PopTipUtils.showShortToast(UserSessionHelper.getErrorMessageByCode(code));
                }
            }

            @Override
            public void onException(Throwable e, boolean withInstruction) {
                super.onException(e, withInstruction);
                LogUtils.logException(e);
                callback.onFailure();

                if (isShowLoadDialog) {
                    PopTipUtils.showShortToast(UserSessionHelper.getErrorMessage(e));
                }
            }

            // The response body is not needed, so onSuccess receives null.
            @Override
            public Object parseFromPB(Packet res) {
                return null;
            }

            @Override
            public void onSuccess(Object obj) {
                LogUtils.debug(debugTag, "updateToServer success");
                callback.onSuccess();
                UserAccountManager2.getInstance().isPermittedWithFlag(accountId, "1", true);
            }
        };

        ReqManager.getInstance(accountId).updateSharedPreference(SharedPreference.Type.RANDOM_PREVIEW, "RandomMessagePreviewKey", json,
                DateUtils2.getServerNowMillis(), tcpReqObserver);
    }

    /**
     * Returns the live list, not a copy, so changes made by callers alter this manager's state.
     */
    List<ConversationCopy> getPreviewList() {
        return previewList;
    }

    /**
     * Returns null rather than an empty list when nothing is selected, so callers must check;
     * otherwise it gives read times in list order, e.g. entries with read times 5 and 9 give [5,
     * 9].
     */
    ArrayList<Long> getConversationIds() {
        if (previewList == null || previewList.isEmpty()) return null;

        ArrayList<Long> idLists = new ArrayList<>();
        for (ConversationCopy copy : previewList) {
            idLists.add(copy.getReadTime());
        }
        return idLists;
    }

    /**
     * Same as checkInPreview with the relation flag set to false.
     */
    public boolean isInPreview(String dialogId) {
        return checkInPreview(dialogId, false);
    }

    /**
     * @param convDialogId  对方的id
     */
    public boolean checkInPreview(String convDialogId, boolean checkRelation) {
        // Answers false early for an empty id, when random preview is disabled for this account,
        // or when the list is empty.
        if (TextUtils.isEmpty(convDialogId)) return false;
        if (!UserFeatures.forUser(accountId).isEnabled(Feature.RANDOM_PREVIEW))
            return false;

        if (previewList == null || previewList.isEmpty()) return false;

        //能找到会话时，使用会话的规范dialogId比较。
        Conversation cache = RecentConversationKt.findConversation(convDialogId, accountId);
        // An id given in another form is mapped to the cached conversation's normalized id, so the
        // comparison below matches stored entries.
        if (cache != null) {
            convDialogId = cache.getNormalizedDialogId();
        }

        boolean find = false;
        for (ConversationCopy item : previewList) {
            if (item == null) continue;

            // Group-interactive entries never count as a match.
            if (item.isGroupInteractive()) {
                continue;
            }

            if (TextUtils.equals(convDialogId, item.getNormalizedDialogId())) {
                //找到了就不必继续找了。
                find = true;
                break;
            }
        }
        return find;
    }

    /**
     * Settings key holding the JSON array of normalized dialog ids.
     */
    private static final String SHARE_KEY_RANDOM_MSG_PREVIEW = "SHARE_KEY_RANDOM_MSG_PREVIEW";

    /**
     * Replaces the list with what the stored ids resolve to: run reads and resolves the stored
     * JSON, and onResult swaps the result in.
     */
    public void loadPreviewList() {
        SettingsManager.execute(new SettingsManager.TaskCallback(null) {
            @Override
            public void onInterrupted(Object var) {
                LogUtils.error(debugTag, "init onInterrupted");
            }

            @Override
            public void onResult(Object result) {
                // The list is cleared even when run returned null, so an empty or unparseable
                // store empties it.
                previewList.clear();
                if (result != null) previewList.addAll((List<? extends ConversationCopy>) result);

                if (listener != null) {
                    listener.onPreviewLoaded(true, previewList);
                }
            }

            @Override
            public Object run(Object var) {
                List<Conversation> list = new ArrayList<>();

                // Read under this account's id; an empty string means nothing has been saved.
                String savedJson = UserSpManager.getInstance().getConfigString(String.valueOf(accountId), SHARE_KEY_RANDOM_MSG_PREVIEW, "");
                if (TextUtils.isEmpty(savedJson)) {
                    return null;
                }

                List<String> dialogIds = JsonUtils.parseList(savedJson, String.class);
                if (dialogIds == null || dialogIds.isEmpty()) {
                    return null;
                }

                for (String id : dialogIds) {
                    // Ids with no conversation, and group-interactive conversations, are dropped,
                    // so the loaded list can be shorter than the stored one.
                    Conversation conv = ConversationRouter.getInstance(accountId).getConversation(id, true);
                    if (conv == null) continue;

                    if (conv.isGroupInteractive()) {
                        continue;
                    }

                    list.add(toPreviewItem(conv));
                }

                //非群会话的联系人刷新最后在线状态
                List<Integer> friendList = new ArrayList<>();
                // Read times of non-group entries are the ids whose last-seen status is refreshed;
                // e.g. a list of one group and two private chats queries two ids.
                for (Conversation co : list) {
                    if (!co.isGroupChat()) {
                        friendList.add((int) co.getReadTime());
                    }
                }
                LastSeenManager.getInstance(accountId).queryLastSeenWithCache(false, friendList, null, null);
                return list;
            }
        }.setMainResult(true));
    }

    /**
     * Subscribes to friend deletions so that removed contacts leave the preview list through the
     * same upload path as a manual removal.
     */
    public void registerDeleteFriendObserver() {
        EventBus.EventCallback observer = new EventBus.EventCallback() {
            @Override
            public void onEvent(EventBus.Event event) {
                try {
                    // Only events whose delay field equals this account id are handled.
                    if (accountId != event.delay) return;

                    if (TextUtils.equals("CTT-DEL-FRIEND", String.valueOf(event.target))) {
                        // The payload is expected to be the deleted contacts; any cast or lookup
                        // exception is swallowed by the catch below.
                        List<ContactBean> deleteList = (List<ContactBean>) event.payload;
                        if (deleteList == null || deleteList.isEmpty()) return;

                        List<ConversationCopy> deleteCopyList = new ArrayList<>();
                        for (ContactBean bean : deleteList) {
                            for (ConversationCopy copy : previewList) {
                                // Matches by comparing the contact id string with the entry's read
                                // time, e.g. contact "1234" matches an entry with read time 1234.
                                if (TextUtils.equals(bean.getContactId(), String.valueOf(copy.getReadTime()))) {
                                    deleteCopyList.add(copy);
                                }
                            }
                        }
                        // Nothing is uploaded when none of the deleted contacts are in the list.
                        if (!deleteCopyList.isEmpty()) {
                            removeConversations(deleteCopyList);
                        }
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onObserverException(String msg) {
            }
        };
        EventBus.getInstance().subscribe("CTT-DEL-FRIEND", EventBus.makeKey(RandomPreviewManager.class, "registerEventObserver"), true, observer);
    }

    /**
     * Reports its result through the single-item branch of onPreviewChanged.
     */
    void removeConversation(final ConversationCopy target) {
        previewList.remove(target);
        List<ConversationCopy> single = new ArrayList<>(1);
        single.add(target);
        savePreview(single, true);
    }

    /**
     * Reports its result through the batch branch of onPreviewChanged.
     */
    void removeConversations(final List<ConversationCopy> targetList) {
        savePreview(targetList, false);
    }

    /**
     * Removes data from the list, uploads the remaining ids and reinserts the removed entries on
     * failure; isSingleOp chooses which onPreviewChanged argument carries data, and in that case
     * data must hold at least one entry.
     */
    void savePreview(final List<ConversationCopy> data, final boolean isSingleOp) {
        // Removal is applied before the upload, so the JSON built below describes the list without
        // data.
        previewList.removeAll(data);

        List<String> dialogIds = new ArrayList<>();
        for (ConversationCopy copy : previewList) {
            dialogIds.add(copy.getNormalizedDialogId());
        }

        final String json = JsonUtils.toJson(dialogIds);
        uploadPreview(json, true, new CallJoinCallback() {

            @Override
            public void onSuccess() {
                // The local copy is written only after the server accepts, which keeps stored
                // settings in step with the server.
                UserSpManager.getInstance().setCurrentConfigString(SHARE_KEY_RANDOM_MSG_PREVIEW, json);

                if (listener != null) {
                    if (isSingleOp) {
                        listener.onPreviewChanged(null, data.get(0), true);
                    } else {
                        listener.onPreviewChanged(data, null, true);
                    }
                }
            }

            @Override
            public void onFailure() {
                //上传失败，把删除的会话放回原位置。
                for (ConversationCopy copy : data) {
                    // sortKey is used as the list index for reinsertion, so each entry goes back
                    // at the position its sortKey holds, in the order of data.
                    previewList.add(copy.sortKey, copy);
                }

                if (listener != null) {
                    if (isSingleOp) {
                        listener.onPreviewChanged(null, data.get(0), false);
                    } else {
                        listener.onPreviewChanged(data, null, false);
                    }
                }
            }
        });
    }

    /**
     * After this, no load, add or remove result is reported.
     */
    void clearListener() {
        listener = null;
    }

    /**
     * Case-insensitive substring match on the display name; entries without a name never match.
     * For keyword "an", "Anna" and "Joan" match but "Bob" doesn't.
     */
    List<ConversationCopy> filterPreview(String keyword) {
        // An empty keyword returns the live list itself.
        if (TextUtils.isEmpty(keyword)) return previewList;

        List<ConversationCopy> filterResult = new ArrayList<>();
        for (ConversationCopy item : previewList) {
            String name = item.getDisplayName();
            if (TextUtils.isEmpty(name) || !name.toLowerCase().contains(keyword.toLowerCase()))
                continue;

            filterResult.add(item);
        }
        return filterResult;
    }

    /**
     * Resolves each selected contact to a conversation, skips those not found or already present,
     * and uploads the existing ids plus the new ones; the list grows only on success.
     */
    void addContacts(final List<IContact> selected) {
        if (selected == null || selected.isEmpty()) return;

        final List<ConversationCopy> targetList = new ArrayList<>();
        for (IContact contact : selected) {
            // Contact type 3 is passed as the lookup flag, and the lookup uses the current user
            // rather than accountId.
            Conversation conv = ConversationRouter.getInstance(CurrentUser.getUserId())
                    .findByIdOrNull(StringUtils2.toLong(contact.getContactId()),
                            contact.getContactType() == 3);
            // The duplicate test compares read times against existing entries only, not against
            // other contacts in this same selection.
            if (conv == null || containsConversation(conv)) {
                continue;
            }

            targetList.add(toPreviewItem(conv));
        }

        // The JSON lists existing ids followed by new ids, the same order the list will have after
        // addAll.
        List<String> dialogIds = new ArrayList<>();
        for (ConversationCopy copy : previewList) {
            dialogIds.add(copy.getNormalizedDialogId());
        }
        for (Conversation conv : targetList) {
            if (conv == null) continue;
            dialogIds.add(conv.getNormalizedDialogId());
        }

        final String json = JsonUtils.toJson(dialogIds);
        uploadPreview(json, true, new CallJoinCallback() {

            @Override
            public void onSuccess() {
                // New entries are appended only now, so a failed upload leaves the list unchanged.
                previewList.addAll(targetList);
                UserSpManager.getInstance().setCurrentConfigString(SHARE_KEY_RANDOM_MSG_PREVIEW, json);

                if (listener != null) {
                    listener.onPreviewLoaded(true, previewList);
                }
            }

            // Reports false together with the unchanged list.
            @Override
            public void onFailure() {
                if (listener != null) {
                    listener.onPreviewLoaded(false, previewList);
                }
            }
        });
    }

    /**
     * Sets the sole listener; a later call replaces the earlier one.
     */
    void setOnInitCompleteListener(PreviewListener listener) {
        this.listener = listener;
    }

    /**
     * Called from the load task's result and from the upload callbacks in this class.
     */
    public interface PreviewListener {

        /**
         * @param batch  批量删除时的会话列表，单条删除时为null。
         * @param backup 单条删除时的会话，批量删除时为null。
         * @param isOk   true表示成功了，false表示失败了，会话已放回列表。
         */
        void onPreviewChanged(List<ConversationCopy> batch, ConversationCopy backup, boolean isOk);

        /**
         * @param hasChanged true表示加载或添加成功，false表示添加失败。
         */
        void onPreviewLoaded(boolean hasChanged, List<ConversationCopy> previewList);
    }
}
