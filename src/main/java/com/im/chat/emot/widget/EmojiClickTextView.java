/*
 * Implements a square emoji key that sends delete repeats and skin-tone choices to an
 * AbsVPView.EmojiViewDelegate. When tagged "/DEL", a long press starts a runnable that sends
 * "/DEL" every 50 ms until the finger lifts or the view detaches. For any other tag, a long press
 * sizes and opens the EmojiPopupWindow holding an EmojiColorPickerView. onTouchEvent then follows
 * the same gesture: moves pick a tone cell, and lifting dismisses the popup, builds the emoji
 * string, sends it to the delegate and records it as a recent emoji. A popup window must be set
 * before non-delete keys get touch events, and the delegate and SkinToneProvider must be set
 * before such a release.
 */
package com.im.chat.emot.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.DrawableRes;

import com.im.chat.chatwindow.widgets.BaseLayout;
import com.im.chat.emot.emoji.EmojiSkinTones;
import com.im.chat.emot.emoji.EmojiUtils;
import com.im.chat.emot.sticker.Recent;
import com.im.chat.emot.sticker.RecentEmojiStickerManager;
import com.im.chat.emot.widget.emoji.views.AbsVPView;
import com.im.common.view.EmojiAppCompatTextView;
import com.im.main.CurrentUser;
import com.lorrotor.utilities.BaseAndroidUtilities;

import app.util.ScreenUtil;

public class EmojiClickTextView extends EmojiAppCompatTextView {
    /**
     * Interval in milliseconds for the first delete repeat and each one after it.
     */
    private static final int REPEAT_DELAY_MS = 50;
    /**
     * Pixel size of one emoji cell (32dp); the offset in showColorPicker and the hit test in
     * onTouchEvent use the same size the picker draws with.
     */
    private static final int EMOJI_SIZE = BaseAndroidUtilities.dp(32.0F);

    private AbsVPView.EmojiViewDelegate delegate;
    private EmojiPopupWindow popupWindow;
    private Runnable repeatRunnable;
    /**
     * touchDown values are overwritten by every non-delete touch event, so at long-press time they
     * hold the latest finger position; lastTouch values use -10000 as a marker for "no anchor
     * point".
     */
    private float touchDownX, touchDownY, lastTouchX, lastTouchY;
    private boolean colorPickerShowing;
    /**
     * Reused buffer for getLocationOnScreen results, shared by the popup placement and the move
     * hit test.
     */
    private int[] location = new int[2];
    private int popupWidth, popupHeight;

    private SkinToneProvider skinToneProvider;

    public EmojiClickTextView(Context context) {
        super(context);
        initView();
    }
    public EmojiClickTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public EmojiClickTextView(Context context,EmojiPopupWindow popupWindow) {
        super(context);
        this.popupWindow = popupWindow;
        initView();
    }

    /**
     * All three constructors end here, so every instance gets the same text style and the
     * long-press listener.
     */
    private void initView(){
        setTextSize(TypedValue.COMPLEX_UNIT_PX, BaseLayout.getSp24());
        setTextColor(Color.BLACK);
        setGravity(Gravity.CENTER);
        setOnLongClickListener(new LongClickListener());
    }

    /**
     * Consumes every long press by returning true, and asks the parent not to intercept later
     * touches so that UP or CANCEL still reaches this view's onTouchEvent.
     */
    private class LongClickListener implements OnLongClickListener {
        @Override
        public boolean onLongClick(View view) {
            if (view.getTag() instanceof String) {
                String tag = (String) view.getTag();
                if ("/DEL".equals(tag)) {
                    // The runnable is created once and reused, so removeCallbacks in onTouchEvent
                    // and onDetachedFromWindow can find it.
                    if (repeatRunnable == null) {
                        repeatRunnable = new Runnable() {
                            @Override
                            public void run() {
                                if (delegate != null) {
                                    delegate.onQueryChanged("/DEL");
                                }
                                // Reposts itself, so deletes repeat every 50 ms until the callback
                                // is removed.
                                postDelayed(this, REPEAT_DELAY_MS);
                            }
                        };
                    }
                    postDelayed(repeatRunnable, REPEAT_DELAY_MS);
                    view.getParent().requestDisallowInterceptTouchEvent(true);
                } else {
                    // Keys without tone variants get a popup one cell wide plus 9dp; tone-capable
                    // keys get the full picker width plus 12dp; both are 56dp high.
                    if (!EmojiSkinTones.supportsSkinTone(tag)) {
                        setPopupSize(EMOJI_SIZE + BaseLayout.getDp9(), BaseLayout.getDp56());
                    } else {
                        setPopupSize(BaseLayout.getSkinTonePickerWidth() + BaseLayout.getDp12(), BaseLayout.getDp56());
                    }
                    popupWindow.setWidth(popupWidth);
                    popupWindow.setHeight(popupHeight);
                    showColorPicker(view);
                    view.getParent().requestDisallowInterceptTouchEvent(true);
                }
            }
            return true;
        }
    }

    /**
     * Opens the picker with the key's current tone preselected and places it so the selected cell
     * sits over the pressed key. Cell indices are 0 for the bare emoji and 1 to 5 for the five
     * modifier strings, in the order listed here; EmojiColorPickerView draws them in that same
     * order.
     */
    private void showColorPicker(View view) {
        EmojiColorPickerView colorPickerView = (EmojiColorPickerView) popupWindow.getContentView();
        String tag = (String) view.getTag();
        String base = null;
        String addition = null;
        // Tries the five modifiers in turn; the first one the check finds becomes addition, and
        // the tag without it becomes base. If none is found, base is the whole tag and the
        // selection is 0.
        String baseRes = tag.replace("\uD83C\uDFFB", "");
        if (baseRes != tag) {
            base = baseRes;
            addition = "\uD83C\uDFFB";
        }
        if (addition == null) {
            baseRes = tag.replace("\uD83C\uDFFC", "");
            if (baseRes != tag) {
                base = baseRes;
                addition = "\uD83C\uDFFC";
            }
        }
        if (addition == null) {
            baseRes = tag.replace("\uD83C\uDFFD", "");
            if (baseRes != tag) {
                base = baseRes;
                addition = "\uD83C\uDFFD";
            }
        }
        if (addition == null) {
            baseRes = tag.replace("\uD83C\uDFFE", "");
            if (baseRes != tag) {
                base = baseRes;
                addition = "\uD83C\uDFFE";
            }
        }
        if (addition == null) {
            baseRes = tag.replace("\uD83C\uDFFF", "");
            if (baseRes != tag) {
                base = baseRes;
                addition = "\uD83C\uDFFF";
            }
        }
        if (base == null) {
            base = tag;
        }

        // Anchors the move threshold at the long-press position, so small finger jitter right
        // after the popup opens does not change the preselected tone.
        colorPickerShowing = true;
        lastTouchX = touchDownX;
        lastTouchY = touchDownY;

        if (addition != null) {
            switch (addition) {
                case "\uD83C\uDFFB":
                    colorPickerView.setSelection(1);
                    break;
                case "\uD83C\uDFFC":
                    colorPickerView.setSelection(2);
                    break;
                case "\uD83C\uDFFD":
                    colorPickerView.setSelection(3);
                    break;
                case "\uD83C\uDFFE":
                    colorPickerView.setSelection(4);
                    break;
                case "\uD83C\uDFFF":
                    colorPickerView.setSelection(5);
                    break;
            }
        } else {
            colorPickerView.setSelection(0);
        }

        view.getLocationOnScreen(location);

        // Horizontal distance from the picker's left edge to the selected cell; for example,
        // selection 2 gives 2 × 32dp + dp(7) = 71dp, and selection 0 gives dp(-1).
        int offset = colorPickerView.getSelection() * EMOJI_SIZE
                + BaseAndroidUtilities.dp(colorPickerView.getSelection() * 4 - 1);
        int offsetX = 0;
        // keep the popup at least 5dp inside the screen edges
        if (location[0] - offset < BaseAndroidUtilities.dp(5.0F)) {
            // Example, left edge: with the key at 10dp and an offset of 71dp, offsetX is 10 − 71 −
            // 5 = −66dp, so the offset becomes 5dp and the popup's left edge lands at 5dp. The
            // right branch instead adds the overflow, which shifts the popup left.
            offsetX = location[0] - offset - BaseAndroidUtilities.dp(5.0F);
            offset += offsetX;
        } else if (location[0] - offset + popupWidth > ScreenUtil.screenWidth - BaseAndroidUtilities.dp(5.0F)) {
            offsetX = location[0] - offset + popupWidth - (ScreenUtil.screenWidth - BaseAndroidUtilities.dp(5.0F));
            offset += offsetX;
        }
        // A negative top means the key is partly scrolled above its parent; subtracting it moves
        // the popup down by that amount.
        int top = Math.min(view.getTop(), 0);
        // The arrow x is computed from the adjusted offset, so when the popup is pushed inside the
        // screen the arrow still points at the pressed key.
        colorPickerView.setEmoji(base, BaseAndroidUtilities.dp(22.0F) + offset + (int) BaseAndroidUtilities.dpf2(0.5f));
        popupWindow.setFocusable(true);
        // showAsDropDown places the popup below the anchor, so subtracting the key height and
        // popup height lifts it above the key; adding half of the key height minus the cell size
        // lines it up with the glyph.
        popupWindow.showAsDropDown(view, -offset, -view.getMeasuredHeight() - popupHeight + (view.getMeasuredHeight() - EMOJI_SIZE) / 2 - top);
    }

    /**
     * Removing the repeat runnable stops it from reposting after the key leaves the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (repeatRunnable != null) {
            removeCallbacks(repeatRunnable);
        }
    }

    /**
     * Uses the width for both dimensions, so the key is always square whatever height the parent
     * offers.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(widthMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        final String tag = (String) getTag();
        if ("/DEL".equals(tag)) {
            // Ending the gesture stops the delete repeat that the long press started.
            if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL || motionEvent.getAction() == MotionEvent.ACTION_UP) {
                if (repeatRunnable != null) {
                    removeCallbacks(repeatRunnable);
                }
            }
        } else {
            EmojiColorPickerView colorPickerView = (EmojiColorPickerView) popupWindow.getContentView();
            // colorPickerShowing is true only between showColorPicker and the next UP or CANCEL,
            // so ordinary taps skip this block.
            if (colorPickerShowing) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                        String selected = null;
                        // Selection 0 leaves selected null, and the emoji is sent without a
                        // modifier.
                        int tone = colorPickerView.getSelection();
                        switch (tone) {
                            case 1:
                                selected = "\uD83C\uDFFB";
                                break;
                            case 2:
                                selected = "\uD83C\uDFFC";
                                break;
                            case 3:
                                selected = "\uD83C\uDFFD";
                                break;
                            case 4:
                                selected = "\uD83C\uDFFE";
                                break;
                            case 5:
                                selected = "\uD83C\uDFFF";
                                break;
                        }
                        String selectedEmoji;
                        // In mode 0, every listed modifier is first stripped from the tag, so the
                        // key's existing tone is replaced. In other modes, the tag is kept as is
                        // and the chosen modifier is inserted into it.
                        if (skinToneProvider.getSkinToneMode() == 0) {
                            selectedEmoji = tag.replace("\uD83C\uDFFB", "").replace("\uD83C\uDFFC", "").replace("\uD83C\uDFFD", "").replace("\uD83C\uDFFE", "").replace("\uD83C\uDFFF", "");
                            if (selected != null) {
                                selectedEmoji = EmojiUtils.insertBeforeJoiner(selectedEmoji, selected);
                            }
                        } else {
                            selectedEmoji = tag;
                            if (selected != null) {
                                selectedEmoji = EmojiUtils.insertBeforeJoiner(selectedEmoji, selected);
                            }
                        }
                        // Sends the emoji only if the popup was still showing; the reset below
                        // runs either way.
                        delegate.onQueryChanged(selectedEmoji);
                        RecentEmojiStickerManager.getInstance(CurrentUser.getUserId()).addRecentEmoji(new Recent.Emoji(selectedEmoji));
                    }
                    // The -10000 marker makes the next picker session start without an anchor
                    // until showColorPicker sets one.
                    colorPickerShowing = false;
                    lastTouchX = -10000;
                    lastTouchY = -10000;
                } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE && EmojiSkinTones.supportsSkinTone(tag)) {
                    boolean ok = true;
                    // Once the finger moves more than 0.2 cm from the anchor on either axis, the
                    // anchor is dropped. From then on, every move recomputes the cell.
                    if (lastTouchX != -10000) {
                        if (Math.abs(lastTouchX - motionEvent.getX()) > BaseAndroidUtilities.getPixelsInCM(0.2f, true) || Math.abs(lastTouchY - motionEvent.getY()) > BaseAndroidUtilities.getPixelsInCM(0.2f, false)) {
                            lastTouchX = -10000;
                            lastTouchY = -10000;
                            ok = false;
                        }
                    } else {
                        ok = false;
                    }
                    if (!ok) {
                        // Converts the touch to screen x and measures it from the picker's first
                        // cell, 3dp in. Cells repeat every 32dp + 4dp.
                        getLocationOnScreen(location);
                        float x = location[0] + motionEvent.getX();
                        colorPickerView.getLocationOnScreen(location);
                        // Example: a finger 80dp right of that point gives 80 / 36 = 2, so cell 2.
                        // Results are clamped to 0 through 5.
                        int position = (int) ((x - (location[0] + BaseAndroidUtilities.dp(3.0F))) / (EMOJI_SIZE + BaseAndroidUtilities.dp(4.0F)));
                        if (position < 0) {
                            position = 0;
                        } else if (position > 5) {
                            position = 5;
                        }
                        colorPickerView.setSelection(position);
                    }
                }
            }
            touchDownX = motionEvent.getX();
            touchDownY = motionEvent.getY();
        }
        return super.onTouchEvent(motionEvent);
    }

    public void setDelegate(AbsVPView.EmojiViewDelegate stickersViewDelegate) {
        delegate = stickersViewDelegate;
    }

    /**
     * Turns this view into the delete key: a one-character string fully covered by the icon's
     * ImageSpan, with the "/DEL" tag that switches the long-press and touch handling.
     */
    public void setIcon(@DrawableRes int icon) {
        ImageSpan span = new ImageSpan(getContext(), icon, ImageSpan.ALIGN_BOTTOM);
        SpannableString string = new SpannableString("I");
        string.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        setBackground(null);
        setText(string);
        setTag("/DEL");
    }

    public void setWindow(EmojiPopupWindow window) {
        popupWindow = window;
    }

    public void setSkinToneProviderAndDelegate(SkinToneProvider skinToneProvider, AbsVPView.EmojiViewDelegate stickersViewDelegate) {
        this.delegate = stickersViewDelegate;
        this.skinToneProvider = skinToneProvider;
    }

    /**
     * Only stores the size; onLongClick applies it to the popup window before showing it.
     */
    public void setPopupSize(int width, int height) {
        popupWidth = width;
        popupHeight = height;
    }

    /**
     * Supplies the mode read on release; 0 replaces any existing tone, and other values keep the
     * tag's text.
     */
    public interface SkinToneProvider {
        int getSkinToneMode();
    }
}
