/*
 * Shows OCR text in a bottom panel as selectable word tokens and copies the selection to the
 * clipboard. showResult posts a ShowResultTask to the main thread, which opens the panel and
 * schedules a ParseResultTask; that task runs parseResult and hands the tokens to the adapter
 * through PostResultTask. showPanel and hidePanel animate the layout height between 0 and
 * mMaxHeight and report every height to the HeightListener, so setMaxHeight must be called before
 * the panel opens. The select-all and copy buttons act on the adapter, and the adapter switches
 * the copy button on and off through its selection callback.
 */
package com.im.chat.chathistorycontent.imagebrowse.ocr.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenlenix.BaseApplication;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;
import com.im.R;
import com.im.chat.chathistorycontent.imagebrowse.ocr.CacheData;
import com.im.chat.chathistorycontent.imagebrowse.ocr.OcrResultAdapter;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.main.CurrentUser;
import com.im.setting.manager.SettingManager;
import ui.state.ToggleState;

import java.util.ArrayList;
import java.util.List;

public class OcrResultView extends RelativeLayout {
    /**
     * Built from the class's toString, so it includes the "class " prefix and the full package
     * name rather than the simple name.
     */
    private static final String TAG = OcrResultView.class + "Log";
    /**
     * Joined with the view's hashCode to tag the parse task scheduled in ShowResultTask.
     */
    static final String TAG_PREFIX = OcrResultView.class.getSimpleName() + "_TP_";
    /**
     * Milliseconds for both the opening and the closing animation.
     */
    private static final long ANIM_DURATION = 250;

    /**
     * onHeightChanged fires on every animation frame and once more on end or cancel; onHidden
     * fires only after the closing animation ends or is cancelled.
     */
    public interface HeightListener {
        void onHeightChanged(int height);

        void onHidden();
    }

    /**
     * These fields are filled by ButterKnife.bind in initView and cleared by
     * OcrResultView_ViewBinding.unbind.
     */
    @BindView(R.id.ocr_content_rv)
    DragSelectRecyclerView mRecycleView;
    @BindView(R.id.ocr_title_close)
    ImageView mCloseView;
    @BindView(R.id.ocr_bottom_selectall)
    LinearLayout mSelectAllIcon;
    @BindView(R.id.ocr_bottom_selectall_tv)
    TextView mSelectAllTextView;
    @BindView(R.id.ocr_bottom_copy)
    LinearLayout mCopyIcon;
    @BindView(R.id.ocr_bottom_container)
    LinearLayout mBottomContainer;
    @BindView(R.id.ocr_bottom_selectall_iv)
    ImageView mBottomSelectAllImage;
    @BindView(R.id.ocr_bottom_copy_iv)
    ImageView mBottomCopyImage;


    /**
     * Package-private so PostResultTask can hand it the parsed tokens.
     */
    OcrResultAdapter mAdapter;
    private FlexboxLayoutManager mLayoutManager;
    /**
     * Mirrors the select-all button label; hidePanel resets it to false.
     */
    private volatile boolean mSelectAll = false;

    private HeightListener mListener;
    /**
     * End height of the opening animation and start height of the closing one; it stays 0 until
     * setMaxHeight is called.
     */
    private int mMaxHeight;
    /**
     * Kept so showPanel can cancel a closing animation that is still running.
     */
    private ValueAnimator mHideAnim;

    public OcrResultView(Context context) {
        super(context);
        initView(context);
    }

    public OcrResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public OcrResultView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Runs on ParseResultTask's thread and touches no views. Each line is split on whitespace; a
     * character that CacheData.isCjk accepts becomes a token of its own, while runs of other
     * characters are buffered into one token. The second ToggleState argument is true only for the
     * first token of a line, and the third only for a token that ends a word. For the word "abKc",
     * where K passes isCjk, the result is "ab"(true,false), "K"(false,false), "c"(false,true).
     */
    final List<ToggleState> parseResult(String resultStr) {
        LogUtils.debug(TAG, "OCR resultStr ori= \n" + resultStr);
        List<ToggleState> results = new ArrayList<>();
        if (!TextUtils.isEmpty(resultStr)) {
            // String.split drops trailing empty strings, and empty lines inside the text are
            // skipped just below.
            String[] linesStr = resultStr.split("\n");
            if (linesStr != null && linesStr.length > 0) {
                for (String lineStr : linesStr) {
                    if (lineStr.length() <= 0) {
                        continue;
                    }
                    // A line with leading whitespace yields an empty first word, which has no
                    // characters and so adds nothing.
                    String[] worldStrs = lineStr.split("\\s+");
                    if (worldStrs == null || worldStrs.length <= 0) {
                        continue;
                    }
                    boolean bFirst = true;
                    for (String worldStr : worldStrs) {
                        char[] charArray = worldStr.toCharArray();
                        StringBuilder wordBuffer = new StringBuilder();
                        for (int i = 0; i < charArray.length; ++i) {
                            char item = charArray[i];
                            if (CacheData.isCjk(item)) {
                                // Pending non-CJK characters are flushed before the CJK character
                                // so the token order matches the text.
                                if (wordBuffer.length() > 0) {
                                    results.add(new ToggleState(wordBuffer.toString(), bFirst, false));
                                    wordBuffer.delete(0, wordBuffer.length());
                                    bFirst = false;
                                }
                                results.add(new ToggleState(String.valueOf(item), bFirst, i == charArray.length - 1));
                            } else {
                                wordBuffer.append(item);
                                // Keep collecting until the end of the word
                                if (i != charArray.length - 1) {
                                    continue;
                                }
                                // Reached only at the word's last character, so the whole run
                                // becomes one token marked as ending the word.
                                results.add(new ToggleState(wordBuffer.toString(), bFirst, true));
                                wordBuffer.delete(0, wordBuffer.length());
                            }

                            // Reached only after a token was added, so bFirst stays true while the
                            // first run of a line is still being buffered.
                            bFirst = false;
                        }
                    }
                }
            }
        }

        return results;
    }

    /**
     * Copies the adapter's selected text as plain text through the application-wide clipboard
     * service, then shows a short toast.
     */
    private void copyToClipboard() {
        ClipboardManager clipboard = (ClipboardManager) BaseApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("label", mAdapter.getSelectedText());
        clipboard.setPrimaryClip(clip);
        PopTipUtils.showShortToastRes(R.string.copy_id);
    }

    /**
     * A disabled copy button is not clickable and drawn at 40% alpha.
     */
    private void setCopyEnabled(boolean enabled) {
        mCopyIcon.setClickable(enabled);
        mCopyIcon.setAlpha(enabled ? 1.0f : 0.4f);
    }

    private void initView(Context context) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.layout_ocr_result_view, this);
        // Inflating with this view as the root returns the view itself, so binding rootView fills
        // this view's annotated fields.
        ButterKnife.bind(rootView);

        // A single debounced listener serves all three buttons and tells them apart by view id.
        DebouncedClickListener listener = new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View view) {
                if (view.getId() == mCloseView.getId()) {
                    // Closing only while visible keeps a second tap from starting another closing
                    // animation on a panel already hidden.
                    if (getVisibility() == View.VISIBLE) {
                        hidePanel();
                    }
                } else if (view.getId() == mSelectAllIcon.getId()) {
                    mSelectAll = !mSelectAll;
                    mSelectAllTextView.setText(mSelectAll ? ApplicationUtil.getResString(R.string.meeting_deselect_all) : ApplicationUtil.getResString(R.string.select_all));
                    mAdapter.selectAll(mSelectAll);
                } else if (view.getId() == mCopyIcon.getId()) {
                    copyToClipboard();
                }
            }
        };
        mSelectAllIcon.setOnClickListener(listener);
        mCloseView.setOnClickListener(listener);
        mCopyIcon.setOnClickListener(listener);

        // Must follow setOnClickListener, which makes the view clickable again; the copy button
        // stays disabled until the adapter reports a selection.
        setCopyEnabled(false);

        // 暗黑模式适配
        if (SettingManager.getInstance(CurrentUser.getUserId()).isDarkMode(getResources())) {
            //底部布局背景
            Drawable bottomBg = mBottomContainer.getBackground();
            // The background is tinted only when one is present.
            if (bottomBg != null) {
                bottomBg.setTint(ApplicationUtil.getColor(R.color.color_80_333333));
                mBottomContainer.setBackground(bottomBg);
            }
            //全选底图
            Drawable bottomSelectAll = mBottomSelectAllImage.getDrawable();
            bottomSelectAll.setTint(ApplicationUtil.getColor(R.color.white_final));
            mBottomSelectAllImage.setImageDrawable(bottomSelectAll);
            //复制底图
            Drawable bottomCopy = mBottomCopyImage.getDrawable();
            bottomCopy.setTint(ApplicationUtil.getColor(R.color.white_final));
            mBottomCopyImage.setImageDrawable(bottomCopy);
        }

        // getSelectionRange reads mLayoutManager when it is called, and the field is assigned just
        // after the adapter is created.
        mAdapter = new OcrResultAdapter(new OcrResultAdapter.OcrSelectionListener() {
            @Override
            public Pair<Integer, Integer> getSelectionRange() {
                return new Pair<>(
                        mLayoutManager.findFirstVisibleItemPosition(),
                        mLayoutManager.findLastVisibleItemPosition()
                );
            }

            @Override
            public void setSelectState(boolean selected) {
                setCopyEnabled(selected);
            }
        });
        mLayoutManager = new FlexboxLayoutManager(getContext());
        mRecycleView.setLayoutManager(mLayoutManager);
        // DragSelectRecyclerView.setAdapter throws unless the adapter is a SelectionAdapter.
        mRecycleView.setAdapter(mAdapter);
    }

    /**
     * Listeners are removed before cancel so the cancelled closing animation does not set the
     * panel GONE or fire onHidden. The opening animation always starts from height 0, even if a
     * closing one was halfway done.
     */
    final void showPanel() {
        if (mHideAnim != null) {
            mHideAnim.removeAllListeners();
            mHideAnim.cancel();
            mHideAnim = null;
        }
        setVisibility(View.VISIBLE);

        ValueAnimator anim = ValueAnimator.ofInt(0, mMaxHeight).setDuration(ANIM_DURATION);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                final ViewGroup.LayoutParams lp = getLayoutParams();
                // Each frame writes the animated height into the layout params and requests a
                // layout through setLayoutParams.
                lp.height = (int) animation.getAnimatedValue();
                setLayoutParams(lp);
                if (mListener != null) {
                    mListener.onHeightChanged((int) animation.getAnimatedValue());
                }
            }
        });
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(@NonNull Animator animation) {
                // End and cancel both snap to the full height so the listener always ends up at
                // mMaxHeight.
                final ViewGroup.LayoutParams lp = getLayoutParams();
                lp.height = mMaxHeight;
                setLayoutParams(lp);
                if (mListener != null) {
                    mListener.onHeightChanged(mMaxHeight);
                }
            }

            @Override
            public void onAnimationEnd(@NonNull Animator animation) {
                final ViewGroup.LayoutParams lp = getLayoutParams();
                lp.height = mMaxHeight;
                setLayoutParams(lp);
                if (mListener != null) {
                    mListener.onHeightChanged(mMaxHeight);
                }
            }

            @Override
            public void onAnimationRepeat(@NonNull Animator animation) {

            }

            @Override
            public void onAnimationStart(@NonNull Animator animation) {

            }
        });
        anim.setInterpolator(new DecelerateInterpolator());
        anim.start();
    }

    /**
     * The adapter items and the select-all state are cleared before the animation starts; the
     * animator is kept in mHideAnim so a later showPanel can cancel it.
     */
    public void hidePanel() {
        mAdapter.setItems(new ArrayList<>());
        mSelectAll = false;
        mSelectAllTextView.setText(ApplicationUtil.getResString(R.string.select_all));

        ValueAnimator anim = ValueAnimator.ofInt(mMaxHeight, 0).setDuration(ANIM_DURATION);
        mHideAnim = anim;
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                final ViewGroup.LayoutParams lp = getLayoutParams();
                lp.height = (int) animation.getAnimatedValue();
                setLayoutParams(lp);
                if (mListener != null) {
                    mListener.onHeightChanged((int) animation.getAnimatedValue());
                }
            }
        });
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(@NonNull Animator animation) {
                // End and cancel both leave the panel GONE at height 0 and report 0 before calling
                // onHidden.
                setVisibility(View.GONE);
                final ViewGroup.LayoutParams lp = getLayoutParams();
                lp.height = 0;
                setLayoutParams(lp);
                if (mListener != null) {
                    mListener.onHeightChanged(0);
                    mListener.onHidden();
                }
            }

            @Override
            public void onAnimationEnd(@NonNull Animator animation) {
                setVisibility(View.GONE);
                final ViewGroup.LayoutParams lp = getLayoutParams();
                lp.height = 0;
                setLayoutParams(lp);
                if (mListener != null) {
                    mListener.onHeightChanged(0);
                    mListener.onHidden();
                }
            }

            @Override
            public void onAnimationRepeat(@NonNull Animator animation) {

            }

            @Override
            public void onAnimationStart(@NonNull Animator animation) {

            }
        });
        anim.setInterpolator(new DecelerateInterpolator());
        anim.start();
    }

    /**
     * Safe to call from any thread, since the work is posted to the main thread first.
     */
    public void showResult(String resultStr) {
        ApplicationUtil.runOnMain(new ShowResultTask(this, resultStr));
    }

    public void setListener(HeightListener listener) {
        mListener = listener;
    }

    /**
     * Must be set before showPanel; at 0 both animations only move between 0 and 0.
     */
    public void setMaxHeight(int height) {
        mMaxHeight = height;
    }

}
