/*
 * Declares the binding for the power-saver settings layout. It exposes that layout's three text
 * views and its divider as final fields, and it holds one bindable view-model variable whose
 * setter a subclass supplies. Instances come only from the static factories, which pass the layout
 * resource to ViewDataBinding.inflateInternal or ViewDataBinding.bind. The overloads without a
 * component argument forward DataBindingUtil.getDefaultComponent() to the deprecated ones, so
 * every path ends in one of those two library calls.
 */
package com.im.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.im.R;
import com.im.setting.PowerSavingViewModel;

public abstract class ActivitySettingPowerSaverBinding extends ViewDataBinding {

    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView summaryText;

    @NonNull
    public final TextView valueText;

    @NonNull
    public final View divider;

    @Bindable
    protected PowerSavingViewModel mViewModel;

    /**
     * Receives views that a subclass has already located, so each view field stays the same object
     * for the binding's lifetime. The local field count goes to the base class, which sizes its
     * observable-listener slots from it.
     */
    protected ActivitySettingPowerSaverBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                               TextView titleText, TextView summaryText, TextView valueText,
                                               View divider) {
        super(_bindingComponent, _root, _localFieldCount);
        this.titleText = titleText;
        this.summaryText = summaryText;
        this.valueText = valueText;
        this.divider = divider;
    }

    public abstract void setViewModel(@androidx.annotation.Nullable PowerSavingViewModel powerSavingViewModel);

    @androidx.annotation.Nullable
    public PowerSavingViewModel getViewModel() {
        return this.mViewModel;
    }

    @androidx.annotation.NonNull
    public static ActivitySettingPowerSaverBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @androidx.annotation.NonNull
    public static ActivitySettingPowerSaverBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup root, boolean attachToRoot, @androidx.annotation.Nullable Object component) {
        // With attachToRoot false, a non-null root only lends layout parameters, and the inflated
        // view is not added to it.
        return ViewDataBinding.inflateInternal(inflater, R.layout.activity_setting_power_saver, root, attachToRoot, component);
    }

    @androidx.annotation.NonNull
    public static ActivitySettingPowerSaverBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @androidx.annotation.NonNull
    public static ActivitySettingPowerSaverBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.Nullable Object component) {
        return ViewDataBinding.inflateInternal(inflater, R.layout.activity_setting_power_saver, null, false, component);
    }

    public static ActivitySettingPowerSaverBinding bind(@androidx.annotation.NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ActivitySettingPowerSaverBinding bind(@androidx.annotation.NonNull View view, @androidx.annotation.Nullable Object component) {
        return (ActivitySettingPowerSaverBinding) ViewDataBinding.bind(component, view, R.layout.activity_setting_power_saver);
    }
}
