/*
 * Binds a contact settings screen. It maps thirteen inflated views and watches four observables
 * from ContactSettingViewModel: a contact-id LiveData, a text map, a ringtone field and a
 * visibility map keyed by view ids. It pushes their values into the rows. A change arrives through
 * onFieldChange, which sets one bit in mDirtyFlags and asks the base class to schedule
 * executeBindings. That method reads and clears the bits, fetches only the affected observables
 * again and updates only the affected views. Each row's click goes through a numbered
 * ClickCallback into onViewClick, which forwards to the current ContactSettingFragment, so clicks
 * do nothing until a fragment is set.
 */
package com.im.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import com.im.R;
import com.im.common.ktx.DebounceClickBindings;
import com.im.common.widget.imageview.HeadImageView;
import com.im.contact.ui.setting.ContactSettingFragment;
import com.im.contact.ui.setting.ContactSettingViewModel;
import com.im.contact.utils.ProfileBindingAdapters;
import com.im.generated.callback.ClickCallback;
import com.im.setting.appearance.widget.SettingClickable;
import com.im.setting.appearance.widget.SettingGroup;
import com.im.setting.appearance.widget.SettingLayout;
import com.im.setting.notification.model.AppRingtone;
import com.im.setting.notification.widget.SettingRingtoneOption;

/**
 * Implements ClickHandler so that all ten row listeners share one dispatch method, onViewClick.
 */
public class ContactSettingFragmentBindingImpl extends FragmentContactSettingBinding implements ClickCallback.ClickHandler {
  /**
   * Null because no included layouts are mapped; it is passed to mapBindings together with
   * viewsWithIds.
   */
  @Nullable
  private static final ViewDataBinding.IncludedLayouts includedLayouts = null;

  /**
   * Null, so mapBindings is given no extra table of views to locate by id.
   */
  @Nullable
  private static final SparseIntArray viewsWithIds = null;

  /**
   * Root SettingLayout taken from bindings[0]; it is held here because the base binding receives
   * the other twelve views but not this one.
   */
  @NonNull
  private final SettingLayout mboundView0;

  /**
   * Each mCallbackN is a ClickCallback built with N, so a click on the view it is attached to
   * reaches onViewClick with sourceId N. All ten are final and are attached only on a full rebind.
   */
  @Nullable
  private final View.OnClickListener mCallback1;

  @Nullable
  private final View.OnClickListener mCallback9;

  @Nullable
  private final View.OnClickListener mCallback4;

  @Nullable
  private final View.OnClickListener mCallback2;

  @Nullable
  private final View.OnClickListener mCallback10;

  @Nullable
  private final View.OnClickListener mCallback5;

  @Nullable
  private final View.OnClickListener mCallback3;

  @Nullable
  private final View.OnClickListener mCallback6;

  @Nullable
  private final View.OnClickListener mCallback8;

  @Nullable
  private final View.OnClickListener mCallback7;

  // 0x1-0x8: observed model fields, 0x10: view model, 0x20: fragment, 0x40: full rebind
  private long mDirtyFlags = -1L;

  /**
   * Scans root for 13 views and hands them to the private constructor as an array indexed by
   * binding position.
   */
  public ContactSettingFragmentBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 13, includedLayouts, viewsWithIds));
  }

  private ContactSettingFragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The 4 is the number of observable slots (0 to 3) used by onFieldChange and by the
    // registration calls in executeBindings. Each array entry is cast to the view type its
    // position in the base binding expects.
    super(bindingComponent, root, 4
        , (SettingClickable) bindings[11]
        , (SettingClickable) bindings[3]
        , (HeadImageView) bindings[2]
        , (LinearLayout) bindings[1]
        , (SettingGroup) bindings[4]
        , (SettingClickable) bindings[5]
        , (SettingClickable) bindings[10]
        , (SettingClickable) bindings[12]
        , (SettingClickable) bindings[6]
        , (SettingClickable) bindings[9]
        , (SettingRingtoneOption) bindings[7]
        , (SettingClickable) bindings[8]
        );
    // Clears the tag each view received from the layout, once mapBindings has used that tag to
    // find the view.
    this.blockUserSetting.setTag(null);
    this.aliasSetting.setTag(null);
    this.avatarView.setTag(null);
    this.rootContainer.setTag(null);
    this.settingGroup.setTag(null);
    this.privacySetting.setTag(null);
    this.reportSetting.setTag(null);
    this.deleteContactSetting.setTag(null);
    this.mboundView0 = (SettingLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.muteSetting.setTag(null);
    this.notificationSetting.setTag(null);
    this.ringtoneOption.setTag(null);
    this.syncHistorySetting.setTag(null);
    // Marks root as belonging to this binding so DataBindingUtil.getBinding can return this
    // instance for it.
    setRootTag(root);
    // listeners
    mCallback1 = new ClickCallback(this, 1);
    mCallback9 = new ClickCallback(this, 9);
    mCallback4 = new ClickCallback(this, 4);
    mCallback2 = new ClickCallback(this, 2);
    mCallback10 = new ClickCallback(this, 10);
    mCallback5 = new ClickCallback(this, 5);
    mCallback3 = new ClickCallback(this, 3);
    mCallback6 = new ClickCallback(this, 6);
    mCallback8 = new ClickCallback(this, 8);
    mCallback7 = new ClickCallback(this, 7);
    // invalidate all
    invalidateAll();
  }

  /**
   * Assigns 0x40 rather than OR-ing it in, which replaces any pending bits, including the field's
   * initial -1. 0x40 is part of every mask in executeBindings, so the next pass recomputes all
   * values and reattaches the listeners.
   */
  @Override
  public void invalidateAll() {
    synchronized(this) {
      mDirtyFlags = 0x40L;
    }
    requestRebind();
  }

  /**
   * Returns true while any bit remains set, including 0x20 from setFragment.
   */
  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  /**
   * Called through onFieldChange for slot 0. A fieldId of 0 means the whole value changed, so it
   * sets 0x1 and returns true to request a rebind; any other id is ignored and returns false.
   */
  private boolean onChangeModelLiveData(LiveData<Long> ModelLiveData, int fieldId) {
    switch (fieldId) {
      case 0: {
        synchronized(this) {
          mDirtyFlags |= 0x1L;
        }
        return true;
      }
    }
    return false;
  }

  /**
   * Slot 1 handler: sets 0x2 so the next pass reads the alias, block-user and mute texts again.
   */
  private boolean onChangeModelTexts(androidx.databinding.ObservableMap<Integer, CharSequence> ModelTexts,
      int fieldId) {
    switch (fieldId) {
      case 0: {
        synchronized(this) {
          mDirtyFlags |= 0x2L;
        }
        return true;
      }
    }
    return false;
  }

  /**
   * Slot 2 handler: sets 0x4 so the next pass fetches the ringtone value again.
   */
  private boolean onChangeModelRingtone(ObservableField<AppRingtone> ModelRingtone, int fieldId) {
    switch (fieldId) {
      case 0: {
        synchronized(this) {
          mDirtyFlags |= 0x4L;
        }
        return true;
      }
    }
    return false;
  }

  /**
   * Slot 3 handler: sets 0x8. One bit covers the whole map, so a change to any key recomputes all
   * nine visibility values.
   */
  private boolean onChangeModelToggles(androidx.databinding.ObservableMap<Integer, Boolean> ModelToggles,
      int fieldId) {
    switch (fieldId) {
      case 0: {
        synchronized(this) {
          mDirtyFlags |= 0x8L;
        }
        return true;
      }
    }
    return false;
  }

  /**
   * Routes a change notification by slot index. The index must match the one passed to
   * updateRegistration or updateLiveDataRegistration for that observable; an unknown slot returns
   * false.
   */
  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      case 0 :
        return onChangeModelLiveData((LiveData<Long>) object, fieldId);
      case 1 :
        return onChangeModelTexts((androidx.databinding.ObservableMap<Integer, CharSequence>) object, fieldId);
      case 2 :
        return onChangeModelRingtone((ObservableField<AppRingtone>) object, fieldId);
      case 3 :
        return onChangeModelToggles((androidx.databinding.ObservableMap<Integer, Boolean>) object, fieldId);
    }
    return false;
  }

  /**
   * Accepts two variables by id and returns false for any other id, so the caller knows the value
   * was not taken. A value of the wrong type fails the cast.
   */
  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    boolean variableSet = true;
    if (62 == variableId) {
      setViewModel((ContactSettingViewModel) variable);
    } else if (61 == variableId) {
      setFragment((ContactSettingFragment) variable);
    } else {
      variableSet = false;
    }
    return variableSet;
  }

  /**
   * Sets 0x10, which is part of each of the four per-observable masks. Swapping the view model
   * therefore makes the next pass fetch and register all four observables again from the new
   * instance.
   */
  @Override
  public void setViewModel(@Nullable ContactSettingViewModel ViewModel) {
    this.viewModel = ViewModel;
    synchronized(this) {
      mDirtyFlags |= 0x10L;
    }
    notifyPropertyChanged(62);
    super.requestRebind();
  }

  /**
   * Sets 0x20, which no mask in executeBindings tests. The fragment is read at click time in
   * onViewClick instead, so changing it needs no view update.
   */
  @Override
  public void setFragment(@Nullable ContactSettingFragment Fragment) {
    this.fragment = Fragment;
    synchronized(this) {
      mDirtyFlags |= 0x20L;
    }
    notifyPropertyChanged(61);
    super.requestRebind();
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    // Copies and zeroes the flags under the lock. A change that arrives while views are being
    // updated sets fresh bits and is picked up by the next pass rather than lost.
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    long contactId = 0L;
    CharSequence blockUserText = null;
    CharSequence aliasText = null;
    CharSequence muteStateText = null;
    AppRingtone ringtone = null;
    boolean blockUserHidden = false;
    boolean avatarContainerHidden = false;
    boolean syncChatHistoryHidden = false;
    boolean reportUserHidden = false;
    boolean notificationSettingsHidden = false;
    boolean privacySettingHidden = false;
    boolean deleteContactHidden = false;
    boolean deleteChatHidden = false;
    boolean aliasHidden = false;

    ContactSettingViewModel viewModel = this.viewModel;
    // 0x5f combines 0x40, 0x10 and the four observable bits. Example: if only the text map
    // changed, dirtyFlags is 0x2, so only the 0x52 branch runs here and below only the three text
    // setters are called.
    if ((dirtyFlags & 0x5fL) != 0) {
        if ((dirtyFlags & 0x51L) != 0) {
                // With no view model the LiveData is null, slot 0 is unregistered, and safeUnbox
                // turns the missing value into a contactId of 0.
                LiveData<Long> modelLiveData = (viewModel != null) ? viewModel.getContactIdLiveData() : null;

                updateLiveDataRegistration(0, modelLiveData);

                contactId = ViewDataBinding.safeUnbox(modelLiveData != null ? modelLiveData.getValue() : null);
        }
        if ((dirtyFlags & 0x52L) != 0) {
                androidx.databinding.ObservableMap<Integer, CharSequence> modelTextsMap = (viewModel != null) ? viewModel.getTextMap() : null;

                // Registering on every pass drops the listener on a previous map and listens on
                // the current one, so a new view model moves the observation.
                updateRegistration(1, modelTextsMap);

                // A missing key leaves its text null, and that null is passed to the setter as is.
                if (modelTextsMap != null) {
                    aliasText = modelTextsMap.get(R.id.contactAlias);
                    blockUserText = modelTextsMap.get(R.id.blockUser);
                    muteStateText = modelTextsMap.get(R.id.muteStateDescription);
                }
        }
        if ((dirtyFlags & 0x54L) != 0) {
                ObservableField<AppRingtone> modelRingtone = (viewModel != null) ? viewModel.getRingtone() : null;

                updateRegistration(2, modelRingtone);

                if (modelRingtone != null) {
                    ringtone = modelRingtone.get();
                }
        }
        if ((dirtyFlags & 0x58L) != 0) {
                androidx.databinding.ObservableMap<Integer, Boolean> modelToggles = (viewModel != null) ? viewModel.getVisibilityMap() : null;

                updateRegistration(3, modelToggles);

                Boolean blockUserVisible = null;
                Boolean avatarContainerVisible = null;
                Boolean syncChatHistoryVisible = null;
                Boolean reportUserVisible = null;
                Boolean notificationSettingsVisible = null;
                Boolean privacySettingVisible = null;
                Boolean deleteContactVisible = null;
                Boolean deleteChatVisible = null;
                Boolean aliasVisible = null;
                // With no map, all nine values stay null and end up hidden.
                if (modelToggles != null) {
                    blockUserVisible = modelToggles.get(R.id.blockUser);
                    avatarContainerVisible = modelToggles.get(R.id.contactAvatarContainer);
                    syncChatHistoryVisible = modelToggles.get(R.id.syncChatHistory);
                    reportUserVisible = modelToggles.get(R.id.reportUser);
                    notificationSettingsVisible = modelToggles.get(R.id.contactNotificationSettings);
                    privacySettingVisible = modelToggles.get(R.id.contactPrivacySetting);
                    deleteContactVisible = modelToggles.get(R.id.deleteContact);
                    deleteChatVisible = modelToggles.get(R.id.deleteChat);
                    aliasVisible = modelToggles.get(R.id.contactAlias);
                }

                boolean blockUserVisibleValue = ViewDataBinding.safeUnbox(blockUserVisible);
                boolean avatarContainerVisibleValue = ViewDataBinding.safeUnbox(avatarContainerVisible);
                boolean syncChatHistoryVisibleValue = ViewDataBinding.safeUnbox(syncChatHistoryVisible);
                boolean reportUserVisibleValue = ViewDataBinding.safeUnbox(reportUserVisible);
                boolean notificationSettingsVisibleValue = ViewDataBinding.safeUnbox(notificationSettingsVisible);
                boolean privacySettingVisibleValue = ViewDataBinding.safeUnbox(privacySettingVisible);
                boolean deleteContactVisibleValue = ViewDataBinding.safeUnbox(deleteContactVisible);
                boolean deleteChatVisibleValue = ViewDataBinding.safeUnbox(deleteChatVisible);
                boolean aliasVisibleValue = ViewDataBinding.safeUnbox(aliasVisible);

                // an entry that is missing or false hides its view
                blockUserHidden = ViewDataBinding.safeUnbox(!blockUserVisibleValue);
                avatarContainerHidden = ViewDataBinding.safeUnbox(!avatarContainerVisibleValue);
                syncChatHistoryHidden = ViewDataBinding.safeUnbox(!syncChatHistoryVisibleValue);
                reportUserHidden = ViewDataBinding.safeUnbox(!reportUserVisibleValue);
                notificationSettingsHidden = ViewDataBinding.safeUnbox(!notificationSettingsVisibleValue);
                privacySettingHidden = ViewDataBinding.safeUnbox(!privacySettingVisibleValue);
                deleteContactHidden = ViewDataBinding.safeUnbox(!deleteContactVisibleValue);
                deleteChatHidden = ViewDataBinding.safeUnbox(!deleteChatVisibleValue);
                aliasHidden = ViewDataBinding.safeUnbox(!aliasVisibleValue);
        }
    }
    // Click listeners never change, so they are attached only on a full rebind (0x40) and not on
    // every data change.
    if ((dirtyFlags & 0x40L) != 0) {
            DebounceClickBindings.bindDebounceClick(this.blockUserSetting, mCallback9);
            DebounceClickBindings.bindDebounceClick(this.aliasSetting, mCallback2);
            DebounceClickBindings.bindDebounceClick(this.rootContainer, mCallback1);
            DebounceClickBindings.bindDebounceClick(this.privacySetting, mCallback3);
            DebounceClickBindings.bindDebounceClick(this.reportSetting, mCallback8);
            DebounceClickBindings.bindDebounceClick(this.deleteContactSetting, mCallback10);
            DebounceClickBindings.bindDebounceClick(this.muteSetting, mCallback4);
            DebounceClickBindings.bindDebounceClick(this.notificationSetting, mCallback7);
            DebounceClickBindings.bindDebounceClick(this.ringtoneOption, mCallback5);
            DebounceClickBindings.bindDebounceClick(this.syncHistorySetting, mCallback6);
    }
    // Uses the same mask as the visibility computation above. When neither bit is set, the hidden
    // values keep their default false and are not applied. muteSetting, ringtoneOption and
    // avatarView get no visibility binding here.
    if ((dirtyFlags & 0x58L) != 0) {
            ProfileBindingAdapters.bindGoneIfTrue(this.blockUserSetting, blockUserHidden);
            ProfileBindingAdapters.bindGoneIfTrue(this.aliasSetting, aliasHidden);
            ProfileBindingAdapters.bindGoneIfTrue(this.rootContainer, avatarContainerHidden);
            ProfileBindingAdapters.bindGoneIfTrue(this.settingGroup, notificationSettingsHidden);
            ProfileBindingAdapters.bindGoneIfTrue(this.privacySetting, privacySettingHidden);
            ProfileBindingAdapters.bindGoneIfTrue(this.reportSetting, deleteChatHidden);
            ProfileBindingAdapters.bindGoneIfTrue(this.deleteContactSetting, deleteContactHidden);
            ProfileBindingAdapters.bindGoneIfTrue(this.notificationSetting, reportUserHidden);
            ProfileBindingAdapters.bindGoneIfTrue(this.syncHistorySetting, syncChatHistoryHidden);
    }
    // Only rows that show text are touched: blockUserSetting gets its name, and the alias and mute
    // rows get a display text.
    if ((dirtyFlags & 0x52L) != 0) {
            this.blockUserSetting.setSettingName(blockUserText);
            this.aliasSetting.setSettingDisplayText(aliasText);
            this.muteSetting.setSettingDisplayText(muteStateText);
    }
    // Passes 0 when no id is available, for example when there is no view model.
    if ((dirtyFlags & 0x51L) != 0) {
            ProfileBindingAdapters.bindAvatarRef(this.avatarView, contactId, null, null);
    }
    // A null ringtone is passed through when the field or the view model is absent.
    if ((dirtyFlags & 0x54L) != 0) {
            this.ringtoneOption.setRingtone(ringtone);
    }
  }
  // Listener Stub Implementations
  @Override
  public final void onViewClick(int sourceId, View callbackArg_0) {
    // Dispatches on the number given to each ClickCallback. The fragment is read on every click,
    // so a click before setFragment, or after it is set to null, does nothing.
    switch(sourceId) {
      case 1: {
        ContactSettingFragment fragment = this.fragment;
        if (fragment != null) {
            fragment.openHeadImagePicker();
        }
        break;
      }
      case 2: {
        ContactSettingFragment fragment = this.fragment;
        if (fragment != null) {
            fragment.editRemark();
        }
        break;
      }
      case 3: {
        ContactSettingFragment fragment = this.fragment;
        if (fragment != null) {
            fragment.openPrivacySettings();
        }
        break;
      }
      case 4: {
        ContactSettingFragment fragment = this.fragment;
        if (fragment != null) {
            fragment.forwardContact();
        }
        break;
      }
      case 5: {
        ContactSettingFragment fragment = this.fragment;
        if (fragment != null) {
            fragment.openRingtoneEditor();
        }
        break;
      }
      case 6: {
        ContactSettingFragment fragment = this.fragment;
        if (fragment != null) {
            fragment.showSyncChatHistoryDialog();
        }
        break;
      }
      case 7: {
        ContactSettingFragment fragment = this.fragment;
        if (fragment != null) {
            fragment.showReportDialog();
        }
        break;
      }
      case 8: {
        ContactSettingFragment fragment = this.fragment;
        if (fragment != null) {
            fragment.clearChatHistory();
        }
        break;
      }
      case 9: {
        ContactSettingFragment fragment = this.fragment;
        if (fragment != null) {
            fragment.toggleBlacklist();
        }
        break;
      }
      case 10: {
        ContactSettingFragment fragment = this.fragment;
        if (fragment != null) {
            fragment.removeFriend();
        }
        break;
      }
      // Unknown ids are ignored.
      default:
        break;
    }
  }
}
