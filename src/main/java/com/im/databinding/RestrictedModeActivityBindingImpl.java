/*
 * Concrete binding for a restricted mode layout. It keeps four ObservableBoolean values from a
 * RestrictedModeActivity.VM in two-way sync with four SettingCheckable views, and shows or hides a
 * SettingGroup based on one of them. View model to views runs through executeBindings, driven by
 * bits in mDirtyFlags that setViewModel, invalidateAll and the onChangeBinding methods set. Views
 * to view model runs through four InverseBindingListener fields, each of which writes a
 * checkable's state into the matching observable. Every access to mDirtyFlags is synchronized on
 * the instance, and the constructor must map the views before invalidateAll requests the first
 * pass.
 */
package com.im.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.im.contact.ui.RestrictedModeActivity;
import com.im.contact.utils.ProfileBindingAdapters;
import com.im.setting.appearance.widget.BindingAdapters;

public class RestrictedModeActivityBindingImpl extends RestrictedModeActivityBinding  {

    /**
     * Both stay null, so mapBindings gets no include table and no id-only table and fills the
     * bindings array from the tagged views alone.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final LinearLayout rootLayout;
    /**
     * Two-way: its checked state comes from getAnyFlag() in executeBindings, and nightModeCallback
     * writes it back.
     */
    @NonNull
    private final com.im.setting.appearance.widget.SettingCheckable nightModeCheckable;
    @NonNull
    private final com.im.setting.appearance.widget.SettingGroup nightModeGroup;
    @NonNull
    private final com.im.setting.appearance.widget.SettingCheckable hapticCheckable;
    @NonNull
    private final com.im.setting.appearance.widget.SettingCheckable soundCheckable;
    @NonNull
    private final com.im.setting.appearance.widget.SettingCheckable vibrateCheckable;
    // listeners
    private androidx.databinding.InverseBindingListener nightModeCallback = new androidx.databinding.InverseBindingListener() {
        // Reads the checkable's state through BindingAdapters.getChecked and stores it in the
        // observable from viewModel.getAnyFlag(). With no view model or a null observable, the
        // value is dropped. If set changes the observable that is registered as local field 3,
        // onChangeBinding3 marks bit 0x8 and the checkable and the group are rebound.
        @Override
        public void onChange() {
            // Inverse of viewModel.nightMode
            //         is viewModel.nightMode.set(callbackArg_0)
            boolean callbackArg_0 = BindingAdapters.getChecked(nightModeCheckable);
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel
            RestrictedModeActivity.VM viewModel = mViewModel;
            // viewModel.nightMode
            androidx.databinding.ObservableBoolean viewModelNightMode = null;
            // viewModel.nightMode != null
            boolean viewModelNightModeJavaLangObjectNull = false;



            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                // Looks the observable up on each change instead of caching it, so a view model
                // swapped in by setViewModel receives the next write at once.
                viewModelNightMode = viewModel.getAnyFlag();

                viewModelNightModeJavaLangObjectNull = (viewModelNightMode) != (null);
                if (viewModelNightModeJavaLangObjectNull) {




                    viewModelNightMode.set(((boolean) (callbackArg_0)));
                }
            }
        }
    };
    private androidx.databinding.InverseBindingListener hapticCallback = new androidx.databinding.InverseBindingListener() {
        // Same pattern for hapticCheckable, writing into the observable from getFlagOne(), which
        // executeBindings registers as local field 2 (bit 0x4).
        @Override
        public void onChange() {
            // Inverse of viewModel.haptic
            //         is viewModel.haptic.set(callbackArg_0)
            boolean callbackArg_0 = BindingAdapters.getChecked(hapticCheckable);
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel
            RestrictedModeActivity.VM viewModel = mViewModel;
            // viewModel.haptic
            androidx.databinding.ObservableBoolean viewModelHaptic = null;
            // viewModel.haptic != null
            boolean viewModelHapticJavaLangObjectNull = false;



            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                viewModelHaptic = viewModel.getFlagOne();

                viewModelHapticJavaLangObjectNull = (viewModelHaptic) != (null);
                if (viewModelHapticJavaLangObjectNull) {




                    viewModelHaptic.set(((boolean) (callbackArg_0)));
                }
            }
        }
    };
    private androidx.databinding.InverseBindingListener soundCallback = new androidx.databinding.InverseBindingListener() {
        // Same pattern for soundCheckable and getFlagTwo(), registered as local field 1 (bit 0x2).
        @Override
        public void onChange() {
            // Inverse of viewModel.sound
            //         is viewModel.sound.set(callbackArg_0)
            boolean callbackArg_0 = BindingAdapters.getChecked(soundCheckable);
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel
            RestrictedModeActivity.VM viewModel = mViewModel;
            // viewModel.sound
            androidx.databinding.ObservableBoolean viewModelSound = null;
            // viewModel.sound != null
            boolean viewModelSoundJavaLangObjectNull = false;



            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                viewModelSound = viewModel.getFlagTwo();

                viewModelSoundJavaLangObjectNull = (viewModelSound) != (null);
                if (viewModelSoundJavaLangObjectNull) {




                    viewModelSound.set(((boolean) (callbackArg_0)));
                }
            }
        }
    };
    private androidx.databinding.InverseBindingListener vibrateCallback = new androidx.databinding.InverseBindingListener() {
        // Same pattern for vibrateCheckable and getFlagThree(), registered as local field 0 (bit
        // 0x1).
        @Override
        public void onChange() {
            // Inverse of viewModel.vibrate
            //         is viewModel.vibrate.set(callbackArg_0)
            boolean callbackArg_0 = BindingAdapters.getChecked(vibrateCheckable);
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel
            RestrictedModeActivity.VM viewModel = mViewModel;
            // viewModel.vibrate
            androidx.databinding.ObservableBoolean viewModelVibrate = null;
            // viewModel.vibrate != null
            boolean viewModelVibrateJavaLangObjectNull = false;



            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                viewModelVibrate = viewModel.getFlagThree();

                viewModelVibrateJavaLangObjectNull = (viewModelVibrate) != (null);
                if (viewModelVibrateJavaLangObjectNull) {




                    viewModelVibrate.set(((boolean) (callbackArg_0)));
                }
            }
        }
    };
    /**
     * Bits 0x1 to 0x8 mark local fields 0 to 3, 0x10 marks a replaced view model and 0x20 asks for
     * a full pass that also installs listeners. The initial -1L is overwritten with 0x20 by the
     * constructor's invalidateAll. Every mask in executeBindings contains 0x20, so that first pass
     * still refreshes everything.
     */
    private long mDirtyFlags = -1L;

    public RestrictedModeActivityBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks root and collects six views into an array; the private constructor
        // reads them back by fixed index.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private RestrictedModeActivityBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The count of 4 matches the four updateRegistration slots, 0 to 3, used in
        // executeBindings. Each setTag(null) removes the marker tag that mapBindings used to find
        // the view.
        super(bindingComponent, root, 4
            );
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.nightModeCheckable = (com.im.setting.appearance.widget.SettingCheckable) bindings[1];
        this.nightModeCheckable.setTag(null);
        this.nightModeGroup = (com.im.setting.appearance.widget.SettingGroup) bindings[2];
        this.nightModeGroup.setTag(null);
        this.hapticCheckable = (com.im.setting.appearance.widget.SettingCheckable) bindings[3];
        this.hapticCheckable.setTag(null);
        this.soundCheckable = (com.im.setting.appearance.widget.SettingCheckable) bindings[4];
        this.soundCheckable.setTag(null);
        this.vibrateCheckable = (com.im.setting.appearance.widget.SettingCheckable) bindings[5];
        this.vibrateCheckable.setTag(null);
        setRootTag(root);
        // Must come last, because the pass it requests reads every view field assigned above.
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero bit counts as pending, including the lone 0x20 left by invalidateAll.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, so pending bits are replaced by 0x20; nothing is lost,
                // because 0x20 alone selects every block.
                mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateRegistration: 0 for getFlagThree(), 1 for
        // getFlagTwo(), 2 for getFlagOne() and 3 for getAnyFlag(). An unknown slot returns false
        // and schedules nothing.
        switch (localFieldId) {
            case 0 :
                return onChangeBinding0((androidx.databinding.ObservableBoolean) object, fieldId);
            case 1 :
                return onChangeBinding1((androidx.databinding.ObservableBoolean) object, fieldId);
            case 2 :
                return onChangeBinding2((androidx.databinding.ObservableBoolean) object, fieldId);
            case 3 :
                return onChangeBinding3((androidx.databinding.ObservableBoolean) object, fieldId);
        }
        return false;
    }
    private boolean onChangeBinding0(androidx.databinding.ObservableBoolean object, int fieldId) {
        // Only a change reported with field id 0 marks the bit and returns true; any other id
        // leaves the flags unchanged. The next three methods follow the same rule with bits 0x2,
        // 0x4 and 0x8.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeBinding1(androidx.databinding.ObservableBoolean object, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeBinding2(androidx.databinding.ObservableBoolean object, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeBinding3(androidx.databinding.ObservableBoolean object, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only id 62, the same id setViewModel announces, is accepted. Any other id stores nothing
        // and returns false.
        if (62 == variableId) {
            setViewModel((RestrictedModeActivity.VM) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable RestrictedModeActivity.VM ViewModel) {
        // Bit 0x10 is in all four masks 0x31, 0x32, 0x34 and 0x38, so a new view model, or null,
        // refreshes every checkable and the group. It does not reinstall the listeners, which
        // happens only on the 0x20 bit.
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(62);
        // Schedules executeBindings rather than running it, so several setter calls in a row
        // collapse into one pass.
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Takes and clears the flags in one locked step, so a change that arrives during the pass
        // sets fresh bits for the next pass instead of being erased.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // viewModel.vibrate
        androidx.databinding.ObservableBoolean viewModelVibrate = null;
        // viewModel.nightMode
        androidx.databinding.ObservableBoolean viewModelNightMode = null;
        // viewModel.nightMode.get()
        boolean viewModelNightModeGet = false;
        // viewModel
        RestrictedModeActivity.VM viewModel = mViewModel;
        // viewModel.haptic
        androidx.databinding.ObservableBoolean viewModelHaptic = null;
        // viewModel.sound.get()
        boolean viewModelSoundGet = false;
        // viewModel.vibrate.get()
        boolean viewModelVibrateGet = false;
        // !viewModel.nightMode.get()
        boolean viewModelNightModeGetNot = false;
        // viewModel.sound
        androidx.databinding.ObservableBoolean viewModelSound = null;
        // viewModel.haptic.get()
        boolean viewModelHapticGet = false;

        // Skips all reads when no bit is set; 0x3f is the union of the six bits in use.
        if ((dirtyFlags & 0x3fL) != 0) {


            // Example: after onChangeBinding0 sets 0x1, only this block and the vibrate setChecked
            // at the end match, and the sound, haptic and night mode views are left untouched.
            if ((dirtyFlags & 0x31L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.vibrate
                        viewModelVibrate = viewModel.getFlagThree();
                    }
                    // Re-points slot 0 at the current observable. With a null view model it gets
                    // null, the value stays false and the checkable is shown unchecked.
                    updateRegistration(0, viewModelVibrate);


                    if (viewModelVibrate != null) {
                        // read viewModel.vibrate.get()
                        viewModelVibrateGet = viewModelVibrate.get();
                    }
            }
            if ((dirtyFlags & 0x32L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.sound
                        viewModelSound = viewModel.getFlagTwo();
                    }
                    updateRegistration(1, viewModelSound);


                    if (viewModelSound != null) {
                        // read viewModel.sound.get()
                        viewModelSoundGet = viewModelSound.get();
                    }
            }
            if ((dirtyFlags & 0x34L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.haptic
                        viewModelHaptic = viewModel.getFlagOne();
                    }
                    updateRegistration(2, viewModelHaptic);


                    if (viewModelHaptic != null) {
                        // read viewModel.haptic.get()
                        viewModelHapticGet = viewModelHaptic.get();
                    }
            }
            // Example: if getAnyFlag().get() is true, the checkable is checked and the group
            // receives setVisible false. With no view model, get stays false, so the checkable is
            // unchecked and the group is visible.
            if ((dirtyFlags & 0x38L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.nightMode
                        viewModelNightMode = viewModel.getAnyFlag();
                    }
                    updateRegistration(3, viewModelNightMode);


                    if (viewModelNightMode != null) {
                        // read viewModel.nightMode.get()
                        viewModelNightModeGet = viewModelNightMode.get();
                    }


                    // read !viewModel.nightMode.get()
                    viewModelNightModeGetNot = !viewModelNightModeGet;
            }
        }
        // batch finished
        if ((dirtyFlags & 0x38L) != 0) {

            BindingAdapters.setChecked(this.nightModeCheckable, viewModelNightModeGet);
            BindingAdapters.setVisible(this.nightModeGroup, viewModelNightModeGetNot);
        }
        // Listeners are attached only on passes that carry 0x20, which invalidateAll sets. A null
        // is passed as the old listener.
        if ((dirtyFlags & 0x20L) != 0) {

            BindingAdapters.setCheckedListener(this.nightModeCheckable, null, nightModeCallback);
            BindingAdapters.setCheckedListener(this.hapticCheckable, null, hapticCallback);
            BindingAdapters.setCheckedListener(this.soundCheckable, null, soundCallback);
            BindingAdapters.setCheckedListener(this.vibrateCheckable, null, vibrateCallback);
        }
        // 0x34 combines slot 2's bit with the view-model and full-pass bits; the sound and vibrate
        // blocks below use 0x32 and 0x31 the same way.
        if ((dirtyFlags & 0x34L) != 0) {

            BindingAdapters.setChecked(this.hapticCheckable, viewModelHapticGet);
        }
        if ((dirtyFlags & 0x32L) != 0) {

            BindingAdapters.setChecked(this.soundCheckable, viewModelSoundGet);
        }
        if ((dirtyFlags & 0x31L) != 0) {

            BindingAdapters.setChecked(this.vibrateCheckable, viewModelVibrateGet);
        }
    }
}
