package com.im.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;

import com.im.common.view.tintview.TintTextView;
import com.im.generated.callback.ClickCallback;
import com.im.setting.appearance.widget.BindingAdapters;
import com.im.setting.appearance.widget.SettingCheckable;
import com.im.setting.appearance.widget.SettingClickable;
import com.im.setting.appearance.widget.SettingGroup;
import com.im.setting.appearance.widget.SettingLayout;
import com.im.setting.notification.ui.ChatsNotificationViewModel;
import com.im.setting.notification.ui.GlobalSettingViewModel;
import com.im.setting.notification.ui.GroupNotificationViewModel;
import com.im.setting.notification.ui.NoDisturbViewModel;
import com.im.setting.notification.ui.NotificationSettingViewModel;
import com.im.setting.notification.ui.NotificationSettingsViewModel;
import com.im.setting.notification.ui.NotificationsAndSoundsActivity;
import com.im.setting.notification.widget.SettingRingtoneOption;

/**
 * Binds a NotificationSettingsViewModel and its five section models to the notifications and
 * sounds screen. The switches are two-way; the ringtones, summaries and times are one-way; the
 * rows' clicks go to the activity. The root model and the sections are observed through local
 * fields 0 to 5, so any change of theirs rebinds the screen.
 */
public class NotificationsAndSoundsBindingImpl extends NotificationsAndSoundsBinding implements ClickCallback.ClickHandler {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;

    // Inverse Binding Event Handlers: each copies one switch back into its model property. With no
    // view model the user's change is dropped.
    private final InverseBindingListener messageSwitchListener = () -> {
        NotificationSettingsViewModel viewModel = notificationViewModel;
        if (viewModel != null) viewModel.getGeneralSettings().setEnable(BindingAdapters.getChecked(messageSwitch));
    };
    private final InverseBindingListener reactionSwitchListener = () -> {
        NotificationSettingsViewModel viewModel = notificationViewModel;
        if (viewModel != null) viewModel.getGeneralSettings().setPreview(BindingAdapters.getChecked(reactionSwitch));
    };
    private final InverseBindingListener callSwitchListener = () -> {
        NotificationSettingsViewModel viewModel = notificationViewModel;
        if (viewModel != null) viewModel.getGroupSettings().setEnable(BindingAdapters.getChecked(callSwitch));
    };
    private final InverseBindingListener callVibrateListener = () -> {
        NotificationSettingsViewModel viewModel = notificationViewModel;
        if (viewModel != null) viewModel.getGroupSettings().setPreview(BindingAdapters.getChecked(callVibrate));
    };
    private final InverseBindingListener mentionGroupSwitchListener = () -> {
        NotificationSettingsViewModel viewModel = notificationViewModel;
        if (viewModel != null) viewModel.getGroupSettings().setEnabled(BindingAdapters.getChecked(mentionGroupSwitch));
    };
    private final InverseBindingListener mentionSwitchListener = () -> {
        NotificationSettingsViewModel viewModel = notificationViewModel;
        if (viewModel != null) viewModel.getChatsSettings().setSoundEnabled(BindingAdapters.getChecked(mentionSwitch));
    };
    private final InverseBindingListener mentionVibrateListener = () -> {
        NotificationSettingsViewModel viewModel = notificationViewModel;
        if (viewModel != null) viewModel.getChatsSettings().setVibrateEnabled(BindingAdapters.getChecked(mentionVibrate));
    };
    private final InverseBindingListener mentionSoundListener = () -> {
        NotificationSettingsViewModel viewModel = notificationViewModel;
        if (viewModel != null) viewModel.getChatsSettings().setPopupEnabled(BindingAdapters.getChecked(mentionSound));
    };
    private final InverseBindingListener previewSwitchListener = () -> {
        NotificationSettingsViewModel viewModel = notificationViewModel;
        if (viewModel != null) viewModel.getGlobalSettings().setNotifyEnabled(BindingAdapters.getChecked(previewSwitch));
    };
    private final InverseBindingListener quietVibrateListener = () -> {
        NotificationSettingsViewModel viewModel = notificationViewModel;
        if (viewModel != null) viewModel.getGlobalSettings().setPreviewEnabled(BindingAdapters.getChecked(quietVibrate));
    };
    private final InverseBindingListener previewVibrateListener = () -> {
        NotificationSettingsViewModel viewModel = notificationViewModel;
        if (viewModel != null) viewModel.getGlobalSettings().setVibrateEnabled(BindingAdapters.getChecked(previewVibrate));
    };
    private final InverseBindingListener quietSwitchListener = () -> {
        NotificationSettingsViewModel viewModel = notificationViewModel;
        if (viewModel != null) viewModel.getNoDisturbSettings().setDoNotDisturb(BindingAdapters.getChecked(quietSwitch));
    };
    private final InverseBindingListener quietMuteListener = () -> {
        NotificationSettingsViewModel viewModel = notificationViewModel;
        if (viewModel != null) viewModel.setNotificationsEnabled(BindingAdapters.getChecked(quietMute));
    };
    private final InverseBindingListener badgeSwitchListener = () -> {
        NotificationSettingsViewModel viewModel = notificationViewModel;
        if (viewModel != null) viewModel.setEnabledForAll(BindingAdapters.getChecked(badgeSwitch));
    };
    // The muted-chats badge switch reads isSilentMode and writes through setSoundEnabled, the pair
    // that shares one stored flag.
    private final SettingCheckable.CheckedChangeListener badgeShowChanged = (widget, isChecked) -> {
        NotificationSettingsViewModel viewModel = notificationViewModel;
        if (viewModel != null) viewModel.setSoundEnabled(isChecked);
    };

    /**
     * Dirty bits: 0x1 to 0x20 the observed models (root, general, group, chats, global, no
     * disturb), 0x40 activity, 0x80 view model, 0x100 full rebind.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;
    // views
    @NonNull
    private final LinearLayout rootLayout;

    public NotificationsAndSoundsBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 39, sIncludes, sViewsWithIds));
    }
    private NotificationsAndSoundsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 6
            , (SettingRingtoneOption) bindings[2]
            , (SettingGroup) bindings[3]
            , (SettingCheckable) bindings[4]
            , (SettingGroup) bindings[5]
            , (SettingClickable) bindings[6]
            , (SettingClickable) bindings[7]
            , (SettingCheckable) bindings[8]
            , (SettingGroup) bindings[9]
            , (SettingClickable) bindings[10]
            , (SettingRingtoneOption) bindings[11]
            , (SettingCheckable) bindings[12]
            , (SettingGroup) bindings[13]
            , (SettingCheckable) bindings[14]
            , (SettingCheckable) bindings[15]
            , (SettingCheckable) bindings[16]
            , (SettingCheckable) bindings[17]
            , (ImageView) bindings[18]
            , (SettingGroup) bindings[19]
            , (SettingGroup) bindings[20]
            , (SettingClickable) bindings[21]
            , (SettingRingtoneOption) bindings[22]
            , (SettingCheckable) bindings[23]
            , (SettingGroup) bindings[24]
            , (SettingClickable) bindings[25]
            , (SettingCheckable) bindings[26]
            , (SettingCheckable) bindings[27]
            , (SettingClickable) bindings[28]
            , (SettingLayout) bindings[1]
            , (SettingCheckable) bindings[29]
            , (SettingCheckable) bindings[30]
            , (SettingCheckable) bindings[31]
            , (SettingCheckable) bindings[32]
            , (SettingGroup) bindings[33]
            , (SettingClickable) bindings[34]
            , (LinearLayout) bindings[35]
            , (TintTextView) bindings[36]
            , (SettingCheckable) bindings[37]
            , (SettingCheckable) bindings[38]
            );
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        for (int i = 1; i < bindings.length; i++) {
            ((View) bindings[i]).setTag(null);
        }
        setRootTag(root);
        // Callback ids follow the rows: 1 private tone, 2 group tone, 3 private exceptions, 4 group
        // exceptions, 5 mention tone, 6 mention exceptions, 7 start time, 8 end time, 9 reset,
        // 10 troubleshooting, 11 system settings.
        mCallbacks = new View.OnClickListener[12];
        for (int i = 1; i < mCallbacks.length; i++) {
            mCallbacks[i] = new ClickCallback(this, i);
        }
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x100L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (34 == variableId) {
            setNotificationsActivity((NotificationsAndSoundsActivity) variable);
        }
        else if (33 == variableId) {
            setNotificationViewModel((NotificationSettingsViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setNotificationsActivity(@Nullable NotificationsAndSoundsActivity NotificationsActivity) {
        this.notificationsActivity = NotificationsActivity;
        synchronized(this) {
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(34);
        super.requestRebind();
    }

    @Override
    public void setNotificationViewModel(@Nullable NotificationSettingsViewModel NotificationViewModel) {
        this.notificationViewModel = NotificationViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x80L;
        }
        notifyPropertyChanged(33);
        super.requestRebind();
    }

    /**
     * Any property change of an observed model marks its slot; the next pass reads every value
     * again, and the adapters skip the views whose value did not change.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        if (localFieldId < 0 || localFieldId > 5) {
            return false;
        }
        synchronized(this) {
            mDirtyFlags |= 1L << localFieldId;
        }
        return true;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        NotificationsAndSoundsActivity activity = notificationsActivity;
        NotificationSettingsViewModel viewModel = notificationViewModel;
        NotificationSettingViewModel general = null;
        GroupNotificationViewModel group = null;
        ChatsNotificationViewModel chats = null;
        GlobalSettingViewModel global = null;
        NoDisturbViewModel noDisturb = null;
        if (viewModel != null) {
            general = viewModel.getGeneralSettings();
            group = viewModel.getGroupSettings();
            chats = viewModel.getChatsSettings();
            global = viewModel.getGlobalSettings();
            noDisturb = viewModel.getNoDisturbSettings();
        }
        // Registering null drops the observer on the previous model.
        updateRegistration(0, viewModel);
        updateRegistration(1, general);
        updateRegistration(2, group);
        updateRegistration(3, chats);
        updateRegistration(4, global);
        updateRegistration(5, noDisturb);

        if ((dirtyFlags & 0x1bfL) != 0) {
            if (viewModel != null) {
                BindingAdapters.setChecked(quietMute, viewModel.isNotificationsEnabled());
                BindingAdapters.setChecked(badgeSwitch, viewModel.isEnabledForAll());
                BindingAdapters.setChecked(badgeShow, viewModel.isSilentMode());
                BindingAdapters.setChecked(quietSchedule, viewModel.isSoundEnabled());
                BindingAdapters.setVisible(footerLayout, viewModel.isSoundsPageEnabled());
            }
            if (general != null) {
                BindingAdapters.setChecked(messageSwitch, general.getEnable());
                BindingAdapters.setChecked(reactionSwitch, general.getPreview());
                messageRingtone.setRingtone(general.getTone());
                soundClickable.setSettingDisplayText(general.getSummary());
            }
            if (group != null) {
                BindingAdapters.setChecked(callSwitch, group.getEnable());
                BindingAdapters.setChecked(callVibrate, group.getPreview());
                BindingAdapters.setChecked(mentionGroupSwitch, group.isEnabled());
                callRingtone.setRingtone(group.getTone());
                reactionRingtone.setRingtone(group.getGroupTone());
                callRingtoneClickable.setSettingDisplayText(group.getSummary());
            }
            if (chats != null) {
                BindingAdapters.setChecked(mentionSwitch, chats.isSoundEnabled());
                BindingAdapters.setChecked(mentionVibrate, chats.isVibrateEnabled());
                BindingAdapters.setChecked(mentionSound, chats.isPopupEnabled());
                reactionClickable.setSettingDisplayText(chats.getChatSummary());
            }
            if (global != null) {
                BindingAdapters.setChecked(previewSwitch, global.isNotifyEnabled());
                BindingAdapters.setChecked(quietVibrate, global.isPreviewEnabled());
                BindingAdapters.setChecked(previewVibrate, global.isVibrateEnabled());
            }
            if (noDisturb != null) {
                BindingAdapters.setChecked(quietSwitch, noDisturb.isDoNotDisturb());
                // The times show only while do-not-disturb is on.
                BindingAdapters.setVisible(quietTime, noDisturb.isDoNotDisturb());
                BindingAdapters.setVisible(previewRingtone, noDisturb.isDoNotDisturb());
                quietTime.setSettingDisplayText(noDisturb.getStartTimeText());
                previewRingtone.setSettingDisplayText(noDisturb.getEndTimeText());
            }
        }
        if ((dirtyFlags & 0x140L) != 0) {
            if (activity != null) {
                messageRingtone.setRingtonePlayHelper(activity.getRingtonePlayHelper());
                callRingtone.setRingtonePlayHelper(activity.getRingtonePlayHelper());
                reactionRingtone.setRingtonePlayHelper(activity.getRingtonePlayHelper());
            }
        }
        // Listeners depend on no variable, so they are set only on a full rebind, after the
        // values, so the first values are not written back.
        if ((dirtyFlags & 0x100L) != 0) {
            BindingAdapters.setCheckedListener(messageSwitch, null, messageSwitchListener);
            BindingAdapters.setCheckedListener(reactionSwitch, null, reactionSwitchListener);
            BindingAdapters.setCheckedListener(callSwitch, null, callSwitchListener);
            BindingAdapters.setCheckedListener(callVibrate, null, callVibrateListener);
            BindingAdapters.setCheckedListener(mentionGroupSwitch, null, mentionGroupSwitchListener);
            BindingAdapters.setCheckedListener(mentionSwitch, null, mentionSwitchListener);
            BindingAdapters.setCheckedListener(mentionVibrate, null, mentionVibrateListener);
            BindingAdapters.setCheckedListener(mentionSound, null, mentionSoundListener);
            BindingAdapters.setCheckedListener(previewSwitch, null, previewSwitchListener);
            BindingAdapters.setCheckedListener(quietVibrate, null, quietVibrateListener);
            BindingAdapters.setCheckedListener(previewVibrate, null, previewVibrateListener);
            BindingAdapters.setCheckedListener(quietSwitch, null, quietSwitchListener);
            BindingAdapters.setCheckedListener(quietMute, null, quietMuteListener);
            BindingAdapters.setCheckedListener(badgeSwitch, null, badgeSwitchListener);
            BindingAdapters.setCheckedListener(badgeShow, badgeShowChanged, null);
            messageRingtone.setOnClickListener(mCallbacks[1]);
            callRingtone.setOnClickListener(mCallbacks[2]);
            soundClickable.setOnClickListener(mCallbacks[3]);
            callRingtoneClickable.setOnClickListener(mCallbacks[4]);
            reactionRingtone.setOnClickListener(mCallbacks[5]);
            reactionClickable.setOnClickListener(mCallbacks[6]);
            quietTime.setOnClickListener(mCallbacks[7]);
            previewRingtone.setOnClickListener(mCallbacks[8]);
            previewClickable.setOnClickListener(mCallbacks[9]);
            vibrationClickable.setOnClickListener(mCallbacks[10]);
            footerLayout.setOnClickListener(mCallbacks[11]);
        }
    }

    @Override
    public final void onViewClick(int sourceId, View callbackArg_0) {
        NotificationsAndSoundsActivity activity = this.notificationsActivity;
        // With no activity set, the click is dropped.
        if (activity == null) {
            return;
        }
        switch(sourceId) {
            case 1:
            case 2:
                activity.setRingtone(callbackArg_0);
                break;
            case 3:
            case 4:
                activity.setExceptions(callbackArg_0);
                break;
            case 5:
                activity.setMentionRingtone();
                break;
            case 6:
                activity.openMutedGroupExceptions();
                break;
            case 7:
            case 8:
                activity.pickTime(callbackArg_0);
                break;
            case 9:
                activity.showResetDialog();
                break;
            case 10:
                activity.openTroubleshooting();
                break;
            case 11:
                activity.openSettings();
                break;
        }
    }

    @NonNull
    private final View.OnClickListener[] mCallbacks;
}
