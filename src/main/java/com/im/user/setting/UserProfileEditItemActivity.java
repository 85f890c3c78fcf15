/*
 * Screen for editing one profile text value, chosen by the integer mode passed in the launch
 * intent; modes 1 to 6 set different limits, hints and validation, and mode 5 uses a separate bio
 * editor. openForResult starts it for a result, and onCreate reads the extras, configures views
 * for the mode, then sets up the toolbar, save action and title. Typing updates a clear button, a
 * length counter and the row's orientation, while filterInput caps the length. Saving validates
 * per mode and returns the trimmed text under "result" with the mode, or RESULT_CANCELED when the
 * value is unchanged.
 */
package com.im.user.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlenix.utils.PopTipUtils;
import com.zenlenix.utils.StringUtils2;
import com.im.R;
import com.im.chat.emot.emoji.EmojiUtils2;
import com.im.common.activity.BaseUI;
import com.im.common.activity.DefaultTitleBarBuilder;
import com.im.common.string.IdFormatter;
import com.im.common.widget.BriefEditText;
import com.im.main.CurrentUser;
import com.im.setting.manager.SettingManager;
import com.im.user.uinfo.UserAccountManager2;
import app.util.ClipboardUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserProfileEditItemActivity extends BaseUI {

    /**
     * Intent key for the mode, also echoed back in the result intent.
     */
    public static final String EXTRA_KEY_PARAM = "EXTRA_KEY";

    private static final String EXTRA_DATA_PARAM = "EXTRA_DATA";

    private static final String EXTRA_ID_PARAM = "EXTRA_ID";

    /**
     * Request code used by openForResultWithId when starting this screen.
     */
    public static final int REQUEST_CODE = 1000;
    private TextView limitText;

    /**
     * Edit mode from the intent; -1 when the extra is absent.
     */
    private int mode;

    private EditText inputEdit;

    private String cachedUserId;

    private String initialValue;

    private View clearButton;

    /**
     * Tracks the orientation last applied, so updateLayoutOrientation only lays views out again
     * when it changes.
     */
    private boolean isVertical;

    /**
     * Character cap enforced by filterInput and shown by the counter; initViews sets it per mode,
     * with a default of 60.
     */
    private int maxLength;

    private LinearLayout inputLayout;

    private BriefEditText bioEdit;

    /**
     * One line keeps the edit field and counter side by side, with the field taking the leftover
     * width by weight. Two or more lines stack them, with the counter full width and end-aligned.
     * A line count of zero means no layout yet, so nothing changes.
     */
    private void updateLayoutOrientation() {
        // Update the layout based on input
        int currentLineCount = inputEdit.getLineCount();
        if(currentLineCount == 0) {
            return;
        }

        if(currentLineCount == 1) {
            if(!isVertical) {
                return;
            }
            isVertical = false;

            inputLayout.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) inputEdit.getLayoutParams();
            params.width = 0;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.weight = 1.0f;
            inputEdit.setLayoutParams(params);

            LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) limitText.getLayoutParams();
            params1.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            limitText.setGravity(Gravity.CENTER);
            limitText.setLayoutParams(params1);
        } else {
            if(isVertical) {
                return;
            }
            isVertical = true;

            inputLayout.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) inputEdit.getLayoutParams();
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.height = 0;
            params.weight = 1.0f;
            inputEdit.setLayoutParams(params);

            LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) limitText.getLayoutParams();
            params1.width = ViewGroup.LayoutParams.MATCH_PARENT;
            limitText.setGravity(Gravity.END);
            limitText.setLayoutParams(params1);
        }
    }

    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Reads the field's full length rather than the change count; with 5 of 20 characters,
            // the counter is filled from the match_count format with 5 and 20, and an empty field
            // clears it.
            int textLength = inputEdit.getText().length();
            clearButton.setVisibility(textLength > 0 ? View.VISIBLE : View.GONE);

            if(maxLength > 0) {
                if(textLength > 0) {
                    limitText.setText(getString(R.string.match_count, textLength, maxLength));
                } else {
                    limitText.setText("");
                }
            }

            // Runs on each change, since the line count can change as the text wraps.
            updateLayoutOrientation();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Single filter delegating to filterInput; initViews installs it last.
     */
    private final InputFilter[] inputFilters = new InputFilter[] {
            (source, start, end, dest, dstart, dend) -> filterInput(source, start, end, dest, dstart, dend)
    };

    private void initViews() {

        inputEdit = findView(R.id.edittext);
        clearButton = findViewById(R.id.btn_clear);
        TextView tipTextView = findViewById(R.id.hint_textview);
        TextView secondTip = findViewById(R.id.tip_second);
        inputLayout = findViewById(R.id.layout_input);
        limitText = findViewById(R.id.limit);
        bioEdit = findViewById(R.id.input_bio);
        inputEdit.addTextChangedListener(textWatcher);

        // Set the words limit depending on the mode
        maxLength = 60;
        // Mode 1 caps at 20 and shows a tappable line that copies the formatted ID. Modes 2, 3 and
        // 6 cap at 30, 64 and 128. Mode 5 hides the input row and uses the bio editor capped at
        // 70.
        if (mode == 1) {
            maxLength = 20;
            inputEdit.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS
                    | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            inputEdit.setHint(String.format(StringUtils2.getStringResource(R.string.username)
                            , StringUtils2.getStringResource(R.string.app_name)));
            tipTextView.setText(R.string.username_hint);
            secondTip.setText(buildIdLinkText());
            secondTip.setOnClickListener(v -> onCopyIdClick(v));
        } else if(mode == 2) {
            maxLength = 30;
            inputEdit.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_CLASS_TEXT);
            inputEdit.setHint(R.string.nickname);
        } else if(mode == 3) {
            maxLength = 64;
            inputEdit.setHint(R.string.description);
            tipTextView.setText(R.string.description_hint_notice);
        }else if(mode == 5) {
            inputLayout.setVisibility(View.GONE);
            bioEdit.setVisibility(View.VISIBLE);
            tipTextView.setVisibility(View.GONE);
            bioEdit.setMaxCount(70);
        }else if (mode == 6){
            inputEdit.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
            inputEdit.setHint(R.string.status_enter_message);
            maxLength = 128;
            tipTextView.setText(R.string.status_enter_message_tip);
        }

        // This LengthFilter is replaced when setFilters installs inputFilters below, so mode 4's
        // 30-character cap comes from filterInput.
        if(mode == 4) {
            inputEdit.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_CLASS_TEXT);
            maxLength = 30;
            inputEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });

            if(initialValue != null && initialValue.length() > 0) {
                inputEdit.setText(initialValue);
            } else {
                inputEdit.setHint(R.string.input_remark_tip);
            }
        } else if (mode == 5){
            if(!TextUtils.isEmpty(initialValue)){
                bioEdit.setText(initialValue);
                bioEdit.setSelection(initialValue.length());
            }
        }else {
            // Covers every other mode, including 7 and values outside 1 to 7.
            inputEdit.setText(initialValue);
        }

        inputEdit.setFocusable(true);
        inputEdit.setFocusableInTouchMode(true);
        inputEdit.requestFocus();

        clearButton.setOnClickListener(v -> onClearClick(v));
        // Installed after the initial text is set, so a stored value longer than the cap is shown
        // whole and only later edits are filtered.
        inputEdit.setFilters(inputFilters);
    }

    /**
     * Colors only the ID after the tip line: the span starts at the tip's length, newline
     * included, and runs to the end.
     */
    private CharSequence buildIdLinkText() {
        String copyTip = getString(R.string.setting_id_link) + "\n";
        String result = copyTip + getUserIdText();
        SpannableString spannable = new SpannableString(result);
        spannable.setSpan(new ForegroundColorSpan(
                SettingManager.getInstance(CurrentUser.getUserId()).getThemeColor()),
                copyTip.length(),
                result.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * Formats the app ID once and caches it; an empty result is computed again on the next call.
     */
    private String getUserIdText() {
        if(TextUtils.isEmpty(cachedUserId)) {
            cachedUserId = IdFormatter.format(UserAccountManager2.getInstance().getAppId2());
        }

        return cachedUserId;
    }

    private void initActionBar() {
        TextView rightTextView = findView(com.dorlalor.im.R.id.action_bar_right_clickable_textview);
        rightTextView.setText(R.string.common_save);
        rightTextView.setOnClickListener(v -> onSaveClick(v));
    }

    private void onCopyIdClick(View view) {
        ClipboardUtil.copyText(this, getUserIdText());
        PopTipUtils.showShortToastRes(R.string.copy_success);
    }

    private void onClearClick(View view) {
        inputEdit.setText("");
    }

    /**
     * The order of checks matters: an unchanged value returns RESULT_CANCELED before any
     * validation. The value is compared with both the input text and the bio text, trimmed, so a
     * match in either counts, and an empty initial value skips this check.
     */
    private void onSaveClick(View view) {
        // Value unchanged
        if(!TextUtils.isEmpty(initialValue)
                && (TextUtils.equals(initialValue, inputEdit.getText().toString().trim())
                || TextUtils.equals(initialValue,bioEdit.getText().toString().trim()))) {
            // Notify cancel back
            setResult(RESULT_CANCELED);
            setSoftInputVisible(false);
            finish();
            return;
        }

        // Nickname cannot be empty
        if(mode == 2 && TextUtils.isEmpty(inputEdit.getText().toString().trim())) {
            PopTipUtils.showShortToastRes(R.string.nickname_empty);
            return;
        }

        // Verify username format
        if(mode == 1) {
            String username = inputEdit.getText().toString().trim();
            if(TextUtils.isEmpty(username)) {
                PopTipUtils.showShortToastRes(R.string.reminder_content_no_non);
                return;
            } else {
                // Username verification logic
                Pattern pattern = Pattern.compile("^[a-zA-Z][a-zA-Z0-9_\\-]{5,19}");
                // Requires a letter followed by 5 to 19 letters, digits, underscores or hyphens, 6
                // to 20 characters in all, matched against the whole string: "a12345" passes,
                // while "1abcde" and "abc" fail.
                Matcher matcher = pattern.matcher(username);
                if(!matcher.matches()) {
                    // Username validation
                    PopTipUtils.showShortToastRes(R.string.username_hint);
                    return;
                }
            }
        } else {
            // Remark mode, no need to validate if left blank
            if(mode == 4) {
                String value = inputEdit.getText().toString();
                // An empty value is allowed in this mode, but text of only spaces is refused.
                if(value.length() > 0 && TextUtils.isEmpty(value.trim())) {
                    PopTipUtils.showShortToastRes(R.string.alias_empty);
                    return;
                }
            }else if (mode == 5 && bioEdit.getText() != null){
                // Mode 5 returns the bio editor's text and never reaches the inputEdit save below.
                finishWithResult(bioEdit.getText().toString().trim());
                return;
            }else {
                // Mode 6 may be saved empty; the other modes need some text.
                if(mode != 6  && TextUtils.isEmpty(inputEdit.getText().toString())) {
                    PopTipUtils.showShortToastRes(R.string.reminder_content_no_non);
                    return;
                }
            }
        }

        // Save action
        finishWithResult(inputEdit.getText().toString().trim());
    }

    /**
     * Limit input
     */
    private CharSequence filterInput(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Follows the InputFilter contract: null keeps the insertion, an empty string drops it,
        // and any other value replaces it.
        if (TextUtils.isEmpty(source)) {
            return source;
        }

        int destLength = dest.toString().length();
        int deletedLength = dest.subSequence(dstart, dend).toString().length();

        int codePointCount = EmojiUtils2.countCodePoints(source.subSequence(start, end));
        // When this remainder is positive and the inserted slice plus the existing text exceeds
        // maxLength, the whole insertion is refused rather than cut.
        int remainder = EmojiUtils2.getEmojiRemainder(source, end);
        // Reject the whole input if it would exceed the limit while the remainder is positive
        if(remainder > 0 && source.subSequence(start, end).length() + destLength > maxLength ) {
            return "";
        }

        // Room left once the replaced range is removed; with maxLength 20, 18 existing characters
        // and nothing replaced, this gives 2.
        int nameLimit = maxLength - (destLength - deletedLength);

        int sumChars = 0;
        int allowLength = 0;

        int sourceLength = source.length();
        // Each char adds 1 to sumChars, so allowLength becomes the smaller of the source length
        // and nameLimit, floored at 0; pasting 5 characters with room for 2 keeps 2.
        for(int i = 0; i < sourceLength; i++) {
            String c = String.valueOf(source.charAt(i));
            sumChars += c.length();
            if(sumChars > nameLimit) {
                break;
            }
            ++allowLength;
        }

        // null accepts the source unchanged, otherwise the source is cut to allowLength
        if(allowLength <= 0) {
            return "";
        } else if(allowLength >= sourceLength) {
            return null;
        } else {
            return EmojiUtils2.subSequenceSafely(source, 0, allowLength);
        }
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        // Both values are read before initViews, which branches on mode and shows initialValue;
        // initialValue may be null.
        mode = intent.getIntExtra(EXTRA_KEY_PARAM, -1);
        initialValue = intent.getStringExtra(EXTRA_DATA_PARAM);
    }

    private void setTitleForMode() {
        // Modes outside 1 to 7 leave the default title.
        switch (mode) {
            case 1:
                setTitle(String.format(StringUtils2.getStringResource(R.string.username)
                        , StringUtils2.getStringResource(R.string.app_name)));
                break;
            case 2:
                setTitle(R.string.nickname);
                break;
            case 3:
                setTitle(R.string.description);
                break;
            case 4:
                setTitle(R.string.friend_alias);
                break;
            case 5:
                setTitle(R.string.setting_bio);
                break;
            case 6:
                setTitle(R.string.message);
                break;
            case 7:
                setTitle(R.string.user_status_who_can_see);
                break;
        }
    }

    /**
     * The context must be an Activity, since the result launch casts it and any other Context
     * throws ClassCastException. The ID extra is written alongside the mode and value.
     */
    public static void openForResultWithId(Context context, int modeKey, String currentValue, long appId) {
        Intent intent = new Intent();
        intent.setClass(context, UserProfileEditItemActivity.class);
        intent.putExtra(EXTRA_KEY_PARAM, modeKey);
        intent.putExtra(EXTRA_DATA_PARAM, currentValue);
        intent.putExtra(EXTRA_ID_PARAM, appId);
        ((Activity) context).startActivityForResult(intent, REQUEST_CODE);
    }

    public static void openForResult(Context context, int modeKey, String currentValue) {
        // Passes -1 as the ID.
        openForResultWithId(context, modeKey, currentValue, -1);
    }

    @Override
    public void onBackPressed() {
        // Hides the keyboard before the default back handling closes the screen.
        setSoftInputVisible(false);
        super.onBackPressed();
    }

    private void finishWithResult(String result) {
        Intent intent = new Intent();
        // Callers read the value under "result" and the mode under EXTRA_KEY_PARAM.
        intent.putExtra("result", result);
        intent.putExtra(EXTRA_KEY_PARAM, mode);
        setResult(Activity.RESULT_OK, intent);
        setSoftInputVisible(false);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_profile_edittext_layout);
        // readIntentExtras must come before initViews. waitForLayoutThenFocus is then given the
        // bio editor in mode 5 and the input field otherwise.
        readIntentExtras();
        initViews();
        setupToolbarWithConfig(com.dorlalor.im.R.id.toolbar, new DefaultTitleBarBuilder());
        initActionBar();
        setTitleForMode();

        waitForLayoutThenFocus(mode == 5?bioEdit:inputEdit);
    }

    @Override
    protected void onDestroy() {
        // Dismisses any loading dialog still showing before the activity is destroyed.
        PopTipUtils.dismissLoadingDialogAsync();
        super.onDestroy();
    }
}
