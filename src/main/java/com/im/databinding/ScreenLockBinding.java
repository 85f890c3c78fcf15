/*
 * Binds the screen-lock settings layout to a ScreenLockActivity and its VM, pushing view-model
 * values into the setting rows and routing user actions back. Setters and observable changes each
 * OR a bit into mDirtyFlags and request a rebind; executeBindings later takes and clears those
 * bits in one step and refreshes only the rows whose bits are set. Five ClickCallback listeners
 * share onViewClick and are told apart by source id. Two inverse listeners copy the lock-mode
 * selection and biometric switch state back into the VM. invalidateAll must run once, as the
 * constructor does, because the listeners are attached only in a full pass.
 */
package com.im.databinding;

import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;

import com.im.R;
import com.im.common.ktx.DebounceClickBindings;
import com.im.contact.utils.ProfileBindingAdapters;
import com.im.generated.callback.ClickCallback;
import com.im.setting.appearance.widget.BindingAdapters;
import com.im.setting.appearance.widget.SettingCheckable;
import com.im.setting.appearance.widget.SettingClickable;
import com.im.setting.appearance.widget.SettingGroup;
import com.im.setting.appearance.widget.SettingOptionSelector;
import com.im.setting.screenlock.ScreenLockActivity;

import im.feature.Feature;

/**
 * Implements ClickHandler so each ClickCallback built in the constructor calls back into
 * onViewClick with its own source id.
 */
public class ScreenLockBinding extends ActivityScreenLockBinding implements ClickCallback.ClickHandler {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Lists views that are found by id but carry no bound expression; their slots 9 to 11 follow
     * the bound slots 0 to 8, so the array from mapBindings has 12 entries.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.ll_only_new_msg, 9);
        sViewsWithIds.put(R.id.ll_name_and_type, 10);
        sViewsWithIds.put(R.id.ll_normal, 11);
    }

    // listeners
    @Nullable
    private final View.OnClickListener mIncognitoClickListener;
    /**
     * Each click listener field is a ClickCallback whose source id picks the onViewClick case:
     * only-new-msg 1, set-password 2, destruction 3, incognito 4, disable 5.
     */
    @Nullable
    private final View.OnClickListener mSetPasswordClickListener;
    @Nullable
    private final View.OnClickListener mDestructionClickListener;
    @Nullable
    private final View.OnClickListener mDisableClickListener;
    @Nullable
    private final View.OnClickListener mOnlyNewMsgClickListener;
    // Inverse Bindings
    private InverseBindingListener mSelectorListener = new InverseBindingListener() {
        // Runs when the option selector reports a new selection; reads the selected id from the
        // view and hands it to the VM as the new lock mode.
        @Override
        public void onChange() {
            // Inverse of viewModel.lockMode
            //         is viewModel.setLockMode((int) callbackArg_0)
            int viewModelActivityLockMode = SettingOptionSelector.getSelectedId(mOptionSelector);
            // The VM is read at call time, so a VM replaced through setViewModel receives later
            // selections; with no VM the selection is dropped.
            ScreenLockActivity.VM viewModel = ScreenLockBinding.this.viewModel;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;



            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {



                viewModel.setLockMode(((int) (viewModelActivityLockMode)));
            }
        }
    };
    /**
     * Runs when the biometric switch changes; copies its checked state into the VM's biometric
     * ObservableBoolean, which in turn sets bit 0x8 through onFieldChange.
     */
    private InverseBindingListener mSwitchListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.biometricState
            //         is viewModel.biometricState().set((boolean) callbackArg_0)
            boolean viewModelBiometricStateSetAndroidIsChecked = BindingAdapters.getChecked(biometricCheckable);
            ScreenLockActivity.VM viewModel = ScreenLockBinding.this.viewModel;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;



            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {




                // viewModel.biometricState() != null
                boolean viewModelBiometricStateJavaLangObjectNull = false;
                // viewModel.biometricState()
                ObservableBoolean viewModelBiometricState = null;



                // Both the VM and its biometric state may be null; in either case the switch
                // change is not stored anywhere.
                viewModelBiometricState = viewModel.getBiometricState();

                viewModelBiometricStateJavaLangObjectNull = (viewModelBiometricState) != (null);
                if (viewModelBiometricStateJavaLangObjectNull) {



                    viewModelBiometricState.set(viewModelBiometricStateSetAndroidIsChecked);
                }
            }
        }
    };

    /**
     * Bits: 0x1 passcode description, 0x2 function-enabled state, 0x4 destruction description, 0x8
     * biometric state, 0x10 incognito description, 0x20 activity, 0x40 view model, 0x80 full
     * refresh. The starting value of -1 marks everything pending until the constructor's
     * invalidateAll sets it to 0x80.
     */
    private long mDirtyFlags = -1L;

    @NonNull
    private final LinearLayout mLinearLayout;
    @NonNull
    private final SettingOptionSelector mOptionSelector;
    public ScreenLockBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The 12 must match the slot count implied by the bound views (0 to 8) plus sViewsWithIds
        // (9 to 11).
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private ScreenLockBinding(DataBindingComponent bindingComponent, View root
, Object[] bindings) {
        // The 5 is the number of observable slots, matching local field ids 0 to 4 used by
        // updateRegistration and onFieldChange; the bindings indexes pair each row with its layout
        // slot.
        super(bindingComponent, root, 5
            , (SettingClickable) bindings[6]
            , (SettingClickable) bindings[7]
            , (SettingGroup) bindings[5]
            , (SettingClickable) bindings[10]
            , (SettingClickable) bindings[11]
            , (SettingClickable) bindings[9]
            , (SettingCheckable) bindings[1]
            , (SettingClickable) bindings[2]
            , (SettingClickable) bindings[3]
            , (SettingClickable) bindings[8]
            );
        // Clears the tag each bound view carried from the layout once mapBindings has located it.
        this.changePinClickable.setTag(null);
        this.timeoutClickable.setTag(null);
        this.lockGroup.setTag(null);
        this.mLinearLayout = (LinearLayout) bindings[0];
        this.mLinearLayout.setTag(null);
        this.mOptionSelector = (SettingOptionSelector) bindings[4];
        this.mOptionSelector.setTag(null);
        this.biometricCheckable.setTag(null);
        this.forgotClickable.setTag(null);
        this.helpClickable.setTag(null);
        this.backClickable.setTag(null);
        setRootTag(root);
        // listeners
        mIncognitoClickListener = new ClickCallback(this, 4);
        mSetPasswordClickListener = new ClickCallback(this, 2);
        mDestructionClickListener = new ClickCallback(this, 3);
        mDisableClickListener = new ClickCallback(this, 5);
        mOnlyNewMsgClickListener = new ClickCallback(this, 1);
        // Sets the 0x80 bit and schedules a pass; without it no click, selector or switch listener
        // would ever be attached.
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Takes and clears the flags under the lock, so a change that arrives during this pass
        // sets fresh bits and schedules another pass rather than being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // viewModel.passcodeDescription
        ObservableField<String> viewModelPasscodeDescription = null;
        // viewModel
        ScreenLockActivity.VM viewModel = this.viewModel;
        // viewModel.functionEnabledState()
        ObservableBoolean viewModelFunctionEnabledState = null;
        // viewModel.passcodeDescription.get()
        String viewModelPasscodeDescriptionJavaLangObjectNull = null;
        // viewModel.destructionDescription
        ObservableField<String> viewModelDestructionDescription = null;
        // viewModel.destructionDescription.get()
        String viewModelDestructionDescriptionJavaLangObjectNull = null;
        // viewModel.functionEnabledState()
        boolean viewModelFunctionEnabledState1 = false;
        // viewModel.lockMode
        int viewModelActivityLockMode = 0;
        // viewModel.biometricState()
        boolean viewModelBiometricState = false;
        // viewModel.incognitoDescription()
        ObservableField<String> viewModelIncognitoDescription = null;
        // viewModel.incognitoDescription().get()
        String viewModelIncognitoDescriptionJavaLangObjectNull = null;
        // TextUtils.isEmpty(viewModel.incognitoDescription().get())
        boolean viewModelIncognitoDescriptionEmpty = false;
        // viewModel.biometricState()
        ObservableBoolean viewModelBiometricState1 = null;

        // 0xdf is every bit except 0x20: the activity is not shown in any view, so setting only
        // the activity skips all the reads below.
        if ((dirtyFlags & 0xdfL) != 0) {


            // 0xc1 means passcode changed, VM replaced or full refresh; each block below pairs its
            // own observable bit with 0xc0 this way.
            if ((dirtyFlags & 0xc1L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.passcodeDescription
                        viewModelPasscodeDescription = viewModel.getPasscodeDescription();
                    }
                    // Re-registers slot 0 on the current observable (or unregisters on null) so
                    // later changes to it arrive in onFieldChange as local id 0 and set bit 0x1.
                    updateRegistration(0, viewModelPasscodeDescription);


                    if (viewModelPasscodeDescription != null) {
                        // read viewModel.passcodeDescription.get()
                        viewModelPasscodeDescriptionJavaLangObjectNull = viewModelPasscodeDescription.get();
                    }
            }
            if ((dirtyFlags & 0xc2L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.functionEnabledState()
                        viewModelFunctionEnabledState = viewModel.getFunctionEnabledState();
                    }
                    updateRegistration(1, viewModelFunctionEnabledState);


                    if (viewModelFunctionEnabledState != null) {
                        // read viewModel.functionEnabledState()
                        viewModelFunctionEnabledState1 = viewModelFunctionEnabledState.get();
                    }
            }
            // Destruction text is read here for changePinClickable; it is read again below only
            // when the visibility rule needs it.
            if ((dirtyFlags & 0xc4L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.destructionDescription
                        viewModelDestructionDescription = viewModel.getDestructionDescription();
                    }
                    updateRegistration(2, viewModelDestructionDescription);


                    if (viewModelDestructionDescription != null) {
                        // read viewModel.destructionDescription.get()
                        viewModelDestructionDescriptionJavaLangObjectNull = viewModelDestructionDescription.get();
                    }
            }
            if ((dirtyFlags & 0xc8L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.biometricState()
                        viewModelBiometricState1 = viewModel.getBiometricState();
                    }
                    updateRegistration(3, viewModelBiometricState1);


                    if (viewModelBiometricState1 != null) {
                        // read viewModel.biometricState()
                        viewModelBiometricState = viewModelBiometricState1.get();
                    }
            }
            // 0xd4 covers incognito, destruction, VM and full refresh, because both descriptions
            // decide whether lockGroup is shown.
            if ((dirtyFlags & 0xd4L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.incognitoDescription
                        viewModelIncognitoDescription = viewModel.getIncognitoDescription();
                    }
                    updateRegistration(4, viewModelIncognitoDescription);


                    if (viewModelIncognitoDescription != null) {
                        // read viewModel.incognitoDescription().get()
                        viewModelIncognitoDescriptionJavaLangObjectNull = viewModelIncognitoDescription.get();
                    }


                    // read TextUtils.isEmpty(viewModel.incognitoDescription().get())
                    viewModelIncognitoDescriptionEmpty = TextUtils.isEmpty(viewModelIncognitoDescriptionJavaLangObjectNull);
                    // Sets a local-only bit: 0x200 when the incognito text is empty, so the
                    // destruction text is tested next; 0x100 otherwise, which no later step reads.
                    // These bits never reach mDirtyFlags.
                    if((dirtyFlags & 0xd4L) != 0) {
                        if(viewModelIncognitoDescriptionEmpty) {
                                dirtyFlags |= 0x200L;
                        }
                        else {
                                dirtyFlags |= 0x100L;
                        }
                    }
            }
            // Lock mode is a plain int, not an observable, so it is refreshed only on a VM change
            // or a full refresh.
            if ((dirtyFlags & 0xc0L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.lockMode
                        viewModelActivityLockMode = viewModel.getCurrentMode();
                    }
            }
        }
        // read TextUtils.isEmpty(viewModel.destructionDescription.get())
        boolean viewModelDestructionDescriptionEmpty = false;
        // Only reached when the incognito text was empty; e.g. incognito "" and destruction null
        // give isEmpty true twice, so the combined flag below is true.
        if ((dirtyFlags & 0x200L) != 0) {

                if (viewModel != null) {
                    // read viewModel.destructionDescription
                    viewModelDestructionDescription = viewModel.getDestructionDescription();
                }
                updateRegistration(2, viewModelDestructionDescription);


                if (viewModelDestructionDescription != null) {
                    // read viewModel.destructionDescription.get()
                    viewModelDestructionDescriptionJavaLangObjectNull = viewModelDestructionDescription.get();
                }


                // read TextUtils.isEmpty(viewModel.destructionDescription.get())
                viewModelDestructionDescriptionEmpty = TextUtils.isEmpty(viewModelDestructionDescriptionJavaLangObjectNull);
        }
        // read TextUtils.isEmpty(viewModel.incognitoDescription().get()) && TextUtils.isEmpty(viewModel.destructionDescription.get())
        boolean viewModelIncognitoDescriptionEmptyViewModelDestructionDescriptionEmpty = false;
        // With a non-empty incognito text the destruction flag stays false, so the AND is false
        // and lockGroup stays visible whatever the destruction text holds.
        if ((dirtyFlags & 0xd4L) != 0) {



                // read TextUtils.isEmpty(viewModel.incognitoDescription().get()) && TextUtils.isEmpty(viewModel.destructionDescription.get())
                viewModelIncognitoDescriptionEmptyViewModelDestructionDescriptionEmpty = (viewModelIncognitoDescriptionEmpty) && (viewModelDestructionDescriptionEmpty);
        }
        // Listeners are attached only on a full refresh, so they are wired once and survive later
        // partial passes.
        if ((dirtyFlags & 0x80L) != 0) {

            this.changePinClickable.setOnClickListener(mDestructionClickListener);
            this.timeoutClickable.setOnClickListener(mIncognitoClickListener);
            // The selector and switch receive only an inverse listener, with null for the change
            // listener.
            SettingOptionSelector.bindSelectedOptionListener(this.mOptionSelector, null, mSelectorListener);
            BindingAdapters.setCheckedListener(this.biometricCheckable, null, mSwitchListener);
            // These three rows use debounced clicks, unlike changePinClickable and
            // timeoutClickable above, which take the listener directly.
            DebounceClickBindings.bindDebounceClick(this.forgotClickable, mOnlyNewMsgClickListener);
            DebounceClickBindings.bindDebounceClick(this.helpClickable, mSetPasswordClickListener);
            DebounceClickBindings.bindDebounceClick(this.backClickable, mDisableClickListener);
        }
        if ((dirtyFlags & 0xc4L) != 0) {

            // A null text, from a missing VM or field, is passed to the row as is.
            this.changePinClickable.setSettingDisplayText(viewModelDestructionDescriptionJavaLangObjectNull);
        }
        if ((dirtyFlags & 0xd0L) != 0) {

            this.timeoutClickable.setSettingDisplayText(viewModelIncognitoDescriptionJavaLangObjectNull);
        }
        if ((dirtyFlags & 0xd4L) != 0) {

            // Hides lockGroup only when both the incognito and the destruction descriptions are
            // empty.
            ProfileBindingAdapters.bindGoneIfTrue(this.lockGroup, viewModelIncognitoDescriptionEmptyViewModelDestructionDescriptionEmpty);
        }
        if ((dirtyFlags & 0xc0L) != 0) {

            // Pushes the VM's current mode into the selector; a user change travels back through
            // mSelectorListener.
            SettingOptionSelector.bindSelectId(this.mOptionSelector, viewModelActivityLockMode);
        }
        if ((dirtyFlags & 0xc2L) != 0) {

            // The switch is enabled or disabled from functionEnabledState; with no VM or
            // observable it is disabled, the default false.
            this.biometricCheckable.setEnabled(viewModelFunctionEnabledState1);
        }
        if ((dirtyFlags & 0xc8L) != 0) {

            // With no VM or observable the switch is set unchecked.
            BindingAdapters.setChecked(this.biometricCheckable, viewModelBiometricState);
        }
        if ((dirtyFlags & 0xc1L) != 0) {

            // Shows the passcode description on forgotClickable; bit 0x1 is its only trigger
            // besides a VM change or a full refresh.
            this.forgotClickable.setSettingDisplayText(viewModelPasscodeDescriptionJavaLangObjectNull);
        }
    }
    /**
     * Bit 0x20 triggers no view update, because no view shows the activity; click handlers read
     * this field when a click happens, so a new activity takes effect at once.
     */
    @Override
    public void setActivity(@Nullable ScreenLockActivity Activity) {
        this.activity = Activity;
        synchronized(this) {
            mDirtyFlags |= 0x20L;
        }
        // 58 is the variable id this binding also accepts in setVariable for the activity.
        notifyPropertyChanged(58);
        super.requestRebind();
    }
    /**
     * Bit 0x40 is in every update mask, so a new VM refreshes all rows and re-registers every
     * observable slot against the new VM's fields.
     */
    @Override
    public void setViewModel(@Nullable ScreenLockActivity.VM ViewModel) {
        this.viewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(62);
        super.requestRebind();
    }
    /**
     * Dispatches by the ClickCallback source id; each case does nothing when no activity is set. 1
     * shows the auto-lock dialog, 2 opens password setup, 3 and 4 open the destruction and
     * incognito feature passwords, 5 shows the turn-off dialog.
     */
    @Override
    public final void onViewClick(int sourceId , View callbackArg_0) {
        switch(sourceId) {
            case 1: {
                // activity
                ScreenLockActivity activity = this.activity;
                // activity != null
                boolean activityJavaLangObjectNull = false;



                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {



                    activity.showAutoLockDialog();
                }
                break;
            }
            case 2: {
                // activity
                ScreenLockActivity activity = this.activity;
                // activity != null
                boolean activityJavaLangObjectNull = false;



                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {



                    activity.openPasswordSetup();
                }
                break;
            }
            case 3: {
                // activity
                ScreenLockActivity activity = this.activity;
                // activity != null
                boolean activityJavaLangObjectNull = false;



                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {



                    activity.openFeaturePassword(Feature.DESTRUCTION_PASSWORD);
                }
                break;
            }
            case 4: {
                // activity
                ScreenLockActivity activity = this.activity;
                // activity != null
                boolean activityJavaLangObjectNull = false;



                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {



                    activity.openFeaturePassword(Feature.INCOGNITO_PASSWORD);
                }
                break;
            }
            case 5: {
                // activity
                ScreenLockActivity activity = this.activity;
                // activity != null
                boolean activityJavaLangObjectNull = false;



                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {



                    activity.showTurnOffDialog();
                }
                break;
            }
        }
    }
    /**
     * Reports pending work whenever any dirty bit, the 0x80 full-refresh bit included, is still
     * set.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Assigns rather than ORs 0x80; that is enough because 0x80 is in every update mask, so the
     * next pass redoes everything.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x80L;
        }
        requestRebind();
    }

    /**
     * Returns false for any id other than 58 (activity) or 62 (view model), letting the caller
     * know the variable does not belong here.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (58 == variableId) {
            setActivity((ScreenLockActivity) variable);
        }
        else if (62 == variableId) {
            setViewModel((ScreenLockActivity.VM) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * The local field id is the slot given to updateRegistration; an id outside 0 to 4 is ignored
     * and returns false.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelPasscodeDescription((ObservableField<String>) object, fieldId);
            case 1 :
                return onChangeViewModelFunctionEnabledState((ObservableBoolean) object, fieldId);
            case 2 :
                return onChangeViewModelDestructionDescription((ObservableField<String>) object, fieldId);
            case 3 :
                return onChangeViewModelBiometricState((ObservableBoolean) object, fieldId);
            case 4 :
                return onChangeViewModelIncognitoDescription((ObservableField<String>) object, fieldId);
        }
        return false;
    }
    /**
     * Only field id 0 (the whole observable changed) marks bit 0x1 and returns true; any other
     * field id leaves the flags untouched. The four handlers below follow the same rule for bits
     * 0x2, 0x4, 0x8 and 0x10.
     */
    private boolean onChangeViewModelPasscodeDescription(ObservableField<String> ViewModelPasscodeDescription, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelFunctionEnabledState(ObservableBoolean ViewModelFunctionEnabledState, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelDestructionDescription(ObservableField<String> ViewModelDestructionDescription, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelBiometricState(ObservableBoolean ViewModelBiometricState, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelIncognitoDescription(ObservableField<String> ViewModelIncognitoDescription, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
}
