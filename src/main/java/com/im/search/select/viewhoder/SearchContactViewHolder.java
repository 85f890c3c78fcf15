/*
 * Draws one contact or group row: avatar, name, a status hint and an optional checkbox. bindData
 * stores the item, applies selection state, then starts work that may finish later: a display name
 * load, a group member count read in the background, or a last seen query. Results are written
 * onto the item. They reach the views only when isSameContact shows the holder still displays that
 * contact, so recycled rows keep correct text. While attached, the holder also reapplies selection
 * state on color theme changes.
 */
package com.im.search.select.viewhoder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zenlenix.utils.ApplicationUtil;
import com.im.R;
import com.im.chat.group.model.IMTeam;
import com.im.chat.recent.ConversationManager;
import com.im.common.adapter.BaseViewHolder2;
import com.im.common.view.tintview.TintSelectCheckBox;
import com.im.common.widget.imageview.HeadImageView;
import com.im.contact.ContactLogger;
import com.im.contact.GroupManager;
import com.im.contact.LastSeenManager;
import com.im.contact.model.ContactTag;
import com.im.contact.model.IContact;
import com.im.contact.utils.LastSeenTimeUtils;
import com.im.main.CurrentUser;
import com.im.search.SearchContactItem;
import com.im.setting.appearance.OnColorChangedListener;
import com.im.setting.manager.SettingManager;

import im.UserLastSeen;

import java.util.List;

public class SearchContactViewHolder extends BaseViewHolder2<SearchContactItem> implements OnColorChangedListener {

    protected TintSelectCheckBox selectCheckBox;
    protected HeadImageView headView;
    protected TextView nameView;
    protected TextView hintView;
    protected View divider;
    private boolean selectable;

    public SearchContactViewHolder(View view) {
        super(view);
    }

    /**
     * Matches on contact id and group-ness, with contact type 3 paired with isGroup true. For
     * example, id "7" of type 3 matches ("7", true) but not ("7", false).
     */
    private boolean isSameContact(IContact contact, String id, boolean isGroup) {
        return TextUtils.equals(contact.getContactId(), id) && (contact.getContactType() == 3 && isGroup
                || (contact.getContactType() != 3 && !isGroup));
    }

    private boolean isSelf(SearchContactItem data) {
        // The contact id must parse as an int here, or parseInt throws. Groups never count as
        // self.
        return CurrentUser.getUserId() == Integer.parseInt(data.getContactId()) && !data.isGroup();
    }

    private void refreshStatus(SearchContactItem data) {
        if (isSameContact(this.data, data.getContactId(), data.isGroup())) {
            bindStatus(data);
        }
    }

    /**
     * Runs off the main thread. A found team's member count is stored on the item, otherwise the
     * count stays as it was. The status is then redrawn on the main thread if the row still shows
     * this contact.
     */
    private void loadGroupCount(SearchContactItem data) {
        IMTeam imTeam = GroupManager.getInstance().getGroupWithOption(CurrentUser.getUserId(), data.getContactIdL(), false);
        if (imTeam != null) {
            data.setCount(imTeam.getMemberCount());
        }
        ApplicationUtil.runOnMain(() -> refreshStatus(data));
    }

    private void applyNick(SearchContactItem data, String displayName) {
        // Empty names are ignored. Otherwise the nick is kept on the item even if the row has
        // moved on, and the view changes only for the same contact.
        if (!TextUtils.isEmpty(displayName)) {
            data.setNick(displayName);
            if (isSameContact(this.data, data.getContactId(), data.isGroup())) {
                setName(data.getDisplayName());
            }
        }
    }

    private void bindStatus(SearchContactItem data) {
        // Groups show a member count hint that is never highlighted. Users show last seen text,
        // marked selected when online.
        if (data.isGroup()) {
            hintView.setSelected(false);
            hintView.setText(ApplicationUtil.getContext().getString(R.string.str_group_member_hit, data.getCount()));
        } else {
            hintView.setSelected(data.isOnline());
            hintView.setText(data.getLastSeen());
        }
    }

    private void applyLastSeen(SearchContactItem data, UserLastSeen lastSeen) {
        // A type value of 1 means online and uses the fixed online string. Any other value is
        // formatted from the timestamp and type.
        if (lastSeen.getTypeValue() == 1) {
            data.setLastSeen(ApplicationUtil.getResString(R.string.time_online));
            data.setOnline(true);
        } else {
            String showText = LastSeenTimeUtils.getLastSeenText(lastSeen.getLastSeenTimestamp(), lastSeen.getType());
            data.setLastSeen(showText);
            data.setOnline(false);
        }
    }

    private void setName(String name) {
        nameView.setText(name);
    }

    private void bindAvatar(SearchContactItem data) {
        headView.unfreezeImage();
        // The own account gets the self drawable only when selfStyle is 0. Other styles fall
        // through to a normal avatar.
        if (isSelf(data) && data.getSelfStyle() == 0) {
            headView.setImageResourceRestData(R.drawable.im_contact_self);
        } else {
            ConversationManager.loadAvatarWithName(headView, data.getContactId(), data.getDisplayName(), data.isGroup());
        }
    }

    private void bindStatusInfo(SearchContactItem data) {
        hintView.setVisibility(isSelf(data) ? View.GONE : View.VISIBLE);
        if (data.isGroup()) {
            // A count of zero or less means not yet loaded, so it is read in the background. A
            // positive count is drawn at once.
            if (data.getCount() <= 0) {
                ApplicationUtil.postToBg(() -> loadGroupCount(data));
            } else {
                bindStatus(data);
            }
        } else {
            LastSeenManager.getInstance(stamp).queryOrFetch(
                    false,
                    Integer.parseInt(data.getContactId()),
                    null,
                    null,
                    new LastSeenManager.LastSeenCallback() {
                        @Override
                        public void onError4(int code, String desc, Object extra) {
                            ContactLogger.log(this, code, desc, extra);
                        }

                        @Override
                        public void onContactsReady(List<ContactTag> tag, Object extra) {
                            // Uses the first tag's name as status text and marks the contact
                            // offline. The redraw check compares the tag type, as text, with the
                            // row's contact id as a non-group.
                            if (tag != null && tag.size() > 0) {
                                ContactTag contactTag = tag.get(0);
                                data.setLastSeen(contactTag.tagName);
                                data.setOnline(false);
                                if (isSameContact(SearchContactViewHolder.this.data, "" + contactTag.tagType, false)) {
                                    bindStatus(data);
                                }
                            }
                        }

                        @Override
                        public void onLastSeenReady(List<UserLastSeen> lastSeenList, Object extra) {
                            // Only the first entry is used. The item keeps the value even when the
                            // row has been rebound.
                            if (lastSeenList != null && lastSeenList.size() > 0) {
                                UserLastSeen lastSeen = lastSeenList.get(0);
                                applyLastSeen(data, lastSeen);
                                if (isSameContact(SearchContactViewHolder.this.data, data.getContactId(), data.isGroup())) {
                                    bindStatus(data);
                                }
                            }
                        }

                        @Override
                        public void onMessage(String message, Object extra) {
                            if (isSameContact(SearchContactViewHolder.this.data, data.getContactId(), data.isGroup())) {
                                // Applies a freshly built UserLastSeen, so applyLastSeen picks its
                                // text from that object's default type value.
                                applyLastSeen(data, UserLastSeen.newBuilder().build());
                                bindStatus(data);
                            }
                        }
                    }
            );
        }
    }

    private void bindName(SearchContactItem data) {
        // Only an empty display name starts the async load. applyNick then sets both the item and
        // the view.
        if (TextUtils.isEmpty(data.getDisplayName())) {
            ConversationManager.loadDisplayName(data.getConversation(), displayName -> applyNick(data, displayName));
        } else {
            setName(data.getDisplayName());
        }
    }

    @Override
    public void onAttached() {
        // Registered on attach and removed on detach, so the manager does not keep detached
        // holders.
        SettingManager.getInstance(stamp).addRefreshColorThemeListener(this, true);
    }

    @Override
    public void onDetached() {
        SettingManager.getInstance(stamp).removeRefreshColorThemeListener(this);
    }

    @Override
    public void onColorChanged(int color) {
        updateItemState(data);
    }

    @Override
    public void bindData(int position, SearchContactItem model) {
        // data is set first because each async callback compares against it to decide whether to
        // redraw.
        data = model;
        setThrottleDisabled(true);
        updateItemState(model);
        bindAvatar(model);
        bindName(model);
        // hintView may be absent from the layout, so status work is skipped when it was not found.
        if (hintView != null) {
            bindStatusInfo(model);
        }
        // Background, alphas and divider are reset on every bind so a recycled row carries nothing
        // from its previous item.
        itemView.setBackgroundResource(data.isPin() ? R.color.pin_item_bg : R.drawable.im_touch_bg);
        headView.setAlpha(1f);
        nameView.setAlpha(1f);
        if (hintView != null) {
            hintView.setAlpha(1f);
        }
        selectCheckBox.setAlpha(1f);
        divider.setVisibility(data.isEnd() ? View.INVISIBLE : View.VISIBLE);
        ConversationManager.bindTopDrawables(getItemData().getConversation(), nameView);

    }

    public void setSelectable(boolean isSelector) {
        selectable = isSelector;
    }

    @Override
    public void initView(View view) {
        selectCheckBox = view.findViewById(R.id.select_iv);
        headView = view.findViewById(R.id.img_head);
        nameView = view.findViewById(R.id.name_tv);
        hintView = view.findViewById(R.id.hint_tv);
        divider = view.findViewById(com.dorlalor.im.R.id.line);
    }

    protected void updateItemState(SearchContactItem data) {
        // Disabled items are dimmed to 40% opacity. The checkbox shows only after
        // setSelectable(true), with full and half selected states taken from the item.
        itemView.setAlpha(data.isDisabledSelect() ? 0.4F : 1F);
        if (selectable) {
            selectCheckBox.setVisibility(View.VISIBLE);
            selectCheckBox.setSelected(data.isSelected());
            selectCheckBox.setHalfSelect(data.isHalfSelect());
        } else {
            selectCheckBox.setVisibility(View.GONE);
        }
    }
}
