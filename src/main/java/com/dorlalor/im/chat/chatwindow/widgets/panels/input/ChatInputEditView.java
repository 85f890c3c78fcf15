/*
 * A chat input row that measures and places two children by hand: a multi-line text field and a
 * small expand/shrink icon pinned to the field's right edge. When collapsed, the field is capped
 * at four lines and a fixed width. When expanded, it spans the screen width and takes an exact
 * height worked out from the delegate's sizes. After construction, initHelpers must run: it wires
 * the mention and hashtag helpers, the shared draft callback, two text watchers and a delete-key
 * handler. The synAit flag records edits so that onStop syncs the draft only after something
 * changed.
 */
package com.dorlalor.im.chat.chatwindow.widgets.panels.input;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.dorlalor.baselib.utils.DimenUtil;
import com.dorlalor.baselib.utils.Logger;
import com.dorlalor.im.R;
import com.dorlalor.im.chat.chatwindow.beans.ChatConfig;
import com.dorlalor.im.chat.chatwindow.helper.input.DraftManager;
import com.dorlalor.im.chat.chatwindow.helper.input.ait.AitHelper;
import com.dorlalor.im.chat.chatwindow.helper.input.ViewClickListener;
import com.dorlalor.im.chat.chatwindow.helper.input.hashtag.HashTagHelper;
import com.dorlalor.im.chat.chatwindow.widgets.panels.ChatEventLayout;
import com.dorlalor.im.chat.chatwindow.widgets.panels.LifecycleListener;
import com.dorlalor.im.chat.data.model.ChatContext;
import com.dorlalor.im.chat.view.util.ViewEventRegistry;
import com.dorlalor.im.chat.message.constant.SessionTypeEnum;
import com.dorlalor.im.common.utils.DisplayUtils;

/**
 * The delegate is held in a field and read lazily by measuring and every callback, so it may be
 * set before or after initHelpers.
 */
public class ChatInputEditView extends ChatEventLayout implements LifecycleListener {
    private TextWatcherEditText editText;
    /**
     * Set true by any text change, by insertAitMention or by setSynAit; onStop is the only reader,
     * where it gates the draft sync.
     */
    private boolean synAit;
    private AitHelper aitHelper;
    private HashTagHelper hashTagHelper;
    /**
     * Changed only by expand and collapse; onMeasure reads it to pick between exact and capped
     * field sizing.
     */
    private boolean expanded;
    private ImageView expandIcon;
    /**
     * Bound to the main looper, so the keyboard request posted by expand runs on the UI thread
     * after the current click has been handled.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private CharSequence pendingContent;
    private InputDelegate delegate;
    /**
     * Fetched lazily from the context by showKeyboard or hideKeyboard on first use, then reused.
     */
    private InputMethodManager inputMethodManager;

    public ChatInputEditView(Context context, ChatConfig config) {
        super(context, config);
        initViews();
    }

    public ChatInputEditView(Context context, AttributeSet attrs, ChatConfig config) {
        super(context, attrs, config);
        initViews();
    }

    public HashTagHelper getHashTagHelper(){
        return hashTagHelper;
    }

    /**
     * The field is added before the icon, so the icon is drawn on top of the field's right edge.
     */
    private void initViews() {
        Context context = getContext();
        this.editText = new TextWatcherEditText(context);
        this.editText.setBackground(null);
        this.editText.setHint(context.getString(R.string.input_hint));
        editText.setMaxLines(4);
        editText.setMinLines(1);
        // The 40dp right padding keeps typed text clear of the 19dp icon, which onLayout places
        // inside the field's right edge.
        editText.setPadding(DisplayUtils.dp2px(8F), editText.getPaddingTop(), DisplayUtils.dp2px(40F), editText.getPaddingBottom());
        editText.setTextColor(ContextCompat.getColor(context, R.color.color_day_night_333333));
        editText.setHintTextColor(ContextCompat.getColor(context, R.color.color_day_909399));
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtil.getDimensionPixelSize(R.dimen.dp_15));
        addView(editText);
        this.expandIcon = new ImageView(context);
        expandIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.input_panel_expand));

        expandIcon.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View view) {
                toggleExpand();
            }
        });
        addView(expandIcon);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (expandIcon.getVisibility() != View.GONE) {
            int width = DimenUtil.getDimensionPixelSize(R.dimen.dp_19);
            int height = DimenUtil.getDimensionPixelSize(R.dimen.dp_19);
            width = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            height = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            expandIcon.measure(width, height);
        }

        int measuredHeight = 0;
        if (editText.getVisibility() != View.GONE) {
            int delegateHeight = 0;
            if (delegate != null) {
                // Example: available 600px, 8dp at density 3 is 24px, offset 100px, giving 476px.
                // Without a delegate the budget stays 0.
                delegateHeight = delegate.getAvailableHeight() - DisplayUtils.dp2px(8) - delegate.getOffsetHeight();
            }
            int height = delegateHeight;
            int width = 0;
            if (expanded) {
                // Expanded width is the screen minus 15dp on each side; a 1080px screen at density
                // 3 gives 990px. The EXACTLY height makes the field fill the whole delegate
                // budget.
                width = DisplayUtils.getScreenWidth() - DisplayUtils.dp2px(15F) - DisplayUtils.dp2px(15F);
                width = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
                height = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            } else {
                // Collapsed width also leaves 76dp on the right; at 1080px and density 3 that is
                // 1080 - 45 - 228 = 807px. AT_MOST lets the field wrap its lines but never exceed
                // the budget, so a zero budget yields zero height.
                width = DisplayUtils.getScreenWidth() - DisplayUtils.dp2px(15F) - DisplayUtils.dp2px(76F);
                width = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
                height = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
            }

            editText.measure(width, height);
            measuredHeight = editText.getMeasuredHeight();
        }

        // Adds 8dp beneath the field: 5dp goes to the top offset used in onLayout, the rest is
        // bottom space.
        setMeasuredDimension(widthMeasureSpec, measuredHeight + DisplayUtils.dp2px(8F));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (editText.getVisibility() != View.GONE) {
            int editLeft = DisplayUtils.dp2px(15F);
            int editTop = DisplayUtils.dp2px(5F);

            int editRight = editLeft + editText.getMeasuredWidth();
            int editBottom = editTop + editText.getMeasuredHeight();
            editText.layout(editLeft, editTop, editRight, editBottom);
        }

        if (expandIcon.getVisibility() != View.GONE) {
            int iconLeft = 0;
            if (editText != null) {
                // Right-aligns the icon to the field's right edge, i.e. inside the field's padding
                // area.
                iconLeft = editText.getRight() - expandIcon.getMeasuredWidth();
            }
            int iconTop = DisplayUtils.dp2px(8F);
            if (editText != null) {
                // The icon sits 8dp below the field's top, so with the 5dp field offset it is 13dp
                // from the row's top.
                iconTop += editText.getTop();
            }

            int iconRight = iconLeft + expandIcon.getMeasuredWidth();
            int iconBottom = iconTop + expandIcon.getMeasuredHeight();
            expandIcon.layout(iconLeft, iconTop, iconRight, iconBottom);
        }
    }

    private void toggleExpand() {
        if (expanded) {
            collapse();
        } else {
            expand();
        }
    }

    /**
     * Hides the mention panel, swaps to the shrink icon, removes the line cap and requests a new
     * measure, which will size the field by the expanded branch.
     */
    private void expand() {
        if (expanded) {
            return;
        }

        if (aitHelper != null) {
            aitHelper.hidePanel();
        }
        if (expandIcon != null) {
            expandIcon.setImageResource(R.drawable.input_panel_shrink);
        }
        editText.setMaxLines(Integer.MAX_VALUE);
        requestLayout();
        expanded = true;
        // Deferred to a later main-thread message, so focus and the keyboard request happen after
        // the current event completes.
        handler.post(new Runnable() {
            @Override
            public void run() {
                showKeyboard();
            }
        });
    }

    /**
     * Public because the helper callbacks and back handling also call it. It is a no-op when
     * already collapsed, and it leaves the keyboard as it is.
     */
    public void collapse() {
        if (!expanded) {
            return;
        }

        if (expandIcon != null) {
            expandIcon.setImageResource(R.drawable.input_panel_expand);
        }
        editText.setMaxLines(4);
        requestLayout();
        expanded = false;
    }

    public void refreshAitSession() {
        if (aitHelper != null) {
            // With no config, an empty session id is passed.
            aitHelper.updateSession(chatConfig == null ? "" : chatConfig.getSession_id());
        }
    }

    public void clearEditFocus() {
        if (editText != null) {
            editText.clearFocus();
        }
    }

    /**
     * Returns false when the press was used to close something, and true when the caller may
     * handle back itself. Only one step happens per press: the mention panel first, then the
     * hashtag panel, then collapsing.
     */
    public boolean handleBackPressed() {
        if (aitHelper != null && aitHelper.hidePanel()) {
            return false;
        }

        if (hashTagHelper != null && hashTagHelper.hidePanel()) {
            return false;
        }

        if (expanded) {
            collapse();
            return false;
        }

        return true;
    }

    /**
     * Quietly does nothing when there is no context or no field. Focus is cleared after the
     * keyboard is hidden.
     */
    public void hideKeyboard() {
        Context context = getContext();
        if (inputMethodManager == null) {
            if (context == null) {
                return;
            }

            inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        }

        if (editText == null) {
            return;
        }

        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        editText.clearFocus();
    }

    @Override
    public void onDestroy() {
        // A missing config passes null as the dialog id to the draft manager.
        String dialogId = chatConfig != null ? chatConfig.getDialogId() : null;
        DraftManager.getInstance().release(dialogId);
        if (aitHelper != null) {
            aitHelper.release();
        }

        if (hashTagHelper != null) {
            hashTagHelper.release();
        }
    }

    @Override
    public void onStop() {
        String dialogId = chatConfig != null ? chatConfig.getDialogId() : null;
        // Syncs only if the text changed or a mention was inserted since the flag was last set
        // false.
        if (synAit) {
            // 离开聊天窗数据同步
            DraftManager.getInstance().sync(dialogId);
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onDismiss() {

    }

    /**
     * Must run after construction with chatConfig set, since the session type is read without a
     * null check. Each call adds another pair of text watchers and replaces the key listener and
     * both helpers.
     */
    public void initHelpers() {
        aitHelper = new AitHelper(editText);
        aitHelper.setCallback(new AitHelper.Callback() {
            @Override
            public int getPanelHeight() {
                return (delegate != null) ? delegate.getPanelHeight() : 0;
            }

            @Override
            public void collapseInput() {
                collapse();
            }

            @Override
            public void showPanel(ViewGroup container) {
                if (delegate != null) {
                    delegate.showAitPanel(container, true);
                }
            }

            @Override
            public int getItemLayoutId() {
                return R.layout.item_ait;
            }
        });
        // The team flag is true only for SessionTypeEnum.Team sessions.
        aitHelper.setSessionInfo(chatConfig.getSession_type() == SessionTypeEnum.Team, chatConfig.getSession_id());

        // Notifies the delegate after every edit, including programmatic ones from setText and
        // insertText.
        final TextWatcher aitInputWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (delegate != null) {
                    delegate.onInputChanged();
                }
            }
        };
        editText.addTextChangedListener(aitInputWatcher);

        DraftManager draftManager = DraftManager.getInstance();
        DraftManager.DraftCallback draftCallback = new DraftManager.DraftCallback() {
            @Override
            public void setDraftText(CharSequence draftMessage) {
                if (editText != null) {
                    editText.setText(draftMessage);
                }
            }

            @Override
            public ChatContext getChatContext() {
                // Yields a draft only when a delegate exists and reports one; otherwise null.
                return (delegate != null) ? (delegate.hasDraft() ? delegate.getDraft() : null) : null;
            }

            @Override
            public ChatConfig getChatConfig() {
                return chatConfig;
            }

            @Override
            public CharSequence getInputText() {
                return editText != null ? editText.getText() : null;
            }
        };
        // Registers this view's callback on the process-wide DraftManager instance, which then
        // restores text through setDraftText.
        draftManager.setCallback(draftCallback);

        if (aitHelper != null) {
            aitHelper.setEnabled(true);
        }

        // Any edit marks the input as changed for onStop. An edit that leaves the field non-empty
        // also calls setTyping(false) on the delegate; an edit that empties it makes no setTyping
        // call.
        TextWatcher chatTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                synAit = true;
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String editContent = editable == null ? null : editable.toString();
                if (TextUtils.isEmpty(editContent)) {
                    return;
                }

                if (delegate != null) {
                    delegate.setTyping(false);
                }
            }
        };
        editText.addTextChangedListener(chatTextWatcher);

        // Handles only delete key-down events. The mention helper is tried first, then the hashtag
        // helper, then a span-aware deletion length. Returning true consumes the key, so the
        // default single-character delete does not also run.
        editText.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    Logger.d("back", "onKey");
                    if (aitHelper != null && aitHelper.handleDelete()) {
                        return true;
                    }
                    if (hashTagHelper != null && hashTagHelper.handleDelete()) {
                        return true;
                    }
                    if (editText == null) {
                        return true;
                    }
                    int start = editText.getSelectionStart();
                    int end = editText.getSelectionEnd();
                    Editable editable = editText.getText();
                    if (start < 0 || end < 0) {
                        return true;
                    }

                    // 规整选区：start 取较大值，end 取较小值
                    int tmpStart = Math.max(start, end);
                    end = Math.min(start, end);
                    start = tmpStart;
                    // The registry decides how many characters before the larger selection end
                    // form one deletable unit; zero means no special unit there.
                    final int length = ViewEventRegistry.getDeleteLength(editable, start);
                    if (length > 0) {
                        int deleteIndex = -1;
                        // Caret case: a caret at 10 with length 3 deletes [7, 10); a result below
                        // 0 is clamped to 0.
                        if (end == start) {
                            int tmp = end - length;
                            deleteIndex = tmp >= 0 ? tmp : 0;
                        } else {
                            // Selection case: with start 12, end 5 and length 3, the index 9 is at
                            // least 5, so it becomes 5 and the whole selection [5, 12) is deleted.
                            // With length 10 the index is 2, and [2, 12) is deleted, reaching past
                            // the selection.
                            int tmp = start - length;
                            deleteIndex = tmp >= 0 ? tmp : 0;

                            if (deleteIndex >= end) {
                                deleteIndex = end;
                            }
                        }

                        if (deleteIndex == -1 || start == -1) {
                            return true;
                        }
                        editable.delete(deleteIndex, start);
                        return true;
                    }

                    // With no special unit, the key is left to the field's default delete.
                    return false;
                }

                return false;

            }
        });

        // Created last, so the key listener above sees it through the field at event time. init
        // runs before setEnabled.
        hashTagHelper = new HashTagHelper(editText);
        hashTagHelper.setCallback(new HashTagHelper.Callback() {
            @Override
            public int getPanelHeight() {
                return (delegate != null) ? delegate.getPanelHeight() : 0;
            }

            @Override
            public void collapseInput() {
                collapse();
            }

            @Override
            public void showPanel(ViewGroup container) {
                if (delegate != null) {
                    delegate.showHashTagPanel(container, true);
                }
            }
        });
        hashTagHelper.init();
        hashTagHelper.setEnabled(true);
    }

    public void requestEditFocus() {
        if (editText != null) {
            editText.requestFocus();
        }
    }

    /**
     * Focus is requested first so the soft input attaches to this field. A missing context or
     * field makes this a silent no-op.
     */
    public void showKeyboard() {
        Context context = getContext();
        if (inputMethodManager == null) {
            if (context == null) {
                return;
            }

            inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        }

        if (editText == null) {
            return;
        }
        editText.requestFocus();
        inputMethodManager.showSoftInput(editText, 0);
    }

    public CharSequence getCurrentCharSequence() {
        return editText.getText();
    }

    /**
     * Null is ignored. Any other content replaces the text with the caret at its end; only
     * non-empty content also raises the keyboard, so an empty string just clears the field.
     */
    public void setContent(CharSequence content) {
        if (content == null) {
            return;
        }

        if (editText != null) {
            CharSequence text = content;
            editText.setText(text);
            editText.setSelection(text.length());
        }

        if (!TextUtils.isEmpty(content)) {
            showKeyboard();
        }
    }

    public void setDelegate(InputDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Implemented by the host. It supplies the height budget and the helpers' panel height,
     * receives input and typing notices, and hosts the mention and hashtag panels.
     */
    public interface InputDelegate {
        void setTyping(boolean typing);

        void onInputChanged();

        int getAvailableHeight();

        int getReserveHeight();

        int getOffsetHeight();

        void showAitPanel(ViewGroup container, boolean inputChanged);

        void showHashTagPanel(ViewGroup container, boolean inputChanged);

        boolean hasDraft();

        ChatContext getDraft();

        int getPanelHeight();
    }

    public void setSynAit(boolean synAit) {
        this.synAit = synAit;
    }

    /**
     * Empty text is ignored. The "/DEL" marker sends a delete key down (0) and up (1) event pair
     * through the field, so the key listener's span-aware deletion applies. Any other text
     * replaces the current selection, and negative selection bounds are clamped to 0, which
     * inserts at the start.
     */
    public void insertText(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }

        if (text.equals("/DEL")) {
            editText.dispatchKeyEvent(new KeyEvent(0, KeyEvent.KEYCODE_DEL));
            editText.dispatchKeyEvent(new KeyEvent(1, KeyEvent.KEYCODE_DEL));
        } else {
            Editable editable = editText.getText();

            if (editable == null) {
                return;
            }
            int start = editText.getSelectionStart();
            int end = editText.getSelectionEnd();

            start = (start < 0 ? 0 : start);
            end = end < 0 ? 0 : end;
            editable.replace(start, end, text);
        }
    }

    /**
     * Marks the input as changed only when the mention helper exists, that is after initHelpers.
     */
    public void insertAitMention(String uid, int count) {
        if (aitHelper != null) {
            aitHelper.insertAit(uid, count);
            synAit = true;
        }
    }
}
