/*
 * Typed binding base for the appearance settings fragment layout. It exposes final references to
 * that layout's groups, radio groups, theme and style buttons, pickers and preview views. It also
 * declares five bindable variables: an AppearanceManager, a click listener, a SettingManager, the
 * SettingAppearanceFragment and a title string. Instances come from the inflate overloads, which
 * inflate R.layout.fragment_setting_appearance, or from bind on an existing view. Every path
 * funnels into ViewDataBinding with the default component unless one is passed explicitly.
 * Subclasses implement the setters; each getter only returns the protected field its setter
 * filled.
 */
package com.im.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.im.R;
import com.im.setting.appearance.AppearanceManager;
import com.im.setting.appearance.ui.SettingAppearanceFragment;
import com.im.setting.appearance.widget.AppIconSelector;
import com.im.setting.appearance.widget.AppearanceRadioButton;
import com.im.setting.appearance.widget.ColorPresetsPicker;
import com.im.setting.appearance.widget.DayNightRadioButton;
import com.im.setting.appearance.widget.SettingCheckable;
import com.im.setting.appearance.widget.SettingClickable;
import com.im.setting.appearance.widget.SettingGroup;
import com.im.setting.appearance.widget.SettingLayout;
import com.im.setting.appearance.widget.preview.FakeMessageContainer;
import com.im.setting.manager.SettingManager;

public abstract class FragmentSettingAppearanceBinding extends ViewDataBinding {

    /**
     * The bindable variables use an m prefix, are written only by the subclass setters and read by
     * its binding code, and are null until set.
     */
    @Bindable
    protected AppearanceManager mAppearanceManager;
    @NonNull
    public final RadioGroup bubbleRadioGroup;
    @NonNull
    public final SettingGroup chatGroup;
    @NonNull
    public final ColorPresetsPicker colorPresetsPicker;
    @NonNull
    public final SettingCheckable autoNightCheckable;
    @NonNull
    public final SettingGroup backgroundGroup;
    @NonNull
    public final SettingLayout settingLayout;
    @NonNull
    public final AppearanceRadioButton classicStyleButton;
    @NonNull
    public final SettingGroup accentGroup;
    @NonNull
    public final SettingGroup fontGroup;
    @NonNull
    public final SettingGroup iconGroup;
    @NonNull
    public final SettingCheckable showAvatarCheckable;
    @NonNull
    public final AppearanceRadioButton modernStyleButton;
    @NonNull
    public final DayNightRadioButton darkThemeButton;
    @NonNull
    public final AppIconSelector appIconSelector;

    /**
     * A single listener variable; getListener hands back whatever setListener last stored,
     * including null.
     */
    @Bindable
    protected View.OnClickListener mListener;
    @NonNull
    public final SettingGroup themeGroup;
    @NonNull
    public final SettingClickable exportClickable;
    @NonNull
    public final RadioGroup themeRadioGroup;
    @NonNull
    public final SettingClickable fontSizeClickable;
    @NonNull
    public final SettingClickable importClickable;
    @Bindable
    protected SettingManager mSettingManager;
    @NonNull
    public final SettingCheckable notificationCheckable;
    @Bindable
    protected SettingAppearanceFragment mFragment;
    @NonNull
    public final SettingClickable resetClickable;
    @Bindable
    protected String mTitle;
    @NonNull
    public final ImageView previewImage;
    @NonNull
    public final DayNightRadioButton lightThemeButton;
    @NonNull
    public final FakeMessageContainer previewContainer;
    @NonNull
    public final SettingClickable wallpaperClickable;

    /**
     * Receives the views already found by the subclass and assigns each final field exactly once
     * by name. The parameter list is in a different order from the field declarations, so adding a
     * view means editing the signature, the field and the assignment together. _localFieldCount is
     * forwarded to ViewDataBinding untouched.
     */
    protected FragmentSettingAppearanceBinding(Object _bindingComponent, View _root,
        int _localFieldCount, SettingGroup themeGroup, AppIconSelector appIconSelector,
        SettingLayout settingLayout, SettingCheckable autoNightCheckable,
        RadioGroup themeRadioGroup, SettingGroup accentGroup, SettingClickable fontSizeClickable,
        ColorPresetsPicker colorPresetsPicker, SettingGroup chatGroup,
        RadioGroup bubbleRadioGroup, DayNightRadioButton lightThemeButton,
        FakeMessageContainer previewContainer, SettingCheckable showAvatarCheckable,
        AppearanceRadioButton classicStyleButton, AppearanceRadioButton modernStyleButton,
        SettingGroup iconGroup, SettingClickable wallpaperClickable,
        SettingClickable resetClickable, SettingCheckable notificationCheckable,
        SettingGroup fontGroup, DayNightRadioButton darkThemeButton,
        SettingGroup backgroundGroup, SettingClickable exportClickable,
        SettingClickable importClickable, ImageView previewImage) {
        // The superclass must be set up before any field is assigned, as Java requires for a
        // constructor's first statement.
        super(_bindingComponent, _root, _localFieldCount);
        this.bubbleRadioGroup = bubbleRadioGroup;
        this.chatGroup = chatGroup;
        this.colorPresetsPicker = colorPresetsPicker;
        this.autoNightCheckable = autoNightCheckable;
        this.backgroundGroup = backgroundGroup;
        this.settingLayout = settingLayout;
        this.classicStyleButton = classicStyleButton;
        this.accentGroup = accentGroup;
        this.fontGroup = fontGroup;
        this.iconGroup = iconGroup;
        this.showAvatarCheckable = showAvatarCheckable;
        this.modernStyleButton = modernStyleButton;
        this.darkThemeButton = darkThemeButton;
        this.appIconSelector = appIconSelector;
        this.themeGroup = themeGroup;
        this.exportClickable = exportClickable;
        this.themeRadioGroup = themeRadioGroup;
        this.fontSizeClickable = fontSizeClickable;
        this.importClickable = importClickable;
        this.notificationCheckable = notificationCheckable;
        this.resetClickable = resetClickable;
        this.previewImage = previewImage;
        this.lightThemeButton = lightThemeButton;
        this.previewContainer = previewContainer;
        this.wallpaperClickable = wallpaperClickable;
    }

    /**
     * Abstract so that the subclass decides which of its bindings a new manager marks for refresh;
     * the base class only keeps the field for getAppearanceManager.
     */
    public abstract void setAppearanceManager(@Nullable AppearanceManager appearanceManager);

    @Nullable
    public AppearanceManager getAppearanceManager() {
        return mAppearanceManager;
    }

    public abstract void setListener(@Nullable View.OnClickListener listener);

    @Nullable
    public View.OnClickListener getListener() {
        return mListener;
    }

    public abstract void setSettingManager(@Nullable SettingManager settingManager);

    @Nullable
    public SettingManager getSettingManager() {
        return mSettingManager;
    }

    /**
     * Same contract as the other setters: the subclass stores the fragment into mFragment, which
     * getFragment then returns.
     */
    public abstract void setFragment(@Nullable SettingAppearanceFragment fragment);

    @Nullable
    public SettingAppearanceFragment getFragment() {
        return mFragment;
    }

    public abstract void setTitle(@Nullable String title);

    @Nullable
    public String getTitle() {
        return mTitle;
    }

    @NonNull
    public static FragmentSettingAppearanceBinding inflate(@NonNull LayoutInflater inflater) {
        // Chains through the overload that takes a component. That ends in inflateInternal with a
        // null parent and attachToRoot false, so the caller must attach getRoot().
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentSettingAppearanceBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot) {
        // Forwards root and attachToRoot unchanged. When attachToRoot is false, root only provides
        // layout parameters; when it is true, the inflated view is added to root as well.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FragmentSettingAppearanceBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object _bindingComponent) {
        // The cast depends on inflateInternal building the binding that matches
        // fragment_setting_appearance, since only that layout id is passed.
        return (FragmentSettingAppearanceBinding)ViewDataBinding.inflateInternal(inflater, R.layout.fragment_setting_appearance, root, attachToRoot, _bindingComponent);
    }

    @NonNull
    @Deprecated
    public static FragmentSettingAppearanceBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable Object _bindingComponent) {
        // Same as the four-argument overload with root fixed to null and attachToRoot false.
        return (FragmentSettingAppearanceBinding)ViewDataBinding.inflateInternal(inflater, R.layout.fragment_setting_appearance, null, false, _bindingComponent);
    }

    public static FragmentSettingAppearanceBinding bind(@NonNull View view) {
        // For a view that was inflated from fragment_setting_appearance without data binding; uses
        // the default component.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static FragmentSettingAppearanceBinding bind(@NonNull View view,
        @Nullable Object _bindingComponent) {
        // Returns a binding typed for this layout; the caller supplies the component, which may be
        // null.
        return (FragmentSettingAppearanceBinding)ViewDataBinding.bind(_bindingComponent, view, R.layout.fragment_setting_appearance);
    }
}
