/*
 * An AppCompatEditText that, once emoji mode is turned on, wraps its input filters and its
 * non-password transformation method with EmojiUtils2. Turning the mode off affects only filters
 * set afterwards.
 */
package com.im.common.widget;

import android.content.Context;
import android.text.InputFilter;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.im.chat.emot.emoji.EmojiUtils2;

/**
 * 普通样式的输入框，可开启表情渲染
 */
public class EditTextNormal extends AppCompatEditText {

  private boolean emojiEnabled;

  public EditTextNormal(Context context) {
    super(context);
  }

  public EditTextNormal(Context context, AttributeSet attributeSet) {
    super(context, attributeSet);
  }

  public EditTextNormal(Context context, AttributeSet attributeSet, int defStyleAttr) {
    super(context, attributeSet, defStyleAttr);
  }

  /**
   * Enabling does not rewrap filters that are already set; only later setFilters calls are
   * wrapped.
   */
  public void setEmojiEdit(boolean open) {
    emojiEnabled = open;
    if(emojiEnabled) applyEmojiTransform();
  }

  @Override
  public void setFilters(InputFilter[] filters) {
    // The flag is read at call time, so setFilters calls made during construction are never
    // wrapped.
    if(!emojiEnabled) {
      super.setFilters(filters);
    } else {
      //表情模式下包装输入过滤器
      super.setFilters(EmojiUtils2.wrapFilters(filters, this));
    }
  }

  private void applyEmojiTransform() {
    TransformationMethod method = getTransformationMethod();
    // With no transformation method, or a password one, display is left unchanged.
    if(method == null) return;
    //密码输入框不应用表情渲染
    if(method instanceof PasswordTransformationMethod) return;
    setTransformationMethod(EmojiUtils2.wrapTransformation(method));
  }
}
