/*
 * Lays out one file row by hand: an optional selection circle, a file icon, a name above an
 * optional size line, a progress label or download arrow on the right, an optional bottom divider,
 * and a progress background behind everything. onMeasure sizes each non-GONE child and onLayout
 * places them left to right, with a running left offset and dp_15 gaps. Callers switch parts on
 * and off through the setters, and those visibility changes drive both passes. The name is centred
 * when the size line is hidden and pinned near the top when it is shown. The download arrow and
 * the progress label can fade in and out through a shared helper.
 */
package com.im.chat.chathistorycontent.itemview;

import android.animation.Animator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.zenlenix.utils.ApplicationUtil;
import com.im.R;
import com.im.chat.chathistorycontent.imagebrowse.childiview.CheckCircleView;
import com.im.common.view.BoldTextView;
import com.im.common.view.EmojiAppCompatTextView;
import com.im.common.view.tintview.TintImageView;
import com.im.setting.appearance.AppearanceHelper;

public class FileItemLayout extends ViewGroup {
    private CheckCircleView selectIcon;
    private ImageView fileIcon;
    private BoldTextView nameView;
    private EmojiAppCompatTextView sizeView;

    private ImageView downloadArrow;
    private TextView progressText;

    /**
     * Filled by setMediaBgProgress and stretched over the whole row during layout.
     */
    private MediaBgProgress mediaProgress;

    private View dividerLine; //分隔线

    /**
     * Fade length in milliseconds, used for both fade-in and fade-out in animateVisibility.
     */
    private int animDuration = 200;

    public FileItemLayout(Context context) {
        super(context);
        initViews(context);
    }

    public FileItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public FileItemLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }


    private void initViews(Context context) {

        selectIcon = new CheckCircleView(context, CheckCircleView.ViewType.FILE, false);
        fileIcon = new ImageView(context);

        nameView = new BoldTextView(context);
        sizeView = new EmojiAppCompatTextView(context);

        downloadArrow = new TintImageView(context);

        progressText = new TextView(context);


        mediaProgress = new MediaBgProgress(context);
        dividerLine = new View(context);

        selectIcon.setVisibility(GONE);
        fileIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);

        downloadArrow.setImageResource(R.drawable.media_download_arrow);

        nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppearanceHelper.getDimensionPx(R.dimen.text_size_15));
        nameView.setTextColor(ContextCompat.getColor(context, R.color.color_ff333333_ffffffff));
        nameView.setSingleLine();
        nameView.setEllipsize(TextUtils.TruncateAt.END);

        sizeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppearanceHelper.getDimensionPx(R.dimen.text_size_13));
        sizeView.setTextColor(ContextCompat.getColor(context, R.color.color_day_909399));
        sizeView.setSingleLine();
        sizeView.setEllipsize(TextUtils.TruncateAt.END);

        progressText.setTextColor(ContextCompat.getColor(context, R.color.color_ff606266_ffcccccc));
        progressText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppearanceHelper.getDimensionPx(R.dimen.text_size_13));

        dividerLine.setBackgroundColor(ContextCompat.getColor(context, R.color.color_day_night_38_cccccc));
        dividerLine.setVisibility(View.GONE);

        // Children draw in the order they are added, so the progress background goes first to sit
        // beneath the icon and text.
        addView(mediaProgress);
        addView(selectIcon);
        addView(fileIcon);
        addView(nameView);
        addView(sizeView);
        addView(downloadArrow);
        addView(progressText);
        addView(dividerLine);

    }

    public void setDownloadArrowVisible(boolean visible, boolean animated) {
        animateVisibility(downloadArrow, visible, animated);
    }

    public void setMediaProgressVisible(boolean visible, boolean animated) {
        animateVisibility(mediaProgress, visible, animated);
    }

    /**
     * Shared by the arrow, progress-text and progress-background setters, so a null target is
     * ignored. Each branch first cancels any running fade so that two fades never fight over the
     * same view.
     */
    private void animateVisibility(View target, boolean show, boolean animated) {
        if (target == null) return;
        if (animated) {
            if (show) {
                target.animate().cancel();
                // The view must be VISIBLE at alpha 0 before the fade starts; otherwise it would
                // pop in at full opacity.
                target.setVisibility(VISIBLE);
                target.setAlpha(0f);
                target.animate().alpha(1f).setDuration(animDuration).start();
            } else {
                target.animate().cancel();
                target.animate().alpha(0f).setDuration(animDuration).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(@NonNull Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(@NonNull Animator animation) {
                        // The view is set to GONE only when the fade really reached zero, so an
                        // end event after a fade that was cut short leaves it shown.
                        if (target.getAlpha() == 0f) {
                            target.setVisibility(GONE);
                        }
                    }

                    @Override
                    public void onAnimationCancel(@NonNull Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(@NonNull Animator animation) {

                    }
                }).start();
            }
        } else {
            // 无动画直接设置
            target.animate().cancel();
            // Resets the alpha in case an earlier fade left it at 0, so that a view shown without
            // animation is not invisible.
            target.setAlpha(1f);
            target.setVisibility(show ? VISIBLE : GONE);
        }
    }

    /**
     * Only visibility and checked state change here; the new visibility is picked up by the next
     * measure and layout.
     */
    public void setSelectState(boolean selectVisible, boolean selected) {
        selectIcon.setVisibility(selectVisible ? VISIBLE : GONE);
        selectIcon.setSelected(selected);
    }

    public void setProgressTextVisible(boolean visible, boolean animated) {
       animateVisibility(progressText, visible, animated);
    }

    public ImageView getIvIcon() {
        return fileIcon;
    }

    public EmojiAppCompatTextView getTvSize() {
        return sizeView;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are placed in this view's own coordinates, so the left edge starts at 0. Each
        // left-side child that is shown moves currentLeft past its margin and width, and later
        // children start from there.
        int height = b - t;
        int width = r - l;
        int currentLeft = 0;
        // 1. 布局选择图标
        if (selectIcon.getVisibility() != GONE) {
            int margin = ApplicationUtil.getDimensionInt(R.dimen.dp_15);
            int top = (height - selectIcon.getMeasuredHeight()) / 2;
            selectIcon.layout(currentLeft + margin, top, currentLeft + margin + selectIcon.getMeasuredWidth(), top + selectIcon.getMeasuredHeight());
            // With both icons shown, the name starts at dp_15 + selection width + dp_15 + icon
            // width + dp_15.
            currentLeft += margin + selectIcon.getMeasuredWidth();
        }

        if (fileIcon.getVisibility() != GONE) {
            int margin = ApplicationUtil.getDimensionInt(R.dimen.dp_15);
            int top = (height - fileIcon.getMeasuredHeight()) / 2;
            fileIcon.layout(currentLeft + margin, top, currentLeft + margin + fileIcon.getMeasuredWidth(), top + fileIcon.getMeasuredHeight());
            currentLeft += margin + fileIcon.getMeasuredWidth();
        }

        if (nameView.getVisibility() != GONE) {
            int margin = ApplicationUtil.getDimensionInt(R.dimen.dp_15);

            // When there is no size line, the name is centred vertically; otherwise it sits dp_13
            // from the top with the size line beneath it.
            if (sizeView.getVisibility() == GONE) {
                int top = (height - nameView.getMeasuredHeight()) / 2;
                nameView.layout(currentLeft + margin, top, currentLeft + margin + nameView.getMeasuredWidth(), top + nameView.getMeasuredHeight());
            } else {
                int top = ApplicationUtil.getDimensionInt(R.dimen.dp_13);
                nameView.layout(currentLeft + margin, top,
                        currentLeft + margin + nameView.getMeasuredWidth(), top + nameView.getMeasuredHeight());
            }
        }

        if (sizeView.getVisibility() != GONE) {
            int margin = ApplicationUtil.getDimensionInt(R.dimen.dp_15);
            // The size line starts below the name's measured height plus a dp_1 gap, which matches
            // the top offset the name uses in the two-line case.
            int top = ApplicationUtil.getDimensionInt(R.dimen.dp_13) + nameView.getMeasuredHeight() + ApplicationUtil.getDimensionInt(R.dimen.dp_1);
            sizeView.layout(currentLeft + margin, top, currentLeft + margin + sizeView.getMeasuredWidth(), top + sizeView.getMeasuredHeight());
        }

        if (dividerLine.getVisibility() != View.GONE) {
            int margin = ApplicationUtil.getDimensionInt(R.dimen.dp_15);
            int top = height - ApplicationUtil.getDimensionInt(R.dimen.dp_1);
            // The divider sits in the bottom dp_1 of the row and starts at the same x as the text,
            // so it runs under the text and not under the icons.
            dividerLine.layout(currentLeft + margin, top, currentLeft + margin + dividerLine.getMeasuredWidth(), top + dividerLine.getMeasuredHeight());
        }


        if (progressText.getVisibility() != GONE) {
            int margin = ApplicationUtil.getDimensionInt(R.dimen.dp_15);
            // The progress label and the download arrow are both right-aligned with a dp_15
            // margin, so they share one slot at the right edge.
            int left = width - margin - progressText.getMeasuredWidth();
            int top = (height - progressText.getMeasuredHeight()) / 2;
            progressText.layout(left, top, left + progressText.getMeasuredWidth(), top + progressText.getMeasuredHeight());
        }

        if (downloadArrow.getVisibility() != GONE) {
            int margin = ApplicationUtil.getDimensionInt(R.dimen.dp_15);
            int left = width - margin - downloadArrow.getMeasuredWidth();
            int top = (height - downloadArrow.getMeasuredHeight()) / 2;
            downloadArrow.layout(left, top, left + downloadArrow.getMeasuredWidth(), top + downloadArrow.getMeasuredHeight());
        }

        if (mediaProgress.getVisibility() != GONE) {
            // The progress background covers the full row, behind the other children.
            mediaProgress.layout(0, 0, width, height);
        }

   }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int totalUsedWidth = 0;
        // The spec size is used as the row width whatever the spec mode is.
        int width = MeasureSpec.getSize(widthMeasureSpec);

        if (selectIcon.getVisibility() != GONE) {
            int size = ApplicationUtil.getDimensionInt(R.dimen.dp_24);
            int iconSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
            selectIcon.measure(iconSpec, iconSpec);
            // The width used here includes each icon plus a gap; later text widths are limited by
            // this sum.
            totalUsedWidth += selectIcon.getMeasuredWidth() + ApplicationUtil.getDimensionInt(R.dimen.dp_17);
        }

        if (fileIcon.getVisibility() != GONE) {
            int size = ApplicationUtil.getDimensionInt(R.dimen.dp_31);
            int iconSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
            fileIcon.measure(iconSpec, iconSpec);
            totalUsedWidth += fileIcon.getMeasuredWidth() + ApplicationUtil.getDimensionInt(R.dimen.dp_15);
        }

        if (nameView.getVisibility() != GONE) {
            // The available width also subtracts a left gap and a dp_59 reserve on the right,
            // which leaves room for the right-aligned arrow or progress label. AT_MOST lets short
            // names measure narrower than this.
            int availableWidth = width - totalUsedWidth - ApplicationUtil.getDimensionInt(R.dimen.dp_15) - ApplicationUtil.getDimensionInt(R.dimen.dp_59);
            int widthSpec = MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.AT_MOST);
            int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            nameView.measure(widthSpec, heightSpec);
        }

        if (sizeView.getVisibility() != GONE) {
            int availableWidth = width - totalUsedWidth - ApplicationUtil.getDimensionInt(R.dimen.dp_15) - ApplicationUtil.getDimensionInt(R.dimen.dp_59);
            int widthSpec = MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.AT_MOST);
            int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            sizeView.measure(widthSpec, heightSpec);
        }

        if (dividerLine.getVisibility() != GONE) {
            // Only the left gap is subtracted, so the divider can run to the right edge.
            int availableWidth = width - totalUsedWidth - ApplicationUtil.getDimensionInt(R.dimen.dp_15);
            int widthSpec = MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.AT_MOST);
            int heightSpec = MeasureSpec.makeMeasureSpec(ApplicationUtil.getDimensionInt(R.dimen.dp_1), MeasureSpec.EXACTLY);
            dividerLine.measure(widthSpec, heightSpec);
        }

        if (downloadArrow.getVisibility() != GONE) {
            int size = ApplicationUtil.getDimensionInt(R.dimen.dp_15);
            int iconSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
            downloadArrow.measure(iconSpec, iconSpec);
        }

        if (progressText.getVisibility() != GONE) {
            int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
            progressText.measure(widthSpec, widthSpec);
        }

        if (mediaProgress.getVisibility() != GONE) {
            // The row's own specs are passed on, so the background measures to the same
            // constraints as the row.
            mediaProgress.measure(widthMeasureSpec, heightMeasureSpec);
        }

        // The height is the name plus dp_13 above and below, plus the size line when shown, with a
        // floor of dp_58. For example, at 1 px per dp, a 20 px name and a 17 px size give
        // 20+13+13+17 = 63. A name-only row gives 46, so the floor of 58 is used.
        int height = Math.max(nameView.getMeasuredHeight() + ApplicationUtil.getDimensionInt(R.dimen.dp_13) + ApplicationUtil.getDimensionInt(R.dimen.dp_13) + (sizeView.getVisibility() != GONE ? sizeView.getMeasuredHeight() : 0),
                ApplicationUtil.getDimensionInt(R.dimen.dp_58));
        setMeasuredDimension(width, height);
    }

    // 设置选择图标是否可见
    public void setSelectIcon(boolean visible) {
        selectIcon.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setDividerLine(boolean visible) {
        dividerLine.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setFileIcon(Drawable icon) {
        fileIcon.setImageDrawable(icon);
    }

    public void setName(String name) {
        nameView.setText(name);
    }

    public void setSize(String size) {
        // An empty or null size hides the size line, which also switches the name to centred
        // placement in onLayout.
        sizeView.setVisibility(TextUtils.isEmpty(size)? GONE : VISIBLE);
        sizeView.setText(size);
    }

    public void setTvFrontProgress(int progress){
        // Negative values are ignored and the label keeps its last text; values above 100 show as
        // 100%, so for example 150 displays "100%".
        if(progress < 0){
            return;
        }

        if(progress > 100){
            progress = 100;
        }
        progressText.setText(progress+"%");
    }

    /**
     * Same range rule as the label. MediaBgProgress.setProgress clamps again, so both layers hold
     * the 0 to 100 range.
     */
    public void setMediaBgProgress(int progress){
        if(progress < 0) {
            return;
        }
        if(progress > 100){
            progress = 100;
        }
        mediaProgress.setProgress(progress);
    }

}
