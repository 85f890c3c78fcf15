/*
 * Two-way binding between a PowerSavingViewModel and a settings screen made of a group header, a
 * seek bar, a value text and six checkable rows. Observable fields in the view model set bits in
 * the mDirtyFlags word. executeBindings then takes and clears that word, re-fetches only the
 * observables whose bits are set, and pushes their values into the views. The inverse listeners
 * carry seek-bar progress and checked states back into those same observables, with the rows
 * mapped to settingOf keys 1, 2, 4, 8, 16 and 32. While the view model's getEnabled() observable
 * is true, every row is disabled and the header label switches text.
 */
package com.im.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ObservableInt;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.im.R;
import com.im.setting.PowerSavingViewModel;
import com.im.setting.appearance.widget.BindingAdapters;
import com.im.setting.appearance.widget.SettingCheckable;
import com.im.setting.appearance.widget.SettingGroup;
import com.im.setting.appearance.widget.StyledSeekBar;

/**
 * Holds the nine bound views itself and passes the toolbar view, the two TextViews found by id and
 * valueText to the parent constructor; mViewModel and valueText are used here but declared in the
 * parent.
 */
public class PowerSavingBindingImpl extends ActivitySettingPowerSaverBinding {

    /**
     * With no included layouts, mapBindings only collects views by binding tag and by the ids
     * listed below.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Maps the three views that carry ids but no binding tags to slots 10, 11 and 12 of the
        // bindings array, after the tagged views in slots 0 to 9; the constructor casts these
        // slots in that order.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolBar, 10);
        sViewsWithIds.put(R.id.alwaysOn, 11);
        sViewsWithIds.put(R.id.alwaysOff, 12);
    }
    // Inverse Binding Event Handlers
    private InverseBindingListener seekBarListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Copies the dragged progress into the view model's getThreshold() observable; if the
            // view model or that observable is null the change is dropped. Setting the
            // ObservableInt fires its callback, which marks flag 0x80, so the bar and any
            // dependent text are rebound from the stored value.
            int progress = StyledSeekBar.getProgressValue(seekBar);
            // localize variables for thread safety
            PowerSavingViewModel viewModel = mViewModel;
            // viewModel.getLevel() != null
            boolean viewModelLevelNotNull = false;
            // viewModel.getLevel()
            ObservableInt viewModelLevel = null;
            // viewModel != null
            boolean viewModelNotNull = false;

            viewModelNotNull = (viewModel) != (null);
            if (viewModelNotNull) {

                viewModelLevel = viewModel.getThreshold();

                viewModelLevelNotNull = (viewModelLevel) != (null);
                if (viewModelLevelNotNull) {

                    viewModelLevel.set(progress);
                }
            }
        }
    };
    /**
     * Writes the first row's checked state into settingOf(1); with no view model or a null
     * observable nothing is stored.
     */
    private InverseBindingListener firstCheckListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            boolean isChecked = BindingAdapters.getChecked(firstCheckable);
            // localize variables for thread safety
            PowerSavingViewModel viewModel = mViewModel;
            // viewModel.getOption(1) != null
            boolean viewModelOption1NotNull = false;
            // viewModel.getOption(1)
            ObservableBoolean viewModelOption1 = null;
            // viewModel != null
            boolean viewModelNotNull = false;

            viewModelNotNull = (viewModel) != (null);
            if (viewModelNotNull) {

                viewModelOption1 = viewModel.settingOf(1);

                viewModelOption1NotNull = (viewModelOption1) != (null);
                if (viewModelOption1NotNull) {
                    viewModelOption1.set(isChecked);
                }
            }
        }
    };
    /**
     * Same pattern for the second row, key 2; the keys double row by row.
     */
    private InverseBindingListener secondCheckListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            boolean isChecked = BindingAdapters.getChecked(secondCheckable);
            // localize variables for thread safety
            PowerSavingViewModel viewModel = mViewModel;
            // viewModel.getOption(2) != null
            boolean viewModelOption2NotNull = false;
            // viewModel.getOption(2)
            ObservableBoolean viewModelOption2 = null;
            // viewModel != null
            boolean viewModelNotNull = false;

            viewModelNotNull = (viewModel) != (null);
            if (viewModelNotNull) {

                viewModelOption2 = viewModel.settingOf(2);

                viewModelOption2NotNull = (viewModelOption2) != (null);
                if (viewModelOption2NotNull) {
                    viewModelOption2.set(isChecked);
                }
            }
        }
    };
    /**
     * Third row, key 4; its observable is registered in slot 1, not slot 2, so its dirty bit is
     * 0x2.
     */
    private InverseBindingListener thirdCheckListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            boolean isChecked = BindingAdapters.getChecked(thirdCheckable);
            // localize variables for thread safety
            PowerSavingViewModel viewModel = mViewModel;
            // viewModel.getOption(4) != null
            boolean viewModelOption4NotNull = false;
            // viewModel.getOption(4)
            ObservableBoolean viewModelOption4 = null;
            // viewModel != null
            boolean viewModelNotNull = false;

            viewModelNotNull = (viewModel) != (null);
            if (viewModelNotNull) {

                viewModelOption4 = viewModel.settingOf(4);

                viewModelOption4NotNull = (viewModelOption4) != (null);
                if (viewModelOption4NotNull) {
                    viewModelOption4.set(isChecked);
                }
            }
        }
    };
    /**
     * Fourth row, key 8, registered in slot 9 with dirty bit 0x200.
     */
    private InverseBindingListener fourthCheckListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            boolean isChecked = BindingAdapters.getChecked(fourthCheckable);
            // localize variables for thread safety
            PowerSavingViewModel viewModel = mViewModel;
            // viewModel.getOption(8) != null
            boolean viewModelOption8NotNull = false;
            // viewModel.getOption(8)
            ObservableBoolean viewModelOption8 = null;
            // viewModel != null
            boolean viewModelNotNull = false;

            viewModelNotNull = (viewModel) != (null);
            if (viewModelNotNull) {

                viewModelOption8 = viewModel.settingOf(8);

                viewModelOption8NotNull = (viewModelOption8) != (null);
                if (viewModelOption8NotNull) {
                    viewModelOption8.set(isChecked);
                }
            }
        }
    };
    /**
     * Fifth row, key 16, registered in slot 2 with dirty bit 0x4.
     */
    private InverseBindingListener fifthCheckListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            boolean isChecked = BindingAdapters.getChecked(fifthCheckable);
            // localize variables for thread safety
            PowerSavingViewModel viewModel = mViewModel;
            // viewModel.getOption(16) != null
            boolean viewModelOption16NotNull = false;
            // viewModel.getOption(16)
            ObservableBoolean viewModelOption16 = null;
            // viewModel != null
            boolean viewModelNotNull = false;

            viewModelNotNull = (viewModel) != (null);
            if (viewModelNotNull) {

                viewModelOption16 = viewModel.settingOf(16);

                viewModelOption16NotNull = (viewModelOption16) != (null);
                if (viewModelOption16NotNull) {
                    viewModelOption16.set(isChecked);
                }
            }
        }
    };
    /**
     * Sixth row, key 32, registered in slot 4 with dirty bit 0x10.
     */
    private InverseBindingListener sixthCheckListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            boolean isChecked = BindingAdapters.getChecked(sixthCheckable);
            // localize variables for thread safety
            PowerSavingViewModel viewModel = mViewModel;
            // viewModel.getOption(32) != null
            boolean viewModelOption32NotNull = false;
            // viewModel.getOption(32)
            ObservableBoolean viewModelOption32 = null;
            // viewModel != null
            boolean viewModelNotNull = false;

            viewModelNotNull = (viewModel) != (null);
            if (viewModelNotNull) {

                viewModelOption32 = viewModel.settingOf(32);

                viewModelOption32NotNull = (viewModelOption32) != (null);
                if (viewModelOption32NotNull) {
                    viewModelOption32.set(isChecked);
                }
            }
        }
    };

    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    // views
    @NonNull
    private final LinearLayout rootLayout;
    /**
     * settingGroup receives both the power label and the threshold hint; each view field is cast
     * from a fixed slot of the bindings array in the constructor.
     */
    @NonNull
    private final SettingGroup settingGroup;
    @NonNull
    private final StyledSeekBar seekBar;
    @NonNull
    private final SettingCheckable firstCheckable;
    @NonNull
    private final SettingCheckable secondCheckable;
    @NonNull
    private final SettingCheckable thirdCheckable;
    @NonNull
    private final SettingCheckable fourthCheckable;
    @NonNull
    private final SettingCheckable fifthCheckable;
    @NonNull
    private final SettingCheckable sixthCheckable;

    public PowerSavingBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the root view and fills a 13-slot array; tagged views land at their
        // tag index and id-only views at the slots from sViewsWithIds.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    private PowerSavingBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 10 is the number of observable slots this binding may register, matching
        // localFieldIds 0 to 9 in onFieldChange and updateRegistration; a new observable needs
        // this count raised.
        super(bindingComponent, root, 10
            , (TextView) bindings[12]
            , (TextView) bindings[11]
            , (TextView) bindings[2]
            , (View) bindings[10]
            );
        this.rootLayout = (LinearLayout) bindings[0];
        // Clears the tag that mapBindings used to find each view, so the binding tags are not left
        // on the views.
        this.rootLayout.setTag(null);
        this.settingGroup = (SettingGroup) bindings[1];
        this.settingGroup.setTag(null);
        this.seekBar = (StyledSeekBar) bindings[3];
        this.seekBar.setTag(null);
        this.firstCheckable = (SettingCheckable) bindings[4];
        this.firstCheckable.setTag(null);
        this.secondCheckable = (SettingCheckable) bindings[5];
        this.secondCheckable.setTag(null);
        this.thirdCheckable = (SettingCheckable) bindings[6];
        this.thirdCheckable.setTag(null);
        this.fourthCheckable = (SettingCheckable) bindings[7];
        this.fourthCheckable.setTag(null);
        this.fifthCheckable = (SettingCheckable) bindings[8];
        this.fifthCheckable.setTag(null);
        this.sixthCheckable = (SettingCheckable) bindings[9];
        this.sixthCheckable.setTag(null);
        // valueText comes from bindings[2] through the parent constructor; its tag is cleared the
        // same way.
        this.valueText.setTag(null);
        // Links this binding to the root view so it can later be found from that view.
        setRootTag(root);
        // The first pass must attach the listeners and read every value; invalidateAll arranges
        // both.
        invalidateAll();
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any set bit means work is pending; the read is locked because observable callbacks
            // write the flags.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Every mask tested in executeBindings contains 0x800, so this single bit makes the
            // next pass re-read every observable, refresh all views and attach the listeners. It
            // replaces the all-ones starting value, whose bits 12 and 13 no mask tests.
            mDirtyFlags = 0x800L;
        }
        requestRebind();
    }
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 62 is the only variable id this binding accepts and the same id setViewModel notifies;
        // any other id returns false so the caller knows the value was not taken.
        if (62 == variableId) {
            setViewModel((PowerSavingViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(@Nullable PowerSavingViewModel ViewModel) {
        // Every read mask in executeBindings includes 0x400, so the next pass fetches every
        // observable from the new model and moves each registration off the old model's
        // observables. For example, 0x400 & 0xc01 is nonzero, so settingOf(1) is looked up again.
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x400L;
        }
        // Tells anything observing this binding that variable 62 changed.
        notifyPropertyChanged(62);
        // Schedules executeBindings instead of running it now, so several changes can be merged
        // into one pass.
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateRegistration in executeBindings, so the order
        // follows those slots, not screen order: slot 1 is the third row and slot 6 the second. A
        // handler returning true makes the base class schedule a rebind.
        switch (localFieldId) {
            case 0 :
                return onFirstCheckChanged((ObservableBoolean) object, fieldId);
            case 1 :
                return onThirdCheckChanged((ObservableBoolean) object, fieldId);
            case 2 :
                return onFifthCheckChanged((ObservableBoolean) object, fieldId);
            case 3 :
                return onValueTextChanged((ObservableField<CharSequence>) object, fieldId);
            case 4 :
                return onSixthCheckChanged((ObservableBoolean) object, fieldId);
            case 5 :
                return onHintChanged((ObservableField<CharSequence>) object, fieldId);
            case 6 :
                return onSecondCheckChanged((ObservableBoolean) object, fieldId);
            case 7 :
                return onSeekProgressChanged((ObservableInt) object, fieldId);
            case 8 :
                return onPowerStateChanged((ObservableBoolean) object, fieldId);
            case 9 :
                return onFourthCheckChanged((ObservableBoolean) object, fieldId);
        }
        // An unknown slot returns false, so no rebind is requested.
        return false;
    }
    // a field id of 0 means all properties changed
    private boolean onPowerStateChanged(ObservableBoolean ViewModel, int fieldId) {
        // ObservableBoolean, ObservableInt and ObservableField report a set() with field id 0, so
        // only whole-value changes mark a flag; other ids return false and are ignored.
        if (fieldId == 0) {
            synchronized (this) {
                    // Bit 0x100 falls only in the 0xd00 masks, so a power-state change re-reads
                    // getEnabled() and refreshes the label and the enabled state of all six rows
                    // without touching their checked states.
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }
    private boolean onSixthCheckChanged(ObservableBoolean ViewModel, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    // Bit 0x10 is tested by mask 0xc10, which re-reads and re-checks only the
                    // sixth row.
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onSecondCheckChanged(ObservableBoolean ViewModel, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    // Bit 0x40 is tested by mask 0xc40, the second row.
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    private boolean onFirstCheckChanged(ObservableBoolean ViewModel, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    // Bit 0x1 is tested by mask 0xc01, the first row.
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onFourthCheckChanged(ObservableBoolean ViewModel, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    // Bit 0x200 is tested by mask 0xe00, the fourth row; that mask holds 0x200
                    // plus the model and full-refresh bits.
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        return false;
    }
    private boolean onFifthCheckChanged(ObservableBoolean ViewModel, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    // Bit 0x4 is tested by mask 0xc04, the fifth row.
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onThirdCheckChanged(ObservableBoolean ViewModel, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    // Bit 0x2 is tested by mask 0xc02, the third row.
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onSeekProgressChanged(ObservableInt ViewModel, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    // Bit 0x80 is tested by mask 0xc80, which re-reads getThreshold() and sets the
                    // seek bar's progress.
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }
    private boolean onValueTextChanged(ObservableField<CharSequence> ViewModel, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    // Bit 0x8 is tested by mask 0xc08, which re-reads getThresholdLabel() into
                    // valueText.
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onHintChanged(ObservableField<CharSequence> ViewModel, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    // Bit 0x20 is tested by mask 0xc20, which re-reads getThresholdTip() into the
                    // group hint.
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Taking and clearing the flags under one lock means a change arriving during this pass
        // sets new bits and leads to another pass, instead of being wiped out.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // localize variables for thread safety
            // vm
            PowerSavingViewModel vm = mViewModel;
            // vm.getOption(1).get()
            boolean option1 = false;
            // vm.getOption(4).get()
            boolean option4 = false;
            // vm.getOption(16).get()
            boolean option16 = false;
            // vm.getLevelText().get()
            CharSequence levelText = null;
            // vm.getOption(32).get()
            boolean option32 = false;
            // vm.getHint().get()
            CharSequence hint = null;
            // vm.getOption(2).get()
            boolean option2 = false;
            // vm.getLevel().get()
            int level = 0;
            // label of the power saving state
            String powerLabel = null;
            // !vm.getPowerSaving().get()
            boolean optionsEnabled = false;
            // vm.getOption(8).get()
            boolean option8 = false;

        // 0xfff covers flags 0 to 11, every bit a callback, setViewModel or invalidateAll can set,
        // so an empty word skips all reading.
        if ((dirtyFlags & 0xfffL) != 0) {
                // Each read mask is the value's own bit or'd with 0x400 (model replaced) and 0x800
                // (full refresh); the matching write further down tests the same mask, so the
                // local it uses was filled in this pass.
                if ((dirtyFlags & 0xc01L) != 0) {
                        ObservableBoolean vmOption1 = null;
                        if (vm != null) {
                            // read vm.getOption(1)
                            vmOption1 = vm.settingOf(1);
                        }
                        // Called even with null, so a listener left on an observable from an
                        // earlier model is dropped; the slot number must match the case in
                        // onFieldChange.
                        updateRegistration(0, vmOption1);
                        if (vmOption1 != null) {
                            // Without a model or observable the local keeps its default of false,
                            // so the row is shown unchecked.
                            option1 = vmOption1.get();
                        }
                }
                if ((dirtyFlags & 0xc02L) != 0) {
                        ObservableBoolean vmOption4 = null;
                        if (vm != null) {
                            // read vm.getOption(4)
                            vmOption4 = vm.settingOf(4);
                        }
                        updateRegistration(1, vmOption4);
                        if (vmOption4 != null) {
                            option4 = vmOption4.get();
                        }
                }
                if ((dirtyFlags & 0xc04L) != 0) {
                        ObservableBoolean vmOption16 = null;
                        if (vm != null) {
                            // read vm.getOption(16)
                            vmOption16 = vm.settingOf(16);
                        }
                        updateRegistration(2, vmOption16);
                        if (vmOption16 != null) {
                            option16 = vmOption16.get();
                        }
                }
                if ((dirtyFlags & 0xc08L) != 0) {
                        ObservableField<CharSequence> vmLevelText = null;
                        if (vm != null) {
                            // read vm.getLevelText()
                            vmLevelText = vm.getThresholdLabel();
                        }
                        updateRegistration(3, vmLevelText);
                        if (vmLevelText != null) {
                            levelText = vmLevelText.get();
                        }
                }
                if ((dirtyFlags & 0xc10L) != 0) {
                        ObservableBoolean vmOption32 = null;
                        if (vm != null) {
                            // read vm.getOption(32)
                            vmOption32 = vm.settingOf(32);
                        }
                        updateRegistration(4, vmOption32);
                        if (vmOption32 != null) {
                            option32 = vmOption32.get();
                        }
                }
                if ((dirtyFlags & 0xc20L) != 0) {
                        ObservableField<CharSequence> vmHint = null;
                        if (vm != null) {
                            // read vm.getHint()
                            vmHint = vm.getThresholdTip();
                        }
                        updateRegistration(5, vmHint);
                        if (vmHint != null) {
                            hint = vmHint.get();
                        }
                }
                if ((dirtyFlags & 0xc40L) != 0) {
                        ObservableBoolean vmOption2 = null;
                        if (vm != null) {
                            // read vm.getOption(2)
                            vmOption2 = vm.settingOf(2);
                        }
                        updateRegistration(6, vmOption2);
                        if (vmOption2 != null) {
                            option2 = vmOption2.get();
                        }
                }
                if ((dirtyFlags & 0xc80L) != 0) {
                        ObservableInt vmLevel = null;
                        if (vm != null) {
                            // read vm.getLevel()
                            vmLevel = vm.getThreshold();
                        }
                        updateRegistration(7, vmLevel);
                        if (vmLevel != null) {
                            // With no model, level stays 0 and the seek bar is set to 0.
                            level = vmLevel.get();
                        }
                }
                // 0xd00 is the power bit 0x100 plus the model and full-refresh bits; it is kept in
                // a local because the same mask also guards the writes below.
                long powerFlags = dirtyFlags & 0xd00L;
                if (powerFlags != 0) {
                        ObservableBoolean vmPowerSaving = null;
                        if (vm != null) {
                            // read vm.getPowerSaving()
                            vmPowerSaving = vm.getEnabled();
                        }
                        updateRegistration(8, vmPowerSaving);
                        boolean powerSaving = false;
                        if (vmPowerSaving != null) {
                            powerSaving = vmPowerSaving.get();
                        }
                        if (powerFlags != 0) {
                            dirtyFlags |= powerSaving ? 0x2000L : 0x1000L;
                        }
                        // Looks up the label through settingGroup's resources: set_power_on when
                        // power saving is on, otherwise set_power_off. With no model, powerSaving
                        // stays false, so the off label shows and the rows stay enabled.
                        powerLabel = settingGroup.getResources().getString(powerSaving ? R.string.set_power_on : R.string.set_power_off);
                        // The rows can only be changed while power saving is off.
                        optionsEnabled = !powerSaving;
                }
                // The fourth row's read sits after the power block, but it depends only on its own
                // mask 0xe00.
                if ((dirtyFlags & 0xe00L) != 0) {
                        ObservableBoolean vmOption8 = null;
                        if (vm != null) {
                            // read vm.getOption(8)
                            vmOption8 = vm.settingOf(8);
                        }
                        updateRegistration(9, vmOption8);
                        if (vmOption8 != null) {
                            option8 = vmOption8.get();
                        }
                }
        }
        // Example: a change to getEnabled() leaves dirtyFlags at 0x100; only this block and the
        // power read run, and every row keeps its checked state.
        if ((dirtyFlags & 0xd00L) != 0) {
            this.settingGroup.setSettingLabel(powerLabel);
            this.firstCheckable.setEnabled(optionsEnabled);
            this.secondCheckable.setEnabled(optionsEnabled);
            this.thirdCheckable.setEnabled(optionsEnabled);
            this.fourthCheckable.setEnabled(optionsEnabled);
            this.fifthCheckable.setEnabled(optionsEnabled);
            this.sixthCheckable.setEnabled(optionsEnabled);
        }
        if ((dirtyFlags & 0xc20L) != 0) {
            // Shares mask 0xc20 with the read of hint above.
            this.settingGroup.setSettingHint(hint);
        }
        if ((dirtyFlags & 0xc80L) != 0) {
            // The value goes through the StyledSeekBar helper, matching getProgressValue used by
            // seekBarListener.
            StyledSeekBar.setProgressValue(this.seekBar, level);
        }
        // Runs only on a full refresh. setViewModel sets 0x400 but not 0x800, so the listeners are
        // not attached again on a model swap; they read mViewModel when they fire, so they follow
        // the new model anyway.
        if ((dirtyFlags & 0x800L) != 0) {
            StyledSeekBar.bindProgressValueChanged(this.seekBar, null, seekBarListener);
            BindingAdapters.setCheckedListener(this.firstCheckable, null, firstCheckListener);
            BindingAdapters.setCheckedListener(this.secondCheckable, null, secondCheckListener);
            BindingAdapters.setCheckedListener(this.thirdCheckable, null, thirdCheckListener);
            BindingAdapters.setCheckedListener(this.fourthCheckable, null, fourthCheckListener);
            // The fifth row's hint is the set_interface_effects_tip format filled with the
            // app_name string; it does not depend on the view model, so it is set only in this
            // pass.
            this.fifthCheckable.setSettingHint(fifthCheckable.getResources().getString(R.string.set_interface_effects_tip,this.fifthCheckable.getResources().getString(R.string.app_name)));
            BindingAdapters.setCheckedListener(this.fifthCheckable, null, fifthCheckListener);
            BindingAdapters.setCheckedListener(this.sixthCheckable, null, sixthCheckListener);
        }
        if ((dirtyFlags & 0xc01L) != 0) {
            // Each row is re-checked under the same mask as its read, so the value set here is the
            // one read in this pass.
            BindingAdapters.setChecked(this.firstCheckable, option1);
        }
        if ((dirtyFlags & 0xc40L) != 0) {
            BindingAdapters.setChecked(this.secondCheckable, option2);
        }
        if ((dirtyFlags & 0xc02L) != 0) {
            BindingAdapters.setChecked(this.thirdCheckable, option4);
        }
        if ((dirtyFlags & 0xe00L) != 0) {
            // Uses 0xe00 like the fourth row's read; 0x200 is that row's own bit.
            BindingAdapters.setChecked(this.fourthCheckable, option8);
        }
        if ((dirtyFlags & 0xc04L) != 0) {
            BindingAdapters.setChecked(this.fifthCheckable, option16);
        }
        if ((dirtyFlags & 0xc10L) != 0) {
            BindingAdapters.setChecked(this.sixthCheckable, option32);
        }
        if ((dirtyFlags & 0xc08L) != 0) {
            // levelText stays null when there is no model or label observable, and that null is
            // passed to setText.
            TextViewBindingAdapter.setText(this.valueText, levelText);
        }
    }
    /* flag mapping
        flag 0 (0x1L): vm.getOption(1)
        flag 1 (0x2L): vm.getOption(4)
        flag 2 (0x4L): vm.getOption(16)
        flag 3 (0x8L): vm.getLevelText()
        flag 4 (0x10L): vm.getOption(32)
        flag 5 (0x20L): vm.getHint()
        flag 6 (0x40L): vm.getOption(2)
        flag 7 (0x80L): vm.getLevel()
        flag 8 (0x100L): vm.getPowerSaving()
        flag 9 (0x200L): vm.getOption(8)
        flag 10 (0x400L): vm
        flag 11 (0x800L): null
        flag 12 (0x1000L): vm.getPowerSaving().get() is false
        flag 13 (0x2000L): vm.getPowerSaving().get() is true
    flag mapping end*/
}
