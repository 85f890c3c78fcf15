/*
 * Edits one shortcut status handed over by the caller and returns it as an activity result. The
 * entity arrives as a serializable extra together with an add flag, and onCreate closes at once if
 * the entity is missing. The description field writes straight into that entity, limited to a
 * display width of 40, and the emoji picker updates its emoji or sticker. Save and delete both
 * finish with RESULT_OK and send back the entity, a delete flag and the add flag; launch and
 * launchWithAddFlag start the screen for a result.
 */
package com.im.user.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.im.R;
import com.im.chat.emot.emoji.EmojiUtils2;
import com.im.chat.emot.sticker.StickerInfo;
import com.im.chat.emot.ui.StickerCustomEmojiView;
import com.im.chat.emot.widget.emoji.Emoji;
import com.im.common.activity.BaseUI;
import com.im.common.activity.DefaultTitleBarBuilder;
import com.im.common.activity.TitleBarBuilder;
import com.im.common.dialog.EmojiPickerDialog;
import com.im.common.string.StringUtils2;
import com.im.common.view.EmojiAppCompatEditText;
import com.im.common.view.tintview.TintTextView;
import com.im.main.CurrentUser;
import com.im.setting.manager.SettingManager;

public class StatusEditActivity extends BaseUI implements View.OnClickListener {
    /**
     * Display-width budget for the description, measured by StringUtils2.getDisplayWidth.
     */
    private static final int MAX_LENGTH = 40;

    /**
     * Passed back unchanged, so the caller can tell a new entry from an edited one.
     */
    private boolean isAdd;
    private View emojiImage, clearInput;
    private EmojiAppCompatEditText inputEdit;
    /**
     * Entity received from the caller; edits are written into it, and finishWithResult returns it.
     */
    private StatusEntity statusEntity;
    private StickerCustomEmojiView emojiView, customEmojiView;
    private TintTextView saveButton;

    private final InputFilter[] inputFilters = {(source, start, end, dest, dest_start, dest_end) -> {
        return limitInput(source, start, end, dest, dest_start, dest_end);
    }};

    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Keeps desc in step with the field, untrimmed, so that text is what gets returned.
            statusEntity.desc = s.toString();
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (TextUtils.isEmpty(inputEdit.getText()) && clearInput.getVisibility() != View.GONE) {
                clearInput.setVisibility(View.GONE);
            } else if (!TextUtils.isEmpty(inputEdit.getText()) && clearInput.getVisibility() != View.VISIBLE) {
                clearInput.setVisibility(View.VISIBLE);
            }
            // There is no changed flag here; the button depends only on the text.
            updateSaveButton();
        }
    };

    /**
     * Shared by save and delete: the result always carries the entity, and del tells the caller
     * whether to remove it. checkEmoji runs on the entity before it is packed.
     */
    private void finishWithResult(boolean del) {
        Intent intent = new Intent();
        statusEntity.checkEmoji();
        intent.putExtra("EXTRA_STATUS_ENTITY", statusEntity);
        intent.putExtra("EXTRA_STATUS_DELETE", del);
        intent.putExtra("EXTRA_STATUS_ADD", isAdd);
        setResult(RESULT_OK, intent);
        finish();
    }

    private String getInputText() {
        Editable editable = inputEdit.getText();
        // Null text counts as empty, and trimming means that whitespace-only text keeps save
        // disabled.
        return editable == null ? "" : editable.toString().trim();
    }

    private void initViews() {
        emojiImage = findViewById(R.id.emoji_image);
        emojiView = findViewById(R.id.emoji);
        customEmojiView = findViewById(R.id.custom_emoji);
        inputEdit = findViewById(R.id.input);
        clearInput = findViewById(R.id.clear_input);

        clearInput.setOnClickListener(this);

        findViewById(R.id.background_emoji).setOnClickListener(this);
        findViewById(com.dorlalor.im.R.id.delete).setOnClickListener(this);
        inputEdit.addTextChangedListener(textWatcher);
        inputEdit.setOnEditorActionListener(this::onEditorDone);

        saveButton = (TintTextView) findView(com.dorlalor.im.R.id.action_bar_right_clickable_textview);
        saveButton.setTextTint(false);
        saveButton.setText(R.string.common_save);
        saveButton.setOnClickListener(this);

        inputEdit.setFilters(inputFilters);
        // Sets the initial disabled state before showEntity loads any text.
        updateSaveButton();
    }

    private boolean hasInput() {
        String input = getInputText();
        return !TextUtils.isEmpty(input);
    }

    /**
     * Returning true marks the editor action as handled; the keyboard is hidden through
     * scheduleHideKeyboard.
     */
    private boolean onEditorDone(TextView textView, int i, KeyEvent keyEvent) {
        scheduleHideKeyboard();
        return true;
    }

    /**
     * Applies the same width-based trimming as the custom status screen, with a budget of 40. For
     * example, with a dest width of 39 and no selection the surplus is 1, so if each char has
     * width 1 only the first char of pasted text is kept. Null keeps all of source and an empty
     * string drops it.
     */
    private static CharSequence limitInput(CharSequence source, int start, int end,
                                           Spanned dest, int dstart, int dend) {
        if (TextUtils.isEmpty(source)) {
            return source;
        }

        int destCount = StringUtils2.getDisplayWidth(dest.toString());//原始字符串的实际长度
        int dcount = StringUtils2.getDisplayWidth(dest.subSequence(dstart, dend).toString());//被替换选中的实际长度
        int originEmotJiCount = EmojiUtils2.getLength(source.subSequence(start, end));

        int surplus = MAX_LENGTH - (destCount - dcount);//允许输入的最大长度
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

        if (acceptCount <= 0) {
            return "";
        }

        if (acceptCount >= length) {
            return null;
        }
        return EmojiUtils2.safeSubSequence(source, 0, acceptCount);
    }

    private void showEntity(StatusEntity entity) {
        if (entity == null) {
            return;
        }
        entity.showEmojiOrSticker(emojiView, customEmojiView);
        // The placeholder appears only when there is neither a sticker nor an emoji.
        emojiImage.setVisibility(entity.sticker == null && TextUtils.isEmpty(entity.emoji) ? View.VISIBLE : View.GONE);
        // Fires the watcher, which mirrors desc and updates the save button.
        inputEdit.setText(entity.desc);
    }

    private void showEmojiPicker() {
        hideKeyboard();
        EmojiPickerDialog dialog = new EmojiPickerDialog(this);
        dialog.setOnInputListener(new EmojiPickerDialog.EmojiPickerListener() {

            @Override
            public void onStickerSelected(StickerInfo sticker, boolean form_chat) {
                // The views and the button refresh only when the entity reports a change; the two
                // callbacks below do the same.
                if (statusEntity.updateSticker(sticker)) {
                    statusEntity.showEmojiOrSticker(emojiView, customEmojiView, emojiImage);
                    updateSaveButton();
                }
            }

            @Override
            public void onCustomEmojiSelected(Emoji emoji, long stickerId, int emojiId, String pack_id) {
                if (statusEntity.updateCustomEmoji(stickerId, emojiId, pack_id)) {
                    statusEntity.showEmojiOrSticker(emojiView, customEmojiView, emojiImage);
                    updateSaveButton();
                }
            }

            @Override
            public void onEmojiSelected(String emoji) {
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

    /**
     * Starts editing an existing entry, so the add flag is false.
     */
    public static void launch(Activity activity, int requestCode, StatusEntity statusEntity) {
        launchWithAddFlag(activity, requestCode, statusEntity, false);
    }

    public static void launchWithAddFlag(Activity activity, int requestCode, StatusEntity statusEntity, boolean isAdd) {
        Intent intent = new Intent(activity, StatusEditActivity.class);
        // The entity travels as a serializable extra, and onCreate reads it back with the same
        // key.
        intent.putExtra("EXTRA_STATUS_ENTITY", statusEntity);
        intent.putExtra("EXTRA_STATUS_ADD", isAdd);
        activity.startActivityForResult(intent, requestCode);
    }

    private void updateSaveButton() {
        boolean canSave = hasInput();
        saveButton.setEnabled(canSave);
        if (canSave) {
            // Enabled text uses the theme color from SettingManager.
            int color = SettingManager.getInstance(CurrentUser.getUserId()).getThemeColor();
            saveButton.setTextColor(color);
        } else {
            saveButton.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.title_font_secondary));
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case com.dorlalor.im.R.id.action_bar_right_clickable_textview:
                finishWithResult(false);
                break;
            case R.id.background_emoji:
                showEmojiPicker();
                break;
            case R.id.clear_input:
                inputEdit.setText("");
                break;
            case com.dorlalor.im.R.id.delete:
                // Delete also returns RESULT_OK, with the delete flag set.
                finishWithResult(true);
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status_edit);

        isAdd = getIntent().getBooleanExtra("EXTRA_STATUS_ADD", false);
        // Without an entity there is nothing to edit, so the screen closes before any views are
        // bound.
        statusEntity = (StatusEntity) getIntent().getSerializableExtra("EXTRA_STATUS_ENTITY");
        if (statusEntity == null) {
            finish();
            return;
        }

        TitleBarBuilder titleBarBuilder = new DefaultTitleBarBuilder();
        titleBarBuilder.titleRes = R.string.user_status_shortcut;
        setupToolbarWithConfig(com.dorlalor.im.R.id.toolbar, titleBarBuilder);

        // The entity is read before the views are bound because the text watcher writes into it as
        // soon as showEntity sets the text.
        initViews();
        showEntity(statusEntity);
    }
}
