/*
 * Combines a ColorPickerView with a start and an end color editor. setColorModeType chooses what
 * it edits: one theme color, the start and end of a bubble gradient, or the start, end and angle
 * of a chat background gradient. Editor changes go through setColor into the bean and the picker,
 * while setChangedColor writes a color into the bean and the matching editor. Which editor has
 * focus decides whether the start or the end color changes.
 */
package com.im.setting.appearance.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenlenix.utils.LogUtils;
import com.im.R;
import com.im.main.MyApplication;
import com.im.setting.appearance.ChatBackgroundBean;
import com.im.setting.appearance.ColorThemeBean;
import com.im.setting.utils.ColorUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CustomColorPickerWidget extends LinearLayout {
  private ColorPickerView    colorPickerView;
  private RoundColorEditView startColorEdit;
  private RoundColorEditView endColorEdit;
  private ImageView          addButton;
  private ImageView          angleButton;
  private ColorThemeBean              colorTheme;
  private int                color;
  private int                colorModeType;
  private ChatBackgroundBean.Color  chatBackgroundColor;
  private OnAngleChangeListener angleChangeListener;

  /**
   * Source-only constants for colorModeType. The field's default of 0 means theme color mode.
   */
  @Retention(RetentionPolicy.SOURCE)
  public @interface ColorModeType {
    int THEME_COLOR  = 0;
    int BUBBLE_COLOR = 1;
    int BG_COLOR     = 2;
  }

  public CustomColorPickerWidget(@NonNull Context context) {
    super(context);
    init();
  }

  public CustomColorPickerWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public CustomColorPickerWidget(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  /**
   * Turns the stored gradient angle into the angle button's rotation, the inverse of the mapping
   * in onAngleClick. For example, angle 315 gives 45 and then -45, and angle 270 gives 0 and then
   * -360, which looks the same as no rotation.
   */
  private int getRotationAngle() {
    int angle  = chatBackgroundColor.getAngle() - 270;
    int rAngle = 0;
    if (angle <= 0)
      rAngle = -(360 + angle);
    else
      rAngle = - angle;
    return rAngle;
  }

  private void init() {
    if (isInEditMode()) {
      // In layout previews a fixed gray is used instead of the resource color.
      color = 0xff888888;
    } else {
      color = MyApplication.getInstance4().getResources().getColor(R.color.gray7);
    }

    setOrientation(VERTICAL);
    setBackgroundResource(R.color.white);

    View contentView = inflate(getContext(), R.layout.custom_colorpicker_widget, this);
    colorPickerView  = contentView.findViewById(R.id.color_picker_view);
    startColorEdit = contentView.findViewById(R.id.roundColorEditView);
    endColorEdit = contentView.findViewById(R.id.roundColorEditView2);
    addButton = contentView.findViewById(R.id.v_add);
    angleButton = contentView.findViewById(R.id.v_angle);

    bindListeners();
  }

  /**
   * Both editors write through setColor. Changes in the end editor's visibility decide whether the
   * add button or the angle button is shown.
   */
  private void bindListeners() {
    startColorEdit.setOnColorChangedListener(this::setColor);
    endColorEdit.setOnColorChangedListener(this::setColor);
    addButton.setOnClickListener(this::onAddClick);
    angleButton.setOnClickListener(this::onAngleClick);
    endColorEdit.setOnVisibilityChangedListener(this::onVisibilityChanged);
    startColorEdit.setOnFocusChangeListener(this::onStartFocusChanged);
    endColorEdit.setOnFocusChangeListener(this::onEndFocusChanged);
  }

  /**
   * The end editor starts as an opaque copy of the start color, and the picker shows that color
   * and notifies its listener.
   */
  private void onAddClick(View v) {
    endColorEdit.setVisibility(VISIBLE);
    int oColor = ColorUtils.toOpaqueColor(startColorEdit.getColor());
    endColorEdit.setColor(oColor);
    colorPickerView.setColorAndNotify(oColor, true);
  }

  private void onAngleClick(View v) {
    // In bubble mode the button swaps the two colors, stores them in the theme, and shows the
    // focused editor's color in the picker.
    if (colorModeType == ColorModeType.BUBBLE_COLOR) {
      int startC = startColorEdit.getColor();
      int endC   = endColorEdit.getColor();
      startColorEdit.setColor(endC);
      endColorEdit.setColor(startC);
      int c = endColorEdit.hasFocus() ? endColorEdit.getColor() : startColorEdit.getColor();
      colorTheme.setStart(startColorEdit.getColor());
      colorTheme.setEnd(endColorEdit.getColor());
      colorPickerView.setColorAndNotify(c, true);
    } else {
      // In the other modes the button turns the gradient by 45 degrees. It rotates a further -45
      // over 200ms and stays disabled until the animation ends, so clicks cannot start overlapping
      // turns.
      angleButton.setEnabled(false);
      int beginAngle = (int)angleButton.getRotation();
      int endAngle = beginAngle - 45;
      ObjectAnimator animator = ObjectAnimator.ofFloat(angleButton, "rotation", beginAngle, endAngle)
        .setDuration(200);
      animator.start();
      animator.addListener(new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
          super.onAnimationEnd(animation);
          angleButton.setEnabled(true);
        }
      });
      // Maps the button rotation back to a gradient angle from 0 to 359; starting from rotation 0,
      // the first click gives abs(-45) + 270 = 315, and the second gives abs(-90) + 270 = 360,
      // which is reduced to 0.
      int angle = Math.abs(endAngle%360) + 270;
      if (angle >= 360)
        angle = angle - 360;

      LogUtils.debug("myangle", endAngle + "            " + angle);
      chatBackgroundColor.setAngle(angle);
      if (angleChangeListener != null)
        angleChangeListener.onAngleChanged(angle);
    }
  }

  /**
   * Showing the end editor swaps the add button for the angle button and moves editing to the end
   * color. Hiding it outside theme mode sets the end color to Integer.MAX_VALUE, the value
   * hasColor treats as no color. For backgrounds it also resets the angle to 270 and the button
   * rotation, then shows the start color in the picker again.
   */
  private void onVisibilityChanged(int visibility) {
    if (visibility == View.VISIBLE) {
      addButton.setVisibility(GONE);
      angleButton.setVisibility(VISIBLE);
      endColorEdit.requestFocus();
      endColorEdit.showDrawables(true);
    } else if (colorModeType != ColorModeType.THEME_COLOR) {
      addButton.setVisibility(VISIBLE);
      angleButton.setVisibility(GONE);
      if (colorModeType == ColorModeType.BUBBLE_COLOR) {
        colorTheme.setEnd(Integer.MAX_VALUE);
      } else {
        chatBackgroundColor.setEnd(Integer.MAX_VALUE);
        chatBackgroundColor.setAngle(270);
        angleButton.setRotation(0);
      }
      colorPickerView.setColorAndNotify(startColorEdit.getColor(), true);
    }
  }

  /**
   * Focusing an editor loads its color into the picker without notifying, so switching between
   * start and end reports no change.
   */
  private void onStartFocusChanged(View view, boolean focused) {
    if (focused) {
      if (colorPickerView.getColor() != startColorEdit.getColor())
        colorPickerView.setColor(startColorEdit.getColor());
    }
  }

  /**
   * The end editor's focus is ignored in theme mode.
   */
  private void onEndFocusChanged(View view, boolean focused) {
    if (focused && colorModeType != ColorModeType.THEME_COLOR) {
      if (colorPickerView.getColor() != endColorEdit.getColor())
        colorPickerView.setColor(endColorEdit.getColor());
    }
  }

  /**
   * Stores the editor's color in the field of the current mode, picking end or start by which
   * editor has focus. It then shows the color in the picker and notifies the picker's listener.
   */
  private void setColor(int color) {
    if (colorModeType == ColorModeType.THEME_COLOR)
      colorTheme.setThemeColor(color);
    else if (colorModeType == ColorModeType.BUBBLE_COLOR) {
      if (endColorEdit.hasFocus()) {
        colorTheme.setEnd(color);
      } else {
        colorTheme.setStart(color);
      }
    } else {
      if (endColorEdit.hasFocus()) {
        chatBackgroundColor.setEnd(color);
      } else {
        chatBackgroundColor.setStart(color);
      }
    }
    colorPickerView.setColorAndNotify(color, true);
  }

  public ChatBackgroundBean.Color getChatBackgroundColor() {
    return chatBackgroundColor;
  }

  /**
   * @return get the colorTheme color when the {@link this#colorModeType} == {@link ColorModeType#THEME_COLOR}
   */
  public int getCheckedThemeColor() {return startColorEdit.getColor();}

  public int getColor() {
    return color;
  }

  public int getColorModeType() {
    return colorModeType;
  }

  public ColorThemeBean getColorTheme() {
    return colorTheme;
  }

  /**
   * Integer.MAX_VALUE is the value that means no color. color is assigned only in init.
   */
  public boolean hasColor() {
    return color != Integer.MAX_VALUE;
  }

  /**
   * Writes the color into the current mode's field and into the matching editor, the reverse
   * direction of setColor, and leaves the picker alone.
   */
  public void setChangedColor(int c) {
    if (colorModeType == ColorModeType.THEME_COLOR) {
      colorTheme.setThemeColor(c);
      startColorEdit.setColor(c);
    } else if (colorModeType == ColorModeType.BUBBLE_COLOR) {
      if (endColorEdit.hasFocus()) {
        colorTheme.setEnd(c);
        endColorEdit.setColor(c);
      } else {
        colorTheme.setStart(c);
        startColorEdit.setColor(c);
      }
    } else {
      if (endColorEdit.hasFocus()) {
        chatBackgroundColor.setEnd(c);
        endColorEdit.setColor(c);
      } else {
        chatBackgroundColor.setStart(c);
        startColorEdit.setColor(c);
      }
    }
  }

  public void setChatBackground(ChatBackgroundBean.Color chatBackgroundColor) {
    this.chatBackgroundColor = chatBackgroundColor;
  }

  /**
   * In theme and bubble modes this reads colorTheme, so setColorTheme must come first. Background
   * mode reads chatBackgroundColor, and if it is null the editors are left unset. When a gradient
   * is already stored, the end editor is shown and the picker is loaded with the end color and
   * notifies.
   */
  public void setColorModeType(int colorModeType) {
    this.colorModeType = colorModeType;
    if (colorModeType == ColorModeType.THEME_COLOR) {
      startColorEdit.requestFocus();
      addButton.setVisibility(GONE);
      angleButton.setVisibility(GONE);
      endColorEdit.setVisibility(GONE);
      startColorEdit.setColor(colorTheme.getThemeColor());
      colorPickerView.setColor(colorTheme.getThemeColor());
    } else if (colorModeType == ColorModeType.BUBBLE_COLOR) {
      if (!colorTheme.hasSetGradient()) {
        addButton.setVisibility(VISIBLE);
        angleButton.setImageResource(R.drawable.ic_exchange_color_vector);
        startColorEdit.setColor(colorTheme.getStart());
        colorPickerView.setColor(colorTheme.getStart());
      } else {
        startColorEdit.setColor(colorTheme.getStart());
        endColorEdit.setColor(colorTheme.getEnd());
        endColorEdit.setVisibility(VISIBLE);
        colorPickerView.setColorAndNotify(colorTheme.getEnd(), true);
      }
    } else {
      angleButton.setImageResource(R.drawable.common_reset);
      if (chatBackgroundColor != null) {
        if (chatBackgroundColor.hasSetGradient()) {
          startColorEdit.setColor(chatBackgroundColor.getStart());
          endColorEdit.setColor(chatBackgroundColor.getEnd());
          endColorEdit.setVisibility(VISIBLE);

          // Turns the button to match the stored angle, so later clicks continue from it.
          angleButton.setRotation(getRotationAngle());
          colorPickerView.setColorAndNotify(chatBackgroundColor.getEnd(), true);
        } else {
          addButton.setVisibility(VISIBLE);
          startColorEdit.setColor(chatBackgroundColor.getStart());
          colorPickerView.setColor(chatBackgroundColor.getStart());
        }
      }
    }
  }

  public void setColorTheme(ColorThemeBean colorTheme) {
    this.colorTheme = colorTheme;
    colorPickerView.setColor(colorTheme.getThemeColor());
    startColorEdit.setColor(colorTheme.getThemeColor());
    // With the start editor focused, the next edits from setColor and setChangedColor go to the
    // theme color or the start color.
    startColorEdit.requestFocus();
  }

  public void setOnAngleChangeListener(OnAngleChangeListener angleChangeListener) {
    this.angleChangeListener = angleChangeListener;
  }

  /**
   * Sets a callback for receiving current color.
   *
   * @param listener color change listener
   */
  public void setOnColorChangedListener(ColorPickerView.OnColorChangedListener listener) {
    colorPickerView.setOnColorChangedListener(listener);
  }

  public interface OnAngleChangeListener {
    void onAngleChanged(int angle);
  }
}
