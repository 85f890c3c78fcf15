/*
 * Shows a server-issued image captcha in a dialog that the back key and outside taps cannot close,
 * with four single-character input boxes, and reports the typed code to a callback. A caller hands
 * over the captcha, an initial error flag and the callback through showWithCaptcha, and onCreate
 * then draws the image and wires the boxes. Typing, deleting and the keyboard "next" action move
 * focus between the boxes, and moveFocus fires the callback once the boxes together hold four
 * characters. The caller reports the outcome through onWrongCaptcha, showErrorState or
 * showSuccessAndDismiss. The refresh button fetches a replacement captcha over the TCP request
 * manager and resets the boxes.
 */
package com.im.user.login;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.zenlenix.BaseDialog;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;
import com.google.protobuf.InvalidProtocolBufferException;
import com.im.R;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.common.network.tcp.ReqManager;
import com.im.common.network.tcp.TcpReqObserver;
import com.im.common.pbManageCenter.Packet;
import com.im.common.util.ScreenUtils;
import com.im.main.CurrentUser;
import com.im.setting.manager.SettingManager;
import com.im.user.uinfo.util.UserSessionHelper;

import im.Captcha;
import im.account.RefreshCaptchaResp;

import java.util.ArrayList;
import java.util.List;

/**
 * 图形验证码Dialog
 */
public class CaptchaDialog extends BaseDialog {

    private static final String TAG = "APP_USER_DEBUG_TAG_" + CaptchaDialog.class.getSimpleName();

    /**
     * Receives the captcha the code was typed against, together with the box contents joined in
     * on-screen order; it is called again whenever the boxes fill up again after an edit.
     */
    public interface CaptchaCallback {
        void onCaptchaInput(Captcha captcha, String code);
    }

    /**
     * Input states; setInputStatus ignores a request for the state already held, so repeated calls
     * with the same state neither redraw the boxes nor reset the tip.
     */
    private final int STATE_NORMAL = 1;
    private final int STATE_ERROR = 2;
    private final int STATE_SUCCESS = 3;
    private int mInputStatus = STATE_NORMAL;

    private ImageView mCaptchaIV;
    private TextView mContentTip;

    /**
     * Filled in bindViews in on-screen order, and moveFocus, fillPastedCode and deletePrevious
     * rely on index 0 being the first box; it stays empty until onCreate runs, which
     * setInputStatus uses to tell that the views are not bound yet.
     */
    private final List<EditText> mInputs = new ArrayList<>(4);
    private Captcha mCaptcha;
    private CaptchaCallback mCaptchaListener;

    /**
     * Set by showWithCaptcha and applied in bindViews, because setInputStatus has no effect before
     * the inputs exist.
     */
    private boolean mErrorOnShow;
    /**
     * True only while clearInputs empties the boxes, so the watchers skip those changes instead of
     * resetting the state to normal and moving focus.
     */
    private boolean mInTextChanging;

    public CaptchaDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 透明背景
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            window.setBackgroundDrawableResource(R.color.transparent);
        }
        setContentView(R.layout.dialog_captcha);
        // 调整弹窗宽度
        if (window != null) {
            // Width is 90% of the display width, e.g. 972 px on a 1080 px display, and the height
            // wraps the content.
            window.setLayout((int) (ScreenUtils.getDisplayWidth(getContext()) * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Back presses and outside taps do not close the dialog; only a dismiss call, such as the
        // one from the close button, does.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        bindViews();
        // Runs after bindViews so mCaptchaIV is set; with no captcha stored, the image stays
        // empty.
        showCaptchaImage();
    }

    private void bindViews() {
        findViewById(R.id.close).setOnClickListener(v -> onCloseClick(v));
        mCaptchaIV = findViewById(R.id.im_captcha);
        mContentTip = findViewById(R.id.content_tip);
        mInputs.add(findViewById(R.id.input_1));
        mInputs.add(findViewById(R.id.input_2));
        mInputs.add(findViewById(R.id.input_3));
        mInputs.add(findViewById(R.id.input_4));
        findViewById(R.id.btn_refresh).setOnClickListener(new DebouncedClickListener<Byte>() {
            @Override
            protected void onSafeClick(View view) {
                requestNewCaptcha();
            }
        });
        // Each box gets its own watcher so pasted text can be spread from that box onward, while
        // the key and editor listeners are shared and tell the boxes apart by the view they
        // receive.
        for (EditText editText : mInputs) {
            editText.addTextChangedListener(new InputWatcher(editText));
            editText.setOnKeyListener(mKeyListener);
            editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            editText.setOnEditorActionListener(mEditorListener);
        }
        if (mErrorOnShow) {
            showErrorState();
        }
    }

    /**
     * 展示服务器返回的验证码
     */
    private void showCaptchaImage() {
        if (mCaptcha == null) {
            return;
        }
        // The bytes come from the captcha message; if they do not decode as an image,
        // decodeByteArray returns null and the image view is cleared.
        byte[] data = mCaptcha.getImageData().toByteArray();
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        mCaptchaIV.setImageBitmap(bitmap);
    }

    /**
     * 用户输入错误后，服务器刷新验证码
     */
    public void onWrongCaptcha(Captcha captcha) {
        // A null captcha leaves the dialog unchanged; otherwise the new image replaces the old one
        // and the wrong-code tip appears in the negative color, while the typed boxes keep their
        // contents.
        if (captcha == null) {
            return;
        }
        mCaptcha = captcha;
        showCaptchaImage();
        showTip(getContext().getString(R.string.appuser_invalid_code_wrong_code_tip));
    }

    /**
     * Empties all boxes and shows the retry tip in the negative color; before onCreate this does
     * nothing, which is why showWithCaptcha takes an errorOnShow flag instead.
     */
    public void showErrorState() {
        setInputStatus(STATE_ERROR);
    }

    /**
     * Marks the boxes as verified and closes the dialog one second later through the image view's
     * message queue, so the views must already be bound.
     */
    public void showSuccessAndDismiss() {
        setInputStatus(STATE_SUCCESS);
        mCaptchaIV.postDelayed(() -> dismiss(), 1000);
    }

    /**
     * Stores what onCreate and bindViews read, then shows the dialog; the captcha should be
     * non-null because the refresh request reads its id.
     */
    public void showWithCaptcha(Captcha captcha, boolean errorOnShow, CaptchaCallback listener) {
        mCaptcha = captcha;
        mCaptchaListener = listener;
        mErrorOnShow = errorOnShow;
        super.show();
    }

    private class InputWatcher implements TextWatcher {
        private final EditText mInput;

        InputWatcher(EditText editText) {
            mInput = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (mInTextChanging) { // clearInputs清空输入框时引起的变化，忽略
                return;
            }
            LogUtils.debug(TAG, "onTextChanged mInput = " + mInput);
            // More than one character in a single box is handled as a paste and spread over this
            // box and the ones after it; a single character or an empty box resets the state to
            // normal and moves focus forward or back.
            if (!TextUtils.isEmpty(s) && s.length() > 1) {
                fillPastedCode(mInput, s);
            } else {
                setInputStatus(STATE_NORMAL);
                moveFocus(!TextUtils.isEmpty(s));
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            LogUtils.debug(TAG, "afterTextChanged mInput = " + mInput);
        }
    }

    private void onCloseClick(View view){
        dismiss();
    }

    /**
     * 是否要将光标移到下一个输入框
     *
     * @param isInputEntered 输入是还是删除
     */
    private void moveFocus(boolean isInputEntered) {
        // Joins the non-empty boxes in order and finds the focused one. When input was entered,
        // four joined characters trigger the callback, and otherwise focus moves to the box after
        // the focused one unless that box is the last. When text was deleted, focus moves back
        // only if the previous box is empty; for example, clearing the third box while the second
        // is empty focuses the second.
        int lastIndex = mInputs.size() - 1;
        StringBuilder sb = new StringBuilder();
        int focusPosition = -1;
        for (int i = 0; i < mInputs.size(); i++) {
            EditText editText = mInputs.get(i);
            if (!TextUtils.isEmpty(editText.getText())) {
                sb.append(editText.getText());
            }
            if (editText.hasFocus()) {
                focusPosition = i;
            }
        }
        if (isInputEntered) {
            if (sb.length() == mInputs.size()) {
                // 完成输入，调用回调触发验证
                String captchaCode = sb.toString();
                LogUtils.debug(TAG, "input complete to check = " + captchaCode);

                if (mCaptchaListener != null) {
                    mCaptchaListener.onCaptchaInput(mCaptcha, captchaCode);
                }
            } else {
                if (focusPosition == lastIndex) {
                    return;
                }
                focusAndSelectAll(mInputs.get(focusPosition + 1));
            }
        } else {
            // A value of -1 (no box focused) or 0 (first box) leaves no earlier box to move to.
            if (focusPosition <= 0) {
                return;
            }
            // 前一个输入框为空时把焦点移回前一个输入框
            EditText theEditText = mInputs.get(focusPosition - 1);
            if (TextUtils.isEmpty(theEditText.getText())) {
                theEditText.requestFocus();
            } else {
                // 前一个输入框有内容，焦点留在当前输入框
                mInputs.get(focusPosition).requestFocus();
            }
        }
    }

    private void setInputStatus(int status) {
        LogUtils.debug(TAG, "changeInputStatus current inputStatus = " + mInputStatus + " new inputStatus = " + status);
        if (mInputs.isEmpty() || mInputStatus == status) {
            return;
        }
        mInputStatus = status;
        // colorId ends up holding a resolved color value, not a resource id, because setTipText
        // expects a @ColorInt.
        int colorId = 0;
        int drawableId = 0;
        int txtId = 0;
        if (status == STATE_ERROR) {
            colorId = ContextCompat.getColor(getContext(), R.color.negative);
            drawableId = R.drawable.bg_user_input_lump_err;
            txtId = R.string.please_try_again;
            // Clearing here means an error always leaves empty boxes with focus on the first one.
            clearInputs();
        } else if (status == STATE_SUCCESS) {
            long userId = CurrentUser.getUserId();
            // A logged-in user (positive id) gets the theme color from their settings; otherwise
            // the brand color is used.
            if (userId > 0){
                colorId = SettingManager.getInstance(userId).getThemeColor();
            }else {
                colorId = ContextCompat.getColor(getContext(), R.color.brand);;
            }
            drawableId = R.drawable.bg_user_input_lump;
            txtId = R.string.verify_success;
        } else {
            colorId = ContextCompat.getColor(getContext(), R.color.prompt_text);
            drawableId = R.drawable.bg_user_input_lump;
            txtId = R.string.enter_the_code;
        }
        for (EditText editText : mInputs) {
            editText.setBackgroundResource(drawableId);
        }
        setTipText(txtId, colorId);
    }

    private void clearInputs() {
        mInTextChanging = true;
        for (EditText editText : mInputs) {
            editText.setText("");
        }
        // Focus returns to the first box so the code can be typed again from the start; this needs
        // at least one bound input.
        mInputs.get(0).requestFocus();
        mInTextChanging = false;
    }

    /**
     * Clears the box before current; for the first box, or a view not found in mInputs, nothing
     * happens. Clearing fires that box's watcher, whose moveFocus call then moves focus back to
     * the now empty box.
     */
    private void deletePrevious(EditText current) {
        int currentPosition = -1;
        for (int i = 0; i < mInputs.size(); i++) {
            if (mInputs.get(i) == current) {
                currentPosition = i;
            }
        }
        if (currentPosition <= 0) {
            return;
        }
        mInputs.get(currentPosition - 1).setText("");
    }

    /**
     * Acts only on delete key presses: an empty box clears the box before it, and a filled box is
     * cleared itself. Returning false lets the key event continue to the default handling.
     */
    private final View.OnKeyListener mKeyListener = (v, keyCode, event) -> {
        if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN && v instanceof EditText) {
            EditText editText = (EditText) v;
            if (TextUtils.isEmpty(editText.getText())) {
                deletePrevious(editText);
            } else { // 清空当前EditText的内容
                editText.setText("");
            }
        }
        return false;
    };

    private final TextView.OnEditorActionListener mEditorListener =
            (v, actionId, event) -> handleEditorAction(v, actionId, event);

    /**
     * Writes one character per box, starting at input and moving forward, and drops characters
     * beyond the last box. For example, pasting "ab12" into the second box puts "a", "b" and "1"
     * into boxes two to four and drops "2". Each setText fires that box's watcher with a single
     * character, which then handles focus and completion.
     */
    private void fillPastedCode(EditText input, CharSequence charSequence) {
        int length = charSequence.length();
        int current = -1;
        for (int i = 0; i < mInputs.size(); i++) {
            EditText editText = mInputs.get(i);
            if (input == editText) {
                current++;
            }
            if (current >= 0 && current < length) {
                int next = current + 1;
                editText.setText(charSequence.subSequence(current, next));
                current = next;
            }
        }
    }

    /**
     * 软键盘“下一项”动作时把焦点移到下一个输入框
     */
    private boolean handleEditorAction(TextView input, int actionId, KeyEvent event) {
        // Returns false so the editor action also reaches the default handling after focus has
        // moved.
        moveFocusNext(input);
        return false;
    }

    /**
     * On the last box this asks moveFocus to submit, which happens only when all four boxes are
     * filled; on any other box it focuses the next one and selects its text so typing replaces it.
     * A view not in mInputs changes nothing.
     */
    private void moveFocusNext(TextView input) {
        if (mInputs.isEmpty()) {
            return;
        }
        for (int i = 0; i < mInputs.size(); i++) {
            EditText editText = mInputs.get(i);
            if (input == editText) {
                if (i == mInputs.size() - 1) {
                    // 完成输入，调用回调触发验证
                    moveFocus(true);
                } else {
                    EditText nextEditText = mInputs.get(i + 1);
                    nextEditText.requestFocus();
                    Editable editable = nextEditText.getText();
                    if (!TextUtils.isEmpty(editable)) {
                        // 全选下一个输入框已有的内容
                        Selection.selectAll(editable);
                    }
                }
            }
        }
    }

    /**
     * Selecting the whole existing text lets the next typed character overwrite it; an empty box
     * only gets focus.
     */
    private void focusAndSelectAll(EditText editText) {
        if (editText == null) {
            return;
        }
        editText.requestFocus();
        CharSequence charSequence = editText.getText();
        if (charSequence == null || TextUtils.isEmpty(charSequence.toString())) {
            return;
        }
        editText.setSelection(0, charSequence.length());
    }

    private void setTipText(@StringRes int resId, @ColorInt int colorId) {
        mContentTip.setText(resId);
        mContentTip.setTextColor(colorId);
    }

    /**
     * Shows any message in the negative color; unlike setInputStatus, it leaves mInputStatus and
     * the boxes unchanged.
     */
    public void showTip(String tip) {
        mContentTip.setText(tip);
        mContentTip.setTextColor(ContextCompat.getColor(getContext(), R.color.negative));
    }

    private void requestNewCaptcha() {
        // Asks for a replacement of the current captcha by its id, so mCaptcha must be set. On
        // success the new image is shown, the boxes are emptied with the watchers muted and the
        // state returns to normal; errors and exceptions only show a toast and keep the current
        // captcha.
        ReqManager.getInstance(CurrentUser.getUserId()).refreshCaptcha(mCaptcha.getId(), new TcpReqObserver<RefreshCaptchaResp>(true) {
            @Override
            public void onSuccess(RefreshCaptchaResp response) {
                LogUtils.debug(TAG, "refresh captcha success");
                mCaptcha = response.getCaptcha();
                showCaptchaImage();
                clearInputs();
                setInputStatus(STATE_NORMAL);
            }

            @Override
            public RefreshCaptchaResp parseFromPB(Packet responsePacket) throws InvalidProtocolBufferException {
                // The response body is the packet content, parsed as a RefreshCaptchaResp protobuf
                // message.
                return RefreshCaptchaResp.parseFrom(responsePacket.getContent());
            }

            @Override
            public void onError(int errorCode, Packet responsePacket) {
                super.onError(errorCode, responsePacket);
                LogUtils.error(TAG, "refresh captcha onError code = " + errorCode);
                PopTipUtils.showShortToast(UserSessionHelper.getErrorMessageByCode(errorCode));
            }

            @Override
            public void onException(Throwable error, boolean isNetError) {
                super.onException(error, isNetError);
                LogUtils.error(TAG, "refresh captcha exception " + error.getMessage());
                if (isNetError) {
                    PopTipUtils.showShortToastRes(R.string.appuser_neterror_retry_again_later);
                } else {
                    PopTipUtils.showShortToastRes(R.string.server_err_after_try);
                }
            }
        });
    }
}
