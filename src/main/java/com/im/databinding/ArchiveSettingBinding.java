/*
 * Declares the view references and the two bindable variables for archvie_setting_layout: three
 * setting groups, each paired with a checkable row, plus a scroll view. A checked flag and a
 * checked-change listener are held here and read through getters. Their setters are abstract; in
 * this document ArchiveSettingMuteBinding implements them and applies both values to all three
 * checkable rows. The static inflate and bind factories pass the layout id to ViewDataBinding and
 * cast what it builds.
 */
package com.im.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.im.R;

public abstract class ArchiveSettingBinding extends ViewDataBinding {

    /**
     * Boxed so it can be null before the first setChecked; ArchiveSettingMuteBinding unboxes null
     * as false.
     */
    @Bindable
    protected Boolean mChecked;
    
    /**
     * Listener that the concrete binding hands to every checkable row; it may be null.
     */
    @Bindable
    protected com.im.setting.appearance.widget.SettingCheckable.CheckedChangeListener mCheckedChangeListener;


    @NonNull
    public final com.im.setting.appearance.widget.SettingGroup groupTop;
    @NonNull
    public final com.im.setting.appearance.widget.SettingCheckable checkableTop;
    @NonNull
    public final com.im.setting.appearance.widget.SettingGroup groupMiddle;
    @NonNull
    public final com.im.setting.appearance.widget.SettingCheckable checkableMiddle;
    @NonNull
    public final android.widget.ScrollView scrollView;
    @NonNull
    public final com.im.setting.appearance.widget.SettingGroup groupBottom;
    @NonNull
    public final com.im.setting.appearance.widget.SettingCheckable checkableBottom;

    /**
     * Receives views already located in the inflated layout; the subclass decides which mapped
     * view fills each top, middle and bottom slot.
     */
    protected ArchiveSettingBinding(Object _bindingComponent, View _root, int _localFieldCount
        , com.im.setting.appearance.widget.SettingGroup groupTop
        , com.im.setting.appearance.widget.SettingCheckable checkableTop
        , com.im.setting.appearance.widget.SettingGroup groupMiddle
        , com.im.setting.appearance.widget.SettingCheckable checkableMiddle
        , android.widget.ScrollView scrollView
        , com.im.setting.appearance.widget.SettingGroup groupBottom
        , com.im.setting.appearance.widget.SettingCheckable checkableBottom
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.groupTop = groupTop;
        this.checkableTop = checkableTop;
        this.groupMiddle = groupMiddle;
        this.checkableMiddle = checkableMiddle;
        this.scrollView = scrollView;
        this.groupBottom = groupBottom;
        this.checkableBottom = checkableBottom;
    }


    /**
     * Inflates with the default binding component. As with LayoutInflater, attachToRoot decides
     * whether the new view is added to root.
     */
    @NonNull
    public static ArchiveSettingBinding inflate(@NonNull LayoutInflater inflater,
                                              @Nullable ViewGroup root,
                                              boolean attachToRoot) {
        return ArchiveSettingBinding.inflateWithParentAndComponent(inflater, root, attachToRoot,
                androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ArchiveSettingBinding inflateDefault(@NonNull LayoutInflater inflater) {
        return ArchiveSettingBinding.inflateNoParent(inflater,
                androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    
    /**
     * Passes no parent, so the root view gets no layout params from a container.
     */
    @Deprecated @NonNull
    public static ArchiveSettingBinding inflateNoParent(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return (ArchiveSettingBinding)ViewDataBinding.inflateInternal(inflater, R.layout.archvie_setting_layout, null, false,
                component)
        ;
    }

    /**
     * The cast holds because data binding maps this layout id to a subclass of this type.
     */
    @Deprecated @NonNull
    public static ArchiveSettingBinding inflateWithParentAndComponent(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
                                                           @Nullable Object component) {
        return (ArchiveSettingBinding)ViewDataBinding.inflateInternal(inflater,
                R.layout.archvie_setting_layout,
                root,
                attachToRoot,
                component);
    }
    
    /**
     * Binds a view already inflated from archvie_setting_layout, using the default component.
     */
    public static ArchiveSettingBinding bind(@NonNull View view) {
        return ArchiveSettingBinding.bindWithComponent(view,
                androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ArchiveSettingBinding bindWithComponent(@NonNull View view,
                                                          @Nullable Object component) {
        return (ArchiveSettingBinding)ViewDataBinding.bind(component, view, R.layout.archvie_setting_layout);
    }


    @Nullable
    public Boolean getChecked() {
        return mChecked;
    }
    
    /**
     * Abstract so the concrete binding can record a dirty bit and request a rebind along with
     * storing the value.
     */
    public abstract void setChecked(@Nullable Boolean Checked);

    @Nullable
    public com.im.setting.appearance.widget.SettingCheckable.CheckedChangeListener getCheckedChangeListener() {
        return mCheckedChangeListener;
    }
    
    public abstract void setCheckedChangeListener(@Nullable com.im.setting.appearance.widget.SettingCheckable.CheckedChangeListener CheckedChangeListener);
}
