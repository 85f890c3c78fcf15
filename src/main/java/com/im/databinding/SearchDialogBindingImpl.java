/*
 * Implements SearchDialogBinding for the search_dialog layout. It finds the two RecyclerViews by
 * id, tracks a dirty flag and accepts the three variables by id. The setters only store their
 * values and neither set flags nor request a rebind, and executeBindings only clears the flags.
 * None of the variables is pushed into a view by this class. No observable slots are registered,
 * so onFieldChange reports no change for any slot.
 */
package com.im.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.search.SearchPlaceholder;

public class SearchDialogBindingImpl extends SearchDialogBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Maps the two RecyclerView ids to binding indexes 1 and 2; index 0 becomes rootLayout.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.rv_sd_top, 1);
        sViewsWithIds.put(R.id.rv_sd_recent, 2);
    }
    @NonNull
    private final LinearLayout rootLayout;
    /**
     * -1 keeps the binding pending until invalidateAll sets it to 8.
     */
    private long mDirtyFlags = -1L;

    public SearchDialogBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, includes, sViewsWithIds));
    }
    private SearchDialogBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Index 2, rv_sd_recent, becomes recentRecycler, and index 1, rv_sd_top, becomes
        // topRecycler. The 0 means no observable slots.
        super(bindingComponent, root, 0
            , (RecyclerView) bindings[2]
            , (RecyclerView) bindings[1]
            );
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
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
            // 8 is the only bit this class sets, and executeBindings clears it.
            mDirtyFlags = 8L;
        }
        requestRebind();
    }
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Ids 32, 12 and 10 map to search, clear and cancel. Any other id returns false, and a
        // value of the wrong type throws ClassCastException in the cast.
        if (32 == variableId) {
            setSearch((SearchPlaceholder) variable);
        }
        else if (12 == variableId) {
            setClear((View.OnClickListener) variable);
        }
        else if (10 == variableId) {
            setCancel((View.OnClickListener) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setSearch(@Nullable SearchPlaceholder Search) {
        // Only stores the value. Unlike setListener in the length limit binding, it sets no flag
        // and requests no rebind.
        this.search = Search;
    }
    @Override
    public void setCancel(@Nullable View.OnClickListener Cancel) {
        this.cancelListener = Cancel;
    }
    @Override
    public void setClear(@Nullable View.OnClickListener Clear) {
        this.clearListener = Clear;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clearing the flags is all a pass does, so hasPendingBindings turns false after the
            // first pass.
            mDirtyFlags = 0;
        }
    }
}
