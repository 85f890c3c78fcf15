/*
 * Binds the appearance settings layout to a SettingAppearanceFragment, an AppearanceManager, a
 * click listener and a title. Setters OR a bit into mDirtyFlags and request a rebind;
 * executeBindings takes and clears the bits and refreshes only the affected views. No observable
 * fields are tracked, so manager values reach the views only when a setter or invalidateAll runs
 * again. Eight callback objects share four handler methods, told apart by source id, which forward
 * user actions to the fragment or the manager.
 */
package com.im.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.RadioGroupBindingAdapter;

import com.im.R;
import com.im.common.ktx.DebounceClickBindings;
import com.im.generated.callback.AppIconSelectedCallback;
import com.im.generated.callback.CheckableChangedCallback;
import com.im.generated.callback.ClickCallback;
import com.im.generated.callback.RadioCheckedCallback;
import com.im.setting.appearance.AppIcon;
import com.im.setting.appearance.AppearanceManager;
import com.im.setting.appearance.ui.SettingAppearanceFragment;
import com.im.setting.appearance.widget.AppIconSelector;
import com.im.setting.appearance.widget.AppearanceRadioButton;
import com.im.setting.appearance.widget.BindingAdapters;
import com.im.setting.appearance.widget.ColorPresetsPicker;
import com.im.setting.appearance.widget.DayNightRadioButton;
import com.im.setting.appearance.widget.SettingCheckable;
import com.im.setting.appearance.widget.SettingClickable;
import com.im.setting.appearance.widget.SettingGroup;
import com.im.setting.appearance.widget.SettingLayout;
import com.im.setting.appearance.widget.preview.FakeMessageContainer;
import com.im.setting.manager.SettingManager;

/**
 * Implements four handler interfaces so the checkable, app-icon, click and radio callbacks built
 * in the constructor all report here with their source ids.
 */
public class SettingAppearanceBinding extends FragmentSettingAppearanceBinding implements CheckableChangedCallback.CheckableHandler, AppIconSelectedCallback.AppIconHandler, ClickCallback.ClickHandler, RadioCheckedCallback.RadioCheckedHandler {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Views found by id without a bound expression fill slots 12 to 24, after the bound slots 0 to
     * 11, for 25 in all.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.colorTheme, 12);
        sViewsWithIds.put(R.id.fakeChatView, 13);
        sViewsWithIds.put(R.id.dayType, 14);
        sViewsWithIds.put(R.id.nightType, 15);
        sViewsWithIds.put(R.id.v_line, 16);
        sViewsWithIds.put(R.id.colorPresetsPicker, 17);
        sViewsWithIds.put(R.id.chatAppearance, 18);
        sViewsWithIds.put(R.id.inputBoxStyle, 19);
        sViewsWithIds.put(R.id.inputBoxDefault, 20);
        sViewsWithIds.put(R.id.inputBoxSimplicity, 21);
        sViewsWithIds.put(R.id.nightMode, 22);
        sViewsWithIds.put(R.id.appIcon, 23);
        sViewsWithIds.put(R.id.other, 24);
    }

    // listeners
    @Nullable
    private final SettingCheckable.CheckedChangeListener mSettingListener;
    /**
     * Source ids: bubble radio 1, notification 2, theme radio 3, show-avatar 4, icon 5, font size
     * 6, wallpaper 7, setting 8; each picks a case in the matching handler method.
     */
    @Nullable
    private final SettingCheckable.CheckedChangeListener mShowAvatarCheckedListener;
    @Nullable
    private final AppIconSelector.OnAppIconSelectedListener mIconListener;
    @Nullable
    private final SettingCheckable.CheckedChangeListener mNotificationCheckedListener;
    @Nullable
    private final View.OnClickListener mFontSizeClickListener;
    @Nullable
    private final RadioGroup.OnCheckedChangeListener mBubbleCheckedListener;
    @Nullable
    private final View.OnClickListener mWallpaperClickListener;
    @Nullable
    private final RadioGroup.OnCheckedChangeListener mThemeCheckedListener;
    // Dirty flag
    private  long mDirtyFlags = -1L;

    public SettingAppearanceBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 25 must equal the bound slots 0 to 11 plus the 13 slots from sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 25, sIncludes, sViewsWithIds));
    }
    private SettingAppearanceBinding(DataBindingComponent bindingComponent, View root
, Object[] bindings) {
        // The 0 means this binding registers no observable slots, which is why onFieldChange never
        // has work to do.
        super(bindingComponent, root, 0
            , (SettingGroup) bindings[23]
            , (AppIconSelector) bindings[8]
            , (SettingLayout) bindings[0]
            , (SettingCheckable) bindings[11]
            , (RadioGroup) bindings[6]
            , (SettingGroup) bindings[18]
            , (SettingClickable) bindings[9]
            , (ColorPresetsPicker) bindings[17]
            , (SettingGroup) bindings[12]
            , (RadioGroup) bindings[1]
            , (DayNightRadioButton) bindings[14]
            , (FakeMessageContainer) bindings[13]
            , (SettingCheckable) bindings[7]
            , (AppearanceRadioButton) bindings[20]
            , (AppearanceRadioButton) bindings[21]
            , (SettingGroup) bindings[19]
            , (SettingClickable) bindings[10]
            , (SettingClickable) bindings[3]
            , (SettingCheckable) bindings[2]
            , (SettingGroup) bindings[22]
            , (DayNightRadioButton) bindings[15]
            , (SettingGroup) bindings[24]
            , (SettingClickable) bindings[5]
            , (SettingClickable) bindings[4]
            , (ImageView) bindings[16]
            );
        // Clears the tag each bound view carried from the layout once mapBindings has located it.
        this.appIconSelector.setTag(null);
        this.settingLayout.setTag(null);
        this.autoNightCheckable.setTag(null);
        this.themeRadioGroup.setTag(null);
        this.fontSizeClickable.setTag(null);
        this.bubbleRadioGroup.setTag(null);
        this.showAvatarCheckable.setTag(null);
        this.wallpaperClickable.setTag(null);
        this.resetClickable.setTag(null);
        this.notificationCheckable.setTag(null);
        this.exportClickable.setTag(null);
        this.importClickable.setTag(null);
        setRootTag(root);
        // listeners
        mSettingListener = new CheckableChangedCallback(this, 8);
        mShowAvatarCheckedListener = new CheckableChangedCallback(this, 4);
        mIconListener = new AppIconSelectedCallback(this, 5);
        mNotificationCheckedListener = new CheckableChangedCallback(this, 2);
        mFontSizeClickListener = new ClickCallback(this, 6);
        mBubbleCheckedListener = new RadioCheckedCallback(this, 1);
        mWallpaperClickListener = new ClickCallback(this, 7);
        mThemeCheckedListener = new RadioCheckedCallback(this, 3);
        // Without this first full refresh none of the listeners set up in executeBindings would be
        // attached.
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Takes and clears the flags under the lock, so a setter called during this pass schedules
        // another pass instead of losing its bit.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The fields are copied to locals once, so every step of this pass uses the same values
        // even if a setter runs meanwhile.
        View.OnClickListener listener = mListener;
        String title = mTitle;
        AppIcon appIcon = null;
        SettingAppearanceFragment fragment = mFragment;
        boolean appearanceManagerIsShowBubble = false;
        boolean appearanceManagerIsBigEmoji = false;
        boolean appearanceManagerIsAutoNightMode = false;
        int appearanceManagerInputBoxStyleCheckedButton1 = 0;
        AppearanceManager appearanceManager = mAppearanceManager;
        int appearanceManagerInputBoxStyle = 0;
        boolean appearanceManagerInputBoxStyleCheckedButton0 = false;

        // 0x28 means fragment replaced or full refresh; with no fragment, appIcon stays null and
        // is passed to the selector as such.
        if ((dirtyFlags & 0x28L) != 0) {



                if (fragment != null) {
                    // read fragment.getSelectedAppIcon()
                    appIcon = fragment.currentAppIcon();
                }
        }
        if ((dirtyFlags & 0x30L) != 0) {



                // All four values are read together, so any manager change refreshes every view
                // that depends on them; with no manager they stay false and style 0.
                if (appearanceManager != null) {
                    // read appearanceManager.isShowBubble()
                    appearanceManagerIsShowBubble = appearanceManager.isBubbleMode();
                    // read appearanceManager.isBigEmoji()
                    appearanceManagerIsBigEmoji = appearanceManager.isBigEmojiEnabled();
                    // read appearanceManager.isAutoNightMode()
                    appearanceManagerIsAutoNightMode = appearanceManager.isFollowSystemNightMode();
                    // read appearanceManager.inputBoxStyle
                    appearanceManagerInputBoxStyle = appearanceManager.getInputBoxStyle();
                }
                // read appearanceManager.inputBoxStyle == 0
                appearanceManagerInputBoxStyleCheckedButton0 = (appearanceManagerInputBoxStyle) == (0);
            // The local bits 0x80 and 0x40 mark which style branch was taken; no later step reads
            // them.
            if((dirtyFlags & 0x30L) != 0) {
                if(appearanceManagerInputBoxStyleCheckedButton0) {
                        dirtyFlags |= 0x80L;
                }
                else {
                        dirtyFlags |= 0x40L;
                }
            }


            // read appearanceManager.inputBoxStyle == 0 ? R.id.inputBoxDefault : R.id.inputBoxSimplicity
            appearanceManagerInputBoxStyleCheckedButton1 = ((appearanceManagerInputBoxStyleCheckedButton0) ? (R.id.inputBoxDefault) : (R.id.inputBoxSimplicity));
        }
        if ((dirtyFlags & 0x28L) != 0) {

            AppIconSelector.bindSelectedAppIcon(this.appIconSelector, appIcon);
        }
        // Listener wiring and the wallpaper hint happen only on a full refresh, so they are set
        // once rather than on every change.
        if ((dirtyFlags & 0x20L) != 0) {

            AppIconSelector.bindListener(this.appIconSelector, mIconListener, null);
            BindingAdapters.setCheckedListener(this.autoNightCheckable, mSettingListener, null);
            RadioGroupBindingAdapter.setListeners(this.themeRadioGroup,
                    mThemeCheckedListener,
                    null);
            DebounceClickBindings.bindDebounceClick(this.fontSizeClickable, mFontSizeClickListener);
            RadioGroupBindingAdapter.setListeners(this.bubbleRadioGroup,
                    mBubbleCheckedListener,
                    null);
            BindingAdapters.setCheckedListener(this.showAvatarCheckable, mShowAvatarCheckedListener, null);
            DebounceClickBindings.bindDebounceClick(this.wallpaperClickable, mWallpaperClickListener);
            // The hint is a formatted string resource with the app name filled in as its argument.
            this.wallpaperClickable.setSettingHint(this.wallpaperClickable.getResources().getString(R.string.set_interface_effects_tip,
                    this.wallpaperClickable.getResources().getString(R.string.app_name)));
            BindingAdapters.setCheckedListener(this.notificationCheckable, mNotificationCheckedListener, null);
        }
        // Pushes the manager's current values into the switches and the radio group; as nothing
        // observes the manager, later changes to it appear only after the next
        // setAppearanceManager or invalidateAll.
        if ((dirtyFlags & 0x30L) != 0) {

            this.autoNightCheckable.setChecked(appearanceManagerIsBigEmoji);
            RadioGroupBindingAdapter.setCheckedButton(this.themeRadioGroup, appearanceManagerInputBoxStyleCheckedButton1);
            this.showAvatarCheckable.setChecked(appearanceManagerIsAutoNightMode);
            this.notificationCheckable.setChecked(appearanceManagerIsShowBubble);
        }
        if ((dirtyFlags & 0x21L) != 0) {

            // The reset, export and import rows share one listener, so it must tell them apart by
            // the clicked view.
            this.resetClickable.setOnClickListener(listener);
            this.exportClickable.setOnClickListener(listener);
            this.importClickable.setOnClickListener(listener);
        }
        if ((dirtyFlags & 0x24L) != 0) {

            // A null title is passed to the import row as is.
            this.importClickable.setSettingDisplayText(title);
        }
    }
    @Override
    public void setAppearanceManager(@Nullable AppearanceManager AppearanceManager) {
        this.mAppearanceManager = AppearanceManager;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    /**
     * Stores the manager without setting a dirty bit or requesting a rebind, and no pass reads it.
     */
    @Override
    public void setSettingManager(@Nullable SettingManager SettingManager) {
        this.mSettingManager = SettingManager;
    }
    @Override
    public void setTitle(@Nullable String Title) {
        this.mTitle = Title;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(57);
        super.requestRebind();
    }
    @Override
    public void setFragment(@Nullable SettingAppearanceFragment Fragment) {
        this.mFragment = Fragment;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(58);
        super.requestRebind();
    }
    /**
     * Dispatches by source id: 2 and 4 forward the new checked state to the fragment, 8 to the
     * manager; each case does nothing when its target is null.
     */
    @Override
    public final void onCheckableChanged(int sourceId , SettingCheckable __, boolean isChecked) {
        switch(sourceId) {
            case 2: {
                // fragment
                SettingAppearanceFragment fragment = mFragment;
                // fragment != null
                boolean fragmentJavaLangObjectNull = false;



                fragmentJavaLangObjectNull = (fragment) != (null);
                if (fragmentJavaLangObjectNull) {



                    fragment.setAppearanceFlag(isChecked);
                }
                break;
            }
            case 4: {
                // fragment
                SettingAppearanceFragment fragment = mFragment;
                // fragment != null
                boolean fragmentJavaLangObjectNull = false;



                fragmentJavaLangObjectNull = (fragment) != (null);
                if (fragmentJavaLangObjectNull) {



                    fragment.setActivityNightMode(isChecked);
                }
                break;
            }
            case 8: {
                // appearanceManager
                AppearanceManager fragmentappearanceManager = mAppearanceManager;
                // appearanceManager != null
                boolean fragmentappearanceManagerJavaLangObjectNull = false;



                fragmentappearanceManagerJavaLangObjectNull = (fragmentappearanceManager) != (null);
                if (fragmentappearanceManagerJavaLangObjectNull) {



                    fragmentappearanceManager.setBigEmojiEnabled(isChecked);
                }
                break;
            }
        }
    }
    /**
     * Reads the button's checked state rather than checkedId: case 1 forwards darkThemeButton's
     * state to the fragment; case 3 turns classicStyleButton's state into an input box style.
     */
    @Override
    public final void onRadioCheckedChanged(int sourceId , RadioGroup __, int checkedId) {
        switch(sourceId) {
            case 1: {
                // fragment
                SettingAppearanceFragment fragment = mFragment;
                // fragment != null
                boolean fragmentJavaLangObjectNull = false;



                fragmentJavaLangObjectNull = (fragment) != (null);
                if (fragmentJavaLangObjectNull) {
                    // read darkThemeButton
                    CompoundButton darkThemeButton = this.darkThemeButton;
                    // When the button is missing the change is dropped without reaching the
                    // fragment.
                    if(darkThemeButton != null) {
                        darkThemeButton.isChecked();
                        fragment.setActivityOption(this.darkThemeButton.isChecked());
                    }
                }
                break;
            }
            case 3: {
                // appearanceManager
                AppearanceManager fragmentappearanceManager = mAppearanceManager;
                // appearanceManager != null
                boolean fragmentappearanceManagerJavaLangObjectNull = false;



                fragmentappearanceManagerJavaLangObjectNull = (fragmentappearanceManager) != (null);
                if (fragmentappearanceManagerJavaLangObjectNull) {
                    // read classicStyleButton
                    CompoundButton classicStyleButton = this.classicStyleButton;
                    if(classicStyleButton != null) {
                        classicStyleButton.isChecked();
                        // the default input box is style 0, the other one style 1
                        fragmentappearanceManager.setInputBoxStyle(!this.classicStyleButton.isChecked() ? 1 : 0);
                    }
                }
                break;
            }
        }
    }
    /**
     * Source 6 (font size) and 7 (wallpaper) forward to the fragment; a null fragment drops the
     * click.
     */
    @Override
    public final void onViewClick(int sourceId , View callbackArg_0) {
        switch(sourceId) {
            case 6: {
                SettingAppearanceFragment fragment = mFragment;
                boolean fragmentJavaLangObjectNull = false;



                fragmentJavaLangObjectNull = (fragment) != (null);
                if (fragmentJavaLangObjectNull) {



                    fragment.openSlidingOperation();
                }
                break;
            }
            case 7: {
                SettingAppearanceFragment fragment = mFragment;
                boolean fragmentJavaLangObjectNull = false;



                fragmentJavaLangObjectNull = (fragment) != (null);
                if (fragmentJavaLangObjectNull) {



                    fragment.openPowerSaving();
                }
                break;
            }
        }
    }
    /**
     * Both the source id and appSize are unused; only the chosen icon is forwarded, and nothing
     * happens without a fragment.
     */
    @Override
    public final void onAppIconSelected(int sourceId , long appSize, AppIcon appIcon) {
            SettingAppearanceFragment fragment = mFragment;
            boolean fragmentJavaLangObjectNull = false;



            fragmentJavaLangObjectNull = (fragment) != (null);
            if (fragmentJavaLangObjectNull) {



                fragment.selectAppIcon(appIcon);
            }
    }
    @Override
    public boolean hasPendingBindings() {
        // Reports pending work while any dirty bit, the full-refresh bit included, remains set.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        // Assigns 0x20 instead of ORing; 0x20 is in every update mask, so the next pass redoes
        // everything.
        synchronized(this) {
                mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Returns false for an unknown id; 58 here is the fragment, and 1 the appearance manager.
        if (29 == variableId) {
            setListener((View.OnClickListener) variable);
        }
        else if (49 == variableId) {
            setSettingManager((SettingManager) variable);
        }
        else if (57 == variableId) {
            setTitle((String) variable);
        }
        else if (58 == variableId) {
            setFragment((SettingAppearanceFragment) variable);
        }
        else if (1 == variableId) {
            setAppearanceManager((AppearanceManager) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Bit 0x1 only triggers reattaching the shared listener to the reset, export and import rows.
     */
    @Override
    public void setListener(@Nullable View.OnClickListener Listener) {
        this.mListener = Listener;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(29);
        super.requestRebind();
    }
    /**
     * Always false, since no observable slot was registered with updateRegistration.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
