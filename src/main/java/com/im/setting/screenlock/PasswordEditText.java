/*
 * Six-digit numeric entry drawn by hand: the real EditText text is transparent, and onDraw paints
 * six underlines plus a character for each typed digit. The text field holds the drawn copy,
 * updated in onTextChanged. The newest digit stays readable until maskRunnable replaces every
 * character with the mask 500 ms after the latest draw. onMeasure lays out the slots once.
 * shakeError switches to an empty, red-lined error state with a horizontal shake, which lasts
 * until the next digit is typed.
 */
package com.im.setting.screenlock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import androidx.appcompat.widget.AppCompatEditText;

import com.im.R;

public class PasswordEditText extends AppCompatEditText {

    private Context context;

    // 宽高
    private int dotWidth;
    private int lineY;
    private int startX;
    private int gap;
    private int paddingLeftPx;

    //每条线的开始结束x值
    private Pair<Integer, Integer>[] lineRanges;
    //文字开始x值和y值
    private Pair<Integer, Integer>[] dotPositions;


    // 背景画笔
    private Paint linePaint;
    private Paint textPaint;
    private int errorColor;
    private int normalColor;


    // 密码显示
    private String text;
    private String mask;
    private int maxLength;
    private float maskWidth;
    private Runnable maskRunnable;
    private int defaultInputType;

    // 状态
    private boolean inserting = false;
    private boolean shaking;              // 正在抖动
    private boolean errorState = false;

    private TranslateAnimation shakeAnimation;


    public PasswordEditText(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public PasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public PasswordEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    /**
     * Rounds to the nearest pixel: 10dp at density 2.75 is 27.5, plus 0.5, truncated to 28.
     */
    private int dpToPx(Integer dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    private void initView() {

        gap = getResources().getDimensionPixelSize(R.dimen.dp_15);
        lineY = getResources().getDimensionPixelSize(R.dimen.dp_38);
        dotWidth = getResources().getDimensionPixelSize(R.dimen.dp_38);
        normalColor = getResources().getColor(R.color.prompt_text);
        errorColor = getResources().getColor(R.color.msg_status_red);

        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.dp_1));
        linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        linePaint.setColor(normalColor);

        textPaint = new Paint();
        textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.dp_19));
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(getResources().getColor(R.color.title_font_main));
        textPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        text = "";
        maxLength = 6;
        mask = "*";
        maskWidth = textPaint.measureText(mask);

        // The length filter keeps the editable at six characters, so the overflow branch in
        // onTextChanged is normally not reached.
        InputFilter filter = new InputFilter.LengthFilter(maxLength);
        setFilters(new InputFilter[]{filter});

        lineRanges = new Pair[maxLength];
        dotPositions = new Pair[maxLength];

        defaultInputType = InputType.TYPE_CLASS_NUMBER;
        setInputType(defaultInputType);
        // Transparent text, no background and no cursor leave the slots drawn by onDraw as the
        // only visible content.
        setTextColor(Color.TRANSPARENT);
        setBackgroundDrawable(null);
        setLongClickable(false);
        setTextIsSelectable(false);
        setCursorVisible(false);

        setSingleLine();

        initMaskTask();
    }

    private void initMaskTask() {
        maskRunnable = new Runnable() {
            @Override
            public void run() {
                // Empty input needs no masking; otherwise the drawn copy becomes masks of the same
                // length, so "12" turns into "**" while getText still holds the digits.
                if (text == null || text.length() <= 0) {
                    return;
                }

                StringBuilder mText = new StringBuilder();
                for (int i = 0; i < text.length(); i++) {
                    mText.append(mask);
                }
                text = mText.toString();
                postInvalidate();
            }
        };
    }


    public int getPaddingLeftPX() {
        return paddingLeftPx;
    }

    /**
     * Resets both the drawn copy and the editable, and restores the numeric input type.
     */
    public void clearInput() {
        text = "";
        setText("");
        setInputType(defaultInputType);
    }

    /**
     * Runs 50 ms later on the view's queue. shaking is set only after clearInput's onTextChanged
     * has run, so that callback still empties text. The animation is built once, so the repeat
     * count from the first call applies to every later shake. errorState stays set until a typed
     * digit clears it.
     */
    public void shakeError(int repeats) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                errorState = true;
                clearInput();
                shaking = true;

                if (shakeAnimation == null) {
                    // Moves right by gap pixels and back, 80 ms each way, reversing on every
                    // repeat.
                    shakeAnimation = new TranslateAnimation(0f, gap, 0f, 0f);
                    shakeAnimation.setDuration(80L);
                    shakeAnimation.setRepeatCount(repeats);
                    shakeAnimation.setRepeatMode(Animation.REVERSE);
                    shakeAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            shaking = false;
                            clearInput();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                }
                startAnimation(shakeAnimation);
            }
        }, 50);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // The error state draws only the red underlines, with no characters.
        if (errorState) {
            linePaint.setColor(errorColor);
        } else {
            linePaint.setColor(normalColor);
            for (int i = 0; i < text.length(); i++) {
                String mText = mask;

                // The last character is shown as typed only after an insertion; after a removal
                // every slot shows the mask. Once maskRunnable has run, text is already all masks,
                // so the last slot shows a mask as well.
                if (!inserting && i + 1 == text.length()) {
                    mText = "" + text.charAt(i);
                }

                canvas.drawText(mText, dotPositions[i].first, dotPositions[i].second, textPaint);
            }
        }
        // Each redraw restarts the 500 ms countdown to masking.
        removeCallbacks(maskRunnable);
        postDelayed(maskRunnable, 500);

        for (Pair<Integer, Integer> linePos : lineRanges)
            canvas.drawLine(linePos.first, lineY, linePos.second, lineY, linePaint);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Slots are computed once, while startX is 0. Example in dp: six 38-wide slots and five
        // gaps of 15 span 303, so in a 343-wide view startX is 20 and slot i starts at 20+53i.
        // Characters sit 10dp above the underline and are centred using the mask's width.
        if (startX == 0) {
            startX = (getMeasuredWidth() - (dotWidth * maxLength + gap * (maxLength - 1))) / 2;

            for (int i = 0; i < maxLength; i++) {
                int xBegin = startX + dotWidth * i + gap * i;

                Pair<Integer, Integer> linePos = new Pair<>(Math.round(xBegin), Math.round(dotWidth + xBegin));
                lineRanges[i] = linePos;


                Pair<Integer, Integer> dotPos = new Pair<>(Math.round((xBegin + xBegin + dotWidth - maskWidth) / 2.0F), Math.round(lineY - dpToPx(10)));
                dotPositions[i] = dotPos;
            }

            // getPaddingLeftPX returns 0 until this first measure.
            paddingLeftPx = lineRanges[0].first;

        }
    }

    @Override
    protected void onTextChanged(CharSequence mInputText, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(mInputText, start, lengthBefore, lengthAfter);
        // The super constructor may set text before initView runs, while this field is still null.
        if (text == null) {
            return;
        }
        // Changes made by clearInput during a shake are not copied.
        if (shaking) {
            return;
        }
        // lengthBefore > 0 means characters were removed or replaced, which onDraw treats as not a
        // fresh insertion.
        inserting = lengthBefore > 0;
        if (mInputText.toString().length() <= maxLength) {
            text = mInputText.toString();
        } else {
            setText(text);
            setSelection(getText().toString().length());
        }

        if (text.length() > 0) {
            errorState = false;
        }
    }

}
