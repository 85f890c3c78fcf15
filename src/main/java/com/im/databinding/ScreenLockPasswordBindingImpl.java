/*
 * Keeps the screen-lock password settings views in step with a
 * ScreenLockFeaturePasswordActivity.VM in both directions. Setters and observable callbacks only
 * OR bits into dirtyFlags under a lock and request a rebind. executeBindings later takes and
 * clears those bits and redoes only the view updates whose inputs changed. The view model's
 * ObservableInt delete type and ObservableBoolean enable state are watched in local slots 0 and 1.
 * The two inverse listeners write user edits from the switch and option selector back into those
 * same observables, which marks the binding dirty again. The activity is read only when the
 * clickable setting is tapped.
 */
package com.im.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableInt;
import androidx.databinding.ViewDataBinding;

import com.im.R;
import com.im.contact.utils.ProfileBindingAdapters;
import com.im.generated.callback.ClickCallback;
import com.im.setting.appearance.widget.BindingAdapters;
import com.im.setting.appearance.widget.SettingCheckable;
import com.im.setting.appearance.widget.SettingClickable;
import com.im.setting.appearance.widget.SettingOptionSelector;
import com.im.setting.screenlock.ScreenLockFeaturePasswordActivity;

import im.feature.Feature;

/**
 * Binds the screen-lock password settings layout to a view model and an activity. It also receives
 * the click on the clickable setting, through onViewClick.
 */
public class ScreenLockPasswordBindingImpl extends ActivityScreenLockFeaturePasswordBinding implements ClickCallback.ClickHandler {

    /**
     * No included layouts are mapped for this layout.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    /**
     * Copies the switch's checked state into viewModel.getFunctionEnable(). If the view model or
     * its observable is null, the edit is dropped because there is nowhere to store it. Storing it
     * fires the slot 1 registration, so the next pass recomputes the visibility arguments from the
     * new state.
     */
    private InverseBindingListener checkableCallback = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.functionEnabledState()
            boolean checkableGetChecked = BindingAdapters.getChecked(ScreenLockPasswordBindingImpl.this.enableSwitch);
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel
            ScreenLockFeaturePasswordActivity.VM viewModel = ScreenLockPasswordBindingImpl.this.mViewModel;

            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {
                // viewModel.functionEnabledState() != null
                boolean viewModelFunctionEnabledStateJavaLangObjectNull = false;
                // viewModel.functionEnabledState()
                ObservableBoolean viewModelFunctionEnabledState = viewModel.getFunctionEnable();

                viewModelFunctionEnabledStateJavaLangObjectNull = (viewModelFunctionEnabledState) != (null);
                if (viewModelFunctionEnabledStateJavaLangObjectNull) {
                    viewModelFunctionEnabledState.set(((boolean) (checkableGetChecked)));
                }
            }
        }
    };
    /**
     * Same pattern for the option selector: the selected id goes into viewModel.getDeleteType(),
     * which raises bit 0x1 and leads bindSelectId to reapply that id.
     */
    private InverseBindingListener optionCallback = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.deleteTypeState()
            int optionSelectorGetSelectIdForBinding = SettingOptionSelector.getSelectedId(ScreenLockPasswordBindingImpl.this.optionSelector);
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel
            ScreenLockFeaturePasswordActivity.VM viewModel = ScreenLockPasswordBindingImpl.this.mViewModel;

            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {
                // viewModel.deleteTypeState() != null
                boolean viewModelDeleteTypeStateJavaLangObjectNull = false;
                // viewModel.deleteTypeState()
                ObservableInt viewModelDeleteTypeState = viewModel.getDeleteType();

                viewModelDeleteTypeStateJavaLangObjectNull = (viewModelDeleteTypeState) != (null);
                if (viewModelDeleteTypeStateJavaLangObjectNull) {
                    viewModelDeleteTypeState.set(((int) (optionSelectorGetSelectIdForBinding)));
                }
            }
        }
    };
    @NonNull
    private final LinearLayout rootLayout;
    @NonNull
    private final SettingOptionSelector optionSelector;
    @NonNull
    private final SettingClickable clickableSetting;
    @Nullable
    private final View.OnClickListener clickListener;
    /**
     * Bit meanings are 0x1 for a delete type change, 0x2 for an enable state change, 0x4 for the
     * activity being set, 0x8 for the view model being set and 0x10 for a full refresh. Bits 0x20
     * to 0x400 only mark, on the local copy in executeBindings, which branch was taken. The field
     * starts at -1L (every bit) until the constructor's invalidateAll replaces it with 0x10.
     */
    private long dirtyFlags = -1L;

    static {
        sIncludes = null;

        // These two views have ids but no expressions, so they take slots 4 and 5 after the root
        // and the three bound views; the constructor hands them to the base class as the two
        // SettingClickable options.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.permanently, 4);
        sViewsWithIds.put(R.id.recoverable, 5);
    }

    public ScreenLockPasswordBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 6 is the slot count: 0 root layout, 1 switch, 2 option selector, 3 clickable setting, 4
        // and 5 the id-mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    private ScreenLockPasswordBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 2 is the number of observable slots, matching updateRegistration slots 0 and 1 and the
        // two cases of onFieldChange.
        super(bindingComponent, root, 2
                , (SettingCheckable) bindings[1]
                , (SettingClickable) bindings[4]
                , (SettingClickable) bindings[5]
        );
        // Clears the tag the layout used to mark this view for lookup in mapBindings.
        this.enableSwitch.setTag(null);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.optionSelector = (SettingOptionSelector) bindings[2];
        this.optionSelector.setTag(null);
        this.clickableSetting = (SettingClickable) bindings[3];
        this.clickableSetting.setTag(null);
        setRootTag(root);
        // listeners
        this.clickListener = new ClickCallback(this, 1);
        // invalidate target instances
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs. The 0x10 bit alone is enough because every mask tested in
            // executeBindings includes it, so one full pass refreshes every view and reattaches
            // the listeners.
            dirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // True while any bit is set, including 0x4, which executeBindings reads but does not
            // act on.
            if (dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    // 58: activity variable, 62: view model variable
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (58 == variableId) {
            setActivity((ScreenLockFeaturePasswordActivity) variable);
        } else {
            // Any id other than 58 or 62 returns false, telling the caller the variable does not
            // belong to this layout.
            if (62 != variableId) {
                return false;
            }
            setViewModel((ScreenLockFeaturePasswordActivity.VM) variable);
        }
        return true;
    }

    @Override
    public void setActivity(@Nullable ScreenLockFeaturePasswordActivity activity) {
        // Bit 0x4 is in none of the masks in executeBindings. A new activity takes effect because
        // onViewClick reads mActivity at the moment of the tap.
        this.mActivity = activity;
        synchronized (this) {
            dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(58);
        super.requestRebind();
    }

    @Override
    public void setViewModel(@Nullable ScreenLockFeaturePasswordActivity.VM viewModel) {
        // Bit 0x8 is in every mask except the listener one. A new view model therefore rereads the
        // delete type, enable state and feature, and moves both observable registrations to the
        // new objects.
        this.mViewModel = viewModel;
        synchronized (this) {
            dirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(62);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateRegistration: 0 for the delete type and 1 for
        // the enable state. Returning false means no rebind is requested.
        switch (localFieldId) {
            case 0 :
                return onObservableIntChanged((ObservableInt) object, fieldId);
            case 1 :
                return onObservableBooleanChanged((ObservableBoolean) object, fieldId);
        }
        return false;
    }

    private boolean onObservableIntChanged(ObservableInt ObservableInt, int fieldId) {
        // fieldId 0 is the whole-value change an ObservableInt reports when set is called; other
        // ids are ignored.
        if (fieldId == 0) {
            synchronized (this) {
                    dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onObservableBooleanChanged(ObservableBoolean ObservableBoolean, int fieldId) {
        // Raising 0x2 re-runs the checked state and the visibility arguments under mask 0x1a, but
        // not the names under 0x18.
        if (fieldId == 0) {
            synchronized (this) {
                    dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // The flags are copied and cleared inside the lock, so changes arriving during this pass
        // set fresh bits and schedule another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // viewModel
        ScreenLockFeaturePasswordActivity.VM viewModel = mViewModel;
        // viewModel.deleteTypeState().get()
        int viewModelDeleteTypeStateGet = 0;
        // viewModel.functionEnabledState().get()
        boolean viewModelFunctionEnabledStateGet = false;
        // feature != DESTRUCTION_PASSWORD
        boolean featureNotDestructionPassword = false;
        // !viewModel.functionEnabledState().get()
        boolean viewModelFunctionEnabledStateNot = false;
        // feature == DESTRUCTION_PASSWORD ? @string/destruction_password : @string/stand_in_password
        String enableSwitchSettingName = null;
        // feature == DESTRUCTION_PASSWORD ? @string/ps_destruction_password_change : @string/change_incognito_password
        String clickableSettingSettingName = null;

        // Example: a delete type change alone (0x1) passes 0x1b and 0x19 but fails 0x1a and 0x18,
        // so only the selector's id is re-read and reapplied.
        if ((dirtyFlags & 0x1bL) != 0) {

                if ((dirtyFlags & 0x19L) != 0) {
                        ObservableInt viewModelDeleteTypeState = null;
                        if (viewModel != null) {
                            // read viewModel.deleteTypeState()
                            viewModelDeleteTypeState = viewModel.getDeleteType();
                        }
                        // Points slot 0 at the current delete-type observable, so later set calls
                        // on it come back through onFieldChange with localFieldId 0.
                        updateRegistration(0, viewModelDeleteTypeState);
                        if (viewModelDeleteTypeState != null) {
                            viewModelDeleteTypeStateGet = viewModelDeleteTypeState.get();
                        }
                }
                if ((dirtyFlags & 0x1aL) != 0) {
                        Feature feature = null;
                        ObservableBoolean viewModelFunctionEnabledState = null;
                        if (viewModel != null) {
                            // read viewModel.functionEnabledState()
                            viewModelFunctionEnabledState = viewModel.getFunctionEnable();
                            // read viewModel.feature()
                            feature = viewModel.getFeature();
                        }
                        // Same for slot 1 and the enable-state observable; the feature is read in
                        // the same view-model check.
                        updateRegistration(1, viewModelFunctionEnabledState);
                        if (viewModelFunctionEnabledState != null) {
                            viewModelFunctionEnabledStateGet = viewModelFunctionEnabledState.get();
                        }

                        // read feature != DESTRUCTION_PASSWORD
                        featureNotDestructionPassword = (feature) != (Feature.DESTRUCTION_PASSWORD);
                        // These bits affect only the local copy; the visibility branch below tests
                        // featureNotDestructionPassword directly.
                        if((dirtyFlags & 0x1aL) != 0) {
                            if(featureNotDestructionPassword) {
                                    dirtyFlags |= 0x100L;
                            }
                            else {
                                    dirtyFlags |= 0x80L;
                            }
                        }

                        // read !viewModel.functionEnabledState().get()
                        viewModelFunctionEnabledStateNot = !viewModelFunctionEnabledStateGet;

                        // The names depend only on the feature, so they are reloaded on a new view
                        // model or a full refresh, not when the enable state or delete type
                        // changes.
                        if ((dirtyFlags & 0x18L) != 0) {
                                // read feature == DESTRUCTION_PASSWORD
                                boolean isDestructionPassword = (feature) == (Feature.DESTRUCTION_PASSWORD);
                                if((dirtyFlags & 0x18L) != 0) {
                                    if(isDestructionPassword) {
                                            dirtyFlags |= 0x40L;
                                            dirtyFlags |= 0x400L;
                                    }
                                    else {
                                            dirtyFlags |= 0x20L;
                                            dirtyFlags |= 0x200L;
                                    }
                                }

                                if (isDestructionPassword) {
                                    // read @string/destruction_password
                                    enableSwitchSettingName = enableSwitch.getResources().getString(R.string.destruction_password);
                                } else {
                                    // read @string/stand_in_password
                                    enableSwitchSettingName = enableSwitch.getResources().getString(R.string.stand_in_password);
                                }

                                if (isDestructionPassword) {
                                    // read @string/ps_destruction_password_change
                                    clickableSettingSettingName = clickableSetting.getResources().getString(R.string.ps_destruction_password_change);
                                } else {
                                    // read @string/change_incognito_password
                                    clickableSettingSettingName = clickableSetting.getResources().getString(R.string.change_incognito_password);
                                }
                        }
                }
        }
        // batch finished
        if ((dirtyFlags & 0x1aL) != 0) {
                BindingAdapters.setChecked(this.enableSwitch, viewModelFunctionEnabledStateGet);
                // If the feature is not DESTRUCTION_PASSWORD, the selector is passed true; this
                // includes a null view model, because a null feature differs from
                // DESTRUCTION_PASSWORD. Otherwise the selector is passed the negated enable state.
                // Example: DESTRUCTION_PASSWORD with the state false gives true for both the
                // selector and the clickable setting.
                if(featureNotDestructionPassword) {
                        ProfileBindingAdapters.bindGoneIfTrue(this.optionSelector, featureNotDestructionPassword);
                }
                else {
                        ProfileBindingAdapters.bindGoneIfTrue(this.optionSelector, viewModelFunctionEnabledStateNot);
                }
                ProfileBindingAdapters.bindGoneIfTrue(this.clickableSetting, viewModelFunctionEnabledStateNot);
        }
        if ((dirtyFlags & 0x18L) != 0) {
                this.enableSwitch.setSettingName(enableSwitchSettingName);
                this.clickableSetting.setSettingName(clickableSettingSettingName);
        }
        if ((dirtyFlags & 0x10L) != 0) {
                // Listeners are attached only under 0x10, which covers the constructor's first
                // pass and any later invalidateAll.
                BindingAdapters.setCheckedListener(this.enableSwitch, null, checkableCallback);
                SettingOptionSelector.bindSelectedOptionListener(this.optionSelector, null, optionCallback);
                this.clickableSetting.setOnClickListener(clickListener);
        }
        if ((dirtyFlags & 0x19L) != 0) {
                // Pushes the delete type to the selector, or 0 when the view model or its
                // observable is null.
                SettingOptionSelector.bindSelectId(this.optionSelector, viewModelDeleteTypeStateGet);
        }
    }

    @Override
    public final void onViewClick(int sourceId, View callbackArg) {
        // activity
        ScreenLockFeaturePasswordActivity activity = mActivity;
        // activity != null
        boolean activityJavaLangObjectNull = (activity) != (null);
        if (activityJavaLangObjectNull) {
            // sourceId is not checked because only the one ClickCallback, created with id 1,
            // routes here. With no activity set, the tap does nothing.
            activity.openSetPassword();
        }
    }
}
