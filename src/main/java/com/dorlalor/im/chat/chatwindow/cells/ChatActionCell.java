/*
 * Shows a system notice centred in the chat list: a rounded, tinted card holding the message text
 * and an optional avatar, inside a cell as wide as the screen. setObject, also reached through
 * setName, re-adds the card, fills its text from the message's spanned lines or sender name and
 * binds the avatar from the system content's photo. setActionDelegate chooses the click behaviour:
 * a user-key-changed notice opens a security dialog, and other notices forward their clicks to the
 * delegate. matches always returns false, so a bubble holding this cell rebuilds it on every bind.
 */
package com.dorlalor.im.chat.chatwindow.cells;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.cardview.widget.BaseCardView;

import com.dorlalor.baselib.utils.DimenUtil;
import com.dorlalor.baselib.utils.FeatureSwitch;
import com.dorlalor.im.R;
import com.dorlalor.im.chat.ChatsUICenter;
import com.im.chat.chathistorycontent.bean.VideoImageBean;
import com.dorlalor.im.chat.chathistorycontent.imagebrowse.ImageBrowseActivity;
import com.dorlalor.im.chat.chatwindow.beans.UIPreHandledMessage;
import com.dorlalor.im.chat.chatwindow.widgets.ActionTextView;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.dorlalor.im.chat.core.data.ChatUserInfo;
import com.dorlalor.im.chat.core.util.ChatUtils;
import com.im.chat.message.constant.MsgTypeEnum;
import com.im.chat.message.constant.SystemMsgTypeEnum;
import com.dorlalor.im.common.dialog.DialogHelper;
import com.dorlalor.im.common.utils.DisplayUtils;
import com.dorlalor.im.common.widget.imageview.HeadImageView;
import com.dorlalor.im.model.message.SystemMsgContent;

import java.util.Collections;

public class ChatActionCell extends BaseLayout implements ChatCell<UIPreHandledMessage>, CellActions {

    /**
     * The card with text and avatar; created once in the constructor and re-added by setObject
     * after each removeAllViews.
     */
    private ActionContentView actionView;

    public ChatActionCell(@NonNull Context context) {
        super(context);
        // Only logs when the feature switch is off; the cell is built either way.
        if (!FeatureSwitch.isEnabled("chat_defines.chat.ui.thread", 1)) {
            Log.e(ChatActionCell.class.getSimpleName(), "create thread failed.");
        }
        actionView = new ActionContentView(context);
    }

    private void setMessageText(UIPreHandledMessage model) {
        // The text is cleared first because the spanned lines are appended; without it, text from
        // a previous bind would remain.
        actionView.textView.setText("");
        // Falls back to the sender name when there are no prepared lines.
        if (model.spannedLines == null || model.spannedLines.size() == 0) {
            actionView.textView.setText(model.senderName);
        } else {
            for (SpannableStringBuilder built : model.spannedLines) {
                actionView.textView.append(built);
            }
        }
        bindPhoto(model);
    }

    public void setActionDelegate(UIPreHandledMessage model, final CellDelegate delegate) {
        SystemMsgContent sysContent = model.message.getSystemMsgContent();
        // Key-change notices open a dialog naming the operator and install no click listener on
        // the cell itself; all other notices forward taps on both the card and the cell to the
        // delegate.
        if (sysContent != null && sysContent.getType() == SystemMsgTypeEnum.userKeyChanged.getValue()) {
            actionView.setOnClickListener(v -> {

                showSecurityDialog(model.summary, sysContent.getOperator() + "");
            });
        } else {
            actionView.setOnClickListener(v -> {
                delegate.onMessageClick(model, v);
            });
            setOnClickListener(v -> delegate.onActionClick(model, v));
        }
        setOnLongClickListener(v -> {
            delegate.onActionLongClick(model, v);
            return true;
        });
        // Long-pressing the card reports a message click, and the boolean returned by
        // onMessageClick becomes the consumed flag.
        actionView.setOnLongClickListener(v -> delegate.onMessageClick(model, v));
    }

    @Override
    public int getType() {
        return MsgTypeEnum.system.getValue();
    }

    @Override
    public boolean matches(UIPreHandledMessage model) {
        // Never matches, so BubbleLayout always clears and recreates this cell on bind.
        return false;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (actionView != null && actionView.getVisibility() != GONE) {
            int measuredWidth = actionView.getMeasuredWidth();
            int measuredHeight = actionView.getMeasuredHeight();
            // Centres the card both ways inside the full-width cell.
            int measuredLeft = (getMeasuredWidth() - measuredWidth) / 2;
            int measuredTop = (getMeasuredHeight() - measuredHeight) / 2;
            actionView.layout(measuredLeft, measuredTop, measuredLeft + measuredWidth, measuredTop + measuredHeight);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mHeight = 0;
        if (actionView != null && actionView.getVisibility() != GONE) {
            // The cell always claims the full screen width and the card's height; onLayout then
            // centres the card.
            int childWidthSpec = MeasureSpec.makeMeasureSpec(DisplayUtils.getScreenWidth(), MeasureSpec.EXACTLY);
            actionView.measure(childWidthSpec, heightMeasureSpec);
            mHeight += actionView.getMeasuredHeight();
        }
        setMeasuredDimension(DisplayUtils.getScreenWidth(), mHeight);
    }

    @Override
    public boolean isReady() {
        // Reporting not ready makes BubbleLayout send the bubble's clicks to onUnreadyCellClick.
        return false;
    }

    @Override
    public boolean isCopyable() {
        return false;
    }

    @Override
    public boolean isReplyable() {
        // Returning true makes BubbleLayout centre this cell vertically in the space left below
        // earlier cells.
        return true;
    }

    @Override
    public boolean isForwardable() {
        return false;
    }

    @Override
    public boolean isDeletable() {
        return false;
    }

    @Override
    public void reset() {
        // Removes the card; setObject adds it back.
        this.removeAllViews();
    }

    /**
     * Left empty because long clicks are installed by setActionDelegate instead.
     */
    @Override
    public void setCellLongClickListener(View.OnLongClickListener listener) {
    }

    /**
     * Rebinds the whole card, so a name refresh re-adds the view, rewrites the text and reloads
     * the avatar.
     */
    @Override
    public void setName(UIPreHandledMessage model) {
        if (model == null) {
            return;
        }
        this.setObject(model);
    }

    private void bindPhoto(UIPreHandledMessage message) {
        // The avatar is hidden whenever any link from the message down to the system content, or
        // its photo, is missing.
        if (actionView == null || actionView.avatarView == null ) {
            return;
        }
        if (message == null
                || message.viewModel == null
                || message.viewModel.systemContent == null
                || message.viewModel.systemContent.content == null) {
            actionView.avatarView.setVisibility(GONE);
            return;
        }
        SystemMsgContent.PhotoBean photoBean = message.viewModel.systemContent.content.getPhoto();
        if (photoBean == null) {
            actionView.avatarView.setVisibility(GONE);
            return;
        }
        actionView.avatarView.setVisibility(VISIBLE);
        // The session id must parse as an integer, or parseInt throws NumberFormatException.
        actionView.avatarView.loadHeadImage(Integer.parseInt(message.message.getSessionId()), "", photoBean.getFid(), photoBean.getType(), photoBean.getKey(), true);
        actionView.avatarView.setOnClickListener(v -> {
            // Taps do nothing while the view has no current head resource path.
            if (!(v instanceof HeadImageView)) {
                return;
            }
            HeadImageView view = (HeadImageView) v;
            if (TextUtils.isEmpty(view.getCurrentHeadResourcePath())) {
                return;
            }
            VideoImageBean videoImageBean = new VideoImageBean();
            videoImageBean.setFileType(2);
            videoImageBean.setFilePath(view.getCurrentHeadResourcePath());
            videoImageBean.setSourceType(2);
            // When a current chat user is available, its name labels the browsed photo.
            ChatUserInfo user = ChatsUICenter.getInstance().getChatView();
            if (user != null) {
                videoImageBean.setPhotoUserName(user.getUserName());
            }

            ImageBrowseActivity.start(this.getContext(),
                    Collections.singletonList(videoImageBean), 0, false, v,
                    null, new ImageClickListener(v));
        });
    }

    @Override
    public void setObject(@NonNull UIPreHandledMessage message) {
        // Removing the children before adding the card keeps exactly one copy attached, even after
        // reset or repeated binds.
        removeAllViews();
        this.addView(actionView);
        this.setMessageText(message);
    }

    private void showSecurityDialog(String summary, String operatorId) {
        // The operator name fills both placeholders of the notice text.
        String operatorName = ChatUtils.getOperatorName(summary, operatorId);

        new DialogHelper.AlertDialogBuilder(this.getContext()).setTitle(R.string.system_security_notification)//设置对话框标题
                .setMessage((CharSequence) getResources().getString(R.string.security_notification_content, operatorName, operatorName)).setPositiveButton(null, null).setNegativeButton(R.string.encrypt_tip_close, null).create().show();
    }

    private class ActionContentView extends BaseCardView {
        HeadImageView avatarView;
        ActionTextView textView;

        public ActionContentView(@NonNull Context context) {
            super(context);
            this.setRadius(DimenUtil.getDimen(R.dimen.dp_9));
            this.setCardBackgroundColor(0x1A606266);
            textView = new ActionTextView(context);
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(getResources().getColor(R.color.prompt_text));
            this.addView(textView);
            avatarView = new HeadImageView(context);
            this.addView(avatarView);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The text may be at most the screen width minus 152dp wide. The card's width is the
            // text width plus 30dp, and its height is 24dp plus the text height, plus a 42dp
            // avatar and an 8dp gap when the avatar shows. Example: at density 1, a 200x40 px text
            // with an avatar gives 230 by 24 + 40 + 42 + 8 = 114.
            int maxWidth = DisplayUtils.getScreenWidth() - DisplayUtils.dp2px(152.0F);
            int mHeight = DisplayUtils.dp2px(24.0F);
            int mWidth = DisplayUtils.dp2px(30.0F);
            if (textView != null && textView.getVisibility() != GONE) {
                int childHeightSpec = View.MeasureSpec.makeMeasureSpec(536870912, MeasureSpec.AT_MOST);
                measureChild(textView, MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST), childHeightSpec);
                mHeight += textView.getMeasuredHeight();
                mWidth += textView.getMeasuredWidth();
            }
            if (avatarView != null && avatarView.getVisibility() != GONE) {
                int spec = MeasureSpec.makeMeasureSpec(DisplayUtils.dp2px(42.0F), MeasureSpec.EXACTLY);
                measureChild(avatarView, spec, spec);
                mHeight += avatarView.getMeasuredHeight() + DisplayUtils.dp2px(8.0F);
            }
            setMeasuredDimension(mWidth, mHeight);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            // The text starts 12dp from the top, centred horizontally, and the avatar sits 8dp
            // below it, or at the very top when the text is gone.
            int marginTop = 0;
            if (textView != null && textView.getVisibility() != GONE) {
                int measuredWidth = textView.getMeasuredWidth();
                int measuredHeight = textView.getMeasuredHeight();
                int mTop = DisplayUtils.dp2px(12.0F);
                int mLeft = (getMeasuredWidth() - measuredWidth) / 2;
                textView.layout(mLeft, mTop, mLeft + measuredWidth, mTop + measuredHeight);
                marginTop = mTop + measuredHeight + DisplayUtils.dp2px(8.0F);
            }
            if (avatarView != null && avatarView.getVisibility() != GONE) {
                int measuredWidth = avatarView.getMeasuredWidth();
                int measuredHeight = avatarView.getMeasuredHeight();
                int measuredLeft = (getMeasuredWidth() - measuredWidth) / 2;
                avatarView.layout(measuredLeft, marginTop, measuredLeft + measuredWidth, marginTop + measuredHeight);
            }
        }
    }
}
