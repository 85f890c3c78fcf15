/*
 * Keeps the chat length limit settings views in step with a LengthLimitViewModel and its
 * ChatLimitViewModel. Setters and observed-field callbacks set bits in mDirtyFlags and request a
 * rebind. executeBindings later takes and clears those bits and refreshes only the views whose
 * bits were set. Two sources are observed by slot: the listener's tip ObservableField in slot 0
 * and its ChatLimitViewModel in slot 1, each re-registered whenever it is re-read. The seek bar
 * works both ways: model changes set its progress, and its progress changes go through
 * seekBarListener back into lengthAboveMinimum.
 */
package com.im.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.SeekBarBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.im.R;
import com.im.contact.model.ChatLimitViewModel;
import com.im.contact.ui.usercard.ChatLengthLimitFragment;
import com.im.contact.utils.ProfileBindingAdapters;
import com.im.setting.appearance.widget.SettingClickable;
import com.im.setting.appearance.widget.SettingGroup;
import com.im.setting.appearance.widget.StyledSeekBar;

public class ChatLengthLimitSettingsBinding extends FragmentChatLengthLimitBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;

    // views
    @NonNull
    private final SettingGroup hintSetting;

    // Writes the seek bar progress back into the limit model
    private InverseBindingListener seekBarListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Reads the progress before the null checks. If the listener or its limit model is
            // null, the value is dropped and nothing is written back.
            int progress = ChatLengthLimitSettingsBinding.this.lengthSeekBar.getProgress();
            ChatLengthLimitFragment.LengthLimitViewModel fragmentLengthLimitListener = ChatLengthLimitSettingsBinding.this.listener;
            boolean daysCustomJavaLangObjectNull=(fragmentLengthLimitListener != null)?true:false;
            if(daysCustomJavaLangObjectNull) {

                ChatLimitViewModel data=fragmentLengthLimitListener.getLimit();

                boolean dataJavaLangObjectNull=(data != null)?true:false;
                if(dataJavaLangObjectNull) {

                    data.setLengthAboveMinimum(progress);
                }
            }
        }
    };
    /**
     * Bits mark what must be refreshed: 0x1 tip text, 0x2 the whole limit model, 0x4 the listener,
     * 0x8, 0x10, 0x20 and 0x40 single model properties, and 0x80 a full refresh. 0x100 and 0x200
     * are set only inside executeBindings. Starting at -1 keeps the binding pending until the
     * constructor's invalidateAll narrows it to 0x80.
     */
    private long mDirtyFlags = -1L;

    public ChatLengthLimitSettingsBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings collects the six tagged views of the layout into an array by index.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, includes, sViewsWithIds));
    }
    private ChatLengthLimitSettingsBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 2 is the number of observable slots. It matches slot 0, the tip field, and slot 1,
        // the limit model, as used by updateRegistration.
        super(bindingComponent, root, 2
            , (StyledSeekBar) bindings[2]
            , (Group) bindings[4]
            , (TextView) bindings[3]
            , (SettingClickable) bindings[5]
            , (SettingClickable) bindings[1]
            );
        // Clears the binding tags that mapBindings relied on, so the views keep no leftover tag
        // afterwards.
        this.lengthSeekBar.setTag(null);
        this.lengthGroup.setTag(null);
        this.lengthValueView.setTag(null);
        this.firstOptionView.setTag(null);
        this.secondOptionView.setTag(null);
        // Index 0 is the only view kept in this class rather than passed to the superclass; it
        // receives the tip text as its hint.
        this.hintSetting = (SettingGroup) bindings[0];
        this.hintSetting.setTag(null);
        setRootTag(root);
        // Sets 0x80 and schedules the first pass. seekBarListener is attached only on passes that
        // follow invalidateAll.
        invalidateAll();
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any set bit counts as pending, including the initial -1.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs, because 0x80 alone already passes every mask tested in
            // executeBindings, so earlier bits add nothing.
            mDirtyFlags = 128L;
        }
        requestRebind();
    }
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only variable id 32 is accepted. Any other id returns false to tell the caller this
        // binding ignores it, and a value of the wrong type throws ClassCastException in the cast.
        if (32 == variableId) {
            setListener((ChatLengthLimitFragment.LengthLimitViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setListener(@Nullable ChatLengthLimitFragment.LengthLimitViewModel Listener) {
        this.listener = Listener;
        synchronized(this) {
            // 0x4 is in every mask of the next pass except the 0x100 check, so that pass re-reads
            // both the tip field and the limit model from the new listener.
            mDirtyFlags |= 4L;
        }
        // Observers of property 32 hear of the change before the rebind is scheduled; the views
        // change only later, when executeBindings runs.
        notifyPropertyChanged(32);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // ViewDataBinding calls this for registered observables: slot 0 is the tip field and slot
        // 1 the limit model. Any other slot reports no change.
        switch (localFieldId) {
        case 0 :
            return onChangeField((ObservableField<String>) object, fieldId);
        case 1 :
            return onChangeData((ChatLimitViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeField(ObservableField<String> field, int fieldId) {
        switch (fieldId) {
            // fieldId 0 is the all-properties id, so any change of the ObservableField sets 0x1,
            // and only the hint refresh tests 0x1.
            case 0: {
                synchronized (this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeData(ChatLimitViewModel data, int fieldId) {
        // Maps property ids of the limit model to bits. Id 0, all properties, sets 0x2, which
        // every model-derived view tests. Any other id returns false and triggers no rebind.
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                        mDirtyFlags |= 0x2L;
                }
                return true;
            }
            // Id 13 sets 0x8, which the isCustom read, the group visibility and the second option
            // text test.
            case 13: {
                synchronized (this) {
                        mDirtyFlags |= 0x8L;
                }
                return true;
            }
            // Id 28 sets 0x10, which the isCustom read, the length text in lengthValueView and the
            // second option text test.
            case 28: {
                synchronized (this) {
                        mDirtyFlags |= 0x10L;
                }
                return true;
            }
            // Id 14 sets 0x20, which only the seek bar progress tests.
            case 14: {
                synchronized (this) {
                        mDirtyFlags |= 0x20L;
                }
                return true;
            }
            // Id 15 sets 0x40, which only the first option's duration text tests.
            case 15: {
                synchronized (this) {
                        mDirtyFlags |= 0x40L;
                }
                return true;
            }
        }
        return false;
    }
    @Override
    protected void executeBindings() {
        // Snapshots and clears the flags under the lock. Changes that arrive during this pass then
        // set fresh bits for the next pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ChatLengthLimitFragment.LengthLimitViewModel Listener = this.listener;
        boolean dataJavaLangObjectNullCustom = false;
        String fieldTipGet = null;
        ChatLimitViewModel dataJavaLangObjectNull = null;
        int dataJavaLangObjectNullLength = 0;
        String StringLengthValueViewStringStringStringNtXxxMessages = null;
        int lengthAboveMinimum = 0;
        boolean dataJavaLangObjectNullCustomJavaLangObjectNull = false;
        CharSequence dataJavaLangObjectNullDaysCustomString = null;
        String dataJavaLangObjectNullLengthCustom = null;
        // Any of the low eight bits means some value must be recomputed. Otherwise the locals keep
        // their defaults, and each view update below is still guarded by its own mask.
        if ((dirtyFlags & 0xffL) != 0) {


            // Re-reads the tip on 0x1, 0x4 or 0x80. Re-registering slot 0 moves the observer to
            // the current field, and a null field or listener leaves the hint null.
            if ((dirtyFlags & 0x85L) != 0) {

                    ObservableField<String> fieldTip = ((Listener) != null) ? Listener.getTipField() : null;

                    updateRegistration(0, fieldTip);

                    if (fieldTip != null) {
                        fieldTipGet = fieldTip.get();
                    }
            }
            // Every flag but 0x1 re-fetches the model and re-registers slot 1, so a replaced
            // ChatLimitViewModel starts being observed. A null listener gives a null model, and
            // the values below keep their defaults of 0, false and null.
            if ((dirtyFlags & 0xfeL) != 0) {


                    dataJavaLangObjectNull = ((Listener) != null) ? Listener.getLimit() : null;

                    updateRegistration(1, dataJavaLangObjectNull);

                if((dirtyFlags & 0xa6L) != 0) {

                        if (dataJavaLangObjectNull != null) {
                        lengthAboveMinimum = dataJavaLangObjectNull.getLengthAboveMinimum();
                    }
                }
                if((dirtyFlags & 0x9eL) != 0) {

                        if (dataJavaLangObjectNull != null) {
                        dataJavaLangObjectNullCustom = dataJavaLangObjectNull.isCustom();
                    }
                    // Marks which branch of the length text depends on the model
                    if((dirtyFlags & 0x9eL) != 0) {
                        if(dataJavaLangObjectNullCustom) {
                                dirtyFlags |= 0x200L;
                        }
                        else {
                                // 0x100 makes the step below fetch the length when the limit is
                                // not custom.
                                dirtyFlags |= 0x100L;
                        }
                    }
                    if((dirtyFlags & 0x8eL) != 0) {

                            // The group binding receives the negation, so isCustom false passes
                            // true to bindGoneIfTrue.
                            dataJavaLangObjectNullCustomJavaLangObjectNull = !dataJavaLangObjectNullCustom;
                    }
                }
                if((dirtyFlags & 0xc6L) != 0) {


                        // A null model yields 0 days before formatting.
                        int dataJavaLangObjectNullDays = ((dataJavaLangObjectNull) != null) ? dataJavaLangObjectNull.getDays() : 0;


                        dataJavaLangObjectNullDaysCustomString = ChatLimitViewModel.formatDuration(dataJavaLangObjectNullDays);
                }
                if((dirtyFlags & 0x96L) != 0) {

                        if (dataJavaLangObjectNull != null) {
                        dataJavaLangObjectNullLength = dataJavaLangObjectNull.getLength();
                    }

                        CharSequence StringJavaLangObjectNull = ChatLimitViewModel.formatNumber(dataJavaLangObjectNullLength);


                        // The formatted count and the search_message string fill the two arguments
                        // of the nt_xxx_messages format. A null model formats a length of 0, so
                        // the text view still gets a string here.
                        StringLengthValueViewStringStringStringNtXxxMessages = lengthValueView.getResources().getString(R.string.nt_xxx_messages, StringJavaLangObjectNull, lengthValueView.getResources().getString(R.string.search_message));
                }
            }
        }
        // This bit is set in the same pass when the limit is not custom. The length is therefore
        // fetched even when the 0x96 branch did not run, for example on a 0x8 change alone.
        if((dirtyFlags & 0x100L) != 0) {

                if (dataJavaLangObjectNull != null) {
                dataJavaLangObjectNullLength = dataJavaLangObjectNull.getLength();
            }
        }
        if((dirtyFlags & 0x9eL) != 0) {

                // Custom limits pass -1 instead of a length: isCustom true gives formatLength(-1),
                // while false with length 500 gives formatLength(500).
                dataJavaLangObjectNullLengthCustom = ChatLimitViewModel.formatLength(dataJavaLangObjectNullCustom ? -1 : dataJavaLangObjectNullLength);
        }
        if ((dirtyFlags & 0xa6L) != 0) {

            // The adapter skips setProgress when the value already matches, so the write-back from
            // seekBarListener does not loop.
            SeekBarBindingAdapter.setProgress(this.lengthSeekBar, lengthAboveMinimum);
        }
        if ((dirtyFlags & 0x80L) != 0) {

            // Only the attribute-change slot is filled. The adapter calls seekBarListener on each
            // progress change, which writes the value into the model.
            SeekBarBindingAdapter.setOnSeekBarChangeListener(this.lengthSeekBar, null, null, null, seekBarListener);
        }
        if ((dirtyFlags & 0x8eL) != 0) {

            ProfileBindingAdapters.bindGoneIfTrue(this.lengthGroup, dataJavaLangObjectNullCustomJavaLangObjectNull);
        }
        if ((dirtyFlags & 0x96L) != 0) {

            TextViewBindingAdapter.setText(this.lengthValueView, StringLengthValueViewStringStringStringNtXxxMessages);
        }
        // The days text refreshes only on 0x40, 0x4, 0x2 or 0x80.
        if ((dirtyFlags & 0xc6L) != 0) {

            this.firstOptionView.setSettingDisplayText(dataJavaLangObjectNullDaysCustomString);
        }
        if ((dirtyFlags & 0x9eL) != 0) {

            this.secondOptionView.setSettingDisplayText(dataJavaLangObjectNullLengthCustom);
        }
        if ((dirtyFlags & 0x85L) != 0) {

            // A null listener or tip field sets a null hint.
            this.hintSetting.setSettingHint(fieldTipGet);
        }
    }
}
