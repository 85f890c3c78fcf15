/*
 * A search bar made of an edit field, a clear icon and a cancel button, which reports focus
 * changes and trimmed text changes to one StateChangeListener. The cancel button is visible only
 * while the field has focus, and the clear icon only while the trimmed text is non-empty.
 * Cancelling empties the field, drops focus and hides the keyboard, and the focus listener then
 * hides the cancel button. setOnclickWhenDisable turns the field into a tap target, and
 * requestSearchFocus makes it editable again.
 */
package com.im.notebook.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.im.R;
import com.im.common.util.ChatViewUtilities;
import com.im.common.view.EmojiAppCompatEditText;
import com.im.common.view.tintview.TintTextView;

public class SearchLayout extends FrameLayout
{
  private EmojiAppCompatEditText searchEditText;
  private TintTextView cancelButton;
  private ImageView clearIcon;
  private boolean focused;
  private LinearLayout searchContainer;
  private StateChangeListener stateChangeListener;

  public SearchLayout(Context context)
  {
    super(context);
    initView();
  }

  public SearchLayout(Context context, @Nullable AttributeSet attrs)
  {
    super(context, attrs);
    initView();
  }

  public SearchLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
    initView();
  }

  private void setInputEnabled(boolean enabled){
    // Both flags are needed; with focus off, a tap reaches the click listener instead of opening
    // the keyboard.
    searchEditText.setFocusable(enabled);
    searchEditText.setFocusableInTouchMode(enabled);
  }

  private void initView()
  {
    View root = LayoutInflater.from(getContext()).inflate(R.layout.search_layout, null);
    addView(root);
    // Makes the layout consume touches that land outside its child views.
    setClickable(true);
    searchEditText = findViewById(R.id.searchView);
    clearIcon = findViewById(R.id.edit_text_del_iv);
    searchContainer = findViewById(R.id.search_container);
    cancelButton = findViewById(com.dorlalor.im.R.id.cancel);
    cancelButton.setVisibility(GONE);
    clearIcon.setVisibility(INVISIBLE);
    searchEditText.setOnFocusChangeListener(this::onFocusChanged);
    searchEditText.addTextChangedListener(new TextWatcher()
    {
      // Holds the trimmed text before the change. It is compared with the trimmed new text, so
      // typing a trailing space after "ab" fires no callback.
      String lastText;

      @Override public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
      {
        lastText = charSequence.toString().trim();
      }

      @Override public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
      {

      }

      @Override public void afterTextChanged(Editable editable)
      {
        String text = editable.toString().trim();
        if (!TextUtils.equals(lastText, text))
        {
          // Only a change in the trimmed text updates the icon and the listener; whitespace-only
          // edits do neither.
          clearIcon.setVisibility(TextUtils.isEmpty(text) ? INVISIBLE : VISIBLE);
          if (stateChangeListener != null)
          {
            stateChangeListener.onSearchTextChanged(text);
          }
        }
      }
    });
    clearIcon.setOnClickListener(this::onClearClick);
    cancelButton.setOnClickListener(this::onCancelClick);


  }

  private void onFocusChanged(View view, boolean hasFocus)
  {
    onFocusStateChanged(hasFocus);
  }

  private void onClearClick(View view)
  {
    searchEditText.setText("");
  }

  private void onCancelClick(View view)
  {
    searchEditText.setText("");
    // Losing focus calls onFocusStateChanged(false), which hides the cancel button and reports
    // onUnfocused.
    searchEditText.clearFocus();
    ChatViewUtilities.hideKeyboard(searchEditText);
  }

  private void onFocusStateChanged(boolean focused)
  {
    // focused is tracked whether or not a listener is set.
    this.focused = focused;
    if (stateChangeListener != null)
    {
      if (focused)
        stateChangeListener.onFocused();
      else
        stateChangeListener.onUnfocused();
    }
    // The cancel button appears only while the field has focus.
    cancelButton.setVisibility(focused ? VISIBLE : GONE);
  }

  public void cancelIfFocused()
  {
    if (focused)
      cancelButton.performClick();
  }

  public void requestSearchFocus()
  {
    // Turns input back on after setOnclickWhenDisable has turned it off, then focuses the field.
    setInputEnabled(true);
    searchEditText.requestFocus();
  }

  public void setText(String text)

  {
    // Null is treated as empty text, and the cursor is then placed after the last character, for
    // example at position 3 for "abc".
    if(text == null)
      text = "";
    searchEditText.setText(text);
    searchEditText.setSelection(text.length());
  }

  public void setOnclickWhenDisable(OnClickListener onClickListener){
      // Taps on the field or its container run the given listener, and no typing is possible until
      // requestSearchFocus is called.
      setInputEnabled(false);
      searchEditText.setOnClickListener(onClickListener);
      searchContainer.setOnClickListener(onClickListener);
  }

  public void setStateChangeListener(StateChangeListener stateChangeListener)
  {
    this.stateChangeListener = stateChangeListener;
  }

  public interface StateChangeListener
  {
    void onFocused();

    void onUnfocused();

    void onSearchTextChanged(String newText);
  }
}
