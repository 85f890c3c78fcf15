/*
 * Binds friend requests and group join requests to list rows, each showing the sender's name and
 * avatar, where the request came from, its time, an optional description and a status label.
 * During binding, convert takes the sender from the item, resolves the name and photo through the
 * contact and stranger caches in bindUser, and gets the status text and tappability from the
 * numeric state in getStatusInfo. Child clicks on a row are routed by view id to a
 * FriendRequestActionListener. Contact request rows can be removed or replaced in place by user
 * id. An optional footer view shows only while the list has no rows.
 */
package com.im.contact.ui.friendrequest;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.NoDoubleClickUtils;
import com.im.R;
import com.im.chat.group.model.IMTeam;
import com.im.common.ktx.ViewUtils;
import com.im.common.widget.SwipeLayout;
import com.im.common.widget.SwipeManager;
import com.im.common.widget.adapter.BaseQuickAdapter;
import com.im.common.widget.adapter.BaseViewHolder;
import com.im.common.widget.imageview.HeadImageView;
import com.im.contact.ContactManager;
import com.im.contact.GroupManager;
import com.im.contact.item.NewRequestItem;
import com.im.contact.model.ContactBean;
import com.im.contact.ContactSourceHelper;
import com.im.contact.StrangerManager;
import com.im.contact.utils.LastSeenTimeUtils;
import com.im.setting.manager.SettingManager;

import im.ContactRequest;
import im.Photo;
import im.PhotoSet;
import im.User;

import java.util.List;

/**
 * Every bind reads the shared accountId to pick the per-account managers used for names, groups,
 * settings and source lookups.
 */
class FriendRequestAdapter
        extends BaseQuickAdapter<NewRequestItem, BaseViewHolder> {
    private final long accountId;
    private SwipeManager swipeManager;
    /**
     * Pixel width used as the left and right padding of a tappable status button, read once at
     * construction from dp_12.
     */
    private final int horizontalPadding;

    /**
     * A request counts as responded once its state is no longer 0, and a missing request object
     * counts as not responded. A contact request in state 1 therefore counts as responded even
     * though getStatusInfo still labels it pending.
     */
    private static boolean isResponded(NewRequestItem item) {
        if (item.isContactRequest()) {
            return item.getContactRequest() != null && item.getContactRequest().getStateValue() != 0;
        } else {
            return item.getPendingGroupMember() != null && item.getPendingGroupMember().getStateValue() != 0;
        }
    }

    /**
     * Maps the item's numeric state to a string resource and whether the status view accepts taps.
     * Contact requests: 0 or 1 is pending and tappable, 2 accepted, 3 refused, 4 expired. Group
     * members use their own numbering: 0 or 3 is pending and tappable, 1 accepted, 2 ignored. Any
     * other state keeps status at -1 and is not tappable, and convert then sets no text. For
     * example, a group member in state 3 yields (contact_friend_pending, true).
     */
    private static Pair<Integer, Boolean> getStatusInfo(NewRequestItem data) {
        boolean isClickable = true;
        int status = -1;
        if (data.isContactRequest()) {
            int state = data.getContactRequest().getStateValue();
            switch (state) {
                case 0:
                case 1:
                    isClickable = true;
                    status = R.string.contact_friend_pending;
                    break;
                case 2:
                    isClickable = false;
                    status = R.string.contact_friend_accepted;
                    break;
                case 3:
                    isClickable = false;
                    status = R.string.contact_friend_refused;
                    break;
                case 4: {
                    isClickable = false;
                    status = R.string.contact_friend_expired;
                    break;
                }
                default:
                    isClickable = false;
                    break;
            }
        } else {
            int memberState = data.getPendingGroupMember().getStateValue();
            switch (memberState) {
                case 0:
                    isClickable = true;
                    status = R.string.contact_friend_pending;
                    break;
                case 1:
                    isClickable = false;
                    status = R.string.contact_friend_accepted;
                    break;
                case 3:
                    isClickable = true;
                    status = R.string.contact_friend_pending;
                    break;
                case 2:
                    status = R.string.common_ignored;
                    isClickable = false;
                    break;
                default:
                    isClickable = false;
                    break;
            }
        }
        return new Pair<>(status, isClickable);
    }

    /**
     * The empty view sits in the footer and shows only while there are no rows.
     */
    void setEmptyView(final View emptyView) {
        addFooterView(emptyView);
        // Only change, insert and remove notifications re-check visibility, and the check reads
        // the data list, so header and footer rows never count as data.
        RecyclerView.AdapterDataObserver emptyObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                emptyView.setVisibility(getData().isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                onChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                onChanged();
            }
        };
        // Runs once right away so the view matches the current data before any notification
        // arrives.
        emptyObserver.onChanged();
        registerAdapterDataObserver(emptyObserver);
    }

    FriendRequestAdapter(final long accountId,
                         @NonNull final FriendRequestActionListener listener) {
        super(R.layout.item_friend_request_list,  null);
        this.accountId = accountId;
        horizontalPadding = ApplicationUtil.getDimensionInt(R.dimen.dp_12);
        setOnItemChildClickListener((adapter,view,position) -> {
            // Repeated rapid taps on the same view id are dropped before they reach the listener.
            if (NoDoubleClickUtils.isDoubleClickId(view.getId())) {
                return;
            }
            NewRequestItem clickItem = (NewRequestItem) adapter.getItem(position);
            if (view.getId() == com.dorlalor.im.R.id.tv_delete) {
                listener.onDeleteClick(clickItem, position);
            } else if (view.getId() == R.id.tv_status) {
                listener.onStatusClick(clickItem, position);
            } else {
                listener.onItemClick(clickItem, position);
            }
        });
    }


    @Override
    protected void convert(@NonNull final BaseViewHolder helper, final NewRequestItem item) {
        // The swipe manager is reassigned on every bind. If setSwipeManager has not been called
        // yet, the layout receives null.
        SwipeLayout swipeLayout = helper.getView(com.dorlalor.im.R.id.swipeLayout);
        if (swipeLayout != null) {
            swipeLayout.setSwipeManager(swipeManager);
        }

        User userInfo;
        // group type 0 is shown with the encrypted group icon
        boolean isEncryptedGroup = false;
        if (item.isContactRequest()) {
            userInfo = item.getContactRequest().getSender();
        } else {
            userInfo = item.getPendingGroupMember().getUserInfo();
        }
        TextView tvSource = helper.getView(R.id.tv_source);
        if (item.isContactRequest()) {
            // The item's hash code is stored on the source view as a Long tag. The async callback
            // writes its description only if the tag still matches, so a view rebound to another
            // item before the lookup returns keeps its newer text.
            long itemKey = item.hashCode();
            tvSource.setTag(R.id.extraViewTag1, itemKey);
            ContactSourceHelper.getSourceDescriptionAsync(accountId, item.getContactRequest().getReferer(),
                    (description) -> setTextIfTagMatches(tvSource, itemKey, description)
            );
        } else {
            IMTeam group = GroupManager.getInstance().getGroup(accountId, item.getPendingGroupMember().getGroupId());
            // Stays empty when the group is not found locally, and the encrypted flag then stays
            // false, so the super group icon is shown.
            String groupName = "";
            if (group != null) {
                groupName = formatString(R.string.request_to_join, group.getName());
                isEncryptedGroup = group.getGroupType() == 0;
            }

            // Clearing the tag makes any pending source lookup from this view's previous contact
            // item fail the match in setTextIfTagMatches.
            tvSource.setTag(R.id.extraViewTag1, null);
            tvSource.setText(groupName);
        }

        final TextView nameTextView = helper.getView(com.zenlenix.R.id.tv_name);
        final HeadImageView avatar = helper.getView(R.id.iv_photo);
        bindUser(accountId, userInfo, nameTextView, avatar);
        helper.setImageResource(R.id.iv_type, item.isContactRequest() ? R.drawable.contacts :
                isEncryptedGroup ? R.drawable.encrypted_group : R.drawable.super_group);
        // Requests from today show only hour and minute, such as 14:05. Older ones show year,
        // month and day.
        helper.setText(R.id.tv_time, LastSeenTimeUtils.formatTime(item.getTime(), LastSeenTimeUtils.isToday(item.getTime()) ? "HH:mm" : "yyyy/MM/dd"));
        TextView tvDesc = helper.getView(R.id.tv_desc);
        tvDesc.setText(item.getDesc());
        ViewUtils.hideIfEmpty(tvDesc);
        helper.addOnClickListener(R.id.ll_item);
        helper.addOnClickListener(com.dorlalor.im.R.id.tv_delete);
        final TextView statusTextView = helper.getView(R.id.tv_status);
        final Pair<Integer, Boolean> resultPair = getStatusInfo(item);
        final int status = resultPair.first;
        final boolean canBeClicked = resultPair.second;
        if (status != -1) {
            statusTextView.setText(status);
        }
        // Views are recycled, so each branch resets every attribute the other branch sets: colour,
        // background, horizontal padding and text size.
        if (canBeClicked) {
            // Only tappable statuses register tv_status for child clicks in this bind.
            helper.addOnClickListener(R.id.tv_status);
            ViewUtils.setTextColorRes(statusTextView, R.color.white);

            statusTextView.setBackgroundResource(R.drawable.common_green_btn_r29);
            // The tint comes from the account's theme colour, so the button follows that setting.
            statusTextView.setBackgroundTintList(ColorStateList.valueOf(
                    SettingManager.getInstance(accountId).getThemeColor())
            );
            // Bottom padding is set to the top padding, keeping the label vertically symmetric in
            // both branches.
            statusTextView.setPadding(horizontalPadding,
                    statusTextView.getPaddingTop(),
                    horizontalPadding,
                    statusTextView.getPaddingTop());
            statusTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getRecyclerResources().getDimensionPixelSize(R.dimen.sp_16)
            );
        } else {
            ViewUtils.setTextColorRes(statusTextView, R.color.none_clickable_status);
            statusTextView.setBackground(null);
            statusTextView.setPadding(0,
                    statusTextView.getPaddingTop(),
                    0,
                    statusTextView.getPaddingTop());
            statusTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getRecyclerResources().getDimensionPixelSize(R.dimen.sp_14)
            );
        }
        ViewUtils.setGoneAll(isResponded(item), helper.getView(R.id.iv_remind));
        // Subtracting the header count and adding one turns the adapter position into a one-based
        // index into the data. The divider call gets true only for the last data row. For example,
        // with one header and three items, the last row has layout position 3, and 3 - 1 + 1 = 3
        // equals the size.
        int layoutPosition = helper.getLayoutPosition() - getHeaderLayoutCount() + 1;
        ViewUtils.setGoneAll((layoutPosition == getData().size()), helper.getView(com.dorlalor.im.R.id.line));
    }

    /**
     * Reads resources through the attached RecyclerView, so it relies on the adapter being
     * attached, as it is during binding.
     */
    private Resources getRecyclerResources() {
        return getRecyclerView().getResources();
    }

    private String formatString(@StringRes
                                final int template,
                                final Object... args) {
        return getRecyclerResources().getString(template, args);
    }

    private static void setTextIfTagMatches(TextView view, long value, String description) {
        Object tag = view.getTag(R.id.extraViewTag1);
        // The description is written only for a Long tag equal to value. A null tag, or a tag set
        // for another item, drops it.
        if (tag instanceof Long && (long) tag == value) {
            view.setText(description);
        }
    }

    private static void bindUser(long accountId, User userInfo, TextView nameTextView, HeadImageView avatar) {
        // Looks up a saved contact first, then falls back to the in-memory stranger cache.
        ContactBean buddy = ContactManager.getInstance(accountId).getAnyContact(userInfo.getUserId());
        if (buddy == null) {
            buddy = StrangerManager.getInstance(accountId).getStrangerFromMemory(userInfo.getUserId());
        }
        // Contact type 1 uses the contact's display name and an avatar loaded by user id alone.
        if (buddy != null && buddy.getContactType() == 1) {
            nameTextView.setText(buddy.getDisplayName());
            avatar.loadBuddyAvatar(userInfo.getUserId(), null, false);
        } else {
            String fileId = null;
            String decryptKey = null;
            String nick = null;
            boolean deleted = false;
            String displayName;
            ContactBean stranger = StrangerManager.getInstance(accountId).getStrangerFromMemory(userInfo.getUserId());
            // The cached stranger wins when its update time is not older than the user record's.
            // Otherwise the user record supplies the data, and a remark from the contact manager
            // is preferred over the plain name.
            if (stranger != null && stranger.getUpdateTime() >= userInfo.getUpdateTime()) {
                displayName = stranger.getDisplayName();
                fileId = stranger.getPhotoFileId();
                decryptKey = stranger.getPhotoFileDecryptKey();
                nick = stranger.getNick();
                deleted = stranger.isUserDeleted();
            } else {
                displayName = ContactManager.getInstance(accountId).getRemark(userInfo.getUserId());
                if (TextUtils.isEmpty(displayName)) {
                    displayName = userInfo.getName();
                }
                PhotoSet photoSet = userInfo.getPhotoSet();
                if (photoSet.hasLoRes()) {
                    Photo photo = photoSet.getLoRes();
                    fileId = photo.getFileId();
                    // The low-resolution photo key is Base64-encoded without line breaks, and a
                    // null key becomes an empty string. Without a low-res photo, file id and key
                    // stay null.
                    decryptKey = photo.getKey() != null ? Base64.encodeToString(photo.getKey().toByteArray(), Base64.NO_WRAP) : "";
                }
                nick = userInfo.getName();
                deleted = userInfo.getDeleted();
            }
            nameTextView.setText(displayName, TextView.BufferType.NORMAL);
            avatar.loadUserAvatar(userInfo.getUserId(), fileId, decryptKey, nick, deleted, false);
        }
    }

    /**
     * Each callback gets the clicked item and the position passed to the child-click listener.
     */
    interface FriendRequestActionListener {
        void onItemClick(NewRequestItem item, int position);

        void onDeleteClick(NewRequestItem item, int position);

        void onStatusClick(NewRequestItem item, int position);
    }

    /**
     * Removes only the first contact request whose user id matches, skipping group join requests
     * for that user. The loop stops right after removing, so shifted indices are never read.
     */
    public void removeByUserId(final int userId) {
        List<NewRequestItem> dataList = getData();
        if (dataList.isEmpty()) {
            return;
        }
        for (int i = 0; i < dataList.size(); i++) {
            NewRequestItem requestItem = dataList.get(i);
            final int itemUserId = requestItem.getUserId();
            if (itemUserId == userId && requestItem.isContactRequest()) {
                remove(i);
                break;
            }
        }
    }

    /**
     * Returns -1 for an empty list or when no element is equal to item.
     */
    public int indexOfItem(final NewRequestItem item) {
        List<NewRequestItem> dataList = getData();
        if (dataList.isEmpty()) {
            return -1;
        }
        return dataList.indexOf(item);
    }

    /**
     * Replaces the first contact request for that user with a new item wrapping contactRequest,
     * leaving group requests alone. Nothing changes when no row matches.
     */
    public void updateContactRequest(final int userIdLocal, final ContactRequest contactRequest) {
        List<NewRequestItem> dataList = getData();
        if (dataList.isEmpty()) {
            return;
        }
        for (int i = 0; i < dataList.size(); i++) {
            NewRequestItem requestItem = dataList.get(i);
            final int itemUserIdLocal = requestItem.getUserId();
            if (itemUserIdLocal == userIdLocal && requestItem.isContactRequest()) {
                setData(i, new NewRequestItem(contactRequest));
                break;
            }
        }
    }

    /**
     * Rows pick up the manager only when they are next bound, since convert reads the field at
     * bind time.
     */
    public void setSwipeManager(SwipeManager swipeManager) {
        this.swipeManager = swipeManager;
    }
}
