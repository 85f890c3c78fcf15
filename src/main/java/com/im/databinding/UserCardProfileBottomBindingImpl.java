/*
 * Pushes a Usercard.UIState and a click listener into the user card's bottom section, showing or
 * hiding each row and filling in its text, checked state and tags. Setters and observable
 * callbacks only set bits in mDirtyFlags under the object lock and request a rebind.
 * executeBindings later snapshots and clears those bits and updates only the views whose inputs
 * changed. Bit 1 is the observed count field, 2 the observed labels field, 4 the listener, 8 the
 * user card and 16 a full invalidation; higher bits record which branch a visibility test took
 * within one pass. The count and labels fields are observed through updateRegistration, so
 * changing them rebinds without a new setUserCard call.
 */
package com.im.databinding;

import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableField;
import androidx.databinding.ObservableInt;
import androidx.databinding.ViewDataBinding;

import com.im.chat.group.constant.TeamMemberType;
import com.im.chat.label.Label;
import com.im.contact.ui.usercard.UserCardBindingAdapters;
import com.im.contact.ui.usercard.Usercard;
import com.im.contact.ui.usercard.UsercardButton;
import com.im.contact.utils.ProfileBindingAdapters;
import com.im.setting.appearance.widget.SettingCheckable;
import com.im.setting.appearance.widget.SettingClickable;
import com.im.setting.appearance.widget.SettingGroup;
import com.im.setting.appearance.widget.SettingLayout;

import java.util.List;

public class UserCardProfileBottomBindingImpl extends UserCardProfileBottomBinding {
    /**
     * Both are null: the layout has no included layouts and no extra id lookup table, so
     * mapBindings collects the 16 views on its own.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    /**
     * A wrapper around mListener that is created on the first pass with a non-null listener and
     * then re-pointed on later passes rather than reallocated.
     */
    private ClickListenerImpl clickListener;
    /**
     * Accessed only inside synchronized(this), so a bit set while executeBindings runs is not lost
     * when the pass clears the field.
     */
    private long mDirtyFlags;
    /**
     * The root (binding index 0) and groupSection (index 12) have no public field, so only this
     * class touches them.
     */
    @NonNull
    private final SettingLayout rootLayout;
    @NonNull
    private final SettingGroup groupSection;

    public static class ClickListenerImpl implements View.OnClickListener {
        private View.OnClickListener listener;

        /**
         * Returns null instead of itself when value is null. executeBindings then hands null to
         * setOnClickListener, and the rows lose their listener instead of getting a wrapper around
         * null.
         */
        public ClickListenerImpl bindListener(View.OnClickListener value) {
            this.listener = value;
            if (value == null) {
                return null;
            }
            return this;
        }

        @Override
        public void onClick(View arg0) {
            // Forwards the clicked view unchanged, so the one shared listener can tell the rows
            // apart by the view it receives.
            this.listener.onClick(arg0);
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeCount((ObservableInt) object, fieldId);
            case 1:
                return onChangeLabels((ObservableField) object, fieldId);
            default:
                return false;
        }
    }

    private boolean onChangeCount(ObservableInt Count, int fieldId) {
        // Only fieldId 0 sets bit 1 and returns true, which triggers a rebind; any other id is
        // ignored.
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 1;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeLabels(ObservableField<List<Label>> Labels, int fieldId) {
        // Works like onChangeCount but sets bit 2, which only the labels step of executeBindings
        // tests.
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 2;
            }
            return true;
        }
        return false;
    }

    public UserCardProfileBottomBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 16 is the number of bound views in the layout. The bindings array holds them by index,
        // with 0 being the root.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
    }

    private UserCardProfileBottomBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The local field count 2 reserves observer slots 0 and 1 for the count and labels fields.
        // Array indices do not follow parameter order; for example, index 11 becomes remarkItem
        // and index 1 becomes groupDetails.
        super(bindingComponent, root, 2, (SettingClickable) bindings[11], (SettingClickable) bindings[10], (SettingGroup) bindings[1], (SettingGroup) bindings[6], (SettingClickable) bindings[2], (SettingClickable) bindings[3], (SettingClickable) bindings[7], (SettingCheckable) bindings[4], (SettingCheckable) bindings[8], (SettingClickable) bindings[5], (SettingClickable) bindings[14], (SettingClickable) bindings[9], (TextView) bindings[13], (SettingClickable) bindings[15]);
        // -1 sets every bit, but invalidateAll below overwrites it with 16, so the first pass runs
        // as a full invalidation.
        this.mDirtyFlags = -1;
        // Each bound view's tag is cleared before any binding runs; syncChatItem and
        // removeMemberItem get their UsercardButton tags on the first pass.
        this.remarkItem.setTag(null);
        this.noteItem.setTag(null);
        this.groupDetails.setTag(null);
        this.memberGroup.setTag(null);
        this.phoneItem.setTag(null);
        this.syncChatItem.setTag(null);
        this.rootLayout = (SettingLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.groupSection = (SettingGroup) bindings[12];
        this.groupSection.setTag(null);
        this.tagItem.setTag(null);
        this.muteCheckable.setTag(null);
        this.pinCheckable.setTag(null);
        this.labelsItem.setTag(null);
        this.shareItem.setTag(null);
        this.memberCountItem.setTag(null);
        this.statusText.setTag(null);
        this.removeMemberItem.setTag(null);
        // Links the root view to this binding so DataBindingUtil.getBinding can find it later.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void setListener(@Nullable View.OnClickListener Listener) {
        // notifyPropertyChanged(29) uses the same id that setVariable maps to this setter. Bit 4
        // makes the next pass re-attach the listener to the rows.
        this.mListener = Listener;
        synchronized (this) {
            this.mDirtyFlags |= 4;
        }
        notifyPropertyChanged(29);
        super.requestRebind();
    }

    @Override
    public void setUserCard(@Nullable Usercard.UIState UserCard) {
        // Bit 8 drives nearly every view update, and it also makes the next pass re-register the
        // count and labels observers on the new state's fields.
        this.mUserCard = UserCard;
        synchronized (this) {
            this.mDirtyFlags |= 8;
        }
        notifyPropertyChanged(63);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Snapshot, then clear, under the lock: any bit set while this pass runs survives and
            // causes a further pass.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        View.OnClickListener listener = this.mListener;
        Usercard.UIState userCard = this.mUserCard;
        ClickListenerImpl listenerImpl;
        // Mask 0x14 means the listener changed or a full invalidation is pending. With a null
        // listener, listenerImpl stays null and the rows below lose their click listener.
        if ((dirtyFlags & 0x14L) != 0L && listener != null) {
            ClickListenerImpl impl = this.clickListener;
            if (impl == null) {
                impl = new ClickListenerImpl();
                this.clickListener = impl;
            }
            listenerImpl = impl.bindListener(listener);
        } else {
            listenerImpl = null;
        }
        boolean pinVisible;
        boolean syncChatVisible;
        boolean isManager;
        boolean hasPhone;
        boolean noteVisible;
        int memberCount;
        boolean managerSwitchVisible;
        String phone;
        boolean hideSyncChat;
        boolean hideMemberCount;
        boolean hideRemoveMember;
        String memberCountText;
        boolean hideNote;
        boolean hideGroupSection;
        List<Label> labels;
        boolean phoneEmpty;
        boolean hideShare;
        boolean hidePin;
        boolean remarkEmpty;
        String remark;
        String alias;
        boolean pinned;
        boolean aliasEmpty;
        boolean hideManagerSwitch;
        // Mask 0x1b covers count, labels, user card or invalidation. A null userCard makes every
        // getter-derived flag false and every string null, which hides remark, phone, tag, share
        // and both switches. The count falls back to 0, which is still shown.
        if ((0x1bL & dirtyFlags) != 0L) {
            long userCardDirty = dirtyFlags & 0x18L;
            if (userCardDirty != 0L) {
                int memberType;
                boolean shareVisible;
                boolean removeMemberVisible;
                boolean groupSectionVisible;
                if (userCard != null) {
                    // Where each getter ends up: getSortOrder decides the mute switch's checked
                    // state and getBlocked whether it shows. canShare drives the share row,
                    // getStarred the remove-member row, getHidden the pin switch, getAllowAdd
                    // groupSection and canSyncChat the sync-chat row.
                    memberType = userCard.getSortOrder();
                    managerSwitchVisible = userCard.getBlocked();
                    shareVisible = userCard.canShare();
                    removeMemberVisible = userCard.getStarred();
                    pinVisible = userCard.getHidden();
                    groupSectionVisible = userCard.getAllowAdd();
                    alias = userCard.getAlias();
                    syncChatVisible = userCard.canSyncChat();
                    pinned = userCard.getPinned();
                    remark = userCard.getRemark();
                    phone = userCard.getPhone();
                } else {
                    memberType = 0;
                    managerSwitchVisible = false;
                    groupSectionVisible = false;
                    alias = null;
                    shareVisible = false;
                    removeMemberVisible = false;
                    pinVisible = false;
                    syncChatVisible = false;
                    pinned = false;
                    remark = null;
                    phone = null;
                }
                // The mute switch is checked only when the sort order equals
                // TeamMemberType.Manager's value exactly.
                isManager = memberType == TeamMemberType.Manager.getValue();
                hideManagerSwitch = !managerSwitchVisible;
                hideShare = !shareVisible;
                hideRemoveMember = !removeMemberVisible;
                hidePin = !pinVisible;
                hideGroupSection = !groupSectionVisible;
                aliasEmpty = TextUtils.isEmpty(alias);
                hideSyncChat = !syncChatVisible;
                remarkEmpty = TextUtils.isEmpty(remark);
                phoneEmpty = TextUtils.isEmpty(phone);
                hasPhone = !phoneEmpty;
                if (userCardDirty != 0L) {
                    // Bits 64 and 32 record whether a phone is present. hasPhone is used again
                    // below to widen syncChatVisible.
                    dirtyFlags |= hasPhone ? 64L : 32L;
                }
            } else {
                isManager = false;
                managerSwitchVisible = false;
                hideGroupSection = false;
                alias = null;
                hideManagerSwitch = false;
                hideShare = false;
                hideRemoveMember = false;
                hidePin = false;
                pinVisible = false;
                syncChatVisible = false;
                pinned = false;
                remark = null;
                phone = null;
                aliasEmpty = false;
                hideSyncChat = false;
                remarkEmpty = false;
                phoneEmpty = false;
                hasPhone = false;
            }
            // Mask 0x19 covers count, user card or invalidation. The count is read from the
            // current state's ObservableInt, which is registered in slot 0 so later set() calls on
            // it trigger a rebind.
            long countDirty = dirtyFlags & 0x19L;
            if (countDirty != 0L) {
                ObservableInt countField;
                if (userCard != null) {
                    countField = userCard.getLevelField();
                    noteVisible = userCard.isNoteVisible();
                } else {
                    countField = null;
                    noteVisible = false;
                }
                // Registering null (no card) drops the observer from the previous card's field.
                updateRegistration(0, countField);
                if (countDirty != 0L) {
                    if (noteVisible) {
                        dirtyFlags |= 0x10000L;
                    } else {
                        dirtyFlags |= 0x8000L;
                    }
                }
                if (countField != null) {
                    memberCount = countField.get();
                } else {
                    memberCount = 0;
                }
                // Only exactly -1 hides the count row. The text is the plain decimal value, so a
                // count of 12 shows "12".
                if (memberCount == -1) {
                    hideMemberCount = true;
                } else {
                    hideMemberCount = false;
                }
                memberCountText = String.valueOf(memberCount);
                // hideNote gets a real value only when the card or invalidation bit is set, which
                // is the same mask that applies it to noteItem. A count-only change leaves it
                // false and unused.
                if ((dirtyFlags & 0x18L) != 0L) {
                    hideNote = !noteVisible;
                } else {
                    hideNote = false;
                }
            } else {
                memberCount = 0;
                hideMemberCount = false;
                noteVisible = false;
                memberCountText = null;
                hideNote = false;
            }
            if ((dirtyFlags & 0x1aL) != 0L) {
                ObservableField<List<Label>> labelsField;
                if (userCard != null) {
                    labelsField = userCard.getLabelsField();
                } else {
                    labelsField = null;
                }
                // Slot 1 tracks the labels field of the current card, so a set() on it raises bit
                // 2 and reaches bindConversationTags below.
                updateRegistration(1, labelsField);
                if (labelsField != null) {
                    labels = labelsField.get();
                } else {
                    labels = null;
                }
            } else {
                labels = null;
            }
        } else {
            phoneEmpty = false;
            phone = null;
            hideSyncChat = false;
            isManager = false;
            hideShare = false;
            memberCount = 0;
            hideNote = false;
            pinned = false;
            hidePin = false;
            hideGroupSection = false;
            hideManagerSwitch = false;
            managerSwitchVisible = false;
            remark = null;
            alias = null;
            pinVisible = false;
            syncChatVisible = false;
            labels = null;
            memberCountText = null;
            hideMemberCount = false;
            aliasEmpty = false;
            hideRemoveMember = false;
            remarkEmpty = false;
            hasPhone = false;
            noteVisible = false;
        }
        // From here on, syncChatVisible means canSyncChat or a non-empty phone. hideSyncChat above
        // still uses canSyncChat alone for the row itself.
        long userCardDirty = dirtyFlags & 0x18L;
        if (userCardDirty != 0L) {
            if (hasPhone) {
                syncChatVisible = true;
            }
            if (userCardDirty != 0L) {
                dirtyFlags |= syncChatVisible ? 16384L : 8192L;
            }
        } else {
            syncChatVisible = false;
        }
        // Member group shows if any of: note, member count, pin, remark or alias is shown
        int countOrNote;
        // 0x8000 is set only when the note is hidden, so the count enters the test only then; with
        // the note visible, the check below sets countOrNote anyway. Example: note hidden and
        // count 3 gives 1; count -1 gives 0. Any negative count gives 0 here, although only -1
        // hides the count row.
        if ((dirtyFlags & 0x8000L) != 0L && memberCount >= 0) {
            countOrNote = 1;
        } else {
            countOrNote = 0;
        }
        long countDirty = dirtyFlags & 0x19L;
        if (countDirty != 0L) {
            if (noteVisible) {
                countOrNote = 1;
            }
            if (countDirty != 0L) {
                if (countOrNote != 0) {
                    dirtyFlags |= 0x100L;
                } else {
                    dirtyFlags |= 0x80L;
                }
            }
        } else {
            countOrNote = 0;
        }
        // Bit 0x80 means neither note nor count qualified, so only then is getHidden read again.
        // This matters on a count-only pass, where the card block above left pinVisible false.
        if ((dirtyFlags & 0x80L) != 0L && userCard != null) {
            pinVisible = userCard.getHidden();
        }
        boolean hideGroupDetails;
        if ((dirtyFlags & 0x18L) != 0L) {
            // Group details show if the card can sync chat, has a phone, or getBlocked is true.
            // Example: an empty phone with canSyncChat and getBlocked both false hides it; a phone
            // of "123" alone shows it.
            hideGroupDetails = !(syncChatVisible ? true : managerSwitchVisible);
        } else {
            hideGroupDetails = false;
        }
        long pinDirty = dirtyFlags & 0x19L;
        // Each later step fetches remark or alias from userCard only when every earlier test was
        // false, so a count-only pass still sees the current text while a true result skips the
        // lookups.
        if (pinDirty != 0L) {
            if (countOrNote != 0) {
                pinVisible = true;
            }
            if (pinDirty != 0L) {
                if (pinVisible) {
                    dirtyFlags |= 0x400L;
                } else {
                    dirtyFlags |= 0x200L;
                }
            }
        } else {
            pinVisible = false;
        }
        boolean remarkOrAbove;
        // Bit 0x200 means nothing earlier in the chain showed. Only then is the remark fetched,
        // because any earlier true result already decides the group.
        if ((dirtyFlags & 0x200L) != 0L) {
            if (userCard != null) {
                remark = userCard.getRemark();
            }
            remarkEmpty = TextUtils.isEmpty(remark);
            remarkOrAbove = !remarkEmpty;
        } else {
            remarkOrAbove = false;
        }
        long remarkDirty = dirtyFlags & 0x19L;
        if (remarkDirty != 0L) {
            if (pinVisible) {
                remarkOrAbove = true;
            }
            if (remarkDirty != 0L) {
                if (remarkOrAbove) {
                    dirtyFlags |= 0x1000L;
                } else {
                    dirtyFlags |= 0x800L;
                }
            }
        } else {
            remarkOrAbove = false;
        }
        boolean hasAlias;
        if ((dirtyFlags & 0x800L) != 0L) {
            if (userCard != null) {
                alias = userCard.getAlias();
            }
            aliasEmpty = TextUtils.isEmpty(alias);
            hasAlias = !aliasEmpty;
        } else {
            hasAlias = false;
        }
        long memberGroupDirty = dirtyFlags & 0x19L;
        // Example: count -1, note hidden, getHidden false, and empty remark and alias gives true,
        // so memberGroup is gone; any one of them being present keeps it.
        boolean hideMemberGroup = memberGroupDirty != 0L ? !(remarkOrAbove ? true : hasAlias) : false;
        if ((dirtyFlags & 0x14L) != 0L) {
            // All ten rows share listenerImpl. memberGroup, groupDetails, groupSection and the two
            // switches get no listener here.
            this.remarkItem.setOnClickListener(listenerImpl);
            this.noteItem.setOnClickListener(listenerImpl);
            this.phoneItem.setOnClickListener(listenerImpl);
            this.syncChatItem.setOnClickListener(listenerImpl);
            this.tagItem.setOnClickListener(listenerImpl);
            this.labelsItem.setOnClickListener(listenerImpl);
            this.shareItem.setOnClickListener(listenerImpl);
            this.memberCountItem.setOnClickListener(listenerImpl);
            this.statusText.setOnClickListener(listenerImpl);
            this.removeMemberItem.setOnClickListener(listenerImpl);
        }
        if ((dirtyFlags & 0x18L) != 0L) {
            // All card-derived rows update together under mask 0x18, so a change to only the count
            // or only the labels leaves them untouched.
            ProfileBindingAdapters.bindGoneIfTrue(this.remarkItem, remarkEmpty);
            this.remarkItem.setSettingDisplayText(remark);
            ProfileBindingAdapters.bindGoneIfTrue(this.noteItem, hideNote);
            ProfileBindingAdapters.bindGoneIfTrue(this.groupDetails, hideGroupDetails);
            ProfileBindingAdapters.bindGoneIfTrue(this.phoneItem, phoneEmpty);
            this.phoneItem.setSettingDisplayText(phone);
            ProfileBindingAdapters.bindGoneIfTrue(this.syncChatItem, hideSyncChat);
            ProfileBindingAdapters.bindGoneIfTrue(this.groupSection, hideGroupSection);
            ProfileBindingAdapters.bindGoneIfTrue(this.tagItem, aliasEmpty);
            this.tagItem.setSettingDisplayText(alias);
            this.muteCheckable.setCheckedWithoutNotify(isManager);
            ProfileBindingAdapters.bindGoneIfTrue(this.muteCheckable, hideManagerSwitch);
            this.pinCheckable.setCheckedWithoutNotify(pinned);
            ProfileBindingAdapters.bindGoneIfTrue(this.pinCheckable, hidePin);
            ProfileBindingAdapters.bindGoneIfTrue(this.shareItem, hideShare);
            // Receives the whole state, possibly null, rather than a derived flag.
            UserCardBindingAdapters.bindIsolatedButton(this.statusText, userCard);
            ProfileBindingAdapters.bindGoneIfTrue(this.removeMemberItem, hideRemoveMember);
        }
        // Reuses mask 0x19, so a count change refreshes group visibility and the count text
        // without touching the card rows.
        if (memberGroupDirty != 0L) {
            ProfileBindingAdapters.bindGoneIfTrue(this.memberGroup, hideMemberGroup);
            ProfileBindingAdapters.bindGoneIfTrue(this.memberCountItem, hideMemberCount);
            this.memberCountItem.setSettingDisplayText(memberCountText);
        }
        // Bit 16 is set only by invalidateAll. These tags are therefore written on the
        // constructor's first pass and on later full invalidations, but not on setUserCard.
        if ((0x10L & dirtyFlags) != 0L) {
            this.syncChatItem.setTag(UsercardButton.SyncChat);
            this.removeMemberItem.setTag(UsercardButton.RemoveMember);
        }
        // Mask 0x1a covers labels, card or invalidation. labels is null when the card or its
        // labels field is null.
        if ((dirtyFlags & 0x1aL) != 0L) {
            UserCardBindingAdapters.bindConversationTags(this.labelsItem, labels);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Returns true while any dirty bit is waiting, including the full-invalidation bit
            // left by the constructor until the first pass runs.
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // This is an assignment, not an OR, so other pending bits are replaced. No update is
            // lost, because every mask tested in executeBindings includes 16.
            this.mDirtyFlags = 16;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        if (29 == variableId) {
            setListener((View.OnClickListener) variable);
        } else if (63 == variableId) {
            setUserCard((Usercard.UIState) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }
}
