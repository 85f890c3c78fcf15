/*
 * Concrete binding for the paper key step layout, which takes its content from an array of root
 * views rather than a single root. Because sViewsWithIds is null, all eight views are found
 * through the binding tags they carry; their tags are then cleared, and the first root becomes the
 * binding's root. There are no variables or observed fields, so executeBindings only clears the
 * single dirty bit that invalidateAll sets.
 */
package com.im.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.im.common.view.tintview.TintSelectImageView;
import com.im.common.view.tintview.TintSelectTextView;

public class PaperKeyStepViewBindingImpl extends PaperKeyStepViewBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;

    private long mDirtyFlags = -1L;

    /**
     * Eight slots, one per tagged view; there is no root slot, so root[0] is used as the root.
     */
    public PaperKeyStepViewBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View[] roots) {
        this(bindingComponent, roots, ViewDataBinding.mapBindings(bindingComponent, roots, 8, sIncludes, sViewsWithIds));
    }

    private PaperKeyStepViewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View[] root, Object[] bindings) {
        // The array holds the three texts first, then the two icons, the body action, the footer
        // text and the footer action, so the indices jump as they map to parameters.
        super(bindingComponent, root[0], 0
                , (TextView) bindings[0]
                , (TintSelectImageView) bindings[3]
                , (TextView) bindings[1]
                , (TintSelectImageView) bindings[4]
                , (TextView) bindings[2]
                , (TintSelectTextView) bindings[5]
                , (TextView) bindings[6]
                , (TintSelectTextView) bindings[7]
        );
        this.titleText.setTag(null);
        this.titleIcon.setTag(null);
        this.subtitleText.setTag(null);
        this.subtitleIcon.setTag(null);
        this.bodyText.setTag(null);
        this.bodyAction.setTag(null);
        this.footerText.setTag(null);
        this.footerAction.setTag(null);
        // Tags every root with this binding, so a later lookup from any of them finds it.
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
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }
}
