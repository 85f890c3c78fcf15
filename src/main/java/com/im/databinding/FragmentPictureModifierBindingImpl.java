/*
 * Binds a picture settings fragment to its layout in both directions. Fragment values feed the
 * radio group's checked button and the seek bar's progress, and inverse listeners registered on
 * those views push user changes back into the fragment. The fragment's canAddPicture LiveData is
 * observed in field slot 0; when it changes, onFieldChange sets a dirty bit and the next
 * executeBindings pass shows or hides the barrier view. Clicks on that view call pickPhoto, and
 * progress reports rewrite the label text. Dirty bits are 0x1 for the LiveData, 0x2 for the
 * fragment and 0x4 for a full rebind.
 */
package com.im.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.RadioGroupBindingAdapter;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.common.ktx.DebounceClickBindings;
import com.im.common.view.tintview.TintRadioButton;
import com.im.contact.utils.ProfileBindingAdapters;
import com.im.generated.callback.ClickCallback;
import com.im.generated.callback.StyledSeekBarCallback;
import com.im.setting.appearance.ui.PictureModifierFragment;
import com.im.setting.appearance.widget.StyledSeekBar;

public class FragmentPictureModifierBindingImpl extends ChatBgPictureBinding implements ClickCallback.ClickHandler, StyledSeekBarCallback.StyledSeekBarHandler {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Lists views with ids but no expressions, placed in slots 4 to 10 of the 11-slot array after
     * the tagged views in 0 to 3.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.custom_history_layout, 4);
        sViewsWithIds.put(R.id.rv_picture, 5);
        sViewsWithIds.put(R.id.rb_full, 6);
        sViewsWithIds.put(R.id.rb_fit, 7);
        sViewsWithIds.put(R.id.rb_stretch, 8);
        sViewsWithIds.put(R.id.rb_tile, 9);
        sViewsWithIds.put(R.id.blurSize, 10);
    }
    // variables
    private long mDirtyFlags = -1L;
    // listeners
    @Nullable
    private final View.OnClickListener mCallback3;
    @Nullable
    private final StyledSeekBar.OnProgressValueChangedListener mCallback4;
    // Inverse Binding Event Handlers
    private InverseBindingListener radioGroupCheckedListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // pushes the checked radio button id back to fragment.setPictureType
            int fragmentGetCheckedRadioId = radioGroup.getCheckedRadioButtonId();
            PictureModifierFragment fragment = mFragment;
            boolean fragmentJavaLangObjectNull = (fragment) != (null);
            // With no fragment set, the user's selection stays only in the view.
            if (fragmentJavaLangObjectNull) {
                fragment.setCheckedRadioId(fragmentGetCheckedRadioId);
            }
        }
    };
    private InverseBindingListener seekBarProgressListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // pushes the seek bar progress back to fragment.setPictureBlur
            int fragmentBinderViewAdaptersStyledSeekBarGetProgressValueAlphaSeekBar = StyledSeekBar.getProgressValue(alphaSeekBar);
            PictureModifierFragment fragment = mFragment;
            boolean fragmentJavaLangObjectNull = (fragment) != (null);
            if (fragmentJavaLangObjectNull) {
                fragment.setPictureBlur(fragmentBinderViewAdaptersStyledSeekBarGetProgressValueAlphaSeekBar);
            }
        }
    };

    public FragmentPictureModifierBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private FragmentPictureModifierBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 reserves one observable slot, used for the canAddPicture LiveData.
        super(bindingComponent, root, 1
            , (View) bindings[1]
            , (TextView) bindings[10]
            , (LinearLayout) bindings[4]
            , (LinearLayout) bindings[0]
            , (TintRadioButton) bindings[7]
            , (TintRadioButton) bindings[6]
            , (TintRadioButton) bindings[8]
            , (TintRadioButton) bindings[9]
            , (RadioGroup) bindings[2]
            , (RecyclerView) bindings[5]
            , (StyledSeekBar) bindings[3]
            );
        this.barrier.setTag(null);
        this.rightLayout.setTag(null);
        this.radioGroup.setTag(null);
        this.alphaSeekBar.setTag(null);
        setRootTag(root);
        // listeners
        mCallback3 = new ClickCallback(this, 1);
        mCallback4 = new StyledSeekBarCallback(this, 2);
        // Starts with only 0x4 set, so the first pass attaches the listeners and evaluates every
        // binding.
        invalidateAll();
    }
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Slot 0 is the only observed field; any other slot returns false and triggers
                // nothing.
                return onLiveDataCanAddPicture((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onLiveDataCanAddPicture(androidx.lifecycle.MutableLiveData<java.lang.Boolean> LiveDataCanAddPicture, int fieldId) {
        // Only a whole-value change (BR._all) marks 0x1; returning true tells the base class a
        // rebind is needed.
        if (fieldId == com.im.BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // dirty flag
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        PictureModifierFragment fragment = mFragment;
        boolean lineGone = false;
        int fragmentGetPictureBlur;
        int fragmentGetPictureType;

        if ((dirtyFlags & 0x7L) != 0) {

                // Blur and checked id are read only when the fragment changed or a full rebind is
                // due (0x6). A LiveData-only change leaves them 0, but they are applied under the
                // same 0x6 test, so those zeros never reach the views.
                if ((dirtyFlags & 0x6L) != 0 && fragment != null) {
                        fragmentGetPictureBlur = fragment.getPictureBlur();
                        fragmentGetPictureType = fragment.getCheckedRadioId();
                }
                else {
                        fragmentGetPictureBlur = 0;
                        fragmentGetPictureType = 0;
                }

                LiveData fragmentCanAddPicture;
                if (fragment != null) {
                        fragmentCanAddPicture = fragment.getCanAddPicture();
                }
                else {
                        fragmentCanAddPicture = null;
                }
                // Re-registers slot 0 on every pass that covers 0x7, so observation follows the
                // current fragment's LiveData; with no fragment, null is registered.
                updateLiveDataRegistration(0, fragmentCanAddPicture);

                // the line is hidden unless canAddPicture holds true
                lineGone = ViewDataBinding.safeUnbox(!ViewDataBinding.safeUnbox(fragmentCanAddPicture != null ? (Boolean) fragmentCanAddPicture.getValue() : null));
        }
        else {
                fragmentGetPictureBlur = 0;
                fragmentGetPictureType = 0;
        }

        // Listeners are attached only on a full rebind; the radio group's change listener is null,
        // so only the inverse listener reacts to checks.
        if ((dirtyFlags & 0x4L) != 0) {
            DebounceClickBindings.bindDebounceClick(this.barrier, mCallback3);
            RadioGroupBindingAdapter.setListeners(this.radioGroup, null, radioGroupCheckedListener);
            StyledSeekBar.bindProgressValueChanged(this.alphaSeekBar, mCallback4, seekBarProgressListener);
        }
        // Example: a null LiveData or a null value unboxes to false, so lineGone is true and the
        // barrier is gone; a value of true shows it.
        if ((dirtyFlags & 0x7L) != 0) {
            ProfileBindingAdapters.bindGoneIfTrue(this.barrier, lineGone);
        }
        // A LiveData-only change (0x1) skips this, so the user's current selection and progress
        // are not overwritten.
        if ((dirtyFlags & 0x6L) != 0) {
            RadioGroupBindingAdapter.setCheckedButton(this.radioGroup, fragmentGetPictureType);
            StyledSeekBar.setProgressValue(this.alphaSeekBar, fragmentGetPictureBlur);
        }
    }
    // callback impls
    @Override
    public final void onStyledProgress(int id, int progress, boolean fromUser) {
        // The label is checked for null before writing; the text is setting_blurred_size formatted
        // with the raw progress, so a progress of 5 is passed as 5.
        TextView alphaSizeValueTv = this.label;
        if (alphaSizeValueTv != null) {
            alphaSizeValueTv.setText(this.alphaSeekBar.getResources().getString(R.string.setting_blurred_size, progress));
        }
    }
    @Override
    public final void onViewClick(int sourceId , View callbackArg_0) {
        // sourceId is not checked because mCallback3 is the only click callback; with no fragment
        // set, the click is dropped.
        PictureModifierFragment fragment = mFragment;
        boolean fragmentJavaLangObjectNull = (fragment) != (null);
        if (fragmentJavaLangObjectNull) {
            fragment.pickPhoto();
        }
    }
    @Override
    public void setFragment(@Nullable PictureModifierFragment Fragment) {
        this.mFragment = Fragment;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(58);
        super.requestRebind();
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return mDirtyFlags != 0;
        }
    }
    @Override
    public void invalidateAll() {
        // Replaces all bits with 0x4, which each mask in executeBindings (0x4, 0x6, 0x7) includes.
        synchronized(this) {
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        if (58 == variableId) {
            setFragment((PictureModifierFragment) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

}
