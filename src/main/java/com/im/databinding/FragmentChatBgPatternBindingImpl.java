/*
 * Links two StyledSeekBar views to a PatternModifierFragment in both directions and keeps their
 * text labels current. executeBindings copies the fragment's pattern intensity and size into the
 * bars, and each bar's inverse listener writes a changed progress back through the matching
 * setter. The StyledSeekBarCallback objects route progress events into onStyledProgress, which
 * formats the label text. The fragment is not registered for observation, so only
 * setPatternModifier or invalidateAll start a new pass; pending work is tracked as two bits in
 * mDirtyFlags.
 */
package com.im.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.im.R;

public class FragmentChatBgPatternBindingImpl extends FragmentChatBgPatternBinding implements com.im.generated.callback.StyledSeekBarCallback.StyledSeekBarHandler {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Slots 3 to 5, the pattern list and the two label TextViews, are matched by id; slots 0
        // to 2 hold the root and the two seek bars.
        sViewsWithIds.put(com.im.R.id.rv_pattern, 3);
        sViewsWithIds.put(com.im.R.id.intensityDescribe, 4);
        sViewsWithIds.put(com.im.R.id.sizeDescribe, 5);
    }
    // listeners
    private androidx.databinding.InverseBindingListener intensitySeekBarandroidProgressAttrChanged = new androidx.databinding.InverseBindingListener() {
        // Reads the intensity bar's progress through StyledSeekBar.getProgressValue and passes it
        // to setPatternIntensity; with no fragment set the value is dropped.
        @Override
        public void onChange() {
            // Inverse of patternModifier.getPatternIntensity()
            int callbackArg_0 = com.im.setting.appearance.widget.StyledSeekBar.getProgressValue(intensitySeekBar);
            // patternModifier
            com.im.setting.appearance.ui.PatternModifierFragment patternModifier = mPatternModifier;
            // patternModifier != null
            boolean patternModifierJavaLangObjectNull = false;

            patternModifierJavaLangObjectNull = (patternModifier) != (null);
            if (patternModifierJavaLangObjectNull) {
                patternModifier.setPatternIntensity(((int) (callbackArg_0)));
            }
        }
    };
    private androidx.databinding.InverseBindingListener sizeSeekBarandroidProgressAttrChanged = new androidx.databinding.InverseBindingListener() {
        // Same flow for the size bar, writing through setPatternSize.
        @Override
        public void onChange() {
            // Inverse of patternModifier.getPatternSize()
            int callbackArg_0 = com.im.setting.appearance.widget.StyledSeekBar.getProgressValue(sizeSeekBar);
            // patternModifier
            com.im.setting.appearance.ui.PatternModifierFragment patternModifier = mPatternModifier;
            // patternModifier != null
            boolean patternModifierJavaLangObjectNull = false;

            patternModifierJavaLangObjectNull = (patternModifier) != (null);
            if (patternModifierJavaLangObjectNull) {
                patternModifier.setPatternSize(((int) (callbackArg_0)));
            }
        }
    };
    @Nullable
    private final com.im.setting.appearance.widget.StyledSeekBar.OnProgressValueChangedListener mCallback2;
    @Nullable
    private final com.im.setting.appearance.widget.StyledSeekBar.OnProgressValueChangedListener mCallback1;
    // callback impls

    @Override
    public final void onStyledProgress(int sourceId , int anyValue, boolean b){
        // The source id picks the label: 1 updates intensityLabel and 2 updates sizeLabel, and
        // other ids do nothing. For example, intensity progress 40 fills setting_pattern_intensity
        // with 40.
        switch(sourceId) {
            case 1: {
                TextView intensityLabelView = this.intensityLabel;
                if (intensityLabelView != null) {
                    intensityLabelView.setText(intensitySeekBar.getResources().getString(R.string.setting_pattern_intensity, Integer.valueOf(anyValue)));
                }
                break;
            }
            case 2: {
                TextView sizeLabelView = this.sizeLabel;
                if (sizeLabelView != null) {
                    sizeLabelView.setText(sizeSeekBar.getResources().getString(R.string.setting_pattern_size, Integer.valueOf(anyValue)));
                }
                break;
            }
        }
    }

    public FragmentChatBgPatternBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills a 6-slot array from the root view tree.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private FragmentChatBgPatternBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 0 means onFieldChange never has a registered object to handle.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[4]
            , (android.widget.LinearLayout) bindings[0]
            , (com.im.setting.appearance.widget.StyledSeekBar) bindings[1]
            , (com.im.setting.appearance.widget.StyledSeekBar) bindings[2]
            , (androidx.recyclerview.widget.RecyclerView) bindings[3]
            , (android.widget.TextView) bindings[5]
            );
        this.rootLayout.setTag(null);
        this.intensitySeekBar.setTag(null);
        this.sizeSeekBar.setTag(null);
        setRootTag(root);
        // listeners
        mCallback2 = new com.im.generated.callback.StyledSeekBarCallback(this, 2);
        mCallback1 = new com.im.generated.callback.StyledSeekBarCallback(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets only 0x2. Both update masks include it, so a full pass rewrites both bars
                // and attaches both listener pairs again.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Id 58 is the only variable this binding accepts; any other id returns false.
        if (58 == variableId) {
            setPatternModifier((com.im.setting.appearance.ui.PatternModifierFragment) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setPatternModifier(@Nullable com.im.setting.appearance.ui.PatternModifierFragment PatternModifier) {
        // There is no updateRegistration here, so later changes inside the fragment reach the bars
        // only when this setter or invalidateAll runs again.
        this.mPatternModifier = PatternModifier;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(58);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is observed, so no field change can request a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The bits are copied and cleared under the lock, so a change during the pass queues a
            // new one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int patternModifierIntensity = 0;
        com.im.setting.appearance.ui.PatternModifierFragment patternModifier = mPatternModifier;
        int patternModifierSize = 0;

        if ((dirtyFlags & 0x3L) != 0) {
            // With no fragment both values stay 0, so both bars are set to progress 0.
            if (patternModifier != null) {
                    // read patternModifier.getPatternSize()
                    patternModifierSize = patternModifier.getPatternSize();
                    // read patternModifier.getPatternIntensity()
                    patternModifierIntensity = patternModifier.getPatternIntensity();
            }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            com.im.setting.appearance.widget.StyledSeekBar.setProgressValue(this.intensitySeekBar, patternModifierIntensity);
            com.im.setting.appearance.widget.StyledSeekBar.setProgressValue(this.sizeSeekBar, patternModifierSize);
        }
        if ((dirtyFlags & 0x2L) != 0) {
            // Runs only when 0x2 is set, so a plain setPatternModifier call (0x1) updates progress
            // without attaching the listeners again.
            com.im.setting.appearance.widget.StyledSeekBar.bindProgressValueChanged(this.intensitySeekBar, mCallback1, intensitySeekBarandroidProgressAttrChanged);
            com.im.setting.appearance.widget.StyledSeekBar.bindProgressValueChanged(this.sizeSeekBar, mCallback2, sizeSeekBarandroidProgressAttrChanged);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): patternModifier
        flag 1 (0x2L): null
    flag mapping end*/
}
