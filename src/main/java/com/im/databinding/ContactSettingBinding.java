/*
 * Keeps five checkable rows of privacy settings in two-way sync with a FriendPrivacyPermission
 * view model. setViewModel registers the model as observed field 0, so its property changes reach
 * onFieldChange, which sets one dirty bit per property. executeBindings later reads only the
 * getters whose bits are set and pushes the values into the rows through
 * BindingAdapters.setChecked. In the other direction, each row's inverse listener reads the row's
 * state and calls the matching view model setter. The bits live in mDirtyFlags, and every access
 * to it happens under the binding's own lock.
 */
package com.im.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ContactSettingBinding extends ActivityContactPrivacySettingBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // There are no included layouts. The three views listed here are matched by id into slots
        // 6 to 8 of the bindings array, while slots 0 to 5 hold the root and the five rows.
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.im.R.id.topBar, 6);
        sViewsWithIds.put(com.im.R.id.settingGroup, 7);
        sViewsWithIds.put(com.dorlalor.im.R.id.done, 8);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    /**
     * Rows in slots 1 to 5 map in order to lastSeen, status, callMe, forwardedMessages and
     * profilePhoto, as the listeners and executeBindings show.
     */
    @NonNull
    private final com.im.setting.appearance.widget.SettingCheckable mboundView1;
    @NonNull
    private final com.im.setting.appearance.widget.SettingCheckable mboundView2;
    @NonNull
    private final com.im.setting.appearance.widget.SettingCheckable mboundView3;
    @NonNull
    private final com.im.setting.appearance.widget.SettingCheckable mboundView4;
    @NonNull
    private final com.im.setting.appearance.widget.SettingCheckable mboundView5;
    // listeners
    private androidx.databinding.InverseBindingListener mboundView1androidCheckedAttrChanged = new androidx.databinding.InverseBindingListener() {
        // Runs when row 1 reports a change in its checked state. The value read back from the view
        // goes to setLastSeen, and it is dropped when no view model is set.
        @Override
        public void onChange() {
            // Inverse of viewModel.getLastSeen()
            boolean callbackArg_0 = com.im.setting.appearance.widget.BindingAdapters.getChecked(mboundView1);
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel
            com.im.contact.ui.FriendPrivacyPermission viewModel = mViewModel;

            // mViewModel is read once into a local, so the null check and the setter call use the
            // same object.
            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {
                viewModel.setLastSeen(((boolean) (callbackArg_0)));
            }
        }
    };
    /**
     * Same pattern for row 2, feeding setStatus.
     */
    private androidx.databinding.InverseBindingListener mboundView2androidCheckedAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.getStatus()
            boolean callbackArg_0 = com.im.setting.appearance.widget.BindingAdapters.getChecked(mboundView2);
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel
            com.im.contact.ui.FriendPrivacyPermission viewModel = mViewModel;

            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {
                viewModel.setStatus(((boolean) (callbackArg_0)));
            }
        }
    };
    /**
     * Same pattern for row 3, feeding setCallMe.
     */
    private androidx.databinding.InverseBindingListener mboundView3androidCheckedAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.getCallMe()
            boolean callbackArg_0 = com.im.setting.appearance.widget.BindingAdapters.getChecked(mboundView3);
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel
            com.im.contact.ui.FriendPrivacyPermission viewModel = mViewModel;

            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {
                viewModel.setCallMe(((boolean) (callbackArg_0)));
            }
        }
    };
    /**
     * Same pattern for row 4, feeding setForwardedMessages.
     */
    private androidx.databinding.InverseBindingListener mboundView4androidCheckedAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.getForwardedMessages()
            boolean callbackArg_0 = com.im.setting.appearance.widget.BindingAdapters.getChecked(mboundView4);
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel
            com.im.contact.ui.FriendPrivacyPermission viewModel = mViewModel;

            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {
                viewModel.setForwardedMessages(((boolean) (callbackArg_0)));
            }
        }
    };
    /**
     * Same pattern for row 5, feeding setProfilePhoto.
     */
    private androidx.databinding.InverseBindingListener mboundView5androidCheckedAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.getProfilePhoto()
            boolean callbackArg_0 = com.im.setting.appearance.widget.BindingAdapters.getChecked(mboundView5);
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel
            com.im.contact.ui.FriendPrivacyPermission viewModel = mViewModel;

            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {
                viewModel.setProfilePhoto(((boolean) (callbackArg_0)));
            }
        }
    };

    /**
     * mapBindings walks the root view tree into a 9-slot array, using sViewsWithIds for the views
     * matched by id.
     */
    public ContactSettingBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private ContactSettingBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 1 reserves the single observer slot that setViewModel uses. Slots
        // 8, 7 and 6 (the done, settingGroup and topBar ids) go to the superclass constructor.
        super(bindingComponent, root, 1
            , (com.im.common.view.tintview.TintTextView) bindings[8]
            , (com.im.setting.appearance.widget.SettingGroup) bindings[7]
            , (android.view.View) bindings[6]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (com.im.setting.appearance.widget.SettingCheckable) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (com.im.setting.appearance.widget.SettingCheckable) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (com.im.setting.appearance.widget.SettingCheckable) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (com.im.setting.appearance.widget.SettingCheckable) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (com.im.setting.appearance.widget.SettingCheckable) bindings[5];
        this.mboundView5.setTag(null);
        setRootTag(root);
        // Queues the first bind pass, which fills all rows and attaches their listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overwrites the all-ones starting value and any pending bits with 0x40 alone.
                // Every read mask in executeBindings includes 0x40, so a full pass still refreshes
                // all five rows and reattaches the listeners.
                mDirtyFlags = 0x40L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit means executeBindings still has work to do.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Variable id 37 is the only one this binding accepts; any other id returns false so the
        // caller learns the variable was not set.
        if (37 == variableId) {
            setViewModel((com.im.contact.ui.FriendPrivacyPermission) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.im.contact.ui.FriendPrivacyPermission ViewModel) {
        // Registers the new model as local field 0 so its property notifications arrive in
        // onFieldChange, replacing the observation of the previous model.
        updateRegistration(0, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x1 is in every row's read mask, so swapping the model refreshes all five rows
            // on the next pass.
            mDirtyFlags |= 0x1L;
        }
        // Property id 37 matches the id accepted by setVariable.
        notifyPropertyChanged(37);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only local field 0, the view model, is observed; a change from any other slot is
        // ignored.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((com.im.contact.ui.FriendPrivacyPermission) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModel(com.im.contact.ui.FriendPrivacyPermission ViewModel, int fieldId) {
        // Field id 0 sets the same bit as replacing the model, so every row is read again. Each
        // other id sets one bit named in the flag mapping: for example 27 sets 0x2, which
        // executeBindings tests through 0x43 to update only the lastSeen row.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 27) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == 55) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 8) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == 25) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == 38) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        // Returning false for an unknown field id means this change triggers no rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The bits are copied and cleared under the lock, so a change that arrives during this
            // pass sets fresh bits and gets a later pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.im.contact.ui.FriendPrivacyPermission viewModel = mViewModel;
        boolean viewModelStatus = false;
        boolean viewModelLastSeen = false;
        boolean viewModelCallMe = false;
        boolean viewModelProfilePhoto = false;
        // These false defaults are what the rows show when no view model is set, because each
        // getter call below is skipped on null.
        boolean viewModelForwardedMessages = false;

        // 0x7f covers all seven tracked bits, so no getter runs when nothing relevant is dirty.
        if ((dirtyFlags & 0x7fL) != 0) {
            if ((dirtyFlags & 0x45L) != 0 && viewModel != null) {
                // read viewModel.getStatus()
                viewModelStatus = viewModel.getStatus();
            }
            // For example, after a lastSeen change only 0x2 is set, so this read and the
            // mboundView1 update run while the other four getters are skipped.
            if ((dirtyFlags & 0x43L) != 0 && viewModel != null) {
                // read viewModel.getLastSeen()
                viewModelLastSeen = viewModel.getLastSeen();
            }
            if ((dirtyFlags & 0x49L) != 0 && viewModel != null) {
                // read viewModel.getCallMe()
                viewModelCallMe = viewModel.getCallMe();
            }
            if ((dirtyFlags & 0x61L) != 0 && viewModel != null) {
                // read viewModel.getProfilePhoto()
                viewModelProfilePhoto = viewModel.getProfilePhoto();
            }
            if ((dirtyFlags & 0x51L) != 0 && viewModel != null) {
                // read viewModel.getForwardedMessages()
                viewModelForwardedMessages = viewModel.getForwardedMessages();
            }
        }

        if ((dirtyFlags & 0x43L) != 0) {
            com.im.setting.appearance.widget.BindingAdapters.setChecked(this.mboundView1, viewModelLastSeen);
        }
        // The row listeners are attached only on passes that carry 0x40, which only invalidateAll
        // sets, so ordinary property changes do not register them again.
        if ((dirtyFlags & 0x40L) != 0) {
            com.im.setting.appearance.widget.BindingAdapters.setCheckedListener(this.mboundView1, null, mboundView1androidCheckedAttrChanged);
            com.im.setting.appearance.widget.BindingAdapters.setCheckedListener(this.mboundView2, null, mboundView2androidCheckedAttrChanged);
            com.im.setting.appearance.widget.BindingAdapters.setCheckedListener(this.mboundView3, null, mboundView3androidCheckedAttrChanged);
            com.im.setting.appearance.widget.BindingAdapters.setCheckedListener(this.mboundView4, null, mboundView4androidCheckedAttrChanged);
            com.im.setting.appearance.widget.BindingAdapters.setCheckedListener(this.mboundView5, null, mboundView5androidCheckedAttrChanged);
        }
        if ((dirtyFlags & 0x45L) != 0) {
            com.im.setting.appearance.widget.BindingAdapters.setChecked(this.mboundView2, viewModelStatus);
        }
        if ((dirtyFlags & 0x49L) != 0) {
            com.im.setting.appearance.widget.BindingAdapters.setChecked(this.mboundView3, viewModelCallMe);
        }
        if ((dirtyFlags & 0x51L) != 0) {
            com.im.setting.appearance.widget.BindingAdapters.setChecked(this.mboundView4, viewModelForwardedMessages);
        }
        if ((dirtyFlags & 0x61L) != 0) {
            com.im.setting.appearance.widget.BindingAdapters.setChecked(this.mboundView5, viewModelProfilePhoto);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel
        flag 1 (0x2L): viewModel.lastSeen
        flag 2 (0x4L): viewModel.status
        flag 3 (0x8L): viewModel.callMe
        flag 4 (0x10L): viewModel.forwardedMessages
        flag 5 (0x20L): viewModel.profilePhoto
        flag 6 (0x40L): null
    flag mapping end*/
}
