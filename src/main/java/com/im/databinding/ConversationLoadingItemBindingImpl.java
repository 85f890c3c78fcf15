/*
 * Concrete binding for the conversation loading item: it finds six views by id, plus the root
 * ConstraintLayout, and hands them to the base class. The layout has no variables or observed
 * fields, so the dirty-flag cycle only meets the library's contract: invalidateAll sets one bit,
 * and executeBindings clears it without touching any view.
 */
package com.im.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.im.R;

public class ConversationLoadingItemBindingImpl extends ConversationLoadingItemBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // These ids fill slots 1 to 6 of the bindings array; slot 0 is the root.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.img_head, 1);
        sViewsWithIds.put(R.id.first_line, 2);
        sViewsWithIds.put(R.id.first_line_2, 3);
        sViewsWithIds.put(R.id.second_line, 4);
        sViewsWithIds.put(R.id.second_line_2, 5);
        sViewsWithIds.put(R.id.third_line, 6);
    }

    @NonNull
    private final ConstraintLayout mRootLayout;
    private long mDirtyFlags = -1L;

    public ConversationLoadingItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }

    private ConversationLoadingItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero observed fields; the array indices are reordered to match the base constructor's
        // parameters, for example slot 2 (first_line) becomes firstLine.
        super(bindingComponent, root, 0
                , (View) bindings[2]
                , (View) bindings[3]
                , (View) bindings[1]
                , (View) bindings[4]
                , (View) bindings[5]
                , (View) bindings[6]
        );
        this.mRootLayout = (ConstraintLayout) bindings[0];
        this.mRootLayout.setTag(null);
        // Records this binding on the root view so the library can return it from a later lookup.
        setRootTag(root);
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
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Always false, because nothing observable is ever registered.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }
}
