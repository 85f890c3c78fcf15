/*
 * Lets the signed-in user delete their account after retyping the phone number or email stored for
 * it. onCreate reads the stored phone, user name and email from UserAccountManager2 and picks one
 * of three modes: phone (country picker plus a formatting text watcher), email, or no input at
 * all. The agree checkbox starts checked, and its state travels through showDeleteConfirm and
 * onDeleteConfirmed into deleteAccount as canDeleteEncrypted. showDeleteConfirm checks the input
 * against the stored account before it offers the destructive dialog. deleteAccount then sends the
 * request behind a loading indicator and, on success, navigates away, posts a logout event and
 * finishes.
 */
package com.im.user.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zenlenix.utils.AppUtils;
import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.PopTipUtils;
import com.zenlenix.utils.ResourceUtils;
import com.im.R;
import com.im.common.activity.ActivityStack;
import com.im.common.activity.BaseUI;
import com.im.common.activity.DefaultTitleBarBuilder;
import com.im.common.activity.TitleBarBuilder;
import com.im.common.countrycodeselector.CountryInfo;
import com.im.common.countrycodeselector.CountryPickerActivity;
import com.im.common.dialog.CommonDialog;
import com.im.common.string.StringUtils;
import com.im.common.view.AutoEmailCompleteView;
import com.im.main.CurrentUser;
import com.im.main.MainActivity;
import com.im.user.PhoneFormatHelper;
import com.im.user.sign.LoginActivity;
import com.im.user.uinfo.UserAccountManager2;
import com.im.user.uinfo.UserException;
import com.im.user.uinfo.util.LocaleCountryUtils;

import app.user.callback.UserCallbacks;

public class DeleteAccountActivity extends BaseUI {

    /**
     * Request code for CountryPickerActivity; onActivityResult checks it before it reads the
     * picked country.
     */
    private static final int REQUEST_COUNTRY_CODE = 1;

    private View clearButton;
    private TextView countryCodeView;
    private AutoEmailCompleteView phoneInput;
    private View encryptedTip;
    private CheckBox agreeCheckBox;

    private PhoneFormatHelper phoneFormatter;
    /**
     * Numeric dialing code, e.g. 1. onCreate sets it from the cached region or the device locale,
     * and a positive picker result replaces it. In email and no-input modes it stays 0.
     */
    private int countryCode;
    /**
     * True only when there is no stored phone or user name but there is an email. It turns on the
     * email comparison in showDeleteConfirm and keeps phone formatting off.
     */
    private boolean isEmailAccount;

    /**
     * Attached only in phone mode. It keeps the text from before each edit so that onTextChanged
     * can tell a deletion from an insertion by comparing lengths.
     */
    private final TextWatcher phoneTextWatcher = new TextWatcher() {
        private String previousText;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            previousText = s.toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The clear button is visible whenever the field holds any text and hidden when it is
            // empty.
            clearButton.setVisibility(TextUtils.isEmpty(phoneInput.getText()) ? View.GONE : View.VISIBLE);
            // On deletion drop a trailing separator, on insertion reformat the number
            if (!TextUtils.equals(previousText, s) && previousText.length() > s.length()) {
                String text = s.toString();
                // Only a trailing space is handled. trim() also strips leading spaces, and the
                // nested watcher call that setText triggers sees shorter text with no trailing
                // space, so it does nothing more.
                if (text.endsWith(" ")) {
                    phoneInput.setText(text.trim());
                    // setText moves the cursor, so the cursor is put back at the end of the
                    // trimmed text.
                    phoneInput.setSelection(phoneInput.getText().length());
                }
            } else if (!TextUtils.equals(previousText, s) && previousText.length() < s.length() && !isEmailAccount) {
                // Growth in email mode is never formatted, so addresses are left exactly as typed.
                formatPhoneInput(s.toString());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Shows one of three dialogs. Because && binds tighter than ||, the mismatch dialog appears
     * when the stored phone is non-empty and differs from the input with spaces removed, or when
     * the stored country code is non-empty and differs from the selected one. For example, stored
     * code "44" with 1 selected gives "1" vs "44", a mismatch. Only when neither check fires is
     * the email comparison tried, and then the real delete confirmation.
     */
    private void showDeleteConfirm(boolean canDeleteEncrypted) {
        // The entered phone number and the selected country code must match the account
        if (!TextUtils.isEmpty(UserAccountManager2.getInstance().getPhone())
                && !TextUtils.equals(AppUtils.removeSpaces(phoneInput.getText().toString()), UserAccountManager2.getInstance().getPhone())
                || !TextUtils.isEmpty(UserAccountManager2.getInstance().getCountryCode())
                && !StringUtils.isEqual("" + countryCode, UserAccountManager2.getInstance().getCountryCode())) {
            new CommonDialog.Builder(this)
                    .setTitle(R.string.setting_phone_not_match)
                    .setMessage(R.string.setting_phone_not_match_content)
                    .setNegativeText(null, null)
                    .setPositiveColor(ContextCompat.getColor(getApplicationContext(), R.color.title_font_secondary))
                    .setRightButton(R.string.ok, null)
                    .create()
                    .show();
        } else if (isEmailAccount && !TextUtils.equals(StringUtils.normalize(UserAccountManager2.getInstance().getEmail()),
                StringUtils.normalize(phoneInput.getText().toString()))) {
            new CommonDialog.Builder(this).setTitle(R.string.setting_delete_account_email_title)
                    .setMessage(R.string.setting_delete_account_email)
                    .setNegativeText(null, null)
                    .setPositiveColor(ContextCompat.getColor(getApplicationContext(), R.color.title_font_secondary))
                    .setRightButton(R.string.ok, null)
                    .show();
        } else {
            // The only path to deletion. The app name is formatted into the message, and the
            // Delete button forwards canDeleteEncrypted unchanged. In no-input mode the stored
            // phone and email are empty, so reaching this branch depends only on the stored
            // country code check.
            new CommonDialog.Builder(this).setTitle(R.string.setting_delete_account)
                    .setMessageText(String.format(ResourceUtils.getString(R.string.setting_delete_account_content), ResourceUtils.getString(R.string.app_name)))
                    .setLeftButton(R.string.cancel, null)
                    .setPositiveColor(ContextCompat.getColor(getApplicationContext(), R.color.negative))
                    .setRightButton(R.string.delete, (dialog, which) -> onDeleteConfirmed(canDeleteEncrypted, dialog, which))
                    .create()
                    .show();
        }
    }

    /**
     * Passes canDeleteEncrypted as the first flag and false as the second. The loading indicator
     * stays up until one of the callbacks hides it.
     */
    private void deleteAccount(boolean canDeleteEncrypted) {
        showLoading();
        UserAccountManager2.getInstance().deleteAccount(canDeleteEncrypted, false, new UserCallbacks.SyncCallback() {
            @Override
            public void onSynced(long id, boolean isLostConnection) {
                DeleteAccountActivity.this.hideLoading();
                // A lost connection sends the user to login and closes every activity. Otherwise
                // MainActivity is started with a change-user intent for whatever
                // CurrentUser.getUserId() returns after the deletion.
                if (isLostConnection) {
                    LoginActivity.start(DeleteAccountActivity.this);
                    ActivityStack.getInstance().finishAll();
                } else {
                    startActivity(MainActivity.createChangeUserIntent(DeleteAccountActivity.this, CurrentUser.getUserId()));
                }
                // The logout event is posted on both success paths, keyed on this class and
                // "appLogout", before this screen finishes.
                EventBus.Event event = new EventBus.Event(CurrentUser.getUserId());
                event.target = "SETTING-LOGOUT";
                event.topic = EventBus.makeKey(DeleteAccountActivity.class, "appLogout");
                EventBus.getInstance().post(event);
                finish();
            }

            @Override
            public void onError(UserException e) {
                // On failure the screen stays open with the error toast, so the user can try
                // again.
                DeleteAccountActivity.this.hideLoading();
                PopTipUtils.showShortToast(e.getMessage());
            }
        });
    }

    /**
     * Reformats the whole number for the selected country code. An empty formatter result leaves
     * the text as it is. The new cursor position is the old one plus the formatter's offset,
     * capped at the formatted length so setSelection stays in range. For example, selection 7,
     * offset 1 and formatted length 7 give min(8, 7) = 7.
     */
    private void formatPhoneInput(String phoneNumber) {
        int selectionStart = phoneInput.getSelectionStart();
        String formatResult = phoneFormatter.formatPhone(String.valueOf(countryCode), phoneNumber);
        if (!TextUtils.isEmpty(formatResult)) {
            phoneInput.setText(formatResult);
            int newPosition = Math.min(selectionStart + phoneFormatter.getFormatOffset(phoneNumber, selectionStart), formatResult.length());
            phoneInput.setSelection(newPosition);
        }
    }

    private void onDeleteConfirmed(boolean canDeleteEncrypted, DialogInterface dialog, int which) {
        deleteAccount(canDeleteEncrypted);
    }

    private void onClearClick(View v) {
        phoneInput.setText("");
    }

    /**
     * The picker's result arrives in onActivityResult under REQUEST_COUNTRY_CODE.
     */
    private void onCountryClick(View v) {
        startActivityForResult(new Intent(this, CountryPickerActivity.class), REQUEST_COUNTRY_CODE);
    }

    private void onDeleteClick(View v) {
        showDeleteConfirm(agreeCheckBox.isChecked());
    }

    private void onAgreeChecked(CompoundButton buttonView, boolean isChecked) {
        // The encrypted-data tip is shown while the box is checked. onCreate registers this
        // listener before setChecked(true), so the tip follows that initial state whenever the
        // call changes it.
        encryptedTip.setVisibility(isChecked ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == REQUEST_COUNTRY_CODE) {
                int countryCode = data.getIntExtra("country_code", 0);
                String country = data.getStringExtra("country_name");
                // A missing extra defaults to 0, and 0 or below is ignored, so the previous code
                // and label are kept.
                if (countryCode > 0) {
                    this.countryCode = countryCode;
                    countryCodeView.setText(country + " +" + countryCode);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_account);
        TitleBarBuilder titleBar = new DefaultTitleBarBuilder();
        titleBar.titleRes = R.string.setting_delete_account;
        setupToolbarWithConfig(com.dorlalor.im.R.id.toolbar, titleBar);

        TextView tipContent = findViewById(R.id.setting_delete_tip_content);
        tipContent.setText(String.format(ResourceUtils.getString(R.string.setting_delete_tip_content), ResourceUtils.getString(R.string.app_name)));

        countryCodeView = findViewById(R.id.country_code);
        phoneInput = findViewById(R.id.phone);
        encryptedTip = findViewById(R.id.delete_encrypted_tip);

        View line1 = findViewById(com.dorlalor.im.R.id.line);
        View line2 = findViewById(R.id.line_input);

        clearButton = findViewById(R.id.btn_clear);
        clearButton.setOnClickListener(this::onClearClick);

        // Phone number or user name set: the account is verified by phone number
        boolean isPhoneBinding = !TextUtils.isEmpty(UserAccountManager2.getInstance().getPhone())
                || !TextUtils.isEmpty(UserAccountManager2.getInstance().getUserName());
        if (isPhoneBinding) {
            countryCodeView.setOnClickListener(this::onCountryClick);

            String countryCodeCache = UserAccountManager2.getInstance().getRegionCode();
            // An empty cached region falls back to the device locale. If no country is found
            // either way, the label falls back to "America +1" and the code to 1.
            CountryInfo countryInfo = TextUtils.isEmpty(countryCodeCache)
                    ? LocaleCountryUtils.getLocalCountryItem()
                    : LocaleCountryUtils.findCountryByCode(countryCodeCache);
            String countryCodeText = countryInfo == null ? "America +1" : (countryInfo.name + " +" + countryInfo.code);
            countryCode = countryInfo == null ? 1 : countryInfo.code;

            countryCodeView.setText(countryCodeText);
            phoneInput.setCompletionEnabled(false);
            phoneInput.addTextChangedListener(phoneTextWatcher);
            // Caps the phone field at 22 characters, and the spaces inserted by formatting count
            // toward that limit.
            InputFilter[] phoneFilter = {new InputFilter.LengthFilter(22)};
            phoneInput.setFilters(phoneFilter);
        } else {
            if (!TextUtils.isEmpty(UserAccountManager2.getInstance().getEmail())) {
                // email binding
                countryCodeView.setVisibility(View.GONE);
                line1.setVisibility(View.GONE);
                phoneInput.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                phoneInput.setHint(R.string.e_mail);
                isEmailAccount = true;
                // The email field gets a separate limit of 99 characters.
                InputFilter[] emailFilter = {new InputFilter.LengthFilter(99)};
                phoneInput.setFilters(emailFilter);
            } else {
                // Neither phone number, user name nor email is set
                countryCodeView.setVisibility(View.GONE);
                phoneInput.setVisibility(View.GONE);
                phoneInput.setCompletionEnabled(false);
                line1.setVisibility(View.GONE);
                line2.setVisibility(View.GONE);
            }
        }

        findViewById(R.id.btn_delete).setOnClickListener(this::onDeleteClick);

        agreeCheckBox = findViewById(com.zenlenix.R.id.checkbox);
        agreeCheckBox.setOnCheckedChangeListener(this::onAgreeChecked);
        agreeCheckBox.setChecked(true);
        // The formatter is also fetched in no-input mode, but the watcher that uses it is attached
        // only in phone mode.
        if (!isEmailAccount) {
            phoneFormatter = PhoneFormatHelper.getInstance();
        }
    }
}
