/*
 * Concrete binding for archvie_setting_layout that pushes the checked flag and the checked-change
 * listener onto the three checkable rows. Each setter stores its value, sets its own dirty bit
 * under the lock and requests a rebind. executeBindings then applies only the parts whose bit, or
 * the init bit, is set. The binding registers no observable fields, so only the two setters or
 * invalidateAll lead to a rebind.
 */
package com.im.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.im.R;

public class ArchiveSettingMuteBinding extends ArchiveSettingBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    private final LinearLayout rootLayout;
    // 0x1: checked, 0x2: checked change listener, 0x4: initial bind.
    private long dirtyFlags = -1L;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Id-only views and their slots in the bindings array. This table lets the constructor put
        // chats_from_folder in groupTop, mute_group in groupMiddle and un_mute_chat in
        // groupBottom.
        sViewsWithIds.put(R.id.scroll_view, 4);
        sViewsWithIds.put(R.id.un_mute_chat, 5);
        sViewsWithIds.put(R.id.mute_group, 6);
        sViewsWithIds.put(R.id.chats_from_folder, 7);
    }

    public ArchiveSettingMuteBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View view) {
        // Eight slots: the root at 0, the three tagged checkable rows at 1 to 3, and the four
        // id-only views at 4 to 7.
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 8,
                sIncludes, sViewsWithIds));
    }

    private ArchiveSettingMuteBinding(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        // Zero observable slots. Slot 3 fills checkableTop, slot 2 checkableMiddle and slot 1
        // checkableBottom.
        super(bindingComponent, view, 0
                , (com.im.setting.appearance.widget.SettingGroup) bindings[7]
                , (com.im.setting.appearance.widget.SettingCheckable) bindings[3]
                , (com.im.setting.appearance.widget.SettingGroup) bindings[6]
                , (com.im.setting.appearance.widget.SettingCheckable) bindings[2]
                , (android.widget.ScrollView) bindings[4]
                , (com.im.setting.appearance.widget.SettingGroup) bindings[5]
                , (com.im.setting.appearance.widget.SettingCheckable) bindings[1]
        );
        this.checkableTop.setTag(null);
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.checkableMiddle.setTag(null);
        this.checkableBottom.setTag(null);
        setRootTag(view);
        // Sets the dirty bits to the init bit 0x4 alone, which both masks in executeBindings
        // include, so the first pass applies both the flag and the listener.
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
            this.dirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so no slot ever leads to a rebind.
        switch(localFieldId) {
            default:
                return false;
        }
    }


    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Snapshot and clear under the lock; setter calls made during the pass set bits for
            // the next one.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        java.lang.Boolean checked = this.mChecked;
        com.im.setting.appearance.widget.SettingCheckable.CheckedChangeListener checkedChangeListener = this.mCheckedChangeListener;
        boolean checkedGet = false;
        if ((dirtyFlags & 0x5L) != 0) {
            // A null flag unboxes to false, so the rows are bound with false until a value is set.
            checkedGet = ViewDataBinding.safeUnbox(checked);
        }

        if ((dirtyFlags & 0x5L) != 0) {
            // Mask 0x5 covers checked or init. For example, setChecked(true) leaves 0x1 dirty, and
            // all three rows get true from the same value.
            com.im.setting.appearance.widget.BindingAdapters.setLoading(this.checkableTop, checkedGet);
            com.im.setting.appearance.widget.BindingAdapters.setLoading(this.checkableMiddle, checkedGet);
            com.im.setting.appearance.widget.BindingAdapters.setLoading(this.checkableBottom, checkedGet);
        }
        if ((dirtyFlags & 0x6L) != 0) {
            // Mask 0x6 covers listener or init. The same listener, or null, goes to all three
            // rows, with null as the adapter's third argument.
            com.im.setting.appearance.widget.BindingAdapters.setCheckedListener(this.checkableTop, checkedChangeListener, null);
            com.im.setting.appearance.widget.BindingAdapters.setCheckedListener(this.checkableMiddle, checkedChangeListener, null);
            com.im.setting.appearance.widget.BindingAdapters.setCheckedListener(this.checkableBottom, checkedChangeListener, null);
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // 30 and 11 are the ids the two setters pass to notifyPropertyChanged; an unknown id
        // returns false.
        if (30 == variableId) {
            setChecked((java.lang.Boolean) variable);
        }
        else if (11 == variableId) {
            setCheckedChangeListener((com.im.setting.appearance.widget.SettingCheckable.CheckedChangeListener) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setChecked(@Nullable java.lang.Boolean Checked) {
        // The value is stored before the bit is set, so the scheduled pass reads the new value.
        this.mChecked = Checked;
        synchronized (this) {
            this.dirtyFlags = (this.dirtyFlags | 0x1L);
        }
        notifyPropertyChanged(30);
        super.requestRebind();
    }
    @Override
    public void setCheckedChangeListener(@Nullable com.im.setting.appearance.widget.SettingCheckable.CheckedChangeListener CheckedChangeListener) {
        this.mCheckedChangeListener = CheckedChangeListener;
        synchronized (this) {
            this.dirtyFlags = (this.dirtyFlags | 0x2L);
        }
        notifyPropertyChanged(11);
        super.requestRebind();
    }


}
