/*
 * Binds the text size settings screen to a TextSizeViewModel. Three LiveData values from the model
 * (appearance, selected tab, progress) drive a checkbox, a seek bar and the visibility of two
 * views, and user changes on the checkbox and seek bar flow back into the model. A long of dirty
 * bits records what changed: setters and LiveData observers set bits and request a rebind, and
 * executeBindings reads and clears them under the lock, then refreshes only the views whose
 * sources changed. Bit 0x10 marks a full rebind, 0x8 a new model, and 0x1, 0x2 and 0x4 the three
 * LiveData sources.
 */
package com.im.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.legacy.widget.Space;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.common.widget.segment.SegmentView;
import com.im.common.widget.segment.Segmenter;
import com.im.setting.appearance.widget.BindingAdapters;
import com.im.generated.callback.CheckableChangedCallback;
import com.im.generated.callback.SeekBarProgressCallback;
import com.im.setting.appearance.AppAppearance;
import com.im.setting.appearance.ui.AppearanceTextSizeActivity;
import com.im.setting.appearance.widget.BindingAdapters;
import com.im.setting.appearance.widget.SettingCheckable;
import com.im.setting.appearance.widget.StyledSeekBar;

public class AppearanceTextSizeBinding extends ActivityAppearanceTextSizeBinding implements CheckableChangedCallback.CheckableHandler, SeekBarProgressCallback.SeekBarProgressHandler {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Maps layout ids to slots 4 through 10 of the bindings array; slots 1 to 3 are the views
        // found by their binding tags, and slot 0 is the root.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.topBar, 4);
        sViewsWithIds.put(R.id.previewInclude, 5);
        sViewsWithIds.put(com.dorlalor.im.R.id.segmenter, 6);
        sViewsWithIds.put(R.id.settingTextConfigTypeList, 7);
        sViewsWithIds.put(R.id.leftSample, 8);
        sViewsWithIds.put(R.id.rightSample, 9);
        sViewsWithIds.put(R.id.anchor, 10);
    }

    @NonNull
    private final ConstraintLayout mRootLayout;
    /**
     * Starts with every bit set, but the constructor's invalidateAll replaces it with 0x10, so the
     * first executeBindings runs every section, including listener setup.
     */
    private long mDirtyFlags = -1L;

    @Nullable
    private final SettingCheckable.CheckedChangeListener mCheckableCallback;


    @Nullable
    private final androidx.databinding.adapters.SeekBarBindingAdapter.OnProgressChanged mSeekBarCallback;

    /**
     * The library walks the inflated tree into an 11-slot array, which the private constructor
     * then unpacks.
     */
    public AppearanceTextSizeBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }

    private AppearanceTextSizeBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passes 3 as the observed field count: one slot each for the appearance, tab and progress
        // LiveData registered in executeBindings.
        super(bindingComponent, root, 3
                , (Space) bindings[10]
                , (TextView) bindings[8]
                , (RecyclerView) bindings[1]
                , (View) bindings[5]
                , (TextView) bindings[9]
                , (Segmenter) bindings[6]
                , (SegmentView) bindings[7]
                , (SettingCheckable) bindings[2]
                , (StyledSeekBar) bindings[3]
                , (View) bindings[4]
        );
        // Clears the binding tags the library used to find these views.
        this.recyclerView.setTag(null);
        this.mRootLayout = (ConstraintLayout) bindings[0];
        this.mRootLayout.setTag(null);
        this.checkableOption.setTag(null);
        this.seekBar.setTag(null);
        setRootTag(root);
        // Source ids 1 and 2 label the two callbacks; the handlers below ignore them because each
        // handler serves a single source.
        mCheckableCallback = new CheckableChangedCallback(this, 1);

        mSeekBarCallback = new SeekBarProgressCallback(this, 2);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Sets only the full-rebind bit, which is part of every section mask in
            // executeBindings, so all views and listeners are refreshed.
            mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // 62 is the generated id of textSizeModel; returning false for any other id tells the
        // caller this layout has no such variable.
        if (62 == variableId) {
            setTextSizeModel((AppearanceTextSizeActivity.TextSizeViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setTextSizeModel(@Nullable AppearanceTextSizeActivity.TextSizeViewModel TextSizeModel) {
        this.textSizeModel = TextSizeModel;
        synchronized (this) {
            // Bit 0x8 is in the masks 0x19, 0x1a and 0x1c, so the next pass re-reads all three
            // LiveData from the new model and moves the observers onto them.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(62);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId matches the slot given to updateLiveDataRegistration; returning true tells
        // the library a rebind is due.
        switch (localFieldId) {
            case 0:
                return onChangeViewModelData((LiveData<AppAppearance>) object, fieldId);
            case 1:
                return onChangeFontSizeData((LiveData<Integer>) object, fieldId);
            case 2:
                return onChangeProgressData((LiveData<Integer>) object, fieldId);
        }
        return false;
    }

    private boolean onChangeViewModelData(LiveData<AppAppearance> ViewModelData, int fieldId) {
        // Field id 0 means the whole value changed, which is how LiveData updates arrive; any
        // other id is ignored.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeFontSizeData(LiveData<Integer> FontSizeData, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeProgressData(LiveData<Integer> ProgressData, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Snapshot and reset share one lock, so a change that arrives while the views update sets
        // fresh bits and schedules another pass instead of being lost.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        LiveData<Integer> fontSizeData = null;
        LiveData<Integer> progressData = null;
        AppearanceTextSizeActivity.TextSizeViewModel textSizeModel = this.textSizeModel;
        AppAppearance viewModelDataF = null;
        boolean viewModelDataFollowSystem1 = false;
        boolean fontSizeDataF = false;
        boolean seekBarEnabled = false;
        int tab = 0;
        int progressDatumF = 0;
        boolean tabBoolean = false;

        if ((dirtyFlags & 0x1fL) != 0) {


            if ((dirtyFlags & 0x19L) != 0) {


                LiveData<AppAppearance> ViewModelData = textSizeModel != null ? textSizeModel.getAppearance() : null;
                // Registering again on each pass moves the observer from an old model's LiveData
                // to the new one, or drops it when the model is null.
                updateLiveDataRegistration(0, ViewModelData);


                viewModelDataF = ViewModelData != null ? ViewModelData.getValue() : null;

                if (viewModelDataF != null) {
                    viewModelDataFollowSystem1 = viewModelDataF.textSizeFollowSystem;
                }

                // The seek bar is usable only when text size does not follow the system; a missing
                // model or value leaves followSystem false, so the bar is enabled and the checkbox
                // unchecked.
                seekBarEnabled = !viewModelDataFollowSystem1;
            }
            if ((dirtyFlags & 0x1aL) != 0) {


                fontSizeData = textSizeModel != null ? textSizeModel.getSelectedTab() : null;
                updateLiveDataRegistration(1, fontSizeData);


                // safeUnbox turns a null value into 0, so a missing tab acts as tab 0: tab 0 hides
                // the RecyclerView and shows dividerView, tab 1 does the reverse, and tab 2 shows
                // both.
                tab = ViewDataBinding.safeUnbox(fontSizeData != null ? fontSizeData.getValue() : null);


                // Tab 0 (chat size) shows only the preview chat, tab 1 (list size) only the list,
                // and any other value shows both.
                fontSizeDataF = tab != 0;
                tabBoolean = tab != 1;
            }
            if ((dirtyFlags & 0x1cL) != 0) {


                progressData = textSizeModel != null ? textSizeModel.getProgress() : null;
                updateLiveDataRegistration(2, progressData);


                // A null progress also unboxes to 0, which moves the seek bar to its start.
                progressDatumF = ViewDataBinding.safeUnbox(progressData != null ? progressData.getValue() : null);
            }
        }
        // View writes reuse the masks from the reads above, so each view is only written when one
        // of its inputs changed.
        if ((dirtyFlags & 0x1aL) != 0) {

            BindingAdapters.setVisible(this.recyclerView, fontSizeDataF);
            BindingAdapters.setVisible(this.dividerView, tabBoolean);
        }
        if ((dirtyFlags & 0x19L) != 0) {

            BindingAdapters.setChecked(this.checkableOption, viewModelDataFollowSystem1);
            this.seekBar.setEnabled(seekBarEnabled);
        }
        // listeners are attached only on a full rebind
        if ((dirtyFlags & 0x10L) != 0) {

            BindingAdapters.setCheckedListener(this.checkableOption, mCheckableCallback, null);
            androidx.databinding.adapters.SeekBarBindingAdapter.setOnSeekBarChangeListener(this.seekBar, null, null, mSeekBarCallback, null);
        }
        if ((dirtyFlags & 0x1cL) != 0) {

            // Example: a change to progress alone leaves flags at 0x4, so only the 0x1c sections
            // run; progress is re-read and set, while visibility, check state and listeners stay
            // as they were.
            androidx.databinding.adapters.SeekBarBindingAdapter.setProgress(this.seekBar, progressDatumF);
        }
    }

    @Override
    public final void onCheckableChanged(int sourceId, SettingCheckable callbackArg_0, boolean callbackArg_1) {
        // Reads the model at event time; while no model is set, the checkbox change is dropped.
        AppearanceTextSizeActivity.TextSizeViewModel textSizeModel = this.textSizeModel;
        boolean textSizeModelJavaLangObjectNull = false;

        textSizeModelJavaLangObjectNull = (textSizeModel) != (null);
        if (textSizeModelJavaLangObjectNull) {

            textSizeModel.setFollowSystem(callbackArg_1);
        }
    }

    @Override
    public final void onSeekBarProgress(int sourceId, SeekBar callbackArg_0, int callbackArg_1, boolean callbackArg_2) {
        AppearanceTextSizeActivity.TextSizeViewModel textSizeModel = this.textSizeModel;
        boolean textSizeModelJavaLangObjectNull = false;

        textSizeModelJavaLangObjectNull = (textSizeModel) != (null);
        if (textSizeModelJavaLangObjectNull) {

            // Forwards the new progress and the event's boolean flag to the model; nothing happens
            // while no model is set.
            textSizeModel.updateSize(callbackArg_1, callbackArg_2);
        }
    }
}
