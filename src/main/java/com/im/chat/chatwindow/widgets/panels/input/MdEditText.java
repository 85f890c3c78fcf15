/*
 * Markdown-aware message input that adds formatting and spoiler actions to the text selection
 * menu, inserts custom emoji as spans, and draws spoiler effects over hidden text. Selection-menu
 * items toggle spans through MarkdownSpanUtils. After any change that can add or remove spoilers,
 * the spoiler effects are collected again. SpoilerHelper keeps the drawn effects, the reveal state
 * and the pending hide timer. Touches, text changes, selection changes and setText calls all pass
 * through it. Drawing runs in a fixed order. The text is drawn once with spoiler areas clipped
 * out, then once clipped to the spoiler reveal shape, and then the spoiler effects are painted on
 * top.
 */
package com.im.chat.chatwindow.widgets.panels.input;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Region;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zenlenix.utils.LogUtils;
import com.im.R;
import com.im.chat.chatwindow.helper.input.markdown.MarkdownSpanUtils;
import com.im.chat.chatwindow.helper.input.markdown.ui.CreateLinkDialog;
import com.im.chat.chatwindow.widgets.panels.input.draganddrop.DragPasteListener;
import com.im.chat.emot.widget.emoji.Emoji;
import com.im.chat.emot.widget.emoji.EmojiSpan;
import com.im.common.spoilers.Spoiler;
import com.im.common.spoilers.SpoilerSpan;
import com.im.common.spoilers.SpoilerTouchHandler;
import com.im.common.spoilers.SpoilerUtils;
import com.im.main.CurrentUser;
import com.lorrotor.utilities.BaseAndroidUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class MdEditText extends TextWatcherEditText {

  /**
   * Cap on EmojiSpans across the whole text. Once it is reached, emoji are still inserted, but
   * only as plain characters without a span.
   */
  private static final int MAX_EMOJI_SPANS = 100;

  private SpoilerHelper spoilerHelper;
  private AnimatedEmojiHelper animatedEmojiHelper;
  private CreateLinkDialog linkDialog;

  public MdEditText(Context context) {
    super(context);
    init();
  }

  public MdEditText(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public MdEditText(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  /**
   * Passes the current user id along with the range. Spoiler effects are then rebuilt, because
   * clearing can remove spoiler spans.
   */
  private void clearFormatting(int start, int end) {
    MarkdownSpanUtils.replaceFormattingInRange(getEditableText(), start, end, CurrentUser.getUserId());
    getSpoilerHelper().updateSpans();
  }

  /**
   * Start and end are read once, before the switch, so the link callback later uses the selection
   * as it was when the item was tapped. Every handled item returns true, even when no dialog is
   * shown.
   */
  private boolean handleActionItem(ActionMode actionMode, MenuItem menuItem) {
    final int start = getSelectionStart();
    final int end = getSelectionEnd();

    switch (menuItem.getItemId()) {
      case R.id.markd_strikethrough:
        applyStyle(3, start, end);
        return true;
      case R.id.markd_bold:
        applyStyle(1, start, end);
        return true;
      case R.id.markd_italic:
        applyStyle(2, start, end);
        return true;
      case R.id.markd_underline:
        applyStyle(5, start, end);
        return true;
      case R.id.spoiler_effect:
        toggleSpoiler(start, end);
        return true;
      case R.id.markd_link:
        // An empty selection shows no dialog. Any exception, such as from substring with bad
        // bounds, is logged and the item still counts as handled.
        try {
          String textSelected = getText().toString().substring(start, end);
          if (!TextUtils.isEmpty(textSelected)) {
            linkDialog = new CreateLinkDialog(getContext(), textSelected, new CreateLinkDialog.LinkListener() {
              @Override
              public void onLinkCreated(String link) {
                if (!TextUtils.isEmpty(link)) insertLink(link, start, end);
                actionMode.finish();
              }
            });
            linkDialog.show();
          }
        } catch (Exception ex) {
          LogUtils.logException(ex);
        }
        return true;
      case R.id.markd_monospace:
        applyStyle(4, start, end);
        return true;
      case R.id.markd_clear:
        // The action mode is finished before the clear, so the selection menu closes first.
        actionMode.finish();
        clearFormatting(start, end);
        return true;
      default:
        return false;
    }
  }

  private void applyStyle(int type, int start, int end) {
    // A cursor with no selection, such as start 3 and end 3, does nothing.
    if (start < 0 || end <= 0 || start >= end) return;
    applyStyleSpan(getEditableText(), type, start, end);
  }

  private void toggleSpoiler(int start, int end) {
    final Editable editable = getEditableText();
    // Toggles the spoiler: if any spoiler exists in the range it is cleared, otherwise one span is
    // set over the whole range. The effects are then recollected so the drawing matches the spans.
    if (editable != null && !TextUtils.isEmpty(editable) && end > start) {
      if (MarkdownSpanUtils.hasSpoilerInRange(editable, start, end)) {
        MarkdownSpanUtils.clearSpoilersInRange(editable, start, end);
      } else {
        MarkdownSpanUtils.setSpoilerSpan(editable, start, end);
      }
      getSpoilerHelper().updateSpans();
    }
  }

  private void insertLink(String link, int start, int end) {
    MarkdownSpanUtils.setLinkSpan(getEditableText(), link, start, end, CurrentUser.getUserId());
  }

  private void setupActionMode() {
    // From API 23 the Callback2 variant is used, which also reports the content rect for the
    // floating toolbar. Both variants inflate the same menu into the default one, and both leave
    // it unchanged on prepare by returning false.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      setCustomSelectionActionModeCallback(new ActionMode.Callback2() {
        @Override
        public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
          actionMode.getMenuInflater().inflate(R.menu.mdeditview_menu, menu);
          return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
          return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
          return handleActionItem(actionMode, menuItem);
        }

        @Override
        public void onDestroyActionMode(ActionMode actionMode) {
        }

        @Override
        public void onGetContentRect(ActionMode mode, View view, Rect outRect) {
          super.onGetContentRect(mode, view, outRect);
        }
      });
    } else {
      setCustomSelectionActionModeCallback(new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
          actionMode.getMenuInflater().inflate(R.menu.mdeditview_menu, menu);
          return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
          return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
          return handleActionItem(actionMode, menuItem);
        }

        @Override
        public void onDestroyActionMode(ActionMode actionMode) {
        }
      });
    }
  }

  // type: 1 bold, 2 italic, 3 strikethrough, 4 monospace, 5 underline
  private void applyStyleSpan(Spannable spannable, int type, int start, int end) {
    // Each case toggles its style. If the range already has that formatting, the formatting is
    // cleared, otherwise a new span is added. Unknown type codes are ignored.
    if (spannable == null || TextUtils.isEmpty(spannable) || end <= start) return;
    switch (type) {
      case 1:
        if (MarkdownSpanUtils.hasFormattingInRange(spannable, type, start, end)) {
          MarkdownSpanUtils.clearFormattingInRange(spannable, start, end, type);
        } else {
          MarkdownSpanUtils.setBoldSpan(spannable, start, end);
        }
        break;
      case 2:
        if (MarkdownSpanUtils.hasFormattingInRange(spannable, type, start, end)) {
          MarkdownSpanUtils.clearFormattingInRange(spannable, start, end, type);
        } else {
          MarkdownSpanUtils.setItalicSpan(spannable, start, end);
        }
        break;
      case 4:
        if (MarkdownSpanUtils.hasFormattingInRange(spannable, type, start, end)) {
          MarkdownSpanUtils.clearFormattingInRange(spannable, start, end, type);
        } else {
          MarkdownSpanUtils.setMonospaceSpan(spannable, start, end);
        }
        break;
      case 3:
        if (MarkdownSpanUtils.hasFormattingInRange(spannable, type, start, end)) {
          MarkdownSpanUtils.clearFormattingInRange(spannable, start, end, type);
        } else {
          MarkdownSpanUtils.setStrikethroughSpan(spannable, start, end);
        }
        break;
      case 5:
        if (MarkdownSpanUtils.hasFormattingInRange(spannable, type, start, end)) {
          MarkdownSpanUtils.clearFormattingInRange(spannable, start, end, type);
        } else {
          MarkdownSpanUtils.setUnderlineSpan(spannable, start, end);
        }
        break;
    }
  }

  /**
   * Created lazily with double-checked locking. The field has no initializer, so a helper created
   * during the superclass constructor is not overwritten when this class's fields are initialized.
   */
  private AnimatedEmojiHelper getAnimatedEmojiHelper() {
    if (animatedEmojiHelper == null) {
      synchronized (this) {
        if (animatedEmojiHelper == null) {
          animatedEmojiHelper = new AnimatedEmojiHelper();
        }
      }
    }
    return animatedEmojiHelper;
  }

  /**
   * Lazy for the same reason: text and layout callbacks can reach this getter before the
   * constructor body runs.
   */
  private SpoilerHelper getSpoilerHelper() {
    if (spoilerHelper == null) {
      synchronized (this) {
        if (spoilerHelper == null) {
          spoilerHelper = new SpoilerHelper(this);
        }
      }
    }
    return spoilerHelper;
  }

  public void setupDragAndDrop() {
    // The context must be an Activity, or the cast throws. Drops are forwarded only when the
    // superclass actionListener is set.
    DragPasteListener dragAndDrop = new DragPasteListener((Activity) getContext(), new DragPasteListener.DropCallback() {
      @Override
      public void onDrop(ClipboardHelper.ClipResult clipResult) {
        if (actionListener != null) actionListener.onAction(clipResult);
      }
    });
    setOnDragListener(dragAndDrop);
  }

  protected void init() {
    // OR keeps the input type flags that are already set and adds sentence capitalization.
    setInputType(getInputType() | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
    setupActionMode();
  }

  public void insertEmoji(Emoji emoji, long documentId, int type, String defaultEmoji) {
    // A documentId of zero or below is a no-op.
    if (documentId <= 0) {
      return;
    }

    Editable editable = getText();
    if (editable == null) {
      return;
    }

    // falls back to the grinning face emoji
    SpannableString emojiString = new SpannableString(!TextUtils.isEmpty(defaultEmoji) ? defaultEmoji : "\uD83D\uDE00");
    // getSelectionEnd returns -1 when there is no selection, so the value is clamped to insert at
    // the start.
    int start = Math.max(getSelectionEnd(), 0);

    // Counts the EmojiSpans in the whole text. At 100 or more, the fallback string is inserted
    // without a span.
    EmojiSpan[] spans = editable.getSpans(0, editable.length(), EmojiSpan.class);
    if (spans == null || spans.length < MAX_EMOJI_SPANS) {
      EmojiSpan span;
      if (emoji != null) {
        span = new EmojiSpan((int) CurrentUser.getUserId(), emoji, getPaint().getFontMetricsInt());
      } else {
        span = new EmojiSpan((int) CurrentUser.getUserId(), documentId, type, defaultEmoji, getPaint().getFontMetricsInt());
      }
      span.cache = com.im.chat.emot.widget.emoji.EmojiManager.getCache();
      emojiString.setSpan(span, 0, emojiString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    // Sets the text again after inserting and puts the cursor after the emoji. For example, with
    // the selection end at 4 and a two-char emoji, the cursor lands at 6.
    editable = editable.insert(start, emojiString);
    setText(editable);
    setSelection(start + emojiString.length(), start + emojiString.length());
  }

  public void replaceWithEmoji(Emoji emoji, long documentId, int type, String defaultEmoji, int start, int end) {
    if (documentId <= 0) {
      return;
    }
    Editable editable = getText();
    if (editable == null) {
      return;
    }

    // Replaces only when the text at start..end is exactly defaultEmoji, so a range that has
    // shifted since it was found is left alone.
    if (end > editable.length() || !TextUtils.equals(defaultEmoji, editable.subSequence(start, end))) return;
    SpannableString emojiString = new SpannableString(defaultEmoji);

    EmojiSpan[] spans = editable.getSpans(0, editable.length(), EmojiSpan.class);
    // When the span cap is reached, nothing is replaced at all, unlike insertEmoji.
    if (spans == null || spans.length < MAX_EMOJI_SPANS) {
      EmojiSpan span;
      if (emoji != null) {
        span = new EmojiSpan((int) CurrentUser.getUserId(), emoji, getPaint().getFontMetricsInt());
      } else {
        span = new EmojiSpan((int) CurrentUser.getUserId(), documentId, type, defaultEmoji, getPaint().getFontMetricsInt());
      }
      span.cache = com.im.chat.emot.widget.emoji.EmojiManager.getCache();
      emojiString.setSpan(span, 0, emojiString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      // The replace runs between the superclass muteAll and unmuteAll calls.
      muteAll();
      editable.replace(start, end, emojiString);
      unmuteAll();
    }
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    // The spoiler handler sees every event first.
    boolean result = getSpoilerHelper().handleTouch(ev);
    if (result) {
      // When the spoiler handler has consumed an ACTION_UP, a synthetic ACTION_CANCEL is sent to
      // the text view first. This ends its own gesture before the real up event is also passed on.
      if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
        MotionEvent cancelEv = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0);
        super.dispatchTouchEvent(cancelEv);
        cancelEv.recycle();
      }
    }
    return super.dispatchTouchEvent(ev) || result;
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    getAnimatedEmojiHelper().updateLayout(false);
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // Dismissing here keeps the link dialog from outliving the window the view was attached to.
    if (linkDialog != null && linkDialog.isShowing()) {
      linkDialog.dismiss();
      linkDialog = null;
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // First pass: the spoiler rectangles are clipped out, so hidden text is drawn only outside
    // them. Animated emoji get the spoiler list so they can leave covered areas alone.
    canvas.save();
    getSpoilerHelper().clipOutSpoilers(canvas);
    getAnimatedEmojiHelper().updateLayout(false);
    super.onDraw(canvas);
    getAnimatedEmojiHelper().draw(canvas, getSpoilerHelper().spoilers);
    canvas.restore();

    canvas.save();
    // Second pass: the text is drawn again, this time only inside the spoiler areas intersected
    // with the reveal shape. This relies on the clipPath built in the first pass of the same
    // frame.
    getSpoilerHelper().clipToSpoilers(canvas);
    super.onDraw(canvas);
    canvas.restore();

    // The spoiler effects are drawn last, on top of both text passes.
    getSpoilerHelper().drawSpoilers(canvas);
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    getAnimatedEmojiHelper().updateLayout(false);
  }

  @Override
  protected void onSelectionChanged(int selStart, int selEnd) {
    super.onSelectionChanged(selStart, selEnd);
    getSpoilerHelper().handleSelectionChanged(selStart, selEnd);
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    // A new size can change line wrapping and so the spoiler bounds, so the spans and effects are
    // rebuilt.
    getSpoilerHelper().updateSpans();
  }

  @Override
  protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
    super.onTextChanged(text, start, lengthBefore, lengthAfter);
    getSpoilerHelper().handleTextChanged(text, start, lengthBefore, lengthAfter);
    // Forced, because an edit can change emoji spans without changing the layout object or the
    // length.
    getAnimatedEmojiHelper().updateLayout(true);
  }

  @Override
  public void setText(CharSequence text, TextView.BufferType type) {
    super.setText(text, type);
    getSpoilerHelper().onSetText(text, type);
  }

  /**
   * Holds the animated-emoji handle for the current layout and rebuilds it only when the layout
   * changes.
   */
  private class AnimatedEmojiHelper {
    private EmojiSpan.AnimatedEmojiHandle emojiCache;
    private Layout lastLayout = null;
    private int lastLength;

    public void draw(Canvas canvas, List<Spoiler> spoilerList) {
      if (emojiCache != null) {
        canvas.save();
        // Moves into text coordinates and draws only emoji between 6dp above the scroll offset and
        // the bottom of the visible extent.
        canvas.translate(getPaddingStart(), getExtendedPaddingTop());
        EmojiSpan.drawEmojis(canvas, getLayout(), emojiCache, 0, spoilerList, computeVerticalScrollOffset() - BaseAndroidUtilities.dp(6), computeVerticalScrollOffset() + computeVerticalScrollExtent(), 0, 1);
        canvas.restore();
      }
    }

    public void updateLayout(boolean force) {
      Layout layout = getLayout();
      int length = (layout != null && layout.getText() != null) ? layout.getText().length() : 0;
      // The handle is rebuilt when forced, when the Layout instance is replaced, or when the text
      // length differs. For example, typing one char changes the length from 10 to 11 and triggers
      // a rebuild.
      if (force || lastLayout != layout || lastLength != length) {
        emojiCache = EmojiSpan.updateHandle(com.im.chat.emot.widget.emoji.EmojiManager.getCache(), MdEditText.this, emojiCache, layout);
        lastLayout = layout;
        lastLength = length;
      }
    }
  }

  /**
   * State of the spoiler effects. spoilers is the live list shared with the touch handler and the
   * drawing code. revealing marks spans shown as revealed, and scheduled marks a pending
   * hideRunnable. updating is set while updateState re-sets the text, so the callbacks caused by
   * that call are ignored.
   */
  private class SpoilerHelper {
    private final TextView textView;
    private final SpoilerTouchHandler touchHandler;
    private final Runnable hideRunnable;

    private final List<Spoiler> spoilers = new ArrayList<>();
    private final Stack<Spoiler> revealedSpoilers = new Stack<>();
    private final Path clipPath = new Path();
    private final Rect clipBounds = new Rect();

    private float touchX, touchY;
    private boolean scheduled, revealing, updating;
    private int selectionStart, selectionEnd;

    private Paint spoilerPaint;

    public SpoilerHelper(TextView textView) {
      this.textView = textView;
      hideRunnable = () -> startHideAnimation();
      // The touch handler gets the same spoilers list, so it always hit-tests the effects that are
      // currently drawn.
      touchHandler = new SpoilerTouchHandler(textView, spoilers, (spoiler, x, y) -> onSpoilerTouched(spoiler, x, y));
    }

    private void checkSelectionSpoilers() {
      CharSequence text = getLayout() != null ? getLayout().getText() : null;
      boolean spoilerInSelection = false;

      if (text instanceof Spannable) {
        Spannable spannable = (Spannable) text;
        SpoilerSpan[] spans = spannable.getSpans(0, spannable.length(), SpoilerSpan.class);

        for (SpoilerSpan span : spans) {
          int start = spannable.getSpanStart(span);
          int end = spannable.getSpanEnd(span);

          // Overlap means a span lies strictly inside the selection, or a selection end lies
          // strictly inside a span. With a span 5..10, a cursor at 7 counts as overlap and cancels
          // the pending hide. A cursor at 5 does not count.
          if ((start > selectionStart && end < selectionEnd) ||
              (selectionStart > start && selectionStart < end) ||
              (selectionEnd > start && selectionEnd < end)) {
            MdEditText.this.removeCallbacks(hideRunnable);
            scheduled = false;
            spoilerInSelection = true;
            break;
          }
        }
      }

      // While revealed with no selection on a spoiler, the hide is scheduled once. The delay comes
      // from SpoilerUtils for the current text.
      if (revealing && !spoilerInSelection && !scheduled) {
        scheduled = true;
        MdEditText.this.postDelayed(hideRunnable, SpoilerUtils.getSpoilerDuration(new SpannableString(MdEditText.this.getText())));
      }
    }

    /**
     * The old spoilers are moved into revealedSpoilers and then passed to collectSpoilers. While
     * revealing, the list stays empty, so nothing is clipped out or drawn over the text.
     */
    private void collectSpoilers() {
      if (spoilers == null) return;

      revealedSpoilers.addAll(spoilers);
      spoilers.clear();

      if (revealing) {
        MdEditText.this.invalidate();
        return;
      }

      Layout layout = getLayout();
      if (layout != null && layout.getText() instanceof Spannable) {
        Spoiler.collectSpoilers(textView, layout, revealedSpoilers, spoilers);
      }
      MdEditText.this.invalidate();
    }

    private void restoreSelection() {
      MdEditText.this.setSelection(selectionEnd);
    }

    private void refreshSpoilers() {
      updateState(false, true);
    }

    private void postRefresh() {
      MdEditText.this.post(() -> refreshSpoilers());
    }

    /**
     * Re-collects the spoilers while hidden and runs their animation from the last touch point.
     * When the first spoiler finishes, a refresh is posted that resets the spans through
     * updateState(false, true).
     */
    private void startHideAnimation() {
      scheduled = false;
      revealing = false;
      collectSpoilers();

      if (spoilers.isEmpty()) return;

      spoilers.get(0).setOnFinished(() -> postRefresh());

      // The radius is the view diagonal, so the circle covers the whole view from any point. For
      // example, a 300 by 400 view gives 500.
      float radius = (float) Math.sqrt(Math.pow(MdEditText.this.getWidth(), 2) + Math.pow(MdEditText.this.getHeight(), 2));
      for (Spoiler spoiler : spoilers) {
        spoiler.start(touchX, touchY, radius, true);
      }
    }

    private void collectAndCheck() {
      collectSpoilers();
      checkSelectionSpoilers();
    }

    private void postCollectAndCheck() {
      MdEditText.this.post(() -> collectAndCheck());
    }

    private void onSpoilerTouched(Spoiler touchedSpoiler, float x, float y) {
      // Touches during a reveal are ignored, so a running reveal is never restarted.
      if (revealing) return;

      touchX = x;
      touchY = y;
      scheduled = false;
      MdEditText.this.removeCallbacks(hideRunnable);
      // Marks the spans revealed and re-sets the text without collecting again. The current
      // spoilers therefore stay in the list and can run their reveal animation.
      updateState(true, false);

      // Only the touched spoiler reports completion. After that the list is emptied, because
      // revealing is true, and a hide is scheduled unless the selection is on a spoiler.
      touchedSpoiler.setOnFinished(() -> postCollectAndCheck());

      float radius = (float) Math.sqrt(Math.pow(MdEditText.this.getWidth(), 2) + Math.pow(MdEditText.this.getHeight(), 2));
      for (Spoiler spoiler : spoilers) {
        spoiler.revealAt(x, y, radius);
      }
    }

    public void handleSelectionChanged(int selStart, int selEnd) {
      // Skips the selection set by updateState, so restoring the selection there does not
      // reschedule the hide.
      if (updating) return;
      selectionStart = selStart;
      selectionEnd = selEnd;
      checkSelectionSpoilers();
    }

    public void onSetText(CharSequence text, BufferType type) {
      // Outside updateState, setText drops the reveal state and the stored previous effects.
      if (!updating) {
        revealing = false;
        if (revealedSpoilers != null) {
          revealedSpoilers.clear();
        }
      }
    }

    public void handleTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
      if (updating) return;

      updateSpans();
      Layout layout = getLayout();

      if (text instanceof Spannable && layout != null) {
        // The check point is the edit offset's x position at the vertical middle of its line. An
        // edit inside a hidden spoiler reveals it as if it had been touched there.
        int line = layout.getLineForOffset(start);
        int touchedX = (int) layout.getPrimaryHorizontal(start);
        int touchedY = (int) ((layout.getLineTop(line) + layout.getLineBottom(line)) / 2.0f);

        for (Spoiler spoiler : spoilers) {
          if (spoiler.getBounds().contains(touchedX, touchedY)) {
            // The stored selection is shifted by the length change. For example, typing one char
            // (before 0, after 1) moves it by +1.
            selectionStart += (lengthAfter - lengthBefore);
            selectionEnd += (lengthAfter - lengthBefore);

            int oldStart = selectionStart;
            // If the stored start is before the edit, both ends move forward by the gap. For
            // example, start 3 with an edit at 5 gives start 5 and end +2. The cursor is then
            // reset to the end after the current event.
            if (selectionStart < start) {
              selectionStart = start;
              selectionEnd += (start - oldStart);
              MdEditText.this.post(() -> restoreSelection());
            }

            onSpoilerTouched(spoiler, touchedX, touchedY);
            break;
          }
        }
      }
    }

    public void updateSpans() {
      Editable editable = MdEditText.this.getText();
      if (editable != null) {
        for (SpoilerSpan span : editable.getSpans(0, editable.length(), SpoilerSpan.class)) {
          // Every spoiler span gets the current revealing flag before the effects are rebuilt.
          span.setSpoiler(revealing);
        }
      }
      collectSpoilers();
    }

    public void drawSpoilers(Canvas canvas) {
      // The band is the padded visible area in scrolled coordinates. Only spoilers that overlap it
      // vertically are drawn.
      clipBounds.set(
          0,
          MdEditText.this.getScrollY() + MdEditText.this.getPaddingTop(),
          MdEditText.this.getWidth(),
          MdEditText.this.getScrollY() + MdEditText.this.getPaddingTop() + MdEditText.this.getHeight() - MdEditText.this.getPaddingBottom()
      );

      canvas.save();
      canvas.clipRect(clipBounds);
      canvas.translate(MdEditText.this.getPaddingLeft(), MdEditText.this.getPaddingTop());

      for (Spoiler spoiler : spoilers) {
        Rect bounds = spoiler.getBounds();
        if ((clipBounds.top <= bounds.bottom && clipBounds.bottom >= bounds.top) ||
            (bounds.top <= clipBounds.bottom && bounds.bottom >= clipBounds.top)) {
          // Spoilers take the current text paint color, so the effect follows text color changes.
          spoiler.setColor(MdEditText.this.getPaint().getColor());
          spoiler.draw(canvas);
        }
      }
      canvas.restore();
    }

    public void clipOutSpoilers(Canvas canvas) {
      // The path is rewound on each draw and rebuilt from the spoiler bounds, offset by padding.
      // clipToSpoilers reuses it later in the same frame.
      clipPath.rewind();

      for (Spoiler spoiler : spoilers) {
        Rect bounds = spoiler.getBounds();
        clipPath.addRect(
            bounds.left + MdEditText.this.getPaddingLeft(),
            bounds.top + MdEditText.this.getPaddingTop(),
            bounds.right + MdEditText.this.getPaddingLeft(),
            bounds.bottom + MdEditText.this.getPaddingTop(),
            Path.Direction.CW
        );
      }

      canvas.clipPath(clipPath, Region.Op.DIFFERENCE);
    }

    public void clipToSpoilers(Canvas canvas) {
      // Clips to the spoiler rectangles first, then intersects that with the first spoiler's clip
      // path. With no spoilers the path stays empty, so the second text pass draws nothing.
      canvas.clipPath(clipPath);
      clipPath.rewind();

      if (!spoilers.isEmpty()) {
        spoilers.get(0).addClipPath(clipPath);
      }
      canvas.clipPath(clipPath);
    }

    public boolean handleTouch(MotionEvent event) {
      return touchHandler.onTouchEvent(event);
    }

    /**
     * Applies the reveal flag to all spoiler spans and re-sets the same editable so the text is
     * laid out again. The stored selection is then restored.
     */
    public void updateState(boolean isRevealing, boolean shouldCollectSpoilers) {
      revealing = isRevealing;

      Editable editable = MdEditText.this.getText();
      if (editable != null) {
        for (SpoilerSpan span : editable.getSpans(0, editable.length(), SpoilerSpan.class)) {
          span.setSpoiler(isRevealing);
        }
      }

      // While this flag is set, the text and selection callbacks return early, so this self-caused
      // change is not treated as user input.
      updating = true;
      MdEditText.this.setText(editable, BufferType.EDITABLE);
      MdEditText.this.setSelection(selectionStart, selectionEnd);
      updating = false;

      if (shouldCollectSpoilers) {
        collectSpoilers();
      }
    }
  }
}
