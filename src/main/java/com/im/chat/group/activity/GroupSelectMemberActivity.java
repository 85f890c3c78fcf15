/*
 * Presents a group's member list for multi-selection and hands the chosen members to a
 * serializable listener carried in the launching intent. createIntent packs the extras, initData
 * reads them and resolves the group, and loadMembers builds the member models either on the
 * calling thread (group type 0) or in a TaskRunner task; views are set up and listeners bound only
 * after a successful load. Selection state lives on each MemberItemModel in allMembers, while
 * displayList is the filtered subset the adapter shows. The select-area widget, confirm button
 * count and deselect-all button are refreshed after every selection change. Load and search tasks
 * are tracked in runningTasks and cancelled when the page finishes or is destroyed.
 */
package com.im.chat.group.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;
import com.zenlenix.utils.TaskRunner;
import com.im.R;
import com.im.chat.group.adapter.GroupMemberAdapter2;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.chat.group.constant.TeamMemberType;
import com.im.chat.group.model.IMTeam;
import com.im.chat.group.model.IMTeamMember;
import com.im.chat.group.model.MemberItemModel;
import com.im.chat.group.ui.LetterAvatarDrawable;
import com.im.chat.group.util.GroupMemberUtils;
import com.im.chat.group.util.GroupUtils;
import com.im.chat.group.util.TeamUtils;
import com.im.common.activity.DefaultTitleBarBuilder;
import com.im.common.util.OverlayPermissionHelper;
import com.im.common.view.tintview.TintTextView;
import com.im.common.widget.SwipeManager;
import com.im.contact.GroupManager;
import com.im.contact.model.ContactBean;
import com.im.contact.model.IContact;
import com.im.contact.view.SelectAreaWidget;
import com.im.main.CurrentUser;
import com.im.search.SearchHelper;
import com.im.setting.appearance.AppearanceManager;
import com.im.user.uinfo.UserAccountManager;
import com.im.user.uinfo.UserInfo;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 群成员选择页面
 */
public class GroupSelectMemberActivity extends GroupBaseActivity {
    private static final String TAG = "GroupSelectMemberActivity";
    /**
     * Extra keys written by createIntent and read back in initData and loadMemberListInner; both
     * sides must use the same constants.
     */
    private static final String EXTRA_GROUP_ID = "extra_param_groupid";
    private static final String EXTRA_OPERATE_TYPE = "extra_param_operate_type";
    private static final String EXTRA_TITLE = "extra_param_title";
    private static final String EXTRA_SELECTED_LISTENER = "extra_param_selected_listener";
    private static final String EXTRA_SELECTED_MEMBER = "extra_param_selected_member";
    private static final String EXTRA_SELECTED_ENABLE = "extra_param_selected_enable";
    private static final String EXTRA_CAN_DELETE_ALREADY_SELECTED = "extra_param_can_delete_already_selected";
    private static final String EXTRA_SUPPORT_DESELECT_ALL = "extra_param_support_deselect_all";

    /**
     * 操作类型
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface OperateType {
        /**
         * OPERATE_FROM_CALL makes loadMemberListInner drop members that shouldSkipMember rejects
         * and raises maxSelect to 49.
         */
        int OPERATE_NORMAL = 0;
        int OPERATE_FROM_CALL = 1;
    }

    /**
     * The listener travels as a Serializable extra, so it and everything it captures must be
     * serializable for the intent to be delivered. alreadySelected holds member uids as strings,
     * which are matched against MemberItemModel ids. Passing alreadySelectedEnable as false locks
     * those preselected rows.
     */
    public static Intent createIntent(
            @NonNull final Context context,
            final int groupID,
            final int operateType,
            @NonNull final String title,
            @NonNull final SelectedListener selectedListener,
            final ArrayList<String> alreadySelected,
            final boolean alreadySelectedEnable,
            final boolean canDeleteAlreadySelected,
            final boolean supportDeselectAll
    ) {
        final Intent intent = new Intent(context, GroupSelectMemberActivity.class);
        intent.putExtra(EXTRA_GROUP_ID, groupID);
        intent.putExtra(EXTRA_OPERATE_TYPE, operateType);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_SELECTED_LISTENER, selectedListener);
        intent.putExtra(EXTRA_SELECTED_MEMBER, alreadySelected);
        intent.putExtra(EXTRA_SELECTED_ENABLE, alreadySelectedEnable);
        intent.putExtra(EXTRA_CAN_DELETE_ALREADY_SELECTED, canDeleteAlreadySelected);
        intent.putExtra(EXTRA_SUPPORT_DESELECT_ALL, supportDeselectAll);
        return intent;
    }

    /**
     * 取消所有异步任务
     */
    private void cancelTasks() {
        // Cancels each task and then empties the map, so later onFinish removals by hash code find
        // nothing and a second call is a no-op.
        for (TaskRunner.TaskCallback task : runningTasks.values()) {
            task.cancel();
        }
        runningTasks.clear();
    }

    /**
     * Stays -1 when the extra is missing, which makes initData fail.
     */
    private int groupId;
    private int operateType = OperateType.OPERATE_NORMAL;
    private IMTeam team;

    /**
     * 头部标题
     */
    private String title;

    /**
     * 确认按钮文案
     */
    private String confirmText;

    /**
     * 选中数量上限
     */
    private int maxSelect = 10;

    /**
     * 当前用户
     */
    private final long currentUid = CurrentUser.getUserId();

    /**
     * 允许删除已选中数据
     */
    private boolean canDeleteAlreadySelected = true;

    /**
     * 群操作监听器
     */
    private SelectedListener selectedListener;

    /**
     * 群成员列表
     */
    private IMTeamMember selfMember;
    /**
     * The adapter holds this same list instance, so searches change it in place with clear and
     * addAll instead of reassigning it.
     */
    private List<MemberItemModel> displayList;
    /**
     * Holds every selectable member and is the only place selection flags are read from; it is
     * never filtered by search.
     */
    private List<MemberItemModel> allMembers;
    /**
     * Member uid strings from the intent; may be null, and every check here guards for that.
     */
    private List<String> alreadySelected;

    /**
     * 由 GroupMemberUtils.isNormalGroupType(imTeam) 判断, 为 true 时对成员列表排序
     */
    private boolean isAnonymousTeam;
    /**
     * 0 means members load synchronously, any other value loads them in a background task; value 1
     * also dismisses loading dialogs around searches.
     */
    private int groupType;

    /**
     * 是否支持取消所有
     */
    private boolean supportDeselectAll;

    /**
     * 当获取不到结果时, 那张提示图
     */
    private LetterAvatarDrawable emptyPlaceholder;

    /**
     * 成员数据是否已加载
     */
    private boolean dataLoaded;
    private RecyclerView recyclerView;

    /**
     * 群成员列表adapter
     */
    private GroupMemberAdapter2 adapter;

    private TintTextView confirmView;

    /**
     * 成员选择控制区域
     */
    private SelectAreaWidget selectAreaWidget;

    /**
     * 取消所有按钮
     */
    private TextView deselectAllView;

    /**
     * 成员列表容器
     */
    private ViewGroup memberContainer;

    /**
     * 当群组成员不可见时的提示语
     */
    private TextView invisibleTipView;

    /**
     * Keyed by each task's hashCode so completion callbacks can remove their own entry.
     */
    private Map<Integer, TaskRunner.TaskCallback> runningTasks = new HashMap<>();

    /**
     * 当前主题色
     */
    private final int themeColor = AppearanceManager.getThemeColor(CurrentUser.getUserId());

    /**
     * Tasks are cancelled here as well as in onDestroy, so pending results are dropped as soon as
     * the page starts closing.
     */
    @Override
    public void finish() {
        super.finish();
        cancelTasks();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // When initData fails, a message dialog is shown whose dismissal finishes the page, and
        // loadMembers is never reached, so no views are bound.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_select_member);

        setupToolbarWithConfig(com.dorlalor.im.R.id.toolbar, new DefaultTitleBarBuilder());

        if (!initData()) {
            GroupUtils
                    .buildMessageDialog(
                            this,
                            getString(R.string.group_you_not_in_group),
                            this::finishOnDialogDismissAlt
                    )
                    .show();
            return;
        }

        loadMembers();
    }

    @Override
    protected void onDestroy() {
        cancelTasks();
        super.onDestroy();
    }

    /**
     * 数据初始化
     */
    private boolean initData() {
        // Returns false for a missing intent, a missing group id, or a group that cannot be found
        // or has no members. Each false result leads onCreate to show the not-in-group dialog.
        if (getIntent() != null) {
            groupId = getIntent().getIntExtra(EXTRA_GROUP_ID, -1);
            operateType = getIntent().getIntExtra(EXTRA_OPERATE_TYPE, OperateType.OPERATE_NORMAL);
            title = getIntent().getStringExtra(EXTRA_TITLE);
            selectedListener = (SelectedListener) getIntent().getSerializableExtra(EXTRA_SELECTED_LISTENER);
            canDeleteAlreadySelected = getIntent().getBooleanExtra(EXTRA_CAN_DELETE_ALREADY_SELECTED, true);
            supportDeselectAll = getIntent().getBooleanExtra(EXTRA_SUPPORT_DESELECT_ALL, false);

            if (groupId == -1) {
                LogUtils.error(TAG, "initData: error groupId == -1");
                return false;
            }

            // Looks up the group for the current user; the result is kept in team for member
            // iteration, naming and anonymity flags.
            team = GroupManager
                    .getInstance()
                    .getGroupWithOption( currentUid, groupId, true);

            if (team == null || team.getMembers() == null || team.getMembers().isEmpty()) {
                LogUtils.error(TAG, "initData: error imTeam == null || imTeam.getMembers() == null || imTeam.getMembers().isEmpty(), imTeam: "
                        + team + ", member size: " + (team == null || team.getMembers() == null ? null : team.getMembers().size()));
                return false;
            }

            isAnonymousTeam = GroupMemberUtils.isNormalGroupType(team);
            groupType = team.getGroupType();
            return true;
        } else {
            LogUtils.error(TAG, "initData: error getIntent == null");
            return false;
        }
    }

    /**
     * 成员是自己、用户类型为 1 或属于本机账号时返回 true
     */
    private boolean shouldSkipMember(final Map<Long, UserInfo> mapAccounts, final IMTeamMember member) {
        // Needs selfMember, so it is only valid after findSelfMember in loadMemberListInner. For
        // example, a member with user type 0 whose uid belongs to one of the locally signed-in
        // accounts is skipped, while any other such member is kept.
        if (selfMember.getUid() != member.getUid() && member.getUserType() != 1) {
            return mapAccounts.containsKey(member.getUid());
        }
        return true;
    }

    /**
     * 绑定操作监听器
     */
    private void bindListeners() {
        // Called only after a successful load, because every listener below touches allMembers,
        // the adapter or the views found in setupViews.
        confirmView.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(final View v) {
                // Only enabled selections are passed on, so locked preselected members are
                // excluded from the result; with nothing enabled selected, the click does nothing.
                final List<IContact> selected = obtainSelectedData2(true);
                if (selected.isEmpty()) {
                    return;
                }

                selectedListener.onCompleted(selected);
                finish();
            }
        });

        // 监听搜索框的文字变化, 执行搜索
        selectAreaWidget.setTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence cs, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence cs, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text is trimmed, so whitespace-only input counts as empty and restores the full
                // list.
                search(s.toString().trim());
            }
        });

        // 设置拦截点击操作的回调, 用于清除时的校验状态
        selectAreaWidget.setInterceptorListener(new SelectAreaWidget.ContactInterceptor() {
            @Override
            public boolean intercept(final IContact contact) {
                // Returning true lets the widget remove the contact and false blocks it. Contacts
                // with no id, or with no matching member, are allowed through.
                if (contact == null || TextUtils.isEmpty(contact.getContactId())) {
                    return true;
                }
                MemberItemModel target = null;
                for (MemberItemModel model : allMembers) {
                    final String targetId = contact.getContactId();
                    if (targetId.equals("" + model.getMember().getUid())) {
                        target = model;
                        break;
                    }
                }
                if (target != null) {
                    final boolean inAlreadySelected = alreadySelected != null && alreadySelected.contains("" + target.getMember().getUid());
                    // Blocks removing an initially selected member when deleting preselected
                    // members is disallowed; this mirrors the same rule in the row click handler.
                    if (!canDeleteAlreadySelected && inAlreadySelected) {
                        LogUtils.warn(TAG, "canRemoveByClick: !canDeleteAlreadySelected && inAlreadySelected, can't delete");
                        return false;
                    }
                }
                return true;
            }
        });

        // 当选中的用户被移除时的回调
        selectAreaWidget.setIPortraitRemoveCallBack(new SelectAreaWidget.PortraitRemoveCallback() {
            @Override
            public void onRemove(final IContact contact) {
                // Keeps the model in step with the widget by clearing its selected flag. The
                // confirm button and deselect-all visibility are refreshed even when no member
                // matched.
                if (contact == null || TextUtils.isEmpty(contact.getContactId())) {
                    return;
                }

                boolean targetFound = false;
                for (MemberItemModel model : allMembers) {
                    final String targetId = contact.getContactId();
                    if (targetId.equals("" + model.getMember().getUid())) {
                        model.setSelected(false);
                        targetFound = true;
                        break;
                    }
                }
                if (targetFound) {
                    adapter.notifyDataSetChanged();
                }
                refreshConfirmButton();
                if (supportDeselectAll) {
                    deselectAllView.setVisibility(obtainSelectedData2(true).isEmpty() ? View.GONE : View.VISIBLE);
                }
            }
        });
        deselectAllView.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(final View v) {
                deselectAll();
            }
        });
    }

    /**
     * 取消所有选中项
     */
    private void deselectAll() {
        // Only enabled models are cleared, so locked preselected members stay selected and stay in
        // the widget. Models that were already unselected are not sent to the widget.
        for (int i = 0; i < allMembers.size(); i++) {
            final MemberItemModel model = allMembers.get(i);
            if (model.isEnable()) {
                final boolean isSelected = model.isSelected();
                model.setSelected(false);
                if (isSelected) {
                    final ContactBean contact = new ContactBean(currentUid);
                    contact.setContactId(model.getMember().getUid());
                    contact.setContactType(4);
                    selectAreaWidget.removeContactSilently(contact);
                }
            }
        }
        refreshConfirmButton();
        adapter.notifyDataSetChanged();
        deselectAllView.setVisibility(View.GONE);
    }

    /**
     * 搜索
     *
     * @param keyword 搜索内容
     */
    private void search(final String keyword) {
        // Search before loading would touch null lists, so it is ignored.
        if (!dataLoaded) {
            return;
        }
        if (TextUtils.isEmpty(keyword)) {
            // 没有搜索条件时, 直接展示列表
            cancelTasks();
            displayList.clear();
            displayList.addAll(allMembers);
            adapter.notifyDataSetChanged();
        } else {
            if (groupType == 1) {
                dismissLoadingDialog();
            }

            // Result delivery goes to onSearchResult and completion to onSearchFinished, which
            // removes the entry added below. A null task is not tracked.
            final TaskRunner.TaskCallback task = GroupUtils.processSearchMemberInList(
                    keyword,
                    groupType,
                    this,
                    displayList,
                    allMembers,
                    result -> onSearchResult(keyword, result),
                    this::onSearchFinished
            );

            if (task != null) {
                runningTasks.put(task.hashCode(), task);
            }
        }
    }

    private void loadMembers() {
        // Group type 0 builds the lists on the calling thread and continues straight into
        // onMembersLoaded.
        if (groupType == 0) {
            onMembersLoaded(loadMemberListInner());
        } else {
            // 异步加载群成员列表
            TaskRunner.TaskCallback task = new TaskRunner.TaskCallback(null) {
                @Override
                public Object run(final Object args) throws InterruptedException {
                    return loadMemberListInner();
                }

                @Override
                public void onResult(final Object result) {
                    // The task can finish after the page has closed; touching views or showing
                    // dialogs then is skipped.
                    if (OverlayPermissionHelper.isActivityFinishedOrDestroyed(GroupSelectMemberActivity.this)) {
                        return;
                    }
                    dismissWaitDialogAsync();
                    // The result is the boolean returned by loadMemberListInner in run.
                    final boolean loaded = (Boolean) result;
                    onMembersLoaded(loaded);
                }

                @Override
                public void onInterrupted(final Object reason) {
                    LogUtils.error(TAG, "onInterrupted: error " + reason);
                    if (OverlayPermissionHelper.isActivityFinishedOrDestroyed(GroupSelectMemberActivity.this)) {
                        return;
                    }
                    // The error dialog is posted to the main thread, and dismissing it closes the
                    // page because there is no member data to show.
                    ApplicationUtil.runOnMain(() -> {
                        dismissWaitDialogAsync();
                        GroupUtils
                                .buildMessageDialog(
                                        GroupSelectMemberActivity.this,
                                        GroupSelectMemberActivity.this.getString(R.string.common_data_error),
                                        (dialog, which) -> {
                                            dialog.dismiss();
                                            GroupSelectMemberActivity.this.finish();
                                        }
                                )
                                .show();
                    });
                }

                @Override
                public void onFinish() {
                    GroupSelectMemberActivity.this.runningTasks.remove(this.hashCode());
                }
            };
            task.setTag(GroupManager.PAGE_DATA_ACTION_TAG);
            task.setMainResult(true);
            // Registered before start so cancelTasks can cancel it even while it is still running.
            runningTasks.put(task.hashCode(), task);
            dismissLoadingDialog();
            task.start();
        }
    }

    /**
     * setupViews must run before bindListeners, because the listeners are attached to views that
     * setupViews finds.
     */
    private void onMembersLoaded(final boolean loaded) {
        if (loaded) {
            dataLoaded = true;
            setupViews();
            bindListeners();
        } else {
            GroupUtils
                    .buildMessageDialog(this, getString(R.string.common_data_error), this::finishOnDialogDismiss)
                    .show();
        }
    }

    /**
     * May run off the main thread; it only builds data and touches no views. It returns false when
     * the current user is not found among the group's members.
     */
    private boolean loadMemberListInner() {
        selfMember = GroupMemberUtils.findSelfMember(currentUid, team);
        if (selfMember == null) {
            LogUtils.error(TAG, "initMemberListInner: error selfMember == null, groupId: " + groupId);
            return false;
        }

        displayList = new ArrayList<>();
        allMembers = new ArrayList<>();
        alreadySelected = (List<String>) getIntent().getSerializableExtra(EXTRA_SELECTED_MEMBER);
        final boolean alreadySelectedEnable = getIntent().getBooleanExtra(EXTRA_SELECTED_ENABLE, true);
        final List<UserInfo> myAccounts = UserAccountManager.getInstance().getAccounts();
        final Map<Long, UserInfo> mapAccounts = new HashMap<>();
        for (UserInfo userInfo : myAccounts) {
            mapAccounts.put(userInfo.getUserId(), userInfo);
        }
        // Example: with alreadySelected ["42"] and alreadySelectedEnable false, member 42 starts
        // selected and disabled, so it cannot be toggled and is left out of the listener result.
        for (IMTeamMember member : team.getMembers().values()) {
            if (operateType == OperateType.OPERATE_FROM_CALL && shouldSkipMember(mapAccounts, member)) {
                continue;
            } else {
                final MemberItemModel model = new MemberItemModel(member);
                if (alreadySelected != null && !alreadySelected.isEmpty()) {
                    for (final String selectedMemberId : alreadySelected) {
                        if (TextUtils.equals(selectedMemberId, model.getId())) {
                            model.setSelected(true);
                            model.setEnable(alreadySelectedEnable);
                            break;
                        }
                    }
                }
                allMembers.add(model);
            }
        }
        // Call mode allows 49 selections instead of the default 10.
        if (operateType == OperateType.OPERATE_FROM_CALL) {
            maxSelect = 49;
        }
        // Sorting happens before the copy into displayList, so the first display and later empty
        // searches show the sorted order.
        if (isAnonymousTeam) {
            TeamUtils.sortMemberList(
                    currentUid,
                    allMembers,
                    team.isAnonymous()
            );
        }
        displayList.addAll(allMembers);
        return true;
    }

    private void setupViews() {
        // confirmText is not assigned anywhere else in this class, so the button always starts
        // from the default string.
        title = TextUtils.isEmpty(title) ? getString(R.string.group_invite) : title;
        confirmText = TextUtils.isEmpty(confirmText) ? getString(R.string.next) : confirmText;
        if (operateType == OperateType.OPERATE_FROM_CALL) {
            final TextView subTitle = (TextView) findViewById(R.id.tv_toolbar_sub_title);
            subTitle.setVisibility(View.VISIBLE);
            subTitle.setText(String.format(getString(R.string.group_up_to_participants), maxSelect));
        }

        final TextView titleTextView = getToolbar().findViewById(R.id.tv_toolbar_title);
        titleTextView.setText(title);
        recyclerView = (RecyclerView) findViewById(R.id.rv_members);
        confirmView = getToolbar().findViewById(com.dorlalor.im.R.id.action_bar_right_clickable_textview);
        final TextView groupNameView = (TextView) findViewById(R.id.tv_group_name);
        selectAreaWidget = findViewById(R.id.rlCtrl);
        deselectAllView = findViewById(R.id.tv_deselect_all);
        memberContainer = findViewById(R.id.vg_member);
        invisibleTipView = findViewById(R.id.tv_member_invisible_tip);

        // 添加已选数据
        final List<IContact> alreadySelectedContactList = obtainSelectedData2(false);

        confirmView.setTint(false);
        emptyPlaceholder = new LetterAvatarDrawable(
                getString(R.string.group_no_select_member),
                getResources().getDimensionPixelSize(R.dimen.dp_15),
                getResources().getColor(R.color.prompt_text),
                getResources().getColor(R.color.transparent)
        );
        // Needs confirmView, which is assigned above, and allMembers, which is already loaded.
        refreshConfirmButton();
        for (IContact alreadySelectedContact : alreadySelectedContactList) {
            selectAreaWidget.addSelectedContact(alreadySelectedContact);
        }

        groupNameView.setText(String.format(getString(R.string.contact_source_group), team.getName()));
        // The adapter shares displayList, so clicks index into the filtered list rather than
        // allMembers.
        adapter = new GroupMemberAdapter2(
                this,
                displayList,
                selfMember.getMemberType(),
                (int) selfMember.getUid(),
                false,
                true,
                false,
                new SwipeManager(),
                team.isAnonymous(),
                team.isPartialAnonymous(),
                groupId
        );
        adapter.setItemClickListener(new GroupMemberAdapter2.OnMemberActionListener() {
            @Override
            public void onSetAdmin(final int index, final boolean isSet) {

            }

            @Override
            public void onRemoveAdmin(final int index) {

            }

            @Override
            public void onKickOut(final int memberIndex) {

            }

            @Override
            public void onItemClick(final View view, final int index) {
                final MemberItemModel target = displayList.get(index);
                // The limit counts every selected item, including locked ones, and is checked only
                // when adding. For example, with maxSelect 10 and 10 selected, an eleventh tap
                // shows the limit toast, while deselecting still works.
                if (!target.isSelected() && obtainSelectedItems().size() >= maxSelect) {
                    LogUtils.error(TAG, "onItemClick: obtainSelectedData().size() >= maxSelect");
                    PopTipUtils.showShortToastRes(R.string.exceed_limit);
                    return;
                }
                if (!target.isEnable()) {
                    return;
                }
                if (target.isSelected()) {
                    final boolean inAlreadySelected = alreadySelected != null && alreadySelected.contains("" + target.getMember().getUid());
                    if (!canDeleteAlreadySelected && inAlreadySelected) {
                        LogUtils.warn(TAG, "onItemClick: !canDeleteAlreadySelected && inAlreadySelected, can't delete");
                        return;
                    }
                }

                // Toggling happens only after the enable and preselection checks pass; the widget
                // is then updated to match the new state.
                target.setSelected(!target.isSelected());
                adapter.notifyItemChanged(index);
                refreshConfirmButton();
                if (target.isSelected()) {
                    final ContactBean contact = new ContactBean(currentUid);
                    contact.setContactId(target.getMember().getUid());
                    contact.setContactType(4);
                    contact.setNick(target.getName());
                    selectAreaWidget.addSelectedContact(contact);
                } else {
                    final ContactBean contact = new ContactBean(currentUid);
                    contact.setContactId(target.getMember().getUid());
                    contact.setContactType(4);
                    selectAreaWidget.removeContactSilently(contact);
                }
                if (supportDeselectAll) {
                    deselectAllView.setVisibility(obtainSelectedData2(true).isEmpty() ? View.GONE : View.VISIBLE);
                }
            }

            @Override
            public void onItemLongClick(View view, int positon) {

            }
        });
        // An empty list shows the letter placeholder as the container background, otherwise a
        // plain gray color.
        memberContainer.setBackground(displayList.isEmpty() ? emptyPlaceholder : new ColorDrawable(getResources().getColor(R.color.back_gray_normal)));
        updateTipVisibility();
        // notifyDataSetChanged from search, deselect-all and removal reaches onChanged here and
        // refreshes the empty-state background.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                memberContainer.setBackground(displayList.isEmpty() ? emptyPlaceholder : new ColorDrawable(getResources().getColor(R.color.back_gray_normal)));
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        if (supportDeselectAll) {
            deselectAllView.setVisibility(obtainSelectedData2(true).isEmpty() ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * The displayed list is rebuilt by SearchHelper over all members with the keyword, after
     * clearing earlier search data on each model. The placeholder text switches to the no-result
     * message and keeps it afterwards.
     */
    private void onSearchResult(final String keyword, final List result) {
        if (groupType == 1) {
            dismissWaitDialogAsync();
        }
        for (MemberItemModel member : allMembers) {
            member.resetSearchData();
        }
        displayList.clear();
        final List<MemberItemModel> results = SearchHelper.searchMemberItems(allMembers, keyword);
        displayList.addAll(results);
        emptyPlaceholder.setText(getString(R.string.group_no_search_result));
        adapter.notifyDataSetChanged();
    }

    /**
     * Called when a search task completes, so its entry no longer holds a reference in
     * runningTasks.
     */
    private void onSearchFinished(final TaskRunner.TaskCallback task) {
        runningTasks.remove(task.hashCode());
    }

    private void finishOnDialogDismiss(final DialogInterface dialog, int which) {
        dialog.dismiss();
        finish();
    }

    private void finishOnDialogDismissAlt(final DialogInterface dialog, final int which) {
        dialog.dismiss();
        finish();
    }

    /**
     * 获取选中的成员
     *
     * @param skip true, 跳过不可点击的数据
     */
    private List<IContact> obtainSelectedData2(final boolean skip) {
        // Builds new ContactBean objects on each call, so callers never share them. Example: with
        // three selected and one of them locked, skip true returns two and false returns three.
        final List<IContact> returnContacts = new ArrayList<>(allMembers.size());
        for (int i = 0; i < allMembers.size(); i++) {
            final MemberItemModel model = allMembers.get(i);
            if (model.isSelected()) {
                if (skip && !model.isEnable()) {
                    continue;
                }
                final ContactBean contact = new ContactBean(currentUid);
                contact.setContactId(model.getMember().getUid());
                contact.setContactType(4);
                contact.setNick(model.getMember().getShowName());
                returnContacts.add(contact);
            }
        }
        return returnContacts;
    }

    /**
     * @param data null ok
     * @return 拼接选择个数的确认按钮文案
     */
    private String getConfirmButtonText(final List<IContact> data) {
        // With the default text and three selections, this produces the label followed by "(3)".
        // Passing null recounts all selections, including disabled ones.
        final StringBuilder sb = new StringBuilder(confirmText);
        sb.append("(")
                .append(null == data ? obtainSelectedData2(false).size() : data.size())
                .append(")");
        return sb.toString();
    }

    /**
     * 获取选中的成员项
     */
    private List<MemberItemModel> obtainSelectedItems() {
        // With no members, an empty list is returned so the size check in the click handler reads
        // zero.
        final List<MemberItemModel> items = new ArrayList<>(allMembers.size());
        if (allMembers.isEmpty()) {
            return items;
        }
        for (MemberItemModel model : allMembers) {
            if (model.isSelected()) {
                items.add(model);
            }
        }
        return items;
    }

    private void updateTipVisibility() {
        if (selfMember != null && team != null) {
            // The tip shows only when the group hides its members; members below manager level get
            // the regular text and others get the admin text.
            invisibleTipView.setVisibility(team.isHideMembers() ? View.VISIBLE : View.GONE);
            final int res = selfMember.getMemberType() < TeamMemberType.Manager.getValue()
                    ? R.string.group_member_list_tip
                    : R.string.group_member_list_tip_admin;
            invisibleTipView.setText(res);
        } else {
            invisibleTipView.setVisibility(View.GONE);
            invisibleTipView.setText(R.string.group_member_list_tip);
        }
    }

    /**
     * The color follows enabled selections while the count includes locked ones. For example, with
     * only locked preselections the button is gray but still shows their count.
     */
    private void refreshConfirmButton() {
        final List<IContact> allData = obtainSelectedData2(false);
        final List<IContact> enableData = obtainSelectedData2(true);
        confirmView.setTextColor(enableData.isEmpty()
                ? getResources().getColor(R.color.prompt_text)
                : themeColor);
        confirmView.setText(getConfirmButtonText(allData));
    }

    /**
     * 成员选择完成回调
     */
    public interface SelectedListener extends Serializable {

        /**
         * Receives only enabled selected members, built as contacts with the member's display
         * name; it is called before the page finishes.
         */
        void onCompleted(List<IContact> selectedData);
    }
}
