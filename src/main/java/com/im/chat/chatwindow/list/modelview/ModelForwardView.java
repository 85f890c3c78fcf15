/*
 * Draws the "forwarded from: name" line at the top of a forwarded message. It also makes a tap on
 * that line open the original message or the sender's profile. The constructor builds the label
 * layout, and the origin-time layout in SIMPLE mode, before any name layout exists. This order
 * matters because setNameText sizes the name from their widths. onBindView gets the sender's
 * UserObject and registers this view for name and emoji updates, which rebuild the name layout.
 * onUnbindView removes both listeners. Each layout mode has its own renderer, with its own padding
 * and insets, and they share a layout and measure step.
 */
package com.im.chat.chatwindow.list.modelview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.Layout;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.zenlenix.database.Conversation;
import com.zenlenix.database.RowDiscussion;
import com.zenlenix.utils.PopTipUtils;
import com.im.R;
import com.im.chat.chatwindow.DiscussionActivity;
import com.im.chat.chatwindow.controller.Depot;
import com.im.chat.chatwindow.controller.message.UiMode;
import com.im.chat.chatwindow.controller.message.UiMode.LayoutMode;
import com.im.chat.chatwindow.controller.message.ViewBinder;
import com.im.chat.chatwindow.controller.message.ViewBinder.TypeApply;
import com.im.chat.chatwindow.controller.others.UserObject;
import com.im.chat.chatwindow.controller.others.UserListenerNotifier;
import com.im.chat.chatwindow.helper.ChatThemeUtils;
import com.im.chat.chatwindow.list.ChatListView;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.im.chat.discussion.DiscussionManager;
import com.im.chat.emot.emoji.EmojiUtils2;
import com.im.chat.emot.emoji.EmojiUpdateListener;
import com.im.chat.group.util.GroupPermissionUtils;
import com.im.chat.message.constant.SessionTypeEnum;
import com.im.chat.message.imMsgCenter.ImMessageCache;
import com.im.chat.message.imMsgCenter.MsgManager;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.recent.ConversationRouter;
import com.im.common.activity.BaseUI;
import com.im.contact.ui.UsercardNavigator;
import com.im.main.MainActivity;
import com.im.model.message.ImContentData;
import com.im.user.uinfo.UserAccountManager2;
import com.lorrotor.components.ScalarView;
import com.lorrotor.ui.fits.FitsMode;
import com.lorrotor.utilities.ImageUtilities;
import com.lorrotor.utilities.Utilities;

import java.util.Collections;
import java.util.Objects;

public class ModelForwardView extends MessageInnerView implements UserObject.UserListener, EmojiUpdateListener, Cloneable {
    @Override
    public void onModeChanged(@NonNull LayoutMode layoutMode) {
        // Skips work while detached. When attached, it rebuilds the name because its maximum width
        // comes from the mode's dpTextMax.
        if (!isAttachedToWindow2()) {
            return;
        }
        if (userObject != null) {
            setNameText(userObject.getName());
            requestRelayout();
        }
    }

    @NonNull
    @Override
    public TypeApply getTypeApply() {
        return ViewBinder.InnerType.FORWARD;
    }

    private enum InternalMode implements InnerRenderer<ModelForwardView> {
        NORMAL {
            @Override
            public int paddingTop(@NonNull ModelForwardView view, @NonNull UiMode.LayoutMode layoutMode) {
                // A link preview gets no padding. Otherwise the first inner view of a message
                // without an avatar gets dp6 of top padding, and every other case gets the
                // standard inner spacing.
                if (view.binder.isForLink()) return 0;
                return view.binder.isFirstInner(view) && !view.binder.canShowAvatar() ? BaseLayout.getDp6() : BaseLayout.getInnerSpacing();
            }

            @Override
            public int paddingBottom(@NonNull ModelForwardView view, @NonNull UiMode.LayoutMode layoutMode) {
                if (view.binder.isForLink()) return 0;
                return view.binder.isLastInner(view) ? BaseLayout.getDp6() : 0;
            }

            @Override
            public void draw(@NonNull Canvas canvas, @NonNull ModelForwardView innerView, @NonNull LayoutMode layoutMode) {
                canvas.save();
                // The label and the name are drawn one after the other on a translated canvas. In
                // link previews there is no horizontal inset, and in other bubbles there is a dp12
                // inset.
                int startOffset = innerView.binder.isForLink() ? 0 : BaseLayout.getDp12();
                canvas.translate(innerView.offsetX() + startOffset,
                        innerView.offsetY() + paddingTop(innerView, layoutMode));
                innerView.forwardLayout.draw(canvas);
                if (innerView.nameLayout != null) {
                    canvas.translate(innerView.forwardLayout.getWidth(), 0);
                    // The name is drawn bold on its own paint. The label is drawn with normal
                    // weight.
                    innerView.nameLayout.getPaint().setFakeBoldText(true);
                    innerView.nameLayout.draw(canvas);
                    // When the binder allows it for the top view, a mosaic is painted over the
                    // name using the screenshot background colour.
                    if (innerView.binder.canDrawMosaic(innerView.getTopView())) {
                        ImageUtilities.drawMosaic(canvas, innerView.nameLayout, innerView.getScreenshotBackgroundColor());
                    }
                }
                canvas.restore();
            }
        },
        SIMPLE {
            @Override
            public int paddingTop(@NonNull ModelForwardView view, @NonNull UiMode.LayoutMode layoutMode) {
                return view.binder.isFirstInner(view) && !view.binder.canShowAvatar() ? 0 : BaseLayout.getDp4();
            }

            @Override
            public int paddingBottom(@NonNull ModelForwardView view, @NonNull UiMode.LayoutMode layoutMode) {
                return 0;
            }

            @Override
            public void draw(@NonNull Canvas canvas, @NonNull ModelForwardView innerView, @NonNull LayoutMode layoutMode) {
                int startOffset = innerView.offsetX();
                int topOffset = innerView.offsetY() + paddingTop(innerView, layoutMode);
                canvas.save();
                canvas.translate(startOffset, topOffset);
                innerView.forwardLayout.draw(canvas);
                if (innerView.nameLayout != null) {
                    canvas.translate(innerView.forwardLayout.getWidth(), 0);
                    innerView.nameLayout.getPaint().setFakeBoldText(true);
                    innerView.nameLayout.draw(canvas);
                    if (innerView.binder.canDrawMosaic(innerView.getTopView())) {
                        ImageUtilities.drawMosaic(canvas, innerView.nameLayout, innerView.getScreenshotBackgroundColor());
                    }

                    // Moves past the name plus a dp4 gap, so the origin time follows the name on
                    // the same line.
                    canvas.translate(innerView.nameLayout.getWidth() + BaseLayout.getDp4(), 0);
                }
                if (innerView.originTimeLayout != null) {
                    innerView.originTimeLayout.draw(canvas);
                }
                canvas.restore();
            }
        },
        CARD {
            @Override
            public int paddingTop(@NonNull ModelForwardView view, @NonNull UiMode.LayoutMode layoutMode) {
                return view.binder.isFirstInner(view) ? BaseLayout.getDp10() : BaseLayout.getDp6();
            }

            @Override
            public int paddingBottom(@NonNull ModelForwardView view, @NonNull UiMode.LayoutMode layoutMode) {
                return 0;
            }

            @Override
            public void draw(@NonNull Canvas canvas, @NonNull ModelForwardView innerView, @NonNull LayoutMode layoutMode) {
                // The card layout uses a wider dp15 inset. Its top padding is dp10 for the first
                // inner view and dp6 for the others.
                int startOffset = innerView.offsetX() + BaseLayout.getDp15();
                int topOffset = innerView.offsetY() + paddingTop(innerView, layoutMode);
                canvas.save();
                canvas.translate(startOffset, topOffset);
                innerView.forwardLayout.draw(canvas);
                if (innerView.nameLayout != null) {
                    canvas.translate(innerView.forwardLayout.getWidth(), 0);
                    innerView.nameLayout.getPaint().setFakeBoldText(true);
                    innerView.nameLayout.draw(canvas);
                    if (innerView.binder.canDrawMosaic(innerView.getTopView())) {
                        ImageUtilities.drawMosaic(canvas, innerView.nameLayout, innerView.getScreenshotBackgroundColor());
                    }
                }

                canvas.restore();
            }
        };

        @Override
        public int layout(@NonNull ModelForwardView innerView, @NonNull LayoutMode layoutMode, int bottom) {
            // Lines the view up with the bubble's back view horizontally and places it at the
            // given bottom. It returns the next free bottom, so a bottom of 100 and a height of 30
            // return 130.
            innerView.offset(innerView.binder.getBackView().offsetX(), bottom);
            return bottom + innerView.height();
        }

        @Override
        public Pair<Integer, Integer> measure(@NonNull ModelForwardView innerView, @NonNull LayoutMode layoutMode) {
            // Only SIMPLE mode adds the origin-time width, because only SIMPLE mode draws that
            // time.
            return innerView.measureForward(paddingTop(innerView, layoutMode), paddingBottom(innerView, layoutMode), layoutMode == LayoutMode.SIMPLE);
        }
    }

    /**
     * Built once in bindForward. requireNonNull makes construction fail when the builder returns
     * null, so draw and measure use it without a null check.
     */
    protected Layout forwardLayout;
    /**
     * Created only when the layout mode is SIMPLE at construction and the source has an origin
     * time above zero. Otherwise it stays null.
     */
    protected Layout originTimeLayout;
    @Nullable
    protected Layout nameLayout;
    /**
     * Held only between onBindView and onUnbindView. openUserProfile and onUpdate2 do nothing
     * while it is null.
     */
    private UserObject userObject;
    private int forwardId;
    private String sessionId;

    @NonNull
    @Override
    protected InnerRenderer<ModelForwardView> getRenderer(@NonNull LayoutMode layoutMode) {
        // Every layout mode other than NORMAL and SIMPLE uses the CARD renderer.
        if (UiMode.LayoutMode.NORMAL == layoutMode) {
            return InternalMode.NORMAL;
        } else if (UiMode.LayoutMode.SIMPLE == layoutMode) {
            return InternalMode.SIMPLE;
        }
        return InternalMode.CARD;
    }

    public ModelForwardView(@NonNull ViewBinder viewBinder) {
        super(viewBinder, viewBinder.getAccountId());
        bindForward(viewBinder);
    }

    private void setNameText(CharSequence name) {
        ScalarView.resetPaint();
        // The shared paint is set to dp12, the same size the name layout uses, so the ellipsize
        // measurement matches what is drawn.
        ScalarView.getPaint().setTextSize(BaseLayout.getDp12());
        int normalColor = ChatThemeUtils.getConversationColor(this.position);
        if (binder.isTargetType(ViewBinder.InnerType.RECEIPT)) {
            normalColor = Color.WHITE;
        }
        // For privacy forwards, the name passed in is replaced by the source nickname with its
        // emoji replaced, and a dimmer colour is used.
        if (binder.isPrivacyForward(false)) {
            name = EmojiUtils2.replaceEmoji(binder.getSourceForwardUserNick(), ScalarView.getPaint(), false, true);
            normalColor = binder.isTargetType(ViewBinder.InnerType.RECEIPT) ? getColor2(R.color.color_day_99_ffffff) : getColor2(R.color.prompt_text);
        }
        if (TextUtils.isEmpty(name)) {
            // An empty name leaves any earlier nameLayout as it was.
            return;
        }
        LayoutMode mode = UiMode.layoutMode(binder);
        boolean isTopmost = binder.isTopmost(this) && binder.isPin();
        boolean forLink = binder.isForLink();
        // The name's width limit leaves room for the label, for dp10 when the view is pinned and
        // topmost, and for the origin time plus dp4. A label 60 wide, pinned and topmost, with a
        // time 40 wide reserves 60 + 10 + 44 = 114.
        name = TextUtils.ellipsize(name, ScalarView.getPaint(),
                mode.dpTextMax(forLink, forwardLayout.getWidth() + (isTopmost ? BaseLayout.getDp10() : 0) +
                        (originTimeLayout != null ? originTimeLayout.getWidth() + BaseLayout.getDp4() : 0)),
                TextUtils.TruncateAt.END);
        nameLayout = newTextLayoutBuilder().setTextSize(BaseLayout.getDp12())
                .setTextColor(normalColor).setText(name)
                .setSingleLine(true).setEllipsize(TextUtils.TruncateAt.END)
                .setWidth(mode.dpTextMax(forLink, forwardLayout.getWidth() + (isTopmost ? BaseLayout.getDp10() : 0) +
                        (originTimeLayout != null ? originTimeLayout.getWidth() + BaseLayout.getDp4() : 0)), 2).build();
    }

    private void bindForward(@NonNull ViewBinder viewBinder) {
        this.forwardId = viewBinder.getForwardId(false);
        DefaultImplMessage msg = viewBinder.getContent();
        // Only team sessions keep a session id. For other sessions the id is an empty string.
        sessionId = msg.getSessionTypeEnum() == SessionTypeEnum.Team ? msg.getSessionId() : "";
        Depot.getUserObject(viewBinder.getAccountId(), viewBinder.getDialogId(), forwardId,
                sessionId, viewBinder.isPrivacyForward(false), viewBinder.getSourceForwardUserNick(), BaseLayout.getDp12());
        LayoutMode mode = UiMode.layoutMode(viewBinder);
        // The label is the localized forward prefix followed by a colon and a space. The name is
        // drawn directly after it.
        String text = getLocalizedString(R.string.forward_str_begin) + ": ";
        int textColor = this.binder.isTargetType(ViewBinder.InnerType.RECEIPT) ? Color.WHITE : getColor2(R.color.prompt_text);
        forwardLayout = Objects.requireNonNull(newTextLayoutBuilder().setTextSize(BaseLayout.getDp12()).setTextColor(textColor)
                .setText(text).setSingleLine(true).setEllipsize(TextUtils.TruncateAt.END).setWidth(mode.dpTextMax(this.binder.isForLink()), 2).build());
        if (this.binder.getContent().getLocalMsgContentSource() != null && this.binder.getContent().getLocalMsgContentSource().getOriginMsgTime() > 0 && getLayoutMode() == UiMode.LayoutMode.SIMPLE) {
            originTimeLayout = Objects.requireNonNull(newTextLayoutBuilder().setTextSize(BaseLayout.getDp12()).setTextColor(textColor)
                    .setText(binder.getForwardOriginTimeStr()).setSingleLine(true).setEllipsize(TextUtils.TruncateAt.END)
                    .setWidth(mode.dpTextMax(this.binder.isForLink()), 2).build());
        }
    }

    @Override
    public void onDrawBitmap(@NonNull Canvas canvas, @NonNull Bitmap bitmap) {
        // There is nothing to cover with a mosaic until a name exists.
        if (nameLayout == null) return;

        LayoutMode mode = getLayoutMode();
        int paddingOffset = ChatThemeUtils.isCustomTheme(this.position) ? BaseLayout.getDp12() : BaseLayout.getDp8();
        canvas.save();
        // Moves to where the name begins: the theme inset (dp12 for a custom theme, otherwise
        // dp8), then dp2, then the label width.
        canvas.translate(offsetX() + paddingOffset + BaseLayout.getDp2() + forwardLayout.getWidth(), offsetY() + getRenderer(mode).paddingTop(this, mode));

        // The mosaic colour is taken from the bitmap pixel at (4, 4). The bitmap must be at least
        // 5 by 5 pixels, or getPixel throws.
        int mosaicBgColor = bitmap.getPixel(4, 4);
        ImageUtilities.drawMosaic(canvas, nameLayout, mosaicBgColor);

        canvas.restore();
    }

    @NonNull
    protected Pair<Integer, Integer> measureForward(int paddingTop, int paddingBottom, boolean isSimple) {
        int titleWidth = forwardLayout.getWidth();
        int descWidth = nameLayout != null ? nameLayout.getWidth() : BaseLayout.getNamePlaceholderWidth();
        // Example with not pinned and dp12 at 12: a label 60 wide and a name 80 wide give 60 + 80
        // + 24 = 164. SIMPLE mode with a time 40 wide adds 4 + 40, giving 208.
        int width = titleWidth + descWidth + BaseLayout.getDp12() * 2 + (binder.isPin() ? BaseLayout.getDp16() : 0);
        if (isSimple && originTimeLayout != null) {
            width += BaseLayout.getDp4() + originTimeLayout.getWidth();
        }
        // The height is the single-line label height plus the mode's paddings. The name and the
        // time are one line each at the same text size.
        setSize(width, forwardLayout.getHeight() + paddingTop + paddingBottom);
        return Pair.create(width(), height());
    }

    public void refreshName() {
        // Only privacy forwards are refreshed here, because only they show a nickname that can
        // change.
        if (!binder.isPrivacyForward(false)) {
            return;
        }
        if (userObject == null && !isAttachedToWindow2()) {
            return;
        }
        // Unlike bind and onBindView, this lookup passes getForwardUserNick(false) as the
        // nickname.
        userObject = Depot.getUserObject(binder.getAccountId(), binder.getDialogId(),
                forwardId, sessionId, binder.isPrivacyForward(false), binder.getForwardUserNick(false), BaseLayout.getDp12());
        setNameText(userObject.getName());
    }

    @Override
    public void onBindView(@NonNull View view) {
        super.onBindView(view);
        // The user object is looked up again on every bind, because onUnbindView clears it.
        userObject = Depot.getUserObject(binder.getAccountId(), binder.getDialogId(), forwardId,
                sessionId, binder.isPrivacyForward(false), binder.getSourceForwardUserNick(), BaseLayout.getDp12());
        userObject.addListener(this);
        // Pushes the current name right away, so the line is correct without waiting for a
        // listener callback.
        onUpdateName(userObject.getUserId(), userObject.getName());
        // Registered so that onUpdate2 can redraw the name after emoji data changes. onUnbindView
        // removes it.
        EmojiUtils2.addUpdateListener(this);

        // 补充做一次自动解密
        if (binder.getContent().needReDecrypt()) {
            MsgManager.getInstance(UserAccountManager2.getInstance().getUserId4()).retryDecryptMessages(Collections.singletonList((DefaultImplMessage) binder.getContent()));
        }
    }

    @Override
    public boolean containsTouch(MotionEvent event) {
        // Once a touch lands inside the view, every branch below returns true, so the tap is
        // always taken.
        if (!super.containsTouch(event)) {
            return false;
        }
        // 隐私转发消息, 引用消息中的 提示 toast
        if (binder.isPrivacyForward(false)) {
            PopTipUtils.showShortToastRes(R.string.cannot_view_user);
            return true;
        }
        // Outside a chat list there is no list to jump within, so the tap falls back to the
        // sender's profile.
        if (getMessageCell() == null || !(getTopView().getParent() instanceof ChatListView)) {
            openUserProfile();
            return true;
        }
        // 获取本地的原始消息 ID
        ImContentData imContentData = binder.getContent().getImContentData();
        if (imContentData == null || imContentData.getSourceData() == null) {
            openUserProfile();
            return true;
        }
        ImContentData.SourceDataBean sourceData = imContentData.getSourceData();
        // Only source data of type 2 goes on to look up the original message. Every other type
        // opens the profile.
        if (sourceData.getType() != 2) {
            openUserProfile();
            return true;
        }

        // The lookup reads the cache or the database, so it is posted to the stage queue. The UI
        // steps are posted back from there.
        Utilities.stage().post(() -> openSourceData(sourceData));
        return true;
    }

    private void openSourceData(ImContentData.SourceDataBean sourceData) {
        // Every failed check below posts openUserProfile to the UI thread, because this method
        // runs on the stage queue.
        DefaultImplMessage msg = ImMessageCache.getInstance(((DefaultImplMessage) binder.getContent()).userId).getMsgByServerIdOrDb(sourceData.getDialogId(), sourceData.getMessageId());
        if (msg == null) {
            Utilities.ui().post(this::openUserProfile);
            return;
        }
        final Conversation conversation = ConversationRouter.getInstance(msg.userId).getConversation(msg.getDialogId(), false);
        if (conversation == null) {
            Utilities.ui().post(this::openUserProfile);
            return;
        }
        long nextMessageId = conversation.getNextMessageId();
        // 原始消息id小于该id时，不跳转原始消息
        if (msg.getMsgServerId() < nextMessageId) {
            Utilities.ui().post(this::openUserProfile);
            return;
        }
        // 如果原始消息被标记为不可见
        if (msg.isNotVisible(false)) {
            Utilities.ui().post(this::openUserProfile);
            return;
        }
        // 当前上下文不是 BaseUI
        if (!(getContext3() instanceof BaseUI)) {
            Utilities.ui().post(this::openUserProfile);
            return;
        }

        // Looked up only for messages shown only inside a discussion. Without a discussion, such a
        // message cannot be opened.
        RowDiscussion discussion = msg.isShowInDiscussionOnly() ? DiscussionManager.getInstance(msg.userId).findDiscussionForMessage(msg) : null;
        // 无法进入讨论组
        if (msg.isShowInDiscussionOnly() && discussion == null) {
            Utilities.ui().post(this::openUserProfile);
            return;
        }

        // The activity is captured here, so the posted lambda opens the source with the same
        // BaseUI.
        final BaseUI baseUI = (BaseUI) getFragmentActivity();
        Utilities.ui().post(() -> openForwardSource(msg, discussion, baseUI, conversation));
    }

    private void openForwardSource(DefaultImplMessage msg, RowDiscussion discussion, BaseUI baseUI, Conversation conversation) {
        // 进入的消息是同一个会话, 保存跳转记录
        if (TextUtils.equals(msg.getDialogId(), binder.getDialogId())) {
            ChatListView view = (ChatListView) getTopView().getParent();
            view.saveJumpRecord();
        }
        // 进入讨论组
        if (msg.isShowInDiscussionOnly() && discussion != null) {
            // Opens the discussion searched to the original message by its server id and sub id.
            DiscussionActivity.launchWithSearch(baseUI, baseUI.hashCode(), conversation, discussion, msg.getMsgServerId(), msg.getSubId(), null, null);
            return;
        }

        ((BaseUI) getContext3()).openDialog(msg.userId, MainActivity.class, msg.getDialogId(),
                FitsMode.NONE_ANIM, msg.getMsgServerId(), 0L, null);
    }

    @Override
    public void onUnbindView(@NonNull View view) {
        super.onUnbindView(view);
        if (userObject != null) {
            userObject.removeListener(this);
        }
        // Clearing the user object makes taps and emoji updates do nothing until the next bind.
        userObject = null;
        EmojiUtils2.removeUpdateListener(this);
    }

    private void openUserProfile() {
        if (userObject == null || getContext3() == null) {
            return;
        }
        // Group members can be opened only after the group permission check. It parses sessionId
        // as an integer.
        if (userObject.isFromGroup()) {
            if (GroupPermissionUtils.checkCanViewMember(binder.getAccountId(), getContext3(), Integer.parseInt(sessionId), userObject.getUserId(), userObject.getName().toString())) {
                UsercardNavigator.start(getContext3(), userObject.getUserId(), null, null);
            }
        } else {
            UsercardNavigator.start(getContext3(), userObject.getUserId(), null, null);
        }
    }

    @Override
    public void onUpdateHead(int id) {
        // Head, identity and nickname changes are handed to UserListenerNotifier. Only name
        // changes rebuild this view.
        UserListenerNotifier.notifyUserChanged(this, id);
    }

    @Override
    public void onUpdateIdentityId(int id, String showName) {
        UserListenerNotifier.notifyUserIdentity(this, id, showName);
    }

    @Override
    public void onUpdateName(int id, CharSequence short_name) {
        // Empty names are ignored, so a blank update does not clear the name already shown.
        if (TextUtils.isEmpty(short_name)) {
            return;
        }
        setNameText(short_name);
        requestRelayout();
    }

    @Override
    public void onUpdateNickName(int id, CharSequence name) {
        UserListenerNotifier.notifyUserNote(this, id, name);
    }

    @Override
    public void onUpdate2() {
        // Rebuilds the current name so emoji updates show up. It does nothing while unbound.
        if (userObject != null) {
            onUpdateName(userObject.getUserId(), userObject.getName());
        }
    }
}
