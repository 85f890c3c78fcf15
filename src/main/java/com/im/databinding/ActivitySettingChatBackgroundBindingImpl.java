/*
 * Connects a chat-background settings screen to its views. The activity object supplies a display
 * mode, a background drawable and a pattern-tab flag, and executeBindings pushes these into the
 * check box, image view and segmenter. Changes flow back through two inverse listeners, which
 * write the check box state and the segmenter's selected position into the activity. A
 * segment-selection callback is routed to onSegmentSelected. Setting the activity or calling
 * invalidateAll sets bits in mDirtyFlags and requests a rebind; executeBindings then reads and
 * clears those bits under the object's lock and applies only the groups they select.
 */
package com.im.databinding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentContainerView;

import com.im.R;
import com.im.common.widget.segment.SegmentView;
import com.im.common.widget.segment.Segmenter;
import com.im.generated.callback.SegmenterCallback;
import android.widget.LinearLayout;

public class ActivitySettingChatBackgroundBindingImpl extends ActivitySettingChatBackgroundBinding implements com.im.generated.callback.SegmenterCallback.SegmenterHandler {

    /**
     * Null because the layout includes no other binding layouts.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps view ids to slots in the array that mapBindings fills, for views reached only by id.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    /**
     * Root layout, taken from slot 0 of the bindings array.
     */
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    /**
     * Segment-selected listener built in the constructor around this object as its
     * SegmenterHandler, with source id 1; executeBindings attaches it to the segmenter.
     */
    @Nullable
    private final com.im.common.widget.segment.Segmenter.OnSegmentSelectedListener mboundView1;
    // inverse binding
    private androidx.databinding.InverseBindingListener checkedListener = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of activity.patternTabChecked
            boolean v = checkBox.isChecked();
            // activity
            com.im.setting.appearance.ui.SettingChatBackgroundActivity2 activity = mActivity;
            // activity != null
            boolean activityJavaLangObjectNull = false;



            activityJavaLangObjectNull = (activity) != (null);
            // activity != null
            if (activityJavaLangObjectNull) {
                activity.setPatternChecked(v);
            }
        }
    };
    // inverse binding
    private androidx.databinding.InverseBindingListener segmentListener = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of activity.backgroundTab
            int v = com.im.common.widget.segment.Segmenter.readSelectedPosition(segmenter);
            // activity
            com.im.setting.appearance.ui.SettingChatBackgroundActivity2 activity = mActivity;
            // activity != null
            boolean activityJavaLangObjectNull = false;



            activityJavaLangObjectNull = (activity) != (null);
            // activity != null
            if (activityJavaLangObjectNull) {
                activity.setBackgroundTab(v);
            }
        }
    };
    /**
     * Bit 0x1 means the activity changed and bit 0x2 means full invalidation. The initial -1L is
     * replaced by 0x2 when the constructor calls invalidateAll.
     */
    private long mDirtyFlags = -1L;

    static {
        sIncludes = null;
        // Views with ids but no expressions get fixed slots 4 to 9, which the constructor casts to
        // their view types.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.toolBar, 4);
        sViewsWithIds.put(R.id.previewContainer, 5);
        sViewsWithIds.put(R.id.controller, 6);
        sViewsWithIds.put(R.id.rbColor, 7);
        sViewsWithIds.put(R.id.rbPicture, 8);
        sViewsWithIds.put(R.id.modifierFragmentContainer, 9);
    }

    public ActivitySettingChatBackgroundBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 10 is the array size, covering slots 0 to 9.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }

    private ActivitySettingChatBackgroundBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots are passed in the base constructor's parameter order; the 0 means no observable
        // local fields, which matches onFieldChange always returning false.
        super(bindingComponent, root, 0, (CheckBox) bindings[2], (ImageView) bindings[1], (LinearLayout) bindings[6],
                (FragmentContainerView) bindings[9], (View) bindings[5], (SegmentView) bindings[7], (SegmentView) bindings[8],
                (Segmenter) bindings[3], (View) bindings[4]);
        // Each bound view's tag is reset to null once mapBindings has located it.
        this.checkBox.setTag(null);
        this.imageView.setTag(null);
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.segmenter.setTag(null);
        setRootTag(root);
        // segment selection callback with source id 1
        mboundView1 = new SegmenterCallback(this, 1);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        // Flags are copied and cleared under the lock, so bits set while the pass runs schedule a
        // fresh pass instead of being lost.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.im.common.widget.segment.Segmenter.OnSegmentSelectedListener callbackArg_0 = mboundView1;

        // The 0x3 mask matches both setActivity (0x1) and invalidateAll (0x2). With a null
        // activity the defaults are mode 0, drawable null and unchecked.
        if ((dirtyFlags & 0x3L) != 0) {

                // read activity.displayMode
                int activityDisplayMode = 0;
                // read activity.backgroundDrawable
                com.im.setting.appearance.widget.ChatBackgroundDrawable activityBackgroundDrawable = null;
                // read activity.patternTabChecked
                boolean activityPatternTabChecked = false;
                // read activity.displayMode == 1
                boolean activityDisplayModeEquals1 = false;
                // activity
                com.im.setting.appearance.ui.SettingChatBackgroundActivity2 activity = mActivity;
                // activity != null
                boolean activityJavaLangObjectNull = false;



                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {


                    activityDisplayMode = activity.getDisplayMode();
                    activityBackgroundDrawable = activity.getBackgroundDrawable();
                    activityPatternTabChecked = activity.isPatternTabChecked();
                }


                // Example: display mode 1 gives true, which is passed to bindGoneIfTrue for the
                // check box; modes 0 or 2 give false.
                activityDisplayModeEquals1 = (activityDisplayMode) == (1);


                if ((dirtyFlags & 0x3L) != 0) {

                    androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.checkBox, activityPatternTabChecked);
                    com.im.contact.utils.ProfileBindingAdapters.bindGoneIfTrue(this.checkBox, activityDisplayModeEquals1);
                    androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.imageView, activityBackgroundDrawable);
                    com.im.common.widget.segment.Segmenter.bindSelectedPosition(this.segmenter, activityDisplayMode);
                }
        }
        // Listeners are attached only on bit 0x2 (invalidation), not on every setActivity, because
        // they read mActivity when they fire rather than when attached.
        if ((dirtyFlags & 0x2L) != 0) {

            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.checkBox, null, checkedListener);
            com.im.common.widget.segment.Segmenter.bindSegmentListeners(this.segmenter, callbackArg_0, segmentListener);
        }
    }

    /**
     * No observable fields are tracked, so there is never a field change to react to.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * 58 is the id setVariable maps to this variable; requestRebind schedules executeBindings to
     * apply bit 0x1.
     */
    @Override
    public void setActivity(@Nullable com.im.setting.appearance.ui.SettingChatBackgroundActivity2 Activity) {
        this.mActivity = Activity;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(58);
        super.requestRebind();
    }
    /**
     * A null item is ignored. Otherwise, whether the item's position equals 1 is passed to
     * setGoneAll for the check box: position 1 gives true and position 0 gives false.
     */
    @Override
    public final void onSegmentSelected(int position, @Nullable com.im.common.widget.segment.Segmenter.SegmentItem item) {
        // item.getPosition() == 1
        boolean itemGetPosition1 = false;
        // item
        com.im.common.widget.segment.Segmenter.SegmentItem item_ = item;
        // item != null
        boolean itemJavaLangObjectNull = false;



        itemJavaLangObjectNull = (item_) != (null);
        if (itemJavaLangObjectNull) {


            // read item.getPosition() == 1
            itemGetPosition1 = ((item_.getPosition()) == (1));

            com.im.common.ktx.ViewUtils.setGoneAll(itemGetPosition1, this.checkBox);
        }
    }

    /**
     * True while any dirty bit is still waiting for executeBindings.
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

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Assigns rather than ORs, so pending bits are replaced by 0x2, which both masks in
            // executeBindings match.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only id 58 is accepted; any other id returns false and changes nothing. A value of the
        // wrong type fails the cast.
        if (58 == variableId) {
            setActivity((com.im.setting.appearance.ui.SettingChatBackgroundActivity2) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }
}
