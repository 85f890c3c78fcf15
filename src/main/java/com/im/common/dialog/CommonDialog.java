/*
 * Builds and shows a two-button confirmation dialog from settings gathered on a fluent Builder,
 * with an optional title, message (emoji-rendered by default), password field, checkbox and custom
 * view. Builder.create constructs the dialog and calls bindBuilder. Because the views don't exist
 * yet, that call only stores the builder. onCreate then inflates the layout, looks up the views in
 * initViews and binds the stored builder for real. In translucent mode the content sits centered
 * in a full-screen RelativeLayout whose taps dismiss the dialog when it is cancelable, and a
 * BlurEffectHelper runs from show until dismissal. Runtime setters such as setMessage and
 * setRightButtonState act on the views once they exist.
 */
package com.im.common.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.zenlenix.BaseApplication;
import com.zenlenix.BaseDialog;
import com.zenlenix.utils.WindowStyler;
import com.im.R;
import com.im.chat.OverlayNoticeManager;
import com.im.chat.emot.emoji.EmojiTextHelper;
import com.im.chat.group.callback.CardHost;
import com.im.common.util.BlurEffectHelper;
import com.im.common.util.ScreenUtils;
import com.im.common.view.tintview.TintTextView;
import com.im.notebook.Logic.NoteManager;
import com.im.notebook.ui.view.NotePwdEdittext;
import com.im.notebook.utils.ViewAnimUtils;
import com.util.DialogListeners;
import com.lorrotor.utilities.BaseAndroidUtilities;

public class CommonDialog extends BaseDialog {

    private TextView titleView,messageView;
    private TextView leftButton,rightButton;
    private View dividerVer, dividerHor, contentContainer;

    /**
     * Kept so initViews can bind it after onCreate, and so setRightButtonState can stage changes
     * in it before the views exist.
     */
    private Builder builder;

    /**
     * Fixed at construction. It switches setContentView, setCancelable, setOnDismissListener and
     * the blur between the full-screen backdrop and the plain centered window.
     */
    private boolean translucent;
    /**
     * Set only in translucent mode; its window is the one handed to the blur helper.
     */
    private Activity activity;
    /**
     * Full-screen wrapper built by setContentView in translucent mode only; otherwise it stays
     * null.
     */
    private RelativeLayout rootLayout;

    private LinearLayout messageContent;
    private NotePwdEdittext passwordEdit;

    private CheckBox checkBox;

    /**
     * Created lazily on the first show in translucent mode; reused by later shows.
     */
    private BlurEffectHelper blurHelper;


    /**
     * A button listener under its own method name.
     */
    public interface OnBtnClick extends DialogInterface.OnClickListener {
        void onBtnClick(DialogInterface dialog, int which);

        /**
         * Forwarding lets an OnBtnClick be passed anywhere a DialogInterface.OnClickListener is
         * expected, such as setRightButton.
         */
        @Override
        default void onClick(DialogInterface dialog, int which) {
            onBtnClick(dialog, which);
        }
    }

    /**
     * Collects settings only; nothing touches views until create. Each call to show, showDialog,
     * build or create makes a new dialog from the same settings.
     */
    public static class Builder{

        private final Context context;


        private CharSequence message;
        private String title;
        private String rightText;
        /**
         * Defaults to the app's cancel string, so a left button appears unless this is set to null
         * or empty.
         */
        private String leftText = BaseApplication.getInstance().getString(R.string.cancel);
        private DialogInterface.OnClickListener rightListener,leftListener;
        private CompoundButton.OnCheckedChangeListener checkListener;
        private DialogInterface.OnDismissListener dismissListener;
        private DialogInterface.OnCancelListener cancelListener;
        private View customView;
        private LinearLayout.LayoutParams customParams;

        /**
         * Applied to the right button through setEnabled; false keeps the button visible but
         * disabled.
         */
        private boolean rightEnabled =  true;
        private boolean typefaceBold = false;
        private boolean passwordMode = false;

        private boolean cancelable = true;

        private String checkText;
        /**
         * When true, the message goes through EmojiTextHelper as a String rather than through
         * setText.
         */
        private boolean emojiEnabled = true;
        private boolean translucent;
        /**
         * Read in the right-button click handler; false keeps the dialog open after the right
         * listener runs.
         */
        private boolean rightDismiss = true;
        private boolean darkStyle;
        /**
         * A value of 0 means unset. When set, this colors the left button, not the right one.
         */
        @ColorInt
        private int rightColor;
        /**
         * A value of 0 means unset. When set, this colors the right button and turns off its tint.
         */
        @ColorInt
        private int messageColor;
        /**
         * Applied to the message only when it differs from Gravity.CENTER; otherwise the layout's
         * own gravity stays.
         */
        private int gravity = Gravity.CENTER;

        public Builder(Context context){
            this.context = context;
        }

        /**
         * Resolved immediately against the builder's context.
         */
        public Builder setMessage(@StringRes int messageId){
            this.message = context.getString(messageId);
            return this;
        }

        public Builder setMessage(CharSequence message){
            this.message = message;
            return this;
        }

        public Builder setMessageGravity(int gravity){
            this.gravity = gravity;
            return this;
        }

        public Builder setEmojiEnabled(boolean enabled){
            this.emojiEnabled = enabled;
            return this;
        }


        public Builder setTitle(@StringRes int titleId){
            this.title = context.getString(titleId);
            return this;
        }

        public Builder setTitle(String title){
            this.title = title;
            return this;
        }


        public Builder setLeftText(@StringRes int leftTextId){
            this.leftText = context.getString(leftTextId);
            return this;
        }

        public Builder setLeftText(String title){
            this.leftText = title;
            return this;
        }


        public Builder setRightText(@StringRes int rightTextId){
            this.rightText = context.getString(rightTextId);
            return this;
        }

        public Builder setRightText(String title){
            this.rightText = title;
            return this;
        }

        public Builder setCancelable(boolean enabled){
            this.cancelable = enabled;
            return this;
        }

        public Builder setRightListener(DialogInterface.OnClickListener listener){
            this.rightListener = listener;
            return this;
        }
        public Builder setLeftListener(DialogInterface.OnClickListener listener){
            this.leftListener = listener;
            return this;
        }

        public Builder setCheckText(String text){
            this.checkText = text;
            return this;
        }

        public Builder setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener){
            this.checkListener = listener;
            return this;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener listener){
            this.cancelListener = listener;
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener listener){
            this.dismissListener = listener;
            return this;
        }


        public Builder setDarkStyle(boolean darkStyle){
            this.darkStyle = darkStyle;
            return this;
        }



        /**
         * Unlike setRightText, this resolves the string through BaseApplication rather than
         * through the builder's context.
         */
        public Builder setRightButton(@StringRes int rightText, DialogInterface.OnClickListener listener){
            this.rightText = BaseApplication.getInstance().getString(rightText);
            this.rightListener = listener;
            return this;
        }
        public Builder setRightButton(String rightText, DialogInterface.OnClickListener listener){
            this.rightText = rightText;
            this.rightListener = listener;
            return this;
        }

        public Builder setLeftButton(@StringRes int leftText, DialogInterface.OnClickListener listener){
            this.leftText = BaseApplication.getInstance().getString(leftText);
            this.leftListener = listener;
            return this;
        }
        public Builder setLeftButton(String leftText, DialogInterface.OnClickListener listener){
            this.leftText = leftText;
            this.leftListener = listener;
            return this;
        }

        public Builder setRightColor(@ColorInt int rightColor){
            this.rightColor = rightColor;
            return this;
        }

        /**
         * Writes rightColor, the same field as setRightColor.
         */
        public Builder setRightTextColor(@ColorInt int leftColor){
            this.rightColor = leftColor;
            return this;
        }
        public Builder setMessageColor(@ColorInt int messageColor){
            this.messageColor = messageColor;
            return this;
        }
        /**
         * Writes messageColor, the same field as setMessageColor.
         */
        public Builder setMessageTextColor(@ColorInt int messageColor){
            this.messageColor = messageColor;
            return this;
        }

        /**
         * true，对话框点击确认按钮后会收起，为false则不会收起
         */
        public Builder setRightDismiss(boolean enabled){
            this.rightDismiss = enabled;
            return this;
        }

        public Builder setRightEnabled(boolean enabled){
            this.rightEnabled = enabled;
            return this;
        }

        public Builder setTypefaceBold(boolean enabled){
            this.typefaceBold = enabled;
            return this;
        }

        /**
         * Makes the password field visible; read its contents back with getPassword or
         * getPasswordBytes.
         */
        public Builder setPasswordMode(boolean enabled){
            passwordMode = enabled;
            return this;
        }

        /**
         * Appended to the message area with createContentParams unless the two-argument overload
         * supplies params.
         */
        public Builder setCustomView(View customView){
            this.customView = customView;
            return this;
        }
        public Builder setCustomView(View customView, LinearLayout.LayoutParams customParams){
            this.customView = customView;
            this.customParams = customParams;
            return this;
        }

        public Builder setTranslucent(boolean enabled){
            this.translucent = enabled;
            return this;
        }

        /**
         * Creates a fresh dialog on every call.
         */
        public void show(){
            create().show();
        }

        // The same settings under the names other callers use.

        public Builder setMessageRes(@StringRes int messageId) {
            return setMessage(messageId);
        }

        public Builder setMessageText(CharSequence message) {
            return setMessage(message);
        }

        public Builder setTitleRes(@StringRes int titleId) {
            return setTitle(titleId);
        }

        public Builder setTitleText(String title) {
            return setTitle(title);
        }

        public Builder setRightButtonAction(@StringRes int rightText, DialogInterface.OnClickListener listener) {
            return setRightButton(rightText, listener);
        }

        public Builder setRightButtonAction(String rightText, DialogInterface.OnClickListener listener) {
            return setRightButton(rightText, listener);
        }

        public Builder setRightButtonRes(@StringRes int rightText) {
            return setRightText(rightText);
        }

        public Builder setPositiveText(@StringRes int rightText) {
            return setRightText(rightText);
        }

        public Builder setOnPositiveClick(DialogInterface.OnClickListener listener) {
            return setRightListener(listener);
        }

        public Builder setPositiveColor(@ColorInt int color) {
            return setRightColor(color);
        }

        public Builder setRightDismissOnClick(boolean enabled) {
            return setRightDismiss(enabled);
        }

        public Builder setLeftButtonRes(@StringRes int leftText) {
            return setLeftText(leftText);
        }

        public Builder setLeftButtonRes(@StringRes int leftText, DialogInterface.OnClickListener listener) {
            return setLeftButton(leftText, listener);
        }

        public Builder setLeftButtonTextRes(@StringRes int leftText) {
            return setLeftText(leftText);
        }

        public Builder setLeftButtonText(@StringRes int leftText) {
            return setLeftText(leftText);
        }

        public Builder setLeftButtonText(String leftText, DialogInterface.OnClickListener listener) {
            return setLeftButton(leftText, listener);
        }

        public Builder setLeftButtonLabel(String leftText) {
            return setLeftText(leftText);
        }

        public Builder setNegativeText(@StringRes int leftText) {
            return setLeftText(leftText);
        }

        public Builder setNegativeText(String leftText) {
            return setLeftText(leftText);
        }

        public Builder setNegativeText(String leftText, DialogInterface.OnClickListener listener) {
            return setLeftButton(leftText, listener);
        }

        public Builder setTextBold(boolean enabled) {
            return setTypefaceBold(enabled);
        }

        public Builder setCancelable3(boolean enabled) {
            return setCancelable(enabled);
        }

        public Builder setCancelListener(DialogInterface.OnCancelListener listener) {
            return setOnCancelListener(listener);
        }

        public Builder setDismissListener(DialogInterface.OnDismissListener listener) {
            return setOnDismissListener(listener);
        }

        public Builder setPositiveButton(@StringRes int rightText, DialogInterface.OnClickListener listener) {
            return setRightButton(rightText, listener);
        }

        public Builder setPositiveButton(String rightText, DialogInterface.OnClickListener listener) {
            return setRightButton(rightText, listener);
        }

        public Builder setNegativeButton(@StringRes int leftText, DialogInterface.OnClickListener listener) {
            return setLeftButton(leftText, listener);
        }

        public Builder setNegativeButton(String leftText, DialogInterface.OnClickListener listener) {
            return setLeftButton(leftText, listener);
        }

        /** The right (positive) button takes messageColor, see bindBuilder. */
        public Builder setPositiveTextColor(@ColorInt int color) {
            return setMessageColor(color);
        }

        /** The left (negative) button takes rightColor, see bindBuilder. */
        public Builder setNegativeTextColor(@ColorInt int color) {
            return setRightColor(color);
        }

        public void showDialog() {
            show();
        }

        public CommonDialog build() {
            return create();
        }

        /**
         * Translucent mode is used only when the context is an Activity, because the translucent
         * constructor casts it to one for the blur. The bindBuilder call here only records the
         * builder; the views are bound later in onCreate.
         */
        public CommonDialog create(){
            CommonDialog dialog = new CommonDialog(context, translucent && context instanceof Activity);
            dialog.bindBuilder(this);
            return dialog;
        }
    }

    /**
     * Picks the ThemeTranslucent style for the full-screen backdrop, or Dialog for the plain
     * window. The context must be an Activity when translucent is true.
     */
    public CommonDialog(@NonNull Context context,boolean translucent) {
        this(context, translucent ? R.style.ThemeTranslucent : R.style.Dialog);
        this.translucent = translucent;
        if(translucent){
            activity = (Activity) context;
        }
    }


    public CommonDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected CommonDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }


    /**
     * Valid only once the dialog has been shown, since the checkbox is looked up in onCreate.
     */
    public boolean isCheckBoxChecked(){
        return checkBox.isChecked();
    }


    /**
     * Uses the same trimmed text as getPassword and hands it to NoteManager.toKeyBytes; requires
     * the views to exist.
     */
    public byte[] getPasswordBytes() {
        String pwd = passwordEdit.getText().toString().trim();
        return NoteManager.toKeyBytes(pwd);
    }

    public String getPassword() {
        return passwordEdit.getText().toString().trim();
    }

    /**
     * Selects the whole entry and shakes the field; does nothing before the views exist.
     */
    public void selectPassword() {
        if(passwordEdit != null){
            passwordEdit.setSelection(0, passwordEdit.getText().toString().length());
            ViewAnimUtils.shakeViewAsync(passwordEdit);
        }
    }

    /**
     * Plain setText without emoji handling; ignored before the views exist.
     */
    public void setMessage(String text) {
        if(messageView != null){
            messageView.setText(text);
        }
    }

    /**
     * Unlike the builder's right button, this handler dismisses first and always, then calls the
     * listener with which = 1. The call is ignored before the views exist.
     */
    public void setRightButton(String text, DialogInterface.OnClickListener listener) {
        if(rightButton != null){
            rightButton.setText(text);
            rightButton.setOnClickListener(new CardHost<DialogInterface.OnClickListener>(listener) {
                @Override
                protected void onSafeClick(View v) {
                    dismiss();
                    if(getData() != null){
                        getData().onClick(CommonDialog.this, 1);
                    }
                }
            });
        }
    }

    /**
     * Before the views exist, stores the values in the builder so that binding applies them;
     * messageColor is the builder field that colors the right button. With neither views nor a
     * builder, the call does nothing.
     */
    public void setRightButtonState(int color, boolean enabled) {
        if(rightButton != null){
            rightButton.setTextColor(color);
            rightButton.setEnabled(enabled);
        }else if(builder != null){
            builder.setMessageTextColor(color);
            builder.setRightEnabled(enabled);
        }
    }

    /**
     * Writes a static flag shared across the app: true while the password field has focus, false
     * once it loses focus.
     */
    private static void onPasswordFocusChange(View v, boolean hasFocus){
        OverlayNoticeManager.suppressOverlayPrompt = hasFocus;
    }

    private void onCancelClick(View v) {
        dismiss();
    }

    /**
     * Dismiss listener used in translucent mode. It stops the blur, then forwards to the builder's
     * own dismiss listener if one was set.
     */
    private void onDismissBuilder(Builder builder, DialogInterface dialog) {
        blurHelper.stop();
        if(builder.dismissListener != null){
            builder.dismissListener.onDismiss(dialog);
        }
    }

    /**
     * Wrapper installed by setOnDismissListener in translucent mode; it stops the blur before
     * running the caller's listener.
     */
    private void onDismissWrapped(DialogInterface.OnDismissListener listener, DialogInterface dialog) {
        blurHelper.stop();
        listener.onDismiss(dialog);
    }

    private static void onCheckChanged(Builder builder, CompoundButton buttonView, boolean isChecked) {
        if(builder.checkListener != null){
            builder.checkListener.onCheckedChanged(buttonView, isChecked);
        }
    }

    /**
     * Wrap-content, centered, with a 15dp top margin; used for a custom view given without its own
     * params.
     */
    private LinearLayout.LayoutParams createContentParams(){
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = BaseAndroidUtilities.dp(15f);
        params.gravity = Gravity.CENTER;
        return params;
    }

    /**
     * Runs from onCreate after the layout is set, then binds any builder recorded earlier by
     * create.
     */
    private void initViews(){
        contentContainer = findViewById(R.id.content_container);
        titleView = findViewById(R.id.common_title);
        messageView = findViewById(R.id.message);
        leftButton = findViewById(R.id.btn_left);
        rightButton = findViewById(R.id.btn_right);
        dividerVer = findViewById(R.id.divider_ver);
        checkBox = findViewById(com.zenlenix.R.id.checkbox);
        passwordEdit = findViewById(R.id.edittext);
        // passwordEdit is dereferenced here, so the layout must contain R.id.edittext.
        passwordEdit.setOnFocusChangeListener(CommonDialog::onPasswordFocusChange);

        messageContent = findViewById(R.id.layout_message_content);

        dividerHor = findViewById(R.id.divider_hor);

        if(builder != null){
            bindBuilder(builder);
        }
    }
    /**
     * The first call, from create, only records the builder and returns, since titleView is still
     * null. The second call, from initViews, applies every setting to the views.
     */
    private void bindBuilder(Builder builder){
        this.builder = builder;
        if(titleView == null) return;
        // Without a title, the message gets a top margin of dp_31 to take the title's place.
        if(TextUtils.isEmpty(builder.title)){
            titleView.setVisibility(View.GONE);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) messageView.getLayoutParams();
            layoutParams.topMargin = com.zenlenix.utils.ApplicationUtil.getResources2().getDimensionPixelSize(R.dimen.dp_31);
            messageView.setLayoutParams(layoutParams);
        }else{
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(builder.title);
            // Draws bold text by stroking the glyph outlines at the text_bold_stroke_with width.
            titleView.getPaint().setStrokeWidth(com.zenlenix.utils.ApplicationUtil.getResources2().getDimensionPixelSize(R.dimen.text_bold_stroke_with));
            titleView.getPaint().setStyle(Paint.Style.FILL_AND_STROKE);
        }


        if(!TextUtils.isEmpty(builder.message)){
            if(builder.gravity != Gravity.CENTER){
                messageView.setGravity(builder.gravity);
            }
            if(builder.emojiEnabled){
                // toString() drops any spans in a styled CharSequence; disable emoji handling to
                // keep them.
                EmojiTextHelper.setEmojiText(messageView,builder.message.toString());
            }else {
                messageView.setText(builder.message);
            }
        }
        if(builder.passwordMode){
            passwordEdit.setVisibility(View.VISIBLE);
            passwordEdit.addTextChangedListener(new TextWatcher() {
               @Override
               public void beforeTextChanged(CharSequence s, int start, int count, int after) {

               }

               @Override
               public void onTextChanged(CharSequence s, int start, int before, int count) {

               }

               @Override
               public void afterTextChanged(Editable s) {

               }
           });
        }

        // An empty left text hides the button. The vertical divider becomes INVISIBLE, so it still
        // takes up its space.
        if(!TextUtils.isEmpty(builder.leftText)){
            leftButton.setText(builder.leftText);
            leftButton.setOnClickListener(new CardHost<Builder>(builder){
                @Override
                protected void onSafeClick(View v) {
                    // The left listener runs before dismiss, and the dialog always closes. Both
                    // buttons report which as 1.
                    if(getData() != null && getData().leftListener != null){
                        getData().leftListener.onClick(CommonDialog.this, 1);
                    }
                    dismiss();
                }
            });
        }else{
            leftButton.setVisibility(View.GONE);
            dividerVer.setVisibility(View.INVISIBLE);
        }

        if(TextUtils.isEmpty(builder.rightText)){
            rightButton.setVisibility(View.GONE);
            dividerVer.setVisibility(View.INVISIBLE);
        }else{
            rightButton.setText(builder.rightText);
            rightButton.setOnClickListener(new CardHost<Builder>(builder){
                @Override
                protected void onSafeClick(View v) {
                    // The right listener runs first; the dialog closes only when rightDismiss is
                    // true on the bound builder.
                    if(getData() != null && getData().rightListener != null){
                        getData().rightListener.onClick(CommonDialog.this, 1);
                    }
                    if(builder.rightDismiss){
                        dismiss();
                    }
                }
            });
        }

        // Dark style sets the black background, white title and message, gray left text and darker
        // dividers. The right button keeps its layout color unless messageColor is set.
        if(builder.darkStyle){
            contentContainer.setBackgroundResource(R.drawable.bg_dialog_common_black);
            titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.white_final));
            messageView.setTextColor(ContextCompat.getColor(getContext(), R.color.white_final));
            leftButton.setTextColor(ContextCompat.getColor(getContext(), R.color.final_cccccc));
            dividerHor.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_day_606266));
            dividerVer.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_day_606266));
        }else{
            contentContainer.setBackgroundResource(R.drawable.bg_dialog_common);
        }

        // Applied after the dark style, so a chosen color overrides the dark left-button gray.
        if(builder.rightColor != 0){
            leftButton.setTextColor(builder.rightColor);
        }

        // Turning off the tint keeps the chosen color. The cast requires btn_right to be a
        // TintTextView in the layout.
        if(builder.messageColor != 0){
            rightButton.setTextColor(builder.messageColor);
            ((TintTextView)rightButton).setTextTint(false);
        }
        rightButton.setEnabled(builder.rightEnabled);
        if(builder.typefaceBold){
            rightButton.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }

        if(builder.customView != null){
            // Removing first means a repeated bind cannot add the same view twice, which addView
            // would reject with an IllegalStateException.
            messageContent.removeView(builder.customView);
            messageContent.addView(builder.customView,builder.customParams != null ? builder.customParams : createContentParams());
        }

        // The checkbox stays hidden unless checkText is non-empty; changes are forwarded to the
        // builder's listener if one is set.
        if(!TextUtils.isEmpty(builder.checkText)){
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setText(builder.checkText);
            checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> onCheckChanged(builder, buttonView, isChecked));
        }

        DialogListeners.setCancelListenerCompat(this, builder.cancelListener);

        // In translucent mode the listener handed on first stops the blur, then calls the
        // builder's dismiss listener if there is one.
        DialogInterface.OnDismissListener listener = builder.dismissListener;
        if(translucent){
            listener = dialog -> onDismissBuilder(builder, dialog);
        }
        DialogListeners.setDismissListenerCompat(this, listener);

        // Called last, after initViews, so in translucent mode the rootLayout built by
        // setContentView already exists.
        setCancelable(builder.cancelable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Goes through the overridden setContentView(int), which inflates the layout and then
        // wraps it or sizes the window.
        setContentView(R.layout.dialog_common);
        initViews();
    }

    @Override
    public void setCancelable(boolean flag) {
        super.setCancelable(flag);
        if(translucent){
            if(flag){
                rootLayout.setOnClickListener(this::onCancelClick);
            }else{
                rootLayout.setOnClickListener(null);
            }
        }
    }

    /**
     * Does nothing in plain mode. BlurEffectHelper gets the host Activity's window and the
     * dialog's window.
     */
    private void startBlur(){
        if(!translucent) return;
        if(blurHelper == null){
            blurHelper = new BlurEffectHelper(activity.getWindow(), getWindow(), 50, 200);
        }
        blurHelper.start();
    }


    @Override
    public void setContentView(@NonNull View view, ViewGroup.LayoutParams params) {
        // Styles the window after params-based content is set, as the single-view overload does.
        super.setContentView(view, params);

        WindowStyler.INSTANCE.styleWindow(getContext(), getWindow());
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflates with no parent, so setContentView(View) can wrap the view or size the window
        // around it.
        setContentView(LayoutInflater.from(getContext()).inflate(layoutResID, null));
    }

    @Override
    public void setContentView(@NonNull View view) {
        // Plain mode centers the window and sizes it to 90% of the display width with wrapped
        // height, e.g. 972 px on a 1080 px display.
        if(!translucent){
            super.setContentView(view);
            Window window = getWindow();
            if(window != null){
                window.setGravity(Gravity.CENTER);
                window.setLayout((int) (ScreenUtils.getDisplayWidth(getContext()) * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }else{
            // Translucent mode makes the window fill the screen. A RelativeLayout holds the
            // content centered at the same 90% width, leaving the area around it as a tappable
            // backdrop.
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            rootLayout = new RelativeLayout(getContext());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            rootLayout.setLayoutParams(params);

            RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams((int) (ScreenUtils.getDisplayWidth(getContext()) * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
            contentParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            rootLayout.addView(view, contentParams);

            super.setContentView(rootLayout);
        }

        // Both paths finish by styling the window through WindowStyler.
        WindowStyler.INSTANCE.styleWindow(getContext(), getWindow());
    }

    @Override
    public void setOnDismissListener(@Nullable DialogInterface.OnDismissListener listener) {
        // In translucent mode every dismiss listener is wrapped so that the blur stops before it
        // runs.
        if(translucent){
            super.setOnDismissListener(dialog -> onDismissWrapped(listener, dialog));
        }else{
            super.setOnDismissListener(listener);
        }
    }

    @Override
    public void show() {
        // The blur starts before the dialog window appears; in plain mode startBlur returns at
        // once.
        startBlur();
        super.show();
    }
}
