/*
 * An emoji-capable comment box with a fixed look: white 14sp text, an add-comment hint, padding, a
 * 32dp minimum height and a rounded, half-transparent background. It raises the paste limit to
 * 1024 through getPasteCount. It watches its own text only while attached, recording the text and
 * start offset before each change.
 */
package com.im.chat.chathistorycontent.imagebrowse.imageeditviews;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;

import com.im.R;
import com.im.chat.emot.widget.emoji.views.ShowEmojiEditText;
import com.lorrotor.utilities.BaseAndroidUtilities;

public class MediaCommentEditText extends ShowEmojiEditText implements TextWatcher {
    private final static String TAG = "MediaCommentEditText";
    private final static int MAX_PASTE_COUNT = 1024;
    private CharSequence lastText = null;
    private int lastStart = 0;

    public MediaCommentEditText(Context context) {
        super(context);
    }

    public MediaCommentEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getPasteCount() {
        return MAX_PASTE_COUNT;
    }

    @Override
    protected void init() {
        super.init();
        setPadding(BaseAndroidUtilities.dp(8), BaseAndroidUtilities.dp(10), BaseAndroidUtilities.dp(8), BaseAndroidUtilities.dp(10));
        setTextColor(Color.WHITE);
        setTextSize(14);
        setHintTextColor(getResources().getColor(R.color.prompt_text));
        setHint(R.string.add_comment);
        setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        // toHexString gives eight hex digits for this value, so "#" plus them is parsed as ARGB,
        // with 7f as the alpha byte.
        int background = 0x7f909399;
        setMinHeight(BaseAndroidUtilities.dp(32));
        GradientDrawable gradientDrawable = new GradientDrawable();
        // A radius of dp(16) is half the dp(32) minimum height, so at that height the ends are
        // fully rounded.
        gradientDrawable.setCornerRadius(BaseAndroidUtilities.dp(16));
        gradientDrawable.setColor(Color.parseColor("#" + Integer.toHexString(background)));
        setBackground(gradientDrawable);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with the removal in onDetachedFromWindow, so each attach adds the watcher once
        // and detaching takes it off.
        addTextChangedListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // The text is copied to a String because s is the live buffer that is about to change.
        lastText = s.toString();
        lastStart = start;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

}
