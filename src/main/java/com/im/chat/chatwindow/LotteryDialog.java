/*
 * Shows a lottery result card for one message, with a red gradient background, the owner's avatar
 * and formatted name, a status line, a close button and a details link. The dialog builds its
 * custom view in onCreate, and refresh re-reads the same MessageItemModel so that a changed owner
 * updates the name and avatar. The inner view measures its children to fixed dp sizes and places
 * them by hand in onLayout. It paints the background, the status text and a ring around the avatar
 * itself in onDraw.
 */
package com.im.chat.chatwindow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Layout;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.zenlenix.BaseAlertDialog;
import com.zenlenix.database.RowLottery;
import com.zenlenix.utils.LogUtils;
import com.facebook.fbui.textlayoutbuilder.TextLayoutBuilder;
import com.im.R;
import com.im.chat.call.views.UserNameTextView;
import com.im.chat.chatwindow.list.MessageItemModel;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.im.common.network.tcp.TcpClient;
import com.im.common.util.ChatViewUtilities;
import com.im.common.widget.imageview.HeadImageView;
import com.im.main.CurrentUser;
import com.lorrotor.components.ScalarView;

public class LotteryDialog extends BaseAlertDialog {
    private static final String logTag = "c1";
    private final Context context;
    private final MessageItemModel data;
    private LotteryDialogView view;

    public LotteryDialog(Context context, @NonNull MessageItemModel data) {
        super(context, R.style.Dialog);
        this.context = context;
        this.data = data;
    }

    /**
     * Acts only while the dialog is showing. The view is assigned in onCreate, which runs when the
     * dialog is first shown, so before that the field is still null.
     */
    public void refresh() {
        if (isShowing()) {
            this.view.updateContent();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.view = new LotteryDialogView(this.context);
        setContentView(this.view);
    }

    private class LotteryDialogView extends BaseLayout {
        private final ImageView closeButton;
        private final UserNameTextView nameView;
        private final HeadImageView avatarView;
        private final AppCompatTextView detailsView;
        private final GradientDrawable background;
        private final Layout statusLayout;

        public LotteryDialogView(Context context) {
            super(context);
            // A ViewGroup skips onDraw unless this flag is cleared, and the gradient, status text
            // and avatar ring are all painted there.
            setWillNotDraw(false);
            // A transparent view background means only the rounded gradient drawn in onDraw shows,
            // and the area outside its corners stays clear.
            setBackgroundColor(0);
            RowLottery lottery = data.getLottery();
            LogUtils.debug(logTag, "DialogView, owner: " + lottery.getOwner());

            this.background = new GradientDrawable();
            this.background.setCornerRadius(getDp18());
            // The stroke width is half of one dp (getDp1() shifted right by one), drawn in a faint
            // translucent black.
            this.background.setStroke(BaseLayout.getDp1() >> 1, 0x0f000000);
            this.background.setColors(new int[]{ 0xFFFF6854, 0xFFF04040 });

            this.closeButton = new ImageView(context);
            this.closeButton.setImageDrawable(ChatViewUtilities.tintDrawable(getResources().getDrawable(R.drawable.pictureview_close), 0xFFFFFFFF));
            this.closeButton.setOnClickListener(view -> LotteryDialogView.this.onCloseClicked(view));
            this.addView(this.closeButton);

            // Every text set on this view passes through the title format string, including the
            // user name that bindUser supplies. The view therefore shows the formatted title, not
            // the raw name.
            this.nameView = new UserNameTextView(context) {
                @Override
                public void setText(CharSequence text, TextView.BufferType type) {
                    super.setText(context.getString(R.string.lottery_redenvelope_title, text), type);
                }
            };
            this.nameView.setTextSize(16f);
            this.nameView.setTextColor(0xFFFFFFFF);
            this.nameView.setGravity(Gravity.CENTER);
            this.nameView.bindUser(data.getAccountId(), data.getDialogId(), data.isGroup(), (int) data.getLottery().getOwner());
            this.addView(this.nameView);

            this.avatarView = new HeadImageView(context);
            // The current user's own avatar comes from reloadOwnerAvatar. Any other owner's avatar
            // loads by id, with the name view's current user name passed as the second argument.
            if (CurrentUser.getUserId() == lottery.getOwner()) {
                this.avatarView.reloadOwnerAvatar(false);
            } else {
                this.avatarView.loadBuddyAvatar((int) lottery.getOwner(), this.nameView.getUserName() + "", false);
            }
            this.addView(this.avatarView);

            this.detailsView = new AppCompatTextView(context);
            this.detailsView.setText(R.string.lottery_details);
            this.detailsView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDp16());
            this.detailsView.setTextColor(0xFFFFFFFF);
            this.addView(this.detailsView);
            this.detailsView.setOnClickListener(view -> LotteryDialogView.this.onDetailsClicked(context, lottery, view));

            // The status depends on the server time from this account's TcpClient: the expired
            // string if the lottery reports expiry at that time, otherwise the finished string. It
            // is computed only here, so refresh never changes it.
            String status = getResources().getString(lottery.isExpired(TcpClient.getInstance(data.getAccountId()).getServerTime()) ? R.string.red_envelope_expired : R.string.lottery_finished);
            // Building a Layout up front lets onDraw paint the status text at a fixed spot without
            // a child view. Its width is the screen height minus two dp50 margins.
            this.statusLayout = new TextLayoutBuilder()
                    .setTextSpacingMultiplier(1f)
                    .setTextSpacingExtra(0f)
                    .setIncludeFontPadding(false)
                    .setTextSize(getDp24())
                    .setTextColor(0xFFFFFFFF)
                    .setText(status)
                    .setWidth(ChatViewUtilities.getScreenHeight() - (getDp50() * 2), 2)
                    .build();
        }

        /**
         * Re-binds only the name and avatar from the current lottery owner. The status text and
         * the background keep what the constructor built.
         */
        private void updateContent() {
            RowLottery lottery = data.getLottery();
            LogUtils.debug(logTag, "update, owner: " + lottery.getOwner());
            this.nameView.bindUser(data.getAccountId(), data.getDialogId(), data.isGroup(), (int) lottery.getOwner());
            if (CurrentUser.getUserId() == lottery.getOwner()) {
                this.avatarView.reloadOwnerAvatar(false);
            } else {
                this.avatarView.loadBuddyAvatar((int) lottery.getOwner(), this.nameView.getUserName() + "", false);
            }
        }

        private void onCloseClicked(View v) {
            LotteryDialog.this.dismiss();
        }

        /**
         * Dismisses first, then opens the record screen for this lottery with both boolean flags
         * false.
         */
        private void onDetailsClicked(Context context, RowLottery lottery, View v) {
            LotteryDialog.this.dismiss();
            LotteryRecordActivity.start4(context, lottery, false, false);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // onDraw runs before the children are drawn, so the close button, avatar, name and
            // details appear on top of the gradient. The bounds follow the measured size on every
            // draw.
            this.background.setBounds(0, 0, this.getMeasuredWidth(), this.getMeasuredHeight());
            this.background.draw(canvas);
            canvas.save();
            // Centers the status text horizontally and places it dp175 from the top. For example,
            // a 320dp view with a 200dp layout starts the text at 60dp.
            canvas.translate((this.getMeasuredWidth() - this.statusLayout.getWidth()) >> 1, BaseLayout.getDp175());
            this.statusLayout.draw(canvas);
            canvas.restore();

            // Draws a white circle of radius dp22 at the avatar's center. The avatar is dp40
            // square (radius 20), so this leaves a 2dp white ring around it.
            ScalarView.resetPaint();
            ScalarView.getPaint().setColor(0xFFFFFFFF);
            canvas.drawCircle(this.avatarView.getLeft() + (this.avatarView.getMeasuredWidth() >> 1), this.avatarView.getTop() + (this.avatarView.getMeasuredHeight() >> 1), BaseLayout.getDp22(), ScalarView.getPaint());
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            // The close button sits dp20 in from the top and right edges. Its right-edge
            // expression reduces to the measured width minus dp20.
            this.closeButton.layout(this.getMeasuredWidth() - this.closeButton.getMeasuredWidth() - BaseLayout.getDp20(), BaseLayout.getDp20(), this.getMeasuredWidth() - this.closeButton.getMeasuredWidth() - BaseLayout.getDp20() + this.closeButton.getMeasuredWidth(), BaseLayout.getDp20() +this.closeButton.getMeasuredHeight());
            // The avatar sits at x dp140 and is dp40 wide, which centers it in the dp320-wide view
            // set by onMeasure: 140 + 20 = 160.
            this.avatarView.layout(BaseLayout.getDp140(), BaseLayout.getDp32(), BaseLayout.getDp140() + BaseLayout.getDp40(), BaseLayout.getDp32() + BaseLayout.getDp40());
            int nameLeft = (this.getMeasuredWidth() - this.nameView.getMeasuredWidth()) >> 1;
            this.nameView.layout(nameLeft, this.avatarView.getBottom() + BaseLayout.getDp16(), nameLeft + this.nameView.getMeasuredWidth(), this.avatarView.getBottom() + BaseLayout.getDp16() + this.nameView.getMeasuredHeight());

            int detailsLeft = (this.getMeasuredWidth() - this.detailsView.getMeasuredWidth()) >> 1;
            // The details link is centered horizontally and kept dp32 above the bottom edge.
            int detailsTop = this.getMeasuredHeight() - BaseLayout.getDp32() - this.detailsView.getMeasuredHeight();
            this.detailsView.layout(detailsLeft, detailsTop, detailsLeft + this.detailsView.getMeasuredWidth(), detailsTop + this.detailsView.getMeasuredHeight());
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The view always reports a size of 2 × dp160 by 2 × dp230, ignoring the incoming
            // width spec. The name view gets that full width minus dp16 on each side.
            this.closeButton.measure(BaseLayout.makeExactSpec(BaseLayout.getDp20()), BaseLayout.makeExactSpec(BaseLayout.getDp20()));
            this.nameView.measure(BaseLayout.makeExactSpec((2 * getDp160()) - (2 * BaseLayout.getDp16())), BaseLayout.makeAtMostSpec(heightMeasureSpec));
            this.avatarView.measure(BaseLayout.makeExactSpec(getDp40()), BaseLayout.makeExactSpec(getDp40()));
            this.detailsView.measure(BaseLayout.makeAtMostSpec(getDp160()), BaseLayout.makeAtMostSpec(BaseLayout.getButtonSize()));
            this.setMeasuredDimension(2 * getDp160(), 2 * getDp230());
        }
    }
}
