/*
 * Declares the typed binding for the contact privacy setting layout: it holds the title, setting
 * group and divider views plus a bindable view-model field. Every static inflate and bind helper
 * ends in the data binding library with R.layout.activity_contact_privacy_setting, and the shorter
 * overloads fill in the default binding component. A concrete subclass built by the library
 * supplies setViewModel.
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
import com.im.common.view.tintview.TintTextView;
import com.im.contact.ui.FriendPrivacyPermission;
import com.im.setting.appearance.widget.SettingGroup;

public abstract class ActivityContactPrivacySettingBinding
        extends ViewDataBinding {

    @Bindable
    protected FriendPrivacyPermission mViewModel;
    @NonNull
    public final View divider;
    @NonNull
    public final SettingGroup settingGroup;

    @NonNull
    public final TintTextView titleText;

    /**
     * Only the library-created subclass calls this; localFieldCount is the number of observed
     * slots that subclass registers, and the three views come from the mapped layout.
     */
    protected ActivityContactPrivacySettingBinding(Object bindingComponent, View root, int localFieldCount
            , TintTextView titleText
            , SettingGroup settingGroup
            , View divider
            ) {
        super(bindingComponent, root, localFieldCount);
        this.titleText = titleText;
        this.settingGroup = settingGroup;
        this.divider = divider;
    }

    @NonNull
    public static ActivityContactPrivacySettingBinding inflate(@NonNull LayoutInflater inflater) {
        // Uses the default component and yields a detached view hierarchy, because this path
        // passes a null root and false for attachToRoot.
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }


    @NonNull
    public static ActivityContactPrivacySettingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }


    @NonNull
    @Deprecated
    public static ActivityContactPrivacySettingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // The library inflates the layout and builds its binding; the cast relies on this layout
        // mapping to a subclass of this type.
        return (ActivityContactPrivacySettingBinding) ViewDataBinding.inflateInternal(inflater, R.layout.activity_contact_privacy_setting, root, attachToRoot, component);
    }

    @NonNull
    @Deprecated
    public static ActivityContactPrivacySettingBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return (ActivityContactPrivacySettingBinding) ViewDataBinding.inflateInternal(inflater, R.layout.activity_contact_privacy_setting, null, false, component);
    }

    public static ActivityContactPrivacySettingBinding bind(@NonNull View view) {
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ActivityContactPrivacySettingBinding bind(@NonNull View view, @Nullable Object component) {
        return (ActivityContactPrivacySettingBinding) ViewDataBinding.bind(component, view, R.layout.activity_contact_privacy_setting);
    }

    @Nullable
    public FriendPrivacyPermission getViewModel() {
        return mViewModel;
    }

    /**
     * Left abstract so the concrete binding decides how a new model updates mViewModel and the
     * views.
     */
    public abstract void setViewModel(@Nullable FriendPrivacyPermission friendPrivacyPermission);
}
