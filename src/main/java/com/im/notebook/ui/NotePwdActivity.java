/*
 * Runs the per-note password screen, which sets a first password, offers change or removal, or
 * changes an existing one, depending on the action code it was launched with. start packs the note
 * id and action into extras. onCreate resolves accountId, readIntent loads the note and pushes the
 * action onto actionStack, and bindViews wires the views and shows the panel for the top of that
 * stack. The top entry decides the title, which layout shows and what the done view does; the
 * change button pushes a new entry and back pops it. The note's listener is registered in
 * onCreate, and onNoteSaved closes the screen when the note changes underneath it.
 */
package com.im.notebook.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import app.connection.ManagerRegistry;
import app.notebook.listener.NoteEditListener;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.ToastUtils;
import com.im.R;
import com.im.chat.OverlayNoticeManager;
import com.im.chat.chatwindow.helper.ChatThemeUtils;
import com.im.common.activity.BaseUI;
import com.im.common.activity.DefaultTitleBarBuilder;
import com.im.main.CurrentUser;
import com.im.notebook.Logic.NoteManager;
import com.im.notebook.model.NoteModel;
import com.im.notebook.ui.view.NotePwdEdittext;
import com.im.notebook.utils.ViewAnimUtils;

import java.util.Stack;

/**
 * Manage the password for an individual note, including setting a new
 * password, changing or disabling an existing one.
 */
public class NotePwdActivity extends BaseUI implements View.OnClickListener, NoteEditListener {
    /**
     * Action codes carried in the pwd_action extra and kept on actionStack; updateTitle,
     * updateVisibility and onClick compare against the literals 1, 2 and 3, so these values must
     * stay equal to them.
     */
    public static final int ACTION_SET_PASSWORD = 1;
    public static final int ACTION_MANAGE_PASSWORD = 2;
    public static final int ACTION_CHANGE_PASSWORD = 3;
    private NoteModel noteModel;
    /**
     * Panel history: readIntent pushes the launch action, the change button pushes 3, and
     * onBackPressed pops while more than one entry remains; every peek() assumes at least one
     * entry, which readIntent guarantees before bindViews runs.
     */
    private Stack<Integer> actionStack = new Stack<>();
    /**
     * Secured state of the note captured in onCreate; onNoteSaved compares it with the current
     * state to detect a lock added or removed while the screen is open.
     */
    private boolean wasLocked;
    private TextView rightActionView;
    private LinearLayout setPwdLayout;
    private NotePwdEdittext newPwdInput;
    private NotePwdEdittext reenterPwdInput;
    private NotePwdEdittext setTipsInput;
    private LinearLayout pwdManagerLayout;
    private AppCompatTextView changeButton;
    private AppCompatTextView disableButton;
    private LinearLayout pwdChangeLayout;
    private NotePwdEdittext currentPwdInput;
    private NotePwdEdittext changeNewPwdInput;
    private NotePwdEdittext changeReenterInput;
    private NotePwdEdittext changeTipsInput;
    /**
     * Shared error label for the change panel; setPassword never uses it, and the text watcher in
     * bindViews hides it as soon as any change-panel field is edited.
     */
    private AppCompatTextView errorText;

    /**
     * Validates the change panel in order and stops at the first failure. Each empty field shakes
     * that field, and a mismatched re-entry also shows the error label. If all pass, it hashes
     * both passwords, confirms the old key through checkAndSetKey and only then stores the new key
     * with the hint.
     */
    private void changePassword() {
        String pwd = currentPwdInput.getText().toString().trim();
        String pwdNew = changeNewPwdInput.getText().toString().trim();
        String pwdVerify = changeReenterInput.getText().toString().trim();
        // Passwords are trimmed but the hint is not; newlines in the hint become spaces.
        String tips = changeTipsInput.getText().toString().replace("\n", " ");
        if (TextUtils.isEmpty(pwd)) {
            ViewAnimUtils.shakeViewAsync(currentPwdInput);
            return;
        }
        if (TextUtils.isEmpty(pwdNew)) {
            ViewAnimUtils.shakeViewAsync(changeNewPwdInput);
            return;
        }
        if (TextUtils.isEmpty(pwdVerify)) {
            ViewAnimUtils.shakeViewAsync(changeReenterInput);
            return;
        }
        if (!TextUtils.equals(pwdNew, pwdVerify)) {
            ViewAnimUtils.shakeViewAsync(changeReenterInput);
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(R.string.note_reenter_pwd_error);
            return;
        }
        // Once the note is no longer secured there is no old key to check, so the screen closes
        // with a toast instead.
        if (!this.noteModel.isSecured()) {
            ToastUtils.showShortToast(this, getString(R.string.note_disable_locked_remote));
            finish();
            return;
        }
        // A null key means toKeyBytes refused the password. On this path the user gets no feedback; it
        // is only logged.
        byte[] oldKey = hashPassword(pwd);
        if (oldKey == null) {
            LogUtils.debug("signal--", "key length  error ");
            return;
        }
        byte[] newKey = hashPassword(pwdNew);
        if (newKey == null) {
            ViewAnimUtils.shakeViewAsync(changeNewPwdInput);
            return;
        }
        // The new key is stored only when the old key is accepted. Otherwise control falls through
        // to the "old password" error below.
        if (ManagerRegistry.getNotebookManager(this.accountId).checkAndSetKey(this.noteModel.getLocalId(), oldKey)) {
            ManagerRegistry.getNotebookManager(this.accountId).storeNoteKey(this.noteModel.getLocalId(), newKey, tips);
            finish();
            return;
        }
        ViewAnimUtils.shakeViewAsync(currentPwdInput);
        errorText.setVisibility(View.VISIBLE);
        errorText.setText(R.string.note_old_pwd_error);
    }

    /**
     * Delegates to NoteManager.toKeyBytes. Callers treat a null result as an unusable key.
     */
    private byte[] hashPassword(String pwd) {
        return NoteManager.toKeyBytes(pwd);
    }

    /**
     * Returns false, so onCreate finishes, when the action extra is missing (getIntExtra defaults
     * to 0), there are no extras, or no note matches the id. The action is pushed before the
     * lookup, but a failed lookup ends the screen anyway.
     */
    private boolean readIntent() {
        Intent intent = getIntent();
        int action = intent.getIntExtra("pwd_action", 0);
        if (action == 0 || intent.getExtras() == null) {
            return false;
        }
        this.actionStack.add(action);
        this.noteModel = ManagerRegistry.getNotebookManager(this.accountId).getNoteById(intent.getStringExtra("bundle_note_id"));
        if (this.noteModel != null) {
            return true;
        }
        return false;
    }

    /**
     * Must run after readIntent, because updateTitle and updateVisibility at the end peek
     * actionStack. One TextWatcher is shared by the four change-panel fields. The set-panel fields
     * get neither the watcher nor focus listeners.
     */
    private void bindViews() {
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable e) {
                if (NotePwdActivity.this.errorText != null && NotePwdActivity.this.errorText.getVisibility() == View.VISIBLE) {
                    NotePwdActivity.this.errorText.setVisibility(View.GONE);
                }
            }
        };


        // The action bar's right-hand text view acts as the done button; onClick routes its clicks
        // by the top of actionStack.
        this.rightActionView = (TextView) findViewById(com.dorlalor.im.R.id.action_bar_right_clickable_textview);

        this.rightActionView.setText(R.string.done);
        this.rightActionView.setOnClickListener(this);

        this.setPwdLayout = (LinearLayout) findViewById(R.id.pwd_set);
        this.newPwdInput = (NotePwdEdittext) findViewById(R.id.pwd_set_new);
        this.reenterPwdInput = (NotePwdEdittext) findViewById(R.id.pwd_set_re_enter);
        this.setTipsInput = (NotePwdEdittext) findViewById(R.id.pwd_set_tips);

        this.pwdManagerLayout = (LinearLayout) findViewById(R.id.pwd_manager);
        this.changeButton = (AppCompatTextView) findViewById(R.id.pwd_manager_change);
        this.changeButton.setOnClickListener(this);
        this.disableButton = (AppCompatTextView) findViewById(R.id.pwd_manager_disable);
        this.disableButton.setOnClickListener(this);

        this.pwdChangeLayout = (LinearLayout) findViewById(R.id.pwd_change);
        this.currentPwdInput = (NotePwdEdittext) findViewById(R.id.pwd_change_current);
        this.currentPwdInput.addTextChangedListener(textWatcher);
        // While a change-panel field has focus, OverlayNoticeManager.suppressOverlayPrompt is
        // true; losing focus writes false.
        this.currentPwdInput.setOnFocusChangeListener((v, h) -> onCurrentFocusChange(v, h));

        this.changeNewPwdInput = (NotePwdEdittext) findViewById(R.id.pwd_change_new);
        this.changeNewPwdInput.addTextChangedListener(textWatcher);
        this.changeNewPwdInput.setOnFocusChangeListener((v, h) -> onNewFocusChange(v, h));

        this.changeReenterInput = (NotePwdEdittext) findViewById(R.id.pwd_change_re_enter);
        this.changeReenterInput.addTextChangedListener(textWatcher);
        this.changeReenterInput.setOnFocusChangeListener((v, h) -> onReenterFocusChange(v, h));

        this.changeTipsInput = (NotePwdEdittext) findViewById(R.id.pwd_change_tips);
        this.changeTipsInput.addTextChangedListener(textWatcher);
        this.changeTipsInput.setOnFocusChangeListener((v, h) -> onTipsFocusChange(v, h));

        this.errorText = (AppCompatTextView) findViewById(R.id.pwd_change_error);

        setupToolbarWithConfig(com.dorlalor.im.R.id.toolbar, new DefaultTitleBarBuilder());
        updateTitle();
        updateVisibility();
    }

    /**
     * Each of these four helpers writes the same static flag, so the latest focus event from any
     * change field decides its value.
     */
    private static void onCurrentFocusChange(View v, boolean hasFocus) {
        OverlayNoticeManager.suppressOverlayPrompt = hasFocus;
    }

    private static void onNewFocusChange(View v, boolean hasFocus) {
        OverlayNoticeManager.suppressOverlayPrompt = hasFocus;
    }

    private static void onReenterFocusChange(View v, boolean hasFocus) {
        OverlayNoticeManager.suppressOverlayPrompt = hasFocus;
    }

    private static void onTipsFocusChange(View v, boolean hasFocus) {
        OverlayNoticeManager.suppressOverlayPrompt = hasFocus;
    }

    /**
     * Clears the lock using the key cached for this note. The success toast appears only when the
     * note is secured and clearPassword returns true, but the screen finishes in every case.
     */
    private void disablePassword(NoteModel note) {
        if (note.isSecured() && ManagerRegistry.getNotebookManager(this.accountId).clearPassword(note.getLocalId(), ManagerRegistry.getNotebookManager(this.accountId).getCachedKey(note.getLocalId()))) {
            ToastUtils.showShortToast(getApplicationContext(), ApplicationUtil.getResString(R.string.note_pwd_off));
        }
        finish();
    }

    /**
     * Looks up the set-panel fields again by the same ids used in bindViews. A mismatch only
     * shakes the re-entry field. If the note is already secured, nothing is stored and the screen
     * closes. Otherwise the hashed key and hint are stored and the screen closes.
     */
    private void setPassword() {
        this.newPwdInput = (NotePwdEdittext) findViewById(R.id.pwd_set_new);
        this.reenterPwdInput = (NotePwdEdittext) findViewById(R.id.pwd_set_re_enter);
        this.setTipsInput = (NotePwdEdittext) findViewById(R.id.pwd_set_tips);
        String pwd1 = this.newPwdInput.getText().toString().trim();
        String pwd2 = this.reenterPwdInput.getText().toString().trim();
        String tips = this.setTipsInput.getText().toString().replace("\n", " ");
        if (TextUtils.isEmpty(pwd1)) {
            ViewAnimUtils.shakeViewAsync(this.newPwdInput);
            return;
        }
        if (TextUtils.isEmpty(pwd2)) {
            ViewAnimUtils.shakeViewAsync(this.reenterPwdInput);
            return;
        }
        if (!TextUtils.equals(pwd1, pwd2)) {
            ViewAnimUtils.shakeViewAsync(this.reenterPwdInput);
        } else if (this.noteModel.isSecured()) {
            ToastUtils.showShortToast(this, getString(R.string.note_pwd_changed));
            finish();
        } else {
            byte[] data = hashPassword(pwd1);
            // A null key from hashPassword is only logged; the user sees no message and the screen
            // stays open.
            if (data == null) {
                LogUtils.debug("signal--", "key length is error");
                return;
            }
            ToastUtils.showShortToast(getApplicationContext(), ApplicationUtil.getResString(R.string.note_pwd_on));
            ManagerRegistry.getNotebookManager(this.accountId).storeNoteKey(this.noteModel.getLocalId(), data, tips);
            finish();
        }
    }

    /**
     * Closes with a toast if the note has no lock to remove. Otherwise it opens NoteActionHelper's
     * access prompt in the conversation theme colour, passing disablePassword and finish as the
     * two callbacks.
     */
    private void confirmDisable(NoteModel note) {
        if (!note.isSecured()) {
            ToastUtils.showShortToast(this, getString(R.string.note_disable_locked_remote));
            finish();
            return;
        }

        NoteActionHelper.confirmNoteAccess(this, this.accountId, note, R.string.note_disable_password, R.string.note_enter_read_pwd_to_rm_lock, R.string.ok,
                ChatThemeUtils.getConversationColor((int) this.accountId), () -> disablePassword(note), this::finish);
    }

    /**
     * The action should be one of the ACTION_ constants; 0 makes readIntent fail and the screen
     * close at once.
     */
    public static void start(Context context, int action, String noteId) {
        Intent in = new Intent(context, NotePwdActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("bundle_note_id", noteId);
        bundle.putInt("pwd_action", action);
        in.putExtras(bundle);
        context.startActivity(in);
    }

    /**
     * The done view is INVISIBLE rather than GONE for the manage panel, so it keeps its place in
     * the toolbar. An unknown action leaves the title unchanged.
     */
    private void updateTitle() {
        int action = this.actionStack.peek();
        switch (action) {
            case 1:
                setTitle(R.string.note_set_password);
                this.rightActionView.setVisibility(View.VISIBLE);
                return;
            case 2:
                setTitle(R.string.note_reading_pwd);
                this.rightActionView.setVisibility(View.INVISIBLE);
                return;
            case 3:
                setTitle(R.string.note_change_password);
                this.rightActionView.setVisibility(View.VISIBLE);
                return;
            default:
                return;
        }
    }

    /**
     * Each known action shows exactly one of the three panels; an unknown action changes nothing.
     */
    private void updateVisibility() {
        int action = this.actionStack.peek();
        switch (action) {
            case 1:
                this.setPwdLayout.setVisibility(View.VISIBLE);
                this.pwdManagerLayout.setVisibility(View.GONE);
                this.pwdChangeLayout.setVisibility(View.GONE);
                return;
            case 2:
                this.setPwdLayout.setVisibility(View.GONE);
                this.pwdManagerLayout.setVisibility(View.VISIBLE);
                this.pwdChangeLayout.setVisibility(View.GONE);
                return;
            case 3:
                this.setPwdLayout.setVisibility(View.GONE);
                this.pwdManagerLayout.setVisibility(View.GONE);
                this.pwdChangeLayout.setVisibility(View.VISIBLE);
                return;
            default:
                return;
        }
    }

    @Override
    public void onNotePinned(NoteModel note) {
    }

    /**
     * Checks run in priority order and each closes the screen. A syncing note is reported as
     * deleted. A changed lock state comes next: for example, wasLocked true and isSecured now
     * false shows the "lock removed" message. Last, a note whose root ancestor is in the trash
     * closes with the trash message.
     */
    @Override
    public void onNoteSaved(NoteModel note) {
        String tips;
        if (note.isSyncing()) {
            tips = getString(R.string.note_deleted);
            ToastUtils.showShortToast(this, tips);
            finish();
        } else if (this.wasLocked != note.isSecured()) {
            if (this.wasLocked) {
                tips = getString(R.string.note_disable_locked_remote);
            } else {
                tips = getString(R.string.note_pwd_changed);
            }
            ToastUtils.showShortToast(this, tips);
            finish();
        } else if (ManagerRegistry.getNotebookManager(this.accountId).getRootAncestor(note).isInTrash()) {
            ToastUtils.showShortToast(this, getString(R.string.notebook_moved_to_trash_tips));
            finish();
        }
    }

    /**
     * The listener is removed here and again in onDestroy, so it is dropped whichever path ends
     * the activity.
     */
    @Override
    public void finish() {
        if (this.noteModel != null) {
            this.noteModel.removeListener(this);
        }
        super.finish();
    }

    /**
     * Back walks the panel history. For example, launched with 2 and then "change" pressed, the
     * stack is [2, 3]; back pops to [2] and the manage panel returns. With one entry left, the
     * activity closes.
     */
    @Override
    public void onBackPressed() {
        if (this.actionStack.size() == 1) {
            super.onBackPressed();
            finish();
            return;
        }
        this.actionStack.pop();
        updateTitle();
        updateVisibility();
    }

    /**
     * The done view acts only for actions 1 and 3; in the manage panel it is invisible and
     * ignored. The change button re-checks the lock before pushing panel 3.
     */
    @Override
    public void onClick(View v) {
        if (v == this.rightActionView) {
            switch (this.actionStack.peek()) {
                case 1:
                    setPassword();
                    return;
                case 3:
                    changePassword();
                    return;
                default:
                    return;
            }
        } else if (v == this.changeButton) {
            if (!this.noteModel.isSecured()) {
                ToastUtils.showShortToast(this, getString(R.string.note_disable_locked_remote));
                finish();
                return;
            }
            this.actionStack.add(3);
            updateTitle();
            updateVisibility();
        } else if (v == this.disableButton) {
            confirmDisable(this.noteModel);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // transactionAllowed is set before super.onCreate. accountId is set before readIntent,
        // which needs it to reach the notebook manager.
        transactionAllowed = ManagerRegistry.INSTANCE.isScreenLocked();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_pwd);

        // With the screen locked, the fixed account 1 is used instead of the signed-in user.
        accountId = ManagerRegistry.INSTANCE.isScreenLocked() ? 1L : CurrentUser.getUserId();
        if (!readIntent()) {
            finish();
            return;
        }
        bindViews();
        // wasLocked is captured only after a successful readIntent, because noteModel is null
        // otherwise.
        this.wasLocked = this.noteModel.isSecured();
        this.noteModel.addListener(this);
    }

    @Override
    protected void onDestroy() {
        if (this.noteModel != null) {
            this.noteModel.removeListener(this);
        }
        super.onDestroy();
    }

    @Override
    protected void onSwipeFinish() {
        super.onSwipeFinish();
        // The stack is cleared before finishing, so no panel state remains when a swipe closes the
        // screen.
        actionStack.clear();
        finish();
    }
}
