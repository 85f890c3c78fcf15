/*
 * Gives typed access to the views of the activity_screen_lock_feature_password layout and to two
 * bindable variables: the screen-lock activity and its VM. The static inflate and bind factories
 * create an instance through ViewDataBinding, either by inflating that layout or by wrapping a
 * view already inflated from it. The overloads without a component pass DataBindingUtil's default
 * component. Both setters are abstract, so a subclass decides how a new activity or view model
 * reaches the views.
 */
package com.im.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.im.R;
import com.im.setting.appearance.widget.SettingCheckable;
import com.im.setting.appearance.widget.SettingClickable;
import com.im.setting.screenlock.ScreenLockFeaturePasswordActivity;

public abstract class ActivityScreenLockFeaturePasswordBinding extends ViewDataBinding {
    /**
     * Written only by subclasses, since setActivity is abstract; getActivity returns null until
     * one of them stores a value.
     */
    @Bindable
    protected ScreenLockFeaturePasswordActivity mActivity;
    @NonNull
    public final SettingClickable changePasswordItem;
    @NonNull
    public final SettingCheckable enableSwitch;
    /**
     * Follows the same pattern as mActivity: it is protected so the subclass setter can store it,
     * and it is read back through getViewModel.
     */
    @Bindable
    protected ScreenLockFeaturePasswordActivity.VM mViewModel;
    @NonNull
    public final SettingClickable resetPasswordItem;

    public abstract void setActivity(@Nullable ScreenLockFeaturePasswordActivity screenLockFeaturePasswordActivity);

    public abstract void setViewModel(@Nullable ScreenLockFeaturePasswordActivity.VM featurePasswordViewModel);

    /**
     * The three views arrive in the order switch, change item, reset item, and a subclass must
     * pass them in that order. _localFieldCount is handed to ViewDataBinding unchanged.
     */
    protected ActivityScreenLockFeaturePasswordBinding(Object _bindingComponent, View _root, int _localFieldCount, SettingCheckable settingCheckable, SettingClickable settingClickable, SettingClickable settingClickable2) {
        super(_bindingComponent, _root, _localFieldCount);
        this.enableSwitch = settingCheckable;
        this.changePasswordItem = settingClickable;
        this.resetPasswordItem = settingClickable2;
    }

    @Nullable
    public ScreenLockFeaturePasswordActivity getActivity() {
        return this.mActivity;
    }

    @Nullable
    public ScreenLockFeaturePasswordActivity.VM getViewModel() {
        return this.mViewModel;
    }

    /**
     * With attachToRoot false, root only supplies layout params; with true, the inflated view is
     * also added to root.
     */
    @NonNull
    public static ActivityScreenLockFeaturePasswordBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ActivityScreenLockFeaturePasswordBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return (ActivityScreenLockFeaturePasswordBinding) ViewDataBinding.inflateInternal(inflater, R.layout.activity_screen_lock_feature_password, root, attachToRoot, component);
    }

    /**
     * Inflates with no parent and without attaching, so the caller must place getRoot() in the
     * view tree itself.
     */
    @NonNull
    public static ActivityScreenLockFeaturePasswordBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ActivityScreenLockFeaturePasswordBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return (ActivityScreenLockFeaturePasswordBinding) ViewDataBinding.inflateInternal(inflater, R.layout.activity_screen_lock_feature_password, null, false, component);
    }

    /**
     * Wraps an existing view instead of inflating a new one; the layout id is passed so the
     * library can match the view to this binding type.
     */
    public static ActivityScreenLockFeaturePasswordBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ActivityScreenLockFeaturePasswordBinding bind(@NonNull View view, @Nullable Object component) {
        return (ActivityScreenLockFeaturePasswordBinding) ViewDataBinding.bind(component, view, R.layout.activity_screen_lock_feature_password);
    }
}
