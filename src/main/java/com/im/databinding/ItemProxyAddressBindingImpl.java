/*
 * Binds one proxy list row to a ProxyAddressBean. Setting the address marks bit 0x1, and the next
 * executeBindings pass writes the IP into portText and a colon-prefixed port into typeText. The
 * remaining views are passed to the parent with no data bound to them. A full rebind uses bit 0x2,
 * and dirty bits are copied and cleared under the object's lock.
 */
package com.im.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.zenlenix.database.ProxyAddressBean;
import com.im.R;
import com.im.common.view.tintview.TintImageView;
import com.im.common.view.tintview.TintTextView;
import com.im.setting.adapter.ListSlidMenuItem;

public class ItemProxyAddressBindingImpl extends ProxyListItemBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Lists views with ids but no expressions, filling slots 3 to 7 of the 8-slot array; the root
     * and the two bound text views sit in slots 0 to 2.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.content, 3);
        sViewsWithIds.put(R.id.selectIcon, 4);
        sViewsWithIds.put(com.dorlalor.im.R.id.describe, 5);
        sViewsWithIds.put(R.id.info, 6);
        sViewsWithIds.put(com.dorlalor.im.R.id.delete, 7);
    }
    // variables
    private long mDirtyFlags = -1L;

    public ItemProxyAddressBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private ItemProxyAddressBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 means no observable fields; each index must match the slot mapBindings assigned.
        super(bindingComponent, root, 0
            , (ConstraintLayout) bindings[3]
            , (TextView) bindings[7]
            , (TintTextView) bindings[5]
            , (TintImageView) bindings[6]
            , (TextView) bindings[1]
            , (TextView) bindings[2]
            , (TintImageView) bindings[4]
            , (ListSlidMenuItem) bindings[0]
            );
        this.portText.setTag(null);
        this.typeText.setTag(null);
        this.slideMenuItem.setTag(null);
        setRootTag(root);
        // The first pass runs with 0x2, so both texts are set even before any address is given.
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
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ProxyAddressBean proxyAddress = mProxyAddress;
        String proxyAddressGetProxyIp = null;
        String proxyAddressGetProxyIpProxyAddressGetProxyPort;

        // 0x3 means the address changed or a full rebind is due.
        if ((dirtyFlags & 0x3L) != 0) {

                int proxyAddressGetProxyPort;
                if (proxyAddress != null) {
                        proxyAddressGetProxyIp = proxyAddress.getProxyIp();
                        proxyAddressGetProxyPort = proxyAddress.getProxyPort();
                }
                else {
                        proxyAddressGetProxyPort = 0;
                }

                // A null address leaves the IP null and the port 0, giving ":0"; a port of 8080
                // gives ":8080".
                proxyAddressGetProxyIpProxyAddressGetProxyPort = ":" + proxyAddressGetProxyPort;
        }
        else {
                proxyAddressGetProxyIpProxyAddressGetProxyPort = null;
        }
        if ((dirtyFlags & 0x3L) != 0) {
            // portText receives the IP string and typeText receives the ":port" string.
            TextViewBindingAdapter.setText(this.portText, proxyAddressGetProxyIp);
            TextViewBindingAdapter.setText(this.typeText, proxyAddressGetProxyIpProxyAddressGetProxyPort);
        }
    }
    @Override
    public void setProxyAddress(@Nullable ProxyAddressBean ProxyAddress) {
        // Only the reference is stored and the bean is not observed, so later edits inside the
        // same bean show only after another setProxyAddress or a rebind.
        this.mProxyAddress = ProxyAddress;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(39);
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
        // Replaces all bits with 0x2, which the 0x3 mask includes.
        synchronized(this) {
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Only id 39 is handled, the same id setProxyAddress notifies with; others return false.
        boolean variableSet = true;
        if (39 == variableId) {
            setProxyAddress((ProxyAddressBean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

}
