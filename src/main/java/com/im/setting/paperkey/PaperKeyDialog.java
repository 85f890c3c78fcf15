/*
 * Shows the paper key flow as a dialog with three views: a create step that shows the mnemonic
 * with an optional English version and a copy action, a progress step driven by the manager's
 * listener callbacks, and a done step. onCreate registers stateListener with the manager and loads
 * the mnemonic. It then either draws the create step or, when a run is already in progress, waits
 * for the manager's next callback. onPaperKeyState maps each callback to updateStep, which is the
 * only place the state field is written and which sets view visibility, texts and cancelability.
 * dismiss removes the listener before closing.
 */
package com.im.setting.paperkey;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zenlenix.BaseDialog;
import com.zenlenix.Callback2;
import com.zenlenix.CodeResultCallback;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;
import com.zenlenix.utils.StatusBarUtil;
import com.im.R;
import com.im.common.util.ScreenUtils;
import com.im.common.view.tintview.ShapeDrawables;
import com.im.main.CurrentUser;
import com.im.setting.manager.SettingManager;
import com.im.user.paperkey.PaperKeyManager;

import java.util.Locale;

import app.locale.MultiLanguageUtil;

public class PaperKeyDialog extends BaseDialog {

    private static final String TAG = "PaperKey";

    /**
     * Display states held in the state field; they are separate from the manager's own state
     * numbers, which onPaperKeyState translates into these.
     */
    private static int STATE_CREATE = 0;
    private static int STATE_PROGRESS = 1;
    private static int STATE_DONE = 2;

    private PaperKeyManager  manager;
    private TextView  hintTv;
    private TextView  hintTitleTv;
    private TextView  transferHintTv;
    private View languageLayout;
    private CheckBox languageCheckBox;
    private View closeIv;
    private TextView doneTv;
    private PaperKeyStepView stepView;
    private ProgressBar progressBar;
    private TextView  progressHintTv;

    /**
     * Registered with the manager in onCreate and removed in dismiss; it forwards every manager
     * callback unchanged to onPaperKeyState.
     */
    private PaperKeyManager.PaperKeyListener stateListener;

    /**
     * 记录当前的展示状态。
     */
    private int  state;

    /**
     * The manager supplies the mnemonic and runs the device adding; show does nothing while it is
     * null.
     */
    public PaperKeyDialog(@NonNull Context context, @NonNull PaperKeyManager manager) {
        super(context);
        this.manager = manager;
    }

    /**
     * Delivers a mnemonic to callback. While a run is in progress it passes the word the manager
     * already holds; otherwise it generates a new one, in English when en is true or in the
     * resolved app locale when false. A generation error or exception closes the dialog instead of
     * calling back.
     */
    private void loadMnemonic(boolean en, Callback2<String> callback) {
        // 当前已由其它逻辑唤起纸钥匙
        String word = this.manager.getMnemonicWord2();
        // Reusing the held word keeps the dialog in step with a run started elsewhere; an empty
        // word falls through to generating a new one.
        if (this.manager.isInProgress() && !TextUtils.isEmpty(word)) {
            callback.onCallBack(word);
            return;
        }

        Locale locale = en ? Locale.ENGLISH : MultiLanguageUtil.resolveLocale();
        try {
            this.manager.generateMnemonic(locale, new CodeResultCallback<String>() {
                @Override
                public void onError(int code) {
                    // The error code is not used; any error simply closes the dialog on the main
                    // thread.
                    ApplicationUtil.postToMain(() -> dismiss());
                }

                @Override
                public void onResult(String s) {
                    // The result goes through runOnMain because both callbacks passed in write the
                    // word into a TextView.
                    ApplicationUtil.runOnMain(() -> callback.onCallBack(s));
                }
            });
        } catch (Exception e) {
            // dismiss is posted, so it runs later on the main thread rather than inside the
            // failing call.
            ApplicationUtil.postToMain(() -> dismiss());
            LogUtils.debug(TAG, "generateMnemonic exception:" + e);
        }
    }

    /**
     * Maps a manager callback to a display state. complete closes the dialog whatever the other
     * values are. Otherwise state 0 gives the create step, 6 gives the done step, and every other
     * value gives the progress step with the given progress and error flag.
     */
    private void onPaperKeyState(int state, String mnemonicWord, float progress, boolean error, boolean complete) {
        LogUtils.debug(TAG, "PaperKeyStateListener:" + state + ",progress:" + progress + ",error:" + error + ",finish:" + complete);
        if (complete) {
            // 直接关闭
            dismiss();
            return;
        }

        if (state == 0) {
            updateStep(STATE_CREATE,0, false);
        } else if (state == 6) {
            updateStep(STATE_DONE, 0, false);
        } else {
            updateStep(STATE_PROGRESS, progress, error);
        }
    }

    /**
     * Copies whatever the mnemonic view shows at that moment, so after a language switch the
     * copied text is the switched mnemonic.
     */
    private void onCopyClick(View view) {
        StatusBarUtil.copyToClipboard(transferHintTv.getText().toString());
        PopTipUtils.showToastRes(R.string.copy_success, true);
    }

    /**
     * Registers stateListener with the manager, shows the word and unlocks the checkbox that
     * onLanguageChecked locked. The checkbox therefore stays locked until a load returns a word.
     */
    private void onMnemonicLoaded(String word) {
        manager.addListener(stateListener);
        transferHintTv.setText(word);
        languageCheckBox.setClickable(true);
    }

    /**
     * Checked loads the English mnemonic and unchecked loads the app-locale one. Locking the
     * checkbox first stops a second switch while a load is pending; if the load fails, the dialog
     * closes.
     */
    private void onLanguageChecked(CompoundButton button, boolean isChecked) {
        languageCheckBox.setClickable(false);
        loadMnemonic(isChecked, word -> onMnemonicLoaded(word));
    }

    private void showTransferHint(String transferHint) {
        transferHintTv.setText(transferHint);
    }

    private void onCloseClick(View view) {
        // 直接关闭弹框 不关闭注册流程
        dismiss();
    }

    /**
     * From the done step the button closes the dialog. From any other step it switches to the
     * progress view at 0 percent and asks the manager to start adding the device, whose progress
     * then arrives through stateListener.
     */
    private void onDoneClick(View view) {
        // 需要触发注册流程
        if (this.state == STATE_DONE) {
            dismiss();
        } else {
            updateStep(STATE_PROGRESS, 0, false);
            // 触发操作逻辑
            this.manager.startAddDevice();
        }
    }

    /**
     * Sets the state field and shows one of three layouts; any other value only changes the field.
     * Create and done leave the dialog cancelable by back press and outside taps, with the close
     * icon hidden. Progress makes the dialog not cancelable and shows the close icon as the way
     * out.
     */
    private void updateStep(int state, float progres, boolean error) {
        this.state = state;
        if (state == STATE_CREATE) {
            stepView.setStep(1);
            languageLayout.setVisibility(View.VISIBLE);
            hintTitleTv.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            progressHintTv.setVisibility(View.GONE);
            doneTv.setVisibility(View.VISIBLE);
            doneTv.setText(ApplicationUtil.getResString(R.string.create_paperkey_confirm));
            findViewById(com.dorlalor.im.R.id.line).setVisibility(View.VISIBLE);
            hintTv.setText(ApplicationUtil.getResString(R.string.paperkey_writedown_tip));
            closeIv.setVisibility(View.GONE);
            setCancelable(true);
            setCanceledOnTouchOutside(true);
        } else if (state == STATE_PROGRESS) {
            stepView.setError(error);
            stepView.setStep(2);
            languageLayout.setVisibility(View.GONE);
            hintTitleTv.setVisibility(View.GONE);

            // Fraction times the bar's maximum, capped at 99. With a maximum of 100, 0.5 gives 50
            // and 1.0 gives 99, so this step never shows 100 percent.
            int progress = (int) Math.min(progres * progressBar.getMax(), 99);
            progressBar.setVisibility(View.VISIBLE);
            // The error flag only changes the bar's tint: the error color resource when true, the
            // user's theme color from SettingManager otherwise.
            if (error) {
                progressBar.setProgressTintList(ColorStateList.valueOf(ApplicationUtil.getColor(com.im.R.color.color_day_ff5454)));
            } else {
                progressBar.setProgressTintList(ColorStateList.valueOf(SettingManager.getInstance(CurrentUser.getUserId()).getThemeColor()));
            }
            progressBar.setProgress(progress);
            // The percent label turns white from 50 upward and uses the prompt color below 50.
            progressHintTv.setTextColor(ApplicationUtil.getColorWithContext(progress >= 50 ? R.color.white_final : R.color.prompt_text, getContext()));
            progressHintTv.setVisibility(View.VISIBLE);
            progressHintTv.setText(progress + "%");
            doneTv.setVisibility(View.GONE);
            findViewById(com.dorlalor.im.R.id.line).setVisibility(View.GONE);
            hintTv.setText(ApplicationUtil.getResString(R.string.paperkey_register_tip_02));
            closeIv.setVisibility(View.VISIBLE);
            setCancelable(false);
            setCanceledOnTouchOutside(false);
        } else if (state == STATE_DONE) {
            stepView.setError(false);
            stepView.setStep(3);

            languageLayout.setVisibility(View.GONE);
            hintTitleTv.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            progressHintTv.setVisibility(View.GONE);
            doneTv.setVisibility(View.VISIBLE);
            doneTv.setText(ApplicationUtil.getResString(R.string.done));
            findViewById(com.dorlalor.im.R.id.line).setVisibility(View.VISIBLE);
            hintTv.setText(ApplicationUtil.getResString(R.string.paperkey_done_tip));
            closeIv.setVisibility(View.GONE);
            setCancelable(true);
            setCanceledOnTouchOutside(true);
        }
    }

    /**
     * True only while the last updateStep call set the done state.
     */
    public boolean isDone() {
        return this.state == STATE_DONE;
    }

    /**
     * True only while the last updateStep call set the create state.
     */
    public boolean isCreate() {
        return this.state == STATE_CREATE;
    }

    /**
     * Overridden so that every close, including back presses, outside taps, the complete callback
     * and load failures, removes stateListener from the manager before the window goes away.
     */
    @Override
    public void dismiss() {
        // 解除监听
        manager.removeListener(stateListener);
        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Creates stateListener and registers it with the manager as the first step of setup,
        // before any view is looked up.
        manager.addListener(stateListener = (state, word, progress, error, complete) -> onPaperKeyState(state, word, progress, error, complete));
        getWindow().setBackgroundDrawableResource(com.im.R.color.transparent);
        // 设置弹框占屏幕的百分比
        getWindow().setLayout((int)(ScreenUtils.getDisplayWidth(getContext()) * 0.9), WindowManager.LayoutParams.WRAP_CONTENT);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        setContentView(R.layout.paper_key_create_layout);
        findViewById(R.id.content_view).getLayoutParams().width = (int)(ScreenUtils.getDisplayWidth(getContext()) * 0.9);  // 设置view的宽度为屏幕宽度的0.9倍

        hintTv = findViewById(R.id.hint_tv);
        hintTitleTv = findViewById(R.id.hint_title_tv);
        transferHintTv = findViewById(R.id.transfer_hint_tv);

        languageLayout = findViewById(R.id.language_layout);
        // A tap anywhere on the language box copies the shown mnemonic to the clipboard and shows
        // a toast.
        languageLayout.setOnClickListener(view -> onCopyClick(view));
        int radius = ApplicationUtil.getDimensionInt(com.im.R.dimen.dp_10);
        int strokeWidth = ApplicationUtil.getDimensionInt(com.im.R.dimen.dp_2);
        languageLayout.setBackground(ShapeDrawables.roundRectStroked(radius, strokeWidth));
        languageCheckBox = findViewById(R.id.language_check_box);

        // 只有在不同语言并支持的情况下开放
        boolean isEn = TextUtils.equals(MultiLanguageUtil.resolveLocale().getLanguage(), Locale.ENGLISH.getLanguage());
        // The checkbox is shown only when the app language is not English and manager.isErrorCode
        // returns true for the resolved language id; otherwise it stays gone.
        languageCheckBox.setVisibility(isEn || !this.manager.isErrorCode(MultiLanguageUtil.resolveLanguageId()) ? View.GONE : View.VISIBLE);
        languageCheckBox.setOnCheckedChangeListener((v, isChecked) -> onLanguageChecked(v, isChecked));

        // 加载助记词
        loadMnemonic(false, phrase -> showTransferHint(phrase));

        // updateStep reads these views and the close and done views below, so any updateStep call
        // in onCreate has to stay after these lookups.
        stepView = findViewById(R.id.step_view);
        progressBar = findViewById(com.dorlalor.im.R.id.progress);
        progressHintTv = findViewById(R.id.progress_hint);

        closeIv = findViewById(R.id.close_iv);
        closeIv.setOnClickListener(view -> onCloseClick(view));
        doneTv = findViewById(R.id.done_tv);
        doneTv.setOnClickListener(view -> onDoneClick(view));

        // When a run is already in progress, no step is drawn here and the view waits for the next
        // manager callback. The true error flag passed for create has no effect, because the
        // create branch ignores it.
        if (manager.isInProgress()) {
            // 已加载 → 直接进入后续步骤
            manager.addListener(stateListener);
        } else {
            // 初次进入 → 进入创建流程
            updateStep(STATE_CREATE, 0, true);
        }
    }

    /**
     * Skips showing entirely when no manager was given.
     */
    @Override
    public void show() {
        if (manager == null) {
            return;
        }
        super.show();
    }
}
