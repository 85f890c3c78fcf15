/*
 * Turns five variables into view state for the label list screen. Each setter records a bit in
 * mDirtyFlags and requests a rebind, and executeBindings later drains those bits and recomputes
 * only the view properties whose inputs changed. The edit button and the removal text view route
 * clicks through ClickCallback into onViewClick, which forwards them to the bound
 * LabelListActivity. Visibility rules combine edit mode, search state and select-all, while the
 * removal text's label and enabled state follow the selected count. Dirty bits are read and
 * cleared under the object's lock, so a bit set during a pass is kept for the next one.
 */
package com.im.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.im.R;
import com.im.chat.label.ui.LabelListActivity;
import com.im.common.ktx.DebounceClickBindings;
import com.im.common.view.BoldTextView;
import com.im.common.view.tintview.TintTextView;
import com.im.contact.utils.ProfileBindingAdapters;
import com.im.contact.view.DelEditText;
import com.im.generated.callback.ClickCallback;

public class ActivityLabelListBindingImpl extends ActivityLabelListBinding implements ClickCallback.ClickHandler {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Lists views that have ids but no expressions; each gets a fixed slot from 5 to 9 in the
     * array built by mapBindings, after the tagged views in slots 0 to 4.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.searchLayoutContainer, 5);
        sViewsWithIds.put(com.dorlalor.im.R.id.search_layout, 6);
        sViewsWithIds.put(butterknife.R.id.icon, 7);
        sViewsWithIds.put(R.id.hint1, 8);
        sViewsWithIds.put(R.id.hint2, 9);
    }
    // variables
    private long mDirtyFlags = -1L;
    // views
    @NonNull
    private final LinearLayout mboundView0;
    /**
     * mboundView2 is the removal text view: it shows the plural label, is enabled only for a
     * positive count and sends its clicks to batchDelete.
     */
    @NonNull
    private final TextView mboundView2;
    // listeners
    @Nullable
    private final View.OnClickListener mCallback2;
    /**
     * mCallback1 serves the edit button with id 1 and mCallback2 serves mboundView2 with id 2;
     * onViewClick switches on those ids.
     */
    @Nullable
    private final View.OnClickListener mCallback1;

    public ActivityLabelListBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private ActivityLabelListBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each index must match the slot that mapBindings assigned, or the cast fails or the wrong
        // view is bound; the 0 means no observable fields are tracked.
        super(bindingComponent, root, 0
            , (TintTextView) bindings[2]
            , (Group) bindings[3]
            , (BoldTextView) bindings[8]
            , (TextView) bindings[9]
            , (ImageView) bindings[7]
            , (RecyclerView) bindings[1]
            , (DelEditText) bindings[6]
            , (AppBarLayout) bindings[5]
            );
        this.editButton.setTag(null);
        this.tagGroup.setTag(null);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView2 = (TextView) bindings[4];
        this.mboundView2.setTag(null);
        this.listView.setTag(null);
        setRootTag(root);
        // listeners
        mCallback2 = new ClickCallback(this, 2);
        mCallback1 = new ClickCallback(this, 1);
        // Sets the full-rebind bit 0x20 so the first pass applies every binding, including the
        // click listeners, which are attached only in that case.
        invalidateAll();
    }
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // dirty flag
        long dirtyFlags = 0;
        // Copy and clear happen together under the lock, so bits that setters add after this point
        // survive for the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Bits: 0x1 activity, 0x2 selected count, 0x4 searching, 0x8 edit mode, 0x10 select all,
        // 0x20 full rebind. During the pass, 0x40/0x80 and 0x100/0x200 are added to record which
        // branch of searching and of edit mode was taken.
        Integer selectedCount = mSelectedCount;
        Boolean isSearching = mIsSearching;
        Boolean isEditMode = mIsEditMode;
        Boolean isSelectAll = mIsSelectAll;
        boolean editButtonGone = false;
        String androidViewViewResourcesGetQuantityString;
        boolean androidxDatabindingViewDatabindingUnboxIntSelectedCountGreaterThan0;

        // 0x22 means the count changed or a full rebind is due. A null count unboxes to 0, so the
        // plural uses quantity 0 and the view is disabled. With 3, the plural for 3 is chosen,
        // formatted with 3, and the view is enabled.
        if ((dirtyFlags & 0x22L) != 0) {

                this.mboundView2.getResources().getQuantityString(R.plurals.tags_remove, ViewDataBinding.safeUnbox(selectedCount), selectedCount);
                androidViewViewResourcesGetQuantityString = this.mboundView2.getResources().getQuantityString(R.plurals.tags_remove, ViewDataBinding.safeUnbox(selectedCount), selectedCount);
                androidxDatabindingViewDatabindingUnboxIntSelectedCountGreaterThan0 = ViewDataBinding.safeUnbox(selectedCount) > 0;
        }
        else {
                androidViewViewResourcesGetQuantityString = null;
                androidxDatabindingViewDatabindingUnboxIntSelectedCountGreaterThan0 = false;
        }

        boolean notSearching;
        // 0x2c covers searching, edit mode and a full rebind, the inputs of removeButtonGone.
        // Setting 0x40 when searching records that editMode is still needed for that view.
        if ((dirtyFlags & 0x2cL) != 0) {
                notSearching = !ViewDataBinding.safeUnbox(isSearching);
                if ((dirtyFlags & 0x2cL) != 0) {
                    if (notSearching) {
                            dirtyFlags |= 0x80L;
                    }
                    else {
                            dirtyFlags |= 0x40L;
                    }
                }
        }
        else {
                notSearching = false;
        }

        boolean editMode;
        boolean notEditMode;
        boolean tagGroupGone;
        // 0x38 covers edit mode, select all and a full rebind, the inputs of the edit button.
        // 0x100 is set in edit mode so that select-all gets read. tagGroupGone is derived only
        // when edit mode itself changed or a full rebind is due (0x28).
        if ((dirtyFlags & 0x38L) != 0) {
                editMode = ViewDataBinding.safeUnbox(isEditMode);
                notEditMode = !editMode;
                if ((dirtyFlags & 0x38L) != 0) {
                    if (notEditMode) {
                            dirtyFlags |= 0x200L;
                    }
                    else {
                            dirtyFlags |= 0x100L;
                    }
                }
                tagGroupGone = (dirtyFlags & 0x28L) != 0 ? ViewDataBinding.safeUnbox(notEditMode) : false;
        }
        else {
                tagGroupGone = false;
                editMode = false;
                notEditMode = false;
        }

        // If only searching changed, the edit-mode block was skipped and editMode is still false;
        // reading it here keeps removeButtonGone correct while searching.
        if ((dirtyFlags & 0x40L) != 0) {
            editMode = ViewDataBinding.safeUnbox(isEditMode);
        }

        boolean notSelectAll = (dirtyFlags & 0x100L) != 0 ? !ViewDataBinding.safeUnbox(isSelectAll) : false;
        // the remove button is hidden while not searching or while in edit mode
        boolean removeButtonGone = (dirtyFlags & 0x2cL) != 0 ? (notSearching ? true : editMode) : false;
        // Example: edit mode true with select all false sets 0x100, so notSelectAll is true and
        // the edit button is gone. With edit mode false the button is gone whatever select all
        // holds.
        if ((dirtyFlags & 0x38L) != 0) {
            editButtonGone = notEditMode ? true : notSelectAll;
        }

        // Listeners are attached only on a full rebind; the callbacks read mLabelListActivity at
        // click time, so a new activity needs no listener rebinding.
        if ((dirtyFlags & 0x20L) != 0) {
            DebounceClickBindings.bindDebounceClick(this.editButton, mCallback1);
            DebounceClickBindings.bindDebounceClick(this.mboundView2, mCallback2);
        }
        if ((dirtyFlags & 0x38L) != 0) {
            ProfileBindingAdapters.bindGoneIfTrue(this.editButton, editButtonGone);
        }
        // In edit mode the tag group shows and the list is gone; outside edit mode it is the other
        // way round.
        if ((dirtyFlags & 0x28L) != 0) {
            ProfileBindingAdapters.bindGoneIfTrue(this.tagGroup, tagGroupGone);
            ProfileBindingAdapters.bindGoneIfTrue(this.listView, editMode);
        }
        if ((dirtyFlags & 0x22L) != 0) {
            this.mboundView2.setEnabled(androidxDatabindingViewDatabindingUnboxIntSelectedCountGreaterThan0);
            TextViewBindingAdapter.setText(this.mboundView2, androidViewViewResourcesGetQuantityString);
        }
        if ((dirtyFlags & 0x2cL) != 0) {
            ProfileBindingAdapters.bindGoneIfTrue(this.mboundView2, removeButtonGone);
        }
    }
    // callback impls
    @Override
    public final void onViewClick(int sourceId , View callbackArg_0) {
        switch (sourceId) {
            case 1: {
                // With no activity set, the click is dropped.
                LabelListActivity labelListActivity = mLabelListActivity;
                boolean labelListActivityJavaLangObjectNull = (labelListActivity) != (null);
                if (labelListActivityJavaLangObjectNull) {
                    labelListActivity.launchAddLabel();
                }
                break;
            }
            case 2: {
                LabelListActivity labelListActivity = mLabelListActivity;
                boolean labelListActivityJavaLangObjectNull = (labelListActivity) != (null);
                if (labelListActivityJavaLangObjectNull) {
                    labelListActivity.batchDelete();
                }
                break;
            }
        }
    }
    /**
     * Each setter stores the value, ORs in its own bit, notifies with the variable's id and
     * schedules a rebind; bits accumulate until executeBindings clears them.
     */
    @Override
    public void setSelectAll(@Nullable Boolean SelectAll) {
        this.mIsSelectAll = SelectAll;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(9);
        super.requestRebind();
    }
    @Override
    public void setSearching(@Nullable Boolean Searching) {
        this.mIsSearching = Searching;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(19);
        super.requestRebind();
    }
    @Override
    public void setEditMode(@Nullable Boolean EditMode) {
        this.mIsEditMode = EditMode;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(20);
        super.requestRebind();
    }
    @Override
    public void setLabelListActivity(@Nullable LabelListActivity LabelListActivity) {
        this.mLabelListActivity = LabelListActivity;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(32);
        super.requestRebind();
    }
    @Override
    public void setSelectedCount(@Nullable Integer SelectedCount) {
        this.mSelectedCount = SelectedCount;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(45);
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
        synchronized(this) {
            mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        if (32 == variableId) {
            setLabelListActivity((LabelListActivity) variable);
        }
        else if (45 == variableId) {
            setSelectedCount((Integer) variable);
        }
        else if (19 == variableId) {
            setSearching((Boolean) variable);
        }
        else if (20 == variableId) {
            setEditMode((Boolean) variable);
        }
        else if (9 == variableId) {
            setSelectAll((Boolean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

}
