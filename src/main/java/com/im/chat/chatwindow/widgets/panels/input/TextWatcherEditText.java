/*
 * An emoji-aware edit text that records where each edit happens and how many characters it removes
 * and adds, lets its text watchers be muted without removing them, and handles paste, copy and cut
 * itself. Every watcher added after construction is wrapped in a GuardedWatcher held in
 * watcherWrappers, so mute and unmute only flip a flag on the wrapper. The internal watcher
 * registered in setup stores the edit start and the delete and add counts in beforeTextChanged, or
 * a forced cursor value while setCursorOverride has one enabled. Paste reads the clipboard,
 * splices in text carrying markdown spans and any entities from the clip's HTML, then moves the
 * cursor to the end. Emoji updates re-set the text with every watcher muted.
 */
package com.im.chat.chatwindow.widgets.panels.input;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatEditText;

import com.zenlenix.BaseApplication;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.ToastUtils;
import com.zenlenix.utils.ScreenUtil;
import com.zenlenix.utils.GsonUtils;
import com.google.common.reflect.TypeToken;
import com.im.R;
import com.im.chat.chatwindow.helper.input.ait.AitHelper;
import com.im.chat.chatwindow.helper.input.markdown.MarkdownSpanUtils;
import com.im.chat.emot.emoji.EmojiUtils2;
import com.im.chat.emot.emoji.EmojiUpdateListener;
import com.im.common.util.ViewUtils;
import com.im.common.util.ScreenUtils;
import com.im.main.CurrentUser;
import com.im.model.message.ImContentData;
import com.lorrotor.utilities.Utilities;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TextWatcherEditText extends AppCompatEditText implements EmojiUpdateListener {
   /**
    * Receives the clipboard result when a paste yields type 2 or 3 instead of text.
    */
   public interface ActionListener {
      void onAction(ClipboardHelper.ClipResult result);
   }

   // Turns a single-character backward delete into DEL key events.
   private class DeleteConnection extends InputConnectionWrapper {
      public DeleteConnection(InputConnection target, boolean mutable) {
         super(target, mutable);
      }

      /**
       * A delete of exactly one character before the cursor and none after becomes a DEL down and
       * DEL up pair. The call returns true only if both events are accepted, and the up event is
       * not sent when the down fails, because of the short-circuit &&. All other lengths pass
       * through unchanged.
       */
      @Override
      public boolean deleteSurroundingText(int beforeLength, int afterLength) {
         if (beforeLength == 1 && afterLength == 0) {
            return sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                    && sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
         }
         return super.deleteSurroundingText(beforeLength, afterLength);
      }

      @Override
      public boolean sendKeyEvent(KeyEvent event) {
         if (event.getAction() == KeyEvent.ACTION_DOWN) {
            event.getKeyCode();
         }

         return super.sendKeyEvent(event);
      }
   }

   // Forwards to the wrapped watcher unless muted.
   private class GuardedWatcher implements TextWatcher {
      private final TextWatcher watcher;
      /**
       * Starts false, so a newly wrapped watcher gets every callback until mute or muteAll sets
       * this flag.
       */
      private boolean muted;

      public GuardedWatcher(TextWatcher w) {
         watcher = w;
      }

      @Override
      public void afterTextChanged(Editable s) {
         if (watcher != null && !muted) {
            watcher.afterTextChanged(s);
         }
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
         if (watcher != null && !muted) {
            watcher.beforeTextChanged(s, start, count, after);
         }
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
         if (watcher != null && !muted) {
            watcher.onTextChanged(s, start, before, count);
         }
      }
   }

   private final String tag = TextWatcherEditText.class.getSimpleName();

   /**
    * Reported as cursorPos while forceCursor is true. setCursorOverride(false, -1) puts it back to
    * -1.
    */
   private int forcedCursor = -1;

   private final String label = null;

   /**
    * Snapshot of the latest edit, taken before it is applied. For example, replacing three
    * selected characters at index 5 with two typed ones gives cursorPos 5, delCount 3 and addCount
    * 2.
    */
   private int cursorPos;
   private int addCount;
   private int delCount;

   private CharSequence lastEditable;

   /**
    * The internal watcher. It is the key muteCurrent and unmuteCurrent use to find its wrapper.
    */
   private TextWatcher watcher;
   private boolean forceCursor;

   private final Handler mainHandler = new Handler(Looper.getMainLooper());

   protected ActionListener actionListener;

   private boolean guarded;

   private ImageView indicator;

   /**
    * Maps each caller's watcher to the wrapper actually registered with TextView. The caller's
    * object is the key, so adding the same watcher twice registers it once. Field initializers run
    * only after the superclass constructor returns, so this map is null during that constructor.
    */
   private final HashMap<TextWatcher, GuardedWatcher> watcherWrappers = new HashMap<>();

   public TextWatcherEditText(Context context) {
      super(context);
      setup(context);
   }

   private boolean pendingCheck;

   /**
    * Re-enables only the internal watcher. It does nothing if that watcher was never wrapped.
    */
   private void unmuteCurrent() {
      GuardedWatcher w = watcher != null && watcherWrappers != null ? watcherWrappers.get(watcher) : null;
      if (w == null) {
         return;
      }

      w.muted = false;
   }

   /**
    * Copies the view's current selection, converted to Android spans, through
    * ScreenUtils.copyTextWithEntities. Any exception is logged rather than thrown.
    */
   private void copySelection(int start, int end) {
      try {
         ClipboardManager clipboard = (ClipboardManager) BaseApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);

         ScreenUtils.copyTextWithEntities(MarkdownSpanUtils.convertToAndroidSpans(getText().subSequence(getSelectionStart(), getSelectionEnd()), true));
      } catch (Exception ex) {
         LogUtils.logException(ex);
      }
   }

   private void muteCurrent() {
      GuardedWatcher w = watcher != null && watcherWrappers != null ? watcherWrappers.get(watcher) : null;
      if (w == null) {
         return;
      }

      w.muted = true;
   }

   /**
    * A password transformation is left as it is so masking still applies; any other transformation
    * is wrapped for emoji. The internal watcher is added through the overridden
    * addTextChangedListener, and the map already exists by then, so it gets a wrapper.
    */
   private void setup(Context context) {
      TransformationMethod transformationMethod = getTransformationMethod();
      if (transformationMethod != null && !(transformationMethod instanceof PasswordTransformationMethod)) {
         setTransformationMethod(EmojiUtils2.wrapTransformationMethod(transformationMethod));
      }

      addWatcher();

      setEmojiCompatEnabled(false);
   }

   /**
    * Caches the parent's child at index 1. With no parent it returns early, so the next call tries
    * again. If that child is not an ImageView, the cast throws, the exception is logged, and
    * indicator stays null.
    */
   private void findIndicator() {
      if (indicator == null) {
         try {
            ViewGroup parent = (ViewGroup) getParent();
            if (parent == null) {
               return;
            }
            ImageView indicatorView = (ImageView) parent.getChildAt(1);
            if (indicatorView != null && indicatorView != indicator) {
               indicator = indicatorView;
            }
         } catch (Exception ex) {
            LogUtils.logException(ex);
         }
      }
   }

   private void addWatcher() {
      watcher = new TextWatcher() {
         @Override
         public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            LogUtils.debug(tag, "start" + start);
            LogUtils.debug(tag, "delete_count" + count);
            LogUtils.debug(tag, "add_count" + after);
            addCount = after;
            delCount = count;
            // While setCursorOverride(true, n) is in effect, every edit reports n as its cursor
            // position instead of its real start.
            if (forceCursor) {
               cursorPos = forcedCursor;
            } else {
               cursorPos = start;
            }
         }

         @Override
         public void onTextChanged(CharSequence s, int start, int before, int count) {

         }

         @Override
         public void afterTextChanged(Editable s) {
            // Keeps a reference to the live Editable, not a copy, so it always reflects the
            // current text.
            lastEditable = s;
         }
      };
      addTextChangedListener(watcher);
   }

   /**
    * With text, the indicator is shown and 30 dp of right padding is set; with no text, it is
    * hidden. Either way the padding on all four sides is replaced, which overrides any padding
    * from the layout.
    */
   private void updateIndicator() {
      findIndicator();

      if (indicator != null) {
         if (length() <= 0) {
            indicator.setVisibility(GONE);
            setPadding(0, 0, 0, 0);
         } else {
            indicator.setVisibility(VISIBLE);
            setPadding(0, 0, ScreenUtil.dpToPx(30.0F), 0);
         }
      }
   }

   @Override
   public void addTextChangedListener(TextWatcher watcher) {
      // Null watchers are ignored, and a watcher that already has a wrapper is not registered a
      // second time.
      if (watcher == null) {
         return;
      }
      if (watcherWrappers != null) {
         GuardedWatcher w = watcherWrappers.get(watcher);
         if (w == null) {
            watcherWrappers.put(watcher, new GuardedWatcher(watcher));
            super.addTextChangedListener(watcherWrappers.get(watcher));
         }
      } else {
         // This branch runs only during the superclass constructor, when the map is still null. A
         // watcher added then is registered unwrapped and cannot be muted later.
         super.addTextChangedListener(watcher);
      }
   }

   public int getAddCount() {
      return addCount;
   }

   public int getCursorPos() {
      return cursorPos;
   }

   public int getDelCount() {
      return delCount;
   }

   /**
    * Maximum total length after a paste. The -1 here means no limit; an override returning a
    * positive value makes paste enforce it.
    */
   protected int getPasteCount() {
      return -1;
   }

   /**
    * Only watchers that have a wrapper can be unmuted; any other watcher is ignored.
    */
   public void unmute(TextWatcher watcher) {
      if (watcher == null) {
         return;
      }

      GuardedWatcher w = watcherWrappers != null ? watcherWrappers.get(watcher) : null;
      if (w == null) {
         return;
      }
      w.muted = false;
   }

   public void unmuteAll() {
      Iterator<Map.Entry<TextWatcher, GuardedWatcher>> it = watcherWrappers != null && !watcherWrappers.isEmpty() ? watcherWrappers.entrySet().iterator() : null;
      if (it == null) {
         return;
      }

      while (it.hasNext()) {
         Map.Entry<TextWatcher, GuardedWatcher> entry = it.next();
         if (entry == null) {
            continue;
         }

         entry.getValue().muted = false;
      }
   }

   /**
    * The override holds the text length for the duration of setSelection and is then cleared to
    * -1, so any edit reported in between gives the end as its cursor.
    */
   public void moveCursorToEnd() {
      int len = getText().length();
      setCursorOverride(true, len);
      setSelection(len);
      setCursorOverride(false, -1);
   }

   public void mute(TextWatcher watcher) {
      if (watcher == null) {
         return;
      }

      GuardedWatcher w = watcherWrappers != null ? watcherWrappers.get(watcher) : null;
      if (w == null) {
         return;
      }
      w.muted = true;
   }

   public void muteAll() {
      Iterator<Map.Entry<TextWatcher, GuardedWatcher>> it = watcherWrappers != null && !watcherWrappers.isEmpty() ? watcherWrappers.entrySet().iterator() : null;
      if (it == null) {
         return;
      }

      while (it.hasNext()) {
         Map.Entry<TextWatcher, GuardedWatcher> entry = it.next();
         if (entry == null) {
            continue;
         }

         entry.getValue().muted = true;
      }
   }

   @Override
   protected void onAttachedToWindow() {
      // Registering on attach lets EmojiUtils2 call onUpdate2 while the view is shown. Detach
      // removes the registration again.
      EmojiUtils2.registerUpdateListener(this);
      super.onAttachedToWindow();
   }

   @Override
   public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
      InputConnection target = super.onCreateInputConnection(outAttrs);
      return target;
   }

   @Override
   protected void onDetachedFromWindow() {
      EmojiUtils2.unregisterUpdateListener(this);
      super.onDetachedFromWindow();
   }

   @Override
   protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
      super.onLayout(changed, left, top, right, bottom);
   }

   @Override
   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
   }

   @Override
   protected void onSelectionChanged(int selStart, int selEnd) {
      // AitHelper gets to adjust the selection before the superclass handles the change.
      AitHelper.fixSelection(this);
      super.onSelectionChanged(selStart, selEnd);
   }

   @Override
   public boolean onTextContextMenuItem(int id) {
      // The selection bounds are read before any handling, because a paste or cut replaces the
      // text and moves the cursor.
      final int min = getSelectionStart();
      final int max = getSelectionEnd();

      if (id == android.R.id.paste) {
         ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);

         List<ImContentData.InnerTextEntity> textEntityList = null;

         {
            ClipData clip = clipboard.getPrimaryClip();

            // Entities are only looked for when the clip holds exactly one item that declares an
            // HTML MIME type.
            if (clip != null && clip.getItemCount() == 1) {
               if (clip.getDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_HTML)) {
                  // The HTML item carries Base64-encoded JSON text entities.
                  try {
                     String htmlString = clip.getItemAt(0).getHtmlText();

                     // If the HTML is not valid Base64 or JSON, an exception is thrown here and
                     // logged. textEntityList then stays null, and the paste goes ahead without
                     // entities.
                     htmlString = new String(Base64.decode(htmlString, Base64.NO_WRAP), StandardCharsets.UTF_8);

                     Type type = new TypeToken<List<ImContentData.InnerTextEntity>>() {
                     }.getType();

                     textEntityList = (List<ImContentData.InnerTextEntity>) GsonUtils.fromJsonType(htmlString, type);
                  } catch (Exception ex) {
                     Utilities.e(ex);
                  }
               }
            }
         }

         // ClipboardHelper reads the clipboard again and decides the paste type. A null result
         // skips straight to moving the cursor to the end.
         ClipboardHelper.ClipResult clipResult = ClipboardHelper.getClipFromClipboard();

         if (clipResult != null) {
            // Type 1 is pasted as text; types 2 and 3 go to the action listener.
            switch (clipResult.type) {
               case 1:
                  CharSequence clipText = clipResult.text;
                  if (clipText != null && clipText.length() > 0) {
                     int pasteCount = getPasteCount();
                     int textLength = !TextUtils.isEmpty(getText()) ? getText().toString().length() : 0;
                     // The check is the current length plus the clip length. For example, with a
                     // cap of 500, 490 characters already present and a 20-character clip, 510 >
                     // 500, so a toast is shown and nothing is pasted.
                     if (pasteCount > 0 && textLength + clipText.length() > pasteCount) {
                        ToastUtils.showShortToast(getContext(), getResources().getString(R.string.browse_media_comment_beyond_length));
                        return true;
                     }

                     CharSequence cs = EmojiUtils2.replaceEmojis(clipText, getPaint(), true);
                     // A null emoji result cancels the paste and returns before the cursor is
                     // moved.
                     if (cs == null) {
                        return true;
                     }

                     // Spannable text is spliced in by hand so its spans and entities are kept.
                     // Anything else falls back to the platform's own paste.
                     if (cs instanceof Spannable) {
                        CharSequence text = MarkdownSpanUtils.convertFromAndroidSpans(cs, CurrentUser.getUserId());
                        if (textEntityList != null && !textEntityList.isEmpty()) {
                           text = MarkdownSpanUtils.applyEntities((Spannable) text, textEntityList);
                        }

                        CharSequence curText = getText();
                        if (curText != null && curText.length() >= 0) {
                           int start = getSelectionStart();
                           int end = getSelectionEnd();

                           // The pasted text replaces the selection. For example, "hello world"
                           // with 6..11 selected and a clip of "there" becomes "hello there".
                           CharSequence front = curText.subSequence(0, start);
                           CharSequence back = curText.subSequence(end, curText.length());
                           SpannableStringBuilder newText = new SpannableStringBuilder(front);
                           newText.append(text);
                           newText.append(back);

                           // setText replaces the whole text, so the internal watcher records
                           // cursorPos 0 for this change; the override is cleared afterwards.
                           setCursorOverride(true, 0);
                           setText(newText);

                           // The cursor goes to the end of the whole text, not to the end of the
                           // pasted part.
                           setSelection(getText().length());
                           setCursorOverride(false, -1);
                        }
                     } else {
                        // Returning here skips the moveCursorToEnd call below.
                        return super.onTextContextMenuItem(id);
                     }
                  }
                  break;
               case 2:
               case 3: {
                  if (actionListener != null) {
                     actionListener.onAction(clipResult);
                  }
               }
               break;
            }
         }

         // Each paste handled here ends with the cursor at the end, including rejected types and a
         // null clipboard result.
         moveCursorToEnd();

         return true;
      } else if (id == android.R.id.copy) {
         // Copy acts only on a non-empty selection, but the selection collapses to the end of the
         // text either way.
         if (min < max) {
            copySelection(min, max);
         }
         moveCursorToEnd();
         return true;
      } else if (id == android.R.id.cut) {
         if (min < max) {
            copySelection(min, max);

            CharSequence curText = getText();
            // Cut rebuilds the text without the selected range. For example, "abcdef" with 2..4
            // selected becomes "abef"; this goes through setText, so unmuted watchers see it as an
            // edit.
            if (curText != null && curText.length() >= max) {
               SpannableStringBuilder cs = new SpannableStringBuilder(curText.subSequence(0, min));
               cs.append(curText.subSequence(max, curText.length()));
               setText(cs);
            }
         }
         moveCursorToEnd();
         return true;
      } else {
         return super.onTextContextMenuItem(id);
      }
   }

   // Re-applies the current text with all watchers muted, keeping the selection.
   @Override
   public void onUpdate2() {
      // Muting first keeps the re-set from reaching watchers as an edit. The selection is saved
      // before setText because setText moves it.
      muteAll();

      Editable text = getText();

      int start = getSelectionStart();
      int end = getSelectionEnd();

      setText(text);

      setSelection(start, end);
      unmuteAll();
   }

   /**
    * A watcher with no wrapper, such as one added during construction, is removed directly.
    * Otherwise the wrapper is removed from both the map and the view.
    */
   @Override
   public void removeTextChangedListener(TextWatcher watcher) {
      if (watcher == null) {
         return;
      }
      if (watcherWrappers != null) {
         GuardedWatcher w = watcherWrappers.get(watcher);
         if (w == null) {
            super.removeTextChangedListener(watcher);
         } else {
            watcherWrappers.remove(watcher);
            super.removeTextChangedListener(w);
         }
      } else {
         super.removeTextChangedListener(watcher);
      }
   }

   public void setActionListener(ActionListener actionListener) {
      this.actionListener = actionListener;
   }

   @Override
   public void setFilters(InputFilter[] filters) {
      // Every filter array passes through EmojiUtils2.wrapFilters together with this view before
      // TextView stores it.
      super.setFilters(EmojiUtils2.wrapFilters(filters, this));
   }

   /**
    * Calls are meant to come in pairs: setCursorOverride(true, n) before a change and
    * setCursorOverride(false, -1) after it. If the override is left on, every later edit reports
    * n.
    */
   public void setCursorOverride(boolean enable, int value) {
      forceCursor = enable;
      forcedCursor = value;
   }

   public TextWatcherEditText(Context context, AttributeSet attrs) {
      super(context, attrs);
      setup(context);
   }

   public TextWatcherEditText(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      setup(context);
   }

   /**
    * AppCompat's own emoji handling (AppCompatEditText#setEmojiCompatEnabled, appcompat 1.4+) is not in
    * the appcompat 1.3.1 this build links: there the view never runs EmojiCompat, so it is already off.
    */
   public void setEmojiCompatEnabled(boolean enabled) {
   }
}
