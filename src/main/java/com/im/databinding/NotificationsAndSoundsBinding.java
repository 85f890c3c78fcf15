/*
 * Declares the abstract binding for the activity_notifications_and_sounds layout. It exposes each
 * widget of that screen as a final field: the message, call, mention, reaction, preview,
 * quiet-time, footer and badge rows. Two bindable variables, the screen's activity and its
 * NotificationSettingsViewModel, are read through plain getters, while their setters are left to
 * the concrete subclass. Callers get an instance from inflate or bind, which pass the layout id to
 * ViewDataBinding and cast the result, and then set both variables so the subclass can bind them
 * into the views.
 */
package com.im.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.im.R;
import com.im.common.view.tintview.TintTextView;
import com.im.setting.appearance.widget.SettingCheckable;
import com.im.setting.appearance.widget.SettingClickable;
import com.im.setting.appearance.widget.SettingGroup;
import com.im.setting.appearance.widget.SettingLayout;
import com.im.setting.notification.ui.NotificationSettingsViewModel;
import com.im.setting.notification.ui.NotificationsAndSoundsActivity;
import com.im.setting.notification.widget.SettingRingtoneOption;

public abstract class NotificationsAndSoundsBinding extends ViewDataBinding {
  @NonNull
  public final SettingRingtoneOption messageRingtone;

  @NonNull
  public final SettingGroup messageGroup;

  @NonNull
  public final SettingCheckable messageSwitch;

  @NonNull
  public final SettingGroup soundGroup;

  @NonNull
  public final SettingClickable soundClickable;

  @NonNull
  public final SettingClickable vibrationClickable;

  @NonNull
  public final SettingCheckable callSwitch;

  @NonNull
  public final SettingGroup callRingtoneGroup;

  @NonNull
  public final SettingClickable callRingtoneClickable;

  @NonNull
  public final SettingRingtoneOption callRingtone;

  @NonNull
  public final SettingCheckable callVibrate;

  @NonNull
  public final SettingGroup mentionGroup;

  @NonNull
  public final SettingCheckable mentionGroupSwitch;

  @NonNull
  public final SettingCheckable mentionSwitch;

  @NonNull
  public final SettingCheckable mentionVibrate;

  @NonNull
  public final SettingCheckable mentionSound;

  @NonNull
  public final ImageView expandIcon;

  @NonNull
  public final SettingGroup reactionGroup;

  @NonNull
  public final SettingGroup reactionRingtoneGroup;

  @NonNull
  public final SettingClickable reactionClickable;

  @NonNull
  public final SettingRingtoneOption reactionRingtone;

  @NonNull
  public final SettingCheckable reactionSwitch;

  @NonNull
  public final SettingGroup previewGroup;

  @NonNull
  public final SettingClickable previewClickable;

  @NonNull
  public final SettingCheckable previewSwitch;

  @NonNull
  public final SettingCheckable previewVibrate;

  @NonNull
  public final SettingClickable previewRingtone;

  @NonNull
  public final SettingLayout previewLayout;

  @NonNull
  public final SettingCheckable quietSwitch;

  @NonNull
  public final SettingCheckable quietVibrate;

  @NonNull
  public final SettingCheckable quietMute;

  @NonNull
  public final SettingCheckable quietSchedule;

  @NonNull
  public final SettingGroup quietGroup;

  @NonNull
  public final SettingClickable quietTime;

  @NonNull
  public final LinearLayout footerLayout;

  @NonNull
  public final TintTextView footerText;

  @NonNull
  public final SettingCheckable badgeSwitch;

  @NonNull
  public final SettingCheckable badgeShow;

  /**
   * Returned as is by getNotificationsActivity and stays null until the subclass setter assigns
   * it.
   */
  @Bindable
  protected NotificationsAndSoundsActivity notificationsActivity;

  /**
   * Like the activity field it is null until set, so code reading it through the getter must
   * handle null.
   */
  @Bindable
  protected NotificationSettingsViewModel notificationViewModel;

  /**
   * Parameters follow the field order, and a subclass must pass the views in exactly this order.
   * Many neighbours share a type, so a swapped pair would still compile but bind the wrong widget.
   */
  protected NotificationsAndSoundsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      SettingRingtoneOption messageRingtone, SettingGroup messageGroup,
      SettingCheckable messageSwitch, SettingGroup soundGroup,
      SettingClickable soundClickable, SettingClickable vibrationClickable,
      SettingCheckable callSwitch, SettingGroup callRingtoneGroup,
      SettingClickable callRingtoneClickable, SettingRingtoneOption callRingtone,
      SettingCheckable callVibrate, SettingGroup mentionGroup,
      SettingCheckable mentionGroupSwitch, SettingCheckable mentionSwitch,
      SettingCheckable mentionVibrate, SettingCheckable mentionSound,
      ImageView expandIcon, SettingGroup reactionGroup,
      SettingGroup reactionRingtoneGroup, SettingClickable reactionClickable,
      SettingRingtoneOption reactionRingtone, SettingCheckable reactionSwitch,
      SettingGroup previewGroup, SettingClickable previewClickable,
      SettingCheckable previewSwitch, SettingCheckable previewVibrate,
      SettingClickable previewRingtone, SettingLayout previewLayout,
      SettingCheckable quietSwitch, SettingCheckable quietVibrate, SettingCheckable quietMute,
      SettingCheckable quietSchedule, SettingGroup quietGroup,
      SettingClickable quietTime, LinearLayout footerLayout, TintTextView footerText,
      SettingCheckable badgeSwitch, SettingCheckable badgeShow) {
    // _localFieldCount tells ViewDataBinding how many observable slots the subclass will register.
    super(_bindingComponent, _root, _localFieldCount);
    this.messageRingtone = messageRingtone;
    this.messageGroup = messageGroup;
    this.messageSwitch = messageSwitch;
    this.soundGroup = soundGroup;
    this.soundClickable = soundClickable;
    this.vibrationClickable = vibrationClickable;
    this.callSwitch = callSwitch;
    this.callRingtoneGroup = callRingtoneGroup;
    this.callRingtoneClickable = callRingtoneClickable;
    this.callRingtone = callRingtone;
    this.callVibrate = callVibrate;
    this.mentionGroup = mentionGroup;
    this.mentionGroupSwitch = mentionGroupSwitch;
    this.mentionSwitch = mentionSwitch;
    this.mentionVibrate = mentionVibrate;
    this.mentionSound = mentionSound;
    this.expandIcon = expandIcon;
    this.reactionGroup = reactionGroup;
    this.reactionRingtoneGroup = reactionRingtoneGroup;
    this.reactionClickable = reactionClickable;
    this.reactionRingtone = reactionRingtone;
    this.reactionSwitch = reactionSwitch;
    this.previewGroup = previewGroup;
    this.previewClickable = previewClickable;
    this.previewSwitch = previewSwitch;
    this.previewVibrate = previewVibrate;
    this.previewRingtone = previewRingtone;
    this.previewLayout = previewLayout;
    this.quietSwitch = quietSwitch;
    this.quietVibrate = quietVibrate;
    this.quietMute = quietMute;
    this.quietSchedule = quietSchedule;
    this.quietGroup = quietGroup;
    this.quietTime = quietTime;
    this.footerLayout = footerLayout;
    this.footerText = footerText;
    this.badgeSwitch = badgeSwitch;
    this.badgeShow = badgeShow;
  }

  @Nullable
  public NotificationsAndSoundsActivity getNotificationsActivity() {
    return notificationsActivity;
  }

  /**
   * Implemented by the subclass that inflate or bind returns; this class only supplies the
   * matching getter.
   */
  public abstract void setNotificationsActivity(
      @Nullable NotificationsAndSoundsActivity notificationsActivity);

  @Nullable
  public NotificationSettingsViewModel getNotificationViewModel() {
    return notificationViewModel;
  }

  /**
   * Follows the same split as the activity: the getter reads the field here, and the setter lives
   * in the subclass.
   */
  public abstract void setNotificationViewModel(
      @Nullable NotificationSettingsViewModel notificationViewModel);

  @NonNull
  public static NotificationsAndSoundsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and the default DataBindingComponent, so the caller must attach the
    // result.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static NotificationsAndSoundsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // attachToRoot true adds the inflated tree to root at once; false only takes root's layout
    // params.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static NotificationsAndSoundsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The cast relies on ViewDataBinding mapping this layout id to a subclass of this type.
    return (NotificationsAndSoundsBinding) ViewDataBinding.inflateInternal(inflater, R.layout.activity_notifications_and_sounds, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static NotificationsAndSoundsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return (NotificationsAndSoundsBinding) ViewDataBinding.inflateInternal(inflater, R.layout.activity_notifications_and_sounds, null, false, component);
  }

  public static NotificationsAndSoundsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static NotificationsAndSoundsBinding bind(@NonNull View view, @Nullable Object component) {
    // Binds an existing view tree without inflating, and that tree must come from this layout.
    return (NotificationsAndSoundsBinding) ViewDataBinding.bind(component, view, R.layout.activity_notifications_and_sounds);
  }
}
