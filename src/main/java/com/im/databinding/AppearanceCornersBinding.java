/*
 * Concrete binding for the message-corners appearance screen that keeps a seek bar and a title
 * text view in step with the activity's selected-corners LiveData, in both directions. Setting the
 * activity marks a dirty bit and requests a rebind. executeBindings then reads the LiveData,
 * writes its value to the title as a string and to the seek bar as progress, and on the init pass
 * installs seekBarListener. Moving the seek bar runs that listener, which writes the progress back
 * into the same LiveData. The two LiveData registrations turn later value changes into dirty bits.
 * Every dirty-bit update happens under the binding's own lock.
 */
package com.im.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import com.im.R;
import com.im.setting.appearance.ui.AppearanceMessageCornersActivity;

public class AppearanceCornersBinding extends AppearanceMessageCornersBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    private final ConstraintLayout rootLayout;
    // Writes the seek bar progress back into the activity's selected corners value.
    private androidx.databinding.InverseBindingListener
            seekBarListener = new androidx.databinding.InverseBindingListener() {
                // Reads the progress first and writes it only when both the activity and its
                // LiveData are non-null; with either missing, a drag leaves no trace in the model.
                @Override
                public void onChange() {
                    int progress = com.im.databinding.AppearanceCornersBinding.this.seekBar.getProgress();
                    AppearanceMessageCornersActivity activityVar = com.im.databinding.AppearanceCornersBinding.this.activity;
                    if ((activityVar != null ? true : false)) {
                        androidx.lifecycle.MutableLiveData<Integer> selectedCorners
                                = activityVar.getSelectedCorners();
                        if (((selectedCorners != null ? true : false))) {
                            selectedCorners.setValue(progress);
                        }
                    }
                }
            };
    // 0x1: title text source, 0x2: seek bar source, 0x4: activity variable, 0x8: initial bind.
    private long dirtyFlags = -1L;

    static {
        sIncludes = null;
        // Views with ids but no bound expression, mapped to their slots in the bindings array. The
        // root (slot 0), the seek bar (slot 1) and the title (slot 2) are found by their layout
        // tags instead.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.topBar, 3);
        sViewsWithIds.put(R.id.previewContainer, 4);
        sViewsWithIds.put(R.id.seekBarFlow, 5);
    }

    public AppearanceCornersBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View view) {
        // Six slots: the root, the two bound views and the three id-only views listed in
        // sViewsWithIds.
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 6,
                sIncludes, sViewsWithIds));
    }

    private AppearanceCornersBinding(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        // Two observable slots, matching the two updateLiveDataRegistration indices used in
        // executeBindings; the array slots reach the parent in its parameter order, not in index
        // order.
        super(bindingComponent, view, 2
                , (com.im.setting.appearance.widget.StyledSeekBar) bindings[1]
                , (android.widget.TextView) bindings[2]
                , (android.view.View) bindings[4]
                , (androidx.constraintlayout.helper.widget.Flow) bindings[5]
                , (android.view.View) bindings[3]
        );
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clearing the tags drops the layout markers that mapBindings used to find these views.
        this.rootLayout.setTag(null);
        this.seekBar.setTag(null);
        this.titleText.setTag(null);
        setRootTag(view);
        // Replaces the initial -1 with only the init bit 0x8, which every mask in executeBindings
        // includes, so the first pass binds everything.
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
        // Slot 0 is the LiveData feeding the title and slot 1 the one feeding the seek bar; any
        // other slot is ignored.
        switch(localFieldId) {
            case 0:
                return onChangeProgress(
                        (androidx.lifecycle.MutableLiveData<Integer>) object, fieldId);
            case 1:
                return onChangeMax(
                        (androidx.lifecycle.MutableLiveData<Integer>) object, fieldId);
            default:
                return false;
        }
    }

    private boolean onChangeProgress(
            androidx.lifecycle.MutableLiveData<Integer> progress, int fieldId) {
        // Only field id 0, which is what a LiveData value change reports, marks bit 0x1; other ids
        // return false, so no rebind follows.
        if ((fieldId == 0)) {
            synchronized (this) {
                this.dirtyFlags = (this.dirtyFlags | 0x1L);
            }
            return true;
        }
        return false;
    }

    private boolean onChangeMax(
            androidx.lifecycle.MutableLiveData<Integer> progress, int fieldId) {
        if ((fieldId == 0)) {
            synchronized (this) {
                this.dirtyFlags = (this.dirtyFlags | 0x2L);
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Snapshots the dirty bits and clears them under the lock, so a change arriving during
            // this pass sets fresh bits for the next one.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        int progressGet = 0;
        com.im.setting.appearance.ui.AppearanceMessageCornersActivity activity = this.activity;
        int progressSeekBar = 0;
        java.lang.String titleTextInt = null;
        LiveData<Integer> progress = null;
        if ((dirtyFlags & 0xfL) != 0) {
            // Mask 0xd covers title, activity or init; mask 0xe covers seek bar, activity or init.
            // After setActivity alone the flags are 0x4, so both branches run and both
            // registrations move to the new activity's LiveData.
            if ((dirtyFlags & 0xdL) != 0) {
                if (activity != null) {
                    progress = activity.getSelectedCorners();
                } else {
                    progress = null;
                }
                updateLiveDataRegistration(0, progress);
                // safeUnbox turns a missing activity, LiveData or value into 0; in that case the
                // title shows 0 and the seek bar is set to 0.
                progressGet = ViewDataBinding.safeUnbox((progress != null ? progress.getValue() : null));
                titleTextInt = java.lang.String.valueOf(progressGet);
            }
            if ((dirtyFlags & 0xeL) != 0) {
                if (activity != null) {
                    progress = activity.getSelectedCorners();
                } else {
                    progress = null;
                }
                // Registering the same LiveData again under slot 1 gives the seek bar path its own
                // dirty bit, 0x2.
                updateLiveDataRegistration(1, progress);
                progressGet = ViewDataBinding.safeUnbox((progress != null ? progress.getValue() : null));
                progressSeekBar = progressGet;
            }
        }
        if ((dirtyFlags & 0xeL) != 0) {
            androidx.databinding.adapters.SeekBarBindingAdapter.setProgress(this.seekBar, progressSeekBar);
        }
        // Runs only when the init bit is set. The adapter sets the listener rather than adding
        // one, so a repeat pass after invalidateAll replaces it instead of stacking a second copy.
        if ((dirtyFlags & 0x8L) != 0) {
            androidx.databinding.adapters.SeekBarBindingAdapter.setOnSeekBarChangeListener(
                    this.seekBar, null, null, null, this.seekBarListener);
        }
        if ((dirtyFlags & 0xdL) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleText, titleTextInt);
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // 58 is the variable id that setActivity also sends through notifyPropertyChanged; any
        // other id returns false to show it was not handled.
        if (58 == variableId) {
            setActivity((com.im.setting.appearance.ui.AppearanceMessageCornersActivity) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setActivity(@Nullable com.im.setting.appearance.ui.AppearanceMessageCornersActivity Activity) {
        // Stores the activity before setting bit 0x4, so the pass scheduled by requestRebind reads
        // the new one; only its LiveData is observed, once bound.
        this.activity = Activity;
        synchronized (this) {
            this.dirtyFlags = (this.dirtyFlags | 0x4L);
        }
        notifyPropertyChanged(58);
        super.requestRebind();
    }


}
