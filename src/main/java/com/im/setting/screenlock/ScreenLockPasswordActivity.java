/*
 * Drives one passcode screen. onCreate reads the mode, type and account from the intent, then
 * chooses the input style. Completed codes go to onCodeEntered: through onDigitTextChanged from
 * the digit field, or through the next button for a custom code. onCodeEntered either checks the
 * code against the stored one or takes it twice and stores it. firstEntry holds the first entry
 * between those two steps, and choosing a style or a mismatch clears it so entry starts over.
 * style decides which field is shown and how many digits complete a code.
 */
package com.im.setting.screenlock;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.annotation.Nullable;

import com.im.R;
import com.im.common.activity.BaseUI;
import com.im.common.activity.DefaultTitleBarBuilder;
import com.im.common.activity.TitleBarBuilder;
import com.im.common.ktx.EventCompatKt;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import im.feature.Feature;

/**
 * Passcode entry of the app lock and of the destruction and incognito passcodes. Mode 0 checks
 * the app lock's passcode and opens the lock settings; modes 1 (set, which also turns the
 * passcode on) and 2 (change) take the new code twice and store it. A digit code (4 or 6) is typed
 * on the code field; a custom one on the text field and confirmed with "next".
 */
public class ScreenLockPasswordActivity extends BaseUI {
    /**
     * Keys of the intent extras. EXTRA_UID is added only by launch.
     */
    private static final String EXTRA_MODE = "mode";
    private static final String EXTRA_TYPE = "type";
    private static final String EXTRA_UID = "uid";

    @IntDef({0, 1, 2})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Mode {
    }

    /** Whose passcode: the app lock's, or a lab feature's (by its feature number). */
    public enum Type {
        /**
         * -1 is skipped by fromNumber, so a number never maps to Normal.
         */
        Normal(-1),
        Destruction(Feature.DESTRUCTION_PASSWORD_VALUE),
        Incognito(Feature.INCOGNITO_PASSWORD_VALUE);

        private final int number;

        Type(int number) {
            this.number = number;
        }

        /**
         * For example, Feature.DESTRUCTION_PASSWORD_VALUE gives Destruction. Any number with no
         * match, including -1, gives null.
         */
        @Nullable
        public static Type fromNumber(int number) {
            for (Type type : values()) {
                if (type != Normal && type.number == number) {
                    return type;
                }
            }
            return null;
        }
    }

    private int mode;
    private Type type;
    private long uid;
    private PasscodeStyle style;
    /**
     * Null while the first entry of a new code is awaited. After that it holds the code to compare
     * against.
     */
    private String firstEntry;
    private TextView hintView;
    private PasswordEditText digitInput;
    private EditText textInput;
    private View nextButton;

    /**
     * No uid is added here, so onCreate falls back to the current user.
     */
    public static Intent createIntent(Context context, @Mode int mode, Type type) {
        return new Intent(context, ScreenLockPasswordActivity.class)
                .putExtra(EXTRA_MODE, mode)
                .putExtra(EXTRA_TYPE, type);
    }

    /** Asks for the app lock's passcode when one is set, else has a new one set. */
    public static void launch(Context context, long uid) {
        // A non-zero lock type means a passcode exists, so mode 0 checks it. Otherwise mode 1 sets
        // a new one.
        int mode = ScreenLock.getInstanceForUid(uid).getLockType() != 0 ? 0 : 1;
        context.startActivity(createIntent(context, mode, Type.Normal).putExtra(EXTRA_UID, uid));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_lock_password);
        // Falls back to mode 1, setting a code, when the extra is missing.
        mode = getIntent().getIntExtra(EXTRA_MODE, 1);
        type = (Type) getIntent().getSerializableExtra(EXTRA_TYPE);
        // Intents from createIntent carry no uid, so these screens act on the current user.
        uid = getIntent().getLongExtra(EXTRA_UID, com.im.main.CurrentUser.getUserId());

        TitleBarBuilder builder = new DefaultTitleBarBuilder();
        builder.titleRes = mode == 2 ? R.string.screen_lock_change_passcode : R.string.setting_screen_lock;
        setupToolbarWithConfig(R.id.toolbar, builder);

        hintView = findViewById(R.id.tv_passcode_hint);
        digitInput = findViewById(R.id.et_passcode_digits);
        textInput = findViewById(R.id.et_passcode_text);
        nextButton = findViewById(R.id.tv_passcode_next);
        View optionsView = findViewById(R.id.tv_passcode_options);

        digitInput.addTextChangedListener(new ConfirmInputWatcher(this));
        textInput.addTextChangedListener(new PasswordInputWatcher(this));
        nextButton.setOnClickListener(v -> onCodeEntered(textInput.getText().toString()));
        optionsView.setOnClickListener(v -> showStyleOptions());
        // Checking uses the stored style, so mode 0 offers no style choice.
        optionsView.setVisibility(mode == 0 ? View.GONE : View.VISIBLE);
        // The app lock starts in its stored style. The other passcode types always start with six
        // digits.
        setStyle(type == Type.Normal ? ScreenLock.getInstanceForUid(uid).getPasscodeStyle() : PasscodeStyle.Digit6);
        hintView.setText(mode == 0 ? R.string.screen_lock_enter_passcode : R.string.screen_lock_new_passcode);
    }

    private void setStyle(PasscodeStyle style) {
        this.style = style;
        // Every style except Alphanumeric uses the digit field. Alphanumeric uses the text field
        // with the next button.
        boolean digits = style != PasscodeStyle.Alphanumeric;
        digitInput.setVisibility(digits ? View.VISIBLE : View.GONE);
        textInput.setVisibility(digits ? View.GONE : View.VISIBLE);
        nextButton.setVisibility(digits ? View.GONE : View.VISIBLE);
        // The next button stays disabled until onAlphanumericTextChanged sees four characters.
        nextButton.setEnabled(false);
        // Both fields are emptied so that text typed in the old style does not count.
        digitInput.clearInput();
        textInput.setText(null);
    }

    private void showStyleOptions() {
        PasscodeStyle[] styles = PasscodeStyle.values();
        CharSequence[] names = new CharSequence[styles.length];
        for (int i = 0; i < styles.length; i++) {
            names[i] = getString(styles[i].getNameRes());
        }
        new AlertDialog.Builder(this)
                .setItems(names, (dialog, which) -> {
                    // A new style restarts entry at the first step.
                    firstEntry = null;
                    hintView.setText(R.string.screen_lock_new_passcode);
                    setStyle(styles[which]);
                })
                .show();
    }

    static void onDigitTextChanged(ScreenLockPasswordActivity activity, Editable editable) {
        // Fires on the exact length. For a six-digit style, the sixth digit submits the code.
        // Because the fields are cleared after each step, the next code starts again from zero.
        if (editable.length() == activity.style.getLength()) {
            activity.onCodeEntered(editable.toString());
        }
    }

    /** A custom passcode needs at least four characters. */
    static void onAlphanumericTextChanged(ScreenLockPasswordActivity activity, Editable editable) {
        // Three characters keep the button disabled, and four enable it.
        activity.nextButton.setEnabled(editable.length() >= 4);
    }

    private void onCodeEntered(String code) {
        ScreenLock lock = ScreenLock.getInstanceForUid(uid);
        if (mode == 0) {
            // A correct code opens the lock settings and closes this screen. A wrong code keeps
            // the screen open for another try.
            if (lock.getPassword().checkPasscode(code)) {
                ScreenLockActivity.Companion.start(this);
                finish();
            } else {
                showError(R.string.wrong_passcode);
            }
            return;
        }
        // First step: the code is kept, the hint asks for it again, and both fields are emptied.
        if (firstEntry == null) {
            firstEntry = code;
            hintView.setText(R.string.screen_lock_confirm_passcode);
            digitInput.clearInput();
            textInput.setText(null);
            return;
        }
        // On a mismatch, entry goes back to the first step with an error.
        if (!firstEntry.equals(code)) {
            firstEntry = null;
            showError(R.string.screen_lock_passcode_mismatch);
            return;
        }
        // The app lock stores both the code and its style and announces the change. Only mode 1
        // goes on to the lock settings; mode 2 just returns.
        if (type == Type.Normal) {
            lock.getPassword().setPasscode(code);
            lock.setPasscodeStyle(style);
            EventCompatKt.dispatchEvent(uid, "SCREEN_LOCK_PASSWORD_CHANGED");
            if (mode == 1) {
                ScreenLockActivity.Companion.start(this);
            }
        } else {
            // Any type other than Destruction uses the incognito passcode here.
            PasswordFeature feature = type == Type.Destruction ? lock.getDestructionPassword() : lock.getIncognitoPassword();
            feature.setPasscode(code);
            // Setting a code also turns the feature on. Changing a code leaves the feature's on or
            // off state as it is.
            if (mode == 1) {
                feature.setFunctionEnabled(true);
            }
        }
        // RESULT_OK is set only when a code is stored, not when a check in mode 0 succeeds.
        setResult(RESULT_OK);
        finish();
    }

    private void showError(int text) {
        hintView.setText(text);
        // The digit field shakes while keeping its text. The text field is emptied instead.
        if (digitInput.getVisibility() == View.VISIBLE) {
            digitInput.shakeError(2);
        } else {
            textInput.setText(null);
        }
    }
}
