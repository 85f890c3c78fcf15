/*
 * Shows the current account's call history in two segments, all calls and missed calls, and lets
 * the user delete records one at a time by swiping or several at once through an edit mode. On
 * create, a background task loads the cached CallRecordsResp from per-user preferences.
 * fetchRecords then pages through listCallRecords from the cached offset, merging new and deleted
 * records. When paging ends it saves the cache again if the offset moved, verifies contacts and
 * refreshes the list. callRecords and missedRecords are the shared in-memory state, with missed
 * calls held as separate entities for the same records. Deletions go to the meeting service while
 * the TCP client is connected, or into a JSON pending-removal list otherwise; either way the local
 * lists and cache are then updated.
 */
package com.im.chat.call.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenix.database.Conversation;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;
import com.zenlenix.utils.TaskRunner;
import com.google.android.gms.common.util.Base64Utils;
import com.google.protobuf.InvalidProtocolBufferException;
import com.im.R;
import com.im.chat.call.CallListeners;
import com.im.chat.call.CallManager;
import com.im.chat.call.CallManager2;
import com.im.chat.call.adapter.RecordAdapter;
import com.im.chat.call.model.CallRecordEntity;
import com.im.chat.group.constant.TeamMemberType;
import com.im.chat.group.model.IMTeamMember;
import com.im.chat.group.util.GroupMemberUtils;
import com.im.chat.recent.ConversationManager;
import com.im.chat.recent.ConversationRouter;
import com.im.chat.recent.RecentConversationKt;
import com.im.common.activity.BaseUI;
import com.im.common.dialog.BottomItemDialog;
import com.im.common.dialog.CommonDialog;
import com.im.common.network.tcp.ReqManager;
import com.im.common.network.tcp.TcpClient;
import com.im.common.network.tcp.TcpReqObserver;
import com.im.common.pbManageCenter.Packet;
import com.im.common.widget.segment.Segmenter;
import com.im.contact.ContactManager;
import com.im.contact.model.ContactBean;
import com.im.main.CurrentUser;
import com.im.setting.appearance.AppearanceManager;
import com.im.user.uinfo.UserSpManager;
import com.im.user.util.JsonUtils;
import com.util.WaitDialog;

import im.CallRecord;
import im.GroupCall;
import im.chat.CallRecordsResp;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The activity is its own click listener for the back, edit, delete and select-all views wired up
 * in bindViews.
 */
@SuppressLint("NonConstantResourceId")
public class AVCallRecordActivity extends BaseUI implements View.OnClickListener {

    /**
     * Used only by the error log in handleDelete.
     */
    private static final String TAG = "CALL_DEBUG_TAG_" + AVCallRecordActivity.class.getSimpleName();
    /**
     * Per-user preference key holding a Base64-encoded CallRecordsResp: the records still shown
     * plus the paging offset to resume from.
     */
    private static final String CALL_RECORD_KEY = "call_record";
    /**
     * Stores a JSON list of PendingCallRecord entries, each a record id and a multi flag, written
     * while the TCP client is not connected.
     */
    public static final String PENDING_REMOVE_KEY = "pending_remove_call_record";

    private Segmenter tabLayout;
    private RecyclerView recyclerView;
    private TextView editView;
    private TextView selectAllView;
    private View deleteView;
    private View dividerBottom;
    private View placeHolderView;

    private RecordAdapter adapter;
    /**
     * All visible records, sourced from the cache and the server merge; it alone is written back
     * to the cache and it decides whether the edit button is shown.
     */
    private final List<CallRecordEntity> callRecords = new ArrayList<>();
    /**
     * Holds only CANCELLED and TIME_OUT records, built as separate entities from the ones in
     * callRecords.
     */
    private final List<CallRecordEntity> missedRecords = new ArrayList<>();
    private WaitDialog loadingDialog;
    /**
     * Paging token from the last saved response; it stays 0 when nothing is cached, and it is
     * written from the background task and from fetchRecords.
     */
    private long offset;
    /**
     * Kept so that a second delete sheet is not opened while one is still showing.
     */
    private BottomItemDialog dialog2;

    /**
     * Static entry point that forwards a segment choice to the private onSegmentSelected handler.
     */
    public static void dispatchSegmentSelected(AVCallRecordActivity targetContext, Segmenter.SegmentItem item) {
        targetContext.onSegmentSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        setUseAppearance(true);
    }

    private void bindViews(View view) {
        recyclerView = view.findViewById(com.dorlalor.im.R.id.recycler_view);
        tabLayout = view.findViewById(R.id.tab_layout);
        editView = view.findViewById(R.id.edit);
        selectAllView = view.findViewById(com.dorlalor.im.R.id.select_all);
        dividerBottom = view.findViewById(R.id.divider_bottom);
        deleteView = view.findViewById(com.dorlalor.im.R.id.delete);
        placeHolderView = view.findViewById(R.id.place_holder);

        view.findViewById(com.dorlalor.im.R.id.iv_back).setOnClickListener(this);
        editView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        selectAllView.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_av_call_record);

        // Views must be bound before setupRecyclerView, which uses recyclerView and tabLayout.
        bindViews(getWindow().getDecorView());
        setupRecyclerView();
        // Stays up until refreshUi or onDestroy dismisses it; refreshUi runs once paging ends, on
        // success, error or exception.
        loadingDialog = WaitDialog.show(this);
        // Decoding and parsing run off the main thread; fetchRecords is started from here too, so
        // its handlers post UI work through runOnUiThread.
        TaskRunner.execute(new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                byte[] data = Base64Utils.decode(UserSpManager.getInstance().getCurrentUserString(CALL_RECORD_KEY, ""));
                // When nothing usable is cached, parsing is skipped and offset keeps its current
                // value.
                if (data != null && data.length > 0) {
                    try {
                        CallRecordsResp resp = CallRecordsResp.parseFrom(data);
                        if (resp != null) {
                            int count = resp.getCallRecordsCount();
                            if (count > 0) {
                                for (CallRecord record : resp.getCallRecordsList()) {
                                    // Deleted records are dropped; a missed call is added to both
                                    // lists, each through its own buildEntity call.
                                    if (!record.getDeleted()) {
                                        if (isMissedType(record.getType())) {
                                            missedRecords.add(buildEntity(record));
                                        }
                                        callRecords.add(buildEntity(record));
                                    }
                                }
                            }
                        }
                        // Taken from the cache so the first fetch resumes paging from the cached
                        // point.
                        offset = resp.getOffset();
                    } catch (InvalidProtocolBufferException e) {
                        // A parse failure adds nothing, and the fetch below still runs with the
                        // current offset.
                        LogUtils.logException(e);
                    }
                }
                fetchRecords(offset);
            }
        });
    }

    /**
     * Any other type appears only in the all-calls segment.
     */
    private boolean isMissedType(CallRecord.Type type) {
        return type == CallRecord.Type.CANCELLED || type == CallRecord.Type.TIME_OUT;
    }

    private void setupRecyclerView() {
        // Keeps no off-screen row views cached, so every row that returns is bound through the
        // adapter again.
        recyclerView.setItemViewCacheSize(0);
        adapter = new RecordAdapter(new RecordAdapter.OnRecordActionListener() {
            @Override
            public void onRecordDelete(int position, CallRecordEntity record) {
                handleDelete(position, record);
            }

            @Override
            public void onRecordClick(CallRecordEntity record) {
                startActivity(new Intent(AVCallRecordActivity.this, AVCallRecordDetailActivity.class).putExtra("extra_call_record", record));
            }

            @Override
            public void onSelectionAllChanged(boolean allSelected) {
                if (allSelected) {
                    adapter.setAllSelected(true);
                    selectAllView.setText(R.string.unselect_all);
                } else {
                    adapter.setAllSelected(false);
                    selectAllView.setText(R.string.select_all);
                }
            }
        });
        recyclerView.setAdapter(adapter);
        tabLayout.setOnSegmentSelectedListener(new CallRecordSegmentListener(this));
    }

    /**
     * Decides whether the sheet offers deleting for the other side, then shows it. For example, a
     * group call that the user neither started nor manages gets only the plain delete item.
     */
    private void handleDelete(int position, CallRecordEntity record) {
        if (record == null) {
            LogUtils.error(TAG, "handleDelete error callRecord is null");
            return;
        }
        // Any data case other than PRIVATE_CALL counts as multi, including one with no data set.
        final boolean multi = record.callRecord.getDataCase() != CallRecord.DataCase.PRIVATE_CALL;
        // Private calls may always be deleted for the other side; group calls only by initiator or manager
        boolean canDeleteOther = !multi;
        if (multi) {
            canDeleteOther = record.callRecord.getInitiator() == accountId;
            if (!canDeleteOther) {
                GroupCall groupCall = record.callRecord.getGroupCall();
                // If no member entry is found for the user, canDeleteOther stays false.
                IMTeamMember currentUser = GroupMemberUtils.getSelfMemberByGroupId(accountId, groupCall.getGroupId());
                if (currentUser != null) {
                    canDeleteOther = currentUser.getMemberType() == TeamMemberType.Manager.getValue();
                }
            }
        }

        // Private calls show the other person's name in the dialog: the other party of a call this
        // user made, the initiator of one they received. Group calls pass null, which selects the
        // generic group title.
        final String name;
        if (!multi) {
            // If this user started the call, the peer is the other party; otherwise it is the
            // initiator.
            int peer = record.callRecord.getInitiator() == accountId ? record.callRecord.getPrivateCall().getOtherParty() : record.callRecord.getInitiator();
            ContactBean contact = ContactManager.getInstance(accountId).getContact(peer);
            name = contact != null ? contact.getDisplayName() : record.callRecord.getGroupCall().getMeetingName();
        } else {
            name = null;
        }
        // The adapter position is passed along as the anchor for single-row removal.
        showDeleteDialog(canDeleteOther, name, position, record);
    }

    private void onSegmentSelected(Segmenter.SegmentItem item) {
        // Position 0 shows all calls and any other position shows missed calls. Swipe state is
        // reset and edit mode is left with the selection cleared, so no selection carries over
        // between segments.
        adapter.resetSwipeState();
        boolean selected = item.getPosition() == 0;
        exitEditMode(true);
        adapter.setRecords(selected ? callRecords : missedRecords);
    }

    @Override
    public void onBackPressed() {
        // In edit mode, back leaves edit mode instead of closing the screen.
        if (adapter != null && adapter.isEditMode()) {
            exitEditMode(true);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Does nothing outside edit mode. Passing false keeps the adapter's selection, which the
     * asynchronous success path of a bulk delete still needs for adapter.deleteSelected.
     */
    private void exitEditMode(boolean reset) {
        if (!adapter.isEditMode()) {
            return;
        }
        // Visibility follows callRecords even while the missed segment is shown.
        editView.setVisibility(callRecords.isEmpty() ? View.GONE : View.VISIBLE);
        editView.setText(R.string.common_edit);
        deleteView.setVisibility(View.GONE);
        selectAllView.setVisibility(View.GONE);
        dividerBottom.setVisibility(View.GONE);
        adapter.setAllSelected(false);
        selectAllView.setText(R.string.select_all);
        adapter.setEditMode(false);
        if (reset) {
            adapter.clearSelection();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.dorlalor.im.R.id.iv_back:
                if (adapter != null && adapter.isEditMode()) {
                    exitEditMode(true);
                    break;
                }
                finish();
                break;
            case R.id.edit:
                // Entering edit mode shows delete, select-all and the divider and turns the label
                // to done; pressing it again leaves edit mode.
                if (!adapter.isEditMode()) {
                    editView.setText(R.string.done);
                    dividerBottom.setVisibility(View.VISIBLE);
                    deleteView.setVisibility(View.VISIBLE);
                    selectAllView.setVisibility(View.VISIBLE);
                    adapter.setEditMode(true);
                } else {
                    exitEditMode(true);
                }
                break;
            case com.dorlalor.im.R.id.delete:
                // With nothing selected the tap does nothing; otherwise a confirmation dialog is
                // shown first.
                if (adapter.hasSelection()) {
                    showDialog(new CommonDialog.Builder(this)
                            .setTitleRes(R.string.delete)
                            .setMessageRes(R.string.av_call_record_delete)
                            .setLeftButtonTextRes(R.string.cancel)
                            .setRightButtonRes(R.string.ok)
                            .setRightListener((dialog, which) -> onDeleteConfirmed(dialog, which))
                            .build());
                }
                break;
            case com.dorlalor.im.R.id.select_all:
                // The toggle runs first, and the label is then read back from the adapter's new
                // state.
                adapter.toggleSelectAll();
                if (adapter.isAllSelected()) {
                    selectAllView.setText(R.string.unselect_all);
                } else {
                    selectAllView.setText(R.string.select_all);
                }
                break;
        }
    }

    private void onDeleteConfirmed(DialogInterface dialog, int which) {
        // Deletion is started before edit mode is exited without a reset, so the selection is
        // still there when the delete succeeds.
        deleteSelected();
        exitEditMode(false);
        dialog.dismiss();
    }

    private void deleteSelected() {
        Collection<CallRecordEntity> selectedList = adapter.getSelectedRecords();
        // Bulk deletes never delete for the other side, and anchor -1 makes success redraw the
        // whole list.
        deleteRecords(selectedList, false, -1);
    }

    /**
     * multi asks to delete for the other side as well, and anchor is the swiped row's position or
     * -1 for a bulk delete. A null or empty selection shows the not_allow_empty toast.
     */
    private void deleteRecords(Collection<CallRecordEntity> selectedList, boolean multi, int anchor) {
        if (selectedList != null && !selectedList.isEmpty()) {
            TcpClient tcpClient = TcpClient.getInstance(accountId);
            // Any state other than connected takes the offline path.
            if (tcpClient.getConnectState() != TcpClient.ConnectState.connected) {
                // Offline: queue the removal for later and apply it locally now
                List<CallManager2.PendingCallRecord> pendingList = JsonUtils.fromJsonList(UserSpManager.getInstance().getCurrentUserString(PENDING_REMOVE_KEY, ""), CallManager2.PendingCallRecord.class);
                // A stored list that parses to null is replaced by a fresh one, and new entries
                // are appended to it.
                if (pendingList == null) {
                    pendingList = new ArrayList<>();
                }

                for (CallRecordEntity record : selectedList) {
                    pendingList.add(new CallManager2.PendingCallRecord(record.callRecord.getRecordId(), multi));
                }
                UserSpManager.getInstance().setCurrentUserString(PENDING_REMOVE_KEY, JsonUtils.toJson(pendingList));
                // Offline removal is shown as succeeded right away, just like a confirmed server
                // delete.
                onDeleteSucceeded(selectedList, anchor);
                return;
            }

            Collection<CallRecord> records = new ArrayList<>();
            for (CallRecordEntity record : selectedList) {
                records.add(record.callRecord);
            }
            // A server failure only shows a toast, so the local lists and cache keep the records.
            CallManager.getInstance().getMeetingService().deleteCallRecords(accountId, records, multi, true, new CallListeners.ResultCallback<Object>() {
                @Override
                public void onError(int code, Packet packet, Throwable throwable, boolean isNetworkError) {
                    PopTipUtils.showShortToastRes(R.string.delete_fail);
                }

                @SuppressLint("NotifyDataSetChanged")
                @Override
                public void onSuccess(Object o) {
                    onDeleteSucceeded(selectedList, anchor);
                }
            });
            return;
        }
        PopTipUtils.showShortToastRes(R.string.not_allow_empty);
    }

    @SuppressLint("NotifyDataSetChanged")
    private void onDeleteSucceeded(Collection<CallRecordEntity> selectedList, int anchor) {
        PopTipUtils.showShortToastRes(R.string.group_delete_sucess);
        // Both lists are cleaned, but only callRecords goes into the cache; missedRecords is
        // rebuilt from it by type on the next load.
        callRecords.removeAll(selectedList);
        missedRecords.removeAll(selectedList);
        CallRecordsResp resp2 = CallRecordsResp.newBuilder()
                .addAllCallRecords(collectRecords())
                .setOffset(offset)
                .build();
        // The cache keeps the current offset, so the removed records do not return from the cache
        // on the next start.
        UserSpManager.getInstance().setCurrentUserString(CALL_RECORD_KEY, Base64Utils.encode(resp2.toByteArray()));

        // A swiped row is removed by its position; a bulk delete lets the adapter drop its
        // selected rows and redraw everything.
        if (anchor >= 0) {
            adapter.removeRecords(selectedList);
            adapter.notifyItemRemoved(anchor);
        } else {
            adapter.deleteSelected();
            adapter.notifyDataSetChanged();
        }

        updateEmptyState();
    }

    /**
     * Recurses page by page. For example, a reply with hasRemaining and offset 40 triggers
     * fetchRecords(40), and so on until a reply without hasRemaining, whose offset is then saved
     * if it changed.
     */
    private void fetchRecords(long token) {
        ReqManager.getInstance(accountId).listCallRecords(token, new TcpReqObserver<CallRecordsResp>(false) {

            @Override
            public void onSuccess(CallRecordsResp resp) {
                if (resp == null) {
                    return;
                }

                for (CallRecord record : resp.getCallRecordsList()) {
                    // Removes the first entry with a matching id from each list. The break right
                    // after remove is needed, because continuing a for-each over an ArrayList
                    // after removing from it throws ConcurrentModificationException.
                    if (record.getDeleted()) {
                        for (CallRecordEntity callRecord : callRecords) {
                            if (TextUtils.equals(callRecord.callRecord.getRecordId(), record.getRecordId())) {
                                callRecords.remove(callRecord);
                                break;
                            }
                        }

                        for (CallRecordEntity callRecord : missedRecords) {
                            if (TextUtils.equals(callRecord.callRecord.getRecordId(), record.getRecordId())) {
                                missedRecords.remove(callRecord);
                                break;
                            }
                        }
                    } else if (!containsRecord(record)) {
                        if (isMissedType(record.getType())) {
                            missedRecords.add(0, buildEntity(record));
                        }
                        callRecords.add(0, buildEntity(record));
                    }
                }

                if (resp.getHasRemaining()) {
                    fetchRecords(resp.getOffset());
                } else {
                    if (offset != resp.getOffset()) {
                        offset = resp.getOffset();
                        CallRecordsResp resp2 = CallRecordsResp.newBuilder()
                                .addAllCallRecords(collectRecords())
                                .setOffset(resp.getOffset())
                                .build();
                        UserSpManager.getInstance().setCurrentUserString(CALL_RECORD_KEY, Base64Utils.encode(resp2.toByteArray()));
                    }
                    // Reached once, after the last page.
                    loadContactsAndRefresh();
                }
            }

            @Override
            public CallRecordsResp parseFromPB(Packet packet) throws InvalidProtocolBufferException {
                // Parses the packet's content bytes as the response.
                return CallRecordsResp.parseFrom(packet.getContent());
            }

            @Override
            public void onError(int errorCode, Packet pkt) {
                super.onError(errorCode, pkt);
                // On error or exception the list still shows what is in memory and the wait dialog
                // closes.
                loadContactsAndRefresh();
            }

            @Override
            public void onException(Throwable e, boolean isNetworkError) {
                super.onException(e, isNetworkError);
                loadContactsAndRefresh();
            }
        });
    }

    /**
     * Unwraps the CallRecord protos from callRecords in order, for writing to the cache.
     */
    private List<CallRecord> collectRecords() {
        List<CallRecord> records = new ArrayList<>(callRecords == null ? 1 : callRecords.size());
        if (callRecords != null) {
            for (CallRecordEntity record : callRecords) {
                records.add(record.callRecord);
            }
        }
        return records;
    }

    @SuppressLint("NotifyDataSetChanged")
    private void loadContactsAndRefresh() {
        if (!callRecords.isEmpty()) {
            List<Integer> userIds = new ArrayList<>();
            for (CallRecordEntity record : callRecords) {
                boolean privateType = record.callRecord.getDataCase() == CallRecord.DataCase.PRIVATE_CALL;
                if (privateType) {
                    // The peer is the initiator unless that is the current user, in which case it
                    // is the other party.
                    userIds.add(record.callRecord.getInitiator() != CurrentUser.getUserId() ? record.callRecord.getInitiator() : record.callRecord.getPrivateCall().getOtherParty());
                }
            }

            if (!userIds.isEmpty()) {
                ContactManager.getInstance(CurrentUser.getUserId()).verifyContacts(userIds, b -> onContactsUpdated(b));
            }
        }

        runOnUiThread(() -> refreshUi());
    }

    private void refreshUi() {
        updateEmptyState();
        // Always shows the all-calls list, whatever segment the tabs were on.
        adapter.setRecords(callRecords);
        editView.setVisibility(callRecords.isEmpty() ? View.GONE : View.VISIBLE);
        loadingDialog.dismiss();
    }

    private void onContactsUpdated(Boolean b) {
        // Redraws only when verification reports true.
        if (b && adapter != null) {
            runOnUiThread(() -> notifyDataChanged());
        }
    }

    private void notifyDataChanged() {
        adapter.notifyDataSetChanged();
    }

    private boolean containsRecord(CallRecord callRecord) {
        // Linear id match, so merging a page costs one scan of callRecords per record.
        if (callRecords != null && !callRecords.isEmpty() && callRecord != null) {
            for (CallRecordEntity entity : callRecords) {
                if (TextUtils.equals(entity.callRecord.getRecordId(), callRecord.getRecordId())) {
                    return true;
                }
            }
        }
        return false;
    }

    private void showDeleteDialog(boolean canDeleteForOtherCall, String callName, int anchor, CallRecordEntity callRecord) {
        // Taps while the sheet is already showing are ignored.
        if (dialog2 != null && dialog2.isShowing()) {
            return;
        }

        BottomItemDialog.Builder builder = new BottomItemDialog.Builder(this);
        if (canDeleteForOtherCall) {
            // A null or empty name selects the group title; otherwise the private title is
            // formatted with the name.
            String groupTitle = TextUtils.isEmpty(callName) ? getString(R.string.privacy_delete_group) : getString(R.string.privacy_delete_private, callName);
            builder.add(new BottomItemDialog.Item(0, groupTitle, ContextCompat.getColor(getApplicationContext(), R.color.negative), i -> onDeleteGroupChoice(callRecord, anchor, i)));
        }

        // The plain delete item is always present and deletes with multi set to false.
        dialog2 = builder.add(new BottomItemDialog.Item(1, getString(R.string.privacy_delete), ContextCompat.getColor(getApplicationContext(), R.color.negative), i -> onDeletePrivateChoice(callRecord, anchor, i)))
                .setCancelColor(AppearanceManager.getThemeColor())
                .create();
        dialog2.show();
    }

    /**
     * The item index i is not used; the single record is wrapped and deleted with multi set to
     * true.
     */
    private void onDeleteGroupChoice(CallRecordEntity record, int anchor, Integer i) {
        List<CallRecordEntity> records = new ArrayList<>(1);
        records.add(record);
        deleteRecords(records, true, anchor);
    }

    /**
     * Same as the group choice, but multi is false.
     */
    private void onDeletePrivateChoice(CallRecordEntity record, int anchor, Integer i) {
        List<CallRecordEntity> records = new ArrayList<>(1);
        records.add(record);
        deleteRecords(records, false, anchor);
    }

    /**
     * Switches between the list and the placeholder, and hides the edit button when there are no
     * records.
     */
    private void updateEmptyState() {
        recyclerView.setVisibility(callRecords.isEmpty() ? View.GONE : View.VISIBLE);
        placeHolderView.setVisibility(callRecords.isEmpty() ? View.VISIBLE : View.GONE);
        editView.setVisibility(callRecords.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Also dismissed here so that a screen closed during loading does not leave the wait
        // dialog attached.
        loadingDialog.dismiss();
    }

    /**
     * A group call with a non-empty topic id whose conversation is a topic conversation gets a
     * name of the form root name -> topic name; every other record keeps the entity's default.
     */
    private CallRecordEntity buildEntity(CallRecord record) {
        CallRecordEntity entity = new CallRecordEntity(record);
        if (record.hasGroupCall() && record.getDataCase() == CallRecord.DataCase.GROUP_CALL && !TextUtils.isEmpty(record.getGroupCall().getTopicId())) {
            Conversation conversation = ConversationRouter.getInstance(CurrentUser.getUserId()).getConversation(record.getGroupCall().getTopicId(), false);
            if (conversation != null && conversation.isTopicConversation()) {
                entity.setGroupName(ConversationManager.getDisplayName(RecentConversationKt.resolveRootConversation(conversation)) + " -> " + RecentConversationKt.getConversationName(conversation));
            }
        }
        return entity;
    }

    @Override
    protected void onSwipeFinish() {
        // Finishing the swipe-to-close gesture closes the screen.
        super.onSwipeFinish();
        finish();
    }
}
