/*
 * Measures, lays out and paints a lottery or red-packet chat message as one inner element of a
 * message bubble, and handles taps on it. The constructor copies the lottery from the binder and
 * builds the text layouts. The measure, layout and draw passes then go through the InternalMode
 * that getRenderer picks from the layout mode, and they read those layouts and the status icon.
 * Between onBindView and onUnbindView the view is registered with the account's LotteryManager. An
 * incoming lottery that equals the held one replaces it and is pushed back to the binder. A tap
 * checks the connection first, then either opens the record screen or asks the manager to draw.
 */
package com.im.chat.chatwindow.list.modelview;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;

import com.zenlenix.CallbackUtils;
import com.zenlenix.database.RowLottery;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;
import com.im.R;
import com.im.chat.chatwindow.LotteryDialog;
import com.im.chat.chatwindow.LotteryRecordActivity;
import com.im.chat.chatwindow.controller.message.UiMode;
import com.im.chat.chatwindow.controller.message.ViewBinder;
import com.im.chat.chatwindow.helper.ChatThemeUtils;
import com.im.chat.chatwindow.list.MessageItemModel;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.im.chat.emot.emoji.EmojiUpdateListener;
import com.im.chat.emot.emoji.EmojiUtils2;
import com.im.chat.lottery.engine.LotteryManager;
import com.im.common.activity.BaseUI;
import com.im.common.network.tcp.TcpClient;
import com.lorrotor.components.ScalarView;
import com.lorrotor.utilities.Utilities;

import java.util.Objects;

public class ModelLotteryView extends MessageInnerView implements LotteryManager.LotteryListener, EmojiUpdateListener {

    private static final String Tag = "ModelLotteryView";

    /**
     * Holds two renderers that differ in four places. NORMAL adds the avatar row height when
     * measuring and places itself at the group top. NORMAL also keeps the tip dp8 above the bottom
     * edge where SIMPLE uses dp4. For red packets, NORMAL keeps the title clear of the status
     * view.
     */
    private enum InternalMode implements InnerRenderer<ModelLotteryView> {
        NORMAL {
            @Override
            public int paddingTop(@NonNull ModelLotteryView renderer, @NonNull UiMode.LayoutMode mode) {
                // The top padding is dp6 for the topmost inner element and dp3 otherwise. It is
                // used only for an unavailable lottery, both in updateSize and as the draw offset.
                return renderer.binder.isTopmost(renderer) ? BaseLayout.getDp6() : BaseLayout.getDp3();
            }

            @Override
            public int paddingBottom(@NonNull ModelLotteryView renderer, @NonNull UiMode.LayoutMode mode) {
                return renderer.binder.isLastInner(renderer) ? BaseLayout.getDp6() : 0;
            }

            @Override
            public void draw(@NonNull Canvas canvas, @NonNull ModelLotteryView renderer, @NonNull UiMode.LayoutMode mode) {
                // An unavailable lottery draws only its single-line title, dp12 from the left and
                // below the top padding. The tip and the status icon are skipped.
                if (renderer.binder.isLotteryUnavailable()) {
                    canvas.save();
                    canvas.translate(renderer.offsetX() + BaseLayout.getDp12(), renderer.offsetY() + paddingTop(renderer, mode));
                    renderer.titleLayout.draw(canvas);
                    canvas.restore();
                    return;
                }

                if (renderer.participatedLayout != null) {
                    int startX;
                    int startY;
                    if (renderer.binder.isRedPacket()) {
                        // A red packet centres the tip horizontally at a fixed dp40 below the top.
                        // Other lotteries place it at the bottom left.
                        startX = renderer.offsetX() + ((renderer.width() - renderer.participatedLayout.getWidth()) >> 1);
                        startY = renderer.offsetY() + BaseLayout.getDp40();
                    } else {
                        startX = renderer.offsetX() + BaseLayout.getDp12();
                        startY = renderer.offsetY() + renderer.height() - renderer.participatedLayout.getHeight() - BaseLayout.getDp8();
                    }
                    canvas.save();
                    canvas.translate(startX, startY);
                    renderer.participatedLayout.draw(canvas);
                    canvas.restore();
                }

                if (renderer.titleLayout != null) {
                    int startX;
                    int startY;
                    if (renderer.binder.isRedPacket()) {
                        startX = renderer.offsetX() + ((renderer.width() - renderer.titleLayout.getWidth()) >> 1);
                        // The title is centred in the lower half, excluding the status view
                        // height, then raised by dp8. With height 200, status 20 and title 40: 100
                        // + (100 - 20 - 40) / 2 - 8 = 112 below offsetY.
                        int paddingTop = renderer.height() / 2 - (renderer.binder.getStatusView() != null ? renderer.binder.getStatusView().height() : 0);
                        int paddingBottom = renderer.height() / 2;
                        startY = renderer.offsetY() + paddingBottom + (paddingTop - renderer.titleLayout.getHeight()) / 2 - BaseLayout.getDp8();
                    } else {
                        startX = renderer.offsetX() + BaseLayout.getDp12();
                        int paddingTop = renderer.binder.canShowAvatar() ? renderer.binder.getUserView().height() : 0;
                        int paddingBottom = renderer.participatedLayout != null ? renderer.participatedLayout.getHeight() : 0;
                        // Subtraction binds tighter than the shift, so the whole remaining space
                        // is halved. This centres the title between the avatar row and the tip.
                        // With height 150, avatar 30, tip 20 and title 40: 30 + (60 >> 1) = 60.
                        startY = paddingTop + (renderer.height() - paddingTop - paddingBottom - renderer.titleLayout.getHeight() >> 1);
                        startY += renderer.offsetY();
                    }
                    canvas.save();
                    canvas.translate(startX, startY);
                    renderer.titleLayout.draw(canvas);
                    canvas.restore();
                }

                if (renderer.statusIcon != null) {
                    // The icon's right edge sits dp18 inside the right edge and the icon is
                    // centred vertically. buildLayout set its bounds to the intrinsic size, so
                    // drawing at the translated origin places it correctly.
                    int startX = renderer.offsetX() + renderer.width() - renderer.statusIcon.getIntrinsicWidth() - BaseLayout.getDp18();
                    int startY = renderer.offsetY() + ((renderer.height() - renderer.statusIcon.getIntrinsicHeight()) >> 1);
                    canvas.save();
                    canvas.translate(startX, startY);
                    renderer.statusIcon.draw(canvas);
                    canvas.restore();
                }
            }

            @Override
            public int layout(@NonNull ModelLotteryView renderer, @NonNull UiMode.LayoutMode mode, int startY) {
                // An unavailable lottery flows at startY. Otherwise the element is pinned to the
                // group's top Y. Either way, the returned next Y advances only by this element's
                // height from startY. X follows the back view.
                int offset = renderer.binder.isLotteryUnavailable() ? startY : UiMode.layoutMode(renderer.binder).groupTopY(renderer.binder.groupingMode());
                renderer.offset(renderer.binder.getBackView().offsetX(), offset);
                return startY + renderer.height();
            }

            @Override
            public Pair<Integer, Integer> measure(@NonNull ModelLotteryView renderer, @NonNull UiMode.LayoutMode mode) {
                // An unavailable lottery takes its size from the title plus paddings. A red packet
                // takes the intrinsic size of the opened background drawable. Others get a fixed
                // width of dp230 + dp10 and a height of at least dp115.
                if (renderer.binder.isLotteryUnavailable()) {
                    renderer.updateSize(paddingTop(renderer, mode), paddingBottom(renderer, mode));
                } else if (renderer.binder.isRedPacket()) {
                    Drawable drawable = renderer.getDrawable2(R.drawable.lottery_back_opened);
                    renderer.setSize(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                } else {
                    int paddingBottom = renderer.titleLayout.getHeight() + BaseLayout.getDp12();
                    if (renderer.participatedLayout != null) {
                        // The tip adds its own height and a dp12 margin on each side. At density
                        // 3, with title 40, tip 20 and avatar 30: 40 + 36 + 20 + 72 + 30 = 198,
                        // which is raised to the dp115 minimum of 345.
                        paddingBottom += renderer.participatedLayout.getHeight() + 2 * BaseLayout.getDp12();
                    }
                    int paddingTop = 0;
                    if (renderer.binder.canShowAvatar()) {
                        paddingTop = (renderer.binder.getUserView() != null ? renderer.binder.getUserView().height() : 0);
                        paddingBottom += paddingTop;
                    }
                    renderer.setSize(BaseLayout.getDp230() + BaseLayout.getDp10(), Math.max(paddingBottom, BaseLayout.getDp115()));
                }
                return Pair.create(renderer.width(), renderer.height());
            }
        }, SIMPLE {
            @Override
            public int paddingTop(@NonNull ModelLotteryView renderer, @NonNull UiMode.LayoutMode mode) {
                return renderer.binder.isTopmost(renderer) ? BaseLayout.getDp6() : BaseLayout.getDp3();
            }

            @Override
            public int paddingBottom(@NonNull ModelLotteryView renderer, @NonNull UiMode.LayoutMode mode) {
                return renderer.binder.isLastInner(renderer) ? BaseLayout.getDp6() : 0;
            }

            @Override
            public void draw(@NonNull Canvas canvas, @NonNull ModelLotteryView renderer, @NonNull UiMode.LayoutMode mode) {
                if (renderer.binder.isLotteryUnavailable()) {
                    canvas.save();
                    canvas.translate(renderer.offsetX() + BaseLayout.getDp12(), renderer.offsetY() + paddingTop(renderer, mode));
                    renderer.titleLayout.draw(canvas);
                    canvas.restore();
                    return;
                }

                if (renderer.participatedLayout != null) {
                    int startX;
                    int startY;
                    if (renderer.binder.isRedPacket()) {
                        startX = renderer.offsetX() + ((renderer.width() - renderer.participatedLayout.getWidth()) >> 1);
                        startY = renderer.offsetY() + BaseLayout.getDp40();
                    } else {
                        startX = renderer.offsetX() + BaseLayout.getDp12();
                        // SIMPLE keeps the tip only dp4 above the bottom edge.
                        startY = renderer.offsetY() + renderer.height() - renderer.participatedLayout.getHeight() - BaseLayout.getDp4();
                    }
                    canvas.save();
                    canvas.translate(startX, startY);
                    renderer.participatedLayout.draw(canvas);
                    canvas.restore();
                }

                if (renderer.titleLayout != null) {
                    int startX;
                    int startY;
                    if (renderer.binder.isRedPacket()) {
                        startX = renderer.offsetX() + ((renderer.width() - renderer.titleLayout.getWidth()) >> 1);
                        // The title is centred in the lower half of the height. With height 200
                        // and title 40: 100 + (100 - 40) / 2 = 130 below offsetY.
                        int paddingTop = renderer.height() / 2;
                        int paddingBottom = renderer.height() / 2;
                        startY = renderer.offsetY() + paddingTop + (paddingBottom - renderer.titleLayout.getHeight()) / 2;
                    } else {
                        startX = renderer.offsetX() + BaseLayout.getDp12();
                        // With no avatar row, the title is centred over the full height.
                        startY = renderer.offsetY() + (renderer.height() - renderer.titleLayout.getHeight() >> 1);
                    }
                    canvas.save();
                    canvas.translate(startX, startY);
                    renderer.titleLayout.draw(canvas);
                    canvas.restore();
                }

                if (renderer.statusIcon != null) {
                    int startX = renderer.offsetX() + renderer.width() - renderer.statusIcon.getIntrinsicWidth() - BaseLayout.getDp18();
                    int startY = renderer.offsetY() + ((renderer.height() - renderer.statusIcon.getIntrinsicHeight()) >> 1);
                    canvas.save();
                    canvas.translate(startX, startY);
                    renderer.statusIcon.draw(canvas);
                    canvas.restore();
                }
            }

            @Override
            public int layout(@NonNull ModelLotteryView renderer, @NonNull UiMode.LayoutMode mode, int startY) {
                // SIMPLE always flows at startY, whatever the grouping.
                renderer.offset(renderer.binder.getBackView().offsetX(), startY);
                return startY + renderer.height();
            }

            @Override
            public Pair<Integer, Integer> measure(@NonNull ModelLotteryView renderer, @NonNull UiMode.LayoutMode mode) {
                if (renderer.binder.isLotteryUnavailable()) {
                    renderer.updateSize(paddingTop(renderer, mode), paddingBottom(renderer, mode));
                } else if (renderer.binder.isRedPacket()) {
                    Drawable drawable = renderer.getDrawable2(R.drawable.lottery_back_opened);
                    renderer.setSize(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                } else {
                    int paddingBottom = renderer.titleLayout.getHeight() + BaseLayout.getDp12();
                    if (renderer.participatedLayout != null) {
                        paddingBottom += renderer.participatedLayout.getHeight() + 2 * BaseLayout.getDp12();
                    }
                    // Same as NORMAL measure but without the avatar row height.
                    renderer.setSize(BaseLayout.getDp230() + BaseLayout.getDp10(), Math.max(paddingBottom, BaseLayout.getDp115()));
                }
                return Pair.create(renderer.width(), renderer.height());
            }
        };

    }

    /**
     * Holds at most one result dialog. Each non-positive draw result replaces it, and
     * onLotteryResult refreshes it while it is showing.
     */
    private LotteryDialog resultDialog;
    /**
     * Replaced by the listener callbacks when an equal lottery arrives.
     */
    private RowLottery lottery;
    private Layout titleLayout;
    /**
     * Set only when showParticipated was true in a buildLayout call, otherwise null. The draw and
     * measure passes use that null to skip the tip.
     */
    private Layout participatedLayout;
    /**
     * Set only for available non-red-packet lotteries.
     */
    private Drawable statusIcon;
    /**
     * True at construction when the lottery is unavailable. It is consumed once in onBindView
     * after canDrawNormalLottery holds.
     */
    private boolean pendingDraw;
    /**
     * Stays null until the first hasParticipationChanged call, so that first call reports a
     * change.
     */
    private Boolean lastShowParticipated;

    /**
     * Clears the static toast flag 800 ms after the toast is shown. Until then, repeated taps on
     * any lottery message show no further network toast.
     */
    private static final Runnable resetToastFlag = new Runnable() {
        @Override
        public void run() {
            networkToastShown = false;
        }
    };

    private static boolean networkToastShown = false;

    public ModelLotteryView(@NonNull ViewBinder binder) {
        super(binder, binder.getAccountId());
        this.lottery = binder.getLottery();
        this.pendingDraw = binder.isLotteryUnavailable();
        buildLayout();
    }

    /**
     * Must run before measuring, because every renderer path reads titleLayout.
     */
    public void buildLayout() {
        // An unavailable lottery gets one ellipsized line of placeholder text and returns early.
        // The status icon and tip are left unset.
        if (binder.isLotteryUnavailable()) {
            titleLayout = newTextLayoutBuilder()
                    .setTextSize(ChatThemeUtils.getThemeBackgroundColor(binder.getAccountId()))
                    .setText(getLocalizedString(binder.isRedPacket() ? R.string.message_q_lottery : R.string.lottery_message_name))
                    .setTextColor(getColor2(R.color.color_ff909399_99ffffff))
                    .setWidth(UiMode.layoutMode(binder).dpTextMax(binder.isForLink()), 2)
                    .setSingleLine(true)
                    .setEllipsize(TextUtils.TruncateAt.END)
                    .build();
            return;
        }
        if (!binder.isRedPacket()) {
            if (lottery.showParticipated()) {
                statusIcon = getDrawable2(R.drawable.icon_lottery_open);
            } else {
                statusIcon = getDrawable2(R.drawable.icon_lottery_not_open);
            }
            statusIcon.setBounds(0, 0, statusIcon.getIntrinsicWidth(), statusIcon.getIntrinsicHeight());
        }
        // The shared paint is sized to the title's dp16 before it is passed to parseEmoji together
        // with the title text.
        ScalarView.getPaint().setTextSize(BaseLayout.getDp16());
        // A colour of -1 is opaque white as an ARGB int. A red packet title is limited to dp160
        // minus dp12 on each side.
        titleLayout = newTextLayoutBuilder().setTextColor(-1)
                .setTextSize(BaseLayout.getDp16())
                .setMaxWidth(binder.isRedPacket() ? BaseLayout.getDp160() - BaseLayout.getDp12() * 2 : BaseLayout.getLotteryTitleWidth())
                .setEllipsize(TextUtils.TruncateAt.END)
                .setAlignment(Layout.Alignment.ALIGN_CENTER)
                .setText(EmojiUtils2.parseEmoji(new SpannableString(lottery.getTitle()), ScalarView.getPaint()))
                .build();

        // The tip is chosen in this order: opened when participated or won, expired by server
        // time, none left when finished, and otherwise an empty string, which still builds a
        // layout.
        if (lottery.showParticipated()) {
            String tip;
            if (lottery.getParticipated() || lottery.isWin()) {
                tip = getLocalizedString(binder.isRedPacket() ? R.string.lottery_opened : R.string.lottery_opened_02);
            } else {
                // Expiry is checked against the TCP client's server time rather than the device
                // clock.
                long serverTime = TcpClient.getInstance(binder.getAccountId()).getServerTime();
                if (lottery.isExpired(serverTime)) {
                    tip = getLocalizedString(R.string.lottery_expired);
                } else if (lottery.isFinish()) {
                    tip = getLocalizedString(binder.isRedPacket() ? R.string.lottery_none_left : R.string.lottery_none_left_02);
                } else {
                    tip = "";
                }
            }
            participatedLayout = newTextLayoutBuilder().setTextColor(-1)
                    .setTextSize(BaseLayout.getDp14())
                    .setText(tip)
                    .build();
        }
    }

    @Override
    public Layout getTextLayout() {
        return titleLayout;
    }

    @NonNull
    @Override
    public ViewBinder.TypeApply getTypeApply() {
        return ViewBinder.InnerType.LOTTERY;
    }

    @NonNull
    @Override
    protected InnerRenderer<ModelLotteryView> getRenderer(@NonNull UiMode.LayoutMode mode) {
        if (UiMode.LayoutMode.NORMAL == mode) {
            return InternalMode.NORMAL;
        }
        return InternalMode.SIMPLE;
    }

    /**
     * Sizes an unavailable lottery from its title. It adds reaction padding when this is the last
     * inner element and a status view exists, and text padding when the bubble is pinned and this
     * element is topmost. The vertical paddings are added last.
     */
    private void updateSize(int paddingTop, int paddingBottom) {
        int width = titleLayout.getWidth();
        int height = titleLayout.getHeight();
        if (binder.lastInner() == this) {
            ScalarView statusView = binder.getStatusView();
            if (statusView != null) {
                Pair<Integer, Integer> size2 = measureReactionPadding(titleLayout, binder.isForLink(), statusView.width(), statusView.height(), position);
                width += size2.first.intValue();
                height += size2.second.intValue();
            }
        }

        if (binder.isTopmost(this) && binder.isPin()) {
            Pair<Integer, Integer> size2 = measureTextPadding(titleLayout);
            width += size2.first.intValue();
            height += size2.second.intValue();
        }
        setSize(width, height + paddingTop + paddingBottom);
    }

    /**
     * Each call records the current state, so a second call with no change in between returns
     * false.
     */
    public boolean hasParticipationChanged() {
        boolean changed = lastShowParticipated == null || lastShowParticipated != lottery.showParticipated();
        lastShowParticipated = lottery.showParticipated();
        return changed;
    }

    @Override
    public void onBindView(@NonNull View view) {
        super.onBindView(view);
        // Registration is undone in onUnbindView, so callbacks arrive only while the view is
        // bound.
        LotteryManager.getInstance(binder.getAccountId()).addListener(this);
        // 如果已经参与, 动态转盘逻辑
        boolean submitted = lottery.getParticipated() && binder.lottery(false);
        if (binder.canDrawNormalLottery()) {
            ModelStatusView statusView = binder.getStatusView();
            if (statusView != null) {
                statusView.updateColor(binder.isDirectLeft());
            }
            ModelUserView userView = binder.getUserView();
            if (userView != null) {
                userView.updateTextColor();
            }
            // A deferred draw fires at most once, and not when the bind already submitted one.
            // pendingDraw is cleared even when nothing fires.
            if (!submitted && pendingDraw) {
                binder.lottery(true);
            }
            pendingDraw = false;
        }
    }

    @Override
    public void onUnbindView(@NonNull View view) {
        super.onUnbindView(view);
        LotteryManager.getInstance(binder.getAccountId()).removeListener(this);
    }

    @Override
    public boolean containsTouch(MotionEvent event) {
        // Any touch inside the bounds is consumed by returning true, even when no action follows.
        // Only touches outside return false.
        if (!super.containsTouch(event)) {
            return false;
        }
        // 判断网络情况, 给予Toast提示
        TcpClient tcpClient = TcpClient.getInstance(binder.getAccountId());
        // While disconnected, only a toast is shown, and the static flag limits it to one per 800
        // ms.
        if (tcpClient.getConnectState() != TcpClient.ConnectState.connected) {
            if (!networkToastShown) {
                PopTipUtils.showShortToastRes(R.string.network_is_not_available);
                networkToastShown = true;
                Utilities.ui().postDelayed(resetToastFlag, 800L);
            }
            return true;
        }
        // 不可用/发送状态 不进行跳转检查
        if (binder.isLotteryUnavailable() || binder.isSending() || TextUtils.isEmpty(lottery.getLotteryId())) {
            return true;
        }
        BaseUI activity = (BaseUI) getContext3();
        // The clicked flag is saved through the manager before navigating or drawing.
        lottery.setClicked(true);
        LotteryManager.getInstance(binder.getAccountId()).saveLottery(lottery);
        // An already-participated lottery or any non-red-packet lottery opens the record screen.
        // An unopened red packet gives haptic feedback and requests a draw.
        if (lottery.showParticipated() || !binder.isRedPacket()) {
            LotteryRecordActivity.start4(activity, lottery, false, false);
        } else {
            if (getTopView() != null) {
                getTopView().performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
            }
            LotteryManager.getInstance(binder.getAccountId()).drawLottery(lottery, getBinder().getContent(), true, new CallbackUtils.CodeResultCallback<Integer>() {
                @Override
                public void onError(int code) {
                    PopTipUtils.showShortToastRes(R.string.str_option_fail);
                }

                @Override
                public void onResult(Integer result) {
                    // A positive result opens the record screen with the extra flag set. A null or
                    // non-positive result replaces any showing dialog with a new one.
                    if (result != null && result > 0) {
                        LotteryRecordActivity.startWithFlags(activity, lottery, false, false, false, true);
                    } else {
                        if (resultDialog != null && resultDialog.isShowing()) {
                            resultDialog.dismiss();
                        }
                        resultDialog = new LotteryDialog(activity, (MessageItemModel) binder);
                        resultDialog.show();
                    }
                }
            });
        }
        return true;
    }

    @Override
    public void onLotteryChanged(RowLottery newLottery) {
        if (Objects.equals(lottery, newLottery)) {
            LogUtils.debug(Tag, "onLotteryDraw, lotteryId: " + newLottery.getLotteryId());
            lottery = newLottery;
            binder.setLottery(lottery);
            binder.getContent().setLotteryHasOpen(true);
            binder.lottery(false);
        }
    }

    @Override
    public void onUpdate2() {
        invalidateView();
    }

    @Override
    public void onLotteryResult(RowLottery newLottery, boolean bySelf) {
        if (Objects.equals(lottery, newLottery)) {
            LogUtils.debug(Tag, "onLotteryUpdate, lotteryId: " + newLottery.getLotteryId());
            // 状态改变需刷新
            lottery = newLottery;
            binder.setLottery(lottery);
            binder.lottery(bySelf);
            if (resultDialog != null && resultDialog.isShowing()) {
                resultDialog.refresh();
            }
        }
    }
}
