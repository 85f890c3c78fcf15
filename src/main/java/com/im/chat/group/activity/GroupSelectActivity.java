/*
 * Lets the user pick one or more of their own groups and hands the picks to a serializable
 * callback carried in the launch intent. The static factories build that intent. onCreate reads
 * the extras, builds the views and listeners, then loads the local groups into allTeams and
 * displayedTeams. Typing in the selection area filters the list on a background task, and results
 * for an outdated keyword are dropped by checking currentKeyword. In multiple mode, item clicks
 * and chip removals keep selectedTeams and the widget's chips in step, while the right toolbar
 * action either switches mode or delivers the selection.
 */
package com.im.chat.group.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;
import com.zenlenix.utils.TaskRunner;
import com.im.R;
import com.im.chat.group.adapter.GroupSelectAdapter;
import com.im.chat.group.adapter.GroupSelectHelper;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.chat.group.model.IMTeam;
import com.im.chat.group.model.IMTeamItem;
import com.im.chat.group.ui.LetterAvatarDrawable;
import com.im.chat.group.util.GroupLogUtil;
import com.im.chat.group.util.TeamUtils;
import com.im.common.activity.DefaultTitleBarBuilder;
import com.im.common.util.ViewUtils;
import com.im.contact.GroupManager;
import com.im.contact.model.ContactBean;
import com.im.contact.model.IContact;
import com.im.contact.view.SelectAreaWidget;
import com.im.main.CurrentUser;
import com.im.search.ContactPickerView;
import com.im.search.SearchHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements ContactPickerView, so each SelectListener callback receives this activity as the
 * picker it came from.
 */
public class GroupSelectActivity extends GroupBaseActivity implements ContactPickerView {
    private static final String TAG = "GroupSelectActivity";
    /**
     * The factories write these keys and readIntentExtras reads them back; if the two sides
     * disagree, the reader silently falls back to its defaults.
     */
    private static final String EXTRA_SELECT_TYPE = "extra_param_select_type";
    private static final String EXTRA_REQUEST_CODE = "extra_param_request_code";
    private static final String EXTRA_MAX_SELECT_SIZE = "extra_param_max_select_size";
    private static final String EXTRA_CENTER_TITLE = "extra_param_center_title";
    private static final String EXTRA_RIGHT_TITLE = "extra_param_right_title";
    private static final String EXTRA_NEED_CONFIRM = "extra_param_need_confirm";
    private static final String EXTRA_SELECTED_LISTENER = "extra_param_selected_listener";
    private static final String EXTRA_FIXED_SELECT_MODE = "extra_param_fixed_select_mode";
    private static final String EXTRA_SHIELD_ANONY = "extra_param_shield_anony";
    
    /**
     * Only these two values are valid; readIntentExtras maps any other stored value to single.
     */
    private static final int SELECT_TYPE_SINGLE = 0;
    private static final int SELECT_TYPE_MULTIPLE = 1;
    
    private SelectAreaWidget selectAreaWidget;
    private RecyclerView recyclerView;
    private GroupSelectAdapter adapter;
    /**
     * The adapter is built on this exact list instance, so it must only be changed in place with
     * clear/add, never reassigned. allTeams is the unfiltered source used by search and for
     * restoring the list when the keyword is empty.
     */
    private List<IMTeamItem> displayedTeams = new ArrayList<>();
    private List<IMTeamItem> allTeams = new ArrayList<>();
    /**
     * Items currently picked. This list drives the counter text and the canSelect limit; in single
     * mode it holds only the item just clicked.
     */
    private List<IMTeamItem> selectedTeams = new ArrayList<>();
    /**
     * Integer ids parsed from the team id strings, added and removed alongside selectedTeams in
     * multiple mode.
     */
    private List<Integer> selectedTeamIds = new ArrayList<>();
    private LetterAvatarDrawable emptyView;
    private TextView rightTextView;
    private int selectType = SELECT_TYPE_SINGLE;
    private String requestCode = "";
    private int maxSelectSize;
    private String centerTitle;
    private String rightTitle;
    private boolean needConfirm;
    private boolean fixedSelectMode;
    private boolean shieldAnony;
    private SelectListener selectListener;
    /**
     * The last keyword given to searchGroups; a background search result is applied only if its
     * keyword still equals this.
     */
    private String currentKeyword = "";
    /**
     * Captured when the activity is constructed; used for the local group query and as the owner
     * of every ContactBean built here.
     */
    private final long currentUserId = CurrentUser.getUserId();
    
    /**
     * Both are built in initViews, and switchSelectType swaps them on rightTextView so the right
     * action matches the mode.
     */
    private View.OnClickListener singleSelectClickListener;
    private View.OnClickListener multipleSelectClickListener;
    
    /**
     * Same as the fixed variant with fixedSelectMode false, so the user can switch to single mode.
     */
    public static Intent getMultipleSelectIntent(Context context, final String requestCode, int maxSelectSize, boolean needConfirm, String title, String rightTitle, SelectListener listener) {
        return getMultipleSelectIntentFixed(context, requestCode, maxSelectSize, needConfirm, title, rightTitle, listener, false);
    }
    
    /**
     * A maxSelectSize of zero or below is clamped to 1 and logged. A null listener is simply left
     * out, and readIntentExtras then reads null. A listener stored in the intent is serialized, so
     * everything it references must be serializable too.
     */
    public static Intent getMultipleSelectIntentFixed(Context context, final String requestCode, int maxSelectSize, boolean needConfirm, String title, String rightTitle, SelectListener listener, boolean fixedSelectMode) {
        if (maxSelectSize <= 0) {
            maxSelectSize = 1;
            GroupLogUtil.log(TAG, "getMultipleSelectIntent error maxSelectSize <= 0 will use default value " + maxSelectSize);
        }
        Intent intent = new Intent(context, GroupSelectActivity.class);
        intent.putExtra(EXTRA_SELECT_TYPE, SELECT_TYPE_MULTIPLE);
        intent.putExtra(EXTRA_REQUEST_CODE, requestCode);
        intent.putExtra(EXTRA_MAX_SELECT_SIZE, maxSelectSize);
        intent.putExtra(EXTRA_CENTER_TITLE, title);
        intent.putExtra(EXTRA_RIGHT_TITLE, rightTitle);
        intent.putExtra(EXTRA_NEED_CONFIRM, needConfirm);
        if (listener != null) {
            intent.putExtra(EXTRA_SELECTED_LISTENER, listener);
        }
        intent.putExtra(EXTRA_FIXED_SELECT_MODE, fixedSelectMode);
        return intent;
    }
    
    /**
     * Note the parameter order differs from the multiple factory: needConfirm comes before the
     * title, and maxSelectSize follows it. Delegates with shieldAnony false.
     */
    public static Intent getSingleSelectIntent(Context context, final String requestCode, boolean needConfirm, String centerTitle, int maxSelectSize, String rightTitle, SelectListener listener, boolean fixedSelectMode) {
        return getSingleSelectIntentShieldAnony(context, requestCode, needConfirm, centerTitle, maxSelectSize, rightTitle, listener, fixedSelectMode, false);
    }
    
    /**
     * Applies the same clamping as the multiple factory. It is the only factory that writes
     * shieldAnony, which makes loadGroups skip anonymous teams.
     */
    public static Intent getSingleSelectIntentShieldAnony(Context context, final String requestCode, boolean needConfirm, String centerTitle, int maxSelectSize, String rightTitle, SelectListener listener, boolean fixedSelectMode, boolean shieldAnony) {
        if (maxSelectSize <= 0) {
            maxSelectSize = 1;
            GroupLogUtil.log(TAG, "getMultipleSelectIntent error maxSelectSize <= 0 will use default value " + maxSelectSize);
        }
        Intent intent = new Intent(context, GroupSelectActivity.class);
        intent.putExtra(EXTRA_SELECT_TYPE, SELECT_TYPE_SINGLE);
        intent.putExtra(EXTRA_REQUEST_CODE, requestCode);
        intent.putExtra(EXTRA_CENTER_TITLE, centerTitle);
        intent.putExtra(EXTRA_NEED_CONFIRM, needConfirm);
        intent.putExtra(EXTRA_MAX_SELECT_SIZE, maxSelectSize);
        intent.putExtra(EXTRA_RIGHT_TITLE, rightTitle);
        if (listener != null) {
            intent.putExtra(EXTRA_SELECTED_LISTENER, listener);
        }
        intent.putExtra(EXTRA_FIXED_SELECT_MODE, fixedSelectMode);
        intent.putExtra(EXTRA_SHIELD_ANONY, shieldAnony);
        return intent;
    }
    
    /**
     * When the intent or its extras are absent, every field keeps its initializer. Otherwise any
     * missing key falls back to the default given here, for example a max of 1 and the send string
     * as the right title.
     */
    private void readIntentExtras() {
        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                selectType = bundle.getInt(EXTRA_SELECT_TYPE, SELECT_TYPE_SINGLE);
                if (selectType != SELECT_TYPE_SINGLE && selectType != SELECT_TYPE_MULTIPLE) {
                    selectType = SELECT_TYPE_SINGLE;
                }
                centerTitle = bundle.getString(EXTRA_CENTER_TITLE, getString(R.string.forward_to));
                needConfirm = bundle.getBoolean(EXTRA_NEED_CONFIRM, false);
                maxSelectSize = bundle.getInt(EXTRA_MAX_SELECT_SIZE, 1);
                rightTitle = bundle.getString(EXTRA_RIGHT_TITLE, getString(R.string.send));
                // The listener comes back deserialized from the bundle and is null when the
                // factory was given none; every call site checks for null first.
                selectListener = (SelectListener) bundle.getSerializable(EXTRA_SELECTED_LISTENER);
                fixedSelectMode = bundle.getBoolean(EXTRA_FIXED_SELECT_MODE, false);
                shieldAnony = bundle.getBoolean(EXTRA_SHIELD_ANONY, false);
                requestCode = bundle.getString(EXTRA_REQUEST_CODE, "");
            }
        }
    }
    
    /**
     * Reads only the locally stored groups for the current user. On success it wraps each team in
     * an IMTeamItem, skipping anonymous ones when shieldAnony is set. On error it logs the message
     * and shows it as a toast.
     */
    private void loadGroups() {
        GroupManager.getInstance().getMyAllGroupsFromLocal(currentUserId, new GroupManager.GroupListCallback() {
            @Override
            public void onError(String errorMsg) {
                GroupLogUtil.log(TAG, "initGroups error " + errorMsg);
                PopTipUtils.showShortToast(errorMsg);
            }
            
            @Override
            public void onSuccess(List<IMTeam> groupList) {
                List<IMTeamItem> teamItems = new ArrayList<>();
                for (IMTeam team : groupList) {
                    if (shieldAnony && team.isAnonymous()) {
                        continue;
                    }
                    teamItems.add(new IMTeamItem(team));
                }
                showGroups(teamItems);
            }
        });
    }
    
    /**
     * Replaces both lists with the given teams, and null yields two empty lists. allTeams is a
     * separate list holding the same item objects, so a selected flag set on an item shows through
     * either list.
     */
    private void showGroups(List<IMTeamItem> teams) {
        displayedTeams.clear();
        if (teams != null) {
            displayedTeams.addAll(teams);
        }
        allTeams.clear();
        allTeams.addAll(displayedTeams);
        if (recyclerView.isLayoutRequested()) {
            // Nudge the list so a pending layout gets applied
            recyclerView.scrollBy(0, 1);
            // The second scroll undoes the first, so the net scroll position is unchanged.
            recyclerView.scrollBy(0, -1);
        }
        // Resets the empty text, since a search may have left it on the no-result message.
        emptyView.setText(getString(R.string.group_no_groups));
        // A full data change fires the onChanged observer registered in setupListeners, which
        // shows emptyView as the background when the list is empty.
        adapter.notifyDataSetChanged();
    }
    
    /**
     * Must run after initViews, because it uses the widget, adapter and right text view created
     * there.
     */
    private void setupListeners() {
        selectAreaWidget.setTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                // Every edit starts a search. A null editable becomes the empty keyword, which
                // restores the full list.
                String keyword = s != null ? s.toString() : "";
                searchGroups(keyword);
            }
        });
        
        // When a chip is removed in the widget, the team with a matching id string loses its
        // selected flag and leaves selectedTeams. The break right after remove is required,
        // because continuing a for-each loop after removing from the list throws
        // ConcurrentModificationException.
        selectAreaWidget.setIPortraitRemoveCallBack(new SelectAreaWidget.PortraitRemoveCallback() {
            @Override
            public void onRemove(IContact contact) {
                if (contact != null && !TextUtils.isEmpty(contact.getContactId())) {
                    boolean isSelectedTeam = false;
                    for (IMTeamItem team : selectedTeams) {
                        if (contact.getContactId().equals(team.getTeam_id())) {
                            team.setSelected(false);
                            selectedTeams.remove(team);
                            isSelectedTeam = true;
                            break;
                        }
                    }
                    // Only a row visible in the current, possibly filtered, list is refreshed. A
                    // filtered-out item shows its cleared flag when the list is next rebuilt.
                    if (isSelectedTeam) {
                        for (int i = 0; i < displayedTeams.size(); i++) {
                            if (displayedTeams.get(i).getTeam_id().equals(contact.getContactId())) {
                                adapter.notifyItemChanged(i);
                                break;
                            }
                        }
                    }
                    rightTextView.setText(getRightTitleText());
                }
            }
        });
        
        adapter.setOnItemClick(new GroupSelectAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Ignores positions that no longer exist, for example after the list was
                // refiltered.
                if (position < 0 || position >= displayedTeams.size()) {
                    return;
                }
                
                IMTeamItem teamItem = displayedTeams.get(position);
                
                // The branch follows the item's isSelected state when the callback runs: true adds
                // it to the ids, the chips and selectedTeams, while false removes it from all
                // three. The team id must be numeric, otherwise Integer.valueOf and Long.parseLong
                // throw NumberFormatException.
                if (selectType == SELECT_TYPE_MULTIPLE) {
                    if (displayedTeams.get(position).isSelected()) {
                        selectedTeamIds.add(Integer.valueOf(teamItem.getTeam_id()));
                        ContactBean contactBean = new ContactBean(currentUserId);
                        contactBean.setContactId(Long.parseLong(teamItem.getTeam_id()));
                        contactBean.setContactType(3);
                        contactBean.setNick(teamItem.getName());
                        selectAreaWidget.addSelectedContact(contactBean);
                        selectedTeams.add(teamItem);
                    } else {
                        // Passing an Integer object selects List.remove(Object), not remove(int
                        // index); a raw int would remove by position.
                        selectedTeamIds.remove(Integer.valueOf(teamItem.getTeam_id()));
                        selectedTeams.remove(teamItem);
                        ContactBean contactBean = new ContactBean(currentUserId);
                        contactBean.setContactId(Long.parseLong(teamItem.getTeam_id()));
                        contactBean.setContactType(3);
                        // For removal the bean carries only the id and type, with no nick.
                        selectAreaWidget.removeContactSilently(contactBean);
                    }
                    rightTextView.setText(getRightTitleText());
                } else {
                    // Single select mode
                    selectedTeams.clear();
                    selectedTeams.add(teamItem);
                    if (needConfirm) {
                        if (selectListener != null) {
                            selectListener.onConfirmed(GroupSelectActivity.this, requestCode, getSelectedContacts());
                        }
                    } else {
                        if (selectListener != null) {
                            selectListener.onCompleted(GroupSelectActivity.this, requestCode, getSelectedContacts());
                        }
                    }
                }
            }
            
            @Override
            public void onItemLongClick(int position) {
                // Passes the anonymous listener itself, not the activity, to the helper.
                GroupSelectHelper.notifyItemClick(this, position);
            }
            
            @Override
            public boolean canSelect(int position) {
                // In multiple mode the cap is min(maxSelectSize, 255). With a max of 300, at most
                // 255 can be picked; with a max of 3 and 3 already picked, a further pick is
                // refused. Single mode always allows a pick.
                return selectType != SELECT_TYPE_MULTIPLE || selectedTeams.size() < Math.min(maxSelectSize, 255);
            }
        });
        
        // Only onChanged is handled, which notifyDataSetChanged fires. notifyItemChanged goes to
        // onItemRangeChanged, so single-row updates leave the background as it is.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                recyclerView.setBackground(displayedTeams.isEmpty() ? emptyView : null);
            }
        });
    }
    
    /**
     * Needs readIntentExtras to have run first for centerTitle, selectType and fixedSelectMode,
     * and must run before setupListeners.
     */
    private void initViews() {
        selectAreaWidget = findViewById(R.id.rlCtrl);
        recyclerView = findViewById(R.id.rv_groups);
        rightTextView = getToolbar().findViewById(com.dorlalor.im.R.id.action_bar_right_clickable_textview);
        TextView centerTextView = getToolbar().findViewById(R.id.tv_toolbar_title);
        centerTextView.setText(centerTitle);
        
        emptyView = new LetterAvatarDrawable(getString(R.string.group_no_groups), getActivity().getResources().getDimensionPixelSize(R.dimen.dp_15), getActivity().getResources().getColor(R.color.prompt_text), getActivity().getResources().getColor(R.color.transparent));
        
        // In single mode the right action switches to multiple mode; the debounced base class
        // filters out rapid repeat taps.
        singleSelectClickListener = new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View view) {
                switchSelectType(SELECT_TYPE_MULTIPLE);
            }
        };
        
        // In multiple mode, tapping with nothing picked returns to single mode. Otherwise it
        // delivers the picks the same way a single-mode click does.
        multipleSelectClickListener = new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View view) {
                List<IContact> selectedContacts = getSelectedContacts();
                if (selectedContacts == null || selectedContacts.isEmpty()) {
                    switchSelectType(SELECT_TYPE_SINGLE);
                    return;
                }
                if (needConfirm) {
                    if (selectListener != null) {
                        selectListener.onConfirmed(GroupSelectActivity.this, requestCode, getSelectedContacts());
                    }
                } else {
                    if (selectListener != null) {
                        selectListener.onCompleted(GroupSelectActivity.this, requestCode, getSelectedContacts());
                    }
                }
            }
        };
        
        // Multiple mode starts with the counter text. Single mode offers a switch to multiple, and
        // the action is hidden entirely when the mode is fixed.
        if (selectType == SELECT_TYPE_MULTIPLE) {
            rightTextView.setText(getRightTitleText());
            rightTextView.setOnClickListener(multipleSelectClickListener);
        } else {
            if (fixedSelectMode) {
                rightTextView.setVisibility(View.GONE);
            } else {
                rightTextView.setText(R.string.multiple_selection);
            }
            rightTextView.setOnClickListener(singleSelectClickListener);
        }
        
        // The adapter reads displayedTeams directly. A null item animator makes notifyItemChanged
        // redraw a row without the change animation.
        adapter = new GroupSelectAdapter(this, displayedTeams, selectType == SELECT_TYPE_MULTIPLE, false);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(null);
    }
    
    /**
     * Single mode builds new beans from selectedTeams. Multiple mode returns whatever the
     * selection widget holds, so the chips, not selectedTeams, are the source of truth there.
     */
    private List<IContact> getSelectedContacts() {
        List<IContact> contacts;
        if (selectType == SELECT_TYPE_SINGLE) {
            contacts = new ArrayList<>();
            if (selectedTeams != null && selectedTeams.size() > 0) {
                for (int i = 0; i < selectedTeams.size(); i++) {
                    ContactBean contactBean = new ContactBean(currentUserId);
                    contactBean.setContactId(Long.parseLong(selectedTeams.get(i).getTeam_id()));
                    contactBean.setContactType(3);
                    contactBean.setNick(selectedTeams.get(i).getName());
                    contacts.add(contactBean);
                }
            }
        } else {
            contacts = selectAreaWidget.getSelectedContacts();
        }
        return contacts;
    }
    
    /**
     * When the mode is not fixed and nothing is picked, the text becomes the single_select label.
     * Otherwise it is rightTitle plus a counter: a rightTitle of "Send" with 2 of 9 picked gives
     * "Send(2/9)", and in fixed mode zero picks gives "Send(0/9)".
     */
    private String getRightTitleText() {
        StringBuilder title = new StringBuilder(rightTitle);
        if (!fixedSelectMode && (selectedTeams == null || selectedTeams.isEmpty())) {
            title.delete(0, title.length());
            title.append(getString(R.string.single_select));
        } else {
            title.append("(").append(selectedTeams.size()).append("/").append(maxSelectSize).append(")");
        }
        return title.toString();
    }
    
    /**
     * Newlines are stripped before use. An empty keyword restores the whole list synchronously and
     * resets each name to the team's own name, undoing the display names a search may have set. A
     * non-empty keyword searches allTeams on a background task.
     */
    private void searchGroups(String keyword) {
        if (keyword != null) {
            keyword = keyword.replaceAll("\n", "");
        }
        currentKeyword = keyword;
        if (TextUtils.isEmpty(keyword)) {
            displayedTeams.clear();
            for (final IMTeamItem team : allTeams) {
                team.setName(team.getImTeam().getName());
                displayedTeams.add(team);
            }
            if (recyclerView.getParent() != null && recyclerView.getParent().isLayoutRequested()) {
                ViewUtils.updateParentsLayoutRequested(recyclerView, false);
            }
            emptyView.setText(getString(R.string.group_no_groups));
            adapter.notifyDataSetChanged();
            return;
        }
        
        String finalKeyword = keyword;
        // The keyword reaches run through the task input, and it is also captured as finalKeyword
        // for the check when the result comes back.
        TaskRunner.execute(GroupManager.PAGE_DATA_ACTION_TAG, true, new TaskRunner.TaskCallback(finalKeyword) {
            @Override
            public void onInterrupted(Object exception) {
                LogUtils.error(TAG, "searchGroups onInterrupted: error");
            }
            
            @Override
            public void onResult(Object data) {
                // A result that is null or not a List is ignored, leaving the previous list on
                // screen.
                if (data != null && data instanceof List) {
                    @SuppressWarnings("unchecked")
                    List<IMTeamItem> searchResults = (List<IMTeamItem>) data;
                    // Drops the result if the activity is gone or the keyword has changed since
                    // the search started. For example, results for "ab" that arrive after the user
                    // typed "abc" are discarded.
                    if (TeamUtils.isActivityDestroyed(getActivity()) || !finalKeyword.equals(currentKeyword)) {
                        return;
                    }
                    displayedTeams.clear();
                    for (final IMTeamItem team : searchResults) {
                        // Search results show a display name from TeamUtils; the empty-keyword
                        // path sets the plain name back.
                        team.setName(TeamUtils.getItemDisplayName(team));
                        displayedTeams.add(team);
                    }
                    if (recyclerView.getParent() != null && recyclerView.getParent().isLayoutRequested()) {
                        ViewUtils.updateParentsLayoutRequested(recyclerView, false);
                    }
                    emptyView.setText(getString(R.string.group_no_search_result));
                    adapter.notifyDataSetChanged();
                }
            }
            
            @Override
            public Object run(Object taskExeVal) throws InterruptedException {
                String keyword = (String) getInputData();
                return SearchHelper.searchTeamItems(allTeams, keyword);
            }
        });
    }
    
    /**
     * Does nothing when the requested mode is already active or the mode is fixed. It clears
     * selectedTeams and rewires the right action. Entering multiple mode shows the single_select
     * label, which matches what getRightTitleText shows with zero picks.
     */
    private void switchSelectType(int type) {
        if (this.selectType != type && !fixedSelectMode) {
            this.selectType = type;
            selectedTeams.clear();
            if (type == SELECT_TYPE_MULTIPLE) {
                rightTextView.setText(R.string.single_select);
                rightTextView.setOnClickListener(multipleSelectClickListener);
            } else {
                rightTextView.setText(R.string.multiple_selection);
                rightTextView.setOnClickListener(singleSelectClickListener);
            }
            adapter.setSelectMode(type == SELECT_TYPE_MULTIPLE);
        }
    }
    
    /**
     * Ignores the passed contacts and forwards the current selection to onCompleted.
     */
    @Override
    public void showContacts(List<IContact> contacts) {
        if (selectListener != null) {
            selectListener.onCompleted(this, requestCode, getSelectedContacts());
        }
    }
    
    /**
     * The order matters: the toolbar must exist before initViews looks up views inside it, the
     * extras must be read before the views use them, and the listeners need the adapter before the
     * groups load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_select);
        setupToolbarWithConfig(com.dorlalor.im.R.id.toolbar, new DefaultTitleBarBuilder());
        readIntentExtras();
        initViews();
        setupListeners();
        loadGroups();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    public void finish() {
        super.finish();
    }
    
    /**
     * Both getters return the activity itself to satisfy ContactPickerView.
     */
    @Override
    public Context getContext() {
        return this;
    }
    
    @Override
    public Activity getActivity() {
        return this;
    }
    
    @Override
    public void onBackPressed() {
        // Sets a cancelled result before closing, so a caller that started this screen for a
        // result sees a cancellation.
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }
    
    /**
     * Extends Serializable so it can travel as an intent extra. requestCode is passed back
     * unchanged so one listener can tell its requests apart. onConfirmed is used when needConfirm
     * is set; onCompleted is used otherwise and by showContacts.
     */
    public interface SelectListener extends Serializable {
        void onConfirmed(ContactPickerView groupSelectActivity, String requestCode, List<IContact> selected);
        
        void onCompleted(ContactPickerView groupSelectActivity, String requestCode, List<IContact> selected);
    }
}
