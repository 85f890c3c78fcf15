/*
 * Draws a one-row quote strip inside a chat message bubble: a "from" label, the header drawable of
 * a referenced group, and a name summary of the referenced dialog. The constructor builds the
 * label layout at once. The summary layout is filled in later by loadReferenceContent, which runs
 * on bind and on name or topic-name callbacks. That method resolves the conversation through a
 * callback, hops to the UI thread, registers this view as a group listener and builds
 * contentLayout. The InternalMode renderer picked for the layout mode then measures and draws both
 * layouts inside a 32dp row. Unbinding drops the emoji listener and, once detached from the
 * window, the group listener.
 */
package com.im.chat.chatwindow.list.modelview;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.Layout;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;
import androidx.core.view.ViewCompat;

import com.zenlenix.CallbackUtils;
import com.zenlenix.database.Conversation;
import com.im.R;
import com.im.chat.chatwindow.controller.Depot;
import com.im.chat.chatwindow.controller.message.UiMode;
import com.im.chat.chatwindow.controller.message.ViewBinder;
import com.im.chat.chatwindow.controller.others.GroupObject;
import com.im.chat.chatwindow.helper.ChatThemeUtils;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.im.chat.emot.emoji.EmojiUpdateListener;
import com.im.chat.emot.emoji.EmojiUtils2;
import com.im.chat.recent.ConversationRouter;
import com.im.chat.recent.ConversationUtils;
import com.im.chat.recent.observer.DialogChangeListeners;
import com.lorrotor.components.ScalarView;
import com.lorrotor.utilities.BaseAndroidUtilities;

/**
 * Emoji updates and group header updates only trigger a redraw, while group name and topic name
 * changes rebuild the summary text through loadReferenceContent.
 */
public class ModelQuoteView extends MessageInnerView implements EmojiUpdateListener, GroupObject.Listener, DialogChangeListeners.TopicNameListener{

    /**
     * Set in the constructor and never cleared, so measure and draw dereference it without a null
     * check.
     */
    private Layout titleLayout;
    /**
     * Null until the first summary load finishes; until then measure leaves out its width and draw
     * skips it.
     */
    private Layout contentLayout;
    /**
     * Holds the two gradient colors from the previous adjustTopView pass; it stays null until that
     * method first computes them.
     */
    private int[] lastPositions;
    private GroupObject group;
    /**
     * Stays 0 when the referenced conversation is missing or is not a group chat, and that value
     * blocks every group lookup.
     */
    private long groupId;
    /**
     * Set only in the constructor, and read on unbind to decide whether to query the referenced
     * dialog.
     */
    private boolean isGroupReference;

    /**
     * The group fetched at the end is not stored here; the group field is assigned only in
     * loadReferenceContent.
     */
    public ModelQuoteView(@NonNull ViewBinder binder) {
        super(binder, binder.getAccountId());
        buildTitleLayout(getLocalizedString(R.string.from));
        Conversation conversation = ConversationRouter.getInstance(binder.getAccountId()).getConversation(binder.getContent().getReferenceDialogId(), false);
        if (null != conversation && conversation.isGroupChat()){
            groupId = conversation.getReadTime();
            isGroupReference = conversation.isTopicConversation();
        }
        if (groupId <= 0){
            return;
        }
        Depot.getGs(binder.getAccountId()).getGroup(groupId);
    }

    /**
     * The width is capped by the layout mode's maximum text width, and that maximum depends on
     * whether the message is a link.
     */
    private void buildTitleLayout(CharSequence title) {
        UiMode.LayoutMode layoutMode = getLayoutMode();
        this.titleLayout = newTextLayoutBuilder()
                .setText(title)
                .setTextSize(BaseLayout.getDp14())
                .setTextColor(getColor2(R.color.color_ff909399_ffffffff))
                .setWidth(layoutMode.dpTextMax(binder.isForLink()), 2)
                .build();
    }

    private void buildContentLayout(CharSequence summary) {
        UiMode.LayoutMode layoutMode = getLayoutMode();
        // Space left for the summary: the mode's text maximum minus the title and 4+40+4 dp. For
        // example, at 1px per dp with a maximum of 240 and a title of 40, wm = 240-40-4-40-4 =
        // 152.
        int wm = layoutMode.dpTextMax(binder.isForLink()) - titleLayout.getWidth()
                - BaseLayout.getDp4() - BaseLayout.getDp40() - BaseLayout.getDp4();
        // The paint is shared and static, so it is reset and sized to 14dp before ellipsize
        // measures with it.
        ScalarView.resetPaint();
        ScalarView.getPaint().setTextSize(BaseLayout.getDp14());
        // Truncation to wm happens on the plain text first, and emoji replacement is applied to
        // the already shortened result.
        summary = EmojiUtils2.replaceEmoji(TextUtils.ellipsize(summary, ScalarView.getPaint(), wm, TextUtils.TruncateAt.END), ScalarView.getPaint(), false);
        this.contentLayout = newTextLayoutBuilder()
                .setText(summary)
                .setTextSize(BaseLayout.getDp14())
                .setTextColor(getColor2(R.color.color_ff909399_ffffffff))
                .setEllipsize(TextUtils.TruncateAt.END)
                .setEllipsize(TextUtils.TruncateAt.END)
                .setWidth(wm, 2)
                .build();
        // A new summary changes the measured width, so a relayout is requested rather than only a
        // redraw.
        requestRelayout();
    }

    @NonNull
    @Override
    public ViewBinder.TypeApply getTypeApply() {
        return ViewBinder.OuterType.QUOTE;
    }

    @NonNull
    @Override
    protected InnerRenderer<ModelQuoteView> getRenderer(@NonNull UiMode.LayoutMode layoutMode) {
        // Every mode other than NORMAL falls back to SIMPLE.
        if (UiMode.LayoutMode.NORMAL == layoutMode){
            return InternalMode.NORMAL;
        }
        return InternalMode.SIMPLE;
    }

    /**
     * Acts only when force is false, the message is right-directed and a custom theme is active; a
     * true force makes this a no-op.
     */
    public void adjustTopView(boolean force){
        if (!force && binder.isDirectRight() && ChatThemeUtils.isCustomTheme(binder.getAccountId())) {
            View viewTop = binder.getTopView();
            if (null != viewTop && viewTop.getParent() instanceof View){
                // When the top view is taller than its parent, it is redrawn without comparing any
                // gradient colors.
                if (ChatThemeUtils.isCustomTheme(binder.getAccountId()) && viewTop.getMeasuredHeight() > ((View) viewTop.getParent()).getMeasuredHeight()) {
                    ViewCompat.postInvalidateOnAnimation(viewTop);
                } else {
                    if (ChatThemeUtils.hasGradient(binder.getAccountId()) && binder.isDirectRight()){
                        int mPadding = 1;
                        // Positions are fractions of the parent's height; a bubble spanning 50 to
                        // 150 px in a 200 px parent gives top 0.25 and bottom 0.75.
                        float top = viewTop.getTop() * 1.0f / ((View) viewTop.getParent()).getMeasuredHeight();               // 当前气泡顶部位置
                        float bottom = viewTop.getBottom() * 1.0f / ((View) viewTop.getParent()).getMeasuredHeight();        // 当前气泡底部位置
                        int[] currentColors = ChatThemeUtils.getGradientColors(binder.getAccountId(), mPadding, top, bottom);
                        int[] lastPositions = this.lastPositions;
                        // Nothing is redrawn while lastPositions is null. Otherwise the view is acted
                        // on only when either gradient color differs from the stored pair.
                        if (null != lastPositions && !(currentColors[0] == lastPositions[0] && currentColors[1] == lastPositions[1])) {
                            ViewCompat.postInvalidateOnAnimation(viewTop);
                        }
                        // Saved even when nothing changed, so the next call compares against the
                        // latest pair.
                        this.lastPositions = currentColors;
                    }
                }
            }
        }
    }

    /**
     * The two modes draw the same pieces, but NORMAL shifts everything 12dp right and widens to
     * the back view; SIMPLE starts at the left edge and is 8dp taller.
     */
    private enum InternalMode implements InnerRenderer<ModelQuoteView> {

        NORMAL{
            @Override
            public int paddingTop(@NonNull ModelQuoteView messageInnerView, @NonNull UiMode.LayoutMode layoutMode) {
                return 0;
            }

            @Override
            public int paddingBottom(@NonNull ModelQuoteView messageInnerView, @NonNull UiMode.LayoutMode layoutMode) {
                return 0;
            }

            @Override
            public void draw(@NonNull Canvas canvas, @NonNull ModelQuoteView messageInnerView, @NonNull UiMode.LayoutMode layoutMode) {
                canvas.save();
                canvas.translate(messageInnerView.offsetX(), messageInnerView.offsetY());
                ScalarView.resetPaint();
                ScalarView.getPaint().setColor(messageInnerView.getColor2(R.color.color_33909399_33909399));
                // A half-dp separator spans the full width at the top edge, before the 12dp shift
                // is applied.
                canvas.drawRect(0, 0, messageInnerView.width(), BaseLayout.getDp05(), ScalarView.getPaint());
                canvas.translate(BaseLayout.getDp12(), 0);
                if (null != messageInnerView.group && null != messageInnerView.group.getHeader()){
                    canvas.save();
                    // The 22dp header sits 4dp after the title and 4dp down, so 4+22+4 fits the
                    // 32dp row height.
                    canvas.translate(messageInnerView.titleLayout.getWidth() + BaseLayout.getDp4(), BaseLayout.getDp4());
                    messageInnerView.group.getHeader().setBounds(0, 0, BaseLayout.getDp22(), BaseLayout.getDp22());
                    messageInnerView.group.getHeader().draw(canvas);
                    canvas.restore();
                }
                // Centers the title in the 32dp row: with 96 px for 32dp and a 42 px title, dy =
                // (96-42)>>1 = 27.
                int dy = (BaseLayout.getDp32() - messageInnerView.titleLayout.getHeight()) >> 1;
                canvas.translate(0, dy);
                messageInnerView.titleLayout.draw(canvas);
                if (null != messageInnerView.contentLayout){
                    int contentDy = (BaseLayout.getDp32() - messageInnerView.contentLayout.getHeight()) >> 1;
                    // The y step is contentDy - dy because the canvas has already moved by dy for
                    // the title. This centers the content on its own height.
                    canvas.translate(messageInnerView.titleLayout.getWidth() + BaseLayout.getDp4() + BaseLayout.getDp22() + BaseLayout.getDp4(), contentDy - dy);
                    messageInnerView.contentLayout.draw(canvas);
                }
                canvas.restore();
            }

            @Override
            public Pair<Integer, Integer> measure(@NonNull ModelQuoteView messageInnerView, @NonNull UiMode.LayoutMode layoutMode) {
                // Adds 12dp of padding on each side, the title, the 4+22+4 dp header slot, and the
                // summary once it exists. At 1px per dp with a 40 title and a 152 summary, that is
                // 24+40+30+152 = 246.
                int width = BaseLayout.getDp12() * 2 + messageInnerView.titleLayout.getWidth() + BaseLayout.getDp4() + BaseLayout.getDp22() + BaseLayout.getDp4();
                if (null != messageInnerView.contentLayout){
                    width += messageInnerView.contentLayout.getWidth();
                }
                messageInnerView.setSize(width, BaseLayout.getDp32());
                return Pair.create(messageInnerView.width(), messageInnerView.height());
            }

            @Override
            public int layout(@NonNull ModelQuoteView messageInnerView, @NonNull UiMode.LayoutMode layoutMode, int y) {
                // The width only grows to the back view's width, because updateMaxWidth keeps the
                // larger of the two values.
                messageInnerView.updateMaxWidth(messageInnerView.binder.getBackView().width());
                messageInnerView.offset(messageInnerView.binder.getBackView().offsetX(), y);
                return 0;
            }
        },

        SIMPLE{
            @Override
            public int paddingTop(@NonNull ModelQuoteView messageInnerView, @NonNull UiMode.LayoutMode layoutMode) {
                return 0;
            }

            @Override
            public int paddingBottom(@NonNull ModelQuoteView messageInnerView, @NonNull UiMode.LayoutMode layoutMode) {
                return 0;
            }

            @Override
            public void draw(@NonNull Canvas canvas, @NonNull ModelQuoteView messageInnerView, @NonNull UiMode.LayoutMode layoutMode) {
                canvas.save();
                canvas.translate(messageInnerView.offsetX(), messageInnerView.offsetY());
                ScalarView.resetPaint();
                ScalarView.getPaint().setColor(messageInnerView.getColor2(R.color.color_33909399_33909399 ));
                canvas.drawRect(0, 0, messageInnerView.width(), BaseLayout.getDp05(), ScalarView.getPaint());
                // Unlike NORMAL, there is no 12dp shift here, so the header and text start at x 0
                // even though measure still counts 24dp of padding.
                if (null != messageInnerView.group && null != messageInnerView.group.getHeader()){
                    canvas.save();
                    canvas.translate(messageInnerView.titleLayout.getWidth() + BaseLayout.getDp4(), BaseLayout.getDp4());
                    messageInnerView.group.getHeader().setBounds(0, 0, BaseLayout.getDp22(), BaseLayout.getDp22());
                    messageInnerView.group.getHeader().draw(canvas);
                    canvas.restore();
                }
                int dy = (BaseLayout.getDp32() - messageInnerView.titleLayout.getHeight()) >> 1;
                canvas.translate(0, dy);
                messageInnerView.titleLayout.draw(canvas);
                if (null != messageInnerView.contentLayout){
                    int contentDy = (BaseLayout.getDp32() - messageInnerView.contentLayout.getHeight()) >> 1;
                    canvas.translate(messageInnerView.titleLayout.getWidth() + BaseLayout.getDp4() + BaseLayout.getDp22() + BaseLayout.getDp4(), contentDy - dy);
                    messageInnerView.contentLayout.draw(canvas);
                }
                canvas.restore();
            }

            @Override
            public Pair<Integer, Integer> measure(@NonNull ModelQuoteView messageInnerView, @NonNull UiMode.LayoutMode layoutMode) {
                int width = BaseLayout.getDp12() * 2 + messageInnerView.titleLayout.getWidth() + BaseLayout.getDp4() + BaseLayout.getDp22() + BaseLayout.getDp4();
                if (null != messageInnerView.contentLayout){
                    width += messageInnerView.contentLayout.getWidth();
                }
                // The extra 8dp is only added height; draw still centers the content within the
                // top 32dp.
                messageInnerView.setSize(width, BaseLayout.getDp32() + BaseLayout.getDp8());
                return Pair.create(messageInnerView.width(), messageInnerView.height());
            }

            @Override
            public int layout(@NonNull ModelQuoteView messageInnerView, @NonNull UiMode.LayoutMode layoutMode, int y) {
                // The width is not stretched to the back view here, so the strip keeps its
                // measured width.
                messageInnerView.offset(messageInnerView.binder.getBackView().offsetX(), y);
                return 0;
            }
        };
    }

    @Override
    public void onBindView(@NonNull View rootView) {
        super.onBindView(rootView);
        // The summary is reloaded on every bind, because the referenced conversation may have
        // changed while the view was unbound.
        EmojiUtils2.addEmojiListener(this);
        loadReferenceContent();
    }

    @Override
    public void onUnbindView(@NonNull View rootView) {
        super.onUnbindView(rootView);
        EmojiUtils2.removeEmojiListener(this);
        // While the view is still attached to the window, the group and its listener are kept.
        if (!isAttachedToWindow2()) {
            if (group != null) {
                group.removeListener(this);
            }
            group = null;
        }
        if (!isAttachedToWindow2() && isGroupReference) {
            // For topic references, once detached, this view is passed to queryUnreadCount for the
            // referenced dialog.
            ConversationRouter.getInstance(binder.getAccountId()).queryUnreadCount(binder.getContent().getReferenceDialogId(), false, this);
        }
    }

    @Override
    public void onUpdateHead() {
        // The header drawable is read from the group at draw time, so a redraw picks up the new
        // one.
        invalidateView();
    }

    @Override
    public void onUpdateName(String groupName) {
        // The group name is part of the summary text, so the content layout has to be rebuilt.
        loadReferenceContent();
    }

    @Override
    public void onUpdate2() {
        invalidateView();
    }

    @Override
    public void updateMaxWidth(int maxWidth) {
        // Keeps the left edge and never shrinks below the current width; for example, a width of
        // 246 with maxWidth 200 stays 246.
        rect.set(rect.left, rect.top, rect.left + Math.max(maxWidth, width()), rect.bottom);
    }

    @Override
    public void onTopicNameChanged(String oldTopicName, String newTopicName) {
        loadReferenceContent();
    }

    private void loadReferenceContent() {
        ConversationRouter.getInstance(binder.getAccountId()).loadSummary(binder.getContent().getReferenceDialogId(), false, new CallbackUtils.Callback2<Conversation>() {
            private void onConversationLoaded(Conversation conversation){
                // Recomputed on every load, so a conversation that stops being a group chat resets
                // groupId to 0.
                groupId = null != conversation && conversation.isGroupChat() ? conversation.getReadTime() : 0;
                if (groupId > 0) {
                    group = Depot.getGs(binder.getAccountId()).getGroup(groupId);
                    group.addListener(ModelQuoteView.this);
                }
                if (null != conversation && conversation.isTopicConversation()) {
                    // Builds "#topic(group)": a topic shown as News in a group named Team gives
                    // "#News(Team)".
                    String name = String.format("#%s(%s)", ConversationUtils.getDisplayName(conversation), group.getGroupName());
                    ScalarView.resetPaint();
                    ScalarView.getPaint().setTextSize(BaseLayout.getDp14());
                    CharSequence topicName = EmojiUtils2.parseEmoji(name, ScalarView.getPaint());
                    buildContentLayout(topicName);
                    // Listen for topic name changes of the referenced dialog
                    ConversationRouter.getInstance(binder.getAccountId()).queryConversationList(binder.getContent().getReferenceDialogId(), false, ModelQuoteView.this);
                } else if (null != group && !TextUtils.isEmpty(group.getGroupName())) {
                    buildContentLayout(group.getGroupName());
                } else {
                    buildContentLayout(ConversationUtils.getDisplayName(conversation));
                }
            }

            @Override
            public void onCallBack(Conversation conversation) {
                // The result is handled on the UI thread, since it replaces fields and layouts
                // that draw and measure read there.
                BaseAndroidUtilities.runOnUiThread(() -> onConversationLoaded(conversation));
            }
        });

    }
}
