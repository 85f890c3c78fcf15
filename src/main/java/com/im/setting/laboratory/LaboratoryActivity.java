/*
 * Shows the user's lab features as rows with on/off switches, toggles them through TCP requests,
 * and activates new ones by invitation code. onCreate first draws what UserFeatures.current()
 * already holds, then asks the server for the list, merges it into UserFeatures and redraws
 * whether the call succeeds, errors or throws. A FEATURE_ENABLE_STATE_UPDATED event also triggers
 * a redraw. Every redraw goes through reloadFeatures, which copies the shared UserFeatures list
 * into features under featuresLock and rebuilds the container from scratch. Switch changes write
 * the new state (1 on, 2 off) into UserFeatures only after the server accepts the request; on
 * failure the switch is moved back.
 */
package com.im.setting.laboratory;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;
import com.zenlenix.utils.event.EventActionManager;
import com.zenlenix.utils.event.EventHandler;
import com.google.protobuf.InvalidProtocolBufferException;
import com.im.R;
import com.im.common.activity.BaseUI;
import com.im.common.activity.DefaultTitleBarBuilder;
import com.im.common.dialog.CommonDialog;
import com.im.common.ktx.EventCompat;
import com.im.common.network.tcp.ReqManager;
import com.im.common.network.tcp.TcpReqObserver;
import com.im.common.pbManageCenter.Packet;
import com.im.common.widget.MNewUISwitchButton;
import com.im.contact.model.IContact;
import com.im.main.CurrentUser;
import com.im.search.SelectContactsActivity;
import com.im.setting.OnlineStatusExceptionsActivity;
import com.im.setting.OnlineStatusSettingActivity;
import com.im.setting.RandomMsgPreviewActivity;
import com.im.setting.item.OnlineStatusExceptionItem;
import com.im.setting.manager.SettingManager;
import com.im.setting.privacy.ui.SettingAvatarActivity;
import com.im.setting.privacy.ui.SettingPrivacyActivity;
import com.im.setting.screenlock.ScreenLock;
import com.im.setting.screenlock.ScreenLockPasswordActivity;
import com.im.user.uinfo.UserAccountManager2;
import com.im.user.uinfo.util.UserSessionHelper;

import im.feature.ActivateFeatureReq;
import im.feature.ActivateFeatureResp;
import im.feature.DisableFeatureReq;
import im.feature.EnableFeatureReq;
import im.feature.ListFeaturesResp;
import im.user.LastSeenSetting;
import im.user.ListLastSeenSettingsResp;
import im.user.ListPrivacySettingsResp;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class LaboratoryActivity extends BaseUI {

    /**
     * Held by reloadFeatures across both the copy from UserFeatures and the rendering, so one
     * reload's clear/addAll/render sequence cannot interleave with another's.
     */
    private final Lock featuresLock = new ReentrantLock();
    /**
     * Created on the first reload and then reused: each reload clears it and refills it, so it
     * always mirrors the latest UserFeatures snapshot rather than accumulating entries.
     */
    private List<FeatureEntry> features;

    private LinearLayout featureContainer;
    /**
     * 是否已添加“可用”分组标题
     */
    private boolean section = false;


    /**
     * Error code 429 only shows a toast with the session helper's message; any other code opens a
     * one-button dialog, using the invitation-code strings by default and the duplicate-feature
     * strings when the code is 17102.
     */
    private void showError(int errorCode) {
        LogUtils.error(tag, "handleError code = " + errorCode);

        if (errorCode == 429) {
            // 请求过于频繁
            PopTipUtils.showShortToast(UserSessionHelper.getErrorMessageByCode(errorCode));
        } else {
            // 邀请码错误或功能重复
            int title = R.string.invitation_code;
            int content = R.string.invitation_code_des;
            if (errorCode == 17102) {
                title = R.string.duplicate_function;
                content = R.string.duplicate_function_des;
            }
            // Passing null to setLeftButtonText together with a right-button action leaves the
            // dialog with just the OK button, and the null listener means OK only dismisses it.
            new CommonDialog.Builder(LaboratoryActivity.this)
                    .setTitleRes(title)
                    .setMessageRes(content)
                    .setLeftButtonText(null, null)
                    .setRightButtonAction(R.string.ok, null)
                    .setMessageTextColor(ContextCompat.getColor(this, R.color.title_font_secondary))
                    .show();
        }
    }

    public static void start(Activity activity) {
        Intent starter = new Intent(activity, LaboratoryActivity.class);
        activity.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_laboratory);
        // The right-side image view of this toolbar is the add button below, so the toolbar must
        // be set up before it is looked up.
        setupToolbarWithConfig(com.dorlalor.im.R.id.toolbar, new DefaultTitleBarBuilder());
        setTitle(R.string.laboratory);

        ImageView addButton = (ImageView) findView(com.dorlalor.im.R.id.action_bar_right_clickable_imageview);
        addButton.setVisibility(View.VISIBLE);
        addButton.setOnClickListener(this::onAddButtonClicked);

        featureContainer = findViewById(R.id.content_container);
        // Order matters here: reloadFeatures draws the locally known features immediately, so the
        // screen is not blank while fetchFeatures waits for the server, which then redraws with
        // merged data.
        reloadFeatures();
        fetchFeatures();
        syncFeatureState();

        // The observer is keyed to the current user's id and bound to this activity's lifecycle,
        // so a state change published elsewhere redraws the list while the screen is alive.
        EventCompat.bindToLifecycle(new EventActionManager.Observer(CurrentUser.getUserId())
                .addHandler("FEATURE_ENABLE_STATE_UPDATED", new EventHandler(true) {
                    @Override
                    protected void handle(EventActionManager.Event event) {
                        reloadFeatures();
                    }
                }), getLifecycle());
    }

    private void fetchFeatures() {
        // On success the server list is merged into the shared UserFeatures before redrawing; on
        // error a toast explains the code, and on an exception no message is shown, but both still
        // redraw so the local list stays visible.
        ReqManager.getInstance(CurrentUser.getUserId()).listFeatures(new TcpReqObserver<ListFeaturesResp>(true) {
            @Override
            public void onSuccess(ListFeaturesResp resp) {
                UserFeatures.current().mergeServerFeatures(resp.getFeaturesList());
                reloadFeatures();
            }

            @Override
            public ListFeaturesResp parseFromPB(Packet response) {
                // A malformed payload is logged and turned into a null response rather than
                // propagating the parse exception.
                try {
                    return ListFeaturesResp.parseFrom(response.getContent());
                } catch (InvalidProtocolBufferException e) {
                    LogUtils.logException(e);
                    return null;
                }
            }

            @Override
            public void onError(int errorCode, Packet packet) {
                super.onError(errorCode, packet);
                PopTipUtils.showShortToast(UserSessionHelper.getErrorMessageByCode(errorCode));
                reloadFeatures();
            }

            @Override
            public void onException(Throwable throwable, boolean showError) {
                reloadFeatures();
            }
        });
    }

    /**
     * Fills features from UserFeatures.current().getFeatures() and renders; a null or empty source
     * leaves features empty, which makes renderFeatures show the empty view.
     */
    private void reloadFeatures() {
        featuresLock.lock();
        if (null == features) {
            features = new ArrayList<>();
        } else {
            features.clear();
        }

        List<FeatureEntry> tmp = UserFeatures.current().getFeatures();
        if (tmp != null && !tmp.isEmpty()) {
            features.addAll(tmp);
        }
        renderFeatures();
        featuresLock.unlock();
    }

    /**
     * Two passes over features: the first finds the index of the last row that will be shown, the
     * second adds rows. For states [1, 0, 2, 0], lastShown is 2, rows are built for indices 0 and
     * 2, and only index 2 gets last = true, which hides its divider.
     */
    private void renderFeatures() {
        featureContainer.removeAllViews();
        // Resetting section makes the "available" title appear once per render, before the first
        // row.
        section = false;

        if (features == null || features.isEmpty()) {
            addEmptyView();
            return;
        }
        int count = features.size();
        int lastShown = -1;
        for (int index = 0; index < count; index++) {
            if (features.get(index).getState() == 1 || features.get(index).getState() == 2) {
                lastShown = index;
            }
        }
        for (int index = 0; index < count; index++) {
            FeatureEntry feature = features.get(index);
            // Only states 1 and 2 get rows. last is computed against the rows actually shown.
            if (feature.getState() == 1 || feature.getState() == 2) {
                addFeatureRow(feature, index == lastShown);
            }
        }
        // A non-empty list with no feature in state 1 or 2 adds no rows and leaves section false,
        // so the empty view is shown just as for an empty list.
        if (!section) {
            addEmptyView();
        }
    }

    /**
     * The first row of a render is preceded by the section title; section then stays true so later
     * rows add only themselves.
     */
    private void addFeatureRow(FeatureEntry feature, boolean last) {
        if (!section) {
            featureContainer.addView(buildSectionTitle(R.string.available));
        }
        section = true;
        featureContainer.addView(buildFeatureView(feature, last));
    }

    /**
     * The empty view's add-more button opens the same activation-code dialog as the toolbar add
     * button.
     */
    private void addEmptyView() {
        View emptyContainer = LayoutInflater.from(this.getApplicationContext()).inflate(R.layout.layout_laboratory_empty, null);
        ((TextView) emptyContainer.findViewById(butterknife.R.id.title)).setTextColor(ContextCompat.getColor(this, R.color.title_font_main));
        ((TextView) emptyContainer.findViewById(R.id.content)).setTextColor(ContextCompat.getColor(this, R.color.title_font_main));
        emptyContainer.findViewById(R.id.btn_add_more).setOnClickListener(this::onEmptyAddClicked);
        featureContainer.addView(emptyContainer);
    }

    /**
     * The dialog's confirm action is offered only for configurable features, and feature 4
     * additionally needs to be on (state 1). For example, a configurable feature 4 in state 2 gets
     * no confirm action. Feature 10 labels the button "view" instead of "settings".
     */
    private void showFeatureMenu(FeatureEntry feature) {
        boolean showSetting = feature.isConfigurable() &&
                (feature.getFeatureId() != 4 || feature.getState() == 1);
        String settingString = getString(R.string.settings);
        if (feature.getFeatureId() == 10) {
            settingString = getString(R.string.view);
        }
        new ActivateDialog.ActivateDialogBuilder(this)
                .setTitle(feature.getTitle(this))
                .setIconRes(feature.getIconRes())
                .setMessage(feature.getDescription(this))
                .setActivated(showSetting)
                .setConfirmText(settingString)
                .setConfirmListener(v -> onFeatureOptionClicked(feature, v))
                .show();
    }

    /**
     * Dispatches a switch change to the matching request; the switch itself is moved only by the
     * request callbacks.
     */
    private void toggleFeature(boolean enable, FeatureEntry feature, MNewUISwitchButton button) {
        if (enable) {
            enableFeature(feature, button);
        } else {
            disableFeature(feature, button);
        }
    }

    /**
     * Success stores state 1 in UserFeatures and animates the switch to checked; an error code or
     * an exception animates it back to unchecked, so the switch reflects what the server accepted.
     */
    private void enableFeature(FeatureEntry feature, MNewUISwitchButton button) {
        EnableFeatureReq req = EnableFeatureReq.newBuilder().setFeatureId(feature.getFeatureId()).build();
        ReqManager.getInstance(CurrentUser.getUserId()).enableFeature(req, new TcpReqObserver<Object>(true) {
            @Override
            public void onSuccess(Object resp) {
                UserFeatures.current().setFeatureState(feature, 1);
                button.setCheckedAnimated(true, false);
            }

            @Override
            public Object parseFromPB(Packet response) {
                return null;
            }

            @Override
            public void onError(int errorCode, Packet packet) {
                super.onError(errorCode, packet);
                showError(errorCode);
                button.setCheckedAnimated(false, false);
            }

            @Override
            public void onException(Throwable throwable, boolean showError) {
                PopTipUtils.showShortToast(UserSessionHelper.getErrorMessage(throwable));
                button.setCheckedAnimated(false, false);
            }
        });
    }

    /**
     * Success stores state 2 and then does per-feature cleanup: ids 3 and 12 turn off the matching
     * ScreenLock password (destruction or incognito) and uncheck the switch, id 8 clears the
     * alternate photo through UserAccountManager2. Failures animate the switch back to checked.
     */
    private void disableFeature(FeatureEntry feature, MNewUISwitchButton button) {
        DisableFeatureReq req = DisableFeatureReq.newBuilder().setFeatureId(feature.getFeatureId()).build();
        ReqManager.getInstance(CurrentUser.getUserId()).disableFeature(req, new TcpReqObserver<Object>(true) {
            @Override
            public void onSuccess(Object resp) {
                UserFeatures.current().setFeatureState(feature, 2);
                // Ids not listed here only get the stored state change from the line above.
                switch (feature.getFeatureId()) {
                    case 3: // 自毁密码
                        ScreenLock.getInstanceForUid(CurrentUser.getUserId()).getDestructionPassword().setFunctionEnabled(false);
                        button.setCheckedAnimated(false, false);
                        break;
                    case 12: // 隐身密码
                        ScreenLock.getInstanceForUid(CurrentUser.getUserId()).getIncognitoPassword().setFunctionEnabled(false);
                        button.setCheckedAnimated(false, false);
                        break;
                    case 8:
                        UserAccountManager2.getInstance().clearAlterPhotoById(accountId);
                        break;
                }
            }

            @Override
            public void onError(int errorCode, Packet packet) {
                super.onError(errorCode, packet);
                showError(errorCode);
                button.setCheckedAnimated(true, false);
            }

            @Override
            public void onException(Throwable throwable, boolean showError) {
                PopTipUtils.showShortToast(UserSessionHelper.getErrorMessage(throwable));
                button.setCheckedAnimated(true, false);
            }

            @Override
            public Object parseFromPB(Packet response) {
                return null;
            }
        });
    }

    /**
     * Inflates one feature row: icon, title and description from the entry, text colors from the
     * theme, and a switch whose shadow is turned off in dark mode.
     */
    private View buildFeatureView(FeatureEntry feature, boolean last) {
        View container = LayoutInflater.from(this).inflate(R.layout.layout_feature_item, null);
        ImageView avatar = container.findViewById(com.dorlalor.im.R.id.avatar);
        TextView title = container.findViewById(butterknife.R.id.title);
        View line = container.findViewById(com.dorlalor.im.R.id.line);
        title.setTextColor(ContextCompat.getColor(this, R.color.title_font_main));
        TextView content = container.findViewById(R.id.description);
        content.setTextColor(ContextCompat.getColor(this, R.color.title_font_secondary));
        MNewUISwitchButton switchButton = container.findViewById(R.id.btn_switch);
        if (SettingManager.getInstance(CurrentUser.getUserId()).isDarkMode(getResources())) {
            switchButton.setShowShadow(false);
        }
        avatar.setImageResource(feature.getIconRes());

        // 状态为 0 时不显示开关
        if (feature.getState() == 0) {
            switchButton.setVisibility(View.GONE);
        } else {
            switchButton.setVisibility(View.VISIBLE);
            switchButton.setChecked(feature.getState() == 1);
        }
        title.setText(feature.getTitle(this));
        content.setText(feature.getDescription(this));

        // Toggling the switch sends an enable or disable request; tapping elsewhere on the row
        // goes through onFeatureClicked, which may show the settings dialog instead.
        switchButton.setChangedListener((view, checked) -> onSwitchChanged(feature, switchButton, view, checked));
        container.setOnClickListener(v -> onRowClicked(feature, switchButton, v));

        // The last visible row hides its divider line.
        if (last) {
            line.setVisibility(View.GONE);
        }
        return container;
    }

    /**
     * A null privacy response opens nothing; otherwise the avatar settings screen is started with
     * the current showRealPhoto value.
     */
    private void openAvatarSetting(ListPrivacySettingsResp resp) {
        if (resp == null) {
            return;
        }

        SettingAvatarActivity.start(this,
                10,
                resp.getShowRealPhoto(),
                null,
                -1
        );
    }

    /**
     * A feature in state 0 opens the code-entry dialog, whose input activates that specific
     * feature id. Otherwise the settings dialog is shown unless the feature must be opened after
     * config, is currently off and has a switch; in that case the row tap flips the switch. For
     * example, mustOpenAfterConfig true with state 2 and an unchecked switch calls
     * toggleFeature(true, …), which sends an enable request.
     */
    private void onFeatureClicked(FeatureEntry feature, MNewUISwitchButton switchButton) {
        if (feature.getState() == 0) {
            new InputCodeDialog.InputCodeDialogBuilder(this)
                    .setTitle(feature.getTitle(this))
                    .setIconRes(feature.getIconRes())
                    .setMessage(feature.getDescription(this))
                    .setInputListener((view, input) -> onActivationCodeSubmit(feature, view, input))
                    .show();
        } else {
            if (!feature.mustOpenAfterConfig() || feature.getState() == 1 ||
                    switchButton == null) {
                showFeatureMenu(feature);
            } else {
                toggleFeature(!switchButton.isChecked(), feature, switchButton);
            }
        }
    }

    private TextView buildSectionTitle(@StringRes int resId) {
        TextView title = (TextView) LayoutInflater.from(this).inflate(R.layout.layout_feature_title, null);
        title.setText(resId);
        return title;
    }

    /**
     * Asks ReqManager to sync the current user's shared preferences with both boolean flags false.
     */
    private void syncFeatureState() {
        ReqManager.getInstance(CurrentUser.getUserId()).syncSharedPreferences(CurrentUser.getUserId(), false, false);
    }

    /**
     * With a screen-lock type of 0 the user first sees a dialog, whose message depends on whether
     * feature 12 or another id asked, and whose OK opens the screen-lock password screen. With any
     * other lock type that screen opens directly.
     */
    private void showScreenLockRequired(int featureId) {
        // 是否设置锁屏密码
        if (ScreenLock.getInstanceForUid(CurrentUser.getUserId()).getLockType() == 0) {
            CommonDialog.Builder builder = new CommonDialog.Builder(LaboratoryActivity.this);
            builder.setTitleRes(R.string.screen_lock_not_enabled);
            builder.setMessageRes(featureId == 12 ? R.string.setting_laboratory_screen__incognito : R.string.setting_laboratory_screen__destruction);

            builder.setLeftButtonTextRes(R.string.cancel);
            builder.setRightButtonRes(R.string.ok);
            builder.setRightListener(this::onScreenLockSetupConfirm);
            builder.show();
        } else {
            ScreenLockPasswordActivity.launch(LaboratoryActivity.this, CurrentUser.getUserId());
        }
    }

    /**
     * Feature id -1 makes activateFeature take the activated feature's id from the server
     * response, so one code dialog can unlock any feature.
     */
    private void showActivationDialog() {
        FeatureEntry feature = new FeatureEntry(-1);
        new InputCodeDialog.InputCodeDialogBuilder(this)
                .setTitle(feature.getTitle(this))
                .setMessage(feature.getDescription(this))
                .setIconRes(R.drawable.setting_feature_default)
                .setInputListener((view, input) -> onActivationCodeInput(feature, view, input))
                .show();
    }

    private void onAddButtonClicked(View v) {
        showActivationDialog();
    }

    private void onFeatureOptionClicked(FeatureEntry feature, View v) {
        handleFeatureAction(feature);
    }

    /**
     * Maps a feature id to its settings screen. Ids 2 and 8 first load data asynchronously and
     * open their screen from the callback. Ids without a branch do nothing.
     */
    private void handleFeatureAction(FeatureEntry feature) {
        if (feature.getFeatureId() == 2) {
            // 在线状态例外
            SettingManager.getInstance(CurrentUser.getUserId()).fetchLastSeenSettings(true, -1, true, (aBoolean, listLastSeenSettingsResp) -> {
                onExceptionsLoaded(aBoolean, listLastSeenSettingsResp);
            });
        } else if (feature.getFeatureId() == 3 || feature.getFeatureId() == 12) {
            // 销毁/隐身密码
            showScreenLockRequired(feature.getFeatureId());
        } else if (feature.getFeatureId() == 5) {
            RandomMsgPreviewActivity.start(LaboratoryActivity.this);
        } else if (feature.getFeatureId() == 4) {
            // 隐私
            SettingPrivacyActivity.launch(LaboratoryActivity.this, 1);
        } else if (feature.getFeatureId() == 8) {
            SettingManager.getInstance(CurrentUser.getUserId()).getPrivacySettings(resp -> {
                openAvatarSetting(resp);
            });
        } else if (feature.getFeatureId() == 9) {
            // 语音变声
            SettingVoiceChangerActivity.start(LaboratoryActivity.this);
        } else if (feature.getFeatureId() == 10) {
            // 锁屏日志
            ScreenLockLogActivity.start(LaboratoryActivity.this);
        }
    }

    private void onEmptyAddClicked(View v) {
        showActivationDialog();
    }

    /**
     * A failed load does nothing. Existing exception entries are passed to the exceptions list
     * screen; with no entries the user first picks a contact, and pickContactForException
     * continues from there.
     */
    private void onExceptionsLoaded(Boolean success, ListLastSeenSettingsResp resp) {
        if (!success) {
            return;
        }

        if (resp != null && resp.getEntriesCount() > 0) {
            ArrayList<OnlineStatusExceptionItem> items = new ArrayList<>();
            for (ListLastSeenSettingsResp.SettingEntry entry : resp.getEntriesList()) {
                items.add(new OnlineStatusExceptionItem(entry.getUid(), entry.getSetting()));
            }
            OnlineStatusExceptionsActivity.startWithList(this, items);
        } else {
            SelectContactsActivity.launchActivity(this, OnlineStatusExceptionsActivity.createContactFilter(), null, this::pickContactForException);
        }
    }

    /**
     * Only the first selected contact is used, and its contact id is parsed as the integer uid for
     * the last-seen request.
     */
    private void pickContactForException(List contacts) {
        if (contacts == null || contacts.isEmpty()) {
            return;
        }
        int uid = Integer.parseInt(((IContact) contacts.get(0)).getContactId());
        SettingManager.getInstance(CurrentUser.getUserId()).fetchLastSeenSettings(true, uid, false, (success, resp) -> {
            openLastSeenSetting(uid, success, resp);
        });
    }

    /**
     * Starts from NOT_SET and replaces it with the first returned entry's setting when that
     * setting is recognised, so a missing or unreadable answer still opens the screen with a
     * defined value.
     */
    private void openLastSeenSetting(int uid, Boolean success, ListLastSeenSettingsResp resp) {
        OnlineStatusExceptionItem item = new OnlineStatusExceptionItem(uid, LastSeenSetting.NOT_SET);
        if (resp != null && resp.getEntriesCount() > 0) {
            ListLastSeenSettingsResp.SettingEntry entry = resp.getEntries(0);
            if (entry != null && entry.getSetting() != LastSeenSetting.UNRECOGNIZED) {
                item.setLastSeenSetting(entry.getSetting());
            }
        }
        OnlineStatusSettingActivity.start(this, item);
    }

    private void onSwitchChanged(FeatureEntry feature, MNewUISwitchButton switchButton, View v, boolean isChecked) {
        toggleFeature(isChecked, feature, switchButton);
    }

    private void onRowClicked(FeatureEntry feature, MNewUISwitchButton switchButton, View v) {
        onFeatureClicked(feature, switchButton);
    }

    private void onScreenLockSetupConfirm(DialogInterface dialog, int which) {
        ScreenLockPasswordActivity.launch(this, CurrentUser.getUserId());
    }

    private void onActivationCodeSubmit(FeatureEntry feature, View view, String input) {
        activateFeature(feature, input);
    }

    /**
     * Sends the feature id and code. With id -1 and a response, UserFeatures.enable decides
     * whether the returned id is a known feature: true redraws, false shows the no-feature toast.
     * With a concrete id the feature is set to state 1 and the list redrawn. Error codes go
     * through showError; exceptions show a toast.
     */
    private void activateFeature(FeatureEntry feature, String code) {
        ActivateFeatureReq req = ActivateFeatureReq.newBuilder().setFeatureId(feature.getFeatureId()).setActivationCode(code).build();
        ReqManager.getInstance(CurrentUser.getUserId()).activateFeature(req, new TcpReqObserver<ActivateFeatureResp>(true) {
            @Override
            public void onSuccess(ActivateFeatureResp resp) {
                if (feature.getFeatureId() == -1 && resp != null) {
                    if (UserFeatures.current().enable(resp.getFeatureId())) {
                        reloadFeatures();
                    } else {
                        PopTipUtils.showShortToastRes(R.string.no_fun);
                    }
                } else {
                    UserFeatures.current().setFeatureState(feature, 1);
                    reloadFeatures();
                }
            }

            @Override
            public ActivateFeatureResp parseFromPB(Packet response) {
                try {
                    // An unparsable payload is logged and yields null.
                    return ActivateFeatureResp.parseFrom(response.getContent());
                } catch (InvalidProtocolBufferException e) {
                    LogUtils.logException(e);
                }
                return null;
            }

            @Override
            public void onError(int errorCode, Packet packet) {
                super.onError(errorCode, packet);
                showError(errorCode);
            }

            @Override
            public void onException(Throwable throwable, boolean showError) {
                PopTipUtils.showShortToast(UserSessionHelper.getErrorMessage(throwable));
            }
        });
    }

    private void onActivationCodeInput(FeatureEntry feature, View view, String input) {
        activateFeature(feature, input);
    }
}
