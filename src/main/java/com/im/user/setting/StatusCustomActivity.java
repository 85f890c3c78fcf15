/*
 * Lets the user compose and publish a custom status made of an emoji or sticker, a short
 * description, an optional message, an expiry time and a busy flag, and shows who may see it.
 * onCreate binds the views and listeners first, then initData loads the cached user info into a
 * shared StatusEntity and fills the views from it. Edits from the picker, the text field, the time
 * dialog, the switch and the result screens write into that entity or into the message field, and
 * they set the changed flag. Saving is allowed only when canSave holds, and it sends the entity
 * through UserInfoManager2.
 */
package com.im.user.setting;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;
import com.im.R;
import com.im.chat.emot.emoji.EmojiUtils2;
import com.im.chat.emot.sticker.StickerInfo;
import com.im.chat.emot.ui.StickerCustomEmojiView;
import com.im.chat.emot.widget.emoji.Emoji;
import com.im.common.CustomException.ResponseException;
import com.im.common.activity.BaseUI;
import com.im.common.activity.DefaultTitleBarBuilder;
import com.im.common.activity.TitleBarBuilder;
import com.im.common.dialog.EmojiPickerDialog;
import com.im.common.string.StringUtils2;
import com.im.common.view.EmojiAppCompatEditText;
import com.im.common.view.tintview.TintTextView;
import com.im.common.widget.MNewUISwitchButton;
import com.im.main.CurrentUser;
import com.im.setting.appearance.AppearanceManager;
import com.im.setting.manager.SettingManager;
import com.im.setting.privacy.PrivacySetting;
import com.im.setting.privacy.ui.SettingLastSeenOrStatusActivity;
import com.im.user.uinfo.UserAccountManager2;
import com.im.user.uinfo.UserInfo;
import com.im.user.uinfo.UserInfoManager2;

import app.user.callback.UserCallbacks;
import im.user.ListPrivacySettingsResp;
import im.user.UserRange;

public class StatusCustomActivity extends BaseUI implements View.OnClickListener {
    private TintTextView saveButton;
    private MNewUISwitchButton busySwitch;
    private StickerCustomEmojiView emojiView, customEmojiView;
    private View emojiImage, clearInput;
    private EmojiAppCompatEditText inputEdit;
    private TextView messageContent, timeContent, seeContent;
    /**
     * Message chosen for the status, kept apart from statusEntity until save copies it in; a null
     * or empty value shows the none placeholder.
     */
    private String message;
    /**
     * Working copy of the status that every editor writes into; it stays null if no cached user
     * info exists at start-up.
     */
    private StatusEntity statusEntity;
    /**
     * Set by user edits and cleared only at the end of refreshStatusView, so the save button stays
     * disabled until something differs from what was loaded.
     */
    private boolean changed;
    /**
     * Filled by the showPrivacyRule callback; while it is null, the visibility screen cannot be
     * opened.
     */
    private ListPrivacySettingsResp privacySettings;
    /**
     * Created on first use and then reused, so its save listener is registered only once.
     */
    private StatusTimeDialog timeDialog;

    /**
     * Single filter that caps the description at a display width of 20 through limitInput.
     */
    private final InputFilter[] inputFilters = {(source, start, end, dest, dest_start, dest_end) -> {
        return limitInput(source, start, end, dest, dest_start, dest_end);
    }};

    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Mirrors every edit into statusEntity.desc, so canSave and save see the live text
            // without reading the view.
            statusEntity.desc = s.toString();
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Changes the clear button only when its visibility actually has to flip.
            if (TextUtils.isEmpty(inputEdit.getText()) && clearInput.getVisibility() != View.GONE) {
                clearInput.setVisibility(View.GONE);
            } else if (!TextUtils.isEmpty(inputEdit.getText()) && clearInput.getVisibility() != View.VISIBLE) {
                clearInput.setVisibility(View.VISIBLE);
            }
            // This also fires for programmatic setText. Tapping the clear button marks the screen
            // as changed, and refreshStatusView resets the flag after loading desc.
            changed = true;
            updateSaveButton();
        }
    };

    private void refreshStatusView(UserInfo userInfo) {
        if (userInfo == null) {
            LogUtils.error(tag, "updateStatus error,userInfo is null");
            return;
        }
        // showMessage also seeds the message field that save later copies into the entity.
        showMessage(statusEntity.message);

        String content = UserInfoManager2.getInstance().formatStatusExpire(statusEntity.expire);
        timeContent.setText(content);

        busySwitch.setCheckedAnimated(statusEntity.busy, false);
        statusEntity.showEmojiOrSticker(emojiView, customEmojiView);
        // The placeholder emoji image appears only when the status has neither a sticker nor a
        // plain emoji.
        emojiImage.setVisibility(statusEntity.sticker != null || !TextUtils.isEmpty(statusEntity.emoji) ? View.GONE : View.VISIBLE);
        // setText fires the text watcher, which sets changed, so the flag is reset right after it.
        inputEdit.setText(statusEntity.desc);
        changed = false;
        updateSaveButton();
    }

    /**
     * Receives the choice from the time dialog. Only expire is copied into statusEntity, while the
     * label shows timeStr for a custom time and getContent otherwise.
     */
    private void applyStatusEntity(StatusEntity entity) {
        if (entity == null) {
            return;
        }

        changed = true;
        if (entity.isCustomTime) {
            timeContent.setText(entity.timeStr);
        } else {
            timeContent.setText(entity.getContent());
        }

        statusEntity.expire = entity.expire;
        updateSaveButton();
    }

    private void initData() {
        // The privacy request is issued before the user-info check, so it goes out even when that
        // check returns early.
        SettingManager.getInstance(CurrentUser.getUserId()).getPrivacySettings(this::showPrivacyRule);
        UserInfo userInfo = UserAccountManager2.getInstance().getCachedUserInfo();
        if (userInfo == null) {
            LogUtils.error(tag, "initData error,userInfo is null");
            return;
        }
        // The entity is created once here, and init then fills it from the user info.
        if (statusEntity == null) {
            statusEntity = new StatusEntity();
        }
        statusEntity.init(userInfo);
        // For a fast status the description, emoji and sticker fields are cleared, so the screen
        // starts with an empty description, which alone keeps save disabled.
        if (userInfo.isFastStatus()) {
            statusEntity.desc = "";
            statusEntity.emoji = "";
            statusEntity.sticker = null;
            statusEntity.orgStickerInfo = null;
        }
        refreshStatusView(userInfo);
    }

    private void initViews() {
        TitleBarBuilder titleBarBuilder = new DefaultTitleBarBuilder();
        titleBarBuilder.titleRes = R.string.status_custom;
        setupToolbarWithConfig(com.dorlalor.im.R.id.toolbar, titleBarBuilder);

        saveButton = (TintTextView) findView(com.dorlalor.im.R.id.action_bar_right_clickable_textview);
        saveButton.setText(R.string.common_save);
        saveButton.setTextTint(false);
        saveButton.setOnClickListener(this);

        messageContent = (TextView) findViewById(R.id.message_content);
        timeContent = (TextView) findViewById(R.id.time_content);
        seeContent = (TextView) findViewById(R.id.see_content);

        emojiImage = findViewById(R.id.emoji_image);
        emojiView = findViewById(R.id.emoji);
        customEmojiView = findViewById(R.id.custom_emoji);
        inputEdit = findViewById(R.id.input);
        clearInput = findViewById(R.id.clear_input);
        busySwitch = findViewById(R.id.switch_busy);

        clearInput.setOnClickListener(this);

        findViewById(R.id.background_emoji).setOnClickListener(this);
        findViewById(R.id.layout_message).setOnClickListener(this);
        findViewById(R.id.layout_time).setOnClickListener(this);
        findViewById(R.id.layout_see).setOnClickListener(this);

        // The filter and the watcher are installed before initData calls setText, so the loaded
        // description is also width-limited and mirrored into statusEntity.
        inputEdit.setFilters(inputFilters);
        inputEdit.addTextChangedListener(textWatcher);

        // Toggling busy only marks the screen as changed; the switch state itself is read in save.
        busySwitch.setChangedListener(this::onBusyChanged);
    }

    /**
     * Save needs an emoji or sticker, a non-empty description and at least one edit. For example,
     * a loaded status that has all its fields but no edit returns false, because changed is false.
     */
    private boolean canSave() {
        return statusEntity != null && statusEntity.hasEmojiOrSticker() && !TextUtils.isEmpty(statusEntity.desc) && changed;
    }

    private void showPrivacyRule(ListPrivacySettingsResp resp) {
        this.privacySettings = resp;
        // Shows the readable rule for the show-user-status setting.
        seeContent.setText(PrivacySetting.getRuleText(resp.getShowUserStatus().getRuleValue()));
    }

    private void onBusyChanged(View view, boolean busy) {
        changed = true;
        updateSaveButton();
    }

    /**
     * Trims typed or pasted text so the whole description stays within a display width of 20,
     * measured with StringUtils2.getDisplayWidth rather than by char count. The budget is 20 minus
     * the width of the text left after the replaced range is removed. For example, with a dest
     * width of 18, no selection and each char of width 1, surplus is 2, so typing abc accepts a
     * and b and returns that prefix.
     */
    private static CharSequence limitInput(CharSequence source, int start, int end,
                                           Spanned dest, int dstart, int dend) {
        // Empty input is a deletion and passes through unchanged.
        if (TextUtils.isEmpty(source)) {
            return source;
        }
        int maxLength = 20;

        int destCount = StringUtils2.getDisplayWidth(dest.toString());//原始字符串的实际长度
        int dcount = StringUtils2.getDisplayWidth(dest.subSequence(dstart, dend).toString());//被替换选中的实际长度
        int originEmotJiCount = EmojiUtils2.getLength(source.subSequence(start, end));

        int surplus = maxLength - (destCount - dcount);//允许输入的最大长度
        int sourceCount = 0;//将要输入的实际长度
        int acceptCount = 0;

        int length = source.length();
        //循环判断将要输入的内容的实际长度
        for (int i = 0; i < length; i++) {
            int tempCount = StringUtils2.getDisplayWidth(String.valueOf(source.charAt(i)));
            sourceCount += tempCount;
            if (sourceCount > surplus) {//如果大于最大值，到删除的idx
                break;
            }
            acceptCount++;
        }

        // Nothing fits, so returning an empty string drops the insertion.
        if (acceptCount <= 0) {
            return "";
        }

        // Everything fits, so null tells the framework to keep source as it is.
        if (acceptCount >= length) {
            return null;
        }

        // On a partial fit the first acceptCount chars are kept, cut through
        // EmojiUtils2.safeSubSequence.
        return EmojiUtils2.safeSubSequence(source, 0, acceptCount);
    }

    private void save() {
        if (!canSave()) {
            return;
        }

        // The busy state and the separately kept message are copied in only now, so both are sent
        // with the request.
        statusEntity.busy = busySwitch.isChecked();
        statusEntity.message = message;
        UserInfoManager2.getInstance().setUserStatus(statusEntity, true, new UserCallbacks.ResultCallback<Object>() {
            @Override
            public void onSuccess(Object d) {
                // On success the screen closes; on error a toast shows the message and the edits
                // stay for a retry.
                PopTipUtils.showDefaultLoadingDialog();
                finish();
            }

            @Override
            public void onError(ResponseException e) {
                PopTipUtils.showShortToast(e.getMessage());
            }
        });
    }

    private void showMessage(String message) {
        this.message = message;
        if (TextUtils.isEmpty(message)) {
            messageContent.setText(R.string.none);
        } else {
            messageContent.setText(message);
        }
    }

    private void showEmojiPicker() {
        hideKeyboard();
        EmojiPickerDialog dialog = new EmojiPickerDialog(this);
        dialog.setOnInputListener(new EmojiPickerDialog.EmojiPickerListener() {

            @Override
            public void onStickerSelected(StickerInfo sticker, boolean form_chat) {
                // changed is set even when the update returns false; the views and the button
                // refresh only when updateSticker reports a change. The two callbacks below follow
                // the same pattern.
                changed = true;
                if (statusEntity.updateSticker(sticker)) {
                    statusEntity.showEmojiOrSticker(emojiView, customEmojiView, emojiImage);
                    updateSaveButton();
                }
            }

            @Override
            public void onCustomEmojiSelected(Emoji emoji, long stickerId, int emojiId, String pack_id) {
                changed = true;
                if (statusEntity.updateCustomEmoji(stickerId, emojiId, pack_id)) {
                    statusEntity.showEmojiOrSticker(emojiView, customEmojiView, emojiImage);
                    updateSaveButton();
                }
            }

            @Override
            public void onEmojiSelected(String emoji) {
                changed = true;
                if (statusEntity.updateEmoji(emoji)) {
                    statusEntity.showEmojiOrSticker(emojiView, customEmojiView, emojiImage);
                    updateSaveButton();
                }
            }
        });
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    private void showTimeDialog() {
        if (timeDialog == null) {
            timeDialog = new StatusTimeDialog(this);
            timeDialog.setOnSaveListener(this::applyStatusEntity);
        }
        if (!timeDialog.isShowing()) {
            timeDialog.show();
        }
    }

    /**
     * The enabled state follows canSave; enabled text uses the user's theme color and disabled
     * text uses the secondary title color.
     */
    private void updateSaveButton() {
        boolean canSave = canSave();
        saveButton.setEnabled(canSave);
        if (canSave) {
            int color = AppearanceManager.getThemeColor(CurrentUser.getUserId());
            saveButton.setTextColor(color);
        } else {
            saveButton.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.title_font_secondary));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are ignored unless they are OK and carry data.
        if (resultCode == RESULT_OK && data != null) {
            // For the message result, only a different value counts as a change and updates the
            // label, the stored message and the button.
            if (requestCode == 1000) {
                String result = data.getStringExtra("result");
                if (!TextUtils.equals(result, message)) {
                    changed = true;
                    messageContent.setText(result);
                    message = result;
                    updateSaveButton();
                }
            } else if (requestCode == 11) {
                // For the visibility result, the label is updated and privacySettings is rebuilt
                // with the new range. This request is started only from layout_see when
                // privacySettings is non-null, and it does not set changed.
                UserRange range = (UserRange) data.getSerializableExtra("data");
                if (range != null) {
                    seeContent.setText(PrivacySetting.getRuleText(range.getRuleValue()));
                    privacySettings = privacySettings.toBuilder().setShowUserStatus(range).build();
                }
            }
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case com.dorlalor.im.R.id.action_bar_right_clickable_textview:
                save();
                break;
            case R.id.background_emoji:
                showEmojiPicker();
                break;
            // Clearing goes through setText, so the watcher updates desc, hides the button and
            // marks the screen as changed.
            case R.id.clear_input:
                inputEdit.setText("");
                break;
            case R.id.layout_message:
                // Opens the message editor, seeded with the current message.
                UserProfileEditItemActivity.openForResult(this, 6, message);
                break;
            case R.id.layout_time:
                showTimeDialog();
                break;
            case R.id.layout_see:
                // Guard for when the privacy settings callback has not yet arrived.
                if (privacySettings == null) {
                    PopTipUtils.showShortToastRes(R.string.common_data_error);
                    return;
                }
                SettingLastSeenOrStatusActivity.start(this, 11, privacySettings.getShowUserStatus(), 11);
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status_custom);

        // initViews must run first because the refresh in initData writes into the views it binds.
        initViews();
        initData();
    }
}
