/*
 * Shows the current user's groups in three switchable list fragments, with search, tag filters,
 * sorting and a multi-select edit mode for leaving or dismissing groups. Groups are first read
 * from local storage, merged with conversation last-message times and handed to every fragment,
 * then refreshed from the network so new groups are appended and known ones updated in place. The
 * segment control picks which fragment is shown, while search text, sort order and tag filters are
 * pushed to all three so they stay in step. Group push events from the shared event bus are routed
 * to every fragment until the activity is destroyed.
 */
package com.im.chat.group.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zenlenix.database.Conversation;
import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;
import com.im.R;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.chat.group.model.GroupPeopleNum;
import com.im.chat.group.model.GroupPushBean;
import com.im.chat.group.model.IMTeam;
import com.im.chat.group.model.IMTeamItem;
import com.im.chat.group.ui.GroupCreateDialog;
import com.im.chat.group.ui.GroupListFragment;
import com.im.chat.group.util.GroupMemberUtils;
import com.im.chat.recent.ConversationRouter;
import com.im.common.activity.DefaultTitleBarBuilder;
import com.im.common.util.OverlayPermissionHelper;
import com.im.common.view.menupop.MenuPopupDialog;
import com.im.common.widget.segment.Segmenter;
import com.im.contact.GroupManager;
import com.im.main.CurrentUser;
import com.im.setting.appearance.AppearanceHelper;
import com.im.setting.screenlock.LockManager;
import app.menu.IndexMenu;
import app.menu.ListMenu;
import app.label.IconRes;
import app.label.LabeledCode;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Holds the shared item list and the id-keyed lookup built during loading; the fragments list
 * index must match the segment position, because getCurrentFragment uses the selected position as
 * the index.
 */
public class GroupAllGroupActivity extends GroupBaseActivity {

    /**
     * Bit flags for the tag filter; the mask sent to the fragments is the OR of the selected tags'
     * types.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface TagDataType {
        int Encryption = 1;

        int Super = 1 << 1;

        int Anonymous = 1 << 2;

        int Topic = 1 << 3;

        /**
         * All is 1 | 2 | 4 = 7, so it does not include the Topic bit (8).
         */
        int All = Encryption | Super | Anonymous;
    }

    private static final String TAG = "GroupAllGroupActivity";

    /**
     * System.identityHashCode makes the key differ per activity instance, so subscribe and
     * unsubscribe pair up without touching another instance's observers.
     */
    private final String observerKey = EventBus.makeKey(GroupAllGroupActivity.class, "registerEventObserver" + System.identityHashCode(this));

    /**
     * Three fragments at indices 0 to 1 to 2, addressed by segment position.
     */
    private final List<GroupListFragment> fragments = new ArrayList<>();

    private EditText searchView;

    private ImageView moreButton;
    private TextView rightTextView, exitButton;
    private Segmenter segmenter;
    //筛选的tag
    private LinearLayout tagContainer;

    private FrameLayout bottomFrame;
    /**
     * Measured once on the first global layout of the exit button and then used as the bottom
     * padding of the list frame in edit mode.
     */
    private int exitHeight;
    private MenuPopupDialog dialog;

    /**
     * Read once in initFragments; while true, every event-bus callback is ignored.
     */
    private boolean locked;

    private final long currentUserId = CurrentUser.getUserId();

    /**
     * Filled by both the local and network load callbacks; the same list is passed to every
     * fragment.
     */
    private final List<IMTeamItem> allItems = new LinkedList<>();

    /**
     * Mutable selection state for one filter chip; type is a TagDataType flag, and iconRes of -1
     * means the chip has no icon.
     */
    private static class TagItem {
        @StringRes
        int titleRes;
        int iconRes;
        boolean selected;
        int type;

        public TagItem(int titleRes, int iconRes, int type) {
            this.titleRes = titleRes;
            this.iconRes = iconRes;
            this.type = type;
        }
    }

    /**
     * Order matters: the index of each item equals the child index of its view in tagContainer,
     * which updateTagView relies on.
     */
    private List<TagItem> tagItems = new ArrayList<>();

    /**
     * Must run before initViews and bindListeners in onCreate, since both read fragments through
     * getCurrentFragment or showFragment.
     */
    private void initFragments() {
        locked = LockManager.getInstance().isDestroyedMode();
        fragments.add(GroupListFragment.newInstance(1, fragmentListener));
        fragments.add(GroupListFragment.newInstance(2, fragmentListener));
        fragments.add(GroupListFragment.newInstance(3, fragmentListener));

        loadGroups();
    }

    /**
     * Two-step load: the local result fills the lists and closes the wait dialog, and only then is
     * the network refresh started, so the network callback can reuse the id map and conversation
     * map built by the local pass.
     */
    private void loadGroups() {
        dismissLoadingDialog();
        GroupManager.getInstance().getMyAllGroupsFromLocal(currentUserId, new GroupManager.GroupListCallback() {
            @Override
            public void onSuccess(List<IMTeam> t) {
                if (!OverlayPermissionHelper.isActivityFinishedOrDestroyed(GroupAllGroupActivity.this)) {
                    Map<Long, Conversation> conversationMap = ConversationRouter.getInstance(currentUserId).getConversationMap();
                    // Maps the integer team id to its item so the network pass can tell new groups
                    // from known ones.
                    Map<Integer, IMTeamItem> map = new HashMap<>(t.size());
                    for (IMTeam l : t) {
                        int teamID = Integer.valueOf(l.getId());
                        IMTeamItem viewModel = new IMTeamItem(l);
                        // Fills in the user's own member entry when the cached team lacks it.
                        if (l.getSelfMember() == null) {
                            l.setSelfMember(GroupMemberUtils.findSelfMember(currentUserId, l));
                        }
                        // Conversations are keyed by Long, so the int team id is boxed to Long for
                        // the lookup; a group with no conversation keeps its default last-message
                        // time.
                        Conversation converstion = conversationMap.get(new Long(teamID));
                        if (converstion != null) {
                            viewModel.setLastMsgTime(converstion.getLastMessageTime());
                        }
                        allItems.add(viewModel);
                        map.put(teamID, viewModel);
                    }
                    for (GroupListFragment fragment : fragments) {
                        fragment.addTeams(allItems);
                    }
                    // The wait dialog is closed as soon as local data is shown; the network
                    // refresh below runs without it.
                    dismissWaitDialogAsync();
                    GroupManager.getInstance().updateMyAllGroupsFromNet(currentUserId, new GroupManager.GroupListCallback() {
                        @Override
                        public void onSuccess(List<IMTeam> netTeamIds) {
                            // A null or empty network result leaves the local list unchanged.
                            if (netTeamIds == null || netTeamIds.size() <= 0) {
                                return;
                            }
                            List<IMTeamItem> appendList = new LinkedList<>();
                            for (IMTeam model : netTeamIds) {
                                int teamId = Integer.valueOf(model.getId());
                                // Example: locally known ids {5, 9} and network ids {9, 12}: item
                                // 9 is updated in place and item 12 is created, added to allItems
                                // and sent to the fragments as the only appended team.
                                IMTeamItem itemModel = map.get(teamId);
                                if (itemModel == null) {
                                    itemModel = new IMTeamItem(model);
                                    Conversation converstion = conversationMap.get(new Long(teamId));
                                    if (converstion != null) {
                                        itemModel.setLastMsgTime(converstion.getLastMessageTime());
                                    }

                                    allItems.add(itemModel);
                                    appendList.add(itemModel);
                                    map.put(teamId, itemModel);
                                } else {
                                    itemModel.update(model);
                                }
                            }
                            // Only newly found groups are appended; updated items are the same
                            // objects the fragments already hold.
                            for (GroupListFragment fragment : fragments) {
                                fragment.appendTeams(appendList);
                            }
                        }

                        @Override
                        public void onError(String error) {
                            LogUtils.error(TAG, "initListData updateMyAllGroupsFromNet onNetError: error " + error);
                        }
                    });
                }
            }

            @Override
            public void onError(String error) {
                LogUtils.error(TAG, "initListData error " + error);
                // The error toast and dialog dismissal are skipped once the activity is finishing
                // or destroyed.
                if (!OverlayPermissionHelper.isActivityFinishedOrDestroyed(GroupAllGroupActivity.this)) {
                    dismissWaitDialogAsync();
                    PopTipUtils.showShortToast(error);
                }

            }
        });
    }

    /**
     * Callbacks from the fragments: a checked item switches the bottom button label, and a change
     * to the group set leaves edit mode.
     */
    private final GroupListFragment.OnGroupActionListener fragmentListener = new GroupListFragment.OnGroupActionListener() {
        @Override
        public void onItemChecked(IMTeamItem model, boolean valid) {
            // valid picks the dismiss label, otherwise the quit label, overriding the label chosen
            // per segment in updateBottomBar.
            setExitText(valid ? R.string.group_group_dismiss : R.string.group_quit);
        }

        @Override
        public void onGroupsChanged() {
            setEditMode(false);
        }
    };

    private void bindListeners() {
        moreButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                showMoreMenu();
            }
        });
        rightTextView.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                setEditMode(false);
            }
        });
        segmenter.setOnSegmentSelectedListener(listener);
        // Only afterTextChanged acts; the trimmed query is applied to the visible fragment first
        // and then to the others, so all three stay filtered by the same text.
        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                GroupListFragment currentFragment = getCurrentFragment();
                currentFragment.searchGroups(s.toString().trim());
                for (GroupListFragment fragment : fragments) {
                    if (fragment == currentFragment) {
                        continue;
                    }
                    fragment.searchGroups(s.toString().trim());
                }
            }
        });
        exitButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // Acts only on the visible fragment's selection.
                getCurrentFragment().dismissSelectedGroups();
            }
        });
    }

    /**
     * Builds the popup lazily; the action list order (edit, create) and the sort list order (name,
     * active time, time) must match the positions handled by onActionMenuClick and
     * onSortMenuClick.
     */
    private void initMenuPopup() {
        List list = new LinkedList();
        List menuItem = new LinkedList<>();
        menuItem.add(new LabeledCode(R.drawable.ic_edit, R.string.common_edit));
        menuItem.add(new LabeledCode(R.drawable.add_group, R.string.create_group));
        list.add(new ListMenu(R.string.note_title_action, menuItem, GroupAllGroupActivity.this::onActionMenuClick));

        List sortList = new LinkedList<>();
        sortList.add(new IconRes(R.string.group_sort_name));
        sortList.add(new IconRes(R.string.group_sort_active_time));
        sortList.add(new IconRes(R.string.group_sort_time));
        // The 0 argument is passed as the initially chosen sort entry, the name sort at position
        // 0.
        list.add(new IndexMenu(R.string.note_sort_by, sortList, 0, GroupAllGroupActivity.this::onSortMenuClick));

        dialog = new MenuPopupDialog(GroupAllGroupActivity.this, list);
    }

    /**
     * Creates one chip per tag, measures them all to decide the layout, then marks the All chip as
     * selected.
     */
    private void initTagFilters() {
        TagItem allTag = new TagItem(R.string.common_all, -1, TagDataType.All);
        tagItems.add(allTag);
        TagItem encryptTag = new TagItem(R.string.group_type_encryption, R.drawable.group_encryption_icon_tint, TagDataType.Encryption);
        tagItems.add(encryptTag);
        TagItem superTag = new TagItem(R.string.group_type_super, R.drawable.group_super_icon_tint, TagDataType.Super);

        tagItems.add(superTag);
        TagItem anonymityTag = new TagItem(R.string.group_type_anonymous, R.drawable.group_anonymous_icon_tint, TagDataType.Anonymous);
        tagItems.add(anonymityTag);
        TagItem topicTag = new TagItem(R.string.topic_group, R.drawable.group_topic_icon_tint, TagDataType.Topic);
        tagItems.add(topicTag);

        // Each chip is measured with AT_MOST the screen width so its natural width is known before
        // it is attached.
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int margin = getResources().getDimensionPixelSize(R.dimen.dp_8);
        int tagViewSpecSize = screenWidth;
        List<View> views = new ArrayList<>();
        // total width of all tags placed in one row
        int contentWidth = 0;
        for (int i = 0; i < tagItems.size(); i++) {
            TagItem tagItem = tagItems.get(i);
            View tagView = createTagView(i, tagItem, margin);
            views.add(tagView);
            tagView.measure(View.MeasureSpec.makeMeasureSpec(tagViewSpecSize, View.MeasureSpec.AT_MOST)
                    , View.MeasureSpec.makeMeasureSpec(tagViewSpecSize, View.MeasureSpec.AT_MOST));
            // Width sums each chip's left margin plus its width, and one extra margin is added
            // after the loop for the right edge; for example, five 100px chips with a 16px margin
            // give 5 × 116 + 16 = 596px.
            contentWidth += margin + tagView.getMeasuredWidth();
        }
        contentWidth += margin;

        // When the row fits the screen, the container matches the parent width and each chip gets
        // weight 1 so they share the row; otherwise chips keep their wrap-content widths.
        if (contentWidth <= tagViewSpecSize) {
            ViewGroup.LayoutParams layoutParams = tagContainer.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            tagContainer.setLayoutParams(layoutParams);

            for (View view : views) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
                lp.weight = 1;
                view.setLayoutParams(lp);

                tagContainer.addView(view);
            }
        } else {
            for (View view : views) {
                tagContainer.addView(view);
            }
        }

        //初始默认选中全部分组
        updateTagView(0, true);
    }

    private void initViews() {
        setupToolbar(com.dorlalor.im.R.id.toolbar, new DefaultTitleBarBuilder());

        searchView = findViewById(R.id.searchView);
        moreButton = findViewById(com.dorlalor.im.R.id.action_bar_right_clickable_imageview);
        segmenter = findViewById(R.id.sg);
        rightTextView = getToolbar().findViewById(com.dorlalor.im.R.id.action_bar_right_clickable_textview);
        exitButton = findViewById(R.id.tv_exit);
        tagContainer = findViewById(R.id.tag_vg);

        bottomFrame = findViewById(R.id.fl);

        moreButton.setImageResource(R.drawable.group_more_tint);
        DrawableCompat.setTintList(moreButton.getDrawable(), ColorStateList.valueOf(getResources().getColor(R.color.title_font_main)));
        rightTextView.setText(R.string.done);
        setTitle(R.string.group_all_groupdialogs);

        //默认是分组的时候隐藏按钮
        setHeaderButtonsMode(true);

        initTagFilters();

        // The background outline lets the translationZ below cast a shadow.
        exitButton.setOutlineProvider(ViewOutlineProvider.BACKGROUND);
        // LayerDrawable.setLayerGravity exists only from API 23, so older devices get a plain
        // white background without the top divider line.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            GradientDrawable lineDrawable = new GradientDrawable();
            lineDrawable.setSize(100, getResources().getDimensionPixelSize(R.dimen.dp_1));
            lineDrawable.setColor(getResources().getColor(R.color.back_gray_normal));

            GradientDrawable backgoundDrawable = new GradientDrawable();
            backgoundDrawable.setColor(getResources().getColor(R.color.white));

            LayerDrawable drawable = new LayerDrawable(new Drawable[]{backgoundDrawable, lineDrawable});
            // Layer 1 is the 1dp gray line, pinned to the top edge over the white layer.
            drawable.setLayerGravity(1, Gravity.TOP);

            exitButton.setBackground(drawable);
            exitButton.setTranslationZ(1f);
        } else {
            exitButton.setBackgroundColor(getResources().getColor(R.color.white));
            exitButton.setTranslationZ(10f);
        }

        // The listener removes itself on the first layout, so exitHeight is captured once.
        exitButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                exitButton.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                exitHeight = exitButton.getHeight();
            }
        });
        waitForLayoutThenFocus(searchView);
    }

    private Segmenter.OnSegmentSelectedListener listener = new AllGroupSegmentListener(this);

    /**
     * Static bridge that lets AllGroupSegmentListener call the private onSegmentSelected.
     */
    public static void forwardSegmentSelected(GroupAllGroupActivity activity, Segmenter.SegmentItem segmentItem) {
        activity.onSegmentSelected(segmentItem);
    }

    private void onSegmentSelected(Segmenter.SegmentItem segmentItem) {
        showFragment(segmentItem.getPosition());
    }

    /**
     * Leaves edit mode, adds the fragment on first use, hides every other fragment and shows the
     * chosen one in a single transaction.
     */
    private void showFragment(int position) {
        Fragment fragment = fragments.get(position);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Called before the switch, so select mode is turned off on the fragment that was current
        // when this runs.
        setEditMode(false);

        if (!fragment.isAdded()) {
            transaction.add(R.id.fl, fragment);
        }
        for (Fragment f : fragments) {
            if (fragment == f) {
                continue;
            }
            transaction.hide(f);
        }
        transaction.show(fragment);
        transaction.commit();
    }

    /**
     * Maps menu position 0, 1 or 2 to sort type 1, 2 or 3; any other position falls back to 1.
     */
    private void onSortMenuClick(int position) {

        int sortType;
        switch (position) {
            case 0:
                sortType = 1;
                break;
            case 1:
                sortType = 2;
                break;
            case 2:
                sortType = 3;
                break;
            default:
                sortType = 1;
                break;
        }
        applySortOrder(sortType);
    }

    /**
     * Edit mode swaps the header buttons (Done instead of More), shows the bottom exit bar and
     * puts the visible fragment into select mode; false reverses all three.
     */
    private void setEditMode(boolean mode) {
        setHeaderButtonsMode(!mode);
        updateBottomBar(mode);
        GroupListFragment currentFragment = getCurrentFragment();
        currentFragment.setSelectMode(mode);
    }

    /**
     * Position 0 enters edit mode and position 1 opens the group-creation dialog; other positions
     * do nothing.
     */
    private void onActionMenuClick(int position) {
        switch (position) {
            case 0://编辑
                setEditMode(true);
                break;
            case 1:
                new GroupCreateDialog().show(getSupportFragmentManager(), GroupCreateDialog.class.getSimpleName());
                break;
        }
    }

    /**
     * Returns a new rounded rectangle each call, so chips never share one drawable's state.
     */
    private Drawable createTagBackground(boolean isSelected) {
        Resources resources = getResources();
        GradientDrawable rectSelected = new GradientDrawable();
        rectSelected.setCornerRadius(resources.getDimensionPixelSize(R.dimen.dp_16));
        rectSelected.setColor(isSelected ? resources.getColor(R.color.color_26b36d_20) : resources.getColor(R.color.color_909399_10));
        return rectSelected;
    }

    /**
     * Builds one chip: optional tinted icon, a text label, and a click handler that updates
     * selection and pushes the combined filter mask to all fragments.
     */
    private View createTagView(int index, TagItem tagItem, int leftMargin) {
        Resources resources = getResources();
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setId(View.generateViewId());

        layout.setBackground(createTagBackground(tagItem.selected));
        // The chip index is stored as the view tag.
        layout.setTag(index);

        int paddingVertical = resources.getDimensionPixelSize(R.dimen.dp_5);
        int PaddingHorizon = resources.getDimensionPixelSize(R.dimen.dp_8);
        layout.setPadding(PaddingHorizon, paddingVertical, PaddingHorizon, paddingVertical);

        // Icon and label use fixed ids so updateTagView can find and recolor them later.
        if (tagItem.iconRes != -1) {
            View iconView = new View(this);
            iconView.setBackgroundResource(tagItem.iconRes);
            int size = resources.getDimensionPixelSize(R.dimen.dp_14);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.rightMargin = resources.getDimensionPixelSize(R.dimen.dp_5);
            iconView.setLayoutParams(params);

            // Resource ids from the butterknife library's R class are used as the icon's view id.
            iconView.setId(butterknife.R.id.icon);
            int color = tagItem.selected ? resources.getColor(R.color.brand) : resources.getColor(R.color.prompt_text);
            DrawableCompat.setTint(iconView.getBackground(), color);

            layout.addView(iconView);
        }
        TextView textView = new TextView(this);
        textView.setText(tagItem.titleRes);
        textView.setTextColor(resources.getColor(R.color.prompt_text));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.sp_14));
        textView.setId(R.id.tv);

        AppearanceHelper.setTextScale(textView, 1f);
        layout.addView(textView);

        // The All chip cannot be turned off by tapping it; it only clears when another tag is
        // chosen.
        layout.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                //防止全部选项被取消掉
                if (!canToggleTag(tagItem)) {
                    return;
                }
                tagItem.selected = !tagItem.selected;
                updateTagView(index, tagItem.selected);
                updateTagSelection(index, tagItem);
                //更新列表的
                int type = 0;
                // The mask is computed after updateTagSelection, so it reflects any automatic
                // change; for example, Encryption and Anonymous selected give 1 | 4 = 5, and
                // deselecting the last specific tag reselects All, giving 7.
                for (TagItem item : tagItems) {
                    if (!item.selected) {
                        continue;
                    }
                    type |= item.type;
                }
                dispatchTagFilter(type);
            }
        });

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = leftMargin;
        layout.setLayoutParams(params);

        return layout;
    }

    /**
     * The removal event carries a Long group id that is narrowed to int to match the fragments'
     * ids.
     */
    private void dispatchGroupLeft(GroupPushBean groupPush) {
        for (GroupListFragment fragment : fragments) {
            fragment.removeTeamById(groupPush.getGroupId().intValue());
        }
    }

    private void dispatchGroupInfoUpdated(IMTeam changeTeam) {
        for (GroupListFragment fragment : fragments) {
            fragment.updateTeam(changeTeam);
        }
    }

    private void dispatchPeopleNumUpdated(GroupPeopleNum peopleNum) {
        for (GroupListFragment fragment : fragments) {
            fragment.updateMemberCount(peopleNum.getGroupId(), peopleNum.getTotalNum());
        }
    }

    private void dispatchNameUpdated(GroupPushBean groupPush) {
        for (GroupListFragment fragment : fragments) {
            fragment.updateTeamName(groupPush.getGroupId().intValue(), groupPush.getFileName());
        }
    }

    private void dispatchPhotoUpdated(GroupPushBean groupPush) {
        for (GroupListFragment fragment : fragments) {
            fragment.refreshItem(groupPush.getGroupId().intValue());
        }
    }


    /**
     * Every fragment gets the same mask, so switching segments keeps the filter.
     */
    private void dispatchTagFilter(int filterType) {
        for (GroupListFragment fragment : fragments) {
            fragment.setFilterType(filterType);
        }
    }

    /**
     * Keeps the tags exclusive: choosing All clears every specific tag, choosing a specific tag
     * clears All, and deselecting the last specific tag turns All back on, so at least one tag
     * stays selected.
     */
    private void updateTagSelection(int index, TagItem tagItem) {
        if (tagItem.type == TagDataType.All) {
            if (tagItem.selected) {
                for (int i = 0; i < tagItems.size(); i++) {
                    if (tagItems.get(i).type != TagDataType.All && tagItems.get(i).selected) {
                        tagItems.get(i).selected = false;
                        updateTagView(i, tagItems.get(i).selected);
                    }
                }
            }
        } else {
            if (tagItem.selected) {
                for (int i = 0; i < tagItems.size(); i++) {
                    if (tagItems.get(i).type == TagDataType.All) {
                        tagItems.get(i).selected = false;
                        updateTagView(i, tagItems.get(i).selected);
                        break;
                    }
                }
                updateTagView(index, true);
            } else {
                // All is already off here, so this checks whether any specific tag is still
                // selected.
                boolean hasSelection = false;
                for (int i = 0; i < tagItems.size(); i++) {
                    if (tagItems.get(i).selected) {
                        hasSelection = true;
                        break;
                    }
                }
                if (!hasSelection) {
                    for (int i = 0; i < tagItems.size(); i++) {
                        if (tagItems.get(i).type == TagDataType.All) {
                            tagItems.get(i).selected = true;
                            updateTagView(i, true);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Applies the sort to the visible fragment first, then to the rest.
     */
    private void applySortOrder(int order) {
        GroupListFragment fragment = getCurrentFragment();
        fragment.setSortType(order);
        for (GroupListFragment f : fragments) {
            if (f == fragment) {
                continue;
            }
            f.setSortType(order);
        }
    }

    /**
     * The button label defaults to dismiss on segment 0 and quit otherwise; the list frame gets
     * bottom padding equal to the button height so the last rows are not covered, and padding is
     * only reset when it differs.
     */
    private void updateBottomBar(boolean edit) {
        if (edit) {
            exitButton.setText(segmenter.getSelectedPosition() == 0 ? R.string.group_group_dismiss : R.string.group_quit);
            exitButton.setVisibility(View.VISIBLE);
            if (bottomFrame.getPaddingBottom() != exitHeight) {
                bottomFrame.setPadding(0, 0, 0, exitHeight);
            }
        } else {
            // INVISIBLE rather than GONE keeps the button in layout, so its height stays
            // measurable.
            exitButton.setVisibility(View.INVISIBLE);
            if (bottomFrame.getPaddingBottom() != 0) {
                bottomFrame.setPadding(0, 0, 0, 0);
            }
        }
    }

    /**
     * Relies on segment positions 0 to 2 matching the fragments list.
     */
    private GroupListFragment getCurrentFragment() {
        return fragments.get(segmenter.getSelectedPosition());
    }

    /**
     * Builds the menu on first use and ignores taps while it is already showing.
     */
    private void showMoreMenu() {
        if (dialog == null) {
            initMenuPopup();
        }
        if (dialog.isShowing()) {
            return;
        }
        dialog.showAsAnchor(moreButton);
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP brings an existing instance forward and removes activities above it
     * in the task instead of stacking a duplicate.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, GroupAllGroupActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * true shows the More icon and hides the Done text; false does the opposite.
     */
    private void setHeaderButtonsMode(boolean mode) {
        if (mode) {
            moreButton.setVisibility(View.VISIBLE);
            rightTextView.setVisibility(View.GONE);
        } else {
            moreButton.setVisibility(View.GONE);
            rightTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Order matters: fragments first, then views (which read them), then listeners on those views,
     * and finally event subscriptions.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_all_group);
        initFragments();
        initViews();
        bindListeners();
        registerEventHandlers();
    }

    /**
     * Unsubscribes with the same key used in registerEventHandlers before the activity is torn
     * down.
     */
    @Override
    public void onDestroy() {
        unregisterEvents();
        super.onDestroy();
    }

    /**
     * The first fragment is attached only after the entry animation finishes; later segments are
     * attached on demand in showFragment.
     */
    @Override
    protected void onPageEnterAnimEnd() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.fl, fragments.get(0));
        transaction.commit();
    }

    /**
     * Recolors the background, icon tint and label of the chip at the given child index.
     */
    private void updateTagView(int index, boolean selected) {
        if (tagContainer.getChildCount() < index) {
            return;
        }
        Resources resources = getResources();
        View view = tagContainer.getChildAt(index);
        view.setBackground(createTagBackground(selected));
        View iconView = view.findViewById(butterknife.R.id.icon);
        if (iconView != null) {
            int color = selected ? resources.getColor(R.color.brand) : resources.getColor(R.color.prompt_text);
            DrawableCompat.setTint(iconView.getBackground(), color);
        }
        TextView textView = view.findViewById(R.id.tv);
        textView.setTextColor(selected ? resources.getColor(R.color.brand) : resources.getColor(R.color.prompt_text));
    }

    private void unregisterEvents() {
        EventBus.getInstance().unsubscribe("GROUP-PUSH-LEAVED", observerKey);
        EventBus.getInstance().unsubscribe("GROUP-UPDATE-PEOPLE-NUM", observerKey);
        EventBus.getInstance().unsubscribe("GROUP-PUSH-UPDATE-NAME", observerKey);
        EventBus.getInstance().unsubscribe("GROUP-PUSH-UPDATE-PHOTO", observerKey);
        EventBus.getInstance().unsubscribe("GROUP-UPDATE-GROUP-INFO", observerKey);
        EventBus.getInstance().unsubscribe("GROUP-CREATE_GROUP_COMPLTED", observerKey);
    }

    /**
     * One observer serves all six topics and branches on the event's target; events are ignored
     * while locked or when the event's delay field does not equal the current user id.
     */
    private void registerEventHandlers() {
        EventBus.EventCallback observer = new EventBus.EventCallback() {
            @Override
            public void onEvent(EventBus.Event event) {
                // Compares a long field with the user id captured at construction.
                if (locked || event.delay != currentUserId) {
                    return;
                }
                // String.valueOf turns a null target into the text "null", so the empty check
                // below covers only an empty string.
                String eventType = String.valueOf(event.target);
                if (TextUtils.isEmpty(eventType)) {
                    LogUtils.error(TAG, "onEvent error eventType == null");
                    return;
                }
                switch (eventType) {
                    case "GROUP-PUSH-LEAVED":
                        if (!(event.payload instanceof GroupPushBean)) {
                            return;
                        }
                        dispatchGroupLeft((GroupPushBean) event.payload);
                        return;
                    case "GROUP-UPDATE-PEOPLE-NUM":
                        if (!(event.payload instanceof GroupPeopleNum)) {
                            return;
                        }
                        dispatchPeopleNumUpdated((GroupPeopleNum) event.payload);
                        break;
                    case "GROUP-PUSH-UPDATE-NAME":
                        if (!(event.payload instanceof GroupPushBean)) {
                            return;
                        }
                        dispatchNameUpdated((GroupPushBean) event.payload);
                        break;
                    case "GROUP-PUSH-UPDATE-PHOTO":
                        if (!(event.payload instanceof GroupPushBean)) {
                            return;
                        }
                        dispatchPhotoUpdated((GroupPushBean) event.payload);
                        break;
                    case "GROUP-UPDATE-GROUP-INFO":
                        if (!(event.payload instanceof IMTeam)) {
                            return;
                        }
                        dispatchGroupInfoUpdated((IMTeam) event.payload);
                        break;
                    case "GROUP-CREATE_GROUP_COMPLTED":
                        finish();
                        break;
                    default:
                        LogUtils.warn(TAG, "not support group msg " + eventType);
                }
            }

            @Override
            public void onObserverException(String error) {
                LogUtils.error(TAG, "onEvent onObserverException error " + error);
            }
        };
        // Subscribed with the per-instance key; unregisterEvents must list the same six topics to
        // remove them all.
        EventBus.getInstance().subscribe("GROUP-PUSH-LEAVED", observerKey, false, observer);
        EventBus.getInstance().subscribe("GROUP-UPDATE-PEOPLE-NUM", observerKey, false, observer);
        EventBus.getInstance().subscribe("GROUP-PUSH-UPDATE-NAME", observerKey, false, observer);
        EventBus.getInstance().subscribe("GROUP-PUSH-UPDATE-PHOTO", observerKey, false, observer);
        EventBus.getInstance().subscribe("GROUP-UPDATE-GROUP-INFO", observerKey, false, observer);
        EventBus.getInstance().subscribe("GROUP-CREATE_GROUP_COMPLTED", observerKey, false, observer);
    }

    /**
     * Called from the fragment listener while an item is being checked.
     */
    private void setExitText(int textResId) {
        exitButton.setText(textResId);
    }

    /**
     * Returns false only for the All tag when it is already selected, so it cannot be cleared by a
     * tap.
     */
    private boolean canToggleTag(TagItem tagItem) {
        return tagItem.type != TagDataType.All || !tagItem.selected;
    }
}
