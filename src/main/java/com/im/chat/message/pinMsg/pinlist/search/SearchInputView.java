/*
 * A search bar that inflates its layout into itself, binds an edit text, a clear button and a
 * cancel button, and reports input to a SearchCallback. Each text change goes through
 * performSearch, which shows the clear button only for non-empty text. It then hands the query to
 * the one-thread executor that all instances share, and the callback's onSearch runs there. The
 * cancel button calls onCancel and hides itself.
 */
package com.im.chat.message.pinMsg.pinlist.search;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenlenix.utils.ExecutorsManager;
import com.zenlenix.utils.KeyboardUtils;
import com.im.R;
import com.im.common.view.EmojiAppCompatEditText;
import com.im.common.view.tintview.TintTextView;

/**
 * Description :搜索内容输入框
 */
public class SearchInputView extends LinearLayout {
  /**
   * Key shared by the static preload and performSearch, so every instance submits to the same
   * one-thread executor.
   */
  private static final String SEARCH_EXECUTOR_KEY = "TP_SEARCH_EDIT_VIEW";

  public interface SearchCallback {
    /**
     * 搜索内容变化，进行搜索
     */
    void onSearch(String content);

    /**
     * 点击取消了搜索
     */
    void onCancel();
  }

  static {
    // 创建搜索用的单线程执行器
    ExecutorsManager.preloadExecutor(SEARCH_EXECUTOR_KEY, 1);
  }

  @BindView(R.id.searchView)
  EmojiAppCompatEditText mEditView;
  @BindView(R.id.edit_text_del_iv)
  ImageView mClearBtn;
  @BindView(R.id.btn_search_cancel)
  TintTextView mCancelView;

  /**
   * May be null. cancelSearch and the queued search task each check it when they run, so a
   * listener set after typing still receives a search that has not yet run.
   */
  private SearchCallback listener;

  /**
   * New instance.
   *
   * @param context the context
   */
  public SearchInputView(Context context) {
    super(context);
    initView();
  }

  /**
   * New instance.
   *
   * @param context the context
   * @param attrs   the attrs
   */
  public SearchInputView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    initView();
  }

  /**
   * New instance.
   *
   * @param context  the context
   * @param attrs    the attrs
   * @param defStyle the def style
   */
  public SearchInputView(Context context, @Nullable AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initView();

  }

  private void initView() {
    View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_search_input_view, this);
    // inflate with a non-null root returns that root, so this binds this view itself; the three
    // fields stay null until this call.
    ButterKnife.bind(view);
    mCancelView.setVisibility(View.GONE);
    mClearBtn.setVisibility(View.GONE);
    mEditView.setHint(R.string.search);
    mEditView.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void afterTextChanged(final Editable s) {
        performSearch(s.toString());
      }
    });
  }

  /**
   * Set listener.
   *
   * @param listener the listener
   */
  public void setListener(SearchCallback listener) {
    this.listener = listener;
  }

  /**
   * Show keyboard.
   */
  public void showKeyboard() {
    // requestFocus has no effect on a view that is not focusable, so focusability is set first.
    mEditView.setFocusable(true);
    mEditView.requestFocus();
    // 开启软键盘
    KeyboardUtils.showSoftInput(mEditView);
  }

  @OnClick({R.id.btn_search_cancel, R.id.edit_text_del_iv})
  public void onViewClicked(View view) {
    switch (view.getId()) {
      case R.id.btn_search_cancel:
        cancelSearch();
        break;
      case R.id.edit_text_del_iv:
        // Clearing the text fires afterTextChanged, so this also hides the clear button and runs a
        // search for the empty string.
        mEditView.setText("");
        break;
      default:
        break;
    }
  }


  /**
   * 取消搜索
   */
  private void cancelSearch() {
    if (listener != null) {
      listener.onCancel();
    }

    // 隐藏取消按钮
    mCancelView.setVisibility(View.GONE);
  }

  /**
   * 执行搜索任务
   *
   * @param query 需要搜索的字符串
   */
  private void performSearch(final String query) {
    mClearBtn.setVisibility(TextUtils.isEmpty(query) ? View.GONE : View.VISIBLE);

    // Clearing the key's queue before submitting drops searches for older text that have not
    // started yet. Typing a, ab, abc quickly leaves abc waiting behind any search that is already
    // running.
    ExecutorsManager.clearQueue(SEARCH_EXECUTOR_KEY);
    ExecutorsManager.submitSingleRunnable(SEARCH_EXECUTOR_KEY, new Runnable() {
      @Override
      public void run() {
        if (listener != null) {
          listener.onSearch(query);
        }
      }
    });

  }
}
