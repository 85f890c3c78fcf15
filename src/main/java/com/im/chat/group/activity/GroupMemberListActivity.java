/*
 * Shows a group's members in a list and, according to the operate mode in the launching intent,
 * opens profiles (0), transfers ownership (1), picks an admin (2), blocks a user (3) or picks an
 * exception user (4). initData resolves the team and either pages members through
 * GroupMemberLoader or builds the whole list from the team's member map; both paths end in
 * onMemberListLoaded, which builds the adapter, subscribes to group events and sets
 * memberInitSucc. displayMembers backs the adapter and is filled from allMembers by search and
 * event handlers through refreshList. Background tasks are tracked in pendingTasks and cancelled
 * in finish and onDestroy, and results go back to the caller through setResult.
 */
package com.im.chat.group.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.util.Pair;
import android.util.SparseArray;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenix.CallbackUtils;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.NetworkUtils;
import com.zenlenix.utils.PopTipUtils;
import com.zenlenix.utils.TaskRunner.TaskCallback;
import com.google.protobuf.InvalidProtocolBufferException;
import com.im.R;
import com.im.chat.group.GroupPermissionManager;
import com.im.chat.group.adapter.GroupMemberAdapter2;
import com.im.chat.group.constant.TeamMemberType;
import com.im.chat.group.model.GroupMemberPerLocal;
import com.im.chat.group.model.GroupPushBean;
import com.im.chat.group.model.GroupTransferOwnership;
import com.im.chat.group.model.IMTeam;
import com.im.chat.group.model.IMTeamMember;
import com.im.chat.group.model.MemberItemModel;
import com.im.chat.group.ui.GroupDeleteMemberDialog;
import com.im.chat.group.ui.LetterAvatarDrawable;
import com.im.chat.group.ui.MemberLongPressDialog;
import com.im.chat.group.util.GroupLogUtil;
import com.im.chat.group.util.GroupMemberUtils;
import com.im.chat.group.util.GroupPermissionUtils;
import com.im.chat.group.util.GroupUtils;
import com.im.chat.group.util.TeamUtils;
import com.im.chat.message.imMsgCenter.EventManage.AppEventPoster;
import com.im.chat.typing.BaseTypingData;
import com.im.chat.typing.TypingManager;
import com.im.chat.typing.TypingObserver;
import com.im.common.activity.DefaultTitleBarBuilder;
import com.im.common.dialog.CommonDialog;
import com.im.common.network.tcp.ReqManager;
import com.im.common.network.tcp.TcpReqObserver;
import com.im.common.pbManageCenter.Packet;
import com.im.common.util.ClickableSpanFormatter;
import com.im.common.util.OverlayPermissionHelper;
import com.im.common.view.MRecyclerView;
import com.im.common.view.MRefreshPullView;
import com.im.common.widget.SwipeManager;
import com.im.contact.ContactManager;
import com.im.contact.GroupManager;
import com.im.contact.LastSeenManager;
import com.im.contact.model.ContactBean;
import com.im.contact.ui.UsercardNavigator;
import com.im.main.CurrentUser;
import com.im.setting.manager.SettingManager;
import com.util.DialogListeners;

import im.UserLastSeen;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class GroupMemberListActivity extends GroupBaseActivity {
    /**
     * Intent extra keys, written only by the two static intent builders below and read back in
     * initData.
     */
    private static final String EXTRA_TEAM_ID = "teamid";
    private static final String EXTRA_OPERATE = "operate";
    private static final String EXTRA_NO_INCLUDE_UIDS = "no_include_uids";
    private static final String EXTRA_UID_LASTSEEN_MAP = "uid_lastseen_map";
    private static final String EXTRA_SELF_MEMBER = "self_member";

    /**
     * Result extra keys set just before finish(), either after picking an admin (list of one uid)
     * or after blocking a user (uid and display name).
     */
    public static final String RESULT_NEW_MANAGER_LIST = "result_new_manager_list";
    public static final String RESULT_BLOCKED_UID = "result_blocked_uid";
    public static final String RESULT_BLOCKED_NAME = "result_blocked_name";
    private MRefreshPullView refreshView;
    private Dialog operateDialog;
    private SwipeManager selectionModel;
    private EditText searchView;
    /**
     * Background tasks keyed by their own hashCode(); each task's finish callback removes its own
     * entry, and cancelAllTasks cancels whatever is left.
     */
    private final Map<Integer, TaskCallback> pendingTasks = new HashMap<>();
    private String groupId;
    /**
     * Group type copied from the team in initData; it is passed to the local search task.
     */
    private int groupType;
    /**
     * Numeric form of groupId, parsed once in initData and compared against the group id carried
     * by incoming events.
     */
    private int groupIdInt;
    // 0: view members, 1: transfer ownership, 2: pick admin, 3: add blocked user, 4: add exception
    private int operate;
    /**
     * True when GroupMemberUtils.isNormalGroupType accepts the team: the full list is then built
     * locally and patched by push events. When false, members arrive page by page from
     * memberLoader, load-more is enabled, and most push handlers return without changing the list.
     */
    private boolean sortByClient;

    private IMTeam team;

    private LastSeenManager.RefreshListener lastSeenListener;

    /**
     * One tag for all nine event subscriptions, so onDestroy can unsubscribe each of them with the
     * same key.
     */
    private static final String observerTag = EventBus.makeKey(GroupMemberListActivity.class, "registerEventObserver");

    /**
     * The current user's own member record; it may arrive as an intent extra and is replaced when
     * the list build finds self, and again whenever refreshList is handed a member.
     */
    private IMTeamMember selfMember;
    /**
     * User ids from the launching intent that must not appear in the list; the local build checks
     * both a member's uid and its real user id against it.
     */
    private final HashSet<Integer> excludedUids = new HashSet<>();

    /**
     * The complete set of loaded members; displayMembers is the same instance handed to the
     * adapter, so after setup it is only cleared and refilled, never reassigned.
     */
    private List<MemberItemModel> allMembers;
    private List<MemberItemModel> displayMembers;
    private GroupMemberAdapter2 memberAdapter;
    private LetterAvatarDrawable emptyDrawable;
    private RecyclerView recyclerView;
    /**
     * Maps the int-cast member uid to its row model; the typing and member-update helpers use it
     * to find rows without scanning the list.
     */
    private SparseArray<MemberItemModel> memberMap;

    /**
     * Row whose user card was last opened; onActivityResult and the delayed last-seen check both
     * read it, and -1 means no row yet.
     */
    private int pendingPosition = -1;
    private final long selfUid = CurrentUser.getUserId();
    private TypingObserver typingListener;
    private static final String TAG = "GroupMemberListActivity";
    private static final int REQUEST_USER_OPERATE = 101;
    private static final int REQUEST_EXCEPTION = 102;
    private static final int REQUEST_MANAGER = 103;
    /**
     * Set once a specific result intent has been stored, so that finish() does not replace it with
     * a bare RESULT_OK.
     */
    private boolean resultSet;

    /**
     * The uid list is stored as a Serializable extra, so the caller must pass a serializable List
     * implementation or the cast throws ClassCastException.
     */
    public static Intent createOperateIntent(Context context, String teamId, int operate, List<Integer> noInclude) {
        Intent intent = new Intent(context, GroupMemberListActivity.class);
        intent.putExtra(EXTRA_TEAM_ID, teamId);
        intent.putExtra(EXTRA_OPERATE, operate);
        intent.putExtra(EXTRA_NO_INCLUDE_UIDS, (Serializable) noInclude);
        return intent;
    }

    /**
     * No operate extra is written here, so the list opens in mode 0 (view members); the last-seen
     * map is applied to rows only on the local build path.
     */
    public static Intent createLastSeenIntent(Context context, String teamId, Map<Integer, UserLastSeen> uidLastSeenMap, IMTeamMember selfMember) {
        Intent intent = new Intent(context, GroupMemberListActivity.class);
        intent.putExtra(EXTRA_TEAM_ID, teamId);
        intent.putExtra(EXTRA_UID_LASTSEEN_MAP, (Serializable) uidLastSeenMap);
        intent.putExtra(EXTRA_SELF_MEMBER, selfMember);
        return intent;
    }

    private GroupMemberLoader memberLoader;

    /**
     * Becomes true only after the adapter and listeners exist; every push handler checks it first,
     * because before then the lists, map and adapter may still be null.
     */
    private volatile boolean memberInitSucc;

    /**
     * When initData returns true the load is already under way; otherwise an error dialog is shown
     * whose button finishes the activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_edit_admin);
        setupToolbarWithConfig(com.dorlalor.im.R.id.toolbar, new DefaultTitleBarBuilder());
        TextView title = getToolbar().findViewById(R.id.tv_toolbar_title);
        title.setText(R.string.group_member);
        if (initData()) {
            return;
        }
        GroupUtils.buildMessageDialog(this, getString(R.string.group_data_error), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        }).show();
    }

    /**
     * Returns false for missing extras, an empty group id or a team unknown to GroupManager; a
     * non-numeric id makes the parse calls throw NumberFormatException instead.
     */
    private boolean initData() {
        if (getIntent() == null || getIntent().getExtras() == null) {
            LogUtils.error(TAG, "initData: error getIntent() == null || getIntent().getExtras() == null");
            return false;
        }
        Bundle extras = getIntent().getExtras();
        groupId = extras.getString(EXTRA_TEAM_ID);
        if (TextUtils.isEmpty(groupId)) {
            return false;
        }
        // Mode defaults to 0, the plain member view, when the extra is absent.
        operate = extras.getInt(EXTRA_OPERATE, 0);
        List<Integer> includes = (List<Integer>) extras.getSerializable(EXTRA_NO_INCLUDE_UIDS);
        if (includes != null) {
            excludedUids.addAll(includes);
        }
        team = GroupManager.getInstance().getGroupWithOption(selfUid, Long.parseLong(groupId), true);
        if (team == null) {
            LogUtils.error(TAG, "initData: error imTeam == null, groupId: " + groupId);
            return false;
        }

        // The id must also fit in an int; a value that Long.parseLong accepted can still fail
        // here.
        groupIdInt = Integer.parseInt(groupId);

        sortByClient = GroupMemberUtils.isNormalGroupType(team);
        groupType = team.getGroupType();
        memberLoader = new GroupMemberLoader(selfUid, this, groupIdInt);
        memberLoader.setTeam(team);
        Map<Integer, UserLastSeen> lastSeenMap = (Map<Integer, UserLastSeen>) extras.getSerializable(EXTRA_UID_LASTSEEN_MAP);
        selfMember = (IMTeamMember) extras.getSerializable(EXTRA_SELF_MEMBER);
        // Server-sorted groups ask the loader for a page first; if that request fails the code
        // falls back to building the list from the team's cached member map.
        if (!sortByClient) {
            memberLoader.loadMemberNextPage(operate == 0, operate == 0, true, isAdminOnly(),
                new CallbackUtils.PairCallback<IMTeam, List<IMTeamMember>>() {
                    @Override
                    public void onError(int errCode, String msg) {
                        initMemberList(lastSeenMap);
                    }
                    @Override
                    public void onResult2(IMTeam imTeam, List<IMTeamMember> imTeamMembers) {
                        updateMemberListByPage(true, imTeamMembers);
                    }
                });
        } else {
            initMemberList(lastSeenMap);
        }
        return true;
    }

    /**
     * Group type 0 builds the list synchronously on the calling thread; every other type builds it
     * in a background TaskCallback behind a wait dialog, with the result delivered on the main
     * thread. A null result (activity gone or self not found) leaves the screen without a list.
     */
    private void initMemberList(Map<Integer, UserLastSeen> lastSeenMap) {
        if (team.getGroupType() == 0) {
            final List<MemberItemModel> tmp = buildMemberList(lastSeenMap);
            if (tmp == null) {
                return;
            }
            onMemberListLoaded(true, tmp);
        } else {
            final TaskCallback task = new TaskCallback(null) {
                @Override
                public Object run(Object input) throws InterruptedException {
                    return buildMemberList(lastSeenMap);
                }
                @Override
                public void onResult(Object result) {
                    final List<MemberItemModel> models = (List<MemberItemModel>) result;
                    // The activity may have closed while the task ran, so UI work stops here
                    // before touching dialogs or the adapter.
                    if (OverlayPermissionHelper.isActivityFinishedOrDestroyed(GroupMemberListActivity.this)) {
                        return;
                    }
                    GroupMemberListActivity.this.dismissWaitDialogAsync();
                    if (models == null) {
                        return;
                    }
                    onMemberListLoaded(true, models);
                }
                @Override
                public void onInterrupted(Object reason) {
                    LogUtils.error(TAG, "initMemberList onInterrupted: error " + reason);
                    // The interruption callback is not guaranteed to run on the main thread, so
                    // the error dialog is posted there.
                    ApplicationUtil.runOnMain(() -> showErrorAndExit());
                }
                @Override
                public void onFinish() {
                    // Inside the anonymous task, hashCode() is the task's own, which matches the
                    // key used when the task was put into pendingTasks.
                    pendingTasks.remove(hashCode());
                }
                private void showErrorAndExit() {
                    dismissWaitDialogAsync();
                    GroupUtils.buildMessageDialog(GroupMemberListActivity.this,
                        getString(R.string.group_data_error), (dialog, which) -> {
                            dialog.dismiss();
                            GroupMemberListActivity.this.finish();
                        }).show();
                }
            };
            task.setTag(GroupManager.PAGE_DATA_ACTION_TAG);
            task.setMainResult(true);
            // The task is registered before start() so that its onFinish removal always finds the
            // entry.
            pendingTasks.put(task.hashCode(), task);
            showWaitDialogAsync();
            task.start();
        }
    }

    /**
     * On the first load both lists are fresh copies of the same models; later pages are appended
     * to both. If self is still unknown an error dialog is shown and setup stops, so
     * memberInitSucc stays false and event handlers ignore pushes.
     */
    private void onMemberListLoaded(boolean fromCreate, List<MemberItemModel> models) {
        if (fromCreate) {
            displayMembers = new ArrayList<>(models.size());
            displayMembers.addAll(models);
            allMembers = new ArrayList<>(models.size());
            allMembers.addAll(displayMembers);
            if (selfMember == null) {
                LogUtils.error(TAG, "initMemberListAfter: error selfMember == null, groupId: " + groupIdInt);
                GroupUtils.buildMessageDialog(this, getString(R.string.group_data_error), (dialog, which) -> onDataErrorConfirm(dialog, which)).show();
                return;
            }
            setupAdapter();
            registerListeners();
            memberInitSucc = true;
        } else {
            displayMembers.addAll(models);
            allMembers.addAll(models);
        }
    }

    /**
     * Walks the team's member map, holding self aside and skipping excluded ids, members with user
     * type 1 in modes 1 and 2, and hidden members. It then sorts, and inserts self at index 0
     * unless self is excluded or hidden. Example: members self, A (excluded) and B in mode 0 give
     * [self, B]. Returns null if the activity finishes mid-loop or self is never found.
     */
    private List<MemberItemModel> buildMemberList(Map<Integer, UserLastSeen> lastSeenMap) {
        // An empty member map gets an initial capacity of 16 instead of 0.
        final List<MemberItemModel> tmp = new ArrayList<>(team.getMembers().size() > 0 ? team.getMembers().size() : 16);
        memberMap = new SparseArray<>(tmp.size());
        MemberItemModel selfModel = null;
        // In anonymous groups the current user's row carries the team's self uid rather than the
        // account uid, so self is matched with that value.
        final long _selfUid = team.isAnonymous() ? team.getSelfUid() : selfUid;
        for (Map.Entry<Long, IMTeamMember> next : team.getMembers().entrySet()) {
            // This loop can run on a background thread, so it bails out as soon as the activity
            // has finished.
            if (OverlayPermissionHelper.isActivityFinishedOrDestroyed(GroupMemberListActivity.this)) {
                return null;
            }
            final IMTeamMember item = next.getValue();
            if (item.getUid() == _selfUid) {
                selfMember = item;
                selfModel = new MemberItemModel(selfMember);
                continue;
            }
            // The set holds Integer values, so the member uid is cast to int before the lookup to
            // match them.
            if (excludedUids.contains((int) item.getUid()) || excludedUids.contains(item.getRealUserId())) {
                continue;
            }
            if ((operate == 1 || operate == 2) && item.getUserType() == 1) {
                continue;
            }
            if (isHiddenMember(item)) {
                continue;
            }

            final MemberItemModel model = new MemberItemModel(item);
            tmp.add(model);
            memberMap.put((int) item.getUid(), model);
            // Last-seen data is applied only in non-anonymous groups and only when the caller
            // passed a non-empty map.
            if (!team.isAnonymous() && lastSeenMap != null && !lastSeenMap.isEmpty()) {
                final UserLastSeen lastSeen = lastSeenMap.get((int) item.getUid());
                if (lastSeen != null) {
                    model.updateUserLastSeen(lastSeen);
                }
            }
        }
        // Without a self row neither the adapter nor the permission checks can work, so the build
        // fails with a toast and returns null.
        if (selfModel == null) {
            LogUtils.error(TAG, "initMemberListInner: error selfModel == null, selfUid: " + _selfUid
                + ", members size: " + (team.getMembers() != null ? team.getMembers().size() : null));
            PopTipUtils.showShortToastRes(R.string.common_data_error);
            return null;
        }
        if (sortByClient) {
            TeamUtils.sortMemberList(selfUid, tmp, team.isAnonymous());
        }
        // In transfer-ownership mode, rows are re-sorted by role after the optional client sort.
        if (operate == 1) {
            TeamUtils.sortMembersByRole(tmp, sortByClient);
        }
        // Self is inserted after sorting so it always stays at the top, whatever order the sorters
        // produce.
        if (!excludedUids.contains((int) _selfUid) && !isHiddenMember(selfMember)) {
            tmp.add(0, selfModel);
            memberMap.put((int) selfMember.getUid(), selfModel);
        }
        return tmp;
    }

    /**
     * Subscribes eventListener to nine group event names under observerTag; onDestroy unsubscribes
     * exactly the same nine. The last-seen listener repaints every row when the connection state
     * changes, except in anonymous groups.
     */
    private void registerListeners() {
        EventBus.getInstance().subscribe("GROUP-PUSH-OTHER-ADDED",
            observerTag, false, eventListener);
        EventBus.getInstance().subscribe("GROUP-UPDATE-MEMBER",
            observerTag, false, eventListener);
        EventBus.getInstance().subscribe("GROUP-PUSH-LEAVED",
            observerTag, false, eventListener);
        EventBus.getInstance().subscribe("GROUP-PUSH-JOINED",
            observerTag, false, eventListener);
        EventBus.getInstance().subscribe("GROUP-PUSH-OTHER-LEAVED",
            observerTag, false, eventListener);
        EventBus.getInstance().subscribe("GROUP-REMOVE-MEMBER-MANUALLY",
            observerTag, false, eventListener);
        EventBus.getInstance().subscribe("GROUP-TRANSFER-OWNER-SHIP-MANUALLY",
            observerTag, false, eventListener);
        EventBus.getInstance().subscribe("GROUP-MEMBER-OFF-ON-LINE",
            observerTag, false, eventListener);
        EventBus.getInstance().subscribe("GROUP-MY-PERMISSION-UPDATED",
            observerTag, false, eventListener);
        lastSeenListener = new LastSeenManager.RefreshListener() {
            @Override
            public void onRefresh() {

            }
            @Override
            public void onConnectionChanged(boolean connected) {
                if (team != null && team.isAnonymous()) {
                    return;
                }
                // The connection callback may arrive off the main thread, so the repaint is posted
                // to the UI thread.
                runOnUiThread(this::notifyLastSeenChanged);
            }
            private void notifyLastSeenChanged() {
                // RecyclerView throws IllegalStateException if notified while computing a layout,
                // so the repaint is skipped then; the non-null payload asks for a partial rebind
                // of each row.
                if (recyclerView != null && !recyclerView.isComputingLayout()) {
                    memberAdapter.notifyItemRangeChanged(0, memberAdapter.getItemCount(), new Object());
                }
            }
        };
        LastSeenManager.getInstance(selfUid).addRefreshLastSeenListener(lastSeenListener);
    }

    /**
     * Called only after onMemberListLoaded has confirmed selfMember, which both adapter
     * constructors read. Modes 3 and 4 retitle the toolbar and use the longer constructor with two
     * extra false flags; every other mode uses the shorter one.
     */
    private void setupAdapter() {
        if (operate == 3) {
            TextView title = getToolbar().findViewById(R.id.tv_toolbar_title);
            title.setText(R.string.group_add_blocked_users);
        } else if (operate == 4) {
            TextView title = getToolbar().findViewById(R.id.tv_toolbar_title);
            title.setText(R.string.group_add_exception);
        }

        selectionModel = new SwipeManager();

        if (operate != 3 &&
            operate != 4) {
            memberAdapter = new GroupMemberAdapter2(this, displayMembers, selfMember.getMemberType(),
                GroupMemberUtils.findUidOfSelf(selfUid, Integer.parseInt(team.getId())),
                operate == 0, selectionModel, team.isAnonymous(),
                team.isPartialAnonymous(), Integer.parseInt(team.getId()));
        } else {
            memberAdapter = new GroupMemberAdapter2(this, displayMembers, selfMember.getMemberType(),
                GroupMemberUtils.findUidOfSelf(selfUid, Integer.parseInt(team.getId())),
                operate == 0, false, false, selectionModel, team.isAnonymous(),
                team.isPartialAnonymous(), Integer.parseInt(team.getId()));
        }
        memberAdapter.setItemClickListener(new GroupMemberAdapter2.OnMemberActionListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Rejects stale positions, for example a click delivered after the list shrank.
                if (position < 0 || position > displayMembers.size() - 1) {
                    LogUtils.error(TAG, "member item click error pos < 0 || pos > memberItemModelList.size() - 1");
                    return;
                }
                final MemberItemModel item = displayMembers.get(position);
                // The team's member map is re-checked, because the member may have left since the
                // row was built; a missing member gets a dialog and its row is dropped from both
                // lists.
                final IMTeamMember member = team.getMembers().get(item.getMember().getUid());
                if (member == null) {
                    LogUtils.error(TAG, "onItemClick: error member == null, uid: " + item.getMember().getUid());
                    showOperateFailDialog();
                    allMembers.remove(displayMembers.remove(position));
                    emptyDrawable.setText(getString(R.string.group_no_group_member));
                    memberAdapter.reloadPermissions();
                    return;
                }
                // The default branch handles mode 0 and any mode not listed below.
                switch (operate) {
                    default:
                        if (!GroupPermissionUtils.checkCanViewMember(selfUid, GroupMemberListActivity.this,
                            Integer.valueOf(groupId), (int) member.getUid(), item.getName())) {
                            return;
                        }
                        // Remembered so onActivityResult can update this row when the user card
                        // closes.
                        pendingPosition = position;
                        startActivityForResult(UsercardNavigator.createIntent(GroupMemberListActivity.this,
                            item.getMember().getUid(), groupId + "", "group"),
                            REQUEST_USER_OPERATE);
                        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
                        // Half a second after opening the card, the cached contact last-seen value
                        // is compared with the member's; only when the type or timestamp differs
                        // is the member updated and the row at pendingPosition rebound.
                        new Handler().postDelayed(new Runnable() {
                          @Override
                          public void run() {
                              final ContactBean contact = ContactManager.getInstance(selfUid).getContact(member.getUid());
                              if (contact != null) {
                                  final UserLastSeen seen = LastSeenManager.getInstance(selfUid).getFriendLastSeen((int) contact.getContactIdL());
                                  if (seen != null) {
                                      if (member.getLastSeen() != null && member.getLastSeen().getType() == seen.getType() &&
                                          member.getLastSeen().getLastSeenTimestamp() == seen.getLastSeenTimestamp()) {
                                          return;
                                      }
                                      member.setLastSeen(seen);
                                      item.updateByIMTeamMember(member);
                                      memberAdapter.notifyItemChanged(pendingPosition, new Object());
                                  }
                              }
                          }
                        }, 500);
                        break;
                    // Admin-pick mode opens the per-member permission screen; its result is
                    // handled under REQUEST_MANAGER in onActivityResult.
                    case 2:
                        hideKeyboard();
                        startActivityForResult(
                            GroupManagerPerActivity.newIntent(GroupMemberListActivity.this, item),
                            REQUEST_MANAGER);
                        break;
                    case 3:
                        showBlockUserDialog(displayMembers.get(position));
                        break;
                    case 4:
                        // This local groupIdInt shadows the field of the same name; it is parsed
                        // from the team's id.
                        int groupIdInt = Integer.valueOf(team.getId());
                        int outType = (int) displayMembers.get(position).getMember().getUid();
                        String userName = displayMembers.get(position).getName();
                        // In anonymous groups, permissions are looked up by the member's real user
                        // id; otherwise the displayed uid is used.
                        final int uidOfSelf = team.isAnonymous() ?
                            (int) displayMembers.get(position).getMember().getRealUserId() : outType;
                        final GroupMemberPerLocal.Permissions perm =
                            GroupPermissionManager.getInstance().getSingleMemberPermissions(selfUid,
                                groupIdInt, uidOfSelf);
                        hideKeyboard();
                        startActivityForResult(GroupAddExceptionUserActivity.createIntent(
                            GroupMemberListActivity.this, groupIdInt,
                            displayMembers.get(position).getMember().getLastSeen(),
                            perm, outType, userName), REQUEST_EXCEPTION);
                        break;
                    case 1:
                        // Transfer-ownership mode only asks for confirmation here; the request
                        // goes out from the dialog's OK button.
                        showTransferOwnerDialog(item);
                        break;
                }
            }

            @Override
            public void onKickOut(int pos) {
                boolean error = false;

                IMTeamMember selectedItem = null;
                if (displayMembers == null || pos < 0 || pos >= displayMembers.size()) {
                    LogUtils.error(TAG, "onKickOut error memberItemModelList == null || pos < 0 || pos >= memberItemModelList.size()");
                    error = true;
                } else {
                    selectedItem = displayMembers.get(pos).getMember();
                    if (selectedItem == null) {
                        error = true;
                    }
                }
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        hideKeyboard();
                    }
                });
                if (error) {
                    PopTipUtils.showShortToastRes(R.string.common_data_error);
                    return;
                }
                removeMember(selectedItem);
            }

            @Override
            public void onRemoveAdmin(int pos) {
                hideKeyboard();
                startActivity(GroupManagerPerActivity.newIntent(GroupMemberListActivity.this, displayMembers.get(pos)));
            }

            @Override
            public void onSetAdmin(int pos, boolean isViewPer) {
                if (isViewPer) {
                    hideKeyboard();
                    startActivity(GroupManagerPerActivity.newIntent(GroupMemberListActivity.this, displayMembers.get(pos)));
                } else {
                    removeAdmin(pos, (int) displayMembers.get(pos).getMember().getUid());
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
                if (operate != 0) {
                    return;
                }
                boolean error = false;
                boolean hadAdmin = false;
                boolean removeMember = false;
                IMTeamMember selectedItem = null;
                if (displayMembers == null || position < 0 || position >= displayMembers.size()) {
                    LogUtils.error(TAG, "onItemLongClick error memberItemModelList == null || pos < 0 || pos >= memberItemModelList.size()");
                    error = true;
                } else {
                    selectedItem = displayMembers.get(position).getMember();
                    if (selectedItem == null) {
                        error = true;
                    }
                }
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        hideKeyboard();
                    }
                });
                if (error) {
                    PopTipUtils.showShortToastRes(R.string.common_data_error);
                    return;
                }
                // Compares against the Manager value, so the flag is true only for admins, not for
                // the owner.
                hadAdmin = selectedItem.getMemberType() == TeamMemberType.Manager.getValue();
                removeMember = GroupPermissionUtils.canAdminMemberIn(selfUid, team, selfMember, selectedItem);
                final boolean managementEnabled = GroupPermissionUtils.canRemoveMemberOf(selfUid, selfMember, selectedItem);
                final int uid = (int) selectedItem.getUid();
                final boolean longClickingSelf = (selfMember.getUid() == selectedItem.getUid());
                if (longClickingSelf) {
                    return;
                }
                if (!removeMember && !managementEnabled) {
                    PopTipUtils.showShortToastRes(R.string.group_no_permission_operate);
                    return;
                }
                final IMTeamMember target = selectedItem;
                new MemberLongPressDialog(
                    GroupMemberListActivity.this,
                    displayMembers.get(position),
                    removeMember,
                    managementEnabled,
                    hadAdmin,
                    new MemberLongPressDialog.MemberLongPressListener() {
                        @Override
                        public void onProfileClicked() {
                            // The dialog's profile callback is wired to removeAdmin, which demotes
                            // the member at this position.
                            removeAdmin(position, uid);
                        }

                        @Override
                        public void onRemoveMember() {
                            removeMember(target);
                        }

                        @Override
                        public void onSetAdmin() {
                            hideKeyboard();
                            startActivity(GroupManagerPerActivity
                                .newIntent(GroupMemberListActivity.this, displayMembers.get(position)));
                        }
                    }
                ).show();
            }
        });

        // Pull-to-refresh is disabled; load-more is enabled only for server-paged lists, and the
        // search handler toggles it later.
        refreshView = findViewById(R.id.mr);
        refreshView.getRecyclerView().setAdapter(memberAdapter);
        refreshView.getRecyclerView().setLayoutManager(new LinearLayoutManager(this));
        refreshView.getRecyclerView().setBackgroundColor(getResources().getColor(R.color.transparent));
        refreshView.setAllowRefresh(false);
        refreshView.setAllowLoad(!sortByClient);
        refreshView.setLoadListener(new MRecyclerView.LoadListener() {
            @Override
            public void onRefresh() {

            }
            @Override
            public void onLoadMore() {
                // With no further pages the pull is reset at once with a toast, and no request is
                // made.
                if (!memberLoader.hasMore()) {
                    PopTipUtils.showToastRes(R.string.media_content_null, true);
                    refreshView.resetPullPosition();
                    return;
                }
                // Later pages are appended through updateMemberListByPage(false, ...), which adds
                // to both lists without rebuilding the map.
                memberLoader.loadMemberNextPage(false,
                    operate == 0, false,
                    isAdminOnly(), new CallbackUtils.PairCallback<IMTeam, List<IMTeamMember>>() {
                    @Override
                    public void onError(int errCode, String msg) {
                        if (OverlayPermissionHelper.isActivityFinishedOrDestroyed(GroupMemberListActivity.this)) {
                            return;
                        }
                        refreshView.resetPullPosition();
                    }
                    @Override
                    public void onResult2(IMTeam imTeam, List<IMTeamMember> imTeamMembers) {
                        if (OverlayPermissionHelper.isActivityFinishedOrDestroyed(GroupMemberListActivity.this)) {
                            return;
                        }
                        updateMemberListByPage(false, imTeamMembers);
                        refreshView.resetPullPosition();
                    }
                });
            }
        });
        recyclerView = refreshView.getRecyclerView();
        // With no item animator, payload updates and removals redraw rows without animation.
        recyclerView.setItemAnimator(null);
        // Drawn as the list background when there are no rows; refreshList switches its text
        // between the no-member and no-search-result strings.
        emptyDrawable = new LetterAvatarDrawable(getString(R.string.group_no_group_member),
            getResources().getDimensionPixelSize(R.dimen.dp_15),
            getResources().getColor(R.color.prompt_text),
            getResources().getColor(R.color.transparent));
        // AdapterDataObserver.onChanged fires only for notifyDataSetChanged, so the empty
        // background is updated only after full refreshes, not after item-level notifications.
        memberAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                recyclerView.setBackground(displayMembers != null && !displayMembers.isEmpty() ? null : emptyDrawable);
            }
        });

        searchView = findViewById(R.id.searchView);
        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Client-sorted lists and offline devices filter the local list; otherwise the
                // text goes to the loader's delayed server search.
                if (sortByClient || !NetworkUtils.isConnected()) {
                    searchLocal(editable.toString());
                    return;
                }
                memberLoader.searchMembersDelayed(editable.toString(),
                    new CallbackUtils.PairCallback<Boolean, List<MemberItemModel>>() {
                    @Override
                    public void onError(int i, String s) {
                        PopTipUtils.showShortToastRes(R.string.net_err);
                    }
                    @Override
                    public void onResult2(Boolean serverData, List<MemberItemModel> memberItemModels) {
                        // For group type 1 in admin-pick mode, server results are cut down to
                        // Normal members whose user type is not 1, and the same list instance is
                        // refilled in place.
                        if (team.getGroupType() == 1 && operate == 2) {
                            if (memberItemModels != null && !memberItemModels.isEmpty()) {
                                final List<MemberItemModel> tmp = new ArrayList<>(memberItemModels.size());
                                for (MemberItemModel r : memberItemModels) {
                                    if (r.getMember().getMemberType() == TeamMemberType.Normal.getValue() &&
                                        r.getMember().getUserType() != 1) {
                                        tmp.add(r);
                                    }
                                }
                                memberItemModels.clear();
                                memberItemModels.addAll(tmp);
                            }
                        }
                        // When the callback reports serverData, the full list is restored and
                        // paging re-enabled; otherwise the search results replace the display and
                        // paging is disabled.
                        refreshView.setAllowLoad(serverData);
                        refreshList(null,
                            serverData ? allMembers : memberItemModels);
                        if (memberItemModels == null || !memberItemModels.isEmpty()) {
                            recyclerView.scrollToPosition(0);
                        }
                    }
                });
            }
        });
        searchView.setHint(R.string.group_member_search_hint);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        // Typing updates are tied to this group's dialog id; onDestroy removes the observer with
        // the same id, and only when this field was set.
        typingListener = (dialogId, baseTypingData) -> onTypingChanged(dialogId, baseTypingData);
        TypingManager.getNotifier().addObserver(TeamUtils.buildGroupDialogId(Integer.valueOf(team.getId())), typingListener);
    }

    /**
     * Client-sorted lists are patched from the ordered display list alone; server-sorted lists
     * also pass memberMap for uid lookups.
     */
    private void onTypingChanged(String dialogId, BaseTypingData data) {
        if (sortByClient) {
            GroupUtils.processTypingUpdateSortByClient(selfUid, dialogId, data, recyclerView,
                team, displayMembers, memberAdapter);
        } else {
            GroupUtils.processTypingUpdateSortByServer(selfUid, dialogId, data, recyclerView,
                team, memberMap, displayMembers, memberAdapter);
        }
    }

    /**
     * Handles all nine subscribed events. Events for another account (delay not equal to selfUid)
     * are dropped, and so are events whose meta equals this class's simple name, the same string
     * this activity passes when it posts its own events. Payload casts that fail throw, and the
     * throw is caught and logged at the bottom.
     */
    EventBus.EventCallback eventListener = new EventBus.EventCallback() {
        @Override
        public void onEvent(EventBus.Event event) {
            try {
                if (event.delay != selfUid) {
                    return;
                }
                final String eventType = String.valueOf(event.target);
                if (TextUtils.isEmpty(eventType)) {
                    LogUtils.error(GroupMemberListActivity.TAG, "push onEvent error eventType == null");
                    return;
                }
                final Object meta = event.meta;
                if (meta != null && meta instanceof String) {
                    final String pushStr = (String) meta;
                    if (!TextUtils.isEmpty(pushStr) && pushStr.equals(GroupMemberListActivity.class.getSimpleName())) {
                        LogUtils.error(TAG, "onEvent ignore error !TextUtils.isEmpty(pushStr) && pushStr.equals(GroupMemberListActivity.class.getSimpleName())");
                        return;
                    }
                }
                switch (eventType) {
                    case "GROUP-PUSH-OTHER-ADDED":
                        onMemberAdded((List<IMTeamMember>) event.payload);
                        break;
                    case "GROUP-PUSH-LEAVED":
                        onMemberLeaved((GroupPushBean) event.payload);
                        break;
                    case "GROUP-PUSH-JOINED":
                        onMemberJoined((GroupPushBean) event.payload);
                        break;
                    case "GROUP-PUSH-OTHER-LEAVED":
                        onMemberRemoved((GroupPushBean) event.payload);
                        break;
                    case "GROUP-REMOVE-MEMBER-MANUALLY":
                        onMemberRemovedFromInfoPage((List<IMTeamMember>) event.payload);
                        break;
                    case "GROUP-UPDATE-MEMBER":
                        onMemberUpdated((List<IMTeamMember>) event.payload);
                        break;
                    case "GROUP-TRANSFER-OWNER-SHIP-MANUALLY":
                        final Object x = event.payload;
                        // instanceof already rejects null, so this check drops any payload that is
                        // not a GroupTransferOwnership.
                        if (x == null || !(x instanceof GroupTransferOwnership)) {
                            return;
                        }
                        onTransferOwnerShipChanged((GroupTransferOwnership) x);
                        break;
                    case "GROUP-MEMBER-OFF-ON-LINE":
                        if (team == null || team.isAnonymous()) {
                            break;
                        }
                        // Unboxing a non-Boolean payload throws ClassCastException, which the
                        // catch below logs.
                        boolean isOnline = (boolean) event.payload;
                        onMembersOnlineChanged(isOnline);
                        break;
                    case "GROUP-MY-PERMISSION-UPDATED":
                        if (event.payload == null || !(event.payload instanceof Integer)) {
                            return;
                        }
                        onPermissionChanged((int) event.payload);
                        break;
                    default:
                        LogUtils.debug(GroupMemberListActivity.TAG, "not support group msg " + eventType);
                        break;
                }
            } catch (Exception e) {
                LogUtils.errorWithThrowable(GroupMemberListActivity.TAG, "onEvent exception", e);
            }
        }

        @Override
        public void onObserverException(String message) {
            LogUtils.error(GroupMemberListActivity.TAG, "onObserverException: error " + message);
            PopTipUtils.showShortToast(message);
        }
    };

    /**
     * Only mode 0 lists that are client-sorted and fully initialised react. The group is matched
     * using the first member's tid, hidden members are filtered out, and the rest is merged by a
     * GroupUtils task that then calls refreshList(null, null).
     */
    private void onMemberAdded(List<IMTeamMember> members) {
        if (operate != 0) {
            LogUtils.warn(TAG, "onMemberAdded: warning operate != GroupMemberListOperates.NORMAL no need update");
            return;
        }
        if (!sortByClient) {
            LogUtils.warn(TAG, "onMemberAdded: warning !sortByClient no need update dynamically");
            return;
        }
        if (members == null || members.size() <= 0) {
            LogUtils.error(TAG, "onMemberAdded members == null");
            return;
        }
        // Integer.valueOf throws NumberFormatException on a non-numeric tid; the event handler's
        // catch logs it.
        if (groupIdInt != Integer.valueOf(members.get(0).getTid()).intValue()) {
            LogUtils.warn(TAG, "onMemberAdded not the same group");
            return;
        }
        if (!memberInitSucc) {
            return;
        }
        final List<IMTeamMember> filteredMembers = new ArrayList<>();
        for (IMTeamMember m : members) {
            if (isHiddenMember(m)) {
                continue;
            }
            filteredMembers.add(m);
        }
        // When every added member is hidden there is nothing to merge, so no task is started.
        if (filteredMembers.isEmpty()) {
            return;
        }
        final TaskCallback task = GroupUtils.adjustUIListOnMemberAdded(
            selfMember.getUid(),
            sortByClient,
            team.isAnonymous(),
            team.getGroupType(),
            this,
            memberMap,
            allMembers,
            filteredMembers,
            () -> {
                refreshMemberList();
            }, (tk) -> {
                removeTaskAfterMemberAdded(tk);
            });
        // The helper may return null, for instance when it does not start a task; only a real task
        // is tracked.
        if (task != null) {
            pendingTasks.put(task.hashCode(), task);
        }
    }

    private void removeTaskAfterMemberAdded(TaskCallback task) {
        pendingTasks.remove(task.hashCode());
    }

    private void refreshMemberList() {
        refreshList(null, null);
    }

    /**
     * Only logs when the push belongs to another group; no list change is made in either case.
     */
    private void onMemberJoined(GroupPushBean pushBean) {
        if (pushBean == null) {
            LogUtils.error(TAG, "onMemberJoined pushBean == null");
            return;
        }
        if (pushBean.getGroupId() == null || pushBean.getGroupId() != groupIdInt) {
            LogUtils.warn(TAG, "onMemberJoined not the same group");
        }
    }

    /**
     * A leave push for this group shows the not-a-member dialog, whose button finishes the
     * activity.
     */
    private void onMemberLeaved(GroupPushBean pushBean) {
        if (pushBean == null) {
            LogUtils.error(TAG, "onMemberLeaved pushBean == null");
            return;
        }
        if (pushBean.getGroupId() == null || pushBean.getGroupId() != groupIdInt) {
            LogUtils.warn(TAG, "onMemberLeaved not the same group");
        } else {
            showExitDialog();
        }
    }

    /**
     * Applies to mode 0, client-sorted lists only. Ids arrive as Long and are narrowed with
     * intValue(), then a GroupUtils task drops the matching models and calls refreshList(null,
     * null).
     */
    private void onMemberRemoved(GroupPushBean pushBean) {
        if (operate != 0) {
            LogUtils.warn(TAG, "onMemberRemoved: warning operate != GroupMemberListOperates.NORMAL no need update");
            return;
        }
        if (pushBean == null || pushBean.getTargetUserIds() == null || pushBean.getTargetUserIds().size() <= 0) {
            LogUtils.error(TAG, "onMemberRemoved error pushBean == null || pushBean.getTargetUserIds() == null|| pushBean.getTargetUserIds() <= 0");
            return;
        }
        if (pushBean.getGroupId() == null || groupIdInt != pushBean.getGroupId()) {
            LogUtils.warn(TAG, "onMemberRemoved not the same group");
            return;
        }
        if (!sortByClient) {
            LogUtils.warn(TAG, "onMemberRemoved: warning !sortByClient no need update dynamically");
            return;
        }
        if (team == null) {
            return;
        }
        if (!memberInitSucc) {
            return;
        }
        final List<Integer> targets = new ArrayList<>(pushBean.getTargetUserIds().size());
        for (Long uid : pushBean.getTargetUserIds()) {
            targets.add(uid.intValue());
        }
        final TaskCallback task = GroupUtils.adjustUIListOnMemberRemoved(
            this,
            team.getGroupType(),
            displayMembers,
            memberMap,
            allMembers,
            targets,
            refreshed -> refreshOnRemoved(refreshed),
            tk -> removeTaskAfterRemoved(tk));
        if (task != null) {
            pendingTasks.put(task.hashCode(), task);
        }
    }

    private void removeTaskAfterRemoved(TaskCallback task) {
        pendingTasks.remove(task.hashCode());
    }

    private void refreshOnRemoved(Boolean refreshed) {
        refreshList(null, null);
    }

    /**
     * Handles removals made on another screen. Unlike push removals, it runs in any mode and for
     * either sorting, and it passes null instead of displayMembers, so only the map and allMembers
     * go to the helper before refreshList rebuilds the display.
     */
    private void onMemberRemovedFromInfoPage(List<IMTeamMember> kickedOutMembers) {
        if (kickedOutMembers == null || kickedOutMembers.size() == 0) return;
        if (team == null) {
            LogUtils.error(TAG, "onMemberRemovedFromInfoPage imTeam == null");
            return;
        }
        if (!memberInitSucc) {
            LogUtils.error(TAG, "onMemberRemovedFromInfoPage error !memberInitSucc");
            return;
        }
        // The tid is compared as a string, so groupIdInt is turned into text first; only the first
        // member's tid is checked.
        if (!kickedOutMembers.get(0).getTid().equals(groupIdInt + "")) {
            return;
        }
        final List<Integer> targets = new ArrayList<>(kickedOutMembers.size());
        for (IMTeamMember xx : kickedOutMembers) {
            targets.add((int) xx.getUid());
        }
        final TaskCallback task = GroupUtils.adjustUIListOnMemberRemoved(
            this,
            team.getGroupType(),
            null,
            memberMap,
            allMembers,
            targets,
            refreshed -> refreshOnRemovedFromInfo(refreshed),
            tk -> removeTaskAfterRemovedFromInfo(tk));
        if (task != null) {
            pendingTasks.put(task.hashCode(), task);
        }
    }

    private void refreshOnRemovedFromInfo(Boolean refreshed) {
        refreshList(null, null);
    }

    private void removeTaskAfterRemovedFromInfo(TaskCallback task) {
        pendingTasks.remove(task.hashCode());
    }

    /**
     * Client-sorted lists only; the helper's per-member callback goes through refreshList, which
     * stores that member as selfMember before refreshing.
     */
    private void onMemberUpdated(List<IMTeamMember> members) {
        if (members == null || members.isEmpty()) {
            LogUtils.error(TAG, "onMemberUpdated members == null");
            return;
        }
        if (!memberInitSucc) {
            return;
        }
        if (!sortByClient) {
            LogUtils.warn(TAG, "onMemberUpdated: warning !sortByClient no need update dynamically");
            return;
        }

        if (Integer.valueOf(members.get(0).getTid()).intValue() != groupIdInt) {
            LogUtils.warn(TAG, "onMemberUpdated not the same group");
            return;
        }
        final TaskCallback task = GroupUtils.adjustUIListOnMemberUpdated(
            selfMember.getUid(),
            sortByClient,
            team.isAnonymous(),
            team.getGroupType(),
            this,
            memberMap,
            allMembers,
            members,
            member -> refreshMember(member),
            tk -> removeTaskAfterUpdated(tk)
        );
        if (task != null) {
            pendingTasks.put(task.hashCode(), task);
        }
    }

    private void refreshMember(IMTeamMember member) {
        refreshList(member, null);
    }

    private void removeTaskAfterUpdated(TaskCallback task) {
        pendingTasks.remove(task.hashCode());
    }

    /**
     * Mode 0 only; the whole list is recomputed from the team's current member map by a reset
     * task, whichever way the online flag changed.
     */
    private void onMembersOnlineChanged(boolean isOnline) {
        if (operate != 0 || team == null) {
            return;
        }
        if (!memberInitSucc) {
            return;
        }
        final TaskCallback task = GroupUtils.adjustUIListOnReset(
            selfMember.getUid(),
            sortByClient, team.isAnonymous(),
            team.getGroupType(),
            this,
            memberMap,
            allMembers,
            team.getMembers(),
            member -> refreshMemberItem(member),
            tk -> removeTaskAfterOnline(tk));
        if (task != null) {
            pendingTasks.put(task.hashCode(), task);
        }
    }

    private void removeTaskAfterOnline(TaskCallback task) {
        pendingTasks.remove(task.hashCode());
    }

    private void refreshMemberItem(IMTeamMember member) {
        refreshList(member, null);
    }

    /**
     * A GroupUtils task applies the new owner to allMembers; if it reports true, the adapter's own
     * member type is reset to Normal and its permissions are reloaded.
     */
    private void onTransferOwnerShipChanged(GroupTransferOwnership shipData) {
        if (!memberInitSucc) {
            return;
        }
        if (shipData == null || !team.getId().equals(shipData.getGroupId() + "")) {
            LogUtils.warn(TAG, "onTransferOwnerShipCHanged warning shipData == null || shipData.getGroupid() != groupId");
            return;
        }
        final TaskCallback task = GroupUtils.processAfterTransferOwnerChanged(
            team.getGroupType(),
            this,
            shipData,
            allMembers,
            resetValue -> resetNormalMembers(resetValue),
            tk -> removeTaskAfterTransfer(tk)
        );
        if (task != null) {
            pendingTasks.put(task.hashCode(), task);
        }
    }

    private void resetNormalMembers(Boolean resetValue) {
        if (resetValue) {
            memberAdapter.setMyMemberType(TeamMemberType.Normal.getValue());
            memberAdapter.reloadPermissions();
        }
    }

    private void removeTaskAfterTransfer(TaskCallback task) {
        pendingTasks.remove(task.hashCode());
    }

    /**
     * Only the adapter's permissions are reloaded for this group; the rows themselves are not
     * rebuilt.
     */
    private void onPermissionChanged(int groupId) {
        if (groupId != groupIdInt) {
            LogUtils.warn(TAG, "onPermissionChanged: warning is not current groupid");
            return;
        }
        if (!memberInitSucc) {
            return;
        }
        memberAdapter.reloadPermissions();
    }

    /**
     * Demotes the member to Normal. The position travels inside the AdminCallback and is read back
     * as args[0] on success; it is bounds-checked again, since the list may have changed while the
     * request was in flight.
     */
    private void removeAdmin(final int pos, int uid) {
        GroupManager.getInstance().setGroupAdminDefaultRank(
            selfUid,
            Integer.valueOf(groupId),
            uid,
            false, true,
            GroupMemberListActivity.class.getSimpleName(),
            new GroupManager.AdminCallback(pos) {
                @Override
                public void onError(String errorMsg) {
                    GroupLogUtil.log(TAG, "removeAdmin onGroupAdminsSetError error " + errorMsg);
                    PopTipUtils.showToastRes(R.string.str_option_fail, true);
                }

                @Override
                public void onSuccess(long controlCmd, Object timeout) {
                    PopTipUtils.showToastRes(R.string.update_success, true);
                    final int innerPos = args != null && args.length > 0 ? (int) args[0] : -1;
                    if (innerPos >= 0 && innerPos < displayMembers.size()) {
                        displayMembers.get(innerPos).updateIdentity(TeamMemberType.Normal.getValue());
                        memberAdapter.notifyItemChanged(innerPos, new Object());
                    }
                }
            }
        );
    }

    /**
     * Self and null are rejected before the confirmation dialog. On success, the loader cache is
     * updated and a removal event is posted under this class's name, which this activity's own
     * listener ignores; the row is then removed here directly.
     */
    private void removeMember(IMTeamMember member) {
        if (member == null) {
            LogUtils.error(TAG, "removeMember: member == null");
            PopTipUtils.showToastRes(R.string.common_data_error, true);
            return;
        }
        if (selfUid == member.getUid()) {
            PopTipUtils.showToastRes(R.string.group_cannot_remove_self, true);
            return;
        }
        new GroupDeleteMemberDialog(
            this,
            Integer.valueOf(team.getId()),
            (int) member.getUid(),
            new GroupManager.MemberListCallback() {
                @Override
                public void onError(String errorMsg) {
                    GroupLogUtil.log(TAG, "removeMember error onRemoveGroupMembersError " + errorMsg);
                    if (TeamUtils.isActivityDestroyed(GroupMemberListActivity.this)) {
                        return;
                    }
                    PopTipUtils.showShortToastRes(R.string.group_data_error);
                }
                @Override
                public void onMembersLoaded(long groupid, long controlCmd, List<IMTeamMember> removedMembers) {
                    if (TeamUtils.isActivityDestroyed(GroupMemberListActivity.this)) {
                        return;
                    }
                    memberLoader.removeCachedMember((int) groupid, (int) controlCmd);
                    AppEventPoster.postEventWithFields(selfUid,
                        "GROUP-REMOVE-MEMBER-MANUALLY", removedMembers, GroupMemberListActivity.class.getSimpleName(), null);
                    PopTipUtils.showShortToastRes(R.string.group_operate_success);

                    //update list without waiting push
                    MemberItemModel changedModel = null;
                    // The removal is followed at once by break, which keeps the for-each loop from
                    // throwing ConcurrentModificationException.
                    for (MemberItemModel i : displayMembers) {
                        if (i.getMember().getUid() == member.getUid()) {
                            displayMembers.remove(i);
                            changedModel = i;
                            break;
                        }
                    }
                    if (changedModel != null) {
                        emptyDrawable.setText(getString(R.string.group_no_group_member));
                        // An empty list gets a full notify, the only kind that triggers the empty
                        // background; otherwise the remaining rows are rebound with a payload.
                        if (displayMembers.size() == 0) {
                            memberAdapter.notifyDataSetChanged();
                        } else {
                            memberAdapter.notifyItemRangeChanged(0, displayMembers.size(), Boolean.TRUE);
                        }
                        allMembers.remove(changedModel);
                    }
                }
            }).show();
    }

    private static void dismissCancelDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Formats the warning with the member name in theme-coloured, non-clickable spans. It hides
     * the keyboard, then blocks the user only when the right-hand button is pressed.
     */
    private void showBlockUserDialog(final MemberItemModel item) {
        SpannableStringBuilder spannableString = ClickableSpanFormatter.format(R.string.group_block_user_tip,
            new ClickableSpanFormatter.SpanFactory() {
                @Override
                public ClickableSpan createSpan(int index) {
                    return new ClickableSpan() {
                        @Override
                        public void onClick(@NonNull View widget) {
                        }

                        @Override
                        public void updateDrawState(@NonNull TextPaint ds) {
                            ds.setColor(SettingManager.getInstance(selfUid).getThemeColor());
                        }
                    };
                }
            }, new Pair<Integer, String>(-1, item.getName()));

        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager.isActive()) {
            manager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
        new CommonDialog.Builder(this)
            .setTitleRes(R.string.group_block_the_user)
            .setMessageText(spannableString)
            .setEmojiEnabled(false)
            .setCancelable(true)
            .setRightButtonAction(R.string.ok, new DialogListeners.ClickCallback<MemberItemModel>(item) {
                @Override
                public void handleClick(MemberItemModel t, DialogInterface dialog, int which) {
                    dialog.dismiss();
                    blockUser((int) item.getMember().getUid(), item.getName());
                }
            })
            .setRightText(getString(R.string.group_block))
            .setMessageTextColor(getResources().getColor(R.color.negative))
            .setLeftButtonRes(R.string.cancel, (dialog, which) -> dismissDialog(dialog, which))
            .show();
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Built once and then reused; the isShowing check stops repeated leave pushes from stacking
     * dialogs.
     */
    private void showExitDialog() {
        if (exitDialog == null) {
            exitDialog = GroupUtils.buildNotMemberDialog(this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (!TeamUtils.isActivityDestroyed(GroupMemberListActivity.this)) {
                        finish();
                    }
                }
            });
        }
        if (exitDialog != null && !exitDialog.isShowing()) {
            exitDialog.show();
        }
    }

    private Dialog exitDialog;

    /**
     * Lazily built and reused like exitDialog; its button only dismisses it, so the user stays on
     * the list.
     */
    private void showOperateFailDialog() {
        if (operateDialog == null) {
            operateDialog = GroupUtils.buildNotInGroupDialog(this,
                (dialog, which) -> dismissOperateDialog(dialog, which));
        }
        if (!operateDialog.isShowing()) {
            operateDialog.show();
        }
    }

    private void dismissOperateDialog(DialogInterface dialog, int which) {
        operateDialog.dismiss();
    }

    /**
     * Same span formatting as the block dialog; the OK button sends the transfer for the member
     * held by the callback, then dismisses the dialog.
     */
    private void showTransferOwnerDialog(final MemberItemModel model) {
        SpannableStringBuilder spannableString = ClickableSpanFormatter
            .format(R.string.group_transfer_ownership_tips, new ClickableSpanFormatter.SpanFactory() {
                @Override
                public ClickableSpan createSpan(int index) {
                    return new ClickableSpan() {
                        @Override
                        public void onClick(@NonNull View widget) {
                        }

                        @Override
                        public void updateDrawState(@NonNull TextPaint ds) {
                            ds.setColor(SettingManager.getInstance(selfUid).getThemeColor());
                        }
                    };
                }
            }, new Pair<Integer, String>(-1, model.getName()));

        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager.isActive()) {
            manager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
        new CommonDialog.Builder(this)
            .setMessageText(spannableString).setEmojiEnabled(false)
            .setCancelable(true)
            .setRightButtonAction(R.string.ok, new DialogListeners.ClickCallback<MemberItemModel>(model) {
                @Override
                public void handleClick(MemberItemModel t, DialogInterface dialog, int which) {
                    transferOwner((int) t.getMember().getUid());
                    dialog.dismiss();
                }
            })
            .setLeftButtonRes(R.string.cancel, (dialog, which) -> dismissCancelDialog(dialog, which))
            .show();
    }

    /**
     * The new owner's uid rides in the observer's extra data and is read back in onSuccess. The
     * old owner is the team's creator. Both lists are updated, each loop stopping once both rows
     * are found, two events are posted, and the screen returns to GroupInfoActivity via CLEAR_TOP.
     * Example: creator 10 and pick 20 turn row 20 into Owner and row 10 into Normal.
     */
    private void transferOwner(int uid) {
        ReqManager.getInstance(selfUid).transferGroup(Integer.valueOf(groupId),
            uid,
            new TcpReqObserver(true, new Object[]{Integer.valueOf(uid)}) {
                @Override
                public void onError(int errorCode, Packet errorData) {
                    // The error packet's cmd value is mapped through im.Error to a readable
                    // message.
                    final String tip = TeamUtils.getErrorText(im.Error.valueOf(errorData.getCmd()));
                    GroupLogUtil.log(TAG, "showTransferOwnerTipDialog error " + (int) errorData.getCmd() + " " + tip);
                    PopTipUtils.showShortToast(tip);
                }
                @Override
                public void onException(Throwable exception, boolean isBizError) {
                    final String errMsg = exception.getLocalizedMessage();
                    GroupLogUtil.log(TAG, "showTransferOwnerTipDialog onException error " + errMsg);
                    PopTipUtils.showShortToast(TeamUtils.getErrorMessageForThrowable(null, exception));
                }
                @Override
                public void onSuccess(Object data) {
                    final int newOwnerUid = extraDataArray != null && extraDataArray.length > 0
                        ? (int) extraDataArray[0]
                        : 0;
                    final int oldOwnerUid = Integer.parseInt(team.getCreator());
                    GroupManager.getInstance().updateOwnerShip(selfUid, Integer.parseInt(groupId),
                        newOwnerUid);
                    boolean oldChanged = false;
                    boolean newChanged = false;
                    for (MemberItemModel r : displayMembers) {
                        if (r.getMember().getUid() == newOwnerUid) {
                            r.updateIdentity(TeamMemberType.Owner.getValue());
                            newChanged = true;
                        } else if (r.getMember().getUid() == oldOwnerUid) {
                            r.updateIdentity(TeamMemberType.Normal.getValue());
                            oldChanged = true;
                        }
                        if (oldChanged && newChanged) {
                            break;
                        }
                    }
                    if (newChanged || oldChanged) {
                        memberAdapter.reloadPermissions();
                    }
                    oldChanged = false;
                    newChanged = false;
                    for (MemberItemModel r : allMembers) {
                        if (r.getMember().getUid() == newOwnerUid) {
                            r.updateIdentity(TeamMemberType.Owner.getValue());
                            newChanged = true;
                        } else if (r.getMember().getUid() == oldOwnerUid) {
                            r.updateIdentity(TeamMemberType.Normal.getValue());
                            oldChanged = true;
                        }
                        if (oldChanged && newChanged) {
                            break;
                        }
                    }
                    PopTipUtils.showShortToastRes(R.string.group_ownership_transfer_success);
                    GroupTransferOwnership shipData = new GroupTransferOwnership(Integer.valueOf(team.getId()), oldOwnerUid, newOwnerUid);

                    AppEventPoster.postEventWithFields(selfUid, "GROUP-TRANSFER-OWNER-SHIP-MANUALLY", shipData, GroupMemberListActivity.class.getSimpleName(), null);
                    AppEventPoster.postNamedEvent(selfUid, "GROUP-MY-PERMISSION-UPDATED", groupIdInt);

                    final Intent intent = new Intent(GroupMemberListActivity.this, GroupInfoActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
                @Override
                public Object parseFromPB(Packet packet) throws InvalidProtocolBufferException {
                    // No response body is parsed; onSuccess relies only on the uid carried in
                    // extraDataArray.
                    return null;
                }
            });
    }

    /**
     * Three cases: a given list replaces the display and shows the no-search-result text; with no
     * list and an empty search box the display is reset to allMembers; with no list and text in
     * the box nothing is redisplayed. Example: if an update arrives while searching "ab", only
     * selfMember can change.
     */
    private void refreshList(IMTeamMember orig, List<MemberItemModel> newMembers) {
        if (orig != null) {
            selfMember = orig;
        }
        if (newMembers != null) {
            displayMembers.clear();
            displayMembers.addAll(newMembers);
            emptyDrawable.setText(getString(R.string.group_no_search_result));
            memberAdapter.reloadPermissions();
        } else if (searchView != null && TextUtils.isEmpty(searchView.getText())) {
            displayMembers.clear();
            displayMembers.addAll(allMembers);
            emptyDrawable.setText(getString(R.string.group_no_group_member));
            memberAdapter.reloadPermissions();
        }
    }

    /**
     * Builds row models for one server page. The first page recreates memberMap sized to the
     * team's member count. Self is detected by account uid only and stays in the list unless
     * excluded, and hidden-member filtering is not applied here. If self is not in the page, the
     * team's own self member is used.
     */
    private void updateMemberListByPage(boolean fromCreate, List<IMTeamMember> members) {
        if (fromCreate) {
            memberMap = new SparseArray<>(team.getMemberCount());
        }
        final List<MemberItemModel> tmp = new ArrayList<>(members.size());
        for (IMTeamMember member : members) {
            if (member.getUid() == selfUid) {
                selfMember = member;
            }
            if (excludedUids.contains((int) member.getUid())) {
                continue;
            }
            if ((operate == 1 || operate == 2) &&
                member.getUserType() == 1) {
                continue;
            }
            MemberItemModel model = new MemberItemModel(member);
            tmp.add(model);
            memberMap.put((int) member.getUid(), model);
        }
        if (selfMember == null) {
            LogUtils.warn(TAG, "updateMemberListByPage: warning selfMember == null, check imTeam.getSelfMember() again, groupId: " + groupIdInt);
            selfMember = team.getSelfMember();
        }
        onMemberListLoaded(fromCreate, tmp);
    }

    /**
     * With no team every member counts as hidden; in admin-only mode members below Manager are
     * hidden.
     */
    private boolean isHiddenMember(IMTeamMember member) {
        if (team == null) {
            return true;
        }
        if (isAdminOnly()) {
            return member.getMemberType() < TeamMemberType.Manager.getValue();
        }
        return false;
    }

    /**
     * True only in mode 0 when the team hides members, shows admins, and the viewer ranks below
     * Manager. Example: a Normal member opening such a group sees only admins and the owner. It
     * falls back to the team's self member before selfMember is known.
     */
    private boolean isAdminOnly() {
        final IMTeamMember localSelfMember = selfMember != null ? selfMember : team.getSelfMember();
        if (localSelfMember == null) {
            LogUtils.error(TAG, "actualAdminOnly localSelfMember == null");
            return false;
        }
        return operate == 0 && team.isHideMembers() &&
            team.isShowAdmins() && localSelfMember.getMemberType() < TeamMemberType.Manager.getValue();
    }

    /**
     * Promotes the member; position and the checkfinish flag are carried in the callback args.
     * With checkFinish the promoted model's id is returned as a one-element list and the activity
     * finishes; otherwise only the row is rebound.
     */
    private void addAdmin(int pos, int uid, boolean checkfinish) {
        GroupManager.getInstance().setGroupAdminDefaultRank(
            selfUid,
            Integer.valueOf(groupId),
            uid,
            true, true,
            GroupMemberListActivity.class.getSimpleName(),
            new GroupManager.AdminCallback(pos, checkfinish) {
                @Override
                public void onError(String errorMsg) {
                    GroupLogUtil.log(TAG, "addAdmin onGroupAdminsSetError error " + errorMsg);
                    PopTipUtils.showToastRes(R.string.str_option_fail, true);
                }

                @Override
                public void onSuccess(long controlCmd, Object timeout) {
                    final int innerPos = args != null && args.length > 0 ? (int) args[0] : -1;
                    final boolean checkFinish = args != null && args.length > 1 ? (boolean) args[1] : false;
                    if (innerPos < 0 && innerPos >= displayMembers.size()) {
                        GroupLogUtil.log(TAG, "addAdmin error innerPos < 0 && innerPos >= memberItemModelList.size()");
                        PopTipUtils.showToastRes(R.string.group_data_error, true);
                        return;
                    }
                    PopTipUtils.showToastRes(R.string.update_success, true);
                    final MemberItemModel _model = displayMembers.get(innerPos);
                    _model.updateIdentity(TeamMemberType.Manager.getValue());
                    if (checkFinish) {
                        Intent intent = new Intent();
                        intent.putExtra(RESULT_NEW_MANAGER_LIST,
                            (Serializable) Arrays.asList(new Integer[]{Integer.valueOf(_model.getId())}));
                        setResult(RESULT_OK, intent);
                        resultSet = true;
                        finish();
                    } else {
                        memberAdapter.notifyItemChanged(innerPos, new Object());
                    }
                }
            }
        );
    }

    /**
     * Blocks a single user. On success the member leaves the loader cache and the team map, the
     * count is updated, a removal event is posted, and the uid and name go back to the caller
     * before finishing.
     */
    private void blockUser(int uid, String userName) {
        List<Integer> uids = new ArrayList<>(1);
        uids.add(Integer.valueOf(uid));
        ReqManager.getInstance(selfUid).blockGroupMembers(Integer.valueOf(team.getId()), uids, new TcpReqObserver(true) {
            @Override
            public void onError(int errCode, Packet errPacket) {
                final String tip = TeamUtils.getErrorText(im.Error.valueOf(errPacket.getCmd()));
                LogUtils.error(TAG, "blockUsers error " + errCode + " " + tip);
                PopTipUtils.showShortToast(tip, true);
            }

            @Override
            public void onException(Throwable exception, boolean isBizError) {
                final String errMsg = exception.getLocalizedMessage();
                LogUtils.error(TAG, "blockUsers onException error " + errMsg);
                PopTipUtils.showShortToast(TeamUtils.getErrorMessageForThrowable(GroupMemberListActivity.this, exception), true);
            }

            @Override
            public void onSuccess(Object data) {
                PopTipUtils.showShortToastRes(R.string.group_operate_success);
                memberLoader.removeCachedMember(groupIdInt, uid);
                if (team.getMembers() != null) {
                    // The team map is keyed by Long, so the int uid must be boxed as Long; an
                    // Integer key would never match.
                    final IMTeamMember member = team.getMembers().remove(Long.valueOf(uid));
                    if (member != null) {
                        GroupMemberUtils.updateMemberCount(selfUid, team, team.getMembers().size());
                        List<IMTeamMember> kickedOutMembers = new ArrayList<>(1);
                        kickedOutMembers.add(member);
                        AppEventPoster.postEventWithFields(selfUid,
                            "GROUP-REMOVE-MEMBER-MANUALLY", kickedOutMembers, GroupMemberListActivity.class.getSimpleName(), null);
                    }
                }
                final Intent intent = new Intent();
                intent.putExtra(RESULT_BLOCKED_UID, uid);
                intent.putExtra(RESULT_BLOCKED_NAME, userName);
                setResult(RESULT_OK, intent);
                resultSet = true;
                finish();
            }
            @Override
            public Object parseFromPB(Packet packet) throws InvalidProtocolBufferException {
                return null;
            }
        });
    }

    /**
     * Callers always get RESULT_OK, even with no data; pending tasks are cancelled before the
     * activity goes away.
     */
    @Override
    public void finish() {
        if (!resultSet) {
            setResult(RESULT_OK);
        }
        cancelAllTasks();
        super.finish();
    }

    /**
     * Undoes registerListeners and the typing observer, cancels tasks again (the map is already
     * empty after finish), and stops typing indicators in the rows currently attached.
     */
    @Override
    protected void onDestroy() {
        EventBus.getInstance().unsubscribe("GROUP-PUSH-OTHER-ADDED", observerTag);
        EventBus.getInstance().unsubscribe("GROUP-UPDATE-MEMBER", observerTag);
        EventBus.getInstance().unsubscribe("GROUP-PUSH-LEAVED", observerTag);
        EventBus.getInstance().unsubscribe("GROUP-PUSH-JOINED", observerTag);
        EventBus.getInstance().unsubscribe("GROUP-PUSH-OTHER-LEAVED", observerTag);
        EventBus.getInstance().unsubscribe("GROUP-REMOVE-MEMBER-MANUALLY", observerTag);
        EventBus.getInstance().unsubscribe("GROUP-TRANSFER-OWNER-SHIP-MANUALLY", observerTag);
        EventBus.getInstance().unsubscribe("GROUP-MEMBER-OFF-ON-LINE", observerTag);
        EventBus.getInstance().unsubscribe("GROUP-MY-PERMISSION-UPDATED", observerTag);
        LastSeenManager.getInstance(selfUid).removeRefreshLastSeenListener(lastSeenListener);

        cancelAllTasks();
        if (typingListener != null) {
            TypingManager.getNotifier().removeObserver(TeamUtils.buildGroupDialogId(Integer.valueOf(team.getId())), typingListener);
        }

        // Only attached child views are visited; recycled holders that are off screen are not
        // touched.
        if (recyclerView != null) {
            final int childCount = recyclerView.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View childView = recyclerView.getChildAt(i);
                GroupMemberAdapter2.MemberViewHolder vh = (GroupMemberAdapter2.MemberViewHolder) recyclerView.getChildViewHolder(childView);
                if (vh == null) {
                    continue;
                }
                vh.stopTyping();
            }
        }

        if (memberLoader != null) {
            memberLoader.cancelPendingSearch();
        }

        super.onDestroy();
    }

    /**
     * Cancels every tracked task, then clears the map so that late finish callbacks removing
     * themselves find nothing to remove.
     */
    private void cancelAllTasks() {
        for (TaskCallback t : pendingTasks.values()) {
            t.cancel();
        }
        pendingTasks.clear();
    }

    /**
     * The keyboard is hidden before the default back handling closes the screen.
     */
    @Override
    public void onBackPressed() {
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        super.onBackPressed();
    }

    /**
     * On return from a user card, a deleted member's row is removed from both lists; otherwise its
     * model is refreshed from the member and the row is redrawn. An OK result from the permission
     * screen that reports a new admin is passed on as a one-uid list, and this screen then
     * finishes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_USER_OPERATE) {
            // The position must be valid for the adapter and also for displayMembers, since the
            // two counts can differ.
            if (!(pendingPosition < 0 || pendingPosition > memberAdapter.getItemCount() - 1)) {
                boolean changed = false;
                MemberItemModel changedModel = null;
                if (pendingPosition < displayMembers.size()) {
                    changedModel = displayMembers.get(pendingPosition);
                }
                if (changedModel != null) {
                    if (changedModel.getMember() != null) {
                        if (changedModel.getMember().isDeleted()) {
                            allMembers.remove(displayMembers.remove(pendingPosition));
                            memberAdapter.notifyItemRemoved(pendingPosition);
                            changed = true;
                        } else {
                            changedModel.updateByIMTeamMember(changedModel.getMember(), true);
                        }
                    }
                }
                if (!changed) {
                    memberAdapter.refreshItem(pendingPosition);
                }
            }
        }
        if (resultCode == RESULT_OK && requestCode == REQUEST_MANAGER) {
            boolean changed = data.getBooleanExtra("result_add_admin", false);
            int uid = data.getIntExtra("result_uid", -1);
            if (changed) {
                Intent intent = new Intent();
                intent.putExtra(RESULT_NEW_MANAGER_LIST,
                    (Serializable) Arrays.asList(new Integer[]{Integer.valueOf(uid)}));
                setResult(RESULT_OK, intent);
                resultSet = true;
                finish();
            }
        }
    }

    /**
     * Clears earlier search state on every model first. Empty input restores the full list and
     * scrolls to the top; otherwise a background task filters allMembers and hands the matches to
     * onSearchResult.
     */
    private void searchLocal(String input) {
        for (MemberItemModel r : allMembers) {
            r.resetSearchData();
        }

        if (TextUtils.isEmpty(input)) {
            refreshList(null, allMembers);
            recyclerView.scrollToPosition(0);
        } else {
            final TaskCallback searchTask =
                GroupUtils.processSearchMemberInList(input, groupType, this, displayMembers, allMembers, list -> onSearchResult(list),
                    searchTk -> removeTaskAfterSearch(searchTk));
            if (searchTask != null) {
                pendingTasks.put(searchTask.hashCode(), searchTask);
            }
        }
    }

    /**
     * Results that arrive after the search box was cleared are dropped, so they cannot overwrite
     * the restored full list.
     */
    private void onSearchResult(List<MemberItemModel> result) {
        if (TextUtils.isEmpty(searchView.getText())) {
            return;
        }
        refreshList(null, result);
        if (result != null && !result.isEmpty()) {
            recyclerView.scrollToPosition(0);
        }

        // The keyboard is shown 16 ms later on the main looper, after this refresh has been
        // posted.
        new Handler(Looper.getMainLooper()).postDelayed(() -> showKeyboard(), 16);
    }

    private void removeTaskAfterSearch(TaskCallback task) {
        pendingTasks.remove(task.hashCode());
    }

    /**
     * SHOW_FORCED keeps the keyboard open until it is hidden explicitly.
     */
    protected void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(searchView, InputMethodManager.SHOW_FORCED);
    }

    /**
     * Used by the error dialog shown when self cannot be found: the activity closes after
     * dismissal.
     */
    private void onDataErrorConfirm(DialogInterface dialog, int which) {
        dialog.dismiss();
        finish();
    }
}
