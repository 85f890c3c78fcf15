/*
 * Draws a one-message banner for a discussion: a vertical bar in the conversation colour, a
 * hairline along the top, the sender's name and a one-line preview of the message. Everything is
 * painted in onDraw from two prebuilt Layouts rather than child views. Construction schedules
 * loadTopMessage on the stage queue, which looks the message up by dialog id and min read message
 * id and retries every 5 seconds until found. setMessage then posts bindMessage to the UI queue.
 * The sender name comes from a UserObject whose listener is added on bind and on attach and
 * removed on detach; onUpdateName rebuilds the name layout. animateVisibility slides the banner in
 * or out by dp44, using the view tag as the shown flag.
 */
package com.im.chat.chatwindow.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;

import com.zenlenix.database.RowDiscussion;
import com.facebook.fbui.textlayoutbuilder.TextLayoutBuilder;
import com.im.R;
import com.im.chat.chatwindow.controller.Depot;
import com.im.chat.chatwindow.controller.others.UserListenerNotifier;
import com.im.chat.chatwindow.controller.others.UserObject;
import com.im.chat.chatwindow.helper.ChatThemeUtils;
import com.im.chat.emot.emoji.EmojiUpdateListener;
import com.im.chat.emot.emoji.EmojiUtils2;
import com.im.chat.message.ImMessageUtils;
import com.im.chat.message.constant.SessionTypeEnum;
import com.im.chat.message.imMsgCenter.ImMessageCache;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.common.util.ChatViewUtilities;
import com.lorrotor.components.ScalarView;
import com.lorrotor.utilities.Utilities;

public class ChatTopMessageView extends BaseLayout implements UserObject.UserListener, EmojiUpdateListener {
    /**
     * Source of the sender's name; set in bindMessage and onAttachedToWindow, cleared on detach.
     */
    private UserObject userObject;
    private final int chatType;
    /**
     * The loaded message, null until loadTopMessage finds it; onAttachedToWindow uses it to
     * register again for name updates.
     */
    private DefaultImplMessage message;
    private final RowDiscussion session;
    private Layout nameLayout;
    private Layout messageLayout;
    /**
     * Current slide animation; it is cancelled before any new one starts.
     */
    private AnimatorSet animator;


    public
    ChatTopMessageView(Context context, int chatType, @NonNull RowDiscussion session) {
        super(context);
        // Clears the will-not-draw flag so onDraw is called; all content here is drawn directly.
        setWillNotDraw(false);
        this.chatType = chatType;
        this.session = session;
        setBackgroundResource(R.color.color_ffffffff_ff212121);
        scheduleLoad();
    }

    private void
    setMessage(@NonNull DefaultImplMessage message) {
        this.message = message;
        // Only Team sessions pass their session id as the identity; other sessions pass an empty
        // string.
        String identityId = message.getSessionTypeEnum() == SessionTypeEnum.Team ? message.getSessionId() : "";
        // Deleted messages show the delete_message string instead of their preview.
        CharSequence text = message.showDeleted() ? getResources().getString(R.string.delete_message) : ImMessageUtils.getPreviewTextWithCaption(message, true);
        // The text is computed on the calling queue, while the layouts are built and the view
        // invalidated on the UI queue.
        Utilities.ui().post(() -> bindMessage(text, message, identityId));
    }

    private void
    buildMessageLayout(CharSequence text) {
        if (TextUtils.isEmpty(text)) return;
        // Before the first measure, getMeasuredWidth is 0 and the screen height is used as the
        // width. Four dp margins are then subtracted; for example, width 1080 at 3 px per dp gives
        // 1080 - 45 - 6 - 24 - 45 = 960.
        int maxLength = getMeasuredWidth() > 0 ? getMeasuredWidth() : ChatViewUtilities.getScreenHeight();
        maxLength = maxLength - getDp15() - getDp2() - getDp8() - getDp15();
        ScalarView.getPaint().setTextSize(getDp14());
        // The text is ellipsized with the shared paint at dp14 first, and the layout ellipsizes
        // again at END on a single line.
        text = TextUtils.ellipsize(text, ScalarView.getPaint(), maxLength, TextUtils.TruncateAt.END);

        messageLayout = new TextLayoutBuilder()
                .setTextSpacingMultiplier(1f)
                .setTextSpacingExtra(0f)
                .setIncludeFontPadding(false)
                .setTextSize(getDp14())
                .setTextColor(getResources().getColor(R.color.color_ff333333_ffffffff))
                .setText(text)
                .setSingleLine(true)
                .setEllipsize(TextUtils.TruncateAt.END)
                .setWidth(maxLength, 2).build();
    }

    private void
    buildNameLayout(CharSequence text) {
        if (TextUtils.isEmpty(text)) return;

        // Same width rule as buildMessageLayout; only the colour differs, taken from the
        // conversation colour for chatType.
        int maxLength = getMeasuredWidth() > 0 ? getMeasuredWidth() : ChatViewUtilities.getScreenHeight();
        maxLength = maxLength - getDp15() - getDp2() - getDp8() - getDp15();
        ScalarView.getPaint().setTextSize(getDp14());
        text = TextUtils.ellipsize(text, ScalarView.getPaint(), maxLength, TextUtils.TruncateAt.END);
        nameLayout = new TextLayoutBuilder()
                .setTextSpacingMultiplier(1f)
                .setTextSpacingExtra(0f)
                .setIncludeFontPadding(false)
                .setTextSize(getDp14())
                .setTextColor(ChatThemeUtils.getConversationColor(chatType))
                .setText(text)
                .setSingleLine(true)
                .setEllipsize(TextUtils.TruncateAt.END)
                .setWidth(maxLength, 2).build();
    }


    private void
    scheduleLoad() {
        // Runs loadTopMessage on the stage queue rather than directly.
        Utilities.stage().post(this::loadTopMessage);
    }

    private void
    loadTopMessage() {
        ImMessageCache messageCache = ImMessageCache.getInstance(chatType);
        // Looks the message up by the session's dialog id and its min read message id, from cache
        // or database.
        DefaultImplMessage message = messageCache.getMsgByServerIdOrDb(session.getDialogId(), session.getMinReadMessageId());
        // A null result posts scheduleLoad again after 5000 ms, which posts loadTopMessage again,
        // so the lookup repeats with no limit until a message is found.
        if (message == null) {
            // The message is not loaded yet, try again later
            Utilities.stage().post(this::scheduleLoad, 5000);
        } else {
            setMessage(message);
        }
    }

    /**
     * There are no children to position; all content is drawn in onDraw.
     */
    @Override
    protected void
    onLayout(boolean changed, int left, int top, int right, int bottom) {
    }

    private void
    bindMessage(CharSequence text, DefaultImplMessage message, String identityId) {
        // The shared paint is reset and sized to dp14 so emoji replacement scales to the preview
        // text size.
        ScalarView.resetPaint();
        ScalarView.getPaint().setTextSize(BaseLayout.getDp14());
        buildMessageLayout(EmojiUtils2.replaceEmoji(text, ScalarView.getPaint(), false));

        // fromUserId must parse as a decimal int, or Integer.parseInt throws
        // NumberFormatException; userId is narrowed to int.
        UserObject userObject = Depot.getUserObject((int) message.userId, message.getDialogId(), Integer.parseInt(message.getFromUserId()), identityId, BaseLayout.getDp14());
        this.userObject = userObject;
        if (userObject != null) {
            userObject.addListener(this);
            // Shows whatever name is already known; later changes arrive through the listener.
            onUpdateName(chatType, userObject.getName());
        }
        // When the view is not attached, the invalidate is skipped; onAttachedToWindow repeats the
        // user lookup and the name build.
        if (!isAttachedToWindow()) {
            return;
        }

        ViewCompat.postInvalidateOnAnimation(this);
    }

    @Override
    protected void
    onDraw(Canvas canvas) {
        // Top of the dp32 bar so that it is vertically centred; shifting right by 1 halves the
        // value. Example: height 56 and a dp32 of 32 give 12.
        int iconTop = (getMeasuredHeight() - getDp32()) >> 1;
        canvas.save();
        // The bar is a dp2 stroke at x = dp16, running from iconTop to iconTop + dp32.
        canvas.translate(getDp16(), iconTop);
        ScalarView.resetPaint();
        ScalarView.getPaint().setStyle(Paint.Style.STROKE);
        ScalarView.getPaint().setStrokeWidth(getDp2());
        int color = ChatThemeUtils.getConversationColor(chatType);
        ScalarView.getPaint().setColor(color);
        canvas.drawLine(0, 0, 0, getDp32(), ScalarView.getPaint());
        canvas.restore();

        // The paint keeps the STROKE style, and a dp1 divider runs along the top edge.
        ScalarView.getPaint().setStrokeWidth(getDp1());
        ScalarView.getPaint().setColor(getResources().getColor(R.color.color_4dcccccc_4d606266));
        canvas.drawLine(0, 0, getMeasuredWidth(), 0, ScalarView.getPaint());

        if (nameLayout != null) {
            canvas.save();
            // Text starts to the right of the bar plus a dp8 gap; the name sits dp3 below the top.
            canvas.translate(getDp16() + getDp2() + getDp8(), getDp3());
            nameLayout.draw(canvas);
            canvas.restore();
        }

        if (messageLayout != null) {
            canvas.save();
            // The preview's bottom lines up with the bar's bottom, because getMeasuredHeight() -
            // iconTop equals iconTop + dp32 up to rounding.
            canvas.translate(getDp16() + getDp2() + getDp8(), getMeasuredHeight() - iconTop - messageLayout.getHeight());
            messageLayout.draw(canvas);
            canvas.restore();
        }

    }

    @Override
    public void
    onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers for emoji updates on every attach; onDetachedFromWindow removes the
        // registration.
        EmojiUtils2.addUpdateListener(this);
        // Before the message is loaded there is nothing to listen to; bindMessage registers later.
        if (message == null) {
            return;
        }
        String identityId = "";
        if (message.getSessionTypeEnum() == SessionTypeEnum.Team) {
            identityId = message.getSessionId();
        }
        UserObject userObject = Depot.getUserObject(
                (int) message.userId,
                message.getDialogId(),
                Integer.parseInt(message.getFromUserId()),
                identityId,
                BaseLayout.getDp14());
        this.userObject = userObject;
        if (userObject == null) {
            return;
        }
        userObject.addListener(this);
        onUpdateName(chatType, userObject.getName());
    }

    @Override
    protected void
    onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops name callbacks from reaching a detached view; a later attach registers again.
        if (userObject != null) userObject.removeListener(this);
        userObject = null;
        EmojiUtils2.removeUpdateListener(this);
    }

    @Override
    public void
    onUpdateHead(int chatType) {
        // Head, identity and nickname changes are forwarded to UserListenerNotifier; only a name
        // change redraws this view.
        UserListenerNotifier.notifyUserChanged(this, chatType);
    }

    @Override
    public void
    onUpdateIdentityId(int chatType, String identity) {
        UserListenerNotifier.notifyUserIdentity(this, chatType, identity);
    }

    @Override
    public void
    onUpdateName(int chatType, CharSequence name) {
        // An empty name keeps the previous name layout.
        if (TextUtils.isEmpty(name)) {
            return;
        }
        buildNameLayout(name);
        ViewCompat.postInvalidateOnAnimation(this);
    }

    @Override
    public void
    onUpdateNickName(int chatType, CharSequence nick) {
        UserListenerNotifier.notifyUserNote(this, chatType, nick);
    }

    @Override
    public void
    onUpdate2() {
        // Rebuilds the name from the current UserObject, if there is one.
        if (userObject != null) onUpdateName(chatType, userObject.getName());
    }

    public void
    animateVisibility(boolean visible) {
        if (visible) {
            // A non-null tag means a show has already run, so repeated show calls do nothing.
            Object object = getTag();
            if (object != null) {
                return;
            }
            if (animator != null) {
                animator.cancel();
                animator = null;
            }
            // A translation of 0 means the banner is fully shown or was never shown; starting from
            // -dp44 makes it slide down into place.
            if (getTranslationY() == 0) {
                setTranslationY(-getDp44());
            }
            setVisibility(VISIBLE);
            setTag(1);

            animator = new AnimatorSet();
            if (getVisibility() == VISIBLE) {
                animator.playTogether(ObjectAnimator.ofFloat(this, "translationY", -getDp44()), ObjectAnimator.ofFloat(this, "translationY", 0));
            } else {
                animator.playTogether(ObjectAnimator.ofFloat(this, "translationY", -getDp44()));
            }
            // Both directions last 200 ms.
            animator.setDuration(200);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void
                onAnimationStart(Animator animation) {
                }

                @Override
                public void
                onAnimationEnd(Animator animation) {
                    // The show ends fully visible at translation 0.
                    setVisibility(VISIBLE);
                    setTranslationY(0);
                }

                @Override
                public void
                onAnimationCancel(Animator animation) {
                }

                @Override
                public void
                onAnimationRepeat(Animator animation) {
                }
            });
            animator.start();
        } else {
            Object object = getTag();
            if (object == null) {
                return;
            }
            // The tag is cleared before animating so that a following show call is not blocked.
            setTag(null);
            if (animator != null) {
                animator.cancel();
                animator = null;
            }
            animator = new AnimatorSet();
            if (getVisibility() == VISIBLE) {
                animator.playTogether(ObjectAnimator.ofFloat(this, "translationY", 0), ObjectAnimator.ofFloat(this, "translationY", -getDp44()));
            } else {
                animator.playTogether(ObjectAnimator.ofFloat(this, "translationY", -getDp44()));
            }
            animator.setDuration(200);
            animator.addListener(new AnimatorListenerAdapter() {
                // Set when a show cancels this hide, so the end callback does not hide a banner
                // that is being shown again.
                boolean canceled = false;

                @Override
                public void
                onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    canceled = true;
                }

                @Override
                public void
                onAnimationEnd(Animator animation) {
                    if (!canceled) {
                        setVisibility(GONE);
                    }
                }
            });
            animator.start();
        }
    }
}
