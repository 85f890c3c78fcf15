/*
 * Concrete binding for merge_user_card_profile_top, built from an array of root views, that
 * renders a user card's UI state into a title, a nickname and a button row. setInfo stores the
 * state and marks bit 0x2. executeBindings then formats the title from the decorated name and
 * decides title and nickname visibility. It also registers the state's observable buttons field,
 * so a later list change marks bit 0x1 and rebinds only the button row. Bits 0x10 and 0x20 are set
 * only on the pass's local copy and choose whether title visibility needs the query lookup.
 */
package com.im.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;
import androidx.legacy.widget.Space;

import com.im.R;
import com.im.contact.ui.usercard.UsercardButton;

import java.util.List;

public class MergeUserCardProfileTopBindingImpl extends MergeUserCardProfileTopBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    private final Space spacer;
    // 0x1: buttons field, 0x2: info variable, 0x8: initial bind; 0x10/0x20 pick the title visibility branch.
    private long dirtyFlags = -1L;

    static {
        // All four views are found by their layout tags, so no id table is needed.
        sIncludes = null;
        sViewsWithIds = null;
    }

    public MergeUserCardProfileTopBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View[] roots) {
        // Four slots: buttonLayout at 0, spacer at 1, titleView at 2 and nicknameView at 3.
        this(bindingComponent, roots, ViewDataBinding.mapBindings(bindingComponent, roots, 4, sIncludes, sViewsWithIds));
    }

    private MergeUserCardProfileTopBindingImpl(DataBindingComponent bindingComponent, View[] roots, Object[] bindings) {
        // One observable slot, for the buttons field registered in executeBindings.
        super(bindingComponent, roots[0], 1
                , (android.widget.TextView) bindings[2]
                , (com.im.common.view.EmojiAppCompatTextView) bindings[3]
                , (com.im.contact.ui.usercard.UsercardButtonLayout) bindings[0]
        );
        this.titleView.setTag(null);
        this.spacer = (androidx.legacy.widget.Space) bindings[1];
        this.spacer.setTag(null);
        this.nicknameView.setTag(null);
        this.buttonLayout.setTag(null);
        setRootTag(roots);
        // Replaces the initial -1 with the init bit 0x8, which both 0xb and 0xa include, so the
        // first pass binds everything.
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            } else {
                return false;
            }
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only slot 0, the buttons field, is observed.
        switch(localFieldId) {
            case 0:
                return onChangeButtons((androidx.databinding.ObservableField<java.util.List<com.im.contact.ui.usercard.UsercardButton>>) object, fieldId);
            default:
                return false;
        }
    }

    private boolean onChangeButtons(
            androidx.databinding.ObservableField<java.util.List<com.im.contact.ui.usercard.UsercardButton>> buttons, int fieldId) {
        // Field id 0 marks the buttons bit; other ids are ignored and return false.
        if ((fieldId == 0)) {
            synchronized (this) {
                this.dirtyFlags = (this.dirtyFlags | 0x1L);
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Snapshot and clear under the lock, so changes during the pass set bits for the next
            // one.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        List<UsercardButton> buttonsJavaUtilListFromAndroidXDatabindingObservableFieldGet = null;
        java.lang.CharSequence infoDecoratedName = null;
        long infoContactId = 0;
        boolean infoIsVip = false;
        com.im.contact.ui.usercard.Usercard.UIState info = this.mInfo;
        boolean titleViewGoneIfTrueGoneIfTrue = false;
        boolean infoFriendFlag = false;
        java.lang.String titleViewGetResourcesGetStringJavaLangString = null;
        boolean titleViewGoneIfTrueGoneIfTrue1 = false;
        ObservableField<List<UsercardButton>> infoButtonsAtAndroidXDatabindingObservableFieldValue = null;
        com.im.contact.ui.usercard.Usercard.UsercardQuery infoGetQueryJavaLangObjectNull = null;
        boolean infoGetQueryJavaLangObjectNullAccountLongEqualsInfoContactId = false;
        // Mask 0xb covers buttons, info or init; mask 0xa covers info or init. A change to the
        // buttons field alone therefore skips the title and nickname work.
        if ((dirtyFlags & 0xbL) != 0) {
            if ((dirtyFlags & 0xaL) != 0) {
                if (info != null) {
                    infoDecoratedName = info.decoratedName;
                    titleViewGoneIfTrueGoneIfTrue1 = info.getAllowAdd();
                    infoIsVip = info.getVip();
                }
                // A null info still formats the string, with null as the name argument.
                titleViewGetResourcesGetStringJavaLangString = this.titleView.getResources().getString(R.string.group_unlook_member_info_by_private_mode, infoDecoratedName);
                // After these negations, the first value means adding is not allowed and infoIsVip
                // means not VIP; both are read as gone conditions. With info null, both end up
                // true.
                titleViewGoneIfTrueGoneIfTrue1 = !titleViewGoneIfTrueGoneIfTrue1;
                infoIsVip = !infoIsVip;
                if ((dirtyFlags & 0xaL) != 0) {
                    // When adding is not allowed the title is already hidden, so 0x20 skips the
                    // lookup; when adding is allowed, 0x10 asks for the query check below.
                    if (titleViewGoneIfTrueGoneIfTrue1) {
                        dirtyFlags |= 0x20L;
                    }
                    else {
                        dirtyFlags |= 0x10L;
                    }
                }
            }
            if (info != null) {
                infoFriendFlag = info.friendFlag;
                infoButtonsAtAndroidXDatabindingObservableFieldValue = info.getButtonsField();
            }
            // Moves slot 0 to the current state's buttons field, or clears it when info or the
            // field is null.
            updateRegistration(0, infoButtonsAtAndroidXDatabindingObservableFieldValue);

            if (infoButtonsAtAndroidXDatabindingObservableFieldValue != null) {
                buttonsJavaUtilListFromAndroidXDatabindingObservableFieldGet = infoButtonsAtAndroidXDatabindingObservableFieldValue.get();
            }
        }
        // Only evaluated when adding is allowed: the title is also hidden on the user's own card.
        if ((dirtyFlags & 0x10L) != 0) {
            if (info != null) {
                infoGetQueryJavaLangObjectNull = info.getQuery();
                infoContactId = info.getContactId();
            }
            // A null query compares 0 with the contact id. For example, account 42 and contact 42
            // give true and hide the title; contact 7 gives false and shows it.
            infoGetQueryJavaLangObjectNullAccountLongEqualsInfoContactId =
                    (infoGetQueryJavaLangObjectNull != null ? infoGetQueryJavaLangObjectNull.getAccountId() : 0L) == infoContactId;
        }
        if ((dirtyFlags & 0xaL) != 0) {
            // Gone when adding is not allowed; otherwise the query comparison decides.
            titleViewGoneIfTrueGoneIfTrue = titleViewGoneIfTrueGoneIfTrue1 ? true : infoGetQueryJavaLangObjectNullAccountLongEqualsInfoContactId;
        }
        if ((dirtyFlags & 0xaL) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleView, titleViewGetResourcesGetStringJavaLangString);
            com.im.contact.utils.ProfileBindingAdapters.bindGoneIfTrue(this.titleView, titleViewGoneIfTrueGoneIfTrue);
            // The nickname is hidden when the user is not VIP.
            com.im.contact.utils.ProfileBindingAdapters.bindGoneIfTrue(this.nicknameView, infoIsVip);
        }
        // The third argument is true only when friendFlag is set and the list has exactly one
        // button. One button gives true; two buttons or a null list give false.
        if ((dirtyFlags & 0xbL) != 0) {
            // The row gives way only to the isolated button, which shows when it is the one button
            // (UserCardBindingAdapters.bindIsolatedButton).
            com.im.contact.ui.usercard.UsercardButtonLayout.bindButtons(this.buttonLayout, buttonsJavaUtilListFromAndroidXDatabindingObservableFieldGet,
                    infoFriendFlag && buttonsJavaUtilListFromAndroidXDatabindingObservableFieldGet != null && buttonsJavaUtilListFromAndroidXDatabindingObservableFieldGet.size() == 1);
        }
    }

    @Override
    public void setListener(@Nullable View.OnClickListener Listener) {
        // Only stores the listener: it sets no dirty bit and requests no rebind, so this call
        // alone starts no executeBindings pass.
        this.mClickListener = Listener;
    }

    @Override
    public void setInfo(@Nullable com.im.contact.ui.usercard.Usercard.UIState Info) {
        // Stores the state before setting 0x2, so the scheduled pass reads it; the old state's
        // buttons field stays registered until that pass moves slot 0.
        this.mInfo = Info;
        synchronized (this) {
            this.dirtyFlags = (this.dirtyFlags | 0x2L);
        }
        notifyPropertyChanged(63);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // 63 is the info id that setInfo also notifies, and 29 goes to setListener; unknown ids
        // return false.
        if (63 == variableId) {
            setInfo((com.im.contact.ui.usercard.Usercard.UIState) variable);
        }
        else if (29 == variableId) {
            setListener((View.OnClickListener) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }
}
