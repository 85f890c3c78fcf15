/*
 * Typed binding base for the screen lock layout. It holds final references to the layout's setting
 * views, declares bindable slots for a ScreenLockActivity and its VM, and offers static factories.
 * Callers either inflate R.layout.activity_screen_lock through an inflate overload or wrap a view
 * that is already inflated with bind. Both paths end in a ViewDataBinding call that builds the
 * concrete subclass. Subclasses implement the two setters, and the getters only read back what
 * those setters stored.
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
import com.im.setting.appearance.widget.SettingGroup;
import com.im.setting.screenlock.ScreenLockActivity;

public abstract class ActivityScreenLockBinding extends ViewDataBinding {

    @NonNull
    public final SettingClickable changePinClickable;
    @NonNull
    public final SettingClickable timeoutClickable;
    @Bindable
    protected ScreenLockActivity.VM viewModel;
    @NonNull
    public final SettingGroup lockGroup;
    @NonNull
    public final SettingClickable lockNowClickable;
    @Bindable
    protected ScreenLockActivity activity;
    @NonNull
    public final SettingClickable hintClickable;
    @NonNull
    public final SettingClickable backClickable;
    @NonNull
    public final SettingClickable emergencyClickable;
    @NonNull
    public final SettingCheckable biometricCheckable;
    @NonNull
    public final SettingClickable forgotClickable;
    @NonNull
    public final SettingClickable helpClickable;

    /**
     * Takes the views the subclass has already located and stores each once in its final field.
     * The parameter order differs from the field order, so each value is matched by name, not
     * position; _localFieldCount goes to ViewDataBinding unchanged.
     */
    protected ActivityScreenLockBinding(Object _bindingComponent, View _root,
        int _localFieldCount, SettingClickable changePinClickable,
        SettingClickable timeoutClickable, SettingGroup lockGroup,
        SettingClickable lockNowClickable, SettingClickable hintClickable,
        SettingClickable emergencyClickable, SettingCheckable biometricCheckable,
        SettingClickable forgotClickable, SettingClickable helpClickable,
        SettingClickable backClickable) {
        super(_bindingComponent, _root, _localFieldCount);
        this.changePinClickable = changePinClickable;
        this.timeoutClickable = timeoutClickable;
        this.lockGroup = lockGroup;
        this.lockNowClickable = lockNowClickable;
        this.hintClickable = hintClickable;
        this.emergencyClickable = emergencyClickable;
        this.biometricCheckable = biometricCheckable;
        this.forgotClickable = forgotClickable;
        this.helpClickable = helpClickable;
        this.backClickable = backClickable;
    }

    public abstract void setViewModel(@Nullable ScreenLockActivity.VM viewModel);

    @Nullable
    public ScreenLockActivity.VM getViewModel() {
        return viewModel;
    }

    public abstract void setActivity(@Nullable ScreenLockActivity activity);

    @Nullable
    public ScreenLockActivity getActivity() {
        return activity;
    }

    @NonNull
    public static ActivityScreenLockBinding inflate(@NonNull LayoutInflater inflater) {
        // Uses the default component and goes through the overload with no parent, so the inflated
        // root is attached nowhere and the caller must add getRoot() itself.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityScreenLockBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot) {
        // With attachToRoot false, root only supplies layout parameters; with true, the inflated
        // view is also added to root.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ActivityScreenLockBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object _bindingComponent) {
        // Both inflate chains end here or in the next overload, and the cast relies on
        // inflateInternal returning the binding for activity_screen_lock.
        return (ActivityScreenLockBinding)ViewDataBinding.inflateInternal(inflater, R.layout.activity_screen_lock, root, attachToRoot, _bindingComponent);
    }

    @NonNull
    @Deprecated
    public static ActivityScreenLockBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable Object _bindingComponent) {
        return (ActivityScreenLockBinding)ViewDataBinding.inflateInternal(inflater, R.layout.activity_screen_lock, null, false, _bindingComponent);
    }

    public static ActivityScreenLockBinding bind(@NonNull View view) {
        // Wraps a view already inflated from activity_screen_lock, using the default component.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ActivityScreenLockBinding bind(@NonNull View view,
        @Nullable Object _bindingComponent) {
        return (ActivityScreenLockBinding)ViewDataBinding.bind(_bindingComponent, view, R.layout.activity_screen_lock);
    }
}
