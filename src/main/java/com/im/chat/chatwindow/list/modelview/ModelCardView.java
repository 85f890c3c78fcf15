/*
 * Renders a shared contact card inside a chat message, with an avatar, a bold nickname title, an
 * "@" identity line and a hint line. The constructor builds the hint text and asks Depot for the
 * card's user. onBindView fetches that UserObject, registers for its updates and builds the title
 * and identity text before measuring. Each user or mode change rebuilds the affected text,
 * re-measures and requests a relayout. Drawing and padding are handed to an InternalMode renderer
 * picked by LayoutMode. Touches on the avatar square open the photo or the user card, and touches
 * elsewhere go through containsTouch, which also opens the user card.
 */
package com.im.chat.chatwindow.list.modelview;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;

import com.facebook.fbui.textlayoutbuilder.TextLayoutBuilder;
import com.im.R;
import com.im.chat.chathistorycontent.bean.VideoImageBean;
import com.im.chat.chathistorycontent.imagebrowse.ImageBrowseActivity;
import com.im.chat.chathistorycontent.imagebrowse.listener.AbstractViewProvider;
import com.im.chat.chathistorycontent.imagebrowse.listener.ImageBrowseRect;
import com.im.chat.chathistorycontent.imagebrowse.MediaBrowseUtils;
import com.im.chat.chatwindow.controller.Depot;
import com.im.chat.chatwindow.controller.message.MessageObject;
import com.im.chat.chatwindow.controller.message.UiMode;
import com.im.chat.chatwindow.controller.message.UiMode.LayoutMode;
import com.im.chat.chatwindow.controller.message.ViewBinder;
import com.im.chat.chatwindow.controller.others.UserObject;
import com.im.chat.chatwindow.helper.ChatThemeUtils;
import com.im.chat.chatwindow.list.ChatMessageCell;
import com.im.chat.chatwindow.list.ChatMessageItem;
import com.im.chat.chatwindow.list.MessageItemModel;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.im.chat.emot.emoji.EmojiUpdateListener;
import com.im.chat.emot.emoji.EmojiUtils2;
import com.im.chat.message.constant.SessionTypeEnum;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.common.widget.imageview.AvatarDrawable;
import com.im.contact.ContactManager;
import com.im.contact.ui.UsercardNavigator;
import com.im.main.MyApplication;
import com.lorrotor.components.ScalarView;

import java.util.Collections;

public class ModelCardView extends MessageInnerView implements UserObject.UserListener, EmojiUpdateListener, Cloneable {

    /**
     * Parsed from the message's card uid in loadCardUser; stays 0 when the message carries no card
     * uid.
     */
    private int cardUid;
    /**
     * The team's session id for team sessions and an empty string otherwise; it stays null if
     * loadCardUser returned early. It is passed to every Depot lookup for the card user.
     */
    private String sessionId;

    /**
     * Stays null until a non-empty nickname arrives, so the renderers null-check it before
     * drawing.
     */
    private Layout titleLayout;
    private Layout identityLayout;
    /**
     * Built in the constructor, so measureCardSize and the NORMAL renderer read it without a null
     * check.
     */
    private Layout hintLayout;
    /**
     * Set in onBindView and cleared in onUnbindView once detached; the SIMPLE and CARD renderers
     * dereference it directly, so they must only draw while bound.
     */
    private UserObject user;

    /**
     * The hint layout is built first because measurement needs its height, and the Depot request
     * starts the user lookup before binding.
     */
    public ModelCardView(@NonNull ViewBinder builder) {
        super(builder, builder.getAccountId());
        buildHintLayout(builder.isForLink());
        loadCardUser(builder);
    }

    /**
     * Returns early on an empty card uid. A non-numeric uid makes Integer.parseInt throw
     * NumberFormatException. The returned user is discarded here and fetched again with the same
     * arguments in onBindView.
     */
    private void loadCardUser(@NonNull ViewBinder builder) {
        DefaultImplMessage message = builder.getContent();
        if (TextUtils.isEmpty(message.getCardUid())){
            return;
        }
        cardUid = Integer.parseInt(message.getCardUid());
        // For example, a team message with session id "t1" yields "t1", and a one-to-one message
        // yields "".
        sessionId = (message.getSessionTypeEnum() == SessionTypeEnum.Team) ? message.getSessionId() : "";
        Depot.getUserObject(builder.getAccountId(), builder.getDialogId(), cardUid, sessionId, BaseLayout.spacingLarge());
    }

    /**
     * Single-line, ellipsized at the end, and capped at the text width left after the avatar touch
     * area plus small spacing; the builder's second setWidth argument is passed through unchanged.
     */
    private void buildIdentityLayout(String text){
        identityLayout = new TextLayoutBuilder()
                .setTextSize(BaseLayout.spacingMedium())
                .setTextColor(getColor2(R.color.prompt_text))
                .setText(text)
                .setIncludeFontPadding(false)
                .setSingleLine(true)
                .setEllipsize(TextUtils.TruncateAt.END)
                .setWidth(getLayoutMode().dpTextMax(binder.isForLink(), BaseLayout.spacingSmall() + BaseLayout.avatarTouchSize()), 2)
                .build();
    }

    private void buildHintLayout(boolean forLink){
        // The text depends on whether position is a delivery-info message; position is read from
        // the superclass during construction.
        String text = getLocalizedString(ChatThemeUtils.isDeliveryInfo(position) ? R.string.delivery_info : R.string.shared_contact);
        hintLayout = new TextLayoutBuilder()
                .setTextSize(BaseLayout.spacingMedium())
                .setTextColor(getColor2(R.color.prompt_text))
                .setText(text)
                .setIncludeFontPadding(false)
                .setWidth(getLayoutMode().dpMax(forLink), 2)
                .build();
    }

    /**
     * An empty name returns without touching titleLayout, so a previous title stays on screen.
     */
    private void buildTitleLayout(CharSequence text){
        if (TextUtils.isEmpty(text)){
            return;
        }
        // get limit width, avoid over long text.
        boolean isTopmost = binder.isTopmost(this) && binder.isPin();
        int maxWidth = getLayoutMode().dpTextMax(binder.isForLink(), BaseLayout.spacingMedium() + BaseLayout.avatarTouchSize()) - (isTopmost ? BaseLayout.spacingMedium() : 0);
        // The shared paint is given the title's text size so TextUtils.ellipsize measures with the
        // same metrics the layout uses; the NORMAL renderer resets this paint later.
        ScalarView.getPaint().setTextSize(BaseLayout.spacingLarge());
        CharSequence ellipsize = TextUtils.ellipsize(text, ScalarView.getPaint(), maxWidth, TextUtils.TruncateAt.END);
        titleLayout = newTextLayoutBuilder()
                .setTextSize(BaseLayout.spacingLarge())
                .setTextColor(getColor2(R.color.title_font_main))
                .setText(ellipsize)
                .setTypeface(Typeface.DEFAULT_BOLD)
                .setSingleLine(true)
                .setEllipsize(TextUtils.TruncateAt.END)
                .setWidth(maxWidth, 2)
                .build();
    }

    /** measure the sizes of this view */
    private void measureCardSize(){ final int HORIZONTAL_SELF_PADDING = BaseLayout.spacingMedium() * 2;
        int maxWidth = BaseLayout.avatarSize() + HORIZONTAL_SELF_PADDING + BaseLayout.spacingSmall() +
                Math.max(identityLayout != null ? identityLayout.getWidth() : 0,
                        titleLayout != null ? titleLayout.getWidth() : 0);
        // Pinned messages get room for the pin marker.
        if (binder.isPin()){
            maxWidth += BaseLayout.spacingMedium();
        }
        LayoutMode mode = getLayoutMode();
        // The clamp to dpMax comes first and minCardWidth second, so minCardWidth wins when it is
        // the larger of the two.
        maxWidth = Math.min(maxWidth, mode.dpMax(binder.isForLink()));
        maxWidth = Math.max(BaseLayout.minCardWidth(), maxWidth);
        // NORMAL mode stacks the avatar, spacing, divider and spacing above the hint; the other
        // modes put the hint above the avatar with only spacingTiny between.
        int maxHeight = hintLayout.getHeight() +
                + (mode == LayoutMode.NORMAL ? BaseLayout.avatarSize() + BaseLayout.spacingSmall() +  BaseLayout.dividerSpacing() + BaseLayout.spacingSmall() :
                BaseLayout.avatarSize() + BaseLayout.spacingTiny());
        // The status view is measured lazily when it has no width yet, and the card widens so the
        // hint, two large spacings, the status and small spacing fit on one row.
        if (binder.getStatusView() != null) {
            if (binder.getStatusView().width() <= 0) {
                binder.getStatusView().measureWithMode(getLayoutMode());
            }
            maxWidth = Math.max(maxWidth, hintLayout.getWidth() + BaseLayout.spacingLarge() * 2 + binder.getStatusView().width() + BaseLayout.spacingSmall());
        }
        InnerRenderer<ModelCardView> renderer = getRenderer(mode);
        // The final height includes the renderer's paddings, so the size must be recomputed
        // whenever the layout mode changes.
        setSize(maxWidth, maxHeight + renderer.paddingTop(this, mode) + renderer.paddingBottom(this, mode));
    }

    /**
     * Skipped when detached or before binding; the title is rebuilt because its maximum width
     * depends on the mode.
     */
    @Override
    public void onModeChanged(@NonNull LayoutMode mode) {
        if (!isAttachedToWindow2()){
            return;
        }
        if (user == null){
            return;
        }
        buildTitleLayout(user.getNickName(true));
        measureCardSize();
        requestRelayout();
    }

    @NonNull
    @Override
    public ViewBinder.TypeApply getTypeApply() {
        return ViewBinder.InnerType.CARD;
    }

    /**
     * Any mode other than CARD and NORMAL falls through to SIMPLE.
     */
    @NonNull
    @Override
    protected InnerRenderer<ModelCardView> getRenderer(@NonNull LayoutMode mode) {
        if (LayoutMode.CARD == mode){
            return InternalMode.CARD;
        }else if (LayoutMode.NORMAL == mode){
            return InternalMode.NORMAL;
        }else {
            return InternalMode.SIMPLE;
        }
    }

    /**
     * The user must be fetched before the text is built, and both text layouts must exist before
     * measureCardSize reads their widths. Registering as listener keeps later name and identity
     * changes flowing back here.
     */
    @Override
    public void onBindView(@NonNull View view) {
        super.onBindView(view);
        user = Depot.getUserObject(binder.getAccountId(), binder.getDialogId(), cardUid, sessionId, BaseLayout.spacingLarge());
        user.addListener(this);
        buildTitleLayout(user.getNickName(true));
        // Falls back to the message's card IM id when the user has no identity id yet.
        buildIdentityLayout("@" + (TextUtils.isEmpty(user.getIdentityId()) ? binder.getContent().getCardImId() : user.getIdentityId()));
        measureCardSize();
        EmojiUtils2.addListener(this);
    }

    /**
     * Returns true for any hit. When the top view is a valid card, the hit also starts the user
     * card screen, so this call has a side effect beyond hit testing.
     */
    @Override
    public boolean containsTouch(MotionEvent event) {
        boolean ret = super.containsTouch(event);
        if (!ret){
            return false;
        }
        if (!MessageObject.isValidCard(getTopView())){
            return true;
        }
        ChatMessageItem item = ((ChatMessageCell) getTopView()).getModel();
        UsercardNavigator.start(getContext3(), item.getCardId(), item.getFromUserId(), "card");
        return true;
    }

    /**
     * While still attached the listeners and user are kept. Only a detached view unregisters and
     * drops the user.
     */
    @Override
    public void onUnbindView(@NonNull View view) {
        super.onUnbindView(view);
        if (isAttachedToWindow2()){
            return;
        }
        if (user != null){
            user.removeListener(this);
        }
        user = null;
        EmojiUtils2.removeListener(this);
    }

    /**
     * A new avatar does not change the size, so a redraw is enough.
     */
    @Override
    public void onUpdateHead(int uid) {
        invalidateView();
    }

    /**
     * A changed identity id changes the line's width, so the card is re-measured and laid out
     * again; an empty id falls back to the card IM id as in onBindView.
     */
    @Override
    public void onUpdateIdentityId(int uid, String identityId) {
        if (!TextUtils.isEmpty(identityId)){
            buildIdentityLayout("@" + identityId);
        }else {
            buildIdentityLayout("@" + binder.getContent().getCardImId());
        }
        measureCardSize();
        requestRelayout();
    }

    @Override
    public void onUpdateName(int uid, CharSequence name) {

    }

    /**
     * For a deleted user, the deleted-account placeholder name is ignored so the existing title is
     * kept.
     */
    @Override
    public void onUpdateNickName(int uid, CharSequence name) {
        if (user != null && user.isDelete() &&
                TextUtils.equals(name, MyApplication.getInstance4().getResources().getString(R.string.deleted_account))) {
            return;
        }
        buildTitleLayout(name);
        measureCardSize();
        requestRelayout();
    }

    @Override
    public void onUpdate2() {
        onUpdateName(0, "");
    }

    /**
     * Returns false only for touches outside the card rect. Every other touch is consumed, whether
     * it hits the avatar or goes on to containsTouch.
     */
    @Override
    public boolean onInnerClick(MessageItemModel model, MotionEvent event) {
        if (!getRect().contains((int) event.getX(), (int) event.getY())) {
            return false;
        }
        if (user != null && user.getHead() != null) {
            Rect rect = getRect();
            // The avatar hit area is an avatarTouchSize square starting spacingMedium in from the
            // card's left edge at its top.
            if (UiMode.isContains(rect.left + BaseLayout.spacingMedium(), rect.top,
                    rect.left + BaseLayout.spacingMedium() + BaseLayout.avatarTouchSize(), rect.top + BaseLayout.avatarTouchSize(),
                    event.getX(), event.getY())) {
                // a click on an AvatarDrawable head is consumed without action
                Drawable head = user.getHead();
                if (head instanceof AvatarDrawable){
                    return true;
                }
                // A deleted user's photo is not browsed; the user card opens instead.
                if (ContactManager.getInstance(binder.getAccountId()).isUserDeleted(user.getUserId())){
                    UsercardNavigator.start(getContext3(), model.getCardId(), model.getFromUserId(), "card");
                }else {
                    VideoImageBean bean = new VideoImageBean();
                    bean.setFileType(VideoImageBean.TYPE_IMAGE);
                    bean.setFilePath(user.getSourcePath());
                    bean.setSourceType(2);
                    bean.setPhotoUserName(user.getNickName(true).toString());
                    // The group id is parsed as a long only for users from a group, and -1 is
                    // passed otherwise.
                    MediaBrowseUtils.fillUserPhoto(user.isFromGroup() ? Long.parseLong(user.getGroupId()) : -1L, user.getUserId(), bean);
                    ImageBrowseActivity.startBrowse(getContext3(), Collections.singletonList(bean),
                            0, getTopView(), null, new AbstractViewProvider() {
                                @Override
                                public ImageBrowseRect createHolder(Object object) {
                                    int[] location = new int[2];
                                    getTopView().getLocationInWindow(location);
                                    int x = offsetX() + BaseLayout.spacingMedium();
                                    int y = location[1] + offsetY();
                                    return new ImageBrowseRect(x, y, BaseLayout.avatarTouchSize(), BaseLayout.avatarTouchSize());
                                }
                            });
                }
                return true;
            }
        }
        containsTouch(event);
        return true;
    }

    /**
     * Keeps left, top and bottom and only changes the width; layout calls it with the back view's
     * width so the card fills its bubble.
     */
    @Override
    public void updateMaxWidth(int maxWidth) {
        // change max width
        rect.set(rect.left, rect.top, maxWidth + rect.left, rect.bottom);
    }

    /**
     * Each constant supplies paddings and drawing for one layout mode. layout and measure are
     * shared and rely on the size already set by measureCardSize.
     */
    private enum InternalMode implements InnerRenderer<ModelCardView> {

        NORMAL{

            // Link previews get no padding. The first inner view of a message without an avatar
            // gets edgePadding, and all others get innerPadding.
            @Override public int paddingTop(@NonNull ModelCardView HolderCard, @NonNull LayoutMode mode) {
                if (HolderCard.binder.isForLink()){
                    return 0;
                }
                return (HolderCard.binder.isFirstInner(HolderCard) &&
                        !HolderCard.binder.canShowAvatar()) ? BaseLayout.edgePadding() : BaseLayout.innerPadding();
            }

            // Draws in two saved passes: first the avatar and text column, then the full-width
            // divider and the hint below the avatar.
            @Override public void draw(@NonNull Canvas canvas, @NonNull ModelCardView HolderCard, @NonNull LayoutMode mode) {
                canvas.save();
                // draw card content
                int padding = HolderCard.binder.isForLink() ? 0 : BaseLayout.spacingMedium();
                canvas.translate(HolderCard.offsetX() + padding, HolderCard.offsetY() + paddingTop(HolderCard, mode));
                Drawable avatar = HolderCard.user != null ? HolderCard.user.getHead() : null;
                if (avatar == null){
                    avatar = HolderCard.getDrawable2(R.drawable.im_avatar_default);
                }
                avatar.setBounds(0, 0, BaseLayout.avatarSize(), BaseLayout.avatarSize());
                avatar.draw(canvas);
                // The text column starts after the avatar plus small spacing, nudged down by
                // textTopOffset.
                canvas.translate(BaseLayout.avatarSize() + BaseLayout.spacingSmall(), BaseLayout.textTopOffset());
                if (HolderCard.titleLayout != null) {
                    HolderCard.titleLayout.draw(canvas);
                    canvas.translate(0, HolderCard.titleLayout.getHeight() + BaseLayout.spacingTiny());
                }
                if (HolderCard.identityLayout != null){
                    HolderCard.identityLayout.draw(canvas);
                }
                // Returns the shared paint, whose text size buildTitleLayout changes, to its reset
                // state before it is reused for the divider.
                ScalarView.resetPaint();
                canvas.restore();
                // draw the divider and the bottom hint.
                int offsetY = (HolderCard.binder.isForLink() ? 0 : HolderCard.binder.isFirstInner(HolderCard) ? BaseLayout.spacingSmall() : BaseLayout.spacingTiny());
                canvas.save();
                canvas.translate(HolderCard.offsetX(),
                        HolderCard.offsetY() + BaseLayout.avatarSize() + BaseLayout.spacingSmall() + offsetY);
                ScalarView.getPaint().setStrokeWidth(BaseLayout.getDividerWidth());
                ScalarView.getPaint().setColor(HolderCard.getColor2(R.color.color_4dcccccc_4dffffff));
                // The line spans the card's full width from its left edge, with no horizontal
                // padding.
                canvas.drawLine(0, 0, Math.max(HolderCard.width(), HolderCard.width()), 0, ScalarView.getPaint());
                canvas.translate(HolderCard.binder.isForLink() ? 0 : BaseLayout.spacingMedium(), BaseLayout.spacingSmall());
                HolderCard.hintLayout.draw(canvas);
                canvas.restore();
            }

            @Override public int paddingBottom(@NonNull ModelCardView HolderCard, @NonNull LayoutMode mode) {
                if (HolderCard.binder.isForLink()){
                    return 0;
                }
                return HolderCard.binder.isLastInner(HolderCard) ? BaseLayout.edgePadding() : 0;
            }
        },
        /**
         * The hint is on top, then the avatar row, with no horizontal inset and no bottom padding.
         */
        SIMPLE{

            @Override public int paddingTop(@NonNull ModelCardView HolderCard, @NonNull LayoutMode mode) {
                // There is no top gap for the first inner view when no avatar is shown, and
                // spacingTiny otherwise.
                return (HolderCard.binder.isFirstInner(HolderCard) &&
                        !HolderCard.binder.canShowAvatar()) ? 0 : BaseLayout.spacingTiny();
            }

            @Override public int paddingBottom(@NonNull ModelCardView HolderCard, @NonNull LayoutMode mode) {
                return 0;
            }

            @Override public void draw(@NonNull Canvas canvas, @NonNull ModelCardView HolderCard, @NonNull LayoutMode mode) {
                canvas.save();
                canvas.translate(HolderCard.offsetX(), HolderCard.offsetY());
                if (HolderCard.hintLayout != null) {
                    HolderCard.hintLayout.draw(canvas);
                    canvas.translate(0, HolderCard.hintLayout.getHeight() + BaseLayout.spacingTiny());
                }
                Drawable avatar = HolderCard.user.getHead();
                if (avatar == null){
                    avatar = HolderCard.getDrawable2(R.drawable.im_avatar_default);
                }
                avatar.setBounds(0, 0, BaseLayout.avatarSize(), BaseLayout.avatarSize());
                avatar.draw(canvas);
                canvas.translate(BaseLayout.avatarSize() + BaseLayout.spacingSmall(), BaseLayout.textTopOffset());
                if (HolderCard.titleLayout != null) {
                    HolderCard.titleLayout.draw(canvas);
                    canvas.translate(0, HolderCard.titleLayout.getHeight() + BaseLayout.textTopOffset());
                }
                if (HolderCard.identityLayout != null){
                    HolderCard.identityLayout.draw(canvas);
                }
                canvas.restore();
            }
        },
        /**
         * Like SIMPLE but inset horizontally by spacingLarge, with card-specific top and bottom
         * padding.
         */
        CARD{

            @Override public int paddingTop(@NonNull ModelCardView HolderCard, @NonNull LayoutMode mode) {
                // The first inner view gets cardTopPadding, and later views get spacingSmall.
                return HolderCard.binder.isFirstInner(HolderCard) ? BaseLayout.cardTopPadding() : BaseLayout.spacingSmall();
            }

            @Override public int paddingBottom(@NonNull ModelCardView HolderCard, @NonNull LayoutMode mode) {
                return HolderCard.binder.isLastInner(HolderCard) ? BaseLayout.spacingMedium() : 0;
            }

            @Override public void draw(@NonNull Canvas canvas, @NonNull ModelCardView HolderCard, @NonNull LayoutMode mode) {
                canvas.save();
                canvas.translate(HolderCard.offsetX() + BaseLayout.spacingLarge(), HolderCard.offsetY() + paddingTop(HolderCard, mode));
                if (HolderCard.hintLayout != null) {
                    HolderCard.hintLayout.draw(canvas);
                    canvas.translate(0, HolderCard.hintLayout.getHeight() + BaseLayout.spacingTiny());
                }
                Drawable avatar = HolderCard.user.getHead();
                if (avatar == null){
                    avatar = HolderCard.getDrawable2(R.drawable.im_avatar_default);
                }
                avatar.setBounds(0, 0, BaseLayout.avatarSize(), BaseLayout.avatarSize());
                avatar.draw(canvas);
                canvas.translate(BaseLayout.avatarSize() + BaseLayout.spacingSmall(), BaseLayout.textTopOffset());
                if (HolderCard.titleLayout != null) {
                    HolderCard.titleLayout.draw(canvas);
                    canvas.translate(0, HolderCard.titleLayout.getHeight() + BaseLayout.textTopOffset());
                }
                if (HolderCard.identityLayout != null){
                    HolderCard.identityLayout.draw(canvas);
                }
                canvas.restore();
            }
        }
        ;

        /**
         * The card is stretched to the back view's width, aligned with its x offset and placed at
         * the given y offset. The return value is the y offset for the next inner view.
         */
        @Override
        public int layout(@NonNull ModelCardView HolderCard, @NonNull LayoutMode mode, int offset) {
            HolderCard.updateMaxWidth(HolderCard.binder.getBackView().width());
            HolderCard.offset(HolderCard.binder.getBackView().offsetX(), offset);
            return offset + HolderCard.height();
        }

        @Override
        public Pair<Integer, Integer> measure(@NonNull ModelCardView HolderCard, @NonNull LayoutMode mode) {
            return Pair.create(HolderCard.width(), HolderCard.height());
        }
    }



}
