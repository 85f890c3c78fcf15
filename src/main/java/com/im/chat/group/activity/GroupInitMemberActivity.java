/*
 * Runs a picker screen for choosing contacts and groups to invite, with an optional choice of how
 * far back to sync message history. createIntent packs the options and initial ids into extras;
 * onCreate reads them in initData, builds the tab fragments, then wires views and listeners. The
 * fragments report picks through the GroupSelectionListener methods, and the activity keeps the
 * selection maps, the selection area and the other fragments in step. The confirm button returns
 * the chosen ids, and the sync start time when history sync is on, through setResult.
 */
package com.im.chat.group.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.util.RecordInfo;
import app.util.ScreenUtil;

import com.zenlenix.utils.LogUtils;
import com.im.R;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.chat.group.model.IMTeam;
import com.im.chat.group.ui.GroupInitMemberFragment;
import com.im.chat.group.ui.GroupSyncHelper;
import com.im.chat.group.ui.SyncMsgDialog;
import com.im.chat.group.util.GroupUtils;
import com.im.common.activity.BaseUI;
import com.im.common.activity.DefaultTitleBarBuilder;
import com.im.common.network.tcp.TcpClient;
import com.im.common.util.ViewUtils;
import com.im.common.widget.segment.SegmentView;
import com.im.common.widget.segment.Segmenter;
import com.im.contact.ContactManager;
import com.im.contact.GroupManager;
import com.im.contact.model.ContactBean;
import com.im.contact.model.IContact;
import com.im.contact.view.SelectAreaWidget;
import com.im.main.CurrentUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Receives addMember, removeMember and canAddMember from its fragments, so that the fragments
 * never hold the shared selection themselves.
 */
public class GroupInitMemberActivity extends BaseUI implements GroupInitMemberFragment.GroupSelectionListener {
    private final String tag4 = this.getClass().getSimpleName();

    /**
     * Used both as an input extra with the initial contact ids and as a result extra with every
     * selected contact id, initial ones included.
     */
    public static final String CONTACT_LIST = "extra_param_contact_list";
    /**
     * Result-only extra listing the selected contact ids that were not passed in with the intent.
     */
    public static final String NEW_CONTACT_LIST = "extra_param_new_contact_list";
    /**
     * Like CONTACT_LIST, serves as input and as result; the result list also holds initial groups
     * that are still selected.
     */
    public static final String GROUP_LIST = "extra_param_group_list";
    public static final String SYNC_HISTORY = "extra_param_sync_history";
    public static final String DIALOG_ID = "extra_param_dialogid";
    /**
     * Put into the result only when syncHistory is on; Long.MIN_VALUE in it means the user chose
     * not to sync.
     */
    public static final String RESULT_SYNC_FROM_TIME = "extra_result_sync_from_time";

    /**
     * -1 lifts the limit in canAddMember; a missing extra reads as 0, and with 0 canAddMember
     * refuses every addition.
     */
    private static final String MAX_NUM = "extra_param_max_num";
    private static final String SUPPORT_GROUPS = "extra_param_support_groups";
    /**
     * 是否只展示本次邀请的人数
     */
    private static final String SHOW_NUM_THIS_TIME = "extra_param_show_num_this_time";

    private int maxNum;
    private boolean supportGroups;
    private boolean showNumThisTime;
    private boolean syncHistory;
    private String dialogId;

    private SelectAreaWidget selectArea;
    private Segmenter segmenter;
    private ViewGroup syncContainer;
    private View syncIcon;
    private TextView syncLabel;
    private TextView syncShortText;
    private TextView syncLongText;

    /**
     * Index equals segment position: 0 holds type 1, 1 holds type 2, and 2 holds the type 3 group
     * list, which exists only when supportGroups is on.
     */
    private List<GroupInitMemberFragment> fragments = new ArrayList<>();

    private TextView confirmButton;

    /**
     * Declared before syncFromTime because that field's initializer reads it, and Java runs field
     * initializers in textual order.
     */
    private final long currentUserId = CurrentUser.getUserId();

    /**
     * selected contacts, keyed by contact id
     */
    private Map<Integer, ContactBean> selectedContacts = new HashMap<>();
    /**
     * selected groups, keyed by group id
     */
    private Map<Integer, IMTeam> selectedTeams = new HashMap<>();
    /**
     * ids of the contacts passed in with the intent
     */
    private Set<Integer> initialContactIds = new HashSet<>();
    /**
     * Ids of the groups passed in with the intent that resolved to a group; like
     * initialContactIds, used to block removal and to offset counts when showNumThisTime is on.
     */
    private Set<Integer> initialGroupIds = new HashSet<>();

    /**
     * if the data is valid
     */
    private boolean dataValid = true;

    /**
     * Long.MIN_VALUE: do not sync
     * others: sync from the given time
     */
    private long syncFromTime = RecordInfo.getDefaultSyncTime(TcpClient.getInstance(currentUserId).getServerTime());

    /**
     * Static entry point that reaches the private onSegmentSelected, which swaps the visible
     * fragment.
     */
    public static void dispatchSegmentSelected(GroupInitMemberActivity a, Segmenter.SegmentItem segmentItem) {
        a.onSegmentSelected(segmentItem);
    }

    /**
     * A null contacts or groups list is not put at all, so initData reads it back as null and
     * starts with nothing selected of that kind.
     */
    public static Intent createIntent(@NonNull Context c,
                                      int maxNum,
                                      boolean supportGroups,
                                      boolean showNumThisTime,
                                      boolean syncHistory,
                                      String dialogId,
                                      @Nullable ArrayList<Integer> contacts,
                                      @Nullable ArrayList<Integer> groups) {
        Intent it = new Intent(c, GroupInitMemberActivity.class);
        it.putExtra(MAX_NUM, maxNum);
        it.putExtra(SUPPORT_GROUPS, supportGroups);
        it.putExtra(SHOW_NUM_THIS_TIME, showNumThisTime);
        it.putExtra(SYNC_HISTORY, syncHistory);
        it.putExtra(DIALOG_ID, dialogId);
        if (contacts != null) {
            it.putIntegerArrayListExtra(CONTACT_LIST, contacts);
        }

        if (groups != null) {
            it.putIntegerArrayListExtra(GROUP_LIST, groups);
        }

        return it;
    }

    /**
     * Indexes fragments by segment position, so the segmenter must have exactly as many segments
     * as the list has fragments.
     */
    private GroupInitMemberFragment getCurrentFragment() {
        int pos = segmenter.getSelectedPosition();
        return fragments.get(pos);
    }

    /**
     * Counts people, not entries: 1 per contact plus memberCount - 1 per group. Example: 2
     * contacts and a 5-member group give 2 + 4 = 6; with showNumThisTime and 1 initial contact it
     * returns 5. Initial groups are not subtracted.
     */
    private int getSelectedCount() {
        int result = selectedContacts.size();
        for (IMTeam imTeam : selectedTeams.values()) {
            result += imTeam.getMemberCount() - 1;
        }

        if (showNumThisTime) {
            return result - initialContactIds.size();
        } else {
            return result;
        }
    }

    /**
     * Adds a fragment only on its first show and hides, rather than removes, the others, so each
     * tab keeps its list and search state across switches.
     */
    private void showFragment(int position) {
        Fragment show = fragments.get(position);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        // Adding an already-added fragment again throws IllegalStateException, so the add is
        // skipped after the first time.
        if (!show.isAdded()) {
            ft.add(R.id.fl, show);
        }
        for (Fragment f : fragments) {
            if (f == show || !f.isAdded()) continue;
            ft.hide(f);
        }
        ft.show(show);
        ft.commit();
    }

    /**
     * Both views always carry the same text; updateSyncTextVisibility then decides which one is
     * visible.
     */
    private void setSyncText(String text) {
        syncShortText.setText(text);
        syncLongText.setText(text);
    }

    // shows the long text view when the short one does not fit in the row
    private void updateSyncTextVisibility() {
        // Subtracts the container padding and the measured widths of icon, label and short text
        // from the screen width. Example: 1080 - 40 padding - 60 icon - 300 label - 700 text =
        // -20, so the long view is shown instead.
        final int screenWidth = ScreenUtil.screenWidth;
        int remains = screenWidth - syncContainer.getPaddingLeft() - syncContainer.getPaddingRight();
        remains -= ViewUtils.measureWidthWithMargin(syncIcon, screenWidth, screenWidth);
        remains -= ViewUtils.measureWidthWithMargin(syncLabel, screenWidth, screenWidth);
        remains -= ViewUtils.measureWidthWithMargin(syncShortText, screenWidth, screenWidth);
        if (remains < 0) {
            syncShortText.setVisibility(View.GONE);
            syncLongText.setVisibility(View.VISIBLE);
        } else {
            syncShortText.setVisibility(View.VISIBLE);
            syncLongText.setVisibility(View.GONE);
        }
    }

    /**
     * Counts entries, unlike getSelectedCount: each group counts once. Example: with
     * showNumThisTime, 2 initial contacts, 3 contacts and 1 group selected, 4 - 2 = 2 is appended
     * as "(2)" to the ok string; at 0 or below the button is hidden.
     */
    private void updateConfirmButton() {
        int contactNum;
        if (showNumThisTime) {
            contactNum = (selectedContacts.size() + selectedTeams.size()) - initialContactIds.size() - initialGroupIds.size();
        } else {
            contactNum = selectedContacts.size() + selectedTeams.size();
        }

        if (contactNum > 0) {
            StringBuilder sb = new StringBuilder(getString(R.string.ok))
                    .append("(").append(contactNum).append(")");
            confirmButton.setText(sb.toString());
            confirmButton.setVisibility(View.VISIBLE);
        } else {
            confirmButton.setVisibility(View.GONE);
        }
    }

    /**
     * Ids that resolve to no contact or group are logged and skipped, so they join neither the
     * selection maps nor the initial sets; the fragments still get the raw id lists.
     */
    private boolean initData() {
        ArrayList<Integer> contacts = null;
        ArrayList<Integer> groups = null;

        if (getIntent() != null) {
            maxNum = getIntent().getIntExtra(MAX_NUM, 0);
            // Groups are offered unless the caller explicitly turns them off.
            supportGroups = getIntent().getBooleanExtra(SUPPORT_GROUPS, true);
            showNumThisTime = getIntent().getBooleanExtra(SHOW_NUM_THIS_TIME, false);
            syncHistory = getIntent().getBooleanExtra(SYNC_HISTORY, false);
            dialogId = getIntent().getStringExtra(DIALOG_ID);
            contacts = getIntent().getIntegerArrayListExtra(CONTACT_LIST);
            groups = getIntent().getIntegerArrayListExtra(GROUP_LIST);

            if (contacts != null) {
                final ContactManager contactManager = ContactManager.getInstance(currentUserId);
                for (int id : contacts) { //init selectedContacts
                    ContactBean contact = contactManager.getAnyContact(id);
                    if (contact == null) {
                        LogUtils.error(tag4, "initData: error contact == null, id: " + id);
                        continue;
                    }
                    selectedContacts.put(id, contact);
                    initialContactIds.add(id);
                }
            }

            if (groups != null) {
                for (int id : groups) { //init selectedTeams
                    final IMTeam group = GroupManager.getInstance().getGroupWithOption(currentUserId, id, true);
                    if (group == null) {
                        LogUtils.error(tag4, "initData: error imTeam == null, id: " + id);
                        continue;
                    }
                    selectedTeams.put(id, group);
                    initialGroupIds.add(id);
                }
            }
        }

        // The order of these adds fixes the segment positions; type 3 is the value the
        // getDataType() checks elsewhere use to tell the group list from the contact lists.
        fragments.add(GroupInitMemberFragment.newInstance(1,
                contacts));
        fragments.add(GroupInitMemberFragment.newInstance(2,
                contacts));
        if (supportGroups) {
            fragments.add(GroupInitMemberFragment.newInstance(3,
                    groups));
        }

        return true;
    }

    private void initListeners() {
        confirmButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // The result lists come from HashMap key sets, so their order is unspecified.
                Intent itData = new Intent();

                ArrayList<Integer> contacts = new ArrayList<>();
                contacts.addAll(selectedContacts.keySet());
                itData.putIntegerArrayListExtra(CONTACT_LIST, contacts);

                ArrayList<Integer> newContacts = new ArrayList<>();
                for (Integer count : selectedContacts.keySet()) {
                    if (initialContactIds.contains(count)) {
                        continue;
                    }
                    newContacts.add(count);
                }
                itData.putIntegerArrayListExtra(NEW_CONTACT_LIST, newContacts);

                ArrayList<Integer> groups = new ArrayList<>();
                groups.addAll(selectedTeams.keySet());
                itData.putIntegerArrayListExtra(GROUP_LIST, groups);

                // Without syncHistory the result holds no sync time, whatever syncFromTime holds.
                if (syncHistory) {
                    itData.putExtra(RESULT_SYNC_FROM_TIME, syncFromTime);
                }

                setResult(RESULT_OK, itData);
                finish();
            }
        });
        selectArea.setTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The visible fragment is searched before the hidden ones, so every tab ends up
                // filtered by the same trimmed key.
                String key = s.toString().trim();
                GroupInitMemberFragment current = getCurrentFragment();
                current.search(key);
                for (GroupInitMemberFragment f : fragments) {
                    if (f == current) continue;
                    f.search(key);
                }
            }
        });
        // isContactSelectable answers false for items passed in with the intent.
        selectArea.setInterceptorListener(contact -> isContactSelectable(contact));
        // Removal from the selection area is carried back into the maps, the fragments and the
        // button count by onContactRemoved.
        selectArea.setIPortraitRemoveCallBack(contact -> onContactRemoved(contact));
        segmenter.setOnSegmentSelectedListener(new GroupInitMemberSegmentListener(this));
        syncContainer.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // The dialog opens on the current syncFromTime; a later choice replaces that value
                // and the shown text, and the row layout is measured again for the new text.
                final SyncMsgDialog dialog = new SyncMsgDialog(GroupInitMemberActivity.this, dialogId, syncFromTime, new SyncMsgDialog.SyncCallback() {
                    @Override
                    public void onSyncFrom(long timestamp) {
                        //ignore
                    }

                    @Override
                    public void onNotSync() {
                        // Long.MIN_VALUE marks "do not sync" for whoever reads
                        // RESULT_SYNC_FROM_TIME.
                        syncFromTime = Long.MIN_VALUE;
                        setSyncText(getString(R.string.group_not_sync));
                        updateSyncTextVisibility();
                    }

                    @Override
                    public void onSync(long timestamp, String tag) {
                        LogUtils.debug(tag4, "sync msg select timestamp: " + timestamp);
                        syncFromTime = timestamp;
                        setSyncText(tag);
                        updateSyncTextVisibility();
                    }

                    @Override
                    public void onDismissed() {
                        // Passes this callback object itself to GroupSyncHelper.notifyNotSync.
                        GroupSyncHelper.notifyNotSync(this);
                    }
                });
                dialog.show();
            }
        });
    }

    private void initViews() {
        // The button lives in the toolbar, so onCreate must have run setupToolbarWithConfig before
        // this lookup.
        confirmButton = getToolbar().findViewById(com.dorlalor.im.R.id.action_bar_right_clickable_textview);
        selectArea = findViewById(R.id.sa);
        segmenter = findViewById(R.id.sg);
        syncContainer = findViewById(R.id.vg_sync);
        syncIcon = findViewById(R.id.iv_sync);
        syncLabel = findViewById(R.id.tv_sync_label);
        syncShortText = findViewById(R.id.tv_sync_short);
        syncLongText = findViewById(R.id.tv_sync_long);

        SegmentView lastSegment = findViewById(R.id.sv_managed);
        if (supportGroups) {
            // A dimension declared in sp comes back scaled by scaledDensity; dividing by fontScale
            // (scaledDensity / density) removes the user's font-size factor. Example: density 3,
            // scaledDensity 3.9 gives fontScale 1.3, so 55 px becomes 42 px, and the autosize
            // limits stay fixed whatever the font setting.
            DisplayMetrics dm = getResources().getDisplayMetrics();
            float fontScale = dm.scaledDensity / dm.density;

            // 进行智能排版
            TextViewCompat.setAutoSizeTextTypeWithDefaults(lastSegment, 1);

            int minSp = (int) (getResources().getDimensionPixelSize(R.dimen.sp_11) / fontScale);
            int maxSp = (int) (getResources().getDimensionPixelSize(R.dimen.sp_14) / fontScale);
            int granularity = 1;
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(lastSegment, minSp, maxSp, granularity, TypedValue.COMPLEX_UNIT_PX);
        } else {
            // Drops the child at index 2 so the segment count matches the two fragments initData
            // built without groups.
            segmenter.removeViewAt(2);
        }

        // Shows the count for any initial selection at once, before the user picks anything.
        updateConfirmButton();

        if (syncHistory) {
            GradientDrawable bottomLine = new GradientDrawable();
            // LayerDrawable.setLayerGravity needs API 23, so older devices get the white
            // background without the line. Layer 1, bottomLine, is pinned to the bottom edge.
            bottomLine.setSize(100, getResources().getDimensionPixelSize(R.dimen.dp_05));
            bottomLine.setColor(getResources().getColor(R.color.back_gray_normal));
            GradientDrawable background = new GradientDrawable();
            background.setColor(getResources().getColor(R.color.white));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                LayerDrawable ld = new LayerDrawable(new Drawable[]{background, bottomLine});
                ld.setLayerGravity(1, Gravity.BOTTOM);
                syncContainer.setBackground(ld);
            } else {
                syncContainer.setBackground(background);
            }
            syncContainer.setVisibility(View.VISIBLE);
            // Only sets the starting label; the starting syncFromTime comes separately from
            // RecordInfo.getDefaultSyncTime.
            setSyncText("1 " + getResources().getQuantityString(R.plurals.month, 1, 1));
            updateSyncTextVisibility();
        } else {
            syncContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Types 3, 7 and 9 are checked against initial group ids, and all other types against initial
     * contact ids, so items passed in report as not selectable. Integer.valueOf throws
     * NumberFormatException for a non-numeric id.
     */
    private boolean isContactSelectable(final IContact iContact) {
        final int iContactId = Integer.valueOf(iContact.getContactId());
        return !(iContact.getContactType() == 3 || iContact.getContactType() == 7 || iContact.getContactType() == 9 ?
                initialGroupIds.contains(iContactId) : initialContactIds.contains(iContactId));
    }

    /**
     * Types 3, 7 and 9 are handled as groups and cleared only in the type 3 fragment; every other
     * type is cleared from every contact fragment. A null contact or empty id is ignored.
     */
    private void onContactRemoved(final IContact contact) {
        if (contact == null || TextUtils.isEmpty(contact.getContactId())) {
            return;
        }
        final int id = Integer.valueOf(contact.getContactId());
        if (contact.getContactType() == 3 || contact.getContactType() == 7 || contact.getContactType() == 9) {
            selectedTeams.remove(id);
            for (GroupInitMemberFragment fragment : fragments) {
                if (fragment.getDataType() == 3) {
                    fragment.deselectGroup(id);
                }
            }
        } else {
            selectedContacts.remove(id);
            for (GroupInitMemberFragment fragment : fragments) {
                if (fragment.getDataType() != 3) {
                    fragment.deselectContact(id);
                }
            }
        }
        updateConfirmButton();
    }

    private void onSegmentSelected(Segmenter.SegmentItem segmentItem) {
        showFragment(segmentItem.getPosition());
    }

    /**
     * Wraps a group as a ContactBean for the selection area, typed 9 with topic support and 3
     * without; both types take the group branch in isContactSelectable and onContactRemoved.
     */
    private IContact teamToContact(IMTeam imTeam) {
        final int id = Integer.valueOf(imTeam.getId());
        final ContactBean bean = new ContactBean(currentUserId);
        bean.setContactId(id);
        bean.setContactType(imTeam.isSupportTopic() ? 9 : 3);
        bean.setNick(imTeam.getName());
        return bean;
    }

    @Override
    public void addMember(ContactBean contact, IMTeam group) {
        // A contact already in selectedContacts is skipped, so the area gets no duplicate; a new
        // one is marked in every non-group fragment so both contact tabs show it.
        if (contact != null) {
            int userId = (int) contact.getContactIdL();
            if (selectedContacts.get(userId) == null) {
                selectArea.addSelectedContact(contact);
                selectedContacts.put(userId, contact);

                for (GroupInitMemberFragment f : fragments) {
                    if (f.getDataType() != 3) {
                        f.addSelectedContact(contact);
                    }
                }
            }
        } else {
            // Groups are not checked for duplicates: put replaces any existing entry, and the
            // group is added to the area again.
            int groupId = Integer.valueOf(group.getId());
            selectArea.addSelectedContact(teamToContact(group));
            selectedTeams.put(groupId, group);
        }
        updateConfirmButton();
    }

    @Override
    public void removeMember(ContactBean contact, IMTeam group) {
        // Clears the contact from the area, the map and every non-group fragment; a group is
        // cleared only from the area and the map.
        if (contact != null) {
            int userId = (int) contact.getContactIdL();
            selectArea.removeContactSilently(contact);
            selectedContacts.remove(userId);
            for (GroupInitMemberFragment f : fragments) {
                if (f.getDataType() != 3) {
                    f.deselectContact(contact.getContactIdL());
                }
            }
        } else {
            int groupId = Integer.valueOf(group.getId());
            selectArea.removeContactSilently(teamToContact(group));
            selectedTeams.remove(groupId);
        }
        updateConfirmButton();
    }

    @Override
    public boolean canAddMember(ContactBean contact, IMTeam group) {
        // Refuses once the limit is reached, then checks the total after the addition. Example:
        // maxNum 10 with 8 selected allows a contact (9) but refuses a 4-member group (8 + 3 =
        // 11).
        if (maxNum == -1) return true;

        int selectedNum = getSelectedCount();
        if (selectedNum >= maxNum) {
            return false;
        }
        if (contact != null) {
            ++selectedNum;
        } else {
            selectedNum += group.getMemberCount() - 1;
        }
        if (selectedNum > maxNum) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initData must run before initViews, which reads supportGroups, syncHistory and the
        // fragments; initListeners needs the views that initViews finds.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_group_init_member);
        setupToolbarWithConfig(com.dorlalor.im.R.id.toolbar, new DefaultTitleBarBuilder());
        setTitle(R.string.media_select_btn);

        if (!initData()) {
            dataValid = false;
            GroupUtils.buildMessageDialog(this,
                    getString(R.string.group_data_error),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    }).show();
            return;
        }

        initViews();
        initListeners();
    }

    @Override
    protected void onPageEnterAnimEnd() {
        if (!dataValid) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.fl, fragments.get(0));
        ft.commit();

        // With showNumThisTime the initial contacts are left out of the area, but initial groups
        // are always added below.
        if (!showNumThisTime) {
            for (ContactBean contactBean : selectedContacts.values()) {
                selectArea.addSelectedContact(contactBean);
            }
        }

        for (IMTeam group : selectedTeams.values()) {
            selectArea.addSelectedContact(teamToContact(group));
        }
    }
}
