/*
 * Renders a business-card message: the card owner's avatar, name and ID, a divider at 54dp, and a
 * hint text drawn on the canvas below it. setObject fills and adds the child views and marks the
 * cell ready. reset removes the children, so each reuse must call setObject again. Tapping the
 * name, the ID or the cell opens the card owner's profile. Taps are then ignored for 500ms.
 * Tapping the avatar opens its image in a browser.
 */
package com.dorlalor.im.chat.chatwindow.cells;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dorlalor.baselib.database.message.RowImMessage;
import com.dorlalor.im.R;
import com.im.chat.chathistorycontent.bean.VideoImageBean;
import com.dorlalor.im.chat.chathistorycontent.imagebrowse.ImageBrowseActivity;
import com.dorlalor.im.chat.chatwindow.beans.UIPreHandledMessage;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.dorlalor.im.chat.chatwindow.widgets.ChatTextView;
import com.im.chat.message.constant.MsgTypeEnum;
import com.im.chat.message.model.DefaultImplMessage;
import com.dorlalor.im.chat.support.common.ChatUtils;
import com.dorlalor.im.chat.support.common.Pair2;
import com.dorlalor.im.chat.ui.listener.SingleClickListener;
import com.dorlalor.im.common.utils.DisplayUtils;
import com.dorlalor.im.common.utils.TextViewUtils;
import com.dorlalor.im.common.view.EmojiAppCompatTextView;
import com.dorlalor.im.common.widget.imageview.HeadImageView;
import com.dorlalor.im.contact.UserCardProfileActivity;
import com.dorlalor.im.main.CurrentUserHelper;

import java.util.Arrays;

/**
 * 名片Cell
 */

public class ChatBusinessCardCell extends BaseLayout implements ChatCell<UIPreHandledMessage>, CellActions {

    /**
     * Both paints are static, created by the first instance and then shared by every card cell.
     */
    private static Paint dividerPaint; //分隔线
    private static TextPaint textPaint; //提示文字
    private HeadImageView avatarView; // 头像
    private ChatTextView nameView; //名字
    private TextView idView; //id
    private String cardUid;
    private String deliveryText;
    /**
     * Set only by setObject and cleared by reset. isReady returns it.
     */
    private boolean ready;
    /**
     * The message bound by setObject. The click handlers read the card uid and sender from it.
     */
    private DefaultImplMessage cardMessage;
    private int messageStatus;
    /**
     * Built in setObject and reattached by setClick after the delay.
     */
    private View.OnClickListener clickListener;

    public ChatBusinessCardCell(@NonNull Context context) {
        super(context);
        deliveryText = getResources().getString(R.string.delivery_info);
        if (dividerPaint == null) {
            dividerPaint = new Paint();
            dividerPaint.setColor(getResources().getColor(R.color.gray_line));
            dividerPaint.setAntiAlias(true);
            dividerPaint.setStrokeWidth(DisplayUtils.dp2px(1.f));
        }
        if (textPaint == null) {
            textPaint = new TextPaint();
            textPaint.setAntiAlias(true);
            textPaint.setTextSize(DisplayUtils.sp2px(13.f));
            textPaint.setColor(getResources().getColor(R.color.edit_prompt_text));
        }
        cardUid = null;
        ready = false;
        avatarView = new HeadImageView(context);
        nameView = new ChatTextView(context);
        idView = new EmojiAppCompatTextView(context);
        setWillNotDraw(false);
        initViews();
    }

    private void initViews() {
        nameView.setTextAppearance(getContext(), R.style.title_main_15);
        nameView.setGravity(Gravity.LEFT);
        TextViewUtils.applyDefaultStyle(nameView);
        idView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.dp2px(13.f));
        idView.setTextColor(getResources().getColor(R.color.prompt_text));
        idView.setGravity(Gravity.LEFT);
        idView.setSingleLine(true);
        idView.setEllipsize(TextUtils.TruncateAt.END);
    }

    /**
     * With delay true, all three click listeners are removed and restored 500ms later on idView's
     * queue. A second tap in that window does nothing, so one tap opens the profile only once.
     */
    private void setClick(boolean delay) {
        if (delay) {
            idView.setOnClickListener(null);
            nameView.setOnClickListener(null);
            this.setOnClickListener(null);
            idView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    idView.setOnClickListener(clickListener);
                    nameView.setOnClickListener(clickListener);
                    setOnClickListener(clickListener);
                }
            }, 500);
        } else {
            idView.setOnClickListener(clickListener);
            nameView.setOnClickListener(clickListener);
            this.setOnClickListener(clickListener);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // The divider is drawn one pixel high at 54dp from the top, across the full measured
        // width.
        canvas.translate(0, DisplayUtils.dp2px(54.f));
        canvas.drawLine(0, 0, getMeasuredWidth(), 1.f, dividerPaint);
        canvas.restore();
        // The baseline is raised by the font's bottom metric, so the lowest part of the hint text
        // ends at 81dp. The text starts 15dp from the left.
        int textY = DisplayUtils.dp2px(81f) - textPaint.getFontMetricsInt().bottom;
        canvas.drawText(deliveryText, DisplayUtils.dp2px(15), textY, textPaint);
    }

    /**
     * 布局
     *
     * @param changed 是否改变
     * @param left    左边距
     * @param top     上边距
     * @param right   右边距
     * @param bottom  底边距
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        final int horizontalMargin = DisplayUtils.dp2px(15.f);
        final int iconSize = DisplayUtils.dp2px(42.f);
        int t, w, h;
        if (avatarView != null && avatarView.getVisibility() != GONE) {
            t = 0;
            w = iconSize;
            h = iconSize;
            int l = horizontalMargin;
            avatarView.layout(l, t, l + w, t + h);
        }
        // Text column starts after margin, avatar and margin: 15 + 42 + 15 = 72dp from the left.
        int l = horizontalMargin + iconSize + horizontalMargin;
        if (nameView != null && nameView.getVisibility() != GONE) {
            t = 0;
            t += DisplayUtils.dp2px(4.f);
            w = nameView.getMeasuredWidth();
            h = nameView.getMeasuredHeight();
            nameView.layout(l, t, l + w, t + h);
        }

        if (idView != null && idView.getVisibility() != GONE) {
            // The ID sits 4dp below the name's measured height. It is not offset by the name's own
            // 4dp top gap.
            t = 0 + nameView.getMeasuredHeight();
            t += DisplayUtils.dp2px(4.f);
            w = idView.getMeasuredWidth();
            h = idView.getMeasuredHeight();
            idView.layout(l, t, l + w, t + h);
        }
    }

    /**
     * 测量
     *
     * @param widthMeasureSpec  宽测量限制
     * @param heightMeasureSpec 高测量限制
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int pViewWidthSpec;
        int pViewHeightSpec;
        final int horizontalMargin = DisplayUtils.dp2px(15.f);
        final int iconSize = DisplayUtils.dp2px(42.f);

        // Horizontal space reserved beside the text: three 15dp margins plus the 42dp avatar, 87dp
        // in total. The name and ID are measured to exactly maxCellWidth minus this.
        final int w = horizontalMargin * 3 + iconSize;

        if (avatarView != null && avatarView.getVisibility() != GONE) {
            pViewWidthSpec = MeasureSpec.makeMeasureSpec(iconSize, MeasureSpec.EXACTLY);
            measureChild(avatarView, pViewWidthSpec, pViewWidthSpec);
        }
        pViewWidthSpec = MeasureSpec.makeMeasureSpec(BaseLayout.maxCellWidth - w, MeasureSpec.EXACTLY);
        // Text height may use up to the height given by the parent.
        pViewHeightSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.AT_MOST);

        if (nameView != null && nameView.getVisibility() != GONE) {
            measureChild(nameView, pViewWidthSpec, pViewHeightSpec);
        }
        if (idView != null && idView.getVisibility() != GONE) {
            measureChild(idView, pViewWidthSpec, pViewHeightSpec);
        }
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void reset() {
        // Children are removed here because setObject adds them again. Adding a view that still
        // has a parent would throw.
        removeAllViews();
        ready = false;
        cardMessage = null;
    }

    @Override
    public void setCellLongClickListener(OnLongClickListener longClickListener) {
        if (avatarView != null) {
            avatarView.setOnLongClickListener(longClickListener);
        }
        if (nameView != null) {
            nameView.setOnLongClickListener(longClickListener);
        }
        if (idView != null) {
            idView.setOnLongClickListener(longClickListener);
        }
    }

    @Override
    public void setName(UIPreHandledMessage message) {
        if (message == null) {
            return;
        }
        if (nameView == null) {
            return;
        }
        RowImMessage cardMessage = message.message;
        // Uses the cardUid stored by setObject, so setObject must run before setName. The name and
        // the "ID: " line come from the same ChatUtils lookup.
        Pair2<String, String> info = ChatUtils.getCardNameInfo(cardMessage.getDialogId(), cardUid, message.message.getCardEnigmaId(), message.message.getCardNick());
        nameView.setText(info.first);
        idView.setText("ID: " + info.second);
    }

    @Override
    public boolean isDraggable() {
        return true;
    }

    @Override
    public boolean isSwipeable() {
        return false;
    }

    @Override
    public boolean isExpandable() {
        return true;
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    @Override
    public int getType() {
        return MsgTypeEnum.businessCard.getValue();
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public void setObject(@NonNull UIPreHandledMessage msg) {
        // The view-model status is kept alongside the message.
        cardMessage = msg.message;
        messageStatus = msg.viewModel.status;
        cardUid = cardMessage.getCardUid();
        // The card uid is compared with the current user's uid as a string, so a card for oneself
        // loads the local avatar. A null card uid never matches.
        if ((CurrentUserHelper.getUid() + "").equals(cardUid)) {
            avatarView.loadSelf(true);
        } else {
            avatarView.loadUser(cardUid, true);
        }
        addView(avatarView);

        Pair2<String, String> info = ChatUtils.getCardNameInfo(cardMessage.getDialogId(), cardUid, cardMessage.getCardEnigmaId(), cardMessage.getCardNick());
        nameView.setText(info.first);
        nameView.setTextColor(getResources().getColor(R.color.title_font_main));
        addView(nameView);

        idView.setText("ID: " + info.second);
        addView(idView);

        ready = true;

        // The card uid must parse as a long, or parseLong throws when the card is tapped.
        // setClick(true) runs first, so the listeners are already removed while the profile opens.
        clickListener = v -> {
            setClick(true);
            UserCardProfileActivity.start(getContext(), Long.parseLong(cardMessage.getCardUid()),
                    "card", cardMessage.getFromUserId(), "card");
        };
        setClick(false);

        avatarView.setOnClickListener(new SingleClickListener() { //avatar click
            @Override
            protected void onSingleClick(View v) {
                // The browser opens only when the avatar has a loaded resource path. The photo
                // name falls back to the card uid when the name view is empty.
                if (!TextUtils.isEmpty(avatarView.getCurrentHeadResourcePath())) {
                    VideoImageBean videoImageBean = new VideoImageBean();
                    videoImageBean.setFileType(2);
                    videoImageBean.setFilePath(avatarView.getCurrentHeadResourcePath());
                    videoImageBean.setSourceType(2);
                    videoImageBean.setPhotoUserName(TextUtils.isEmpty(nameView.getText()) ? cardMessage.getCardUid() : nameView.getText().toString());
                    ImageBrowseActivity.start(getContext(), Arrays.asList(videoImageBean), 0, false, avatarView,
                            null, v1 -> avatarView);
                }
            }
        });
    }

    @Override
    public boolean refreshAvatarIfMatch(UIPreHandledMessage uiPreHandledMessage) {
        // Matches only when both uids are non-empty and equal. Any other case returns false
        // without touching the avatar.
        if (uiPreHandledMessage == null
                || uiPreHandledMessage.message == null
                || TextUtils.isEmpty(uiPreHandledMessage.message.getCardUid())
                || TextUtils.isEmpty(cardUid)
                || !cardUid.equals(uiPreHandledMessage.message.getCardUid())) {
            return false;
        }

        // As in setObject, the card owner's uid is compared with the current user's uid as a
        // string to decide between the local avatar and the remote one.
        if (cardUid.equals(CurrentUserHelper.getUid() + "")) {
            avatarView.loadSelf(true);
        } else {
            avatarView.loadUser(cardUid, true);
        }
        return true;
    }

    @Override
    public View getView() {
        return this;
    }
}
