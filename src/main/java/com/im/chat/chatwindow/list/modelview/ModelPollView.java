/*
 * Draws a poll as separate text layouts: the question, each option, each option's percentage and a
 * voter-count footer. buildLayouts makes all of them from the binder's Poll2, and refreshContent
 * rebuilds them. The Renderer's measure stacks their heights, and layout records one hit rectangle
 * per option row in optionRects. draw and onInnerClick both read those rectangles, so layout must
 * run before drawing or voting works. While the view is bound it listens to VotePollManager, and
 * each changed poll is stored in the binder before the layouts are rebuilt.
 */
package com.im.chat.chatwindow.list.modelview;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.im.R;
import com.im.chat.chatwindow.base.Pair2;
import com.im.chat.chatwindow.controller.message.UiMode;
import com.im.chat.chatwindow.controller.message.ViewBinder;
import com.im.chat.chatwindow.helper.ChatThemeUtils;
import com.im.chat.chatwindow.list.MessageItemModel;
import com.im.chat.chatwindow.list.vote.VotePollManager;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.im.chat.vote.PollResultDialog;
import com.im.search.chat.SearchResultBuckets;
import com.zenlenix.database.Poll2;
import com.zenlenix.utils.ApplicationUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import im.chat.VoteReq;

/**
 * A poll: its question, one row per option and the number of votes. Before the user has voted on
 * an open poll a tap on an option votes for it; afterwards each row shows its share of the votes.
 */
public class ModelPollView extends MessageInnerView implements VotePollManager.PollListener {
    /**
     * One paint is shared by every poll view. draw sets its color each time and switches it back
     * to FILL after stroking a circle.
     */
    private static final Paint BAR_PAINT = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Layout questionLayout;
    /**
     * optionLayouts and percentLayouts hold one entry per option, in getAllOptions order, and
     * layout fills optionRects in the same order. Index i therefore names the same option in all
     * three lists.
     */
    private final List<Layout> optionLayouts = new ArrayList<>();
    private final List<Layout> percentLayouts = new ArrayList<>();
    private Layout footerLayout;
    private final List<RectF> optionRects = new ArrayList<>();

    private ModelPollView(@NonNull ViewBinder binder) {
        super(binder, binder.getAccountId());
        buildLayouts();
    }

    @NonNull
    public static ModelPollView create(@NonNull ViewBinder binder) {
        return new ModelPollView(binder);
    }

    /**
     * "%d votes" for a count, as shown under a poll and in its result list.
     */
    public static String formatVoteCount(int count) {
        return ApplicationUtil.getResources2().getQuantityString(R.plurals.poll_vote_count, count, count);
    }

    @Nullable
    private Poll2 poll() {
        return binder.getPoll();
    }

    /**
     * Any one of the three conditions is enough for the results to show.
     */
    private boolean showsResult(@NonNull Poll2 poll) {
        return poll.isShowResult() || poll.hasVoted() || poll.isEnded();
    }

    /**
     * The count is looked up by option index, not by list position. A null list, an index past the
     * end or a null entry each count as 0. Example: counts [3, null] give 3 for index 0, 0 for
     * index 1 and 0 for index 5.
     */
    private int countOf(@NonNull Poll2 poll, int index) {
        List<Integer> counts = poll.getCounts();
        return counts != null && index < counts.size() && counts.get(index) != null ? counts.get(index) : 0;
    }

    private void buildLayouts() {
        optionLayouts.clear();
        percentLayouts.clear();
        Poll2 poll = poll();
        int textMax = getLayoutMode().dpTextMax(binder.isForLink(), BaseLayout.getDp24() * 2);
        int textColor = ChatThemeUtils.getTitleColor();
        // With no poll the question falls back to the binder's show text, and the view has no
        // options and no footer.
        questionLayout = newTextLayoutBuilder().setTextSize(BaseLayout.getSp15()).setTextColor(textColor)
                .setText(poll == null ? binder.getShowText() : poll.getDesc()).setWidth(textMax, 2).build();
        if (poll == null) {
            footerLayout = null;
            return;
        }
        // Percentages are based on the sum of the option counts, not on the voter total shown in
        // the footer.
        int total = 0;
        for (Poll2.Option option : poll.getAllOptions()) {
            total += countOf(poll, option.getOptionIndex());
        }
        for (Poll2.Option option : poll.getAllOptions()) {
            // The option text is wrapped in a SpannableString so that highlightSearchGroups can
            // later add spans to it.
            optionLayouts.add(newTextLayoutBuilder().setTextSize(BaseLayout.getSp14()).setTextColor(textColor)
                    .setText(new SpannableString(option.getDesc())).setWidth(textMax, 2).build());
            // Each percentage is rounded on its own, so the percentages need not add up to 100.
            // Counts 1, 1, 1 give 33% each. A zero total gives 0% for every option instead of
            // dividing by zero.
            int percent = total == 0 ? 0 : Math.round(countOf(poll, option.getOptionIndex()) * 100f / total);
            percentLayouts.add(newTextLayoutBuilder().setTextSize(BaseLayout.getSp12()).setTextColor(textColor)
                    .setText(percent + "%").build());
        }
        // The footer's color depends on which side the message is on.
        footerLayout = newTextLayoutBuilder().setTextSize(BaseLayout.getSp12())
                .setTextColor(ChatThemeUtils.getPromptColor(binder.isDirectLeft()))
                .setText(formatVoteCount(poll.getTotalVoter())).build();
    }

    @Override
    public void refreshContent() {
        // The layouts are rebuilt first so that the superclass refresh works with the new ones.
        buildLayouts();
        super.refreshContent();
    }

    /**
     * Marks the search hits inside the option texts; each group's position is an option index.
     */
    public void highlightSearchGroups(@Nullable List<SearchResultBuckets.RangeGroup> groups) {
        if (groups == null) {
            return;
        }
        for (SearchResultBuckets.RangeGroup group : groups) {
            // A group is skipped when its position is not a valid option index or when it has no
            // ranges.
            if (group.position < 0 || group.position >= optionLayouts.size() || group.ranges == null) {
                continue;
            }
            CharSequence text = optionLayouts.get(group.position).getText();
            if (!(text instanceof Spanned) || !(text instanceof android.text.Spannable)) {
                continue;
            }
            for (Pair2<Integer, Integer> range : group.ranges) {
                // Each range is a start and a length, applied only if it ends inside the text.
                // Example: start 4 with length 3 on a 6-character text is skipped.
                if (range.first + range.second <= text.length()) {
                    ((android.text.Spannable) text).setSpan(new BackgroundColorSpan(getColor2(R.color.color_ffffe000_ffdda023)),
                            range.first, range.first + range.second, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        // Background spans do not change any sizes, so a redraw is enough.
        invalidateView();
    }

    /**
     * The poll's area as {left, top, right, bottom}, covered by a mosaic in screenshots.
     */
    public int[] getMosaicRect(@NonNull Canvas canvas) {
        return new int[]{left(), top(), right(), bottom()};
    }

    /** The cell hands a tap to the inner view that contains it (as for the lottery card): the poll acts on it. */
    @Override
    public boolean containsTouch(MotionEvent event) {
        // A touch outside the poll is not claimed. Inside the poll the touch is consumed, whether
        // or not onInnerClick acted on it.
        if (!super.containsTouch(event)) {
            return false;
        }
        onInnerClick((MessageItemModel) binder, event);
        return true;
    }

    @Override
    public boolean onInnerClick(MessageItemModel model, MotionEvent event) {
        Poll2 poll = poll();
        // Once the results show, a tap opens them with the voters of each option.
        if (poll != null && showsResult(poll) && getContext3() != null) {
            new PollResultDialog(getContext3(), poll, model).show();
            return true;
        }
        // No vote is taken when there is no poll, when results are showing or when the poll is
        // closed.
        if (poll == null || showsResult(poll) || poll.isClosed()) {
            return false;
        }
        List<Poll2.Option> options = poll.getAllOptions();
        // The loop is bounded by both lists, so rectangles from an older layout never index past
        // the current options.
        for (int i = 0; i < optionRects.size() && i < options.size(); i++) {
            if (optionRects.get(i).contains(event.getX(), event.getY())) {
                // This sends a single-choice vote for the option's index. The poll is not changed
                // here; any new state arrives through the listener callbacks.
                VotePollManager.getInstance(binder.getAccountId()).vote(binder.getContent(), poll.getPollId(), false,
                        Collections.singletonList(options.get(i).getOptionIndex()));
                return true;
            }
        }
        return false;
    }

    /** While bound, the row hears of its poll's votes and results. */
    @Override
    public void onBindView(@NonNull View self) {
        super.onBindView(self);
        // Each registration here is paired with a removal in onUnbindView, so an unbound row stops
        // hearing about its earlier poll.
        VotePollManager.getInstance(binder.getAccountId()).addListenerAsync(this);
    }

    @Override
    public void onUnbindView(@NonNull View self) {
        super.onUnbindView(self);
        VotePollManager.getInstance(binder.getAccountId()).removeListenerAsync(this);
    }

    @Override
    public String getPollKey() {
        // The key and the id tell the manager which poll's updates this listener wants. The id is
        // null when the binder holds no poll.
        return VotePollManager.getMessageKey(binder.getContent());
    }

    @Override
    public String getPollId() {
        Poll2 poll = poll();
        return poll == null ? null : poll.getPollId();
    }

    @Override
    public void onPollChanged(Poll2 poll) {
        // The binder gets poll.copy() rather than the instance that was passed in, and then every
        // layout is rebuilt.
        binder.setPoll(poll.copy());
        refreshContent();
    }

    @Override
    public void onVoteSent(Poll2 poll, VoteReq req) {
    }

    @Override
    public void onVoteUpdated(Poll2 poll, VoteReq req) {
        onPollChanged(poll);
    }

    @NonNull
    @Override
    public ViewBinder.TypeApply getTypeApply() {
        return ViewBinder.InnerType.POLL;
    }

    @Override
    public Layout getTextLayout() {
        return questionLayout;
    }

    @NonNull
    @Override
    protected InnerRenderer<ModelPollView> getRenderer(@NonNull UiMode.LayoutMode mode) {
        return Renderer.INSTANCE;
    }

    private enum Renderer implements InnerRenderer<ModelPollView> {
        INSTANCE;

        @NonNull
        @Override
        public Pair<Integer, Integer> measure(@NonNull ModelPollView view, @NonNull UiMode.LayoutMode mode) {
            // Height is built up as: 12dp, the question, 8dp, then each option's text height plus
            // 16dp, then the footer plus 8dp. Example: a question of 40, two options of 20 and a
            // footer of 16 give 12+40+8+2×(20+16)+16+8 = 156. The width is always the mode's
            // maximum.
            int height = BaseLayout.getDp12() + view.questionLayout.getHeight() + BaseLayout.getDp8();
            for (Layout layout : view.optionLayouts) {
                height += layout.getHeight() + BaseLayout.getDp16();
            }
            if (view.footerLayout != null) {
                height += view.footerLayout.getHeight() + BaseLayout.getDp8();
            }
            view.setSize(mode.dpMax(view.binder.isForLink()), height);
            return Pair.create(view.width(), view.height());
        }

        @Override
        public int layout(@NonNull ModelPollView view, @NonNull UiMode.LayoutMode mode, int top) {
            view.setPosition(view.binder.getBackView().left(), top);
            view.optionRects.clear();
            // Rows start at the same offset that measure counted and use the same row heights, so
            // the rectangles line up with the measured height. Each rectangle spans the full view
            // width.
            int y = view.top() + BaseLayout.getDp12() + view.questionLayout.getHeight() + BaseLayout.getDp8();
            for (Layout layout : view.optionLayouts) {
                int rowHeight = layout.getHeight() + BaseLayout.getDp16();
                view.optionRects.add(new RectF(view.left(), y, view.right(), y + rowHeight));
                y += rowHeight;
            }
            return view.height();
        }

        @Override
        public void draw(@NonNull Canvas canvas, @NonNull ModelPollView view, @NonNull UiMode.LayoutMode mode) {
            int left = view.left() + BaseLayout.getDp12();
            canvas.save();
            canvas.translate(left, view.top() + BaseLayout.getDp12());
            view.questionLayout.draw(canvas);
            canvas.restore();
            Poll2 poll = view.poll();
            boolean results = poll != null && view.showsResult(poll);
            int total = 0;
            if (poll != null) {
                for (Poll2.Option option : poll.getAllOptions()) {
                    total += view.countOf(poll, option.getOptionIndex());
                }
            }
            BAR_PAINT.setColor(ChatThemeUtils.getConversationColor(view.binder.getAccountId()));
            for (int i = 0; i < view.optionLayouts.size() && i < view.optionRects.size(); i++) {
                RectF row = view.optionRects.get(i);
                // Option text is indented 24dp past the left padding in both states, which leaves
                // room for the percentage or the circle.
                int textLeft = left + BaseLayout.getDp24();
                if (results) {
                    canvas.save();
                    canvas.translate(left, row.top);
                    view.percentLayouts.get(i).draw(canvas);
                    canvas.restore();
                    int count = view.countOf(poll, poll.getAllOptions().get(i).getOptionIndex());
                    // A bar fills a share of the space between the text start and 12dp before the
                    // row's right edge. Example: textLeft 36, right 300 and share 0.25 give a bar
                    // from 36 to 36+(300−12−36)×0.25 = 99. The bar lies between 4dp and 2dp above
                    // the row's bottom.
                    float share = total == 0 ? 0 : count / (float) total;
                    canvas.drawRect(textLeft, row.bottom - BaseLayout.getDp4(),
                            textLeft + (row.right - BaseLayout.getDp12() - textLeft) * share, row.bottom - BaseLayout.getDp2(), BAR_PAINT);
                } else {
                    BAR_PAINT.setStyle(Paint.Style.STROKE);
                    // Before voting, each row shows a hollow circle of radius 8dp, centred 8dp in
                    // from the left and 10dp below the row's top.
                    canvas.drawCircle(left + BaseLayout.getDp8(), row.top + BaseLayout.getDp10(), BaseLayout.getDp8(), BAR_PAINT);
                    BAR_PAINT.setStyle(Paint.Style.FILL);
                }
                canvas.save();
                canvas.translate(textLeft, row.top);
                view.optionLayouts.get(i).draw(canvas);
                canvas.restore();
            }
            if (view.footerLayout != null) {
                canvas.save();
                // The footer is placed upward from the view's bottom edge, 8dp above it.
                canvas.translate(left, view.bottom() - BaseLayout.getDp8() - view.footerLayout.getHeight());
                view.footerLayout.draw(canvas);
                canvas.restore();
            }
        }

        @Override
        public int paddingBottom(@NonNull ModelPollView view, @NonNull UiMode.LayoutMode mode) {
            return 0;
        }

        @Override
        public int paddingTop(@NonNull ModelPollView view, @NonNull UiMode.LayoutMode mode) {
            return 0;
        }
    }
}
