/*
 * Shows a group's blocked members, loading them page by page into a master list and copying each
 * page into the list the adapter displays. Typing in the search box posts a delayed handler
 * message. That message either restores the master list (for an empty query) or runs a server
 * search whose results replace the displayed rows. The searching flag keeps new pages and newly
 * added members out of the displayed list while a search is shown. An edit toggle lets the user
 * select rows, and every unblock goes through a confirmation dialog before the request, after
 * which matching rows are removed from both lists.
 */
package com.im.chat.group.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;
import com.google.protobuf.InvalidProtocolBufferException;
import com.im.R;
import com.im.chat.group.adapter.BlockedUsersAdapter;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.chat.group.constant.TeamMemberType;
import com.im.chat.group.model.BlockedMemberItem;
import com.im.chat.group.model.IMTeam;
import com.im.chat.group.model.IMTeamMember;
import com.im.chat.group.ui.BlockUserDialog;
import com.im.chat.group.ui.LetterAvatarDrawable;
import com.im.chat.group.util.GroupUtils;
import com.im.chat.group.util.TeamUtils;
import com.im.common.activity.DefaultTitleBarBuilder;
import com.im.common.dialog.CommonDialog;
import com.im.common.network.tcp.ReqManager;
import com.im.common.network.tcp.TcpReqObserver;
import com.im.common.pbManageCenter.Packet;
import com.im.common.util.OverlayPermissionHelper;
import com.im.common.widget.SwipeManager;
import com.im.contact.ContactManager;
import com.im.contact.GroupManager;
import com.im.contact.model.ContactBean;
import com.im.contact.ui.usercard.UsercardActivity;
import com.im.main.CurrentUser;

import im.BlockedGroupMember;
import im.Error;
import im.group.ListBlockedGroupMembersResp;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GroupBlockedUsersActivity extends GroupBaseActivity {

    private static final String TAG = GroupBlockedUsersActivity.class.getSimpleName();
    private static final String EXTRA_GROUP_ID = "extra_param_groupid";
    /**
     * Members requested per page. A response holding at least this many entries causes the next
     * page to be requested.
     */
    private static final int PAGE_SIZE = 200;
    /**
     * Only results for ADD_MEMBERS_REQUEST_CODE are handled in onActivityResult; the usercard
     * result is only passed to the superclass.
     */
    private final int USERCARD_REQUEST_CODE = 101;
    private final int ADD_MEMBERS_REQUEST_CODE = 102;
    /**
     * editMode holds ACTION_NONE or ACTION_BLOCK, and ACTION_BLOCK is also reused as the what code
     * of the delayed search message.
     */
    private final int ACTION_NONE = 0;
    private final int ACTION_BLOCK = 1;
    private final int ACTION_UNBLOCK = 1;
    /**
     * Each text change cancels the pending search and reposts it, so a query only runs once typing
     * has paused this long.
     */
    private final long SEARCH_DELAY_MS = 400;

    private RecyclerView membersList;
    private BlockedUsersAdapter adapter;
    private IMTeam team;
    /**
     * Every member loaded by paging or added from the picker screen, independent of the current
     * query. It is the source the displayed list is rebuilt from when the query is cleared.
     */
    private List<BlockedMemberItem> allBlockedMembers = new ArrayList<>();
    /**
     * Rows handed to the adapter. The activity only mutates this instance in place (clear, addAll,
     * add, remove), each time followed by an adapter notification.
     */
    private List<BlockedMemberItem> displayedMembers = new ArrayList<>();
    private int editMode = ACTION_NONE;
    /**
     * Read once when the activity is constructed. It selects the request manager instance, labels
     * blocks made by this user, and is always the first entry of the picker's member list.
     */
    private final long currentUid = CurrentUser.getUserId();
    private TextView editButton;
    private ViewGroup unblockContainer;
    private ViewGroup searchContainer;
    private LetterAvatarDrawable emptyView;
    private EditText searchInput;
    private int groupId;
    /**
     * Cursor of the last page response. It is still 0 when onCreate issues the first load.
     */
    private long nextPageId;
    /**
     * True while a non-empty query is active. It blocks appends to the displayed list and freezes
     * the search bar visibility in updateEmptyState.
     */
    private boolean searching = false;

    /**
     * Created during field initialisation on the main thread, so messages are handled on that
     * looper. Late messages after the activity has finished are dropped before any view is
     * touched.
     */
    private Handler searchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (OverlayPermissionHelper.isActivityFinishedOrDestroyed(GroupBlockedUsersActivity.this)) {
                return;
            }
            if (msg.what == ACTION_BLOCK) {
                // The query was trimmed when posted, so whitespace-only input arrives as an empty
                // string.
                String key = (String) msg.obj;
                searchBlockedUsers(key);
            }
        }
    };

    /**
     * Must run after setContentView because it looks up views by id, and before setupListeners,
     * which uses the views assigned here.
     */
    private void initViews() {
        setupToolbarWithConfig(com.dorlalor.im.R.id.toolbar, new DefaultTitleBarBuilder());
        TextView titleBar = getToolbar().findViewById(R.id.tv_toolbar_title);
        titleBar.setText(R.string.group_blocked_users);
        editButton = (TextView) findView(com.dorlalor.im.R.id.action_bar_right_clickable_textview);
        searchInput = findViewById(R.id.searchView);
        membersList = findViewById(R.id.rv);
        unblockContainer = findViewById(R.id.vg_unblock_users);
        searchContainer = findViewById(R.id.vg_search_blocked_users);
        updateEditButtonText();
        searchInput.setHint(R.string.group_blocked_users_search_hint);
        // Drawn as the RecyclerView background whenever the displayed list is empty, instead of a
        // separate empty-state view.
        emptyView = new LetterAvatarDrawable(getString(R.string.group_no_block_users), getResources().getDimensionPixelSize(R.dimen.dp_15),
                getResources().getColor(R.color.prompt_text), getResources().getColor(R.color.transparent));
        adapter = new BlockedUsersAdapter(this, displayedMembers, new SwipeManager(), new BlockedUsersAdapter.BlockedUserListener() {
            @Override
            public void onItemClick(int position) {
                // position indexes displayedMembers, so the dialog gets the item as currently
                // shown, including search results.
                BlockUserDialog dialog = new BlockUserDialog(GroupBlockedUsersActivity.this, displayedMembers.get(position), new BlockUserDialog.BlockUserListener() {
                    @Override
                    public void onViewUserInfo(BlockedMemberItem item) {
                        startActivityForResult(UsercardActivity.createIntent(GroupBlockedUsersActivity.this, item.getMember().getUserId(),
                                null, "none"), USERCARD_REQUEST_CODE);
                    }

                    @Override
                    public void onUnblock(BlockedMemberItem item) {
                        List<Integer> userIds = new ArrayList<>();
                        userIds.add(item.getMember().getUserId());
                        confirmUnblock(userIds);
                    }

                    @Override
                    public void onInvite(BlockedMemberItem item) {
                    }
                });
                dialog.show();
            }

            @Override
            public void onUnblock(int position) {
                List<Integer> userIds = new ArrayList<>(1);
                userIds.add(displayedMembers.get(position).getMember().getUserId());
                confirmUnblock(userIds);
            }
        });
        // Set once by hand because the data observer below is not registered yet and cannot react
        // to the initial state.
        membersList.setBackground(displayedMembers.isEmpty() ? emptyView : null);
        // Every kind of adapter notification re-evaluates the empty background and the search bar
        // visibility.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                updateEmptyState();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                updateEmptyState();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                updateEmptyState();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                updateEmptyState();
            }
        });
        membersList.setAdapter(adapter);
        membersList.setLayoutManager(new LinearLayoutManager(this));
        membersList.setItemAnimator(null);
    }

    /**
     * Builds the "blocked by" label in three steps. It uses the "you" string when the blocker is
     * the current user, then the blocker's group display name, then any contact's display name. If
     * none of these match, it returns an empty string.
     */
    private String buildBlockedByText(int blockedBy) {
        // blockedBy is widened to long for this comparison with currentUid.
        if (blockedBy == currentUid) {
            return String.format(getString(R.string.group_blocked_by), getString(R.string.group_you));
        } else {
            if (team.getMembers() != null) {
                // The members map is keyed by Long, so the int must be cast. A boxed Integer key
                // would never equal a Long key and the lookup would miss.
                IMTeamMember iMTeamMember = team.getMembers().get((long) blockedBy);
                if (iMTeamMember != null) {
                    return String.format(getString(R.string.group_blocked_by), iMTeamMember.getShowName());
                }
            }
            ContactBean contact = ContactManager.getInstance(currentUid).getAnyContact(blockedBy);
            if (contact != null) {
                return String.format(getString(R.string.group_blocked_by), contact.getDisplayName());
            }
        }
        return "";
    }

    private void setupListeners() {
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Cancels the previously scheduled search so that only the latest text is
                // searched, once typing stops.
                searchHandler.removeMessages(ACTION_BLOCK);
                Message msg = new Message();
                msg.what = ACTION_BLOCK;
                msg.obj = s.toString().trim();
                searchHandler.sendMessageDelayed(msg, SEARCH_DELAY_MS);
            }
        });
        editButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // Edit mode cannot be entered when nothing is shown, including when a search
                // returned no rows.
                if (displayedMembers.isEmpty()) {
                    PopTipUtils.showShortToastRes(R.string.group_non_block_user_edit);
                    return;
                }
                if (editMode == ACTION_NONE) {
                    editMode = ACTION_BLOCK;
                } else {
                    editMode = ACTION_NONE;
                }
                updateEditMode();
            }
        });
        unblockContainer.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // The selected map is keyed by user id, matching how markSelectedMembers and the
                // search callback look entries up.
                if (adapter.getSelectedUsers().size() == 0) {
                    PopTipUtils.showShortToastRes(R.string.group_block_user_non_empty);
                    return;
                }
                List<Integer> userIds = new ArrayList<>();
                Iterator<Map.Entry<Integer, BlockedMemberItem>> it = adapter.getSelectedUsers().entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<Integer, BlockedMemberItem> item = it.next();
                    userIds.add(item.getValue().getMember().getUserId());
                }
                confirmUnblock(userIds);
            }
        });
        findViewById(R.id.vg_add_blocked_users).setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // The list always contains the current user. For a non-owner it also contains
                // every member whose type is Manager or above. It is passed to the member list
                // screen together with operation 3.
                List<Integer> members = new ArrayList<>();
                members.add((int) currentUid);
                if (!TeamUtils.isTeamOwner(currentUid, team) && team.getMembers() != null) {
                    Iterator<Map.Entry<Long, IMTeamMember>> it = team.getMembers().entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry<Long, IMTeamMember> item = it.next();
                        if (item.getValue().getMemberType() >= TeamMemberType.Manager.getValue()) {
                            members.add((int) item.getValue().getUid());
                        }
                    }
                }
                Intent intent = GroupMemberListActivity.createOperateIntent(GroupBlockedUsersActivity.this,
                        team.getId(), 3, members);
                startActivityForResult(intent, ADD_MEMBERS_REQUEST_CODE);
            }
        });
    }

    /**
     * Re-applies selection flags from the adapter's selected map onto the given items, but only in
     * edit mode with a non-empty selection. Items absent from the map keep whatever flag they
     * already had.
     */
    private void markSelectedMembers(List<BlockedMemberItem> members) {
        if (members == null || members.isEmpty()) {
            return;
        }
        Map<Integer, BlockedMemberItem> selected = adapter.getSelectedUsers();
        if (adapter.isEditMode() && !selected.isEmpty()) {
            for (BlockedMemberItem member : members) {
                if (selected.get(member.getMember().getUserId()) != null) {
                    member.setSelected(true);
                }
            }
        }
    }

    /**
     * Runs on the main thread from the handler. An empty key restores the master list
     * synchronously without a request. Any other key sends a server search whose results replace
     * the displayed rows.
     */
    private void searchBlockedUsers(String key) {
        if (TextUtils.isEmpty(key)) {
            searching = false;
            displayedMembers.clear();
            displayedMembers.addAll(allBlockedMembers);
            // Items in the master list may not carry flags for selections made on search results,
            // so flags are copied back from the adapter's map.
            markSelectedMembers(displayedMembers);
            adapter.notifyDataSetChanged();
            return;
        }
        searching = true;
        TcpReqObserver<ListBlockedGroupMembersResp> observer = new TcpReqObserver<ListBlockedGroupMembersResp>(false) {
            @Override
            public void onSuccess(ListBlockedGroupMembersResp pb) {
                if (pb == null) {
                    LogUtils.error(TAG, "searchBlockedUsers onSuccess: error resp == null");
                    return;
                }
                if (OverlayPermissionHelper.isActivityFinishedOrDestroyed(GroupBlockedUsersActivity.this)) {
                    LogUtils.error(TAG, "searchBlockedUsers onSuccess: error activity finished");
                    return;
                }
                // Drops stale replies. For example, results for "ab" arriving after the user has
                // typed "abc" or cleared the box are ignored because the key no longer matches the
                // input.
                if (!searching || !key.equals(searchInput.getText().toString().trim())) {
                    return;
                }
                // Search results are new item objects, not the master list's objects. Selection
                // therefore survives between views only through the adapter's map keyed by user
                // id.
                displayedMembers.clear();
                Map<Integer, BlockedMemberItem> selectd = adapter.getSelectedUsers();
                for (BlockedGroupMember member : pb.getBlockedGroupMembersList()) {
                    BlockedMemberItem blockedMemberItem = new BlockedMemberItem(currentUid, member);
                    if (adapter.isEditMode() && selectd.get(member.getUserId()) != null) {
                        blockedMemberItem.setSelected(true);
                    }
                    blockedMemberItem.setNoteName(buildBlockedByText(member.getBlockedBy()));
                    displayedMembers.add(blockedMemberItem);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public ListBlockedGroupMembersResp parseFromPB(Packet pb) throws InvalidProtocolBufferException {
                ListBlockedGroupMembersResp resp = null;
                try {
                    resp = ListBlockedGroupMembersResp.parseFrom(pb.getContent());
                } catch (InvalidProtocolBufferException e) {
                    LogUtils.error(TAG, "searchBlockedUsers parseFromPB: error " + e.getMessage());
                }
                return resp;
            }

            @Override
            public void onError(int code, Packet pb) {
                // Search failures are only logged, so the displayed list keeps its previous rows.
                String text = TeamUtils.getErrorText(Error.valueOf(pb.getCmd()));
                LogUtils.error(TAG, "getBlockedUsers error " + code + " " + text);
            }

            @Override
            public void onException(Throwable error, boolean isNetworkError) {
                String text = error.getLocalizedMessage();
                LogUtils.error(TAG, "getBlockedUsers onException error " + text);
            }
        };
        ReqManager.getInstance(currentUid).searchBlockedGroupMembers(groupId, key, observer);
    }

    /**
     * A non-cancelable dialog in which only the right button sends the unblock request. The uids
     * list is captured by the listener until then.
     */
    private void confirmUnblock(List<Integer> uids) {
        new CommonDialog.Builder(this)
                .setMessageText(getString(R.string.group_unblock_user_tip))
                .setRightButtonAction(R.string.group_unblock, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        unblockUsers(uids);
                    }
                })
                .setMessageTextColor(getResources().getColor(R.color.negative))
                .setLeftButtonRes(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * Leaving edit mode clears selection flags in both lists, because after a search they can hold
     * different objects for the same user. It also hides the bulk unblock bar.
     */
    private void updateEditMode() {
        if (editMode == ACTION_NONE) {
            adapter.setEditMode(false);
            for (BlockedMemberItem item : allBlockedMembers) {
                item.setSelected(false);
            }
            for (BlockedMemberItem item : displayedMembers) {
                item.setSelected(false);
            }
            unblockContainer.setVisibility(View.GONE);
        } else {
            adapter.setEditMode(true);
            unblockContainer.setVisibility(View.VISIBLE);
        }
        updateEditButtonText();
    }

    /**
     * Sends one request for all uids. The group id is parsed from the team's string id. On
     * success, local lists are updated instead of being reloaded from the server.
     */
    private void unblockUsers(List<Integer> uids) {
        if (uids.isEmpty()) {
            LogUtils.error(TAG, "unBlockUsers: error uids.isEmpty()");
            return;
        }
        ReqManager.getInstance(currentUid).unblockGroupMembers(Integer.parseInt(team.getId()), uids, new TcpReqObserver(true) {
            @Override
            public void onSuccess(Object pb) {
                PopTipUtils.showShortToastRes(R.string.group_operate_success);
                // For each uid, only the first matching row is removed from each list. A uid
                // missing from the current search results is still removed from the master list.
                Iterator<Integer> it = uids.iterator();
                while (it.hasNext()) {
                    Integer uid = it.next();
                    for (int i = 0; i < displayedMembers.size(); i++) {
                        if (displayedMembers.get(i).getMember().getUserId() == uid) {
                            displayedMembers.remove(i);
                            break;
                        }
                    }
                    for (int i = 0; i < allBlockedMembers.size(); i++) {
                        if (allBlockedMembers.get(i).getMember().getUserId() == uid) {
                            allBlockedMembers.remove(i);
                            break;
                        }
                    }
                }
                // Leaving edit mode after any successful unblock, even a single-row one, also
                // clears the remaining selection flags.
                editMode = ACTION_NONE;
                updateEditMode();
            }

            @Override
            public Object parseFromPB(Packet pb) throws InvalidProtocolBufferException {
                return null;
            }

            @Override
            public void onError(int code, Packet pb) {
                // Unlike load and search failures, unblock failures are shown to the user as a
                // toast as well as logged.
                String text = TeamUtils.getErrorText(Error.valueOf(pb.getCmd()));
                LogUtils.error(TAG, "unBlockUsers error " + code + " " + text);
                PopTipUtils.showShortToast(text, true);
            }

            @Override
            public void onException(Throwable error, boolean isNetworkError) {
                String text = error.getLocalizedMessage();
                LogUtils.error(TAG, "unBlockUsers onException error " + text);
                PopTipUtils.showShortToast(TeamUtils.getErrorMessageForThrowable(GroupBlockedUsersActivity.this, error), true);
            }
        });
    }

    private void updateEditButtonText() {
        if (editMode == ACTION_NONE) {
            editButton.setText(R.string.common_edit);
        } else {
            editButton.setText(R.string.str_done);
        }
    }

    /**
     * The search bar appears only once 10 or more rows are shown. While searching it stays as it
     * is, so 12 loaded rows narrowed to 2 results keep the bar visible. Hiding the bar also hides
     * the keyboard.
     */
    private void updateEmptyState() {
        membersList.setBackground(displayedMembers.isEmpty() ? emptyView : null);
        if (searching) {
            return;
        }
        if (adapter.getItemCount() >= 10) {
            searchContainer.setVisibility(View.VISIBLE);
        } else {
            searchContainer.setVisibility(View.GONE);
            hideSoftKeyboard();
        }
    }

    /**
     * Appends one page to the master list and, unless searching, to the displayed list. A full
     * page then requests the next page with the cursor the response returned. For example, 450
     * blocked members arrive as pages of 200, 200 and 50, and the short third page stops the
     * chain. With exactly 400, a third request returns zero entries and stops.
     */
    private void loadBlockedUsers(long pageId) {
        TcpReqObserver<ListBlockedGroupMembersResp> observer = new TcpReqObserver<ListBlockedGroupMembersResp>(false) {
            @Override
            public void onSuccess(ListBlockedGroupMembersResp pb) {
                if (pb == null) {
                    LogUtils.error(TAG, "getBlockedUsers onSuccess: error resp == null");
                    return;
                }
                // The start index is captured before appending, so the range insert covers exactly
                // the new rows.
                int itemStartCount = displayedMembers.size();
                int userNum = pb.getBlockedGroupMembersList().size();
                // Capacity is kept at least 1 for an empty page.
                List<BlockedMemberItem> newItems = new ArrayList<>(userNum > 0 ? userNum : 1);
                for (BlockedGroupMember member : pb.getBlockedGroupMembersList()) {
                    BlockedMemberItem blockedMemberItem = new BlockedMemberItem(currentUid, member);
                    blockedMemberItem.setNoteName(buildBlockedByText(member.getBlockedBy()));
                    newItems.add(blockedMemberItem);
                    allBlockedMembers.add(blockedMemberItem);
                }
                // Pages received during a search go only to the master list. They appear when the
                // query is cleared and searchBlockedUsers copies the master list back.
                if (userNum > 0 && !searching) {
                    displayedMembers.addAll(newItems);
                    adapter.notifyItemRangeInserted(itemStartCount, userNum);
                }
                nextPageId = pb.getNextPageId();
                // a full page means there may be more to fetch
                if (pb.getBlockedGroupMembersList().size() >= PAGE_SIZE) {
                    loadBlockedUsers(pb.getNextPageId());
                }
            }

            @Override
            public ListBlockedGroupMembersResp parseFromPB(Packet pb) throws InvalidProtocolBufferException {
                ListBlockedGroupMembersResp resp = null;
                try {
                    resp = ListBlockedGroupMembersResp.parseFrom(pb.getContent());
                } catch (InvalidProtocolBufferException e) {
                    LogUtils.error(TAG, "getBlockedUsers parseFromPB: error " + e.getMessage());
                }
                return resp;
            }

            @Override
            public void onError(int code, Packet pb) {
                // Load failures are only logged, and paging stops at the failed page.
                String text = TeamUtils.getErrorText(Error.valueOf(pb.getCmd()));
                LogUtils.error(TAG, "getBlockedUsers error " + code + " " + text);
            }

            @Override
            public void onException(Throwable error, boolean isNetworkError) {
                String text = error.getLocalizedMessage();
                LogUtils.error(TAG, "getBlockedUsers onException error " + text);
            }
        };
        ReqManager.getInstance(currentUid).listBlockedGroupMembers(groupId, pageId, PAGE_SIZE, observer);
    }

    /**
     * The group id is stored as an int extra and read back by readGroupFromIntent.
     */
    public static Intent getStartIntent(@NonNull Context context, int groupID) {
        Intent intent = new Intent(context, GroupBlockedUsersActivity.class);
        intent.putExtra(EXTRA_GROUP_ID, groupID);
        return intent;
    }

    /**
     * Returns true only when the extra holds a non-negative id and the group manager returns a
     * team. A missing extra defaults to -1, which leaves team null and yields false.
     */
    private boolean readGroupFromIntent() {
        Intent iIntent = getIntent();
        boolean getGroupSuccess = false;
        if (iIntent != null) {
            groupId = getIntent().getIntExtra(EXTRA_GROUP_ID, -1);
            if (groupId >= 0) {
                team = GroupManager.getInstance().getGroupWithOption(currentUid, groupId, true);
            }
            if (team != null) {
                getGroupSuccess = true;
            }
        }
        return getGroupSuccess;
    }

    /**
     * Appends the member chosen on the picker screen locally instead of reloading. A uid already
     * in the master list is ignored, and the new entry is built with the current user as blocker.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == ADD_MEMBERS_REQUEST_CODE && data != null) {
            int uid = data.getIntExtra("result_blocked_uid", -1);
            String userName = data.getStringExtra("result_blocked_name");
            if (uid != -1) {
                for (BlockedMemberItem item : allBlockedMembers) {
                    if (item.getMember().getUserId() == uid) {
                        return;
                    }
                }
                BlockedGroupMember member = BlockedGroupMember.newBuilder().setUserNick(userName).setUserId(uid)
                        .setGroupId(groupId).setBlockedBy((int) currentUid).build();
                BlockedMemberItem blockedMemberItem = new BlockedMemberItem(currentUid, member);
                blockedMemberItem.setNoteName(buildBlockedByText((int) currentUid));
                allBlockedMembers.add(blockedMemberItem);
                if (!searching) {
                    displayedMembers.add(blockedMemberItem);
                    // The previous last row is re-bound together with inserting the new one. For
                    // example, with 3 rows before, the size becomes 4, index 2 is notified as
                    // changed and index 3 as inserted.
                    if (displayedMembers.size() > 1) {
                        adapter.notifyItemRangeChanged(displayedMembers.size() - 2, 1);
                    }
                    adapter.notifyItemInserted(displayedMembers.size() - 1);
                }
            }
        }
    }

    /**
     * The order matters. Views exist before listeners reference them, and both exist before the
     * first load, whose callback notifies the adapter. If the group cannot be read, only a message
     * dialog is shown and no views are initialised.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_blocked_users);
        if (readGroupFromIntent()) {
            initViews();
            setupListeners();
            loadBlockedUsers(nextPageId);
        } else {
            GroupUtils.buildMessageDialog(GroupBlockedUsersActivity.this, getString(R.string.group_data_error), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            }).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a pending debounced search so it cannot run after destruction. This works
        // alongside the finished-state check in handleMessage.
        searchHandler.removeMessages(ACTION_BLOCK);
    }
}
