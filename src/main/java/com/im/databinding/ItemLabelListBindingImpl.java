/*
 * Keeps a label-list row's views in step with its five inputs by using a bit mask of pending
 * changes. Each setter stores its value, ORs in its own bit under the object lock, sends a
 * property-change notice and requests a rebind. executeBindings later takes and clears the mask
 * and updates only the views whose input bit, or the full-refresh bit 0x20, is set. Null inputs go
 * through safeUnbox, so a null selectable or checked counts as false and a null count counts as
 * zero. No observable fields are registered, so changes arrive only through the setters.
 */
package com.im.databinding;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ImageViewBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.im.R;
import com.im.contact.utils.ProfileBindingAdapters;

public class ItemLabelListBindingImpl extends ItemLabelListBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Views that have ids but no binding expressions are found by id and placed at these
        // indices of the bindings array: the Flow at 6 and the divider at 7.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tagNameFlow, 6);
        sViewsWithIds.put(com.dorlalor.im.R.id.line, 7);
    }

    public ItemLabelListBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks root and fills an eight-slot array, one slot per referenced view,
        // indexed as the private constructor reads it.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private ItemLabelListBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.im.common.view.tintview.TintImageView) bindings[1]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.widget.TextView) bindings[4]
            , (com.im.common.view.EmojiAppCompatTextView) bindings[5]
            , (android.widget.ImageView) bindings[2]
            , (android.view.View) bindings[7]
            , (com.im.common.view.EmojiAppCompatTextView) bindings[3]
            , (androidx.constraintlayout.helper.widget.Flow) bindings[6]
            );
        this.tagIcon.setTag(null);
        this.tagLayout.setTag(null);
        this.tagNameText.setTag(null);
        this.tagCountText.setTag(null);
        this.checkboxIcon.setTag(null);
        this.tagDescText.setTag(null);
        setRootTag(root);
        // Forces a full first pass, so every view is filled even if no setter is ever called.
        invalidateAll();
    }

    /**
     * Starts with every bit set, so a pass that runs before invalidateAll still takes every
     * branch. The bits are 0x1 selectable, 0x2 tag name, 0x4 count, 0x8 tag description, 0x10
     * checked and 0x20 full refresh.
     */
    private long mDirtyFlags = -1;
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and zeroing the mask in one locked step means a setter that runs during the pass
        // sets its bit for the next pass instead of having it wiped.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Boolean selectable = mSelectable;
        java.lang.String tagName = mTagName;
        java.lang.Integer count = mCount;
        java.lang.String tagDesc = mTagDesc;
        java.lang.Boolean checked = mChecked;
        boolean countIsZero = false;
        boolean notSelectable = false;
        java.lang.String tagCountTextAndroidStringTagDialogCountCount = null;
        Drawable checkboxDrawable = null;

        // Each mask pairs one input bit with 0x20: 0x21 is selectable, 0x24 count, 0x30 checked,
        // 0x22 tag name and 0x28 tag description. For example, calling only setCount sets 0x4, and
        // 0x4 matches only 0x24, so only the count-derived values and views are recomputed.
        if ((dirtyFlags & 0x21L) != 0) {
                // A null or false selectable gives true here, and that hides both icons below.
                notSelectable = ViewDataBinding.safeUnbox(!ViewDataBinding.safeUnbox(selectable));
        }
        if ((dirtyFlags & 0x24L) != 0) {
                // A null count unboxes to 0, so the count view is hidden both for zero and for no
                // value.
                int countValue = ViewDataBinding.safeUnbox(count);
                tagCountTextAndroidStringTagDialogCountCount = tagNameText.getResources().getString(R.string.nt_tag_dialog_count, count);
                countIsZero = countValue == 0;
        }
        long checkedDirtyFlags = dirtyFlags & 0x30L;
        if (checkedDirtyFlags != 0) {
                // A null checked unboxes to false and selects the unchecked drawable.
                boolean isChecked = ViewDataBinding.safeUnbox(checked);
            if (checkedDirtyFlags != 0) {
                dirtyFlags |= isChecked ? 0x80L : 0x40L;
            }
                Context context;
                int drawableRes;
                if (isChecked) {
                    context = tagIcon.getContext();
                    drawableRes = R.drawable.im_contact_checkbox_checked_green;
                } else {
                    context = tagIcon.getContext();
                    drawableRes = R.drawable.im_contact_checkbox_unchecked;
                }
                checkboxDrawable = androidx.appcompat.content.res.AppCompatResources.getDrawable(context, drawableRes);
        }
        if ((dirtyFlags & 0x30L) != 0) {

            ImageViewBindingAdapter.setImageDrawable(this.tagIcon, checkboxDrawable);
        }
        if ((dirtyFlags & 0x21L) != 0) {

            // Both icons receive the same flag, so their visibility always matches.
            ProfileBindingAdapters.bindGoneIfTrue(this.tagIcon, notSelectable);
            ProfileBindingAdapters.bindGoneIfTrue(this.checkboxIcon, notSelectable);
        }
        if ((dirtyFlags & 0x24L) != 0) {

            TextViewBindingAdapter.setText(this.tagNameText, tagCountTextAndroidStringTagDialogCountCount);
            ProfileBindingAdapters.bindGoneIfTrue(this.tagCountText, countIsZero);
        }
        if ((dirtyFlags & 0x22L) != 0) {

            TextViewBindingAdapter.setText(this.tagCountText, tagName);
        }
        if ((dirtyFlags & 0x28L) != 0) {

            TextViewBindingAdapter.setText(this.tagDescText, tagDesc);
        }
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
    public void invalidateAll() {
        synchronized(this) {
            // 0x20 is part of every mask in executeBindings, so this single bit refreshes every
            // view.
            mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The constructor passes a local field count of 0, so no observable is ever registered and
        // there is nothing to react to.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // These ids are the same values each setter passes to notifyPropertyChanged. An unknown id
        // returns false and changes nothing, and a value of the wrong type throws
        // ClassCastException at the cast.
        if (19 == variableId) {
            setSelectable((java.lang.Boolean) variable);
        }
        else if (18 == variableId) {
            setTagName((java.lang.String) variable);
        }
        else if (17 == variableId) {
            setCount((java.lang.Integer) variable);
        }
        else if (56 == variableId) {
            setTagDesc((java.lang.String) variable);
        }
        else if (46 == variableId) {
            setChecked((java.lang.Boolean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setCount(@Nullable java.lang.Integer Count) {
        this.mCount = Count;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(17);
        super.requestRebind();
    }
    @Override
    public void setTagName(@Nullable java.lang.String TagName) {
        this.mTagName = TagName;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(18);
        super.requestRebind();
    }
    @Override
    public void setSelectable(@Nullable java.lang.Boolean Selectable) {
        this.mSelectable = Selectable;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(19);
        super.requestRebind();
    }
    @Override
    public void setChecked(@Nullable java.lang.Boolean Checked) {
        this.mChecked = Checked;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(46);
        super.requestRebind();
    }
    @Override
    public void setTagDesc(@Nullable java.lang.String TagDesc) {
        this.mTagDesc = TagDesc;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(56);
        super.requestRebind();
    }
}
