/*
 * Fills the profile part of a user card from a Usercard.UIState. Plain getters (location,
 * signature, remark name, nickname) are read again only when the card itself is replaced. The
 * card's name field is an ObservableField watched through local slot 0, so a change to it alone
 * updates only the group-nickname row. setUserCard and the field callback each OR a bit into
 * dirtyFlags and request a rebind, and executeBindings then takes the bits and applies only the
 * dependent updates. Each row container is passed to ProfileBindingAdapters.bindGoneIfTrue along
 * with whether its source text is empty.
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
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.im.R;
import com.im.common.view.EmojiAppCompatTextView;
import com.im.common.view.IntroTextView;
import com.im.contact.ui.usercard.Usercard;
import com.im.contact.utils.ProfileBindingAdapters;
import com.im.setting.appearance.widget.SettingGroup;
import com.im.setting.appearance.widget.SettingWidgetContainer;

public class UserCardProfileCenterBindingImpl extends IncludeUserCardProfileCenterBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    private final SettingGroup settingGroup;
    @NonNull
    private final SettingWidgetContainer nicknameContainer;
    @NonNull
    private final SettingWidgetContainer groupNickContainer;
    @NonNull
    private final SettingWidgetContainer bioContainer;
    @NonNull
    private final SettingWidgetContainer sourceContainer;
    @NonNull
    private final SettingWidgetContainer hintContainer;
    /**
     * Bit meanings are 0x1 for a name field change, 0x2 for a new user card and 0x4 for a full
     * refresh. The field holds -1L until the constructor's invalidateAll sets 0x4.
     */
    private long dirtyFlags = -1L;

    static {
        sIncludes = null;

        // The four label views have ids but no expressions, so they take slots 12 to 15 after the
        // twelve expression-bound views in slots 0 to 11.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.hint_nickname, 12);
        sViewsWithIds.put(R.id.hint_groupNick, 13);
        sViewsWithIds.put(R.id.hint_bio, 14);
        sViewsWithIds.put(R.id.hint_source, 15);
    }

    public UserCardProfileCenterBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 16 is the total slot count for every mapped view.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
    }

    private UserCardProfileCenterBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One observable slot, used for the card's name field.
        super(bindingComponent, root, 1
                , (IntroTextView) bindings[9]
                , (TextView) bindings[14]
                , (TextView) bindings[13]
                , (TextView) bindings[12]
                , (TextView) bindings[15]
                , (EmojiAppCompatTextView) bindings[7]
                , (EmojiAppCompatTextView) bindings[11]
                , (TextView) bindings[2]
                , (TextView) bindings[3]
                , (EmojiAppCompatTextView) bindings[5]
        );
        this.introTextView.setTag(null);
        this.settingGroup = (SettingGroup) bindings[0];
        this.settingGroup.setTag(null);
        this.nicknameContainer = (SettingWidgetContainer) bindings[1];
        this.nicknameContainer.setTag(null);
        this.groupNickContainer = (SettingWidgetContainer) bindings[10];
        this.groupNickContainer.setTag(null);
        this.bioContainer = (SettingWidgetContainer) bindings[4];
        this.bioContainer.setTag(null);
        this.sourceContainer = (SettingWidgetContainer) bindings[6];
        this.sourceContainer.setTag(null);
        this.hintContainer = (SettingWidgetContainer) bindings[8];
        this.hintContainer.setTag(null);
        this.nicknameValue.setTag(null);
        this.groupNickValue.setTag(null);
        this.bioValue.setTag(null);
        this.sourceValue.setTag(null);
        this.usernameText.setTag(null);
        setRootTag(root);
        // invalidate target instances
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x4 alone suffices because every mask in executeBindings includes it, and it is the
            // only bit that sets bioValue's text.
            dirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    // 63: user card variable
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet;
        // Only id 63 belongs to this layout; any other id returns false so the caller knows it was
        // not taken.
        if (63 == variableId) {
            setUserCard((Usercard.UIState) variable);
            variableSet = true;
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setUserCard(@Nullable Usercard.UIState userCard) {
        this.mUserCard = userCard;
        synchronized (this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(63);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // The cast holds because slot 0 is only ever registered with the name field.
                return onObservableFieldChanged((ObservableField<String>) object, fieldId);
        }
        return false;
    }

    private boolean onObservableFieldChanged(ObservableField<String> ObservableField, int fieldId) {
        // fieldId 0 is the whole-value change reported by the observable's set; other ids are
        // ignored.
        if (fieldId == 0) {
            synchronized (this) {
                    dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking and clearing the flags under the lock lets a change during this pass schedule a
        // new pass.
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // field component
        Usercard.UIState component = mUserCard;
        // component.getLocation()
        String location = null;
        // component.getSignature()
        String signature = null;
        // component.getRemarkName()
        String remarkName = null;
        // component.getNickname()
        String nickname = null;
        // nameField.get()
        String nameFieldGet = null;
        boolean locationEmpty = false;
        boolean signatureEmpty = false;
        boolean remarkNameEmpty = false;
        boolean nicknameEmpty = false;
        boolean nameFieldGetEmpty = false;

        if ((dirtyFlags & 0x7L) != 0) {

                if ((dirtyFlags & 0x6L) != 0) {
                        // With a null card all four strings stay null, TextUtils.isEmpty returns
                        // true for each, and every dependent container is passed true.
                        if (component != null) {
                            location = component.getLocation();
                            signature = component.getSignature();
                            remarkName = component.getRemarkName();
                            nickname = component.getNickname();
                        }

                        locationEmpty = TextUtils.isEmpty(location);
                        signatureEmpty = TextUtils.isEmpty(signature);
                        remarkNameEmpty = TextUtils.isEmpty(remarkName);
                        nicknameEmpty = TextUtils.isEmpty(nickname);
                }

                // read component != null ? component.getNameField() : null
                ObservableField<String> nameField = ((component) != (null) ? (component).getNameField() : null);
                updateRegistration(0, nameField);

                if (nameField != null) {
                    // read nameField.get()
                    nameFieldGet = nameField.get();
                }
                // Example: a name field holding null or "" gives nameFieldGetEmpty true for the
                // group-nickname container, and that empty value is also passed to
                // bindEmojiCompatibleText.
                nameFieldGetEmpty = TextUtils.isEmpty(nameFieldGet);
        }
        // batch finished
        if ((dirtyFlags & 0x6L) != 0) {
                // The remark name goes to introTextView and its emptiness decides hintContainer.
                // nicknameValue receives the location, sourceValue the nickname and usernameText
                // the signature.
                this.introTextView.setText(remarkName);
                ProfileBindingAdapters.bindGoneIfTrue(this.nicknameContainer, nicknameEmpty);
                ProfileBindingAdapters.bindGoneIfTrue(this.bioContainer, signatureEmpty);
                ProfileBindingAdapters.bindGoneIfTrue(this.sourceContainer, locationEmpty);
                ProfileBindingAdapters.bindGoneIfTrue(this.hintContainer, remarkNameEmpty);
                TextViewBindingAdapter.setText(this.nicknameValue, location);
                TextViewBindingAdapter.setText(this.sourceValue, nickname);
                TextViewBindingAdapter.setText(this.usernameText, signature);
        }
        if ((dirtyFlags & 0x7L) != 0) {
                // Runs for any bit, so the group nickname follows the observable field without
                // rereading the card's other getters.
                ProfileBindingAdapters.bindGoneIfTrue(this.groupNickContainer, nameFieldGetEmpty);
                EmojiAppCompatTextView.bindEmojiCompatibleText(this.groupNickValue, nameFieldGet);
        }
        if ((dirtyFlags & 0x4L) != 0) {
                TextView bioValue = this.bioValue;
                // Independent of the user card: the app name string is formatted into
                // R.string.username, and only on a full refresh.
                TextViewBindingAdapter.setText(bioValue, bioValue.getResources().getString(R.string.username, this.bioValue.getResources().getString(R.string.app_name)));
        }
    }
}
