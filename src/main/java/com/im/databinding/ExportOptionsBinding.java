/*
 * Binds an ExportChatViewModel and an ExportChatHistoryActivity to the export options layout. Four
 * check boxes and a seek bar are bound both ways, while a size text and two date labels only
 * display values, and three label clicks open date pickers or start the export. Setters and
 * property changes on the observed ExportConfig set bits in mDirtyFlags and request a rebind.
 * executeBindings later snapshots and clears those bits, reads only the config values whose masks
 * are dirty, and pushes them to the views. View edits travel back into the same config through the
 * inverse listeners, and clicks reach onViewClick through ClickCallback ids, where the current
 * variables are read at click time.
 */
package com.im.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.Barrier;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;
import androidx.databinding.adapters.SeekBarBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.legacy.widget.Space;

import com.im.R;
import com.im.common.view.tintview.TintAppCompatSeekBar;
import com.im.common.view.tintview.TintCheckBox;
import com.im.setting.export.ExportChatHistoryActivity;
import com.im.setting.export.ExportChatViewModel;
import com.im.setting.export.ExportConfig;

/**
 * Implements ClickHandler so the three ClickCallback objects can call back into onViewClick with
 * their ids.
 */
public class ExportOptionsBinding extends ActivityExportChatHistoryBinding implements com.im.generated.callback.ClickCallback.ClickHandler {

    /**
     * Null because the layout passes no included layouts to mapBindings.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps the views that carry only an id, with no binding expression, to slots 10 to 15 of the
     * bindings array, so the superclass still receives them.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    // views
    @NonNull
    private final LinearLayoutCompat rootLayout;
            // callbacks
            @Nullable
            private final View.OnClickListener callback2;
            /**
             * The three callbacks are created with ids 2, 3 and 1. executeBindings attaches them
             * to hintLabel, textLabel and videoLabel, and onViewClick switches on those ids.
             */
            @Nullable
            private final View.OnClickListener callback3;
            @Nullable
            private final View.OnClickListener callback1;
    // listeners
            // Inverse Binding Event Handlers
                        private InverseBindingListener firstCheckListener = new InverseBindingListener() {
                            // Runs when textCheckBox changes from the view side and copies its
                            // checked state into config.audioEnabled. When exportOptions or its
                            // config is null, the change is dropped because there is nowhere to
                            // store it.
                            @Override
                            public void onChange() {
                                // Inverse of options.config.audioEnabled
                                //         is options.config.setAudioEnabled((boolean) callbackArg_0)
                                boolean callbackArg_0 = textCheckBox.isChecked();
                                // localize variables for thread safety
                                // options != null
                                boolean optionsJavaLangObjectNull = false;
                                // options
                                ExportChatViewModel options = mExportOptions;
                                // options.config != null
                                boolean optionsConfigJavaLangObjectNull = false;
                                // options.config
                                ExportConfig optionsConfig = null;



                                optionsJavaLangObjectNull = (options) != (null);
                                if (optionsJavaLangObjectNull) {


                                    // read options.config
                                    optionsConfig = options.getConfig();


                                    optionsConfigJavaLangObjectNull = (optionsConfig) != (null);
                                    if (optionsConfigJavaLangObjectNull) {
                                        optionsConfig.setAudioEnabled(((boolean) callbackArg_0));
                                    }
                                }
                            }
                        };
                        private InverseBindingListener secondCheckListener = new InverseBindingListener() {
                            // Copies imageCheckBox's checked state into config.docsEnabled, with
                            // the same rule that a null exportOptions or config drops the change.
                            @Override
                            public void onChange() {
                                // Inverse of options.config.docsEnabled
                                //         is options.config.setDocsEnabled((boolean) callbackArg_0)
                                boolean callbackArg_0 = imageCheckBox.isChecked();
                                // localize variables for thread safety
                                // options != null
                                boolean optionsJavaLangObjectNull = false;
                                // options
                                ExportChatViewModel options = mExportOptions;
                                // options.config != null
                                boolean optionsConfigJavaLangObjectNull = false;
                                // options.config
                                ExportConfig optionsConfig = null;



                                optionsJavaLangObjectNull = (options) != (null);
                                if (optionsJavaLangObjectNull) {


                                    // read options.config
                                    optionsConfig = options.getConfig();


                                    optionsConfigJavaLangObjectNull = (optionsConfig) != (null);
                                    if (optionsConfigJavaLangObjectNull) {
                                        optionsConfig.setDocsEnabled(((boolean) callbackArg_0));
                                    }
                                }
                            }
                        };
                        private InverseBindingListener thirdCheckListener = new InverseBindingListener() {
                            // Copies videoCheckBox's checked state into config.mediaEnabled, and
                            // drops it when exportOptions or its config is null.
                            @Override
                            public void onChange() {
                                // Inverse of options.config.mediaEnabled
                                //         is options.config.setMediaEnabled((boolean) callbackArg_0)
                                boolean callbackArg_0 = videoCheckBox.isChecked();
                                // localize variables for thread safety
                                // options != null
                                boolean optionsJavaLangObjectNull = false;
                                // options
                                ExportChatViewModel options = mExportOptions;
                                // options.config != null
                                boolean optionsConfigJavaLangObjectNull = false;
                                // options.config
                                ExportConfig optionsConfig = null;



                                optionsJavaLangObjectNull = (options) != (null);
                                if (optionsJavaLangObjectNull) {


                                    // read options.config
                                    optionsConfig = options.getConfig();


                                    optionsConfigJavaLangObjectNull = (optionsConfig) != (null);
                                    if (optionsConfigJavaLangObjectNull) {
                                        optionsConfig.setMediaEnabled(((boolean) callbackArg_0));
                                    }
                                }
                            }
                        };
                        private InverseBindingListener fourthCheckListener = new InverseBindingListener() {
                            // Copies audioCheckBox's checked state into config.voiceEnabled, and
                            // drops it when exportOptions or its config is null.
                            @Override
                            public void onChange() {
                                // Inverse of options.config.voiceEnabled
                                //         is options.config.setVoiceEnabled((boolean) callbackArg_0)
                                boolean callbackArg_0 = audioCheckBox.isChecked();
                                // localize variables for thread safety
                                // options != null
                                boolean optionsJavaLangObjectNull = false;
                                // options
                                ExportChatViewModel options = mExportOptions;
                                // options.config != null
                                boolean optionsConfigJavaLangObjectNull = false;
                                // options.config
                                ExportConfig optionsConfig = null;



                                optionsJavaLangObjectNull = (options) != (null);
                                if (optionsJavaLangObjectNull) {


                                    // read options.config
                                    optionsConfig = options.getConfig();


                                    optionsConfigJavaLangObjectNull = (optionsConfig) != (null);
                                    if (optionsConfigJavaLangObjectNull) {
                                        optionsConfig.setVoiceEnabled(((boolean) callbackArg_0));
                                    }
                                }
                            }
                        };
                        private InverseBindingListener seekBarListener = new InverseBindingListener() {
                            // Copies the seek bar's progress into config.maxSizeLimitIndex. The
                            // user can only drag it up to the max that executeBindings sets from
                            // maxSizeLimitCount, so the stored index stays within that bound.
                            @Override
                            public void onChange() {
                                // Inverse of options.config.maxSizeLimitIndex
                                //         is options.config.setMaxSizeLimitIndex((int) callbackArg_0)
                                int callbackArg_0 = progressBar.getProgress();
                                // localize variables for thread safety
                                // options != null
                                boolean optionsJavaLangObjectNull = false;
                                // options
                                ExportChatViewModel options = mExportOptions;
                                // options.config != null
                                boolean optionsConfigJavaLangObjectNull = false;
                                // options.config
                                ExportConfig optionsConfig = null;



                                optionsJavaLangObjectNull = (options) != (null);
                                if (optionsJavaLangObjectNull) {


                                    // read options.config
                                    optionsConfig = options.getConfig();


                                    optionsConfigJavaLangObjectNull = (optionsConfig) != (null);
                                    if (optionsConfigJavaLangObjectNull) {
                                        optionsConfig.setMaxSizeLimitIndex(((callbackArg_0)));
                                    }
                                }
                            }
                        };
    // 0x1: exportOptions.config, 0x2: activity, 0x4: exportOptions,
    // 0x8 - 0x20: exportOptions.config properties, 0x40: full rebind
    private long mDirtyFlags = -1L;

    static {
        sIncludes = null;
        // Numbering starts at 10 because slots 0 to 9 hold the root and the nine views that have
        // bindings, which are found by their tags.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.sizeLimitHint, 10);
        sViewsWithIds.put(R.id.anchor, 11);
        sViewsWithIds.put(R.id.fromHint, 12);
        sViewsWithIds.put(R.id.barrier, 13);
        sViewsWithIds.put(R.id.toHint, 14);
        sViewsWithIds.put(R.id.bottomHint, 15);
    }

    public ExportOptionsBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 16 is the total slot count, covering slots 0 to 15 for both tagged views and id-only
        // views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
    }

    private ExportOptionsBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the number of observable fields tracked, matching the single slot 0 used for
        // exportOptions.config in updateRegistration and onFieldChange. Each array slot is cast
        // into the superclass's parameter order, so every index here must match the layout's tag
        // or id mapping.
        super(bindingComponent, root, 1
                , (Space) bindings[11]
                , (Barrier) bindings[13]
                , (TextView) bindings[15]
                , (TintCheckBox) bindings[3]
                , (TintCheckBox) bindings[2]
                , (TintCheckBox) bindings[1]
                , (TintCheckBox) bindings[4]
                , (TextView) bindings[9]
                , (TextView) bindings[12]
                , (TextView) bindings[7]
                , (TextView) bindings[6]
                , (TintAppCompatSeekBar) bindings[5]
                , (TextView) bindings[10]
                , (TextView) bindings[14]
                , (TextView) bindings[8]
                );
        // Clears the tags that mapBindings used to find these views, which frees the tag for other
        // uses.
        this.textCheckBox.setTag(null);
        this.imageCheckBox.setTag(null);
        this.videoCheckBox.setTag(null);
        this.audioCheckBox.setTag(null);
        this.textLabel.setTag(null);
        this.videoLabel.setTag(null);
        this.rootLayout = (LinearLayoutCompat) bindings[0];
        this.rootLayout.setTag(null);
        this.audioLabel.setTag(null);
        this.progressBar.setTag(null);
        this.hintLabel.setTag(null);
        // Stores this binding on the root view so it can later be looked up from that view.
        setRootTag(root);
        // listeners
        this.callback2 = new com.im.generated.callback.ClickCallback(this, 2);
        this.callback3 = new com.im.generated.callback.ClickCallback(this, 3);
        this.callback1 = new com.im.generated.callback.ClickCallback(this, 1);
        // Schedules the first full pass with 0x40. Every mask in executeBindings includes that
        // bit, so every view gets its initial value and listeners.
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are snapshot and cleared under the lock. Bits set while the pass runs then
        // stay for the next pass instead of being lost.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // localize variables for thread safety
        // exportOptions.config.maxSizeLimitIndex
        int exportOptionsConfigMaxSizeLimitIndex = 0;
        // exportOptions.config.startDate
        java.util.Calendar exportOptionsConfigStartDate = null;
        // exportOptions.config.maxSizeLimitMb
        int exportOptionsConfigMaxSizeLimitMb = 0;
        // @string/nt_file_unit with exportOptions.config.maxSizeLimitMb
        String exportOptionsConfigMaxSizeLimitMbText = null;
        // exportOptions.config.mediaEnabled
        boolean exportOptionsConfigMediaEnabled = false;
        // exportOptions.config.voiceEnabled
        boolean exportOptionsConfigVoiceEnabled = false;
        // exportOptions.config.audioEnabled
        boolean exportOptionsConfigAudioEnabled = false;
        // options.config
        ExportConfig optionsConfig = null;
        // options.config.endDate
        java.util.Calendar exportOptionsConfigEndDate = null;
        // exportOptions.config.docsEnabled
        boolean exportOptionsConfigDocsEnabled = false;
        // exportOptions.config.maxSizeLimitCount
        int exportOptionsConfigMaxSizeLimitCount = 0;
        // exportOptions
        ExportChatViewModel exportOptions = mExportOptions;

        // 0x7d covers every bit except 0x2. A change of activity alone therefore skips all reads,
        // because the activity is only used inside onViewClick.
        if ((dirtyFlags & 0x7dL) != 0) {


                if (exportOptions != null) {
                    // read exportOptions.config
                    optionsConfig = exportOptions.getConfig();
                }


                // Registers the current config as observed slot 0 so its property changes reach
                // onFieldChange, replacing any earlier registration. With a null config, nothing
                // is observed.
                updateRegistration(0, optionsConfig);


                // The check boxes and seek bar refresh only on a full rebind, a new exportOptions
                // or a whole-config change (0x40, 0x4, 0x1). Single-property bits 0x8 to 0x20
                // leave them alone.
                if((dirtyFlags & 0x45L) != 0) {
        
                        if (optionsConfig != null) {
                            // read exportOptions.config.audioEnabled
                            exportOptionsConfigAudioEnabled = optionsConfig.isAudioEnabled();
                            // read exportOptions.config.docsEnabled
                            exportOptionsConfigDocsEnabled = optionsConfig.isDocsEnabled();
                            // read exportOptions.config.mediaEnabled
                            exportOptionsConfigMediaEnabled = optionsConfig.isMediaEnabled();
                            // read exportOptions.config.voiceEnabled
                            exportOptionsConfigVoiceEnabled = optionsConfig.isVoiceEnabled();
                            // read exportOptions.config.maxSizeLimitCount
                            exportOptionsConfigMaxSizeLimitCount = optionsConfig.getMaxSizeLimitCount();
                            // read exportOptions.config.maxSizeLimitIndex
                            exportOptionsConfigMaxSizeLimitIndex = optionsConfig.getMaxSizeLimitIndex();
                        }
                }



                // 0x20, set for field id 22, refreshes only the end date label.
                if((dirtyFlags & 0x65L) != 0) {
        
                        if (optionsConfig != null) {
                            // read exportOptions.config.endDate
                            exportOptionsConfigEndDate = optionsConfig.getEndDate();
                        }
                }



                // 0x10, set for field id 53, refreshes only the start date label.
                if((dirtyFlags & 0x55L) != 0) {
        
                        if (optionsConfig != null) {
                            // read exportOptions.config.startDate
                            exportOptionsConfigStartDate = optionsConfig.getStartDate();
                        }
                }



                // 0x8, set for field id 31, refreshes only the size text. The text is formatted
                // even when the config is null, in which case it uses 0 as the argument.
                if((dirtyFlags & 0x4dL) != 0) {
        
                        if (optionsConfig != null) {
                            // read exportOptions.config.maxSizeLimitMb
                            exportOptionsConfigMaxSizeLimitMb = optionsConfig.getMaxSizeLimitMb();
                        }


                        // read @string/nt_file_unit
                        exportOptionsConfigMaxSizeLimitMbText = this.audioLabel.getResources().getString(R.string.nt_file_unit, exportOptionsConfigMaxSizeLimitMb);
                }
        }
        // With a null config these values keep their defaults. All four check boxes are cleared,
        // and the seek bar gets max 0 and progress 0.
        if ((dirtyFlags & 0x45L) != 0) {

            CompoundButtonBindingAdapter.setChecked(this.textCheckBox, exportOptionsConfigAudioEnabled);
            CompoundButtonBindingAdapter.setChecked(this.imageCheckBox, exportOptionsConfigDocsEnabled);
            CompoundButtonBindingAdapter.setChecked(this.videoCheckBox, exportOptionsConfigMediaEnabled);
            CompoundButtonBindingAdapter.setChecked(this.audioCheckBox, exportOptionsConfigVoiceEnabled);
            // Max must be set before progress because a seek bar clamps progress to its current
            // max. For example, with count 200 and index 150, an old max of 100 would otherwise
            // leave progress at 100.
            this.progressBar.setMax(exportOptionsConfigMaxSizeLimitCount);
            SeekBarBindingAdapter.setProgress(this.progressBar, exportOptionsConfigMaxSizeLimitIndex);
        }
        // Listeners are attached only on a full rebind because they never change. The other
        // adapter slots are null, so only the inverse listener reacts to user changes.
        if ((dirtyFlags & 0x40L) != 0) {

            CompoundButtonBindingAdapter.setListeners(this.textCheckBox, null, firstCheckListener);
            CompoundButtonBindingAdapter.setListeners(this.imageCheckBox, null, secondCheckListener);
            CompoundButtonBindingAdapter.setListeners(this.videoCheckBox, null, thirdCheckListener);
            CompoundButtonBindingAdapter.setListeners(this.audioCheckBox, null, fourthCheckListener);
            // textLabel starts the export. videoLabel and hintLabel open the date picker, passing
            // true and false, and display the start and end dates.
            this.textLabel.setOnClickListener(callback3);
            this.videoLabel.setOnClickListener(callback1);
            SeekBarBindingAdapter.setOnSeekBarChangeListener(this.progressBar, null, null, null, seekBarListener);
            this.hintLabel.setOnClickListener(callback2);
        }
        if ((dirtyFlags & 0x55L) != 0) {

            // Start date goes to videoLabel, whose click passes true to showDatePicker. The end
            // date further down goes to hintLabel, whose click passes false.
            ExportChatHistoryActivity.bindTimeView(this.videoLabel, exportOptionsConfigStartDate);
        }
        if ((dirtyFlags & 0x4dL) != 0) {

            TextViewBindingAdapter.setText(this.audioLabel, exportOptionsConfigMaxSizeLimitMbText);
        }
        if ((dirtyFlags & 0x65L) != 0) {

            ExportChatHistoryActivity.bindTimeView(this.hintLabel, exportOptionsConfigEndDate);
        }
    }
    // callback impls
    @Override
    public final void onViewClick(int sourceId, android.view.View callbackArg_0) {
        // localize variables for thread safety
        switch(sourceId) {
            // Case ids match those given to ClickCallback in the constructor, and case 1 comes
            // from videoLabel.
            case 1: {
                // activity != null
                boolean activityJavaLangObjectNull = false;
                // activity
                ExportChatHistoryActivity activity = mActivity;



                // The activity is read at click time, so a click before setActivity, or after it
                // is set to null, does nothing.
                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {




                    activity.showDatePicker(true);
                }
                break;
            }
            // Case 2 comes from hintLabel and passes false, where videoLabel's case passes true.
            case 2: {
                // activity != null
                boolean activityJavaLangObjectNull = false;
                // activity
                ExportChatHistoryActivity activity = mActivity;



                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {




                    activity.showDatePicker(false);
                }
                break;
            }
            // Case 3 comes from textLabel and starts the export only when exportOptions is set;
            // otherwise the click is ignored.
            case 3: {
                // options != null
                boolean optionsJavaLangObjectNull = false;
                // options
                ExportChatViewModel options = mExportOptions;



                optionsJavaLangObjectNull = (options) != (null);
                if (optionsJavaLangObjectNull) {




                    options.startExport();
                }
                break;
            }
        }
    }

    @Override
    public boolean hasPendingBindings() {
        // Stays true while any dirty bit remains, that is, until executeBindings consumes them. It
        // is true right after construction because of invalidateAll.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Assigns rather than ORs because 0x40 alone reaches every branch, since each mask
            // includes it.
            mDirtyFlags = 0x40L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Unknown ids return false, telling the caller that the variable does not belong to this
        // layout.
        boolean variableSet = true;
        // 58: variable id of activity, 62: variable id of exportOptions
        if (58 == variableId) {
            setActivity((ExportChatHistoryActivity) variable);
        }
        else if (62 == variableId) {
            setExportOptions((ExportChatViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setActivity(@Nullable ExportChatHistoryActivity Activity) {

        this.mActivity = Activity;
        synchronized(this) {
            // No branch in executeBindings tests 0x2, so this pass updates no view. The new
            // activity takes effect at the next click.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(58);
        super.requestRebind();
    }
    @Override
    public void setExportOptions(@Nullable ExportChatViewModel ExportOptions) {
        this.mExportOptions = ExportOptions;
        synchronized(this) {
            // 0x4 is part of every read mask, so a new view model refreshes all views and moves
            // the observer to its config.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(62);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only slot 0, the config, is ever registered, so any other slot returns false.
        switch (localFieldId) {
            case 0 :
                return onOptionsFieldChange((ExportConfig) object, fieldId);
        }
        return false;
    }


    private boolean onOptionsFieldChange(ExportConfig OptionsConfig, int fieldId) {
        // field id 0 means all properties changed
        if (fieldId == 0) {
            // A whole-object change sets 0x1, which every read mask includes, so all config-driven
            // views refresh.
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 31) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == 53) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == 22) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        // Other field ids leave the flags untouched and return false, so no rebind is requested
        // for them.
        return false;
    }
}
