/*
 * Builds one link row as a horizontal LinearLayout: an optional selection circle, then a vertical
 * column holding a bold title, a secondary line that can carry spoiler entities, and a third line
 * drawn in the user's theme color. A bottom divider can be drawn on request by onDraw, and its
 * left inset depends on whether the selection circle is visible.
 */
package com.im.chat.chathistorycontent.itemview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.zenlenix.utils.ApplicationUtil;
import com.im.R;
import com.im.chat.chathistorycontent.imagebrowse.childiview.CheckCircleView;
import com.im.chat.chatwindow.helper.SpoilerOverlay;
import com.im.common.view.BoldTextView;
import com.im.common.view.EmojiAppCompatTextView;
import com.im.common.view.SpoilerTextView;
import com.im.main.CurrentUser;
import com.im.model.message.ImContentData;
import com.im.setting.appearance.AppearanceHelper;
import com.im.setting.manager.SettingManager;

import java.util.List;

public class LinkItemLayout extends LinearLayout {
    private BoldTextView firstText;
    private SpoilerTextView secondText;
    private EmojiAppCompatTextView thirdText;
    private CheckCircleView selectIcon;
    private Paint dividerPaint;
    /**
     * Read in onDraw; changing it does not trigger a redraw, so the change shows on the next draw
     * pass.
     */
    private boolean drawDivider;

    public LinkItemLayout(Context context) {
        super(context);
        initViews(context);
    }

    public LinkItemLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public LinkItemLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }


    private void initViews(Context context) {
        selectIcon = new CheckCircleView(context, CheckCircleView.ViewType.FILE, false);
        LinearLayout.LayoutParams checkboxParams = new LinearLayout.LayoutParams(ApplicationUtil.getDimensionInt(R.dimen.dp_24), ApplicationUtil.getDimensionInt(R.dimen.dp_24));
        selectIcon.setVisibility(GONE);
        firstText = new BoldTextView(context);
        firstText.setTextColor(ContextCompat.getColor(context, R.color.color_ff333333_ffffffff));
        firstText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppearanceHelper.getDimensionPx(R.dimen.sp_15));
        firstText.setSingleLine();
        firstText.setEllipsize(TextUtils.TruncateAt.END);

        secondText = new SpoilerTextView(context);
        secondText.setTextColor(ContextCompat.getColor(context, R.color.color_day_909399));
        secondText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppearanceHelper.getDimensionPx(R.dimen.sp_13));
        secondText.setSingleLine();
        secondText.setEllipsize(TextUtils.TruncateAt.END);

        thirdText = new EmojiAppCompatTextView(context);
        // The theme color is read once, at construction, from the current user's settings, so a
        // later theme change is not reflected in an existing row.
        thirdText.setTextColor(SettingManager.getInstance(CurrentUser.getUserId()).getThemeColor());
        thirdText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppearanceHelper.getDimensionPx(R.dimen.sp_13));
        thirdText.setSingleLine();
        thirdText.setEllipsize(TextUtils.TruncateAt.END);

        // The same dp_17 is used for the checkbox's left margin and for both side margins of the
        // text column.
        int margin = ApplicationUtil.getDimensionInt(R.dimen.dp_17);

        LinearLayout linearLayout = new LinearLayout(context);
        // MATCH_PARENT width lets the text column take the space left after the checkbox, and the
        // single-line ellipsizing then cuts long text.
        LinearLayout.LayoutParams linearLayoutParam = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayout.setOrientation(VERTICAL);
        linearLayoutParam.setMargins(margin, 0, margin, 0);
        linearLayout.setLayoutParams(linearLayoutParam);
        linearLayout.addView(firstText);
        linearLayout.addView(secondText);
        linearLayout.addView(thirdText);

        this.setOrientation(HORIZONTAL);
        this.setGravity(Gravity.CENTER_VERTICAL);


        //checkbox 左边距
        checkboxParams.setMargins(margin, 0, 0, 0);
        this.addView(selectIcon, checkboxParams);
        this.addView(linearLayout);



        // A LinearLayout skips onDraw by default, and without this call the divider in onDraw
        // would never be drawn.
        setWillNotDraw(false);
        dividerPaint = new Paint();
        dividerPaint.setAntiAlias(true);
        dividerPaint.setColor(ContextCompat.getColor(context, R.color.color_day_night_38_cccccc));
        dividerPaint.setStrokeWidth(ApplicationUtil.getDimensionInt(R.dimen.dp_1));
    }

    public void setDrawDivider(boolean drawDivider) {
        this.drawDivider = drawDivider;
    }

    /**
     * 底部分隔线
     */
    private void drawBottomLine(Canvas canvas) {
        int padding = ApplicationUtil.getDimensionInt(R.dimen.dp_15);
        // With the selection circle visible, the line starts at dp_15 + dp_15 + dp_19 instead of
        // dp_15, so it stays clear of the circle.
        int marginLeft = selectIcon.getVisibility() == VISIBLE ? padding + ApplicationUtil.getDimensionInt(R.dimen.dp_15) + ApplicationUtil.getDimensionInt(R.dimen.dp_19) : padding;
        // The line is drawn at measuredHeight minus dp_1, so the stroke of dp_1 width sits at the
        // bottom of the row.
        canvas.drawLine(marginLeft, getMeasuredHeight() - ApplicationUtil.getDimensionInt(R.dimen.dp_1), getRight(), getMeasuredHeight() - ApplicationUtil.getDimensionInt(R.dimen.dp_1), dividerPaint);
    }

    // 设置选择图标是否可见
    public void setSelectIcon(boolean selectIcon) {
        this.selectIcon.setVisibility(selectIcon ? VISIBLE : GONE);
    }

    public void setTvFirst(String name) {
        firstText.setText(name);
    }

    public void setTvThird(String url) {
        thirdText.setText(url);
    }

    public void setSelectState(boolean selectVisible, boolean selected) {
        selectIcon.setVisibility(selectVisible ? VISIBLE : GONE);
        selectIcon.setSelected(selected);
    }

    public void setSecondTextWithEntities(int type, String text, List<ImContentData.InnerTextEntity> entities){
        // The text and its entities go through SpoilerOverlay, and whatever CharSequence it
        // returns is shown as is.
        CharSequence spanned = SpoilerOverlay.applySpoilerEntities(type, text, entities);
        secondText.setText(spanned);
    }

    /**
     * The return type compiles only because SpoilerTextView can be assigned to
     * EmojiAppCompatTextView.
     */
    public EmojiAppCompatTextView getTvSecond() {
        return secondText;
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The divider is drawn after the children, so it lies on top of them.
        if (drawDivider) {
            drawBottomLine(canvas);
        }
    }
}
