/*
 * Holds one account's incoming contact requests and token-based group join requests, and drives
 * the screen through five LiveData streams: loading flag, error text, one-shot actions, per-row
 * adapter updates and the filtered list. A load reads stored contact requests, then a background
 * MigrationTask merges them with pending group members and sorts them newest first. applyFilter
 * then stores the full list in items and publishes the subset chosen by filterType. Later pushes,
 * deletes and accepts edit items in place and emit insert, change or remove row updates, often
 * mutating the displayed list object rather than re-posting it. insertOrUpdateItem and removeItem
 * do nothing until a load has set items, and reset, also run from onCleared, returns to that
 * state.
 */
package com.im.contact.ui.friendrequest;

import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.NetworkUtils;
import com.zenlenix.utils.PriorityThreadPoolExecutor;
import com.im.R;
import com.im.chat.chatwindow.base.Triple2;
import com.im.chat.group.model.IMTeam;
import com.im.chat.group.model.PendingMemberInfo2;
import com.im.chat.group.GroupOperationCallbacks;
import com.im.chat.message.imMsgCenter.EventManage.AppEventPoster;
import com.im.contact.ContactManager;
import com.im.contact.GroupManager;
import com.im.contact.item.NewRequestItem;
import com.im.contact.utils.ContactUtils;
import com.im.main.MyApplication;

import im.ContactRequest;
import im.PendingGroupMember;
import im.group.HandlePendingGroupMembersReq;
import im.user.DeleteContactRequestReq;
import im.user.ListContactRequestsResp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FriendRequestViewModel extends ViewModel {

    // action codes posted to the action live data
    public static final int ACTION_DELETE = 0x0110;
    /**
     * Payloads: ACTION_DELETE carries the Integer index the caller passed to deleteRequest; this
     * one carries the DeleteContactRequestReq.Type reported back by deleteContactRequests.
     */
    public static final int ACTION_DELETE_ALL = 0x0111;
    /**
     * Carries the ContactRequest passed to handleRequestResult.
     */
    public static final int ACTION_CONTACT_REQUEST_RESULT = 0x0112;
    /**
     * Carries the PendingGroupMember returned by the accept operation.
     */
    public static final int ACTION_GROUP_REQUEST_ACCEPTED = 0x0113;
    // adapter update types posted to the update live data
    public static final int UPDATE_INSERT = 0x0114;
    /**
     * Sent as the first element of a Triple2 whose second element is the row index in the
     * displayed list and third the item; for this type postAdapterUpdate also drops the item from
     * the displayed list at once.
     */
    public static final int UPDATE_REMOVE = 0x0115;
    public static final int UPDATE_CHANGE = 0x0116;
    /**
     * Identifies the account for every manager call, and is also what MigrationTask receives as
     * its id.
     */
    private final long accountId;

    FriendRequestViewModel(long accountId){

        this.accountId = accountId;
    }
    /**
     * Holds the filtered list shown on screen; applyItems and postAdapterUpdate often mutate this
     * same list object instead of posting a new one, so observers keeping a reference see changes
     * without a new emission.
     */
    private final MutableLiveData<List<NewRequestItem>> requestsLiveData = new MutableLiveData<>();
    private final MutableLiveData<Boolean> loadingLiveData = new MutableLiveData<>();
    private final MutableLiveData<String> errorLiveData = new MutableLiveData<>();
    private final MutableLiveData<Pair<Integer, Object>> actionLiveData = new MutableLiveData<>();
    private final MutableLiveData<Triple2<Integer, Integer, NewRequestItem>> updateLiveData = new MutableLiveData<>();

    /**
     * The latest background build of the list; cancelled before a successful local load starts
     * another one, and in reset.
     */
    private MigrationTask migrationTask;

    /**
     * Full unfiltered list, newest first after a load; null until the first MigrationTask result
     * arrives.
     */
    private List<NewRequestItem> items;
    private HandleType filterType = HandleType.All;
    /**
     * Set when handleRequestResult asks for a resync, and cleared at the start of the next
     * loadLocalRequests.
     */
    private boolean pendingReload = false;

    private final static String TAG = "BF109_" + FriendRequestViewModel.class.getSimpleName();

    LiveData<Boolean> getLoadingState() {
        return loadingLiveData;
    }

    LiveData<List<NewRequestItem>> getDataList() {
        return requestsLiveData;
    }

    LiveData<String> getErrorMessage() {
        return errorLiveData;
    }

    LiveData<Pair<Integer, Object>> getUiEvent() {
        return actionLiveData;
    }

    LiveData<Triple2<Integer, Integer, NewRequestItem>> getAdapterAction() {
        return updateLiveData;
    }

    /**
     * Requests without a ContactRequest are ignored and leave the loading flag untouched.
     */
    private void deleteContactRequest(NewRequestItem item, int index) {
        ContactRequest request = item.getContactRequest();
        if (request == null) {
            return;
        }
        loadingLiveData.postValue(true);
        // The index is also passed as the call's tag, but the callbacks use the captured index
        // instead.
        ContactManager.getInstance(accountId).rejectContactRequest(accountId,request, false,
                new ContactManager.ContactRequestCallback() {
                    @Override
                    public void onSuccess(ContactRequest data, Object tag) {
                        loadingLiveData.postValue(false);
                        // The index posted is the one the caller supplied, not the position
                        // removeItem later finds in the displayed list.
                        actionLiveData.postValue(new Pair<>(ACTION_DELETE, index));
                        removeItem(item);
                    }

                    @Override
                    public void onFail(String error, Object tag) {
                        // showError also clears the loading flag, so failure ends the spinner just
                        // as success does.
                        showError(error);
                    }
                }, index);
    }

    /**
     * Same flow as deleteContactRequest, but removes the pending member through the group DELETE
     * operation.
     */
    private void deletePendingGroupMember(NewRequestItem item, int index) {
        PendingGroupMember pendingGroupMember = item.getPendingGroupMember();
        if (pendingGroupMember == null) {
            return;
        }
        loadingLiveData.postValue(true);
        GroupOperationCallbacks.getInstance().operatePendingMember(accountId, false,
                HandlePendingGroupMembersReq.Action.DELETE, pendingGroupMember,
                new GroupOperationCallbacks.OperationCallback() {

                    @Override
                    public void onSuccess(PendingGroupMember result) {
                        loadingLiveData.postValue(false);
                        actionLiveData.postValue(new Pair<>(ACTION_DELETE, index));
                        removeItem(item);
                    }

                    @Override
                    public void onError(int errorCode, String error) {
                        showError(error);
                    }
                });
    }

    /**
     * The item is removed from the full list by equality, and a remove update is posted only if it
     * is currently displayed.
     */
    private void removeItem(NewRequestItem item) {
        if (items == null) {
            return;
        }
        items.remove(item);
        List<NewRequestItem> oldList = requestsLiveData.getValue();
        int index = -1;
        if (oldList != null) {
            index = oldList.indexOf(item);
        }
        LogUtils.verbose(TAG, "deleteItem:" + item + ",exist index:" + index);
        if (index != -1) {
            postAdapterUpdate(index, item, UPDATE_REMOVE);
        }
        // This passes the same list object and filter already stored, so applyItems returns at its
        // early check; the displayed list is kept in step by the removal inside postAdapterUpdate.
        applyFilter(items, filterType, false);
    }

    private void insertOrUpdateItem(NewRequestItem item) {
        // Does nothing until a load has set items. Matching uses
        // NewRequestItem equality, so an update replaces the existing entry instead of adding a
        // duplicate.
        if (items == null) {
            return;
        }
        int index = items.indexOf(item);
        if (index == -1) {
            items.add(0, item);
        } else {
            items.set(index, item);
        }
        List<NewRequestItem> oldList = requestsLiveData.getValue();
        int idx = -1;
        if (oldList != null) {
            idx = oldList.indexOf(item);
        }
        LogUtils.verbose(TAG, "insertOrUpdateItem:" + item + ",exist index:" + idx);
        // Example: an updated item already shown at row 3 that the filter now excludes posts
        // UPDATE_REMOVE at 3; an unseen item that passes the filter posts UPDATE_INSERT at 0.
        if (idx != -1) {
            if (filterType.shouldInclude(item)) {
                postAdapterUpdate(idx, item, UPDATE_CHANGE);
            } else {
                postAdapterUpdate(idx, item, UPDATE_REMOVE);
            }
        } else {
            if (filterType.shouldInclude(item)) {
                postAdapterUpdate(0, item, UPDATE_INSERT);
            }
        }

        // newItems is true so the early-return check is skipped even though the list object is
        // unchanged, and the displayed list is rebuilt in place from the refreshed full list.
        applyItems(items, filterType, false, true);
    }

    /**
     * The Triple2 order is (update type, row index, item).
     */
    private void postAdapterUpdate(int index, NewRequestItem item, int actionType) {
        LogUtils.verbose(TAG, "postAdapterUpdate at " + index + " for " + item + " of type: " + actionType);
        updateLiveData.postValue(new Triple2<>(actionType, index, item));
        // The removal happens now, while postValue delivers the event later, so by the time
        // observers see the remove the row is already gone from the list.
        if (actionType == UPDATE_REMOVE && requestsLiveData.getValue() != null) {
            List<NewRequestItem> v = requestsLiveData.getValue();
            v.remove(item);
        }
    }

    /**
     * Resolves the string resource through the application instance, so no Context is needed here.
     */
    private void showErrorRes(@StringRes int str) {
        showError(MyApplication.getInstance4().getString(str));
    }

    private void showError(String str) {
        loadingLiveData.postValue(false);
        errorLiveData.postValue(str);
    }

    private void applyFilter(@Nullable List<NewRequestItem> list, HandleType filterType, boolean post) {
        applyItems(list, filterType, post, false);
    }

    /**
     * Stores list and filterType as the new state, then publishes filterType.filterValues(list)
     * either as a new value or by overwriting the current displayed list.
     */
    private void applyItems(@Nullable List<NewRequestItem> list, HandleType filterType, boolean post, boolean newItems) {
        // Lists compare element by element, so a different list with the same contents and the
        // same filter is also skipped, unless newItems forces the rebuild.
        if(!newItems && this.items!=null  && this.items.equals(list) && this.filterType == filterType){
            return;
        }
        this.items = list;
        this.filterType = filterType;
        List<NewRequestItem> filtered = filterType.filterValues(list);
        List<NewRequestItem> oldList = requestsLiveData.getValue();
        boolean shouldPost;
        // A new value is posted when the caller asks for it or when nothing has been published
        // yet; otherwise the existing list object is refilled.
        if (post || oldList == null) {
            shouldPost = true;
        } else {
            shouldPost = false;
        }
        if (shouldPost) {
            requestsLiveData.postValue(filtered);
        } else {
            oldList.clear();
            oldList.addAll(filtered);
        }
        LogUtils.debug(TAG, (shouldPost ? "postValue" : "setValue") + " source:" + (list != null ? list.size() : null)
                + ",filtered:" + filtered.size());
    }

    /**
     * Despite its name, this deletes all requests of the current filter's type through
     * ContactManager, then drops the currently shown rows from the full list and posts the
     * refiltered result.
     */
    void loadRequests() {
        loadingLiveData.postValue(true);
        ContactManager.getInstance(accountId).deleteContactRequests(
                filterType.getType(), false, null, new ContactManager.DeleteRequestCallback() {
                    @Override
                    public void onSuccess(DeleteContactRequestReq.Type data, Object tag) {
                        loadingLiveData.postValue(false);
                        actionLiveData.postValue(new Pair<Integer, Object>(ACTION_DELETE_ALL, data));
                        List<NewRequestItem> old = requestsLiveData.getValue();
                        // Removing the displayed items, not the whole list, keeps entries that the
                        // current filter hides.
                        if (items != null && old != null) {
                            items.removeAll(old);
                        }
                        applyItems(items, filterType, true, true);
                    }

                    @Override
                    public void onFail(String error, Object tag) {
                        loadingLiveData.postValue(false);
                        // Unlike showError, an empty error text produces no error event.
                        if (!TextUtils.isEmpty(error)) {
                            errorLiveData.postValue(error);
                        }
                    }
                });
    }

    /**
     * Items that are not contact requests are treated as pending group members.
     */
    void deleteRequest(NewRequestItem item, int index) {
        LogUtils.verbose(TAG, "try delete request:" + item);
        // delete request and remove item from local data
        if (item.isContactRequest()) {
            // delete contact request
            deleteContactRequest(item, index);
        } else {
            // delete pending group member
            deletePendingGroupMember(item, index);
        }
    }

    /**
     * These return the same LiveData objects as getUiEvent, getAdapterAction, getErrorMessage,
     * getLoadingState and getDataList, so either set observes identical streams.
     */
    LiveData<Pair<Integer, Object>> getActionLiveData() {
        return actionLiveData;
    }

    LiveData<Triple2<Integer, Integer, NewRequestItem>> getUpdateLiveData() {
        return updateLiveData;
    }

    LiveData<String> getErrorLiveData() {
        return errorLiveData;
    }

    LiveData<Boolean> getLoadingLiveData() {
        return loadingLiveData;
    }

    LiveData<List<NewRequestItem>> getRequestsLiveData() {
        return requestsLiveData;
    }

    /**
     * A fresh NewRequestItem is built from the pushed request and matched against stored entries
     * by equality.
     */
    void handleContactRequestUpdate(ContactRequest contactRequest) {
        if (contactRequest == null) {
            return;
        }
        LogUtils.debug(TAG, "handleContactRequestUpdate,sender:" + (contactRequest.hasSender() ? contactRequest.getSender().getUserId() : null));
        int state = contactRequest.getStateValue();
        NewRequestItem newRequestItem = new NewRequestItem(contactRequest);
        // States 0 to 4 insert or update, for example state 3 replaces the matching entry; state 5
        // removes it; any other value is ignored.
        switch (state) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                insertOrUpdateItem(newRequestItem);
                break;
            case 5:
                removeItem(newRequestItem);
                break;
        }
    }

    /**
     * The parameter shadows the items field: the loop walks the incoming list, while
     * insertOrUpdateItem and removeItem change the field.
     */
    void handleGroupPendingUpdate(List<PendingMemberInfo2> items) {
        if (items == null || items.isEmpty()) {
            return;
        }
        LogUtils.debug(TAG, "handleGroupPendingUpdate,size:" + items.size());
        for (PendingMemberInfo2 pmi : items) {
            // Only JOIN_BY_TOKEN members are shown, matching the filter in MigrationTask.compute.
            if (pmi.getMember().getType() != PendingGroupMember.Type.JOIN_BY_TOKEN) {
                continue;
            }
            NewRequestItem newRequestItem = new NewRequestItem(pmi.getMember());
            if (pmi.getMember() != null && pmi.getMember().hasUserInfo()) {
                LogUtils.debug(TAG, "handleGroupPendingUpdate,type:" + pmi.getStatus() +
                        ",member:" + pmi.getMember().getUserInfo().getName());
            }
            int state = pmi.getStatus();
            // Status 0 or 2 inserts or updates, status 1 removes, other values are ignored.
            if (state == 0 || state == 2) {
                insertOrUpdateItem(newRequestItem);
            } else if (state == 1) {
                removeItem(newRequestItem);
            }
        }
    }

    void loadLocalRequests(boolean firstPage) {
        if (pendingReload) {
            pendingReload = false;
        }
        // The spinner is shown only for the first page; later pages post false.
        loadingLiveData.postValue(firstPage);

        ContactManager.getInstance(accountId).getListContactRequestsLocal(new ContactManager.RequestsCallback() {
            @Override
            public void onFail(String error) {
                loadingLiveData.postValue(false);
                // On failure the list is still built, from group pending members alone, with no
                // contact requests.
                startMigration(null);
            }

            @Override
            public void onLoaded(ListContactRequestsResp ret, List<ContactRequest> data, Object tag) {
                loadingLiveData.postValue(false);
                // The stored offset is overwritten only when the response has a positive offset
                // that differs from the saved one.
                if (ret != null && ret.getOffset() > 0 && ret.getOffset() != ContactUtils.getContactRequestOffset(accountId)) {
                    ContactUtils.saveContactRequestOffset(accountId, ret.getOffset());
                }
                LogUtils.verbose(TAG, "load local contact requests:" +
                        (data != null ? data.size() : 0));
                // Cancelling first keeps an older task from delivering its result after this newer
                // one.
                if (migrationTask != null) {
                    migrationTask.cancel();
                }
                // The list comes from the response itself, not from the separate data argument,
                // which is only counted for logging.
                startMigration(ret != null ? ret.getRequestsList() : null);
            }

            // Replaces migrationTask with a task whose result is published as the full list and
            // then marked read.
            private void startMigration(@Nullable List<ContactRequest> requests) {
                migrationTask = new MigrationTask(requests, accountId) {
                    @Override
                    public void onResult(@Nullable List<NewRequestItem> result) {
                        // post is true, so a changed result replaces the displayed list with a new
                        // value instead of refilling the old one.
                        applyFilter(result, filterType, true);
                        if (items != null) {
                            clearPendingRead(items);
                        }
                    }
                };
                migrationTask.start();
            }
        });
    }


    /**
     * Code -1 records the returned request as an insert or update; code 69904 triggers a reload
     * only when the device is connected; other codes do nothing.
     */
    void handleRequestResult(int resultCode, ContactRequest request) {
        if (resultCode == -1) {
            loadingLiveData.postValue(false);
            actionLiveData.postValue(new Pair<Integer, Object>(ACTION_CONTACT_REQUEST_RESULT, request));
            insertOrUpdateItem(new NewRequestItem(request));
        } else if (resultCode == 69904) {
            // resync the requests when the network is available
            if (NetworkUtils.isConnected()) {
                // The flag stays set until loadLocalRequests runs, and isPendingReload exposes it.
                pendingReload = true;
                ContactManager.getInstance(accountId).loadContactRequests();
            }
        }
    }

    /**
     * Leaves the published list untouched; only the full list, filter and background task are
     * cleared.
     */
    void reset() {
        items = null;
        filterType = HandleType.All;
        if (migrationTask != null) {
            migrationTask.cancel();
            migrationTask = null;
        }
    }

    /**
     * Marks unread contact requests (state 0) read in one batch, cancelling each sender's
     * notification and posting a named event per item; for group items it clears group
     * notifications and clears pending members as read when any have state 0.
     */
    void clearPendingRead(@NonNull List<NewRequestItem> pendingItems) {
        List<Integer> userIds = new ArrayList<>();
        List<NewRequestItem> pendingGroupMembers = new ArrayList<>();

        for (NewRequestItem now : pendingItems) {
            // The continue means a contact request is never also handled as a group item.
            if (now.isContactRequest() && now.getContactRequest() != null
                    && now.getContactRequest().getStateValue() == 0) {
                int sender = now.getContactRequest().getSender().getUserId();
                userIds.add(sender);
                // cancel request notification
                ContactUtils.cancelRequestNotification(accountId, sender);
                AppEventPoster.postNamedEvent(accountId,
                        "CTT-REQ-PEND-EDL", now);
                continue;
            }
            if (now.getPendingGroupMember() != null) {
                PendingGroupMember mem = now.getPendingGroupMember();
                if (mem.getStateValue() == 0) {
                    pendingGroupMembers.add(now);
                }
                // This runs for every group item, whatever its state, so a group with several
                // members is cleared once per member.
                GroupOperationCallbacks.getInstance().clearGroupPendingNotification(
                        accountId, mem.getGroupId());
            }
        }
        // Called even with an empty id list.
        ContactManager.getInstance(accountId).markRequestsRead(userIds);
        // The group read call and its per-item events are skipped when no group member has state
        // 0.
        if (pendingGroupMembers.isEmpty()) {
            return;
        }
        GroupOperationCallbacks.getInstance().clearAllPendingUsersRead(accountId, new GroupOperationCallbacks.ReadCallback() {
            @Override
            public void onSuccess() {
                for (NewRequestItem item : pendingGroupMembers) {
                    AppEventPoster.postNamedEvent(accountId,
                            "CTT-REQ-PEND-EDL", item);
                }
            }

            @Override
            public void onError(int code, String error) {
                LogUtils.error(TAG, "clearAllPendingUsersRead failed, err:" + code + ", str:" + error);
            }
        });
    }

    /**
     * With the same filter and an already loaded list this does nothing; before any load the check
     * does not apply, so the filter is stored and filterValues receives null.
     */
    void setFilterType(HandleType filterType) {
        applyFilter(items, filterType, true);
    }

    boolean isPendingReload() {
        return pendingReload;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        reset();
    }

    /**
     * Builds the full list off the main path: contact requests first, then JOIN_BY_TOKEN pending
     * members, then sorted by time.
     */
    private static class MigrationTask extends PriorityThreadPoolExecutor.PriorityTask<List<NewRequestItem>> {

        @Nullable
        private final List<ContactRequest> contactRequests;
        private final long groupId;

        public MigrationTask(@Nullable List<ContactRequest> requests, long groupId) {
            // A fixed priority passed to PriorityTask.
            super(999L);
            this.contactRequests = requests;
            this.groupId = groupId;
        }

        @Override
        public List<NewRequestItem> compute() {
            LogUtils.verbose(TAG, "start migrate");
            List<NewRequestItem> total = new ArrayList<>();
            if (this.contactRequests != null) {
                for (ContactRequest now : this.contactRequests) {
                    total.add(new NewRequestItem(now));
                }
            }
            int requestsCount = total.size();
            LogUtils.verbose(TAG, "migrate local contact requests:" + requestsCount);
            // The id passed here is the account id given to the constructor.
            List<PendingGroupMember> pendingMembers = GroupOperationCallbacks.getInstance().obtainAllPendingMembers(groupId);
            LogUtils.verbose(TAG, "load group requests:" +
                    (pendingMembers != null ? pendingMembers.size() : 0));
            if (pendingMembers != null) {
                for (PendingGroupMember now : pendingMembers) {
                    if (now.getType() == PendingGroupMember.Type.JOIN_BY_TOKEN) {
                        total.add(new NewRequestItem(now));
                    }
                }
            }
            LogUtils.verbose(TAG, "migrate group requests:" + (total.size() - requestsCount));
            // compareByTime returns 1 when a is older, for example times 5 and 9 give 1, so later
            // items come first; Collections.sort is stable, so equal times keep contact requests
            // ahead of group items.
            Collections.sort(total, (o1, o2) -> compareByTime(o1, o2));
            LogUtils.verbose(TAG, "finish migrate,total requests:" + total.size());
            return total;
        }

        private static int compareByTime(NewRequestItem a, NewRequestItem b) {
            return a.getTime() < b.getTime() ? 1 : (a.getTime() > b.getTime() ? -1 : 0);
        }
    }

    /**
     * The group lookup acts only as a check: its IMTeam is tested for null and otherwise not used.
     */
    void acceptGroupRequest(NewRequestItem item) {
        if (item.getPendingGroupMember() == null) {
            return;
        }
        loadingLiveData.postValue(true);
        GroupManager.getInstance().getGroupLocalAndNet(accountId, item.getPendingGroupMember().getGroupId(), false, new GroupManager.GroupInfoCallback<Object>() {

            @Override
            public void onGroupInfoGetSuccess(IMTeam imTeam, Object globalCallId) {
                // A null group counts as a data error, and no accept request is sent.
                if (imTeam == null) {
                    showErrorRes(R.string.common_data_error);
                    LogUtils.error(TAG, "acceptGroupRequest,success but got null groupData, groupId: " + item.getPendingGroupMember().getGroupId());
                    return;
                }
                GroupOperationCallbacks.getInstance().operatePendingMember(accountId, false,
                        HandlePendingGroupMembersReq.Action.ACCEPT, item.getPendingGroupMember(),
                        new GroupOperationCallbacks.OperationCallback() {
                            @Override
                            public void onSuccess(PendingGroupMember result) {
                                loadingLiveData.postValue(false);
                                actionLiveData.postValue(new Pair<>(ACTION_GROUP_REQUEST_ACCEPTED, result));
                                // The accepted member replaces its stored entry by equality, so
                                // the row changes in place or is removed if the current filter now
                                // excludes it.
                                insertOrUpdateItem(new NewRequestItem(result));
                            }

                            @Override
                            public void onError(int errorCode, String error) {
                                showError(error);
                                LogUtils.error(TAG, "acceptGroupRequest operatePendingMember,error:" + error + ",code:" +
                                        errorCode + ", groupId: " + item.getPendingGroupMember().getGroupId());
                            }
                        });
            }

            @Override
            public void onGroupInfoGetError(String errorMsg) {
                showErrorRes(R.string.common_data_error);
                LogUtils.error(TAG, "acceptGroupRequest,error:" + errorMsg + ", groupId: " + item.getPendingGroupMember().getGroupId());
            }
        });
    }

}
