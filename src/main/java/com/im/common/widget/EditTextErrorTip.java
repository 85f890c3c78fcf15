/*
 * A compound input row for phone-number or email entry that shows an error or focus state, an
 * inline tip line and a verify-code action area. The constructor reads styled attributes and then
 * inflates the layout. One TextWatcher, a key listener and the focus callback are bound to
 * whichever EditText is active, so edits, focus changes and toggleToError/toggleToNormal all drive
 * the same background, icon and tip views. The cached `text` field is refreshed after every edit.
 * In phone-format mode that text has its spaces stripped, while the visible text is regrouped
 * through PhoneFormatHelper.
 */
package com.im.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.AppUtils;
import com.im.R;
import com.im.common.string.StringUtils2;
import com.im.common.view.AutoEmailCompleteView;
import com.im.main.CurrentUser;
import com.im.setting.appearance.AppearanceManager;
import com.im.user.PhoneFormatHelper;
import com.im.user.login.TintStatusImageView;

public class EditTextErrorTip extends FrameLayout implements View.OnFocusChangeListener {
  private static final String TAG = "EditTextErrorTip";


  private EditText phoneInput;
  private AutoEmailCompleteView emailInput;
  private TextView countryCodeView;
  private TintStatusImageView leftIcon;
  /**
   * Always points at phoneInput or emailInput; toggleEmailMode swaps it, and every input-related
   * setter acts only on the one currently referenced.
   */
  private EditText inputView;
  private View backgroundView;
  private TextView verifyButton;
  private TextView tipTextView;
  private ImageView clearButton;
  /**
   * progressView and completeView stay null unless the hasProgressViews attribute was set, and the
   * state methods below return early on that null.
   */
  private View progressView;
  private View completeView;

  //默认的左侧图标
  private Drawable normalDrawable;
  //错误状态的左侧图标
  private Drawable errorDrawable;
  //聚焦状态的左侧图标
  private Drawable focusDrawable;
  //输入框背景普通色
  @ColorInt
  private int promptColor;
  //输入框背景错误色、聚焦色、错误聚焦色
  @ColorInt
  private int errorColor, focusColor, errorFocusColor;
  //输入框提示语 hint
  private String hint, tipContent;

  private boolean cannotInputSpace;

  //输入框提示颜色
  @ColorInt
  private int tipTextColor;
  //是否显示区号
  private boolean showCountryCode;
  //默认是否显示提示语
  private boolean showTipInitially;
  //是否存在生效 已完成和进度View
  private boolean hasProgressViews;
  //校验按钮禁用和可用时的文字颜色
  @ColorInt
  private int disabledTextColor, enabledTextColor;
  //是否按手机号码格式显示
  private boolean showPhoneFormat;
  /**
   * Notified from onTextChanged on every edit, before any reformatting rewrites the field.
   */
  private TextChangeListener textChangeListener;
  //操作文案
  private String handleText;
  //当前错误状态
  private boolean errorStatus;
  //当前输入内容
  private String text;
  //区号
  private String countryCode;
  /**
   * Guards showCompleteState and hideCompleteState so each acts only on a real state change.
   */
  private boolean completed;
  //重发次数
  private int verifyResendCount;
  /**
   * Created lazily by setShowPhoneFormat(true); reformatText relies on it being non-null, which
   * holds because reformatText only runs while showPhoneFormat is true.
   */
  private PhoneFormatHelper phoneFormatter;
  //是否启用发送语音
  private boolean sendVoiceEnabled;
  private OnFocusChangeListener focusChangeListener;
  private boolean emailMode;

  private final TextWatcher textWatcher = new TextWatcher() {
    // Snapshot taken in beforeTextChanged so onTextChanged can tell a deletion (shorter) from an
    // insertion (longer).
    private String previousText;

    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count,
                                  final int after) {
      previousText = s.toString();
    }

    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before,
                              final int count) {
      updateClearButton();
      if(textChangeListener != null) textChangeListener.onTextChange(s);
      // Any edit clears a shown error, so the user never types into a red field.
      if (errorStatus) toggleToNormal();
      if (showPhoneFormat) {
        // On deletion a trailing grouping space is trimmed, e.g. deleting the last digit of "138
        // 1234 5" leaves "138 1234 ", which becomes "138 1234" with the caret at the end. The
        // nested setText re-enters this watcher, but the trimmed text no longer ends with a space,
        // so it stops there.
        if (!TextUtils.equals(previousText, s) && previousText.length() > s.length()) {
          String currentText = s.toString();
          if (currentText.endsWith(" ")) {
            inputView.setText(currentText.trim());
            inputView.setSelection(inputView.getText() != null ? inputView.getText().length() : 0);
          }
        } else if (!TextUtils.equals(previousText, s) && previousText.length() < s.length()) {
          // Insertions are regrouped; reformatText detaches this watcher first so its own setText
          // does not recurse.
          reformatText(s.toString());
        }
      } else if(cannotInputSpace) {
        if(s.toString().contains(" ")) {
          String textWithoutBlanks = StringUtils2.removeBlank(s.toString());
          inputView.setText(textWithoutBlanks);
          inputView.setSelection(textWithoutBlanks.length());
        }
      }
    }

    @Override
    public void afterTextChanged(final Editable s) {
      // Runs after any rewrite above, so the cached text reflects the final field content.
      refreshText(true);
    }
  };

  private boolean onInputKey(View v, int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
      // Returning true consumes the key so the default single-character delete does not also run.
      return deletePrecedingSpace();
    } else {
      return false;
    }
  }

  /**
   * Deletes a grouping space together with the digit before it in one keystroke. For "138 1234"
   * with the caret at 4, the character at 3 is a space, so indices 2 to 3 are removed and "131234"
   * remains. It returns false, leaving normal deletion, when the text has no space, a range is
   * selected, the caret is at 0, the preceding character is not a space, or that space is the
   * first character.
   */
  private boolean deletePrecedingSpace() {
    boolean deleteSuccess = false;
    try {
      if (inputView.getText() == null) return false;
      String inputStr = inputView.getText().toString();
      String spaceStr = String.valueOf(' ');
      if (!inputStr.contains(spaceStr)) return false;

      Editable editable = inputView.getEditableText();
      //光标位置
      int selectionStart = inputView.getSelectionStart();
      int selectionEnd = inputView.getSelectionEnd();
      if (selectionStart < 0 || selectionStart != selectionEnd) return false;

      //光标删除位置
      int deleteIndex = selectionStart - 1;
      if (deleteIndex < 0) return false;
      //光标前一个字符
      String beforeStr = inputStr.substring(deleteIndex, selectionEnd);
      if (TextUtils.equals(beforeStr, spaceStr)) {
        deleteIndex--;
        if (deleteIndex < 0) return false;
        deleteSuccess = true;
        editable.delete(deleteIndex, selectionEnd);
      }

    } catch (Exception e) {
      LogUtils.logException(e);
    }
    return deleteSuccess;
  }

  private void onClearClicked(View view) {
    inputView.setText("");
  }

  private void updateClearButton() {
    //输入内容不为空且处于聚焦状态时才显示
    int visibility =
        TextUtils.isEmpty(inputView.getText()) || !inputView.isFocused() ? View.GONE :
            View.VISIBLE;
    clearButton.setVisibility(visibility);
  }

  /**
   * 显示校验按钮
   */
  public void showVerifyButton() {
    // The verify button is shown even without progress views, but the progress and complete views
    // only exist when hasProgressViews was set.
    verifyButton.setVisibility(View.VISIBLE);
    if (progressView == null) return;
    progressView.setVisibility(View.GONE);
    completeView.setVisibility(View.GONE);
  }

  public void showCompleteState() {
    if (progressView == null) return;
    // Only the first call after hideCompleteState takes effect; it also disables the verify
    // button.
    if(completed) return;
    completed = true;
    verifyButton.setVisibility(View.GONE);
    progressView.setVisibility(View.GONE);
    completeView.setVisibility(View.VISIBLE);
    setVerifyEnabled(false);
  }

  public void showProgressState() {
    if (progressView == null) return;
    verifyButton.setVisibility(View.GONE);
    progressView.setVisibility(View.VISIBLE);
    completeView.setVisibility(View.GONE);
  }

  public void toggleEmailMode() {
    // The old input is cleared before inputView is swapped, so the watcher sees that clear on the
    // field being left.
    emailMode = !emailMode;
    inputView.setText("");
    if(emailMode) {
      phoneInput.setVisibility(View.GONE);
      emailInput.setVisibility(View.VISIBLE);
      inputView = emailInput;
      countryCodeView.setVisibility(View.GONE);
      normalDrawable = ContextCompat.getDrawable(getContext(), R.drawable.login_user_email_normal);
      errorDrawable = ContextCompat.getDrawable(getContext(), R.drawable.login_user_email_err);
      focusDrawable = ContextCompat.getDrawable(getContext(), R.drawable.login_user_email_focus);

      inputView.setHint(R.string.e_mail);
      inputView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
      setShowPhoneFormat(false);
      // setInputMaxLength replaces the whole filter array of the new input with a single length
      // filter.
      setInputMaxLength(99);
    } else {
      phoneInput.setVisibility(View.VISIBLE);
      emailInput.setVisibility(View.GONE);
      inputView = phoneInput;
      countryCodeView.setVisibility(View.VISIBLE);

      normalDrawable = ContextCompat.getDrawable(getContext(), R.drawable.login_user_phone_normal);
      errorDrawable = ContextCompat.getDrawable(getContext(), R.drawable.login_user_phone_err);
      focusDrawable = ContextCompat.getDrawable(getContext(), R.drawable.login_user_phone_focus);
      inputView.setHint(R.string.input_phone);
      inputView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_CLASS_PHONE);

      setShowPhoneFormat(true);
      setInputMaxLength(22);
    }
    // Listeners are attached to the newly active input, then the visuals are reset against its
    // focus state.
    bindInputListeners();
    toggleToNormal();
  }

  public boolean isEmailMode() {
    return emailMode;
  }

  public void toggleToError() {
    errorStatus = true;

    LogUtils.error(TAG, "toggleToError mCurrentStatusError = true " + this +
        " tipContent = " + tipContent +
        " mTipTextView.getVisibility()=" + tipTextView.getVisibility());
    // The error background depends on focus; onFocusChange switches between the two error colors
    // later.
    if (inputView.hasFocus()) {
      backgroundView.setBackgroundColor(errorFocusColor);
    } else {
      backgroundView.setBackgroundColor(errorColor);
    }
    leftIcon.setCanChangeThemeColor(false);
    leftIcon.setImageDrawable(errorDrawable);

    // With no tipContent set, only the colors and icon change and the tip line keeps its current
    // state.
    if (!TextUtils.isEmpty(tipContent)) {
      if (tipTextView.getVisibility() != View.VISIBLE) {
        tipTextView.setVisibility(View.VISIBLE);
      }
      tipTextView.setText(tipContent);
    }
  }

  public void toggleToNormal() {
    errorStatus = false;

    LogUtils.error(TAG, "toggleToNormal mCurrentStatusError = false " + this);

    if (inputView.isFocused()) {
      backgroundView.setBackgroundColor(focusColor);
      leftIcon.setCanChangeThemeColor(true);
      leftIcon.setImageDrawable(focusDrawable);
    } else {
      backgroundView.setBackgroundColor(promptColor);
      leftIcon.setCanChangeThemeColor(false);
      leftIcon.setImageDrawable(normalDrawable);
    }

    // INVISIBLE rather than GONE keeps the tip line's space, so the row height does not jump.
    if (tipTextView.getVisibility() != View.INVISIBLE) {
      tipTextView.setVisibility(View.INVISIBLE);
    }
  }

  public void setTipText(String tip, @ColorInt int color) {
    // Ignored while the tip line is hidden; callers must show it first, for example via
    // showSendVoice.
    if (tipTextView.getVisibility() != View.VISIBLE) {
      return;
    }
    tipTextView.setText(tip);
    tipTextView.setClickable(false);
    tipTextView.setTextColor(color);
  }

  public void setErrorStatus(boolean error) {
    // Repeated calls with the same value do nothing, which avoids redundant redraws and log lines.
    if (error == errorStatus) return;
    errorStatus = error;
    if (errorStatus) {
      toggleToError();
    } else {
      toggleToNormal();
    }
  }

  public void setVerifyTextRes(int resId) {
    verifyButton.setText(resId);
  }

  public void setVerifyText(String verifyText) {
    verifyButton.setText(verifyText);
  }

  /**
   * true increments the resend counter and false resets it to zero; only getVerifyResendCount
   * reads it.
   */
  public void updateResendCount(boolean increase) {
    if (increase) {
      verifyResendCount++;
    } else {
      verifyResendCount = 0;
    }
  }

  public String getCountryCode() {
    // Falls back to the label's text, and caches it, when no code was set through setCountryCode.
    if (TextUtils.isEmpty(countryCode)) {
      countryCode = countryCodeView.getText().toString();
    }
    return countryCode;
  }

  public String getText() {
    // Re-reads the field only while the cache is empty; unlike refreshText it does not strip
    // spaces.
    if (TextUtils.isEmpty(text)) {
      if (inputView.getText() != null) {
        text = inputView.getText().toString().trim();
      }
    }
    return text;
  }

  public int getVerifyResendCount() {
    return verifyResendCount;
  }

  public boolean isInputView(View view) {
    return view != null && view == inputView;
  }

  public void requestInputFocus() {
    inputView.requestFocus();
    inputView.requestFocusFromTouch();
  }

  public void setVerifyEnabled(boolean enabled) {
    if (enabled) {
      verifyButton.setTextColor(enabledTextColor);
      verifyButton.setEnabled(true);
      verifyButton.setClickable(true);
    } else {
      verifyButton.setTextColor(disabledTextColor);
      verifyButton.setEnabled(false);
      verifyButton.setClickable(false);
    }
  }

  public void clearText() {
    inputView.setText("");
  }

  /**
   * force re-reads the active input, trims it and, in phone-format mode, passes it through
   * AppUtils.removeSpaces. Without force the cache is reused unless it is empty. If the input
   * returns null text, the previous value is returned unchanged.
   */
  public String refreshText(boolean force) {
    //强制刷新到最新的内容，这样能保持内容最新；或者此成员变量还没有获取到内容则自动刷新，避免NPE
    if (force || TextUtils.isEmpty(text)) {
      if (inputView.getText() != null) {
        text = inputView.getText().toString().trim();
        if (showPhoneFormat) {
          text = AppUtils.removeSpaces(text);
        }
      }
    }
    return text;
  }

  public interface TextChangeListener {
    void onTextChange(CharSequence s);
  }

  public EditTextErrorTip(Context context) {
    this(context, null);
  }

  public EditTextErrorTip(Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  /**
   * The other two constructors chain here, so attributes are read and views built exactly once per
   * instance.
   */
  public EditTextErrorTip(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initAttributes(context, attrs);
  }

  private void initAttributes(Context context, AttributeSet attrs) {
    // Each value falls back to a resource or theme color when the attribute is absent; the
    // TypedArray is recycled before initViews, which reads only the copied fields.
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EditTextErrorTip);
    normalDrawable = a.getDrawable(7);
    errorDrawable = a.getDrawable(5);
    focusDrawable = a.getDrawable(6);
    promptColor = a.getColor(3,
        ContextCompat.getColor(getContext(), R.color.edit_prompt_text));
    errorColor = a.getColor(1,
        ContextCompat.getColor(getContext(), R.color.negative));
    focusColor = a.getColor(2,
        AppearanceManager.getThemeColor());
    errorFocusColor = a.getColor(1,
        ContextCompat.getColor(getContext(), R.color.negative));
    hint = a.getString(4);
    tipContent = a.getString(8);
    tipTextColor = a.getColor(9,
        ContextCompat.getColor(context, R.color.negative));
    showCountryCode = a.getBoolean(13, false);
    showTipInitially = a.getBoolean(14, false);
    hasProgressViews = a.getBoolean(15, false);
    disabledTextColor = a.getColor(12,
        ContextCompat.getColor(context, R.color.none_clickable_status));
    enabledTextColor = a.getColor(10,
        AppearanceManager.getThemeColor());
    handleText = a.getString(11);
    a.recycle();
    initViews();
  }

  /**
   * 暴露接口，调用进行初始化
   */
  protected void initViews() {
    View view =
        LayoutInflater.from(getContext()).inflate(R.layout.layout_edit_tip, null);
    addView(view);

    leftIcon = view.findViewById(R.id.left_icon);
    countryCodeView = view.findViewById(R.id.connect_text_view);
    phoneInput = view.findViewById(R.id.input);
    emailInput = view.findViewById(R.id.input_email);
    inputView = phoneInput;
    verifyButton = view.findViewById(R.id.handle);
    tipTextView = view.findViewById(R.id.tip_text);
    clearButton = view.findViewById(R.id.btn_clear);
    backgroundView =  view.findViewById(R.id.background);
    clearButton.setOnClickListener(this::onClearClicked);
    if (hasProgressViews) {
      progressView = view.findViewById(com.dorlalor.im.R.id.progress);
      completeView = view.findViewById(R.id.complete);
    }

    backgroundView.setBackgroundColor(promptColor);
    leftIcon.setImageDrawable(normalDrawable);
    countryCodeView.setVisibility(showCountryCode ? View.VISIBLE : View.GONE);
    inputView.setHint(hint);
    verifyButton.setVisibility(hasProgressViews ? View.VISIBLE : View.GONE);
    verifyButton.setText(handleText);
    verifyButton.setSelected(true);
    setVerifyEnabled(false);
    tipTextView.setVisibility(showTipInitially ? View.VISIBLE : View.INVISIBLE);
    tipTextView.setTextColor(tipTextColor);
    bindInputListeners();
  }

  /**
   * Removing the watcher before adding it keeps one copy per view when an input is rebound after
   * toggling back. The key listener set here replaces any listener installed through
   * setOnKeyListener.
   */
  private void bindInputListeners() {
    inputView.setOnFocusChangeListener(this);
    inputView.removeTextChangedListener(textWatcher);
    inputView.addTextChangedListener(textWatcher);
    inputView.setOnKeyListener(this::onInputKey);
  }

  @Override
  public void onFocusChange(View v, boolean hasFocus) {
    LogUtils.error(TAG, "onFocusChange hasFocus = " + hasFocus +
        " mCurrentStatusError = " + errorStatus);

    if (hasFocus) {
      if (errorStatus) {
        leftIcon.setCanChangeThemeColor(false);
        leftIcon.setImageDrawable(errorDrawable);
        backgroundView.setBackgroundColor(errorFocusColor);
      } else {
        leftIcon.setCanChangeThemeColor(true);
        leftIcon.setImageDrawable(focusDrawable);
        backgroundView.setBackgroundColor(focusColor);
      }
    } else {
      // When focus leaves, the error background color is kept but the icon always returns to
      // normalDrawable.
      if(errorStatus)
        backgroundView.setBackgroundColor(errorColor);
      else
        backgroundView.setBackgroundColor(promptColor);
      leftIcon.setCanChangeThemeColor(false);
      leftIcon.setImageDrawable(normalDrawable);
    }

    updateClearButton();
    if(focusChangeListener != null) {
      focusChangeListener.onFocusChange(v, hasFocus);
    }
  }

  /**
   * 隐藏进度
   */
  public void hideProgressState() {
    if (progressView == null) return;
    progressView.setVisibility(View.GONE);
    verifyButton.setVisibility(View.VISIBLE);
  }

  /**
   * 隐藏完成状态
   */
  public void hideCompleteState() {
    if (completeView == null) return;
    // Only acts after showCompleteState; it restores the verify button but does not re-enable it.
    if(!completed) return;
    completed = false;
    completeView.setVisibility(View.GONE);
    verifyButton.setVisibility(View.VISIBLE);
  }

  public void hideVoiceCode() {
    // Only does something after showSendVoice; the flag is not cleared here, so later calls hide
    // the tip again.
    if (!sendVoiceEnabled) return;
    tipTextView.setText(null);
    tipTextView.setVisibility(View.INVISIBLE);
    tipTextView.setClickable(false);
  }

  public void setCannotInputSpace(boolean cannotInputSpace) {
    this.cannotInputSpace = cannotInputSpace;
  }

  public void setCountryCode(String countryCode) {
    // Only the flag is set; the label's visibility is not changed here.
    if(!TextUtils.isEmpty(countryCode) && countryCodeView.getVisibility() != View.VISIBLE) {
      showCountryCode = true;
    }
    this.countryCode = countryCode;
    countryCodeView.setText(countryCode);
    // The current input is regrouped under the new code, because formatting depends on the country
    // code.
    String currentText = refreshText(true);
    if(showPhoneFormat && !TextUtils.isEmpty(currentText)) {
      reformatText(currentText);
    }
  }

  public void setCountryCodeClickListener(OnClickListener onClickListener) {
    countryCodeView.setOnClickListener(onClickListener);
  }

  public void setImeOptions(int imeOptions) {
    inputView.setImeOptions(imeOptions);
  }

  public void setInputMaxLength(int length) {
    inputView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
  }

  public void setInputType(int type) {
    inputView.setInputType(type);
  }

  public void setOnEditorActionListener(TextView.OnEditorActionListener listener) {
    inputView.setOnEditorActionListener(listener);
  }

  @Override
  public void setOnFocusChangeListener(OnFocusChangeListener focusChangeListener) {
    this.focusChangeListener = focusChangeListener;
  }

  @Override
  public void setOnKeyListener(OnKeyListener onKeyListener) {
    inputView.setOnKeyListener(onKeyListener);
  }

  public void setOnTextChangeListener(TextChangeListener textChangeListener) {
    this.textChangeListener = textChangeListener;
  }

  public void setShowPhoneFormat(boolean showPhoneFormat) {
    this.showPhoneFormat = showPhoneFormat;
    if(showPhoneFormat && phoneFormatter == null) {
      phoneFormatter = PhoneFormatHelper.getInstance();
    }
  }

  public void setText(String s) {
    inputView.setText(s);
  }

  public void setTipContent(String tip) {
    this.tipContent = tip;
  }

  public void setVerifyCodeClickListener(OnClickListener onClickListener) {
    verifyButton.setOnClickListener(onClickListener);
  }

  public void showSendVoice(View.OnClickListener listener) {
    sendVoiceEnabled = true;
    tipTextView.setText(R.string.send_voice_code);
    // A positive user id selects the theme color; otherwise the brand color resource is used.
    if(CurrentUser.getUserId() > 0) {
      tipTextView.setTextColor(AppearanceManager.getThemeColor());
    } else {
      tipTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.brand));
    }
    tipTextView.setVisibility(View.VISIBLE);
    // Turns the tip line into a clickable action; setTipText and hideVoiceCode turn clickability
    // back off.
    tipTextView.setOnClickListener(listener);
    tipTextView.setClickable(true);
  }

  /**
   * 重新设置手机号码显示
   */
  private void reformatText(String inputNumber) {
    inputView.removeTextChangedListener(textWatcher);
    // 记录修改之前的光标位置
    int index = inputView.getSelectionStart();
    // When formatting yields an empty string, the field and caret are left as they are.
    String formatted = phoneFormatter.formatPhone(countryCode, inputNumber);
    if(!TextUtils.isEmpty(formatted)) {
      setText(formatted);
      // 将光标调整到正确位置
      index += phoneFormatter.getFormatOffset(inputNumber, index);
      index = Math.min(index, formatted.length());
      inputView.setSelection(index);
    }
    // The watcher is re-attached; when called from the watcher, the outer afterTextChanged still
    // runs afterwards and re-reads the formatted field.
    inputView.addTextChangedListener(textWatcher);
  }

  // The names the sign-up screen (LoginNextActivity) calls these steps by.
  public void clearInput() { clearText(); }

  public void focusInput() { requestInputFocus(); }

  public String getInputText(boolean force) { return refreshText(force); }

  public void hideSendVoice() { hideVoiceCode(); }

  public void setSendVoiceText(String tip, @ColorInt int color) { setTipText(tip, color); }

  public void toggleInputMode() { toggleEmailMode(); }

  public void setErrorState(boolean error) { setErrorStatus(error); }

  public void onSendStart() { showProgressState(); }

  public void onSendSuccess() { showCompleteState(); }

  /**
   * Restores the verify button and hides the progress and complete views.
   */
  public void onSendFailed() { showVerifyButton(); }

  /**
   * Only leaves the complete state; the verify button's enabled state is unchanged.
   */
  public void disableVerifyCode() { hideCompleteState(); }

  public void setVerifyCodeCountdown(String text) { setVerifyText(text); }

  public void setVerifyCodeText(int resId) { setVerifyTextRes(resId); }

  public void setVerifyCodeEnabled(boolean enabled) { setVerifyEnabled(enabled); }

  /**
   * true adds one resend; false resets the count to zero.
   */
  public void setCountdownFinished(boolean resend) { updateResendCount(resend); }
}
