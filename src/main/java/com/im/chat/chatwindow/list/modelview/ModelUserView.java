/*
 * Renders the sender-name row of a chat message. The static factory reads the message binder,
 * decides whether a row is needed, and resolves the user id and session it belongs to. When the
 * view is bound, it fetches a user object from the account's user storage and registers for user
 * and emoji updates. Each name change is turned into a text layout capped to a width that depends
 * on pin, card, link and lottery state. Measuring, layout and drawing go to one of three renderer
 * constants picked by layout mode, and each of them reads the layout, colour and highlight state
 * held on the view.
 */
package com.im.chat.chatwindow.list.modelview;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;
import androidx.core.view.ViewCompat;

import com.im.R;
import com.im.chat.chatwindow.controller.Depot;
import com.im.chat.chatwindow.controller.message.UiMode;
import com.im.chat.chatwindow.controller.message.ViewBinder;
import com.im.chat.chatwindow.controller.others.UserObject;
import com.im.chat.chatwindow.controller.others.UserListenerNotifier;
import com.im.chat.chatwindow.helper.ChatThemeUtils;
import com.im.chat.chatwindow.list.ChatListView;
import com.im.chat.chatwindow.list.utilities.ChatMessageUtils;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.im.chat.emot.emoji.EmojiUtils2;
import com.im.chat.emot.emoji.EmojiUpdateListener;
import com.im.chat.group.model.IMTeam;
import com.im.chat.group.util.TeamUtils;
import com.im.chat.message.constant.MsgTypeEnum;
import com.im.chat.message.constant.SessionTypeEnum;
import com.im.chat.message.imMsgCenter.MsgManager;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.common.widget.imageview.AvatarDrawable;
import com.im.contact.GroupManager;
import com.im.model.message.ImContentData;
import com.im.user.uinfo.UserAccountManager2;
import com.lorrotor.components.ScalarView;
import com.lorrotor.utilities.ImageUtilities;

import java.util.Collections;

/**
 * Listener callbacks from the user object and from emoji updates rebuild the name layout or
 * invalidate the row, so the name stays current while the row is bound.
 */
public class ModelUserView extends MessageInnerView implements UserObject.UserListener, EmojiUpdateListener {
    /**
     * Zero means no resolved sender; equals then tells rows apart by the forwarded nickname
     * instead of by id.
     */
    private final int userId;
    private UserObject userObject;
    /**
     * Empty for non-group messages and for replies whose referenced session is not a team;
     * otherwise the group or referenced team session.
     */
    private final String sessionId;
    /**
     * Stays null until updateText receives a non-empty name; every renderer treats null as zero
     * width and height and skips drawing.
     */
    private Layout textLayout;
    /**
     * Reset to -1 on each colour update, which as an Android colour int is opaque white;
     * drawContent applies it to the paint on every draw.
     */
    private int textColor;
    /**
     * Set by create for combined forwards with a nickname and for anonymous teams; it changes the
     * text colour and can hide the head drawable.
     */
    private boolean highlighted;
    private boolean displayed;

    /**
     * The user object looked up here is not stored; userObject stays null until onBindView repeats
     * the same lookup with the same arguments.
     */
    private ModelUserView(@NonNull String dialogId, @Nullable String sessionId, int userId, @NonNull ViewBinder viewBinder) {
        super(viewBinder, viewBinder.getAccountId());
        this.userId = userId;
        this.sessionId = sessionId;
        Depot.getInstance(viewBinder.getAccountId()).getUserStorage(dialogId, viewBinder.getGroupIdL()).getUserObject(userId, sessionId, shouldShowNick(), viewBinder.getForwardUserNick(true), BaseLayout.getDp13());
    }

    /**
     * Builds the name layout at a maximum width. The pin offset is passed into the layout mode's
     * width rule, card rows lose dp30, and a lottery in a custom theme uses the lottery view's
     * width instead. Example: a 300 px lottery view with a dp12 of 24 and no pin gives 300 - 48 =
     * 252.
     */
    private void updateText(CharSequence charSequence) {
        // An empty or null name leaves the previous layout untouched, possibly still null.
        if (TextUtils.isEmpty(charSequence)) {
            return;
        }
        UiMode.LayoutMode layoutMode = getLayoutMode();
        boolean isForLink = this.binder.isForLink();
        boolean isPin = this.binder.isPin();
        int pinOffset = 0;
        if (isPin) {
            pinOffset = BaseLayout.getDp8() + BaseLayout.getDp12();
        }
        // The pin offset is counted only once here; the lottery branch below recomputes the same
        // value and subtracts it from the lottery width instead.
        int dp13Max = layoutMode.dpTextMax(isForLink, pinOffset);
        if (this.binder.isForCard()) {
            dp13Max -= BaseLayout.getDp30();
        }
        if (this.binder.isLottery() && ChatThemeUtils.isCustomTheme(this.binder.getAccountId())) {
            ModelLotteryView modelLotteryView = (ModelLotteryView) this.binder.getInnerView(ModelLotteryView.class);
            // Falls back to dp160 while the lottery view is absent or has not been measured to a
            // positive width.
            if (modelLotteryView == null || modelLotteryView.width() <= 0) {
                dp13Max = BaseLayout.getDp160();
            } else {
                dp13Max = modelLotteryView.width();
            }
            if (this.binder.isPin()) {
                pinOffset = BaseLayout.getDp8() + BaseLayout.getDp12();
            }
            dp13Max -= (BaseLayout.getDp12() * 2) + pinOffset;
        }
        // The shared ScalarView paint is reset and sized to sp13 before the one-line ellipsize, so
        // the text is cut to dp13Max at that size. This happens even for card rows, which are
        // later built at dp16.
        ScalarView.resetPaint();
        ScalarView.getPaint().setTextSize(BaseLayout.getSp13());
        CharSequence ellipsized = TextUtils.ellipsize(charSequence, ScalarView.getPaint(), dp13Max, TextUtils.TruncateAt.END);
        // The colour must be computed before the build because it is baked into the layout.
        // updateTextColor can dereference userObject, and every caller here runs only after
        // userObject is set.
        updateTextColor();
        this.textLayout = newTextLayoutBuilder().setTextSize(this.binder.isForCard() ? BaseLayout.getDp16() : BaseLayout.getSp13()).setText(ellipsized).setTextColor(this.textColor).setIncludeFontPadding(true).setEllipsize(TextUtils.TruncateAt.END).setWidth(dp13Max, 2).build();
    }

    @Nullable
    private static ModelUserView fromBinder(@NonNull ViewBinder viewBinder) {
        DefaultImplMessage defaultImplMessage = (DefaultImplMessage) viewBinder.getContent();
        // Only group messages carry a session id; other messages use an empty string.
        String sessionId = viewBinder.isGroup() ? defaultImplMessage.getSessionId() : "";
        int fromUserId = 0;
        if (viewBinder.isInConversationReply() && viewBinder.getContent().getExtendDataBean() != null) {
            DefaultImplMessage.ExtendDataBean extendDataBean = viewBinder.getContent().getExtendDataBean();
            if (!TextUtils.isEmpty(extendDataBean.referenceFromUserId)) {
                String replySessionId = "";
                // Integer.parseInt throws NumberFormatException if the referenced id is not
                // numeric.
                fromUserId = Integer.parseInt(extendDataBean.referenceFromUserId);
                if (extendDataBean.referenceSessionType == SessionTypeEnum.Team.getValue()) {
                    replySessionId = extendDataBean.referenceSessionId;
                }
                // Replaces the group session, so a reply to a non-team session ends up with an
                // empty session.
                sessionId = replySessionId;
            } else {
                fromUserId = viewBinder.getFromUserIdL();
            }
        } else if (viewBinder.getContent().isForward() && viewBinder.isStorage()) {
            fromUserId = viewBinder.getForwardId(true);
        } else if (viewBinder.isForCombined()) {
            ImContentData.SourceDataBeanBase sourceDataBeanBase = viewBinder.getContent().getExtendDataBean().combinedSourceDataBean;
            // Uses the combined source when present, otherwise the local content source.
            fromUserId = sourceDataBeanBase != null ? sourceDataBeanBase.getUserId() : viewBinder.getContent().getLocalMsgContentSource().getUserId();
        } else {
            if (TextUtils.isEmpty(defaultImplMessage.getFromUserId())) {
                return null;
            }
            fromUserId = Integer.parseInt(defaultImplMessage.getFromUserId());
        }
        return new ModelUserView(defaultImplMessage.getDialogId(), sessionId, fromUserId, viewBinder);
    }

    @Nullable
    public static ModelUserView create(@NonNull ViewBinder viewBinder) {
        if (viewBinder.isForCard()) {
            return fromBinder(viewBinder);
        }
        if ((!viewBinder.isForLink() &&
                viewBinder.getMsgTypeEnum() != MsgTypeEnum.tip.getValue() &&
                viewBinder.getMsgTypeEnum() != MsgTypeEnum.system.getValue())) {
            if (viewBinder.isInConversationReply() ||
                    viewBinder.isForMentions()) {
                return fromBinder(viewBinder);
            } else if (!ChatThemeUtils.isCustomTheme(viewBinder.getAccountId()))
                return fromBinder(viewBinder);
            else if (!viewBinder.isSelfSendInStorage() &&
                    (viewBinder.isGroup() ||
                            viewBinder.isStorage() ||
                            viewBinder.isForCombined())) {
                // A combined forward that carries a nickname is shown highlighted.
                if (viewBinder.isForCombined() &&
                        !TextUtils.isEmpty(viewBinder.getForwardUserNick(true))) {
                    ModelUserView modelUserView = fromBinder(viewBinder);
                    if (modelUserView != null)
                        modelUserView.setHighlighted(true);
                    return modelUserView;
                } else {
                    IMTeam team;
                    // Only group dialogs look up a team; otherwise team stays null and anonymity
                    // is false.
                    if (viewBinder.isGroup())
                        team = GroupManager.getInstance().getGroup(viewBinder.getAccountId(), TeamUtils.parseGroupId(viewBinder.getDialogId()));
                    else
                        team = null;
                    // Left-side messages get a plain row, while an anonymous team gets a
                    // highlighted row on either side.
                    if (viewBinder.isDirectLeft() || ((null != team) && team.isAnonymous())) {
                        ModelUserView modelUserView = fromBinder(viewBinder);
                        if (null != modelUserView)
                            modelUserView.setHighlighted(null != team && team.isAnonymous());
                        return modelUserView;
                    }
                }
            }
        }
        return null;
    }

    /**
     * True only in a custom theme for receipts or for an available lottery; updateTextColor then
     * keeps the -1 colour.
     */
    private boolean isReceiptOrLottery() {
        boolean z = false;
        if (!ChatThemeUtils.isCustomTheme(this.binder.getAccountId())) {
            return false;
        }
        if (this.binder.isTargetType(ViewBinder.InnerType.RECEIPT) || (this.binder.isLottery() && !this.binder.isLotteryUnavailable())) {
            z = true;
        }
        return z;
    }

    @Override
    public void onModeChanged(@NonNull UiMode.LayoutMode layoutMode) {
        // The maximum text width depends on the layout mode, so the name is rebuilt and a relayout
        // is requested while the view is attached.
        if (isAttachedToWindow2() && this.userObject != null) {
            updateText(this.userObject.getName());
            requestRelayout();
        }
    }

    @Override
    public final boolean supportsOriginType(@NonNull UiMode.OriginType originType) {
        return originType == UiMode.OriginType.NORMAL;
    }

    @Override
    @NonNull
    public ViewBinder.TypeApply getTypeApply() {
        return ViewBinder.OuterType.USER;
    }

    @Override
    @NonNull
    protected MessageInnerView.InnerRenderer<ModelUserView> getRenderer(@NonNull UiMode.LayoutMode layoutMode) {
        // NORMAL and CARD map to their own renderers; any other layout mode uses SIMPLE.
        if (layoutMode == UiMode.LayoutMode.NORMAL) {
            return InternalMode.NORMAL;
        }
        return layoutMode == UiMode.LayoutMode.CARD ? InternalMode.CARD : InternalMode.SIMPLE;
    }

    @Nullable
    public Drawable getHeadDrawable(boolean hideWhenHighlighted) {
        Drawable head;
        if (this.binder.isTargetType(ViewBinder.InnerType.TOMBSTONE)) {
            if (!ChatThemeUtils.isCustomTheme(this.position) || !hideWhenHighlighted || !isHighlighted()) {
                return getDrawable2(R.drawable.delete_user_in_discussion);
            }
            return null;
        } else if (this.userObject == null || this.userObject.getHead() == null) {
            return null;
        } else {
            if (!ChatThemeUtils.isCustomTheme(this.position) || !hideWhenHighlighted || !isHighlighted()) {
                // In nickname mode without a forwarded nickname, the head becomes an image of
                // text: the name, else the nickname, else blanks.
                if (shouldShowNick() && this.userId >= 0 && TextUtils.isEmpty(this.binder.getForwardUserNick(true))) {
                    if (!TextUtils.isEmpty(this.userObject.getName())) {
                        return ChatMessageUtils.createImageDrawable(this.userObject.getName().toString(), 0, BaseLayout.getSp13());
                    }
                    if (!TextUtils.isEmpty(this.userObject.getNickName())) {
                        return ChatMessageUtils.createImageDrawable(this.userObject.getNickName().toString(), 0, BaseLayout.getSp13());
                    }
                    // The width of the blank padding follows the id's digit count. Example: userId
                    // 12345 builds format "%-5s" with an empty argument, which gives five spaces.
                    return ChatMessageUtils.createImageDrawable(String.format("%-" + String.valueOf(this.userId).length() + "s", ""), 0, BaseLayout.getSp13());
                }
                head = this.userObject.getHead();
            } else {
                head = null;
            }
            return head;
        }
    }

    public int getUserId2() {
        return this.userId;
    }

    public Layout getTextLayout2() {
        return this.textLayout;
    }

    public UserObject getUserObject2() {
        return this.userObject;
    }

    /**
     * Without a user object there is no profile to open from the avatar.
     */
    public boolean isAvatarDisabled() {
        return this.userObject == null;
    }

    public boolean isDisplayed() {
        return this.displayed;
    }

    public void setDisplayed(boolean displayed) {
        this.displayed = displayed;
    }

    public boolean isHighlighted() {
        return this.highlighted;
    }

    public boolean shouldShowNick() {
        // Combined forwards use nickname mode when the source has a positive user id and an empty
        // signature, or when the forward is a privacy forward. Other messages use it only for a
        // privacy forward in storage.
        if (this.binder.isForCombined()) {
            // getExtendDataBean is dereferenced without a null check on this path.
            if ((this.binder.getContent().getExtendDataBean().combinedSourceDataBean != null && this.binder.getContent().getExtendDataBean().combinedSourceDataBean.getUserId() > 0 && TextUtils.isEmpty(this.binder.getContent().getExtendDataBean().combinedSourceDataBean.getSignature())) || this.binder.isPrivacyForward(true)) {
                return true;
            }
            return false;
        } else if (!this.binder.isPrivacyForward(true) || !this.binder.isStorage()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Recolours the existing layout's paint in place without rebuilding it or updating textColor.
     * Nickname mode uses text_enable. Otherwise the colour comes from the user id, except that a
     * highlighted right-side row in night mode gets -1.
     */
    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
        if (isAttachedToWindow2() && this.userObject != null && this.textLayout != null && this.textLayout.getPaint() != null) {
            this.textLayout.getPaint().setColor(shouldShowNick() ? getColor2(R.color.text_enable) : !highlighted || !this.binder.isDirectRight() || !ChatThemeUtils.isNightMode(this.position) ? AvatarDrawable.getColorById(this.userObject.getUserId()) : -1);
        }
    }

    /**
     * Works out the colour in order. Receipt or lottery keeps -1. Nickname mode takes text_enable.
     * Otherwise, unless the row is highlighted, on the right and in night mode, a deleted user
     * gets prompt_text and anyone else gets the id colour. A highlighted right-side row then
     * overrides all of these with the conversation colour.
     */
    public void updateTextColor() {
        this.textColor = -1;
        if (!isReceiptOrLottery()) {
            if (shouldShowNick()) {
                this.textColor = getColor2(R.color.text_enable);
            } else if (!this.highlighted || !this.binder.isDirectRight() || !ChatThemeUtils.isNightMode(this.position)) {
                if (this.userObject.isDelete()) {
                    this.textColor = getColor2(R.color.prompt_text);
                } else {
                    this.textColor = AvatarDrawable.getColorById(this.userObject.getUserId());
                }
            }
            // This override also replaces the nickname colour. Example: a highlighted right-side
            // row in day mode first gets the id colour, then ends with the conversation colour.
            if (this.highlighted && this.binder.isDirectRight()) {
                this.textColor = ChatThemeUtils.getConversationColor(this.binder.getAccountId());
            }
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        // Only instances of exactly the same class compare equal, so subclasses never match this
        // class.
        ModelUserView other = (ModelUserView) obj;
        // Without a user id, views are told apart by the forwarded nickname
        if (this.userId == 0 && other.getUserId2() == 0) {
            return TextUtils.equals(this.binder.getForwardUserNick(true), other.getBinder().getForwardUserNick(true));
        }
        // Otherwise equal means the same user id and the same session; a null session matches only
        // another null session.
        return this.userId == other.userId
                && TextUtils.equals(this.sessionId, other.sessionId);
    }

    @Override
    public void onBindView(@NonNull View view) {
        super.onBindView(view);
        // Repeats the constructor's lookup and keeps the result this time. A null result leaves
        // the row without a listener or text, but the emoji listener is still added.
        this.userObject = Depot.getInstance(this.binder.getAccountId()).getUserStorage(this.binder.getDialogId(), this.binder.getGroupIdL()).getUserObject(this.userId, this.sessionId, shouldShowNick(), this.binder.getForwardUserNick(true), BaseLayout.getDp13());
        if (this.userObject != null) {
            // This registration is paired with the removal in onUnbindView.
            this.userObject.addListener(this);
            updateText(this.userObject.getName());
        }
        EmojiUtils2.addUpdateListener(this);
        // Messages flagged for re-decryption are queued as a single-item list with the message
        // manager.
        if (this.binder.getContent().needReDecrypt()) {
            MsgManager.getInstance(UserAccountManager2.getInstance().getUserId4()).retryDecryptMessages(Collections.singletonList((DefaultImplMessage) this.binder.getContent()));
        }
    }

    @Override
    public void onUnbindView(@NonNull View view) {
        super.onUnbindView(view);
        // The user object and both listeners are released only once the view is no longer
        // attached; a still-attached unbind keeps them.
        if (!isAttachedToWindow2()) {
            if (this.userObject != null) {
                this.userObject.removeListener(this);
            }
            this.userObject = null;
            EmojiUtils2.removeUpdateListener(this);
        }
    }

    @Override
    public void onUpdateHead(int userId) {
        // When the row's top view sits directly in a ChatListView, the list is also invalidated on
        // the next animation frame.
        if (isAttachedToWindow2() && getTopView() != null) {
            if (getTopView().getParent() instanceof ChatListView) {
                ViewCompat.postInvalidateOnAnimation((View) getTopView().getParent());
            }
            invalidateView();
        }
    }

    @Override
    public void onUpdateIdentityId(int userId, String identityId) {
        UserListenerNotifier.notifyUserIdentity(this, userId, identityId);
    }

    @Override
    public void onUpdateName(int userId, CharSequence charSequence) {
        // Empty names are ignored, so an update can never clear an existing layout.
        if (!TextUtils.isEmpty(charSequence)) {
            updateText(charSequence);
            requestRelayout();
        }
    }

    @Override
    public void onUpdate2() {
        if (this.userObject != null) {
            // onUpdateName does not read its user id argument, so passing 0 only refreshes the
            // text from the current name.
            onUpdateName(0, this.userObject.getName());
        }
    }

    @Override
    public void onUpdateNickName(int userId, CharSequence charSequence) {
        UserListenerNotifier.notifyUserNote(this, userId, charSequence);
    }

    /**
     * One renderer per layout mode. measure sets the view size, layout positions the view and
     * returns the next top, and draw paints it using the offsets and paddings defined in each
     * constant.
     */
    private enum InternalMode implements MessageInnerView.InnerRenderer<ModelUserView> {
        NORMAL {
            @Override
            public Pair<Integer, Integer> measure(@NonNull ModelUserView modelUserView, @NonNull UiMode.LayoutMode layoutMode) {
                // Width is the text width plus dp12 when pinned plus dp12 on each side, and height
                // is the text height plus dp6. Example: 200 px of text, pinned, with a dp12 of 24
                // gives 200 + 24 + 48 = 272. The size is set even when the avatar is hidden, but
                // the returned pair is then zero.
                modelUserView.setSize((modelUserView.textLayout != null ? modelUserView.textLayout.getWidth() : 0) + (modelUserView.binder.isPin() ? BaseLayout.getDp12() : 0) + (BaseLayout.getDp12() * 2), (modelUserView.textLayout != null ? modelUserView.textLayout.getHeight() : 0) + paddingTop(modelUserView, layoutMode));
                return modelUserView.binder.canShowAvatar() ? Pair.create(Integer.valueOf(modelUserView.width()), Integer.valueOf(modelUserView.height())) : Pair.create(0, 0);
            }

            @Override
            public void draw(@NonNull Canvas canvas, @NonNull ModelUserView modelUserView, @NonNull UiMode.LayoutMode layoutMode) {
                if (modelUserView.binder.canShowAvatar()) {
                    // The text starts dp12 from the left edge, matching the side padding added in
                    // measure.
                    drawContent(canvas, modelUserView, BaseLayout.getDp12(), paddingTop(modelUserView, layoutMode));
                }
            }

            @Override
            public int layout(@NonNull ModelUserView modelUserView, @NonNull UiMode.LayoutMode layoutMode, int top) {
                // The view is offset horizontally by the back view's x offset. When the avatar is
                // hidden this returns 0, not the incoming top.
                modelUserView.offset(modelUserView.binder.getBackView().offsetX(), top);
                return modelUserView.binder.canShowAvatar() ? top + modelUserView.height() : 0;
            }

            @Override
            public int paddingBottom(@NonNull ModelUserView modelUserView, @NonNull UiMode.LayoutMode layoutMode) {
                return 0;
            }

            @Override
            public int paddingTop(@NonNull ModelUserView modelUserView, @NonNull UiMode.LayoutMode layoutMode) {
                return BaseLayout.getDp6();
            }
        },
        SIMPLE {
            @Override
            public Pair<Integer, Integer> measure(@NonNull ModelUserView modelUserView, @NonNull UiMode.LayoutMode layoutMode) {
                // Unlike NORMAL, SIMPLE adds no side padding and no top padding, and it leaves the
                // view size untouched when the avatar is hidden.
                int width;
                int height;
                if (modelUserView.binder.canShowAvatar()) {
                    if (modelUserView.textLayout != null) {
                        width = modelUserView.textLayout.getWidth();
                    } else {
                        width = 0;
                    }
                    if (modelUserView.textLayout != null) {
                        height = modelUserView.textLayout.getHeight();
                    } else {
                        height = 0;
                    }
                    int paddingTop = paddingTop(modelUserView, layoutMode) + height;
                    modelUserView.setSize(width, paddingTop);
                    return Pair.create(Integer.valueOf(width), Integer.valueOf(paddingTop));
                }
                return Pair.create(0, 0);
            }

            @Override
            public void draw(@NonNull Canvas canvas, @NonNull ModelUserView modelUserView, @NonNull UiMode.LayoutMode layoutMode) {
                if (modelUserView.binder.canShowAvatar()) {
                    drawContent(canvas, modelUserView, 0, paddingTop(modelUserView, layoutMode));
                }
            }

            @Override
            public int layout(@NonNull ModelUserView modelUserView, @NonNull UiMode.LayoutMode layoutMode, int top) {
                modelUserView.offset(modelUserView.binder.getBackView().offsetX(), top);
                return modelUserView.binder.canShowAvatar() ? top + modelUserView.height() : 0;
            }

            @Override
            public int paddingBottom(@NonNull ModelUserView modelUserView, @NonNull UiMode.LayoutMode layoutMode) {
                return 0;
            }

            @Override
            public int paddingTop(@NonNull ModelUserView modelUserView, @NonNull UiMode.LayoutMode layoutMode) {
                return 0;
            }
        },
        CARD {
            @Override
            public Pair<Integer, Integer> measure(@NonNull ModelUserView modelUserView, @NonNull UiMode.LayoutMode layoutMode) {
                // Spans the top view's measured width; the height is dp12 of top padding plus a
                // dp32 row for the head.
                modelUserView.setSize(modelUserView.binder.getTopView().getMeasuredWidth(), paddingTop(modelUserView, layoutMode) + BaseLayout.getDp32());
                return Pair.create(Integer.valueOf(modelUserView.width()), Integer.valueOf(modelUserView.height()));
            }

            @Override
            public void draw(@NonNull Canvas canvas, @NonNull ModelUserView modelUserView, @NonNull UiMode.LayoutMode layoutMode) {
                // Draws a dp32 square head at x = dp15, then the name dp16 to its right and raised
                // by dp2. The paint colour and bold flag are overwritten on every draw.
                if (modelUserView.userObject != null) {
                    canvas.save();
                    canvas.translate(0.0f, (float) paddingTop(modelUserView, layoutMode));
                    Drawable head = modelUserView.userObject.getHead();
                    if (head != null) {
                        head.setBounds(BaseLayout.getDp15(), 0, BaseLayout.getDp15() + BaseLayout.getDp32(), BaseLayout.getDp32());
                        head.draw(canvas);
                    }
                    if (modelUserView.textLayout != null) {
                        canvas.save();
                        canvas.translate((float) (BaseLayout.getDp15() + BaseLayout.getDp32() + BaseLayout.getDp16()), (float) (-BaseLayout.getDp2()));
                        modelUserView.textLayout.getPaint().setColor(modelUserView.getColor2(R.color.color_ff333333_ffffffff));
                        modelUserView.textLayout.getPaint().setFakeBoldText(true);
                        modelUserView.textLayout.draw(canvas);
                        if (modelUserView.binder.canDrawMosaic(modelUserView.getTopView())) {
                            ImageUtilities.drawMosaic(canvas, modelUserView.textLayout, modelUserView.getScreenshotBackgroundColor());
                        }
                        canvas.restore();
                    }
                    canvas.restore();
                }
            }

            @Override
            public int layout(@NonNull ModelUserView modelUserView, @NonNull UiMode.LayoutMode layoutMode, int top) {
                // No offset is applied here, so drawing happens in the view's own coordinates.
                return top + modelUserView.height();
            }

            @Override
            public int paddingBottom(@NonNull ModelUserView modelUserView, @NonNull UiMode.LayoutMode layoutMode) {
                return 0;
            }

            @Override
            public int paddingTop(@NonNull ModelUserView modelUserView, @NonNull UiMode.LayoutMode layoutMode) {
                return BaseLayout.getDp12();
            }
        };

        /**
         * Draws nothing until both the user object and the text layout exist. The paint colour is
         * reset from textColor on each call because setHighlighted and CARD draws change the
         * layout's paint directly.
         */
        protected static void drawContent(Canvas canvas, @NonNull ModelUserView modelUserView, int left, int top) {
            if (modelUserView.userObject != null && modelUserView.textLayout != null) {
                canvas.save();
                canvas.translate((float) (modelUserView.offsetX() + left), (float) (modelUserView.offsetY() + top));
                modelUserView.textLayout.getPaint().setFakeBoldText(true);

                modelUserView.textLayout.getPaint().setColor(modelUserView.textColor);
                modelUserView.textLayout.draw(canvas);
                // When the binder allows it for the top view, a mosaic over the text is painted in
                // the screenshot background colour.
                if (modelUserView.binder.canDrawMosaic(modelUserView.getTopView())) {
                    ImageUtilities.drawMosaic(canvas, modelUserView.textLayout, modelUserView.getScreenshotBackgroundColor());
                }
                canvas.restore();
            }
        }
    }
}
