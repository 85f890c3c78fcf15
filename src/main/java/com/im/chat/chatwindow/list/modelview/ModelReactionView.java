/*
 * Renders a chat message's emoji reactions as rounded chips wrapped into rows, either inside the
 * bubble or below it. Each chip shows its emoji variants and then either up to three stacked
 * sender avatars or a count. Reaction data from the binder passes through
 * ReactionState.updateFrom, which merges skin-tone variants under one key and sorts by count, and
 * then through syncItems, which reuses, creates or fades out ReactionItem chips. The InternalModel
 * chosen once by getRenderer measures, places and draws the chips. Taps through containsTouch or
 * toggleReaction update a chip at once, show a rising "+1" and a popup, and post the request to
 * the account's reaction controller.
 */
package com.im.chat.chatwindow.list.modelview;

import static com.im.chat.chatwindow.controller.message.ViewBinder.InnerType.FILE;
import static com.im.chat.chatwindow.controller.message.ViewBinder.InnerType.IMAGE;
import static com.im.chat.chatwindow.controller.message.ViewBinder.InnerType.LOCATION;
import static com.im.chat.chatwindow.controller.message.ViewBinder.InnerType.LOTTERY;
import static com.im.chat.chatwindow.controller.message.ViewBinder.InnerType.MUSIC;
import static com.im.chat.chatwindow.controller.message.ViewBinder.InnerType.POLL;
import static com.im.chat.chatwindow.controller.message.ViewBinder.InnerType.TEXT;
import static com.im.chat.chatwindow.controller.message.ViewBinder.InnerType.TOMBSTONE;
import static com.im.chat.chatwindow.controller.message.ViewBinder.InnerType.VIDEO;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Layout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.util.Pair;

import com.zenlenix.BaseActivity;
import com.zenlenix.BaseApplication;
import com.zenlenix.utils.GsonUtils;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;
import com.google.gson.reflect.TypeToken;
import com.im.R;
import com.im.chat.chatwindow.base.Triple2;
import com.im.chat.chatwindow.controller.Depot;
import com.im.chat.chatwindow.controller.message.MessageObject;
import com.im.chat.chatwindow.controller.message.UiMode;
import com.im.chat.chatwindow.controller.message.UiMode.LayoutMode;
import com.im.chat.chatwindow.controller.message.ViewBinder;
import com.im.chat.chatwindow.controller.reaction.ReactionObject;
import com.im.chat.chatwindow.helper.ChatThemeUtils;
import com.im.chat.chatwindow.list.MessageItemModel;
import com.im.chat.chatwindow.list.menu.ReactionMenuDialog;
import com.im.chat.chatwindow.list.reaction.ReactionExplodeView;
import com.im.chat.chatwindow.list.reaction.ReactionPopupWindow;
import com.im.chat.chatwindow.list.union.media.MediaGroupView;
import com.im.chat.chatwindow.list.vote.VoteAvatars;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.im.chat.emot.emoji.EmojiUpdateListener;
import com.im.chat.emot.emoji.EmojiUtils;
import com.im.chat.emot.emoji.EmojiUtils2;
import com.im.common.util.ChatViewUtilities;
import com.im.setting.appearance.AppearanceHelper;
import com.im.setting.manager.SettingManager;
import com.im.setting.utils.ColorUtils;
import com.im.user.uinfo.UserSpManager;
import com.lorrotor.components.CubicBezierInterpolator;
import com.lorrotor.components.ScalarView;
import com.lorrotor.utilities.Utilities;

import im.MessageReaction;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

public class ModelReactionView extends MessageInnerView implements EmojiUpdateListener, ReactionObject.UpdateListener {
    private final static String TAG = "ModelReactionView";
    /**
     * A chip shows stacked avatars while its count is at most this value and a number above it;
     * StackedAvatars also caps how many avatars it holds at this value.
     */
    private static final int MAX_AVATARS = 3;
    /**
     * Vertical gap placed between wrapped rows of chips; both measure passes add it once per row
     * break.
     */
    private static final int itemSpacing = BaseLayout.getDp4();
    /**
     * Layout strategies: each one measures the chips (setting every chip's offset and the view
     * size), positions the view in layout and supplies padding, while draw is shared; the chosen
     * constant is cached in the model field by getRenderer.
     */
    public enum InternalModel implements InnerRenderer<ModelReactionView> {
        INSIDE_BUBBLE {

            // True for text messages, except emoji-only text when the chips are not inside the
            // bubble or there is no status view; for forwarded content only polls and lotteries
            // qualify; all other cases are false. When true, measure widens the view by the status
            // view width plus two dp12 margins.
            private boolean needsInsideLayout(ViewBinder binder, ModelReactionView view) {
                if (binder.isTargetType(TEXT)) {
                    if (binder.getInnerView(ModelTextView.class).isEmojiOnly()) {
                        if (!view.shouldDrawInsideBubble() || binder.getStatusView() == null) {
                            return false;
                        }
                    }

                    return true;
                }

                if (binder.getInnerView(ModelForwardView.class) != null) {
                    if (binder.isTargetType(POLL) || binder.isTargetType(LOTTERY)) {
                        return true;
                    } else {
                        return false;
                    }
                }

                return false;
            }

            @Override
            public Pair<Integer, Integer> measure(@NonNull ModelReactionView view, @NonNull LayoutMode mode) {
                // With no chips the view takes zero size, so nothing is reserved under the bubble.
                if (view.items.isEmpty()) {
                    return new Pair<>(0, 0);
                }

                // realMaxWidth is the hard cap; maxWidth is narrowed below by the status view
                // width plus dp2 when the chips sit inside the bubble, leaving room beside the
                // status view.
                int realMaxWidth = getMaxWidth(view.binder, mode);
                int maxWidth = realMaxWidth;

                ScalarView statusView = view.binder.getStatusView();
                if (view.binder.getStatusView() != null && view.shouldDrawInsideBubble() && statusView != null) {
                    maxWidth = maxWidth - statusView.width() - BaseLayout.getDp2();
                }

                // Width limit of the current line; the first line leaves room for the status view.
                int lineMaxWidth = maxWidth;
                int x = 0;
                int maxLineWidth = 0;
                int lineCount = 1;
                // retry holds the index of a chip that overflowed the narrow limit and is being
                // tried again against realMaxWidth; -1 means no widened attempt is active on the
                // current row.
                int retry = -1;
                // limit counts loop passes, including the repeated passes caused by stepping i
                // back; past twice the chip count (6 passes for 3 chips) measuring gives up with
                // zero size and leaves the view size untouched.
                int limit = 0;
                for (int i = 0; i < view.items.size(); i++) {
                    if (++limit > view.items.size() * 2) {
                        return new Pair<>(0, 0);
                    }

                    ReactionItem item = view.items.get(i);
                    // The row's y is (first chip height + itemSpacing) times the row index; the
                    // first chip's height stands for every chip because updateSize always makes
                    // chips dp24 tall.
                    item.offset(x, (view.items.get(0).height() + itemSpacing) * (lineCount - 1));

                    // Fit is tested with the full width, but x advances by the animated width, so
                    // a chip growing in or fading out slides its neighbours gradually while row
                    // breaks stay where full widths put them.
                    int aniWidth = item.animatedWidth() + BaseLayout.getDp4();

                    // On the first overflow the limit widens to realMaxWidth and the same chip is
                    // tried again; on a second overflow the row breaks. With maxWidth 150,
                    // realMaxWidth 200, x 128 and dp4 as 4 px, a 40-wide chip needs 172, which is
                    // at least 150, so it is retried against 200, fits and stays on this row.
                    if (item.width() + BaseLayout.getDp4() + x >= lineMaxWidth) {
                        if (retry >= 0) {
                            maxLineWidth = Math.max(x, maxLineWidth);
                            ++lineCount;

                            // When the last chip cannot fit even on an empty row, it is placed at
                            // x 0 of a new row, one more row is counted for it and the loop ends.
                            if (i == view.items.size() - 1 && aniWidth > maxWidth) {
                                item.offset(0, (lineCount - 1) * (view.items.get(0).height() + itemSpacing));
                                ++lineCount;
                                retry = -1;
                                x = 0;
                                break;
                            }

                            x = 0;
                            lineMaxWidth = maxWidth;
                            retry = -1;
                        } else {
                            lineMaxWidth = realMaxWidth;
                            retry = i;
                        }

                        // Stepping i back makes the next pass place the same chip again, either
                        // against the widened limit or at x 0 of the new row.
                        --i;
                        continue;
                    }

                    x += aniWidth;
                }

                // A chip that fit only through the widened limit leaves retry set, and one extra
                // row is added to the height for it.
                if (retry >= 0) {
                    ++lineCount;
                }

                // Without any row break maxLineWidth is still 0, so the single row's running x
                // becomes the content width.
                if (maxLineWidth == 0) {
                    maxLineWidth = x;
                }

                // Both branches give the same height: rows times chip height, a gap between rows,
                // and dp3 padding above and below. In the first branch the width is widened by the
                // status view and two dp12, then both cap it at realMaxWidth and add dp12.
                if (needsInsideLayout(view.binder, view)) {
                    maxLineWidth += statusView != null ? statusView.width() + BaseLayout.getDp12() + BaseLayout.getDp12() : 0;
                    view.setSize(Math.min(realMaxWidth, maxLineWidth) + BaseLayout.getDp12(),
                            view.items.get(0).height() * lineCount + (lineCount - 1) * itemSpacing + paddingTop(view, mode) + paddingBottom(view, mode));
                } else {
                    view.setSize(Math.min(realMaxWidth, maxLineWidth) + BaseLayout.getDp12(),
                            view.items.get(0).height() * lineCount + (lineCount - 1) * itemSpacing + paddingTop(view, mode) + paddingBottom(view, mode));
                }

                return new Pair<>(view.width(), view.height());
            }

            @Override
            public int layout(@NonNull ModelReactionView view, @NonNull LayoutMode mode, int spacing) {
                // The view is bottom-anchored: its top is the back view's bottom minus its own
                // height, then it is lifted above the discuss view (unless in a media or file
                // group) and above an inline keyboard.
                int top = view.binder.getBackView().bottom() - view.height();

                if (view.binder.getDiscussView() != null && !view.binder.isInMediaGroup() && !view.binder.isInFileGroup()) {
                    top = top - view.binder.getDiscussView().height();
                }

                ScalarView inineKeyboardView = view.binder.getInineKeyboardView();
                if (inineKeyboardView != null) {
                    top = top - inineKeyboardView.height();
                }

                view.offset(view.binder.getBackView().offsetX(), top);
                return 0;
            }

            @Override
            public int paddingTop(@NonNull ModelReactionView view, @NonNull LayoutMode mode) {
                return BaseLayout.getDp3();
            }

            @Override
            public int paddingBottom(@NonNull ModelReactionView view, @NonNull LayoutMode mode) {
                return BaseLayout.getDp3();
            }
        },
        OUTSIDE_BUBBLE {
            @Override
            public Pair<Integer, Integer> measure(@NonNull ModelReactionView view, @NonNull LayoutMode mode) {
                if (view.items.isEmpty()) {
                    return new Pair<>(0, 0);
                }

                // Greedy wrapping against one fixed width, with no widened retry for the status
                // view.
                int maxWidth = getMaxWidth(view.binder, mode);

                int x = 0, lineCount = 1, maxLineWidth = 0;
                for (int i = 0; i < view.items.size(); i++) {
                    ReactionItem item = view.items.get(i);
                    // Unlike INSIDE_BUBBLE, the chip's y here already includes paddingTop.
                    item.offset(x,  (lineCount - 1) * (view.items.get(0).height() + itemSpacing) + paddingTop(view, mode));

                    int aniWidth = item.animatedWidth() + BaseLayout.getDp4();

                    // With dp4 as 4 px and maxWidth 200, three 60-wide chips end at x 64, 128 and
                    // 192; a fourth needs 60+4+192 = 256, which is above 200, so maxLineWidth
                    // becomes 192, a second row starts and that chip is placed at x 0.
                    if (item.width() + BaseLayout.getDp4() + x > maxWidth) {
                        maxLineWidth = Math.max(x, maxLineWidth);
                        x = 0;
                        ++lineCount;

                        --i;
                        continue;
                    }

                    x += aniWidth;
                }

                // A single row keeps its own x; after any break, the widest finished row is used,
                // and setSize caps it at maxWidth.
                x = maxLineWidth == 0 && lineCount == 1 ? x : maxLineWidth;

                view.setSize(Math.min(maxWidth, x), view.items.get(0).height() * lineCount + (lineCount - 1) * itemSpacing + paddingTop(view, mode) + paddingBottom(view, mode));
                return new Pair<>(view.width(), view.height());
            }

            @Override
            public int layout(@NonNull ModelReactionView view, @NonNull LayoutMode mode, int spacing) {
                int top = view.binder.getBackView().bottom() - view.height();

                ModelDiscussView discussView = view.binder.getDiscussView();
                if (discussView != null) {
                    // When the chips sit below the discuss view it is always stepped over;
                    // otherwise SIMPLE mode steps over it, other non-NORMAL modes do not, and
                    // NORMAL steps over it unless the target is a tombstone, location, image,
                    // video, file or music message.
                    if (discussView.isReactionBelow()) {
                        top = top - discussView.height();
                    } else {
                        if (mode != LayoutMode.NORMAL) {
                            if (mode == LayoutMode.SIMPLE) {
                                top = top - discussView.height();
                            }
                        } else if (view.binder.isAnyTargetType(TOMBSTONE, LOCATION, IMAGE, VIDEO, FILE, MUSIC)) {
                        } else {
                            top = top - discussView.height();
                        }
                    }
                }

                ScalarView inineKeyboardView = view.binder.getInineKeyboardView();
                if (inineKeyboardView != null) {
                    top = top - inineKeyboardView.height();
                }

                int left = view.binder.getBackView().offsetX();
                // Right-side messages in NORMAL mode take x from getScreenHeight() minus the view
                // width and dp12 instead of from the back view.
                if (mode == LayoutMode.NORMAL && view.getBinder().isDirectRight()) {
                    left = ChatViewUtilities.getScreenHeight() - view.width() - BaseLayout.getDp12();
                }

                view.offset(left, top);
                return 0;
            }

            @Override
            public int paddingTop(@NonNull ModelReactionView view, @NonNull LayoutMode mode) {
                // Top padding is dp3 when a receipt flag view exists, otherwise dp4 for lotteries
                // and dp2 for everything else.
                if (view.binder.getReceiptFlagView() != null) {
                    return BaseLayout.getDp3();
                } else {
                    if (view.binder.isTargetType(LOTTERY)) {
                        return BaseLayout.getDp4();
                    }
                    return BaseLayout.getDp2();
                }
            }

            @Override
            public int paddingBottom(@NonNull ModelReactionView view, @NonNull LayoutMode mode) {
                return BaseLayout.getDp2();
            }
        },
        /**
         * Measures like OUTSIDE_BUBBLE but anchors the view to the lottery inner view, with no
         * padding.
         */
        NORMAL_LOTTERY {
            @Override
            public Pair<Integer, Integer> measure(@NonNull ModelReactionView view, @NonNull LayoutMode mode) {
                return InternalModel.OUTSIDE_BUBBLE.measure(view, mode);
            }

            @Override
            public int layout(@NonNull ModelReactionView view, @NonNull LayoutMode mode, int spacing) {
                ModelLotteryView lotteryView = view.binder.getInnerView(ModelLotteryView.class);

                // Without a lottery view the offset is left as it was. In NORMAL mode right-side
                // messages right-align at lottery height plus spacing, and left-side ones start at
                // the lottery view's bottom; other modes use the back view's x with lottery height
                // plus spacing.
                if (lotteryView != null) {
                    if (mode == LayoutMode.NORMAL) {
                        if (view.binder.isDirectRight()) {
                            view.offset(ChatViewUtilities.getScreenHeight() - view.width() - BaseLayout.getDp12(), lotteryView.height() + spacing);
                        } else {
                            view.offset(view.binder.getBackView().offsetX(), lotteryView.bottom());
                        }
                    } else {
                        view.offset(view.binder.getBackView().offsetX(), lotteryView.height() + spacing);
                    }
                }

                return 0;
            }

            @Override
            public int paddingTop(@NonNull ModelReactionView view, @NonNull LayoutMode mode) {
                return 0;
            }

            @Override
            public int paddingBottom(@NonNull ModelReactionView view, @NonNull LayoutMode mode) {
                return 0;
            }
        };

        protected int getMaxWidth(ViewBinder binder, LayoutMode mode) {
            // The base limit is the mode's maximum, which depends on whether the message is a
            // link, minus dp12; it applies to every non-NORMAL mode.
            int maxWidth = mode.dpMax(binder.isForLink()) - BaseLayout.getDp12();

            if (mode == LayoutMode.NORMAL) {
                ModelReactionView reactionView = binder.getReactionView();
                if (reactionView != null && !reactionView.shouldDrawInsideBubble()) {
                    return maxWidth;
                }

                // 如果是文本消息直接用最大的maxWidth来展开。
                if (binder.isTargetType(TEXT)) {
                    return maxWidth;
                }

                // 转发消息直接用最大的maxWidth来展开。
                if (binder.getInnerView(ModelForwardView.class) != null) {
                    return maxWidth;
                }

                // Other NORMAL messages drawn inside the bubble wrap within the widest non-forward
                // inner view minus dp12; with no inner views this returns 0.
                int innerMaxWidth = 0;
                for (ScalarView innerView : binder.getInners()) {
                    if (innerView instanceof ModelForwardView) {
                        continue;
                    }

                    innerMaxWidth = Math.max(innerMaxWidth, innerView.width() - BaseLayout.getDp12());
                }
                return innerMaxWidth;
            }
            return maxWidth;
        }

        @Override
        public void draw(@NonNull Canvas canvas, @NonNull ModelReactionView view, @NonNull LayoutMode mode) {
            canvas.save();
            // Inside-bubble chips, except on links, shift right by dp12, and every model shifts
            // down by paddingTop; the clip hides anything past the measured size.
            canvas.translate(view.offsetX() + (view.model == INSIDE_BUBBLE && !view.binder.isForLink() ? BaseLayout.getDp12() : 0), view.offsetY() + paddingTop(view, mode));
            canvas.clipRect(0, 0, view.width(), view.height());

            for (ReactionItem item : view.items) {
                item.drawItem(canvas);
            }

            canvas.restore();

            // drawAdd runs after restore, outside the clip, so the "+1" can rise past the chip
            // area.
            drawAdd(canvas, view);
        }

        private void drawAdd(Canvas canvas, ModelReactionView view) {
            // plusOneState is set only by highlight animation ticks and cleared when that
            // animation ends; its fields are x, y and alpha.
            if (view.plusOneState == null) {
                return;
            }

            ScalarView.resetPaint();
            Paint paint = ScalarView.getPaint();

            SettingManager settingManager = SettingManager.getInstance(view.binder.getAccountId());
            int conversationColor = settingManager.isDarkMode(null) ? Color.WHITE : ChatThemeUtils.getConversationColor(view.binder.getAccountId());

            paint.setColor(conversationColor);
            paint.setAlpha(view.plusOneState.third);
            paint.setTextSize(BaseLayout.getSp12());
            canvas.drawText("+1", view.plusOneState.first, view.plusOneState.second, paint);
            // The paint is shared through ScalarView.getPaint, so alpha is put back to opaque for
            // the next drawer.
            paint.setAlpha(255);
        }

        /**
         * Draws a single chip found by skin-tone-stripped emoji; translating by -top cancels
         * drawItem's own top shift, so the chip lands at y 0 of the given canvas. An unknown emoji
         * draws nothing.
         */
        private void drawSelectReaction(@NonNull Canvas canvas, @NonNull ModelReactionView view, String emoji) {
            canvas.save();

            int index = view.items.indexOf(emoji);
            if (index >= 0) {
                ReactionItem item = view.items.get(index);

                int x = view.offsetX() + (view.model == INSIDE_BUBBLE && !view.binder.isForLink() ? BaseLayout.getDp12() : 0);
                canvas.translate(x, -item.top());
                item.drawItem(canvas);
            }

            canvas.restore();
        }
    }

    /**
     * One chip for an EmojiEntry: a rounded background, a label of all its emoji variants, and
     * either stacked avatars (count up to MAX_AVATARS) or a count text. Its position is the offset
     * set during measure.
     */
    private class ReactionItem extends ScalarView {
        /**
         * Start position for left() and top() while moveAnimator runs.
         */
        Rect bounds;
        GradientDrawable background;
        Layout labelLayout;
        ReactionState.EmojiEntry entry;
        Layout countLayout;
        StackedAvatars avatars;

        /**
         * addedNow chips grow and fade in with addAnimator; removing chips shrink and fade out
         * with removeAnimator and are dropped from items when it ends.
         */
        boolean addedNow;
        boolean removing;

        public ReactionItem(ReactionState.EmojiEntry entry) {
            this.entry = entry;

            background = new GradientDrawable();
            background.setCornerRadius(BaseLayout.getDp12());

            rebuildLabel();
        }

        /**
         * Local update made on a tap before the server answers. Going from count 1 to 2 inserts an
         * avatar and widens the chip by dp9; going from 3 to 4 calls rebuildLabel, which swaps the
         * avatars for the number 4.
         */
        private void addSender(int accountId) {
            entry.senderIds.add(accountId);
            entry.count++;
            entry.selected = true;
            if (binder.getAccountId() == accountId && reactionState != null) {
                // For the current account only the first variant is recorded in mySelected.
                if (!entry.emojis.isEmpty()) {
                    reactionState.mySelected.add(entry.emojis.get(0));
                }
            }

            if (entry.count <= MAX_AVATARS) {
                Triple2<Integer, Integer, Boolean> procColor = computeColors();
                avatars.setHighlightColor(procColor.second);
                avatars.setHighlighted(procColor.third);
                avatars.insertUser(accountId, true, true);

                updateSize();
            } else {
                rebuildLabel();
            }
        }

        private void rebuildLabel() {
            // Also restyles the background as a side effect of computeColors.
            Triple2<Integer, Integer, Boolean> procColor = computeColors();

            StringBuilder sb = new StringBuilder();
            for (String emoji : entry.emojis) {
                sb.append(emoji);
            }

            // The shared paint is reset so that state left by other drawers does not leak into the
            // emoji spannable; the text size is sp_13 scaled by appearance settings.
            Paint paint = ScalarView.getPaint();
            paint.reset();
            AppCompatActivity activity = BaseActivity.instance;
            Resources res = activity != null ? activity.getResources() : BaseApplication.getInstance().getResources();
            int textSize = AppearanceHelper.getScaledDimensionPixelSize(res, R.dimen.sp_13, 1.0F);
            paint.setTextSize(textSize);
            CharSequence spannable = EmojiUtils2.buildEmojiText(sb, paint);
            labelLayout = newTextLayoutBuilder().setText(spannable).setTextSize(textSize)
                    .setAlignment(Layout.Alignment.ALIGN_CENTER).build();

            // Avatar teardown and setup are posted to the UI handler, so they run after this call
            // returns and work against the top view at that time.
            if (entry.count > MAX_AVATARS) {
                buildCountLabel(procColor.first);

                Utilities.ui().post(ReactionItem.this::clearAvatars);
            } else {
                countLayout = null;
                if (avatars == null) {
                    avatars = new StackedAvatars(binder.getAccountId(), binder.getDialogId(),
                            binder.getGroupId(), BaseLayout.getDp18(),
                            BaseLayout.getDp6());
                }

                // Avatar strip width is dp18 for the first sender plus dp9 for each further one,
                // e.g. 3 senders give dp18 + 2 × dp9 = dp36.
                int width = BaseLayout.getDp18() + (entry.senderIds.size() > 1 ? (entry.senderIds.size() - 1) * BaseLayout.getDp9() : 0);
                avatars.setBounds(new Rect(0, 0, width, BaseLayout.getDp18()));
                avatars.setHighlightColor(procColor.second);
                avatars.setHighlighted(procColor.third);
                Utilities.ui().post(ReactionItem.this::showAvatars);
            }

            updateSize();
        }

        /**
         * Dropping the object makes a later rebuildLabel create a fresh StackedAvatars.
         */
        private void clearAvatars() {
            if (avatars != null) {
                avatars.detach(ModelReactionView.this.getTopView());
                avatars = null;
            }
        }

        private void showAvatars() {
            if (avatars != null && ModelReactionView.this.getTopView() != null) {
                avatars.setHostView(ModelReactionView.this.getTopView());
                avatars.setUsers(entry.senderIds, false);
            }
        }

        /**
         * Called from the UI handler so that attachAvatars runs again on the main thread.
         */
        private void postAttachAvatars(View hostView) {
            attachAvatars(hostView);
        }

        private void removeSender(int accountId) {
            // The cast makes List.remove drop the matching value instead of the element at index
            // accountId.
            entry.senderIds.remove((Integer) accountId);

            entry.selected = false;
            entry.count--;
            if (binder.getAccountId() == accountId && reactionState != null && !entry.emojis.isEmpty()) {
                reactionState.mySelected.removeAll(entry.emojis);
            }

            // Above 3 only the number changes; at exactly 3 (coming down from 4) rebuildLabel
            // switches back to avatars; at 1 or 2 one avatar is removed; at 0 the chip starts its
            // remove animation and leaves items when that ends.
            if (entry.count > MAX_AVATARS) {
                buildCountLabel(computeColors().first);
                updateSize();
            } else if (entry.count == MAX_AVATARS) {
                rebuildLabel();
            } else if (entry.count > 0) {
                Triple2<Integer, Integer, Boolean> procColor = computeColors();
                avatars.setHighlightColor(procColor.second);
                avatars.setHighlighted(procColor.third);
                avatars.removeUser(accountId);

                updateSize();
            } else {
                removing = true;
                startRemoveAnimation();
            }
        }

        // Returns (text color, fill color, avatar highlight) and applies fill and stroke to the background.
        private Triple2<Integer, Integer, Boolean> computeColors() {
            // position selects both the conversation color and the dark-mode setting. Custom
            // themes choose by dark mode, message side, selection and whether the chip sits in the
            // bubble; default themes choose only by selection and dark mode and never highlight
            // avatars.
            int conversationColor = ChatThemeUtils.getConversationColor(position);
            if (ChatThemeUtils.isCustomTheme(position)) {
                int textColor;
                int fillColor;
                int lineColor;
                boolean avatarHililight;
                boolean darkMode = SettingManager.getInstance(position).isDarkMode(null);
                if (darkMode) {
                    if (binder.isDirectRight() && entry.selected) {
                        textColor = conversationColor;
                    } else {
                        textColor = Color.WHITE;
                    }

                    if (entry.selected) {
                        fillColor = binder.isDirectLeft() ? conversationColor : Color.WHITE;
                        avatarHililight = false;
                    } else {
                        if (shouldDrawInsideBubble()) {
                            fillColor = Color.parseColor("#33ffffff");
                        } else if (binder.isDirectLeft()) {
                            fillColor = Color.parseColor("#333333");
                        } else {
                            fillColor = conversationColor;
                        }
                        avatarHililight = true;
                    }

                    if (binder.isDirectLeft()) {
                        if (entry.selected) {
                            lineColor = shouldDrawInsideBubble() ? Color.parseColor("#33ffffff") : Color.parseColor("#26909399");
                        } else {
                            if (shouldDrawInsideBubble()) {
                                lineColor = Color.TRANSPARENT;
                            } else {
                                lineColor = Color.parseColor("#26909399");
                            }
                        }
                    } else {
                        if (shouldDrawInsideBubble()) {
                            lineColor = Color.TRANSPARENT;
                        } else if (entry.selected) {
                            lineColor = Color.parseColor("#26909399");
                        } else {
                            lineColor = Color.parseColor("#33ffffff");
                        }
                    }
                } else {
                    textColor = entry.selected ? Color.WHITE : conversationColor;
                    if (entry.selected) {
                        fillColor = conversationColor;
                    } else if (!binder.isDirectLeft() || shouldDrawInsideBubble()) {
                        fillColor = ColorUtils.darken(conversationColor, 0.1f);
                    } else {
                        fillColor = Color.WHITE;
                    }
                    // In custom light themes the avatar ring is highlighted exactly when the fill
                    // is the darkened conversation color.
                    avatarHililight = fillColor == ColorUtils.darken(conversationColor, 0.1f);

                    if (entry.selected) {
                        lineColor = Color.parseColor("#33ffffff");
                    } else if (!shouldDrawInsideBubble()) {
                        lineColor = Color.parseColor("#33909399");
                    } else {
                        lineColor = Color.TRANSPARENT;
                    }
                }

                // The background is changed here, so every call to computeColors also restyles the
                // chip.
                background.setColor(fillColor);
                background.setStroke(BaseLayout.getDp1(), lineColor);

                return new Triple2<>(textColor, fillColor, avatarHililight);
            } else {
                int textColor = entry.selected ? conversationColor : Color.parseColor("#909399");
                boolean avatarHililight = false;

                int fillColor;
                boolean darkMode = SettingManager.getInstance(position).isDarkMode(null);
                if (darkMode) {
                    fillColor = Color.parseColor("#212121");
                } else {
                    fillColor = entry.selected ? ColorUtils.darken(conversationColor, 0.1f) : Color.WHITE;
                }

                int lineColor;
                if (entry.selected) {
                    lineColor = conversationColor;
                } else {
                    lineColor = Color.parseColor("#33909399");
                }
                background.setColor(fillColor);
                background.setStroke(BaseLayout.getDp1(), lineColor);

                return new Triple2<>(textColor, fillColor, avatarHililight);
            }
        }

        /**
         * Plain count text at sp12 in the given color; callers use it only when count is above
         * MAX_AVATARS.
         */
        private void buildCountLabel(int textColor) {
            String text = "" + entry.count;

            countLayout = newTextLayoutBuilder().setText(text).setTextSize(BaseLayout.getSp12()).setTextColor(textColor).build();
        }

        /**
         * Width is the label, dp6 on each side, and then the number or the avatar strip plus a dp2
         * gap; the height is always dp24. Taking dp as px, a 20-wide label with 2 senders gives 20
         * + 12 + (18 + 9) + 2 = 61.
         */
        private void updateSize() {
            int width = 0;
            width += labelLayout.getWidth();
            width += BaseLayout.getDp6() * 2;

            if (countLayout != null) {
                width += countLayout.getWidth() + BaseLayout.getDp2();
            } else {
                int avatarWidth = BaseLayout.getDp18() + (entry.senderIds.size() > 1 ? (entry.senderIds.size() - 1) * BaseLayout.getDp9() : 0);

                if (avatars != null) {
                    avatars.setBounds(new Rect(0, 0, avatarWidth, BaseLayout.getDp18()));
                }

                width += avatarWidth + BaseLayout.getDp2();
            }

            setSize(width, BaseLayout.getDp24());
        }

        /**
         * Scales the width by the running animator's value: removal runs 1→0 and adding runs 0→1,
         * so a 60-wide chip at 0.5 counts as 30. With no animator, for example when it never
         * started because the view was detached, the full width is used.
         */
        public int animatedWidth() {
            if (removing && removeAnimator != null) {
                return (int) (width() * (float) removeAnimator.getAnimatedValue());
            } else if (addedNow && addAnimator != null) {
                return (int) (width() * (float) addAnimator.getAnimatedValue());
            } else {
                return width();
            }
        }

        public void drawItem(Canvas canvas) {
            // The saved count lets restoreToCount undo the translation and any alpha layer in one
            // step.
            int count = canvas.save();
            canvas.translate(left(), top());

            // The alpha layer fades the whole chip with the same value that scales its width in
            // measure.
            if (removing && removeAnimator != null) {
                canvas.saveLayerAlpha(0, 0, width(), height(), (int) (255 * (float) removeAnimator.getAnimatedValue()));
            } else if (addedNow && addAnimator != null) {
                canvas.saveLayerAlpha(0, 0, width(), height(), (int) (255 * (float) addAnimator.getAnimatedValue()));
            }

            background.setBounds(0, 0, width(), height());
            background.draw(canvas);

            canvas.save();
            // The label starts dp6 from the left and is centered vertically; >> 1 halves the
            // leftover height.
            canvas.translate(BaseLayout.getDp6(), (height() - labelLayout.getHeight()) >> 1);
            labelLayout.draw(canvas);
            canvas.restore();

            if (countLayout != null) {
                canvas.save();
                // The number follows the label after a dp2 gap, matching the width in updateSize.
                canvas.translate(BaseLayout.getDp6() + labelLayout.getWidth() + BaseLayout.getDp2(), (height() - countLayout.getHeight()) >> 1);
                countLayout.draw(canvas);
                canvas.restore();
            } else if (avatars != null) {
                canvas.save();
                // The avatar strip starts one avatar size and dp6 in from the right edge;
                // StackedAvatars steps left for each further avatar.
                canvas.translate(width() - BaseLayout.getDp6() - BaseLayout.getDp18(), (height() - avatars.getAvatarSize()) >> 1);
                avatars.drawAvatarsAnimated(canvas);
                canvas.restore();
            }
            canvas.restoreToCount(count);
        }

        /**
         * Users are pushed only while the chip shows avatars, with at most MAX_AVATARS senders and
         * no count text.
         */
        public void attachView(View parent) {
            if (avatars != null) {
                avatars.setHostView(parent);
                if (entry.senderIds.size() <= MAX_AVATARS && countLayout == null) {
                    avatars.setUsers(entry.senderIds, false);
                }
            }
        }

        /**
         * Delegates to attachAvatars, which detaches the avatars from the top view.
         */
        public void detachView(View parent) {
            attachAvatars(parent);
        }

        /**
         * Off the main thread the work is reposted to the UI handler. The avatars are detached
         * from getTopView(), not from the argument.
         */
        public void attachAvatars(View parent) {
            if (!Utilities.isOnMainThread()) {
                Utilities.ui().post(() -> postAttachAvatars(parent));
                return;
            }

            if (avatars != null) {
                avatars.detach(ModelReactionView.this.getTopView());
            }
        }

        public void setEntry(ReactionState.EmojiEntry entry) {
            this.entry = entry;
        }

        @Override
        public int left() {
            // While moveAnimator runs, the position moves from bounds toward the current offset,
            // e.g. bounds.left 0, target 100 and value 0.25 give 25.
            if (moveAnimator != null && moveAnimator.isRunning() && bounds != null) {
                return bounds.left + (int) (((float) moveAnimator.getAnimatedValue()) * (super.left() - bounds.left));
            }

            return super.left();
        }

        @Override
        public int top() {
            if (moveAnimator != null && moveAnimator.isRunning() && bounds != null) {
                return bounds.top + (int) (((float) moveAnimator.getAnimatedValue()) * (super.top() - bounds.top));
            }

            return super.top();
        }
    }

    /**
     * Overlapping sender avatars drawn right to left inside a chip, with rings around the
     * overlapped ones.
     */
    public static class StackedAvatars extends VoteAvatars {

        private final int borderWidth = BaseLayout.getDp1();
        private boolean highlighted = false;
        private int highlightColor;


        public StackedAvatars(int accountId, String serverId, String clientId, int avatarSize, int offsetSpacing) {
            super(accountId, serverId, clientId, avatarSize, offsetSpacing);
        }

        @Override
        public void setBounds(@NonNull Rect bounds) {
            // The MAX_AVATARS cap is applied again on every bounds change.
            super.setBounds(bounds);
            setMaxCount(MAX_AVATARS);
        }

        public void setHighlighted(boolean highlighted) {
            this.highlighted = highlighted;
        }

        public void setHighlightColor(int highlightColor) {
            this.highlightColor = highlightColor;
        }

        @Override
        public void drawAvatarsAnimated(@NonNull Canvas canvas) {
            // Drawn from the last avatar to the first; every avatar except the first one drawn
            // gets a ring.
            for (int index = avatars.size() - 1; index >= 0; index--) {
                AvatarItem avatar = avatars.get(index);

                Drawable drawable = avatar.getDrawable();
                if (drawable != null) {
                    int dimen;
                    // An avatar pending removal shrinks about its center with getProgress(); size
                    // 18 at 0.5 gives 9 and bounds from 4 to 13.
                    if (avatar.isPendingRemoval()) {
                        dimen = (int) (getAvatarSize() * getProgress());
                    } else {
                        dimen = getAvatarSize();
                    }

                    drawable.setBounds((getAvatarSize() - dimen) >> 1, (getAvatarSize() - dimen) >> 1, (getAvatarSize() + dimen) >> 1, (getAvatarSize() + dimen) >> 1);
                    drawable.draw(canvas);

                    if (index != avatars.size() - 1) {
                        ScalarView.resetPaint();
                        Paint paint = ScalarView.getPaint();

                        paint.setStyle(Paint.Style.STROKE);
                        paint.setStrokeWidth(borderWidth);
                        // When highlighted, a ring in the resource color is drawn first, then the
                        // highlightColor ring is drawn at the same radius, half the size plus
                        // dp05.
                        if (highlighted) {
                            paint.setColor(BaseActivity.instance.getResources().getColor(R.color.color_ffffffff_ff909399));
                            canvas.drawCircle(dimen >> 1, dimen >> 1, (dimen >> 1) + BaseLayout.getDp05(), paint);
                        }

                        paint.setColor(highlightColor);
                        canvas.drawCircle(dimen >> 1, dimen >> 1, (dimen >> 1) + BaseLayout.getDp05(), paint);
                    }

                    // Unary minus binds before the shift, so an 18-px avatar moves the canvas by
                    // -9, half an avatar; an avatar with no drawable does not move it.
                    canvas.translate(-dimen >> 1, 0);
                }
            }
        }
    }

    /**
     * Each animator is null when idle; add and remove run 120 ms, and their ticks relayout and
     * redraw the chips.
     */
    private ValueAnimator addAnimator;
    private ValueAnimator moveAnimator;
    private ValueAnimator removeAnimator;
    /**
     * Drives the rising "+1" for HIGHLIGHT_DURATION; while it runs, touches are swallowed and
     * refreshes are delayed.
     */
    private ValueAnimator highlightAnimator;
    /**
     * Stays null until getRenderer runs; containsTouch, showPopup, findReactionAt and
     * getLastItemRect call model.paddingTop, so a renderer must have been chosen first.
     */
    private InternalModel model;
    /**
     * Chips in display order; the order comes from reactionState.entries in syncItems, while a
     * chip added by toggleReaction goes to the end.
     */
    private final ReactionItemList items = new ReactionItemList();
    private ReactionState reactionState = new ReactionState();
    /**
     * Weak reference to the host from the last bind, so onUnbindView can tell a stale unbind from
     * the current one.
     */
    private WeakReference<View> anchorView;
    private Triple2<Float, Float, Integer> plusOneState;

    /**
     * Holds reaction data taken from the server object: merged entries, the variants the current
     * account has chosen, and the update time that onBindView compares with the binder.
     */
    private static class ReactionState {
        private long lastUpdated;
        private final EmojiEntryList entries = new EmojiEntryList();
        private final List<String> mySelected = new ArrayList<>();

        /**
         * Mutates origin in place and returns the same object.
         */
        public static ReactionState updateFrom(ReactionState origin, MessageReaction reaction) {
            // Null or empty data clears both lists; lastUpdated becomes 0 when there is no
            // reaction object at all.
            if (reaction == null || reaction.getReactionsCount() == 0) {
                origin.lastUpdated = reaction != null ? reaction.getLastUpdated() : 0;
                origin.mySelected.clear();
                origin.entries.clear();
                return origin;
            }

            origin.lastUpdated = reaction.getLastUpdated();

            // The local selection is replaced from the server when the server sends this account's
            // reactions, or when it reports some and the local list is empty; otherwise local
            // choices made by taps are kept.
            if (reaction.getWithMyReactions() || (reaction.getMyReactionsCount() > 0 && origin.mySelected.isEmpty())) {
                origin.mySelected.clear();
                origin.mySelected.addAll(reaction.getMyReactionsList());
            }

            List<EmojiEntry> curEntries = origin.entries;
            curEntries.clear();

            // Groups whose emojis share a skin-tone-stripped key merge into one entry: a plain
            // group with count 2 and a toned group with count 1 give one entry with both variants
            // and count 3, with senders deduplicated.
            for (MessageReaction.ReactionGroup group : reaction.getGroupsList()) {
                String emoji = group.getEmoji();
                int index = curEntries.indexOf(emoji);
                EmojiEntry entry = null;

                if (index >= 0) {
                    entry = curEntries.get(index);
                    if (!entry.emojis.contains(emoji)) {
                        entry.emojis.add(emoji);
                    }

                    for (Integer accountId : group.getSendersList()) {
                        if (!entry.senderIds.contains(accountId)) {
                            entry.senderIds.add(accountId);
                        }
                    }
                } else {
                    entry = new EmojiEntry(emoji);
                    curEntries.add(entry);
                    entry.senderIds.addAll(group.getSendersList());
                }

                entry.count += group.getCount();
                // The entry counts as selected if any of its variants is in mySelected.
                entry.selected |= origin.mySelected.contains(emoji);
            }

            // Collections.sort is stable, so entries with equal counts keep the server's order.
            Collections.sort(curEntries, ReactionState::compareByCount);
            return origin;
        }

        private static int compareByCount(EmojiEntry lv, EmojiEntry rv) {
            // Negating the comparison gives descending order by count.
            return -Long.compare(lv.count, rv.count);
        }

        private static class EmojiEntry {
            final List<String> emojis = new ArrayList<>(); // 和key相同的emoji列表
            final List<Integer> senderIds = new ArrayList<>();
            String key; // 不带肤色的emoji
            boolean selected;
            int count;

            EmojiEntry(String emoji) {
                emojis.add(emoji);
                this.key = EmojiUtils.stripSkinTone(emoji);
            }

            /**
             * List equality depends on order, so the same senders in a different order count as a
             * change and trigger a label rebuild.
             */
            public boolean hasChanged(EmojiEntry other) {
                return selected != other.selected || count != other.count || !Objects.equals(senderIds, other.senderIds);
            }

            /**
             * Equality and hash use only the stripped key, so entries for variants of one emoji
             * are equal whatever their counts or senders.
             */
            @Override
            public boolean equals(Object o) {
                if (this == o) return true;
                if (o == null || getClass() != o.getClass()) return false;
                EmojiEntry that = (EmojiEntry) o;
                return Objects.equals(key, that.key);
            }

            @Override
            public int hashCode() {
                return Objects.hash(key);
            }
        }
    }

    /**
     * CopyOnWriteArrayList iterators work on a snapshot, so loops over items keep going when
     * clear, add or removeAll run during them.
     */
    private static class ReactionItemList extends CopyOnWriteArrayList<ReactionItem> {
        @Override
        public int indexOf(@Nullable Object o) {
            // A String or other CharSequence matches by skin-tone-stripped key; any other object
            // falls back to the normal equals-based search.
            if (o instanceof CharSequence) {
                for (int i = 0; i < size(); i++) {
                    ReactionItem entry = get(i);
                    String input = EmojiUtils.stripSkinTone(((CharSequence) o).toString());
                    if (TextUtils.equals(entry.entry.key, input)) {
                        return i;
                    }
                }
                return -1;
            }

            return super.indexOf(o);
        }
    }

    /**
     * Same key lookup for entries, used by updateFrom, syncItems and the index-by-emoji calls.
     */
    private static class EmojiEntryList extends ArrayList<ReactionState.EmojiEntry> {
        @Override
        public int indexOf(@Nullable Object o) {
            if (o instanceof CharSequence) {
                for (int i = 0; i < size(); i++) {
                    ReactionState.EmojiEntry entry = get(i);
                    String input = EmojiUtils.stripSkinTone(((CharSequence) o).toString());
                    if (TextUtils.equals(entry.key, input)) {
                        return i;
                    }
                }
                return -1;
            }

            return super.indexOf(o);
        }
    }

    @NonNull
    @Override
    protected InnerRenderer<ModelReactionView> getRenderer(@NonNull LayoutMode mode) {
        // The first choice is kept, so later calls with another mode return the same model.
        if (model != null) {
            return model;
        }

        // An available lottery always uses NORMAL_LOTTERY; SIMPLE and other non-NORMAL modes use
        // OUTSIDE_BUBBLE; NORMAL depends on shouldDrawInsideBubble.
        if (binder.isTargetType(LOTTERY) && !binder.isLotteryUnavailable()) {
            this.model = InternalModel.NORMAL_LOTTERY;
        } else if (mode == LayoutMode.SIMPLE) {
            this.model = InternalModel.OUTSIDE_BUBBLE;
            return model;
        } else if (mode == LayoutMode.NORMAL) {
            if (shouldDrawInsideBubble()) {
                this.model = InternalModel.INSIDE_BUBBLE;
            } else {
                this.model = InternalModel.OUTSIDE_BUBBLE;
            }
        } else {
            this.model = InternalModel.OUTSIDE_BUBBLE;
        }

        return model;
    }

    @Override
    public void onBindView(@NonNull View view) {
        super.onBindView(view);

        // Registers for emoji updates, which call onUpdate2, and records the host weakly so each
        // chip can attach its avatars to it.
        EmojiUtils2.register(this);

        if (anchorView != null) {
            anchorView.clear();
        }
        anchorView = new WeakReference<>(view);

        for (ReactionItem item : items) {
            item.attachView(view);
        }

        // 表情数据在上次同步之后有更新，重新同步一遍。
        if (reactionState != null && binder.getReaction() != null && reactionState.lastUpdated < binder.getReaction().getLastUpdateTime()) {
            // Reaction data changed while the view was unbound, so the state is rebuilt from the
            // binder.
            refreshReactions();
        }
    }

    @Override
    public void onUnbindView(@NonNull View view) {
        super.onUnbindView(view);
        // Unregistering and detaching happen only when the unbound view is the recorded host, or
        // when none is recorded, so unbinding a stale host after a rebind leaves the new binding
        // intact.
        if (anchorView == null || anchorView.get() == null || anchorView.get() == view) {
            EmojiUtils2.unregister(this);

            for (ReactionItem item : items) {
                item.detachView(view);
            }
        }

        // Any showing popup is closed on unbind whichever host is unbound.
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
            popup = null;
        }
    }

    /**
     * Set by showPopup until dismissed; isBusy and refreshReactions read it to hold back touches
     * and refreshes.
     */
    private ReactionPopupWindow popup;

    private void dismissPopup() {
        if (popup != null) {
            popup.dismiss();
            popup = null;
        }
    }

    private void showPopup(ReactionItem item) {
        RectF rect = item.getRectF();
        // The chip rect moves into the host's space by the view offset, dp12 for INSIDE_BUBBLE and
        // paddingTop, the same shift containsTouch uses.
        rect.offset(offsetX() + (model == InternalModel.INSIDE_BUBBLE ? BaseLayout.getDp12() : 0), offsetY() + model.paddingTop(this, getLayoutMode()));

        popup = new ReactionPopupWindow(getContext3());

        int x = (int) rect.left + BaseLayout.getDp6();
        int y = (int) rect.top + ((item.height() - item.labelLayout.getHeight()) >> 1);
        // The popup is centered on the label both ways; the negative measured height makes the
        // drop-down offset count from the top of the host instead of below it.
        popup.showAsDropDown(getTopView(), x - ((popup.getWidth() - item.labelLayout.getWidth()) >> 1), -getTopView().getMeasuredHeight() + y - ((popup.getHeight() - item.labelLayout.getHeight()) >> 1), Gravity.START);

        ReactionExplodeView explodeView = popup.getExplodeView();
        // Explodes the first variant, then closes the popup after the explosion's default
        // duration.
        explodeView.explode(EmojiUtils2.getEmojiDrawable(item.entry.emojis.get(0)));

        Utilities.ui().postDelayed(this::dismissPopup, ReactionExplodeView.getDEFAULT_DURATION());
    }

    /**
     * True when the binder has no reaction holder, the holder is empty, or the count is zero.
     */
    public boolean hasNoReactions() {
        AtomicReference<MessageReaction> reactionRef = binder.getReaction();
        if (reactionRef != null && reactionRef.get() != null) {
            return reactionRef.get().getReactionsCount() == 0;
        } else {
            return true;
        }
    }

    public boolean shouldDrawInsideBubble() {
        // Lotteries, locations and messages without a bubble color are never inside; images and
        // videos are inside only with a caption; media groups follow the caption, and file groups
        // follow the last message's caption (inside when there is no last message or no group
        // view); everything else is inside.
        if (binder.isAnyTargetType(LOTTERY, LOCATION)) {
            return false;
        }

        // 没有气泡就没有进行特殊处理
        if (!binder.hasBackColor()) {
            return false;
        }

        if (binder.isAnyTargetType(ViewBinder.InnerType.IMAGE, ViewBinder.InnerType.VIDEO)) {
            return binder.hasCaption();
        }

        if (binder.isInMediaGroup()) {
            if (binder.isInFileGroup()) {
                MediaGroupView mediaGroupView = binder.getMediaGroupView();
                if (mediaGroupView != null) {
                    MessageObject lastBinder = mediaGroupView.lastBinder();
                    return lastBinder == null || lastBinder.hasCaption();
                } else {
                    return true;
                }
            }

            return binder.hasCaption();
        }

        return true;
    }

    public boolean isAnimating() {
        return isAddAnimating() || isMoveAnimating() || isRemoveAnimating();
    }

    private void onAddTick(ValueAnimator animator) {
        // Each tick relayouts, since animated widths move the chips, and then redraws.
        requestRelayout();
        invalidateView();
    }

    private void startAddAnimation() {
        // Not started when one is already running or the view is detached; addedNow chips then
        // keep full width and full opacity right away.
        if (isAddAnimating() || !isAttachedToWindow2()) {
            return;
        }

        addAnimator = ValueAnimator.ofFloat(0, 1);
        addAnimator.setDuration(120);
        addAnimator.setInterpolator(CubicBezierInterpolator.EASE_OUT);
        addAnimator.addUpdateListener(this::onAddTick);
        addAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Clearing the field ends width scaling and fading for addedNow chips.
                ModelReactionView.this.addAnimator = null;

                requestRelayout();
            }
        });
        addAnimator.start();
    }

    private boolean isAddAnimating() {
        return addAnimator != null && addAnimator.isRunning();
    }

    private boolean isMoveAnimating() {
        return moveAnimator != null && moveAnimator.isRunning();
    }

    private void onRemoveTick(ValueAnimator animator) {
        requestRelayout();
        invalidateView();
    }

    private void startRemoveAnimation() {
        if (isRemoveAnimating() || !isAttachedToWindow2()) {
            return;
        }

        removeAnimator = ValueAnimator.ofFloat(1, 0);
        removeAnimator.setDuration(120);
        removeAnimator.setInterpolator(CubicBezierInterpolator.EASE_OUT);
        removeAnimator.addUpdateListener(this::onRemoveTick);
        removeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Flagged chips are collected first and removed in one call once the shrink has
                // finished.
                ReactionItemList removingItems = new ReactionItemList();
                for (ReactionItem item : items) {
                    if (item.removing) {
                        removingItems.add(item);
                    }
                }
                items.removeAll(removingItems);

                ModelReactionView.this.removeAnimator = null;
                requestRelayout();
            }
        });
        removeAnimator.start();
    }

    private boolean isRemoveAnimating() {
        return removeAnimator != null && removeAnimator.isRunning();
    }

    /**
     * True while the "+1" rises, while the popup shows, or while any chip animation runs.
     */
    private boolean isBusy() {
        if (highlightAnimator != null && highlightAnimator.isRunning()) {
            return true;
        }

        if (popup != null && popup.isShowing()) {
            return true;
        }

        return isAnimating();
    }

    /**
     * Alpha fades out and y rises by dp6 over the animation; at progress 0.5 alpha is 127 and y
     * has risen dp3.
     */
    private void updatePlusOne(float startX, float startY, ValueAnimator animator) {
        float progress = (float) animator.getAnimatedValue();

        int alpha = (int) ((1 - progress) * 255);
        float y = startY - BaseLayout.getDp6() * progress;
        plusOneState = new Triple2<>(startX, y, alpha);
        invalidateView();
    }

    @Override
    public boolean containsTouch(MotionEvent event) {
        // While busy every touch is claimed and ignored, so repeated taps cannot toggle a chip
        // during an animation or while the popup shows.
        if (isBusy()) {
            return true;
        }

        for (ReactionItem item : items) {
            RectF rect = item.getRectF();
            rect.offset(offsetX() + (model == InternalModel.INSIDE_BUBBLE ? BaseLayout.getDp12() : 0), offsetY() + model.paddingTop(this, getLayoutMode()));

            if (rect.contains(event.getX(), event.getY())) {
                // The selection is read before addSender or removeSender flips it and is passed on
                // as the previous state for sending.
                boolean selected = item.entry.selected;

                if (!selected) {
                    // The "+1" starts dp26 right of the chip's left edge and dp6 below its top.
                    float startX = rect.left + BaseLayout.getDp24() + BaseLayout.getDp2();
                    float startY = rect.top + BaseLayout.getDp6();

                    if (highlightAnimator != null) {
                        highlightAnimator.cancel();
                    }
                    highlightAnimator = ValueAnimator.ofFloat(0, 1);
                    highlightAnimator.setDuration(HIGHLIGHT_DURATION);
                    highlightAnimator.setInterpolator(CubicBezierInterpolator.EASE_OUT);
                    highlightAnimator.addUpdateListener(animator1 -> updatePlusOne(startX, startY, animator1));
                    highlightAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            plusOneState = null;
                            highlightAnimator = null;
                        }
                    });
                    highlightAnimator.start();

                    item.addSender(binder.getAccountId());
                    requestRelayout();
                    scheduleShowPopup(item);
                } else {
                    item.removeSender(binder.getAccountId());
                    requestRelayout();
                }

                // A send is scheduled for both adding and removing, with the state from before the
                // tap.
                scheduleSendReaction(binder, item, selected);

                return true;
            }
        }

        return false;
    }

    /**
     * Matches the exact variant among each chip's emojis, without stripping skin tones.
     */
    public void toggleReaction(MessageItemModel model, String emoji) {
        boolean[] hasWasSelected = new boolean[1];
        boolean isAdd = false;
        ReactionItem[] findItem = new ReactionItem[1];
        for (ReactionItem item : items) {
            if (item.entry.emojis.contains(emoji)) {
                findItem[0] = item;

                hasWasSelected[0] = item.entry.selected;
                if (!item.entry.selected) {
                    // With 20 or more groups, adding to an unselected chip is refused with a
                    // toast, and nothing changes or is sent.
                    if (model.getReactionGroupCount() >= 20) {
                        PopTipUtils.showShortToastRes(R.string.chat_reactions_limit);
                        return;
                    }
                    item.addSender(model.getAccountId());
                    isAdd = true;
                } else {
                    item.removeSender(model.getAccountId());
                }

                break;
            }
        }

        if (findItem[0] == null) {
            // If no chip has the emoji, a new entry with count 1 selected by this account goes
            // into the state and mySelected and the state is re-sorted, while the new chip is
            // appended at the end of items and attached to the top view when the binder is
            // attached.
            ReactionState.EmojiEntry emojiEntry = new ReactionState.EmojiEntry(emoji);
            emojiEntry.selected = true;
            emojiEntry.senderIds.add(model.getAccountId());
            emojiEntry.count = 1;
            this.reactionState.entries.add(emojiEntry);
            this.reactionState.mySelected.add(emoji);
            Collections.sort(reactionState.entries, ReactionState::compareByCount);

            ReactionItem item = new ReactionItem(emojiEntry);
            if (binder.isAttachToWindow()) {
                item.attachView(getTopView());
            }
            items.add(item);
            findItem[0] = item;
            isAdd = true;
        }

        if (isAdd) {// 将点选的表情，更新到最新表情中
            // Recent emojis are stored as a JSON list in per-user preferences; a missing or
            // unreadable value counts as empty.
            String localRecent = UserSpManager.getInstance().getCurrentUserString("recent_reaction_emoji", "");
            List<String> resultRecent = GsonUtils.fromJsonType(localRecent, new TypeToken<List<String>>() {
            }.getType());
            if (resultRecent == null) {
                resultRecent = new ArrayList<>();
            }

            // The emoji moves to the front and the list is capped at 16: with 16 stored and the
            // emoji not among them, the last is dropped before inserting; an emoji already present
            // is removed first, so nothing else is dropped.
            if (resultRecent.contains(emoji)) {
                resultRecent.remove(emoji);
            }
            if (resultRecent.size() >= 16) {
                resultRecent.remove(resultRecent.size() - 1);
            }
            resultRecent.add(0, emoji);
            UserSpManager.getInstance().setCurrentUserString("recent_reaction_emoji", GsonUtils.toJson(resultRecent));
        }

        requestRelayout();

        // The popup is shown only when the emoji was added.
        if (!hasWasSelected[0]) {
            scheduleShowPopup(findItem[0]);
        }

        scheduleSendReaction(model, findItem[0], hasWasSelected[0]);
    }


    private void scheduleSendReaction(ViewBinder binder, ReactionItem item, boolean wasSelected) {
        List<String> emojiList = new ArrayList<>();

        // Removing sends every variant on the chip, while adding sends only its first variant.
        if (wasSelected) {
            emojiList.addAll(item.entry.emojis);
        } else {
            emojiList.add(0, item.entry.emojis.get(0));
        }

        // Posted 16 ms later on the UI handler, after the local change and relayout request.
        Utilities.ui().postDelayed(() -> sendReactions2(binder, emojiList, wasSelected), 16);
    }

    private void scheduleShowPopup(ReactionItem item) {
        Utilities.ui().postDelayed(() -> showPopup(item), 16);
    }

    private void sendReactions2(ViewBinder binder, List<String> emojiList, boolean wasSelected) {
        // Sends the list with the previous-selection flag for this dialog and message, then gives
        // a keyboard-tap haptic that ignores the global haptic setting.
        Depot.getRc(binder.getAccountId()).sendReactions(binder.getDialogId(), binder.getValidReactionMsgId(), emojiList, wasSelected);

        View topView = getTopView();
        if (topView != null) {
            topView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        }
    }

    @Override
    public final boolean supportsOriginType(@NonNull UiMode.OriginType originType) {
        return originType == UiMode.OriginType.NORMAL;
    }

    @NonNull
    @Override
    public ViewBinder.TypeApply getTypeApply() {
        return ViewBinder.OuterType.REACTION;
    }

    @NonNull
    public static ModelReactionView create(ViewBinder binder) {
        return new ModelReactionView(binder);
    }

    private static final int REFRESH_DELAY = 120;
    /**
     * HIGHLIGHT_DURATION is both the "+1" length and the wait refreshReactions computes from it;
     * REFRESH_DELAY matches the 120 ms removal.
     */
    private static final int HIGHLIGHT_DURATION = 600;
    private static final int ANIMATION_DURATION = 120;

    private ModelReactionView(@NonNull ViewBinder binder) {
        super(binder, binder.getAccountId());

        AtomicReference<MessageReaction> reactionRef = binder.getReaction();
        // Without a reaction holder the state stays empty; syncItems then builds the chips, but
        // the add animation runs only if the view is already attached.
        if (reactionRef != null) {
            reactionState = ModelReactionView.ReactionState.updateFrom(reactionState, reactionRef.get());
        }

        syncItems();
    }

    @Override
    public void onUpdate2() {
        // Only a relayout is requested; chip labels are not rebuilt.
        requestRelayout();
    }

    @Override
    public void onReactionUpdate() {
        LogUtils.debug(TAG, "onUpdateAll");
        refreshReactions();
    }

    @Override
    public void onReactionDeleted() {
        // Deletion is only logged; the chips are left as they are.
        LogUtils.debug(TAG, "onUpdateDeleted");
    }

    /**
     * One shared instance, so removeCallbacks can drop a pending refresh before a new one is
     * posted.
     */
    private final Runnable refreshRunnable = this::refreshReactions;

    private void syncItems() {
        if (reactionState == null) {
            return;
        }

        // Phase one: chips whose key is gone from the new entries are flagged for removal.
        boolean anyRemove = false;
        for (ReactionItem item : this.items) {
            int index = this.reactionState.entries.indexOf(item.entry.key);

            if (index < 0) {
                item.removing = true;
                anyRemove = true;
            }
        }

        // Removals go first; adds and updates wait for a refresh posted after REFRESH_DELAY, which
        // equals the removal time.
        if (anyRemove) {
            startRemoveAnimation();

            Utilities.ui().removeCallbacks(refreshRunnable);
            Utilities.ui().postDelayed(refreshRunnable, REFRESH_DELAY);
            return;
        }

        // Phase two rebuilds items in entry order, reusing old chips by key so their avatars and
        // positions carry over.
        ReactionItemList oldItems = new ReactionItemList();
        oldItems.addAll(items);
        items.clear();

        boolean anyAdd = false;
        for (ReactionState.EmojiEntry entry : reactionState.entries) {
            int index = oldItems.indexOf(entry.key);

            if (index >= 0) {
                ReactionItem oldItem = oldItems.get(index);

                // A changed chip gets the new entry and a rebuilt label; an unchanged one keeps
                // its old entry and layouts.
                if (oldItem.entry.hasChanged(entry)) {
                    oldItem.setEntry(entry);
                    oldItem.rebuildLabel();
                } else {
                    LogUtils.debug(TAG, "ignore init: " + oldItem.entry.key);
                }
                // A reused chip never runs the add animation again.
                oldItem.addedNow = false;

                items.add(oldItem);
                // remove(int) removes by position, so whatever is left in oldItems matched no
                // entry.
                oldItems.remove(index);
            } else {
                // 新增执行动画
                ReactionItem newItem = new ReactionItem(entry);
                newItem.addedNow = true;
                items.add(newItem);
                anyAdd = true;
            }
        }

        if (anyAdd) {
            startAddAnimation();
        }

        // Leftover chips detach their avatars from the top view.
        for (ReactionItem item : oldItems) {
            item.attachAvatars(getTopView());
        }
    }

    private void refreshReactions() {
        // Refresh waits for the "+1" and the popup's explosion: a highlight that has played 200 ms
        // waits another 400.
        long delayRemaining = 0;
        if (highlightAnimator != null && highlightAnimator.isRunning()) {
            delayRemaining = HIGHLIGHT_DURATION - highlightAnimator.getCurrentPlayTime();
        }

        if (popup != null) {
            delayRemaining = Math.max(delayRemaining, popup.getExplodeView().getRemainingTime());
        }

        if (delayRemaining > 0) {
            Utilities.ui().removeCallbacks(refreshRunnable);
            Utilities.ui().postDelayed(this::refreshReactions, delayRemaining);
            return;
        }

        // Then it waits for any running chip animation, re-posting the shared runnable.
        long remaining = getRemainingAnimTime();
        if (remaining > 0) {
            Utilities.ui().removeCallbacks(refreshRunnable);
            Utilities.ui().postDelayed(refreshRunnable, remaining);
            LogUtils.warn(TAG, "refresh after anim: " + remaining);
            return;
        }

        AtomicReference<MessageReaction> reactionRef = binder.getReaction();
        // Finally the state is rebuilt from the binder (empty when there is no holder) and the
        // chips are synced and redrawn.
        reactionState = ReactionState.updateFrom(reactionState, reactionRef != null ? reactionRef.get() : null);
        syncItems();
        requestRelayout();
        invalidateView();
    }


    public int getItemCount() {
        return items.size();
    }

    public int getRemainingAnimTime() {
        // Each running animator's remaining time, floored at 0, overwrites the result, so it comes
        // from the last running one in the order add, move, remove: add with 50 left and remove
        // with 30 left give 30.
        int remaining = 0;
        if (addAnimator != null && addAnimator.isRunning()) {
            remaining = Math.max((int) (addAnimator.getDuration() - addAnimator.getCurrentPlayTime()), 0);
        }

        if (moveAnimator != null && moveAnimator.isRunning()) {
            remaining = Math.max((int) (moveAnimator.getDuration() - moveAnimator.getCurrentPlayTime()), 0);
        }

        if (removeAnimator != null && removeAnimator.isRunning()) {
            remaining = Math.max((int) (removeAnimator.getDuration() - removeAnimator.getCurrentPlayTime()), 0);
        }

        return remaining;
    }

    public Rect getLastItemRect() {
        // Returns null with no chips; otherwise the last chip's rect shifted by a fixed dp15 +
        // dp32 + dp8 (plus dp12 inside the bubble) horizontally and by offsetY plus paddingTop
        // vertically.
        if (items.isEmpty()) {
            return null;
        }

        ReactionItem lastItem = items.get(items.size() - 1);
        Rect rect = new Rect(lastItem.getRect());
        rect.offset(BaseLayout.getDp15() + (BaseLayout.getDp32() + BaseLayout.getDp8()) + (model == InternalModel.INSIDE_BUBBLE ? BaseLayout.getDp12() : 0), offsetY() + model.paddingTop(this, getLayoutMode()));
        return rect;
    }

    public void drawSelectedReaction(Canvas canvas, String emoji) {
        if (model != null) {
            model.drawSelectReaction(canvas, this, emoji);
        }
    }

    public ReactionMenuDialog.ReactionParams findReactionAt(MotionEvent event) {
        // 只管群聊
        if (!binder.isGroup()) {
            return null;
        }

        // Same hit test as containsTouch; the chip's stripped key becomes the emoji of the result.
        for (ReactionItem item : items) {
            RectF rect = item.getRectF();
            rect.offset(offsetX() + (model == InternalModel.INSIDE_BUBBLE ? BaseLayout.getDp12() : 0), offsetY() + model.paddingTop(this, getLayoutMode()));

            if (rect.contains(event.getX(), event.getY())) {
                String emoji = item.entry.key;
                List<MessageReaction.Reaction> reactionList = new ArrayList<>();
                AtomicReference<MessageReaction> reactionRef = binder.getReaction();
                if (reactionRef != null && reactionRef.get() != null) {
                    for (MessageReaction.Reaction reaction : reactionRef.get().getReactionsList()) {
                        // Collects the raw reactions of every variant whose stripped emoji equals
                        // the chip's key.
                        if (TextUtils.equals(EmojiUtils.stripSkinTone(reaction.getEmoji()), emoji)) {
                            reactionList.add(reaction);
                        }
                    }
                }

                int realBottom;
                View topView = binder.getTopView();
                if (topView != null) {
                    Rect globalRect = new Rect();
                    topView.getGlobalVisibleRect(globalRect);
                    // Converts the chip bottom to the visible global area: measured height 800,
                    // visible height 600 and chip bottom 700 give a spacing of 100 and realBottom
                    // 500.
                    float bottomSpacing = topView.getMeasuredHeight() - rect.bottom;

                    realBottom = (int) (globalRect.height() - bottomSpacing);
                } else {
                    realBottom = (int) rect.bottom;
                }
                return new ReactionMenuDialog.ReactionParams(emoji, reactionList, realBottom, item.entry.count);
            }
        }

        return null;
    }
}
