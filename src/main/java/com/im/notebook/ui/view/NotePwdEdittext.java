/*
 * A password field that accepts only a fixed set of letters, digits and punctuation, shows its
 * text masked, and shows a clear icon at its right edge while it has focus and holds non-blank
 * text. The text watcher, the focus listener and onSizeChanged all decide whether the icon is
 * shown, and getDrawable creates and caches it lazily. A touch listener clears the text when a tap
 * is released over the icon.
 */
package com.im.notebook.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.im.R;
import com.im.common.view.EmojiAppCompatEditText;
import com.lorrotor.utilities.BaseAndroidUtilities;

public class NotePwdEdittext extends EmojiAppCompatEditText
{
  /**
   * Cached clear icon, sized from the view height and dropped on detach so that it is rebuilt on
   * next use.
   */
  private Drawable deleteDrawable;

  public NotePwdEdittext(Context context)
  {
    this(context, null);
  }

  public NotePwdEdittext(Context context, @Nullable AttributeSet attrs)
  {
    super(context, attrs);
    initListeners();
  }

  public NotePwdEdittext(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
    initListeners();
  }

  private void initListeners()
  {
    // The characters this listener accepts are the only ones that can be typed or pasted; any
    // others are filtered out.
    setKeyListener(new DigitsKeyListener()
    {
      @Override
      protected char[] getAcceptedChars()
      {
        return "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ,.*?+-_|=)([]{}*&^%$#@!~`<>:;".toCharArray();
      }

      @Override
      public int getInputType()
      {
        // Masks the text as a password while keeping the text keyboard.
        return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
      }
    });

    // A View keeps only one focus listener, so a later external setOnFocusChangeListener call
    // would replace this one and the icon would no longer hide on blur.
    setOnFocusChangeListener(this::onFocusChanged);

    addTextChangedListener(new TextWatcher()
    {
      @Override
      public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
      {

      }

      @Override
      public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
      {

      }

      @Override
      public void afterTextChanged(Editable editable)
      {
        // Blank or whitespace-only text hides the icon; any other character shows it.
        if (!TextUtils.isEmpty(editable.toString().trim()))
          setCompoundDrawables(null, null, getDrawable(), null);
        else
          setCompoundDrawables(null, null, null, null);
      }
    });

    addOnAttachStateChangeListener(new OnAttachStateChangeListener()
    {
      @Override
      public void onViewAttachedToWindow(View v)
      {

      }

      @Override
      public void onViewDetachedFromWindow(View v)
      {
        // Releasing the cached drawable makes getDrawable load and size a fresh one after a
        // reattach.
        if (deleteDrawable != null)
          deleteDrawable = null;
      }
    });

    setOnTouchListener(new View.OnTouchListener()
    {
      // Filled on ACTION_DOWN and read on the matching ACTION_UP.
      private Rect visibleRect = new Rect();

      @Override
      public boolean onTouch(View view, MotionEvent event)
      {
        // Index 2 is the right compound drawable; with no icon shown, no tap can clear the text.
        if (getCompoundDrawables()[2] == null)
          return false;
        switch (event.getAction())
        {
          case MotionEvent.ACTION_UP:
            if (event.getX() <= visibleRect.right)
            {
              // The hit zone is the rightmost 40dp of the visible area; for example, with right at
              // 600px and 40dp at 120px, a release at x = 500px clears the text and one at x =
              // 450px does not.
              int rightDrawableWidth = BaseAndroidUtilities.dp(40);
              if (event.getX() >= (visibleRect.right - rightDrawableWidth)
                  && event.getY() < visibleRect.bottom)
              {
                setText("");
              }
            }
            break;
          case MotionEvent.ACTION_DOWN:
            getLocalVisibleRect(visibleRect);
            break;
        }
        // Always returns false, so the normal EditText touch handling, such as cursor placement
        // and focus, still runs.
        return false;
      }
    });
  }

  private Drawable getDrawable()
  {
    if (deleteDrawable == null)
    {
      // The icon is a square one third of the measured height, e.g. 120px tall gives 40px. Before
      // the first measure the size is 0, and onSizeChanged resizes the cached icon afterwards.
      int size = getMeasuredHeight() / 3;
      deleteDrawable = getResources().getDrawable(R.drawable.edit_text_del);
      deleteDrawable.setBounds(0, 0, size, size);
    }
    return deleteDrawable;
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh)
  {
    super.onSizeChanged(w, h, oldw, oldh);
    if (deleteDrawable != null)
    {
      int size = h / 3;
      deleteDrawable.setBounds(0, 0, size, size);
      // setCompoundDrawables reads the bounds only when it is called, so it is called again with
      // the same icon to apply the new size.
      if (getCompoundDrawables()[2] == deleteDrawable)
        setCompoundDrawables(null, null, deleteDrawable, null);
    }
  }

  private void onFocusChanged(View view, boolean hasFocus)
  {
    if (hasFocus)
    {
      // On gaining focus the icon appears only when there is non-blank text; on losing focus it is
      // always removed.
      if (getText() == null || TextUtils.isEmpty(getText().toString().trim()))
      {
        return;
      }
      setCompoundDrawables(null, null, getDrawable(), null);
    }
    else
    {
      setCompoundDrawables(null, null, null, null);
    }
  }

}
